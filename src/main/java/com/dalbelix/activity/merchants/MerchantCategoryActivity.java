/*
 * Shows one store's merchandise in a paged grid, filtered either by a last-level category or by a
 * searched name, depending on which StartActivity overload launched it. The three sort buttons and
 * the pull-up gesture all lead to requestGetMerchandiseList, which posts the current type, page
 * and rows and appends each successful page to allShops. The grid adapter draws from allShops and
 * the item click reads from it. A change of sort resets page to 1, clears allShops and re-arms the
 * loading dialog before requesting; a failed later page rolls page back so the next pull retries
 * it.
 */
package com.dalbelix.activity.merchants;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.bean.StoreMerchandiseBean;
import com.dalbelix.net.HttpManger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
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

/**
 * Relies on initializeViews running before initializeData, because initializeData writes the title
 * into tv_name and starts the first request that touches the grid.
 */
public class MerchantCategoryActivity extends BaseHidesoftActivity {

    private ImageButton ib_back;
    private RadioGroup rg;
    // 用于标识 综合，价格，销量的索引的左右移动
    private ImageView im_nav_indicator;
    private RadioButton rb_jiage, rb_xiaoliang, rb_zhonghe;
    private TextView tv_name;
    View view;
    //用于存放所有商品的gv
    private PullToRefreshGridView gv_hotShop;
    //设置一个引用，用于对向下和向上箭头进行切换
    Drawable upDrawable, dowmDrawable, defaultDrawable;
    //用于控制价格箭头向上向下的切换
    boolean flag = false;
    //用于存放所有商品的集合
    private List<StoreMerchandiseBean> allShops = new ArrayList();
    /**
     * Sort code sent to the server: 0 for the overall tab, 1 for sales, and 4 or 2 for price
     * depending on the arrow direction.
     */
    private int type = 0;
    /**
     * One-based page index: raised before each pull-up request and reset to 1 whenever the sort
     * changes.
     */
    private int page = 1;
    private int rows = 20;
    //用于记录之前的type值
    private int oldType = 0;
    //用于记录下次请求是否显示加载框
    private boolean isShowLoading = true;
    private String storeid;
    private String storeLastClassifyId;
    private String classifyName;
    private String name;


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics session covers exactly the time this
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.merchant_category_ca);
        setImmerseLayout();
        //添加到Activity容器中
        SysApplication.getInstance().addActivity(this);

    }
    /**
     * 加载这个Activity的共同入口，根据类型需要传递参数进来
     * 目前的是根据你点击的类型，需要传递 ： 商铺Id,最后一层的Id，分类名称
     * @param context
     */
    public static void StartActivity(Context context,String storeid,String storeLastClassifyId,String classifyName) {
        // Category entry: it puts no "name" extra, so the request later sends a null name and the
        // title comes from classifyName.
        Intent intent = new Intent(context, MerchantCategoryActivity.class);
        //提供店铺的ID,还有在最后一层的ID
        intent.putExtra("storeid", storeid);

        intent.putExtra("storeLastClassifyId", storeLastClassifyId);
        //记录点击的分类的名字 ，用于显示到标题上
        intent.putExtra("classifyName",classifyName);
        context.startActivity(intent);
    }

    /**
     * 用于点击搜索的时候使用
     * @param context
     * @param storeid
     * @param name
     */

    public static void StartActivity(Context context,String storeid,String name){
        // Search entry: it puts no "storeLastClassifyId" or "classifyName" extra, so the title is
        // the searched name and the category id sent is null.
        Intent intent=new Intent(context,MerchantCategoryActivity.class);
        //提供店铺的ID
        intent.putExtra("storeid", storeid);

        intent.putExtra("name", name);
        context.startActivity(intent);
    }


    @Override
    protected void initializeViews() {
        //沉浸式状态栏：将占位布局的高度设置为状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and above, sizes the placeholder view to the status-bar height so the
            // content sits below the immersive status bar.
            findViewById(R.id.ztlview).setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getStatusBarHeight()));
        }
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        rg = (RadioGroup) findViewById(R.id.rg);
        rb_jiage = (RadioButton) findViewById(R.id.rb_jiage);
        rb_xiaoliang = (RadioButton) findViewById(R.id.rb_xiaoliang);
        rb_zhonghe = (RadioButton) findViewById(R.id.rb_zonghe);
        tv_name = (TextView) findViewById(R.id.tv_category_title);
        im_nav_indicator = (ImageView) findViewById(R.id.im_nav_indicator);

        gv_hotShop = (PullToRefreshGridView) findViewById(R.id.gv_allshop);
        //设置该gv
        gv_hotShop.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gv_hotShop.setAdapter(allshopAdapter);
        //设置gv的点击事件
        gv_hotShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("fistShop","position="+position);
                //得到点击商品的id,传递给商品数据详情页面
                ShopDetailActivity.StartActivity(MerchantCategoryActivity.this,allShops.get(position).getmId());


            }
        });

        //给gv设置刷新事件
        gv_hotShop.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                //加载下一页
                page++;
                // If this page fails, onFailure lowers page again, so a retry asks for the same
                // page instead of skipping it.
                requestGetMerchandiseList();
            }
        });
        //价格的向上箭头
        upDrawable = getResources().getDrawable(R.drawable.ic_upanddowm_up);
        // The bounds must be set here because setCompoundDrawables draws with the drawable's
        // existing bounds; without them the arrow icons would not show.
        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        //价格的向下箭头
        dowmDrawable = getResources().getDrawable(R.drawable.ic_upanddowm_down);
        dowmDrawable.setBounds(0, 0, dowmDrawable.getMinimumWidth(), dowmDrawable.getMinimumHeight());
        //价格的默认箭头
        defaultDrawable = getResources().getDrawable(R.drawable.ic_upanddown);
        defaultDrawable.setBounds(0, 0, defaultDrawable.getMinimumWidth(), defaultDrawable.getMinimumHeight());

    }

    @Override
    protected void initializeData() {
        storeid = getIntent().getStringExtra("storeid");
        //获取storeLastClassifyId
        storeLastClassifyId = getIntent().getStringExtra("storeLastClassifyId");

        // Only one of the two launch paths supplies a title extra; if both were present, the
        // search name would win because it is set second.
        if(getIntent().hasExtra("classifyName")){

            classifyName = getIntent().getStringExtra("classifyName");
            //将传递过来的分类名称设置为标题
            tv_name.setText(classifyName);
        }
        //判断是否有传递name进来，用于获取搜索时候的商品
        if(getIntent().hasExtra("name")){
            name=getIntent().getStringExtra("name");
            //将搜索的商品名称设置为标题
            tv_name.setText(name);
        }
        // Binds the adapter to the shared allShops list before the first request, so pages
        // appended later appear after notifyDataSetChanged.
        allshopAdapter.setList(allShops);

        requestGetMerchandiseList();
    }

    @Override
    protected void initializeonclick() {

        rb_jiage.setOnClickListener(this);
        rb_xiaoliang.setOnClickListener(this);
        rb_zhonghe.setOnClickListener(this);
        ib_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click first resets the price arrow to the neutral icon; only the price case below
        // replaces it, so leaving the price tab always clears its direction.
        rb_jiage.setCompoundDrawables(null, null, defaultDrawable, null);
        switch (v.getId()) {
            case R.id.ib_back:
              finish();
                break;
            case R.id.rb_zonghe:
                // oldType records the sort before the change, so tapping the tab that is already
                // selected skips the reload below.
                oldType = type;
                type = 0;
                rb_jiage.setChecked(false);
                im_nav_indicator.animate().translationX(0).setDuration(100).start();
                //设置刷新数据
                if(oldType!=type){
                    // Resetting page, clearing the list and notifying before the request removes
                    // the old sort's items at once, and lets the next onStart show the loading
                    // dialog again.
                    page=1;
                    isShowLoading=true;
                    allShops.clear();
                    allshopAdapter.notifyDataSetChanged();
                    requestGetMerchandiseList();
                }
                break;

            case R.id.rb_xiaoliang:
                oldType = type;
                type = 1;
                rb_jiage.setChecked(false);
                // The indicator moves in thirds of the screen width: at 1080 px wide the positions
                // are 0, 360 and 720 for overall, sales and price.
                im_nav_indicator.animate().translationX(getTranslaXWidth()).setDuration(100).start();
                //设置刷新数据
                if(oldType!=type){
                    page=1;
                    isShowLoading=true;
                    allShops.clear();
                    allshopAdapter.notifyDataSetChanged();
                    requestGetMerchandiseList();
                }
                break;
            case R.id.rb_jiage:
                rb_zhonghe.setChecked(false);
                rb_xiaoliang.setChecked(false);
                oldType = type;
                // Unlike the other tabs, every tap on price changes type, because the direction
                // alternates: the first tap goes from 0 to 4 (up arrow) and the next goes from 4
                // to 2 (down arrow), so both reload.
                im_nav_indicator.animate().translationX(getTranslaXWidth() * 2).setDuration(100).start();
                //切换上下箭头

                if (!flag) {
                    //向上
                    rb_jiage.setCompoundDrawables(null, null, upDrawable, null);
                    type = 4;
                    // flag is not reset when another tab is chosen, so coming back to price
                    // continues the alternation from where it stopped.
                    flag = true;
                } else {
                    //向下
                    rb_jiage.setCompoundDrawables(null, null, dowmDrawable, null);
                    type = 2;
                    flag = false;
                }
                //设置刷新数据
                if(oldType!=type){
                    page=1;
                    isShowLoading=true;
                    allShops.clear();
                    allshopAdapter.notifyDataSetChanged();
                    requestGetMerchandiseList();
                }
                break;
        }
    }

    /**
     *   说明：获取屏幕宽度的三分之一
     */
    private int getTranslaXWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division: the indicator steps are rounded down to whole pixels.
        return dm.widthPixels / 3;
    }

    private void initView() {

    }

    //Gv的适配器
    private BaseListAdapter<StoreMerchandiseBean> allshopAdapter = new BaseListAdapter<StoreMerchandiseBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is passed in and inflates a new item layout only
            // when there is none.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.all_shop_gv_item, null);
            }
            ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
            TextView shopname = ViewHolder.get(convertView, R.id.shopname);
            TextView shopprice = ViewHolder.get(convertView, R.id.shopprice);
            shopname.setText(getDatas().get(position).getName());
            shopprice.setText("¥" + getDatas().get(position).getPrice());
            Log.i("fistShop", "" + getDatas().get(position).getImgUrl());
            // Concatenating with "" turns a null image URL into the string "null" instead of
            // passing null; R.drawable.app_icon is passed as the fallback image.
            GlideUtils.disPlayimageDrawable(MerchantCategoryActivity.this, "" + getDatas().get(position).getImgUrl(), shoppic, R.drawable.app_icon);
            return convertView;
        }
    };
    /**
     * 获取分类下的所有商品接口
     */
    void requestGetMerchandiseList() {
        // The same call serves both launch paths; whichever of name and storeLastClassifyId was
        // not supplied is sent as null.
        RequestParams params = new RequestParams();

        //标品商品名称
        params.put("name", name);
        //type排序类型
        params.put("type", type);
        //当前第几页
        params.put("page", page);
        //每页显示多少条
        params.put("rows", rows);
        //店铺最后一级分类id
        params.put("storeLastClassifyId", storeLastClassifyId);
        // The store id is part of the URL path, while paging and sort go in the POST form fields.
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/store/getMerchandiseList/" + storeid, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    //判断是否成功，返回201成功
                    if (response.getString("reCode").equals("201")) {
                        //存放商品信息,解析data
                        //data为对象，其中的data字段为商品列表
                        allShops.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), StoreMerchandiseBean.class));
                        Log.i("fistShop", "allshops.size()=" + allShops.size());
                        allshopAdapter.notifyDataSetChanged();

                    } else {
                        // Any other reCode shows the server's codeTxt message and leaves allShops
                        // and page as they are.
                        T.showShort(MerchantCategoryActivity.this.getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, so that page adds nothing, though page has
                    // already been raised.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "获取店铺商品结束");

                // Runs after both success and failure, so the pull-up spinner always stops and the
                // dialog shown in onStart is closed.
                gv_hotShop.onRefreshComplete();
                closeLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "获取店铺商品开始");
                //需要时只显示一次加载框
                if(isShowLoading){

                    showLoadingDialog();
                    isShowLoading=false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                T.showLong(MerchantCategoryActivity.this.getApplicationContext(), "网络不稳定，请稍后重试！");
                //下一页没取到，下次上拉仍取这一页
                if(page>1){
                    page--;
                }
            }
        });
    }
}
