/*
 * Shows a pageable, pull-to-refresh list of merchants from a server, filtered by three dropdown
 * popups (category, area, sort order), a search name and two broadcasts. Each filter change,
 * refresh gesture or broadcast first resets or advances `page` and then calls findStoreList.
 * findStoreList posts the filters plus a location, taken from MyApplication.choicelocation when
 * set and otherwise from the current location. Each successful response appends merchants to
 * merchantBeans and rebuilds the area and category lists. The adapters see those lists only after
 * freshData binds them with setList, so freshData must run before any data appears.
 */
package com.dalbelix.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.merchants.BusinessHomeActivity;
import com.dalbelix.activity.merchants.MerchantMapActivity;
import com.dalbelix.activity.merchants.MerchantSearchActivity;
import com.dalbelix.bean.AListBean;
import com.dalbelix.bean.BsListBean;
import com.dalbelix.bean.IsListBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.view.SingleItemView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalteza.activity.BaseFragment;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.DensityUtil;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the click listener for its header views, so BaseFragment must implement
 * OnClickListener; onClick below routes every tap by view id.
 */
public class MerchantFragment extends BaseFragment {
    private ImageButton ib_map;
    private ImageButton ib_search;
    private PullToRefreshListView lv_merchant;
    private TextView tv_sort;
    private TextView tv_city;
    private TextView tv_category;

    private PopupWindow cityPop;
    private PopupWindow sortPop;
    private ListView lv_sort;
    private ListView lv_city;
    private ListView lv_category;
    private PopupWindow categoryPop;

    /**
     * Backing lists shared with the four adapters once freshData calls setList; code mutates them
     * in place and then calls notifyDataSetChanged instead of handing adapters new lists.
     */
    private List<BsListBean> merchantBeans = new ArrayList<BsListBean>();
    private List<Sort> sortNames = new ArrayList<Sort>();
    private List<AListBean> cityNames = new ArrayList<AListBean>();
    private List<IsListBean> categoryNames = new ArrayList<IsListBean>();

    /**
     * Filters sent with every request; an empty industryId matches the placeholder category entry
     * whose id is also empty, and sort holds a Sort constant's name such as "smartSort".
     */
    private String industryId = "";
    private String areaId = "";
    private String sort = Sort.smartSort.name();

    /**
     * Search name set only by searchRefresh; it stays null until then and is still put into every
     * request.
     */
    private String name;

    /**
     * Each constant's name() is the value sent to the server, while its description is the text
     * shown in the sort popup and header.
     */
    public enum Sort {
        smartSort("智能排序"), fromeMeSort("离我最近"), highOpinionSort("好评优先"), perCapitaSort("人均最低");

        private String discription;

        Sort(String str) {
            discription = str;
        }

        public String getDiscription() {
            return discription;
        }
    }

    /**
     * Snapshot taken in freshData; findStoreList only tests it for null to choose which location
     * supplies longitude and latitude.
     */
    BDLocation currentLocation;
    BDLocation choiceLocation;

    // Chosen city changed: reload everything for the new location
    private BroadcastReceiver broadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the lists and setting isfirst makes the next response pick the first area
            // of the new city and reload for it.
            Log.i("fistShop", "city=" + intent.getStringExtra("city"));
            choiceLocation = MyApplication.choicelocation;
            page = 1;
            cityNames.clear();
            categoryNames.clear();
            merchantBeans.clear();
            isfirst = true;
            findStoreList();
        }
    };

    /**
     * Registers two receivers: a global one for the "ReceiveBroadCastno" action that changes the
     * category filter, and a local one for city changes; onDestroy unregisters both.
     */
    private void registBroadeservice() {
        receiveBroadCast = new ReceiveBroadCastno();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ReceiveBroadCastno");
        getActivity().registerReceiver(receiveBroadCast, filter);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(broadCast, new IntentFilter("com.dalbelix.activity.home.locationCity2"));

    }

    /**
     * Adapter starts with a null list and gets merchantBeans in freshData; each row shows the
     * merchant name, the distance text in the address view, and the logo with the app icon as
     * placeholder.
     */
    private BaseListAdapter<BsListBean> merchantAdapter = new BaseListAdapter<BsListBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                ViewGroup viewGroup = (ViewGroup) inFlater.inflate(R.layout.merchant_lv_item, null);
                inFlater.inflate(R.layout.merchant_lv_item, viewGroup, false);
                convertView = inFlater.inflate(R.layout.merchant_lv_item, null);
            }

            TextView tv_name = ViewHolder.get(convertView, R.id.tv_merchant_name);
            TextView tv_addr = ViewHolder.get(convertView, R.id.tv_addr_and_distance);
            ImageView im_logo = ViewHolder.get(convertView, R.id.im_merchant_logo);

            // Row data comes from getDatas(), which is the same list as merchantBeans once
            // freshData has run.
            tv_name.setText(getDatas().get(position).getName());
            tv_addr.setText(getDatas().get(position).getDistance());
            GlideUtils.disPlayimageDrawable(getActivity(), getDatas().get(position).getImgUrl() + "", im_logo,
                    R.drawable.app_icon);
            return convertView;
        }
    };
    /**
     * Area, category and sort adapters share SingleItemView rows and fill the same tv_sort_name
     * text view, differing only in which bean field they show.
     */
    private BaseListAdapter<AListBean> addrAdapter = new BaseListAdapter<AListBean>(null) {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = new SingleItemView(getContext());
            }
            TextView tv_sortName = (TextView) convertView.findViewById(R.id.tv_sort_name);
            tv_sortName.setText(getDatas().get(position).getAreaName());
            return convertView;
        }
    };
    private BaseListAdapter<IsListBean> categoryAdapter = new BaseListAdapter<IsListBean>(null) {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = new SingleItemView(getContext());
            }
            TextView tv_sortName = (TextView) convertView.findViewById(R.id.tv_sort_name);
            tv_sortName.setText(getDatas().get(position).getName());
            return convertView;
        }
    };

    /**
     * Shows the description, not the name, of each Sort constant; the order follows sortNames as
     * freshData fills it.
     */
    private BaseListAdapter<Sort> sortAdapter = new BaseListAdapter<Sort>(null) {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = new SingleItemView(getContext());
            }
            TextView tv_sortName = (TextView) convertView.findViewById(R.id.tv_sort_name);
            tv_sortName.setText(getDatas().get(position).getDiscription());
            return convertView;
        }
    };
    /**
     * Category label passed to the map screen together with industryId; it starts as the
     * placeholder label and changes on each category pick.
     */
    private String classIfname;

    @Override
    public void onClick(View v) {
        // Dropdown taps highlight their header first, then open the popup 1 dp below it; each
        // popup's dismiss listener removes the highlight again.
        switch (v.getId()) {
            case R.id.ib_map:
                MerchantMapActivity.StartActivity(getActivity(), industryId, classIfname);
                break;
            case R.id.tv_category:
                setViewSelected(v);
                categoryPop.showAsDropDown(tv_category, 0, DensityUtil.dip2px(1));
                break;
            case R.id.tv_city:
                setViewSelected(v);
                cityPop.showAsDropDown(tv_city, 0, DensityUtil.dip2px(1));
                break;
            case R.id.tv_sort:
                setViewSelected(v);
                sortPop.showAsDropDown(tv_sort, 0, DensityUtil.dip2px(1));
                break;
            case R.id.ib_search:
                MerchantSearchActivity.StartActivity(getActivity(), 0);
                break;
            case R.id.im_message:
                startActivity(MessageActivity.class);
                break;

            default:
                break;
        }
    }

    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inFlater = inflater;
        View view = inflater.inflate(R.layout.merchant_fragment_layout, null);
        initView(view);
        initpw();
        return view;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(broadCast);
        getActivity().unregisterReceiver(receiveBroadCast);
        super.onDestroy();
    }

    /**
     * Finds the views, wires clicks and refresh gestures, and registers the broadcast receivers as
     * a side effect.
     */
    private void initView(View view) {
        ib_map = (ImageButton) view.findViewById(R.id.ib_map);
        ib_search = (ImageButton) view.findViewById(R.id.ib_search);
        im_message = (ImageView) view.findViewById(R.id.im_message);
        lv_merchant = (PullToRefreshListView) view.findViewById(R.id.lv_merchant);
        lv_merchant.getRefreshableView().setDividerHeight(1);
        // Mode.BOTH enables pull-down to reload from page 1 and pull-up to load the next page.
        lv_merchant.setMode(Mode.BOTH);

        tv_sort = (TextView) view.findViewById(R.id.tv_sort);
        tv_category = (TextView) view.findViewById(R.id.tv_category);
        tv_city = (TextView) view.findViewById(R.id.tv_city);

        tv_sort.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_category.setOnClickListener(this);
        ib_map.setOnClickListener(this);

        im_message.setOnClickListener(this);
        ib_search.setOnClickListener(this);

        lv_merchant.setAdapter(merchantAdapter);

        lv_merchant.setMode(Mode.BOTH);
        lv_merchant.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("fistShop", "position=" + position);
                // position 0 is the pull-to-refresh header
                BusinessHomeActivity.StartActivity(getActivity(), merchantBeans.get(position - 1).getId());
            }
        });
        lv_merchant.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                merchantBeans.clear();
                findStoreList();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page += 1;
                findStoreList();

            }
        });
        registBroadeservice();
    }

    /**
     * Builds three full-screen popups from the same merchant_pw_sort layout, each with its own
     * ListView and adapter; tapping the dimmed background dismisses them, and focusable plus
     * outside-touchable lets back or outside taps close them too.
     */
    private void initpw() {
        View view = inFlater.inflate(R.layout.merchant_pw_sort, null);
        lv_sort = (ListView) view.findViewById(R.id.lv_sort);
        lv_sort.setAdapter(sortAdapter);
        lv_sort.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortPop.dismiss();
                tv_sort.setText(sortNames.get(position).getDiscription());
                sort = sortNames.get(position).name();
                page = 1;
                clearViewSeleced();
                merchantBeans.clear();
                isShowLoading = true;
                findStoreList();
            }
        });

        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sortPop.dismiss();
            }
        });
        sortPop = new PopupWindow(getActivity());
        sortPop.setWidth(LayoutParams.MATCH_PARENT);
        sortPop.setHeight(LayoutParams.MATCH_PARENT);
        sortPop.setContentView(view);
        sortPop.setOutsideTouchable(true);
        sortPop.setFocusable(true);
        sortPop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pw_bg)));
        sortPop.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                clearViewSeleced();
            }
        });

        View city_view = inFlater.inflate(R.layout.merchant_pw_sort, null);
        lv_city = (ListView) city_view.findViewById(R.id.lv_sort);
        lv_city.setAdapter(addrAdapter);
        lv_city.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityPop.dismiss();
                tv_city.setText(cityNames.get(position).getAreaName());
                areaId = cityNames.get(position).getId();
                clearViewSeleced();
                page = 1;
                isShowLoading = true;
                merchantBeans.clear();
                findStoreList();
            }
        });

        city_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cityPop.dismiss();
            }
        });
        cityPop = new PopupWindow(getActivity());
        cityPop.setWidth(LayoutParams.MATCH_PARENT);
        cityPop.setHeight(LayoutParams.MATCH_PARENT);
        cityPop.setContentView(city_view);
        cityPop.setOutsideTouchable(true);
        cityPop.setFocusable(true);
        cityPop.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                clearViewSeleced();
            }
        });
        cityPop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pw_bg)));

        View category_view = inFlater.inflate(R.layout.merchant_pw_sort, null);
        lv_category = (ListView) category_view.findViewById(R.id.lv_sort);
        lv_category.setAdapter(categoryAdapter);
        lv_category.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryPop.dismiss();
                tv_category.setText(categoryNames.get(position).getName());
                industryId = categoryNames.get(position).getId();
                clearViewSeleced();
                page = 1;
                merchantBeans.clear();
                isShowLoading = true;
                classIfname = categoryNames.get(position).getName();
                findStoreList();
            }
        });

        category_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                categoryPop.dismiss();
            }
        });
        categoryPop = new PopupWindow(getActivity());
        categoryPop.setWidth(LayoutParams.MATCH_PARENT);
        categoryPop.setHeight(LayoutParams.MATCH_PARENT);
        categoryPop.setContentView(category_view);
        categoryPop.setOutsideTouchable(true);
        categoryPop.setFocusable(true);
        categoryPop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pw_bg)));
        categoryPop.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                clearViewSeleced();
            }
        });

    }

    /**
     * Keeps at most one header selected: all three are cleared before the tapped one is marked.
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

    @Override
    protected void freshData() {
        currentLocation = MyApplication.getCurrentLocation();
        if (MyApplication.getCurrentLocation() != null || MyApplication.choicelocation != null) {
            sortNames.add(Sort.smartSort);
            sortNames.add(Sort.fromeMeSort);
            sortNames.add(Sort.highOpinionSort);
            sortNames.add(Sort.perCapitaSort);
            merchantAdapter.setList(merchantBeans);
            sortAdapter.setList(sortNames);
            addrAdapter.setList(cityNames);
            categoryAdapter.setList(categoryNames);
            IsListBean isListBean = new IsListBean();
            isListBean.setId("");
            isListBean.setName("全部热门行业");
            categoryNames.add(isListBean);
            // Index 0 is the placeholder just added, so the header starts with that label.
            tv_category.setText(categoryNames.get(0).getName());
            classIfname = "全部热门行业";
            findStoreList();
        }
    }

    /**
     * page counts from 1 and is sent with rows, the page size of 20, on every request.
     */
    int page = 1;
    int rows = 20;
    private ReceiveBroadCastno receiveBroadCast;
    ImageView im_message;

    /**
     * isfirst triggers the one-time pick of the first area; isShowLoading lets onStart show the
     * dialog at most once per time it is set to true.
     */
    boolean isfirst = true;
    boolean isShowLoading = true;

    void findStoreList() {
        // With no location at all, only a prompt is shown and no request is made.
        if (MyApplication.currentLocation == null && MyApplication.choicelocation == null) {
            T.showShort(getActivity(), "请选择城市");
        } else {
            RequestParams params = new RequestParams();
            // A chosen city takes priority for province, city and district, but longitude and
            // latitude come from the current location whenever the snapshot is not null; with only
            // a current location, every field comes from it.
            if (MyApplication.choicelocation != null) {
                params.put("lng", currentLocation == null ? MyApplication.choicelocation.getLongitude() : MyApplication.currentLocation.getLongitude());
                params.put("lat", currentLocation == null ? MyApplication.choicelocation.getLatitude() : MyApplication.currentLocation.getLatitude());
                params.put("industryId", industryId);
                params.put("areaId", areaId);
                params.put("province", MyApplication.choicelocation.getProvince());
                params.put("city", MyApplication.choicelocation.getCity());
                params.put("district", MyApplication.choicelocation.getDistrict());
                params.put("page", page);
                params.put("rows", rows);
                params.put("sort", sort);
                params.put("name", name);
            } else if (MyApplication.currentLocation != null) {
                params.put("lng", MyApplication.currentLocation.getLongitude());
                params.put("lat", MyApplication.currentLocation.getLatitude());
                params.put("industryId", industryId);
                params.put("areaId", areaId);
                params.put("province", MyApplication.currentLocation.getProvince());
                params.put("city", MyApplication.currentLocation.getCity());
                params.put("district", MyApplication.currentLocation.getDistrict());
                params.put("page", page);
                params.put("rows", rows);
                params.put("sort", sort);
                params.put("name", name);
            }
            HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/buyerIndex/findStoreList", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A reCode of "201" is treated as success; any other code shows the
                        // server's codeTxt as a toast.
                        if (response.getString("reCode").equals("201")) {
                            Log.i("fistShop", response.toString());
                            // Merchants are appended, not replaced, which is why every reset path
                            // clears merchantBeans before calling findStoreList.
                            merchantBeans
                                    .addAll(JSON.parseArray(response.getJSONObject("data").getString("bsList"), BsListBean.class));
                            merchantAdapter.notifyDataSetChanged();
                            // Area and category lists are rebuilt from each response, with the
                            // placeholder re-added first so category index 0 always means all
                            // industries.
                            cityNames.clear();
                            categoryNames.clear();
                            IsListBean isListBean = new IsListBean();
                            isListBean.setId("");
                            isListBean.setName("全部热门行业");
                            categoryNames.add(isListBean);
                            cityNames.addAll(
                                    JSON.parseArray(response.getJSONObject("data").getString("aList"), AListBean.class));
                            categoryNames.addAll(
                                    JSON.parseArray(response.getJSONObject("data").getString("iList"), IsListBean.class));
                            categoryAdapter.notifyDataSetChanged();
                            addrAdapter.notifyDataSetChanged();

                            // First load: pick the first area and reload the list for it
                            if (isfirst) {
                                // The nested findStoreList runs before isfirst becomes false, but
                                // its response arrives later on the callback, so by then isfirst
                                // is false and no further reload follows; the second request
                                // carries the first area's id.
                                if (cityNames.size() > 0) {
                                    tv_city.setText(cityNames.get(0).getAreaName());
                                    areaId = cityNames.get(0).getId();
                                }

                                merchantBeans.clear();
                                findStoreList();
                                isfirst = false;
                            }

                        } else {
                            T.showShort(getActivity().getApplicationContext(), response.getString("codeTxt"));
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
                    // The flag is reset here, so later requests show no dialog until a popup pick
                    // or the initial true sets it again.
                    if (isShowLoading) {
                        showLoadingDialog();
                        isShowLoading = false;
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    T.showLong(getActivity().getApplicationContext(), "网络不稳定，请稍后重试！");
                }
            });
        }
    }

    /**
     * Stores the search name as a filter for all later requests and reloads from page 1 with the
     * list emptied and redrawn.
     */
    void searchRefresh(String name) {
        this.name = name;
        page = 1;
        merchantBeans.clear();
        merchantAdapter.notifyDataSetChanged();
        findStoreList();
    }

    /**
     * Receives the global "ReceiveBroadCastno" action; it changes industryId and reloads only when
     * TextUtil.isValidate accepts the extra, and it does not change the category header text.
     */
    public class ReceiveBroadCastno extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String industryId1 = intent.getStringExtra("industryId");
            if (TextUtil.isValidate(industryId1)) {
                industryId = industryId1;
                page = 1;
                merchantBeans.clear();
                merchantAdapter.notifyDataSetChanged();
                findStoreList();
            }
        }
    }
}
