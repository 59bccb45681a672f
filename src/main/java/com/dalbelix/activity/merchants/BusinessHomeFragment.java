/*
 * Shows a store's home tab: an auto-advancing banner of store activities plus a grid of
 * hot-selling items loaded page by page. The banner is filled from outside through
 * setActivityList, which builds one page view per entry, attaches bannerAdapter and draws a row of
 * dots that the page-change listener keeps in step. The grid is loaded by requestStoreGetHot,
 * which posts page and rows for the storeid read in freshData and appends each returned page to
 * hotShops. A pull-up bumps page and requests again, and a failure steps page back. A Handler
 * reposts runnable every 3000 ms until onDestroyView removes it.
 */
package com.dalbelix.activity.merchants;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.R;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.bean.StoreDetailBean;
import com.dalbelix.bean.StoreHotBean;
import com.dalbelix.net.HttpManger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalteza.activity.BaseFragment;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.adapter.BasePageAdapter;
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

public class BusinessHomeFragment extends BaseFragment {
    View view;

    /**
     * One inflated page per banner entry, built by initBannerView and handed out by bannerAdapter,
     * so its length always matches bannerData at build time.
     */
    View[] bannerViews;
    ViewPager vp_banner;
    LinearLayout ll_pagernum;
    ImageView[] banner_dots;
    List<StoreDetailBean.ActivityBean> bannerData = new ArrayList<>();
    /**
     * Index of the highlighted dot, set only when initDots rebuilds the dot row.
     */
    int bannerCurrentIndex = 0;

    //热销商品
    GridView gv_hotshop;
    /**
     * Holds every hot-item page fetched so far, because each successful response is appended
     * rather than replacing earlier pages.
     */
    List<StoreHotBean> hotShops = new ArrayList<>();

    PullToRefreshScrollView prsv;
    private String storeid = "1";
    /**
     * page is the 1-based page number sent to the server and rows is the page size, so page 3 asks
     * for items 21 to 30.
     */
    int page = 1, rows = 10;

    Handler handler = new Handler();
    /**
     * Auto-advance step for the banner; it runs on the main thread through handler and reads
     * vp_banner and bannerData directly.
     */
    Runnable runnable = new Runnable() {
        int i = 0;

        @Override
        public void run() {

            // Wraps to the first page after the last one, e.g. with 4 entries, current item 3
            // gives 3 + 1 == 4, so the pager jumps back to 0.
            if (vp_banner.getCurrentItem() + 1 == bannerData.size())
                vp_banner.setCurrentItem(0);
            else vp_banner.setCurrentItem(vp_banner.getCurrentItem() + 1);

            // Reposting itself keeps the loop alive; only the removeCallbacks call in
            // onDestroyView ends it.
            handler.postDelayed(this, 3000); // 3秒后再次执行
            return;
        }
    };

    @Override
    public void onClick(View v) {

    }

    /**
     * Pager adapter that returns the prebuilt views from bannerViews instead of inflating new
     * ones, so initBannerView must run before this adapter is attached.
     */
    private BasePageAdapter<StoreDetailBean.ActivityBean> bannerAdapter = new BasePageAdapter<StoreDetailBean.ActivityBean>(null) {
        @Override
        public View newView(int position) {
            // The modulo folds any position back into the array, e.g. position 5 with 3 entries
            // uses view 2; a click opens the activity detail for the entry's id.
            bannerViews[position % (bannerData.size())].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HuodongDetailActivity.StartActivity(getActivity(), bannerData.get(position).getId() + "");
                }
            });
            return bannerViews[position % (bannerData.size())];
        }

    };

    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.busineee_home_fg, null);
        this.inFlater = inflater;
        initView();
        return view;
    }

    @Override
    protected void freshData() {
        // Requires the fragment arguments to carry "storeid"; it sets the store used in the
        // request path.
        storeid = getArguments().getString("storeid");
        Log.i("fistShop", "storeid=" + storeid);
        // Hands hotShops to the grid adapter before the request, so that the success handler's
        // append and notifyDataSetChanged show up in the grid.
        hotshopAdapter.setList(hotShops);
        requestStoreGetHot();
    }

    private void initView() {
        vp_banner = (ViewPager) view.findViewById(R.id.vp_banner);
        ll_pagernum = (LinearLayout) view.findViewById(R.id.ll_pagernum);

        gv_hotshop = (GridView) view.findViewById(R.id.gv_hotshop);

        gv_hotshop.setAdapter(hotshopAdapter);
        prsv = (PullToRefreshScrollView) view.findViewById(R.id.prsv);
        // Only pull-up is enabled, which is what drives loading of the next page.
        prsv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        gv_hotshop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("fistShop", "position=" + position);
                Log.i("fistShop", "shopid=" + hotShops.get(position).getMid());
                ShopDetailActivity.StartActivity(getActivity(), hotShops.get(position).getMid());
            }
        });
        vp_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Moves the highlighted dot to the page the pager settled on, whether the user
                // swiped or runnable advanced it.
                setDot(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        prsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Requests the next page; if it fails, onFailure decrements page again.
                page++;
                requestStoreGetHot();

            }
        });
        // Starts the banner loop 3 seconds after the views exist, whether or not banner data has
        // arrived yet.
        handler.postDelayed(runnable, 3000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the reposting loop so it no longer drives vp_banner once the view is gone.
        handler.removeCallbacks(runnable);
    }

    void initBannerView() {
        // Inflates a picture page for each banner entry and starts its image load, falling back to
        // app_icon as the placeholder.
        bannerViews = new View[bannerData.size()];
        for (int i = 0; i < bannerData.size(); i++) {
            View view = inFlater.inflate(R.layout.only_pic_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.pic);
            GlideUtils.disPlayimageDrawable(getActivity(), bannerData.get(i).getImageUrl() + "", imageView, R.drawable.app_icon);
            bannerViews[i] = view;
        }
    }

    private void initDots(int index, int size, LinearLayout ll) {

        // With zero or one banner entry the dot row is hidden and no dots are built.
        if (size == 0 || size <= 1) {
            ll.setVisibility(View.GONE);
            ll.postInvalidate();
            return;
        }
        ll.setVisibility(View.VISIBLE);
        banner_dots = new ImageView[size];

        // Clears old dots first so that calling this again after new data does not stack extra
        // dots.
        ll.removeAllViews();
        for (int i = 0; i < size; i++) {
            banner_dots[i] = new ImageView(getActivity());
            banner_dots[i].setPadding(10, 0, 0, 0);
            banner_dots[i].setImageResource(R.drawable.circle_hui_shap);
            ll_pagernum.addView(banner_dots[i]);
        }
        // Highlights the starting dot; index must be below size.
        bannerCurrentIndex = index;
        banner_dots[bannerCurrentIndex].setImageResource(R.drawable.circle_yellow_shap);

        ll.postInvalidate();

    }

    /**
     * Greys every dot and highlights the chosen one; it assumes banner_dots was built by initDots
     * with one dot per bannerData entry.
     */
    void setDot(int index) {
        for (int i = 0; i < bannerData.size(); i++) {
            banner_dots[i].setImageResource(R.drawable.circle_hui_shap);
        }
        banner_dots[index].setImageResource(R.drawable.circle_yellow_shap);
    }


    /**
     * Grid adapter that reuses convertView and fills picture, name and price from the adapter's
     * own data list.
     */
    private BaseListAdapter<StoreHotBean> hotshopAdapter = new BaseListAdapter<StoreHotBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inFlater.inflate(R.layout.hot_shop_gv_item, null);
            }
            ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
            TextView shopname = ViewHolder.get(convertView, R.id.shopname);
            TextView shopprice = ViewHolder.get(convertView, R.id.shopprice);
            Log.i("fistShop", "path=" + getDatas().get(position).getImgUrl());
            GlideUtils.disPlayimageDrawable(getActivity(), getDatas().get(position).getImgUrl() + "", shoppic, R.drawable.app_icon);
            shopname.setText(getDatas().get(position).getName());
            // Prefixes the price with a yuan sign, e.g. a price of 12.5 shows as ¥12.5.
            shopprice.setText("¥" + getDatas().get(position).getPrice());
            return convertView;
        }
    };

    void requestStoreGetHot() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("rows", rows);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/store/gethot/" + storeid, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    // Only reCode "201" counts as success; any other code has its codeTxt passed
                    // to T.showShort, which is skipped when the fragment is detached.
                    if (response.getString("reCode").equals("201")) {
                        Log.i("fistShop", "数据成功返回:" + response.toString());
                        // The item array sits under data.data; it is appended to hotShops so
                        // earlier pages stay visible.
                        hotShops.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), StoreHotBean.class));
                        hotshopAdapter.notifyDataSetChanged();
                    } else if (getActivity() != null) {
                        T.showShort(getActivity().getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "获取热卖商品结束");
                // Runs after both success and failure, so the pull-up indicator is always
                // released.
                prsv.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "获取热卖商品开始");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                if (getActivity() != null) {
                    T.showLong(getActivity().getApplicationContext(), "网络不稳定，请稍后重试！");
                }
                //下一页没取到，下次上拉仍取这一页
                if (page > 1) {
                    page--;
                }

            }
        });
    }

    /**
     * Must be called after creatFragmentView, since it uses vp_banner and ll_pagernum; it replaces
     * bannerData and rebuilds the banner views and the dots from the new list.
     */
    public void setActivityList(List<StoreDetailBean.ActivityBean> activityBeans) {
        bannerData = activityBeans;
        Log.i("fistShop", "banner.size()=" + bannerData.size());
        if (TextUtil.isValidate(bannerData)) {
            initBannerView();
            vp_banner.setAdapter(bannerAdapter);
            // The cast assumes the caller passed an ArrayList.
            bannerAdapter.setList((ArrayList) bannerData);
            initDots(0, bannerData.size(), ll_pagernum);
        } else {
            // With no usable entries the whole banner is hidden instead of showing an empty pager.
            vp_banner.setVisibility(View.GONE);
        }
    }
}
