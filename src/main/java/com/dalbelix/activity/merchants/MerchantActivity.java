/*
 * Shows a paged list of merchants near the user's current or chosen location, filtered by three
 * drop-down popups for sort order, area and industry category, and opens a merchant's page when a
 * row is tapped. Every fetch goes through findStoreList, which builds its parameters from the
 * shared fields page, rows, sort, areaId, industryId and name. It appends the returned merchants
 * and replaces the area and category lists. A filter choice, a location broadcast or a new intent
 * resets page to 1 and clears the list before fetching, while pulling up from the end fetches the
 * next page. The launch helpers pass extras that initializeData reads before the first fetch.
 */
package com.dalbelix.activity.merchants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.bean.AListBean;
import com.dalbelix.bean.BsListBean;
import com.dalbelix.bean.IsListBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.view.SingleItemView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.DensityUtil;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantActivity extends BaseHidesoftActivity {
    private ListView lv_sort;
    private ListView lv_city;
    private ListView lv_category;
    private ImageButton ib_message;

    private PullToRefreshListView lv_merchant;
    private TextView tv_sort;
    private TextView tv_city;
    private TextView tv_category;
    private TextView seacontent;
    private ImageButton ib_back;
    private ImageButton ib_map;
    private PopupWindow sortPop;
    private PopupWindow cityPop;
    private PopupWindow categoryPop;

    /**
     * These lists are handed to the four adapters in initializeData; the code mutates them and
     * then notifies the matching adapter.
     */
    private List<BsListBean> merchantBeans = new ArrayList<>();
    private List<Sort> sortNames = new ArrayList<>();
    private List<AListBean> cityNames = new ArrayList<>();
    private List<IsListBean> categoryNames = new ArrayList<>();

    /**
     * Filter values sent with each request: by default industry and area are empty and sort is the
     * smartSort constant, whose enum name is the value the server receives.
     */
    private String industryId="";
    private String areaId="";
    private String sort=Sort.smartSort.name();

    /**
     * Reports resume and pause to the analytics agent so session time follows the screen's
     * visibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Launches with only an industry id; since no industryName extra is present, the category tab
     * shows the default all-industries label.
     */
    public static void StartActivity(Context context, String industryID){
        Intent intent = new Intent(context,MerchantActivity.class);
        intent.putExtra("industryId", industryID);
        context.startActivity(intent);
    };

    /**
     * Also passes the industry name, which initializeData shows on the category tab and keeps in
     * className for the map screen.
     */
    public static void StartActivity(Context context, String industryID,String industryName){
        Intent intent = new Intent(context,MerchantActivity.class);
        intent.putExtra("industryId", industryID);
        intent.putExtra("industryName", industryName);
        context.startActivity(intent);
    };

    /**
     * Launches with a search name that is sent as the name parameter of every request; industryId
     * stays empty.
     */
    public static void StartActivityByName(Context context, String name){
        Intent intent = new Intent(context,MerchantActivity.class);
        intent.putExtra("name", name);
        context.startActivity(intent);
    };

    /**
     * Registers the location receiver here so it is active for the activity's whole life;
     * onDestroy unregisters the same instance, and without that the broadcast manager would keep a
     * reference to this activity.
     */
    @Override
    protected void setContentview() {
        setContentView(R.layout.merchant_ac);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(broadCast, new IntentFilter("com.dalbelix.activity.home.locationCity2"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(broadCast);
        super.onDestroy();
    }

    /**
     * Binds the views, sets up the pull-to-refresh list and builds the three popups;
     * merchantAdapter is attached here although its data list is only set in initializeData.
     */
    @Override
    protected void initializeViews() {
        // On KitKat and later a placeholder view is sized to the status bar height so content
        // under the immersive layout does not sit behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.ztlview).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ib_map = (ImageButton) findViewById(R.id.ib_map);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_message = (ImageButton) findViewById(R.id.ib_message);
        lv_merchant = (PullToRefreshListView) findViewById(R.id.lv_merchant);
        lv_merchant.getRefreshableView().setDividerHeight(1);

        lv_merchant.setMode(PullToRefreshBase.Mode.BOTH);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        tv_category = (TextView) findViewById(R.id.tv_category);
        tv_city = (TextView) findViewById(R.id.tv_city);
        seacontent= (TextView) findViewById(R.id.seacontent);
        lv_merchant.setAdapter(merchantAdapter);
        // This second setMode overrides the BOTH mode set above, so only pulling up from the end
        // triggers a refresh, which is why the pull-down callback is empty.
        lv_merchant.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv_merchant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("fistShop","position="+position);
                // the pull-to-refresh header occupies position 0
                BusinessHomeActivity.StartActivity(MerchantActivity.this, merchantBeans.get(position-1).getId());
            }
        });
        lv_merchant.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads the next page and appends it: with rows at 10, a first pull-up asks for
                // page 2, items 11 to 20, and onFailure rolls page back to 1 if that request
                // fails.
                page++;
                findStoreList();
            }
        });
        initpw();
    }

    /**
     * Builds the sort, area and category popups from the same layout, each with its own list view
     * and adapter. Selecting an item stores the filter value, resets paging and refetches; tapping
     * the popup's root view outside the list only dismisses it.
     */
    private void initpw() {
        View view = getLayoutInflater().inflate(R.layout.merchant_pw_sort, null);
        lv_sort = (ListView) view.findViewById(R.id.lv_sort);
        lv_sort.setAdapter(sortAdapter);
        lv_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortPop.dismiss();
                // The tab shows the constant's description, while its name goes out as the sort
                // parameter.
                tv_sort.setText(sortNames.get(position).getDiscription());
                sort=sortNames.get(position).name();
                clearViewSeleced();
                // Resetting to page 1 and clearing the list is needed because the success handler
                // appends results; without it the new filter's rows would land under the old ones.
                // isShowLoading makes this fetch show the loading dialog.
                page=1;
                isShowLoading=true;
                merchantBeans.clear();
                merchantAdapter.notifyDataSetChanged();
                findStoreList();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPop.dismiss();

            }
        });
        sortPop = new PopupWindow(this);
        // A full-size focusable popup with outside touch enabled, so it takes key and touch focus
        // and a touch outside closes it; the background colour fills the space below the list.
        sortPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sortPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        sortPop.setContentView(view);
        sortPop.setOutsideTouchable(true);
        sortPop.setFocusable(true);
        sortPop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pw_bg)));



        View city_view = getLayoutInflater().inflate(R.layout.merchant_pw_sort, null);
        lv_city = (ListView) city_view.findViewById(R.id.lv_sort);
        lv_city.setAdapter(addrAdapter);
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityPop.dismiss();
                tv_city.setText(cityNames.get(position).getAreaName());
                // Only areaId changes here; province, city and district in the request still come
                // from the location objects.
                areaId=cityNames.get(position).getId();
                clearViewSeleced();
                page=1;
                isShowLoading=true;
                merchantBeans.clear();
                merchantAdapter.notifyDataSetChanged();
                findStoreList();
            }
        });
        city_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityPop.dismiss();
            }
        });
        cityPop = new PopupWindow(this);
        cityPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        cityPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        cityPop.setContentView(city_view);
        cityPop.setOutsideTouchable(true);
        cityPop.setFocusable(true);
        cityPop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pw_bg)));


        View category_view = getLayoutInflater().inflate(R.layout.merchant_pw_sort, null);
        lv_category = (ListView) category_view.findViewById(R.id.lv_sort);
        lv_category.setAdapter(categoryAdapter);
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryPop.dismiss();
                tv_category.setText(categoryNames.get(position).getName());
                industryId=categoryNames.get(position).getId();
                // className follows the chosen category so the map screen opens with the same
                // category name.
                className=categoryNames.get(position).getName();
                clearViewSeleced();
                page=1;
                isShowLoading=true;
                merchantBeans.clear();
                merchantAdapter.notifyDataSetChanged();
                findStoreList();
            }
        });
        category_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryPop.dismiss();
            }
        });
        categoryPop = new PopupWindow(this);
        categoryPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        categoryPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        categoryPop.setContentView(category_view);
        categoryPop.setOutsideTouchable(true);
        categoryPop.setFocusable(true);
        categoryPop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pw_bg)));
    }

    /**
     * Highlights the tab whose popup is opening, after clearing all three so at most one tab is
     * selected.
     */
    private void setViewSelected(View view) {
        clearViewSeleced();
        view.setSelected(true);
    }

    private void clearViewSeleced() {
        tv_category.setSelected(false);
        tv_city.setSelected(false);
        tv_sort.setSelected(false);
    }

    /**
     * Reacts to a city change broadcast by restarting from page 1 with all three data lists empty.
     * Setting isfirst again makes the next successful response auto-select the first area and
     * refetch.
     */
    private BroadcastReceiver broadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("fistShop", "city=" + intent.getStringExtra("city"));
            choiceLocation=MyApplication.choicelocation;
            page=1;
            cityNames.clear();
            categoryNames.clear();
            merchantBeans.clear();
            merchantAdapter.notifyDataSetChanged();
            isfirst=true;
            findStoreList();
        }
    };
    BDLocation choiceLocation;
    BDLocation currentLocation;

    /**
     * Paging state: page is 1-based and rows is the page size sent with each request.
     */
    int page=1;
    int rows=10;
    /**
     * Sends one list request and folds the response into the adapters. With neither location known
     * it only shows a toast asking for a city. Otherwise the chosen location, when present,
     * supplies province, city and district, with coordinates taken from the current location
     * whenever the locally read copy is not null; if only the current location exists it supplies
     * everything.
     */
    void findStoreList() {
            currentLocation = MyApplication.getCurrentLocation();
            if(MyApplication.currentLocation==null&&MyApplication.choicelocation==null){
                T.showShort(this,"请选择城市");
            }else {
                RequestParams params = new RequestParams();
               if (MyApplication.choicelocation!=null){
                   params.put("lng", currentLocation==null? MyApplication.choicelocation.getLongitude():MyApplication.currentLocation.getLongitude());
                   params.put("lat", currentLocation==null? MyApplication.choicelocation.getLatitude():MyApplication.currentLocation.getLatitude());
                   params.put("industryId", industryId);
                   params.put("areaId", areaId);
                   params.put("province", MyApplication.choicelocation.getProvince());
                   params.put("city", MyApplication.choicelocation.getCity());
                   params.put("district",MyApplication.choicelocation.getDistrict());
                   params.put("page", page);
                   params.put("rows", rows);
                   params.put("sort", sort);
                   params.put("name", name);
               }else if (MyApplication.currentLocation!=null){
                   params.put("lng", currentLocation.getLongitude());
                   params.put("lat", currentLocation.getLatitude());
                   params.put("industryId", industryId);
                   params.put("areaId", areaId);
                   params.put("province", currentLocation.getProvince());
                   params.put("city", currentLocation.getCity());
                   params.put("district",currentLocation.getDistrict());
                   params.put("page", page);
                   params.put("rows", rows);
                   params.put("sort", sort);
                   params.put("name", name);
               }
                HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/buyerIndex/findStoreList", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Only a reCode of "201" is handled as data; any other code shows the
                            // server's codeTxt. Merchants are appended to the existing list, while
                            // area and category lists are rebuilt on each success, with the
                            // placeholder category added first so it stays at position 0.
                            if (response.getString("reCode").equals("201")) {
                                Log.i("fistShop", response.toString());
                                merchantBeans.addAll(JSON.parseArray(response.getJSONObject("data").getString("bsList"), BsListBean.class));
                                merchantAdapter.notifyDataSetChanged();
                                cityNames.clear();
                                categoryNames.clear();
                                IsListBean isListBean=new IsListBean();
                                isListBean.setId("");
                                isListBean.setName("全部热门行业");
                                categoryNames.add(isListBean);
                                cityNames.addAll(JSON.parseArray(response.getJSONObject("data").getString("aList"), AListBean.class));
                                categoryNames.addAll(JSON.parseArray(response.getJSONObject("data").getString("iList"), IsListBean.class));
                                categoryAdapter.notifyDataSetChanged();
                                addrAdapter.notifyDataSetChanged();
                                // first load: select the first area and reload the list for it
                                if (isfirst){
                                    // If the response has no areas, areaId keeps its previous
                                    // value, but the list is still cleared and refetched.
                                    if (cityNames.size()>0) {
                                        tv_city.setText(cityNames.get(0).getAreaName());
                                        areaId=cityNames.get(0).getId();
                                    }
                                    merchantBeans.clear();
                                    merchantAdapter.notifyDataSetChanged();
                                    findStoreList();
                                    isfirst=false;
                                }

                            } else {
                                T.showShort(MerchantActivity.this.getApplicationContext(),response.getString("codeTxt"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();
                        lv_merchant.onRefreshComplete();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog shows only for requests flagged by isShowLoading, and the
                        // flag is cleared at once, so pull-up page loads, which leave it false,
                        // use only the list's own spinner.
                        if (isShowLoading) {
                            showLoadingDialog();
                            isShowLoading = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        T.showLong(MerchantActivity.this.getApplicationContext(), "网络不稳定，请稍后重试！");
                        //下一页没取到，下次上拉仍取这一页
                        if (page > 1) {
                            page--;
                        }
                    }
                });
            }

    }

    /**
     * Rows show the merchant's name, the distance text supplied by the server and its logo, with
     * the app icon as placeholder.
     */
    private BaseListAdapter<BsListBean> merchantAdapter = new BaseListAdapter<BsListBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.merchant_lv_item, null);
                getLayoutInflater().inflate(R.layout.merchant_lv_item, viewGroup, false);
                convertView = getLayoutInflater().inflate(R.layout.merchant_lv_item, null);
            }

            TextView tv_name = ViewHolder.get(convertView, R.id.tv_merchant_name);
            TextView tv_addr = ViewHolder.get(convertView, R.id.tv_addr_and_distance);
            ImageView im_logo = ViewHolder.get(convertView, R.id.im_merchant_logo);

            tv_name.setText(getDatas().get(position).getName());
            tv_addr.setText(getDatas().get(position).getDistance());
            GlideUtils.disPlayimageDrawable(MerchantActivity.this, getDatas().get(position).getImgUrl() + "", im_logo,R.drawable.app_icon);

            return convertView;
        }
    };
    /**
     * The area, category and sort popups share SingleItemView rows and differ only in which label
     * they put into tv_sort_name.
     */
    private BaseListAdapter<AListBean> addrAdapter = new BaseListAdapter<AListBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new SingleItemView(MerchantActivity.this);
            }
            TextView tv_sortName = (TextView) convertView.findViewById(R.id.tv_sort_name);
            tv_sortName.setText(getDatas().get(position).getAreaName());
            return convertView;
        }
    };
    private BaseListAdapter<IsListBean> categoryAdapter = new BaseListAdapter<IsListBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new SingleItemView(MerchantActivity.this);
            }
            TextView tv_sortName = (TextView) convertView.findViewById(R.id.tv_sort_name);
            tv_sortName.setText(getDatas().get(position).getName());
            return convertView;
        }
    };
    private BaseListAdapter<Sort> sortAdapter = new BaseListAdapter<Sort>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new SingleItemView(MerchantActivity.this);
            }
            TextView tv_sortName = (TextView) convertView.findViewById(R.id.tv_sort_name);
            tv_sortName.setText(getDatas().get(position).getDiscription());
            return convertView;
        }
    };

    /**
     * isfirst triggers the one-time selection of the first area after a successful response;
     * isShowLoading is consumed by onStart of the next request.
     */
    boolean isfirst=true;
    boolean isShowLoading=true;
    /**
     * name is the search text sent as a request parameter; className is the category label passed
     * to the map screen.
     */
    private String name;
    private String industryName;
    private String className;

    /**
     * Reads the launch extras and sets the category label, then, only when some location is known,
     * fills the sort options, attaches the shared lists to the adapters, seeds the category list
     * with the all-industries entry and starts the first fetch.
     */
    @Override
    protected void initializeData() {
       if (getIntent().hasExtra("industryId")){
           industryId=getIntent().getStringExtra("industryId");
       }
        if (getIntent().hasExtra("name")){
            name=getIntent().getStringExtra("name");
        }

        if (getIntent().hasExtra("industryName")){
            className=getIntent().getStringExtra("industryName");
            tv_category.setText(className);
        }else {
            className="全部热门行业";
            tv_category.setText("全部热门行业");
        }
        currentLocation = MyApplication.getCurrentLocation();

        // The four sort options appear in declaration order, so the default smartSort is first in
        // the popup.
        if (MyApplication.getCurrentLocation() != null || MyApplication.choicelocation != null) {
            sortNames.add(Sort.smartSort);
            sortNames.add(Sort.fromeMeSort);
            sortNames.add(Sort.highOpinionSort);
            sortNames.add(Sort.perCapitaSort);
            merchantAdapter.setList(merchantBeans);
            sortAdapter.setList(sortNames);
            addrAdapter.setList(cityNames);
            categoryAdapter.setList(categoryNames);
            IsListBean isListBean=new IsListBean();
            isListBean.setId("");
            isListBean.setName("全部热门行业");
            categoryNames.add(isListBean);
            findStoreList();
        }
    }


    @Override
    protected void initializeonclick() {
        tv_sort.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_category.setOnClickListener(this);
        ib_map.setOnClickListener(this);
        ib_message.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        seacontent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // CLEAR_TOP with SINGLE_TOP returns to an existing main screen in this task,
                // finishing the activities above it instead of stacking a new copy.
                Intent intent =new Intent(this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.ib_message:
                startActivity(MessageActivity.class);
                break;
            case R.id.seacontent:
                MerchantSearchActivity.StartActivity(this,1);
                break;
            case R.id.ib_map:
                // The map screen gets the current industry filter and category label.
                MerchantMapActivity.StartActivity(this,industryId,className);
                break;
            case R.id.tv_category:
                setViewSelected(v);
                // Each tab marks itself selected and opens its popup 1dp below itself.
                categoryPop.showAsDropDown(tv_category, 0, DensityUtil.dip2px(1.0F));
                break;
            case R.id.tv_city:
                setViewSelected(v);
                cityPop.showAsDropDown(tv_city, 0, DensityUtil.dip2px(1.0F));
                break;
            case R.id.tv_sort:
                setViewSelected(v);
                sortPop.showAsDropDown(tv_sort, 0, DensityUtil.dip2px(1.0F));
                break;
        }

    }



    /**
     * A new intent carries a fresh search name; page resets to 1 and the list is cleared before
     * refetching because results are appended. The other filters stay as they were, and a missing
     * extra makes name null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("fistShop","onNewIntent");
        name=intent.getStringExtra("name");
        page=1;
        merchantBeans.clear();
        merchantAdapter.notifyDataSetChanged();
        seacontent.setText(name);
        findStoreList();
    }

    /**
     * Sort options: each constant's name is the value sent as the sort parameter, and its
     * description is the label shown in the tab and popup.
     */
    public enum Sort {
        smartSort("智能排序"),
        fromeMeSort("离我最近"),
        highOpinionSort("好评优先"),
        perCapitaSort("价格最低");
        private String discription = "";

        Sort(String discription) {
            this.discription = discription;
        }

        public String getDiscription() {
            return discription;
        }
    }
}
