/*
 * Builds a shopping home screen inside a pull-to-refresh scroll view: an auto-rotating banner
 * pager, two paged icon grids of eight items per page, a brand grid, a one-or-two-line headline
 * ticker and a recommendation grid that grows on pull-up. getHomedata fetches the whole payload
 * and hands the parsed bean to upUi, which replaces the shared list fields, resizes sections and
 * rebuilds each pager's dot indicator. getHomeLikedata appends further recommendation pages to
 * that same bean. A scheduled executor started in onStart and shut down in onStop advances the
 * banner through handlervp, while Chronometer ticks poll for newer headlines through pushList
 * about every ten seconds.
 */
package com.dalbelix.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.home.ErweimaActivity;
import com.dalbelix.activity.home.LocationCityActivity;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.home.NewsActivity;
import com.dalbelix.activity.home.SearchActivity;
import com.dalbelix.activity.home.SearchResultActivity;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.activity.home.ShopclassfiyActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.merchants.BusinessHomeActivity;
import com.dalbelix.activity.merchants.HuodongDetailActivity;
import com.dalbelix.activity.merchants.MerchantActivity;
import com.dalbelix.bean.HomedataBean;
import com.dalbelix.bean.MorenewsBean;
import com.dalbelix.bean.YouLikeBean;
import com.dalbelix.jview.zxing.MipcaActivityCapture;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalteza.activity.BaseFragment;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.adapter.PicviewPageAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.dalteza.view.water.WaterButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inFlater, pageIndex, pageSize and isFirst as inherited state from BaseFragment; pageIndex
 * is shared by pull-down reloads and pull-up appends.
 */
public class HomepageFragment extends BaseFragment {
    /**
     * 广告
     */
    private ViewPager guanggao;
    /**
     * 功能
     */
    private ViewPager function;
    /**
     * 热门商品
     */
    private ViewPager hot;
    /**
     * 指示器
     */
    private LinearLayout guanggao_bottom;
    /**
     * Banner entries currently bound; replaced wholesale by upUi and used by setCurrentDot as the
     * bound for valid page indexes.
     */
    private ArrayList<HomedataBean.PList> guanggao_list = new ArrayList<HomedataBean.PList>();
    /**
     * One indicator view per banner page, rebuilt by initDots; the highlighted one sits at
     * guanggao_currentIndex.
     */
    private ImageView[] guanggao_dots;
    private int guanggao_currentIndex;
    /**
     * 功能
     */
    private LinearLayout function_bottom;
    /**
     * Category entries flattened across pages: page p shows indexes p*8 through p*8+7. upUi may
     * insert a synthetic first entry whose imgUrl is the marker oneself.
     */
    private ArrayList<HomedataBean.IList> function_list = new ArrayList<HomedataBean.IList>();
    /**
     * One placeholder string per page of function_list; the pager adapter only uses it for the
     * page count, e.g. 17 entries give three strings 0, 1 and 2.
     */
    private ArrayList<String> functionString_list = new ArrayList<String>();
    private ImageView[] function_dots;
    private int function_currentIndex;
    /**
     * 热门商品
     */
    private LinearLayout hot_bottom;
    /**
     * Hot items, paged eight at a time by hot_adapter exactly like function_list.
     */
    private ArrayList<HomedataBean.IcList> hot_list = new ArrayList<HomedataBean.IcList>();
    /**
     * Page-count placeholders for hot_list, built the same way as functionString_list.
     */
    private ArrayList<String> hotString_list_count = new ArrayList<String>();
    private ImageView[] hot_dots;
    private int hot_currentIndex;
    /**
     * Brand grid; its height is set in upUi from the number of brands.
     */
    private GridView pinpai;
    private ArrayList<HomedataBean.SaList> pinpai_list = new ArrayList<HomedataBean.SaList>();
    private GridView youlike;
    private ArrayList<HomedataBean.LmList> youlike_list = new ArrayList<HomedataBean.LmList>();
    /**
     * 扫二维码
     */
    private ImageView erweima;
    /**
     * Last successfully parsed home payload; ViewPagerTask reads its banner size and
     * getHomeLikedata appends to its lmList.
     */
    private HomedataBean mHomedataBean;
    /**
     * Recreated in every onStart because an executor that has been shut down cannot accept new
     * tasks.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private WaterButton address;
    private TextView seacontent;
    private RelativeLayout tworelative;
    private RelativeLayout guanggaorea;
    private LinearLayout fourlinlayout;
    private View fourlinlayoutview;
    private LinearLayout scrolllinealayout;
    private LinearLayout news_on;
    private TextView titleone;
    private TextView titletwo;
    private LinearLayout titleonelin;
    private LinearLayout titletwolin;
    private Chronometer jishi;
    /**
     * Cursor sent as lastId when polling for more headlines; it is reset to firstgundIds whenever
     * a poll fails or returns nothing, so the ticker starts over from the home load's cursor.
     */
    private String gundIds;

    /**
     * Counts chronometer ticks; a headline poll fires when it reaches 10, then it goes back to 0.
     */
    private int countCh = 0;
    /**
     * Limit in seconds for the chronometer; it is multiplied by 1000 before comparing with elapsed
     * milliseconds, so 3600 stops ticking, and with it the polling, after one hour.
     */
    private long jitime = 3600;
    private ImageView xinxi;
    private WaterButton more_hot;
    private PullToRefreshScrollView scrollview_count;
    /**
     * Headline items currently shown in the ticker; replaced by upUi and by each non-empty poll
     * reply.
     */
    public ArrayList<HomedataBean.CfList> morenew = new ArrayList<HomedataBean.CfList>();

    /**
     * Created on the main thread, so messages sent from the executor thread are handled here,
     * where changing the ViewPager is allowed.
     */
    private Handler handlervp = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // currentItem was already advanced by ViewPagerTask; the page change also fires
            // onPageSelected, and setCurrentDot's early return makes the second highlight call a
            // no-op.
            guanggao.setCurrentItem(currentItem);
            setCurrentDot(guanggao_currentIndex, guanggao_list);

        }

        ;
    };
    /**
     * Receives the message that getHomedata sends after a successful type-91 load.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            scrollview_count.getRefreshableView().scrollTo(0, 0);                           //刷新完成后，让scrollview回到顶部，否则不会回到顶部
            scrollview_count.getRefreshableView().setSelected(true);
            // Shows the inner content layout once data has been bound.
            scrolllinealayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Headline cursor from the most recent full home load, kept as the fallback value for gundIds.
     */
    private String firstgundIds;

    /**
     * Pairs with onStart: the executor is shut down here and a new one is built on the next start,
     * so banner rotation only runs while the fragment is started.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 当Activity不可见的时候停止切换
        scheduledExecutorService.shutdown();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 当Activity显示出来后，每4秒钟切换一次图片显示
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First advance after 2 seconds, then 4 seconds after each run ends; with a fixed delay a
        // late run pushes later ones back instead of bunching them.
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2, 4, TimeUnit.SECONDS);
    }

    /**
     * Runs on the executor thread, so it only computes the next index and leaves the ViewPager
     * call to handlervp.
     */
    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {
            // Skips while nothing has loaded or the banner list is empty, which also keeps the
            // modulo below from dividing by zero.
            if (mHomedataBean != null && TextUtil.isValidate(mHomedataBean.pList)) {
                // Wraps around: with 3 banners the index goes 0, 1, 2, 0.
                currentItem = (currentItem + 1) % mHomedataBean.pList.size();
                handlervp.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Shared click handler for the views registered in initView; the city, news and message
     * entries need a logged-in user and otherwise open the login screen with a short toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.erweima:
                startActivity(MipcaActivityCapture.class);
                break;
            case R.id.address:
                if (MyApplication.getmLogingBean() != null) {
                    startActivity(LocationCityActivity.class);
                } else {
                    startActivity(LogingActivity.class);
                    T.showShort(getActivity(), "亲，请先登录！");
                }
                break;
            case R.id.seacontent:
                startActivity(SearchActivity.class);
                break;
            case R.id.news_on:
                if (MyApplication.getmLogingBean() != null) {
                    startActivity(NewsActivity.class);
                } else {
                    startActivity(LogingActivity.class);
                    T.showShort(getActivity(), "亲，请先登录！");
                }
                break;
            // Opens the full category screen.
            case R.id.more_hot:
                startActivity(ShopclassfiyActivity.class);
                break;
            case R.id.im_message:
                if (MyApplication.getmLogingBean() != null) {
                    startActivity(MessageActivity.class);
                } else {
                    startActivity(LogingActivity.class);
                    T.showShort(getActivity(), "亲，请先登录！");
                }
                break;
        }

    }

    @Override
    protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before any view is built because every adapter in this class inflates its rows
        // and pages through inFlater later.
        inFlater = inflater;
        // Inflated with no parent, so the root's layout params are not resolved against container.
        View view = inflater.inflate(R.layout.homepage_fragment_layout, null);
        initView(view);

        return view;
    }

    /**
     * Finds views, attaches all adapters and listeners, registers the city receiver and starts the
     * headline-poll chronometer; runs once per view creation.
     */
    private void initView(View view) {
        fourlinlayoutview = view.findViewById(R.id.fourlinlayoutview);
        guanggaorea = (RelativeLayout) view.findViewById(R.id.guanggaorea);
        scrolllinealayout = (LinearLayout) view.findViewById(R.id.scrolllinealayout);
        fourlinlayout = (LinearLayout) view.findViewById(R.id.fourlinlayout);
        tworelative = (RelativeLayout) view.findViewById(R.id.tworelative);
        news_on = (LinearLayout) view.findViewById(R.id.news_on);
        titleonelin = (LinearLayout) view.findViewById(R.id.titleonelin);
        titletwolin = (LinearLayout) view.findViewById(R.id.titletwolin);
        titleone = (TextView) view.findViewById(R.id.titleone);
        titletwo = (TextView) view.findViewById(R.id.titletwo);
        scrollview_count = (PullToRefreshScrollView) view.findViewById(R.id.scrollview_count);
        // BOTH enables pull-down to reload everything and pull-up to append recommendations.
        scrollview_count.setMode(PullToRefreshBase.Mode.BOTH);
        scrollview_count.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down requests page 1 and on success getHomedata sets pageIndex to 2, so the
                // first pull-up asks for page 2.
                pageIndex = 1;
                // 91 marks a reload whose success path posts the scroll-to-top message.
                getHomedata(pageIndex, pageSize, 91);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Users who are not logged in still get recommendations; the request is made with
                // a null userId.
                if (MyApplication.getmLogingBean() != null) {
                    getHomeLikedata(MyApplication.getmLogingBean().id, pageIndex, pageSize, 90);
                } else {
                    getHomeLikedata(null, pageIndex, pageSize, 90);
                }
            }
        });

        address = (WaterButton) view.findViewById(R.id.address);
        // Shows the last known city or blank; later city changes arrive through LocationReceiver.
        if (MyApplication.currentLocation != null && MyApplication.currentLocation.getCity() != null) {
            address.setText(MyApplication.getCurrentLocation().getCity());
        } else {
            address.setText("");
        }
        seacontent = (TextView) view.findViewById(R.id.seacontent);
        erweima = (ImageView) view.findViewById(R.id.erweima);
        xinxi = (ImageView) view.findViewById(R.id.im_message);
        more_hot = (WaterButton) view.findViewById(R.id.more_hot);
        youlike = (GridView) view.findViewById(R.id.youlike_gride);
        // Starts with no data; upUi and getHomeLikedata fill it through setList.
        youlike.setAdapter(youlike_adapter);
        youlike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the bound item back from the adapter; items without an id do nothing on
                // click.
                HomedataBean.LmList value = (HomedataBean.LmList) parent.getAdapter().getItem(position);
                if (value != null && TextUtil.isValidate(value.id)) {
                    startActivity(new Intent(getActivity(), ShopDetailActivity.class).putExtra("shopid", value.id));
                }
            }
        });
        pinpai = (GridView) view.findViewById(R.id.pinpai);
        pinpai.setAdapter(pinpai_adapter);
        guanggao = (ViewPager) view.findViewById(R.id.guanggao);
        guanggao_bottom = (LinearLayout) view.findViewById(R.id.guanggao_bottom);
        guanggao.setAdapter(guanggao_adapter);
        // Keeps the dot highlight in step with both user swipes and timer-driven page changes.
        guanggao.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                setCurrentDot(arg0, guanggao_list);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        function = (ViewPager) view.findViewById(R.id.function);
        function_bottom = (LinearLayout) view.findViewById(R.id.function_bottom);
        function.setAdapter(function_adapter);
        // Page indexes here line up with functionString_list, one per group of eight categories.
        function.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                setCurrentDotFunction(arg0, functionString_list);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        hot = (ViewPager) view.findViewById(R.id.hotduction);
        hot_bottom = (LinearLayout) view.findViewById(R.id.hot_bottom);
        hot.setAdapter(hot_adapter);
        // Same dot syncing for the hot pager, bounded by hotString_list_count.
        hot.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                setCurrentDotHot(arg0, hotString_list_count);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        view.findViewById(R.id.news_on).setOnClickListener(this);
        seacontent.setOnClickListener(this);
        address.setOnClickListener(this);
        erweima.setOnClickListener(this);
        more_hot.setOnClickListener(this);
        xinxi.setOnClickListener(this);
        // Registered here and unregistered in onDestroy; listens for the local city-change
        // broadcast.
        myLocationReceiver = new LocationReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter("com.dalbelix.activity.home.locationCity");
        localBroadcastManager.registerReceiver(myLocationReceiver, filter);

        jishi = (Chronometer) view.findViewById(R.id.jishi);
        // Counts from now; the tick listener below is called about once per second.
        jishi.setBase(SystemClock.elapsedRealtime());
        jishi.setFormat("%s");
        jishi.start();
        jishi.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                //获取时间
                long t = (SystemClock.elapsedRealtime() - chronometer.getBase());
                // Ten ticks make roughly ten seconds between headline polls.
                countCh++;
                if (countCh == 10) {
                    // No poll happens until a home load has supplied a cursor.
                    if (TextUtil.isValidate(gundIds)) {
                        pushList(gundIds);
                    }
                    countCh = 0;
                }
                // After jitime seconds the chronometer stops, and since polls are driven by its
                // ticks, headline refreshing stops too.
                if (t > jitime * 1000) {
                    //停止记时
                    chronometer.stop();
                }
            }
        });
    }

    /**
     * Fetches headlines after the given cursor and rewrites the ticker rows; an empty, non-201 or
     * failed reply resets gundIds so the next poll starts again from the home load's cursor.
     */
    private void pushList(String id) {
        RequestParams params = new RequestParams();
        params.put("lastId", id);
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/buyerIndex/loadHotNews", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Network failure: restart from the home load's cursor on the next poll.
                gundIds = firstgundIds;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // 201 is this API's success code; any other code is treated like an empty
                    // reply.
                    if (response.getInt("reCode") == 201) {
                        MorenewsBean mGundongBean = JsonParser.deserializeByJson(response.getString("data"), MorenewsBean.class);
                        if (mGundongBean != null) {
                            // Replaces the ticker data with the new batch rather than adding to
                            // it.
                            morenew = mGundongBean.cfList;
                            if (!TextUtil.isValidate(morenew)) {
                                gundIds = firstgundIds;
                            } else {
                                // Advance the cursor so the following poll asks for items after
                                // this batch.
                                gundIds = mGundongBean.cfLastId;
                                // Exactly two items fill both rows; any other non-empty count
                                // shows only the first item and hides the second row.
                                if (morenew.size() == 2) {
                                    titleone.setText(morenew.get(0).title);
                                    titletwo.setText(morenew.get(1).title);
                                    titleonelin.setVisibility(View.VISIBLE);
                                    titletwolin.setVisibility(View.VISIBLE);
                                } else {
                                    titleone.setText(morenew.get(0).title);
                                    titleonelin.setVisibility(View.VISIBLE);
                                    titletwolin.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            gundIds = firstgundIds;
                        }
                    } else {
                        gundIds = firstgundIds;
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type is thrown before any field is assigned, so
                    // gundIds keeps its previous value.
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Reload hook: always requests page 1 with type 91, so the view also returns to the top.
     */
    @Override
    protected void freshData() {
        getHomedata(1, pageSize, 91);
    }

    /**********************************************************************************************
     * 门店列表部分
     */

    private BaseListAdapter<HomedataBean.LmList> youlike_adapter = new BaseListAdapter<HomedataBean.LmList>(null) {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                // Reuses convertView when given; ViewHolder.get finds the child views on a reused
                // row as well.
                if (convertView == null) {
                    convertView = inFlater.inflate(R.layout.you_like_layout, null);
                }
                ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
                TextView shopname = ViewHolder.get(convertView, R.id.shopname);
                TextView shopprice = ViewHolder.get(convertView, R.id.shopprice);
                shopname.setText(TextUtil.isValidate(mAdapterDatas.get(position).name) ? mAdapterDatas.get(position).name : "");
                // A missing name or price shows as empty text; a present price gets the yuan sign
                // prefix.
                shopprice.setText(TextUtil.isValidate(mAdapterDatas.get(position).price) ? "￥" + mAdapterDatas.get(position).price : "");

                // Appending an empty string turns a null url into the text null instead of passing
                // null.
                GlideUtils.disPlayimageDrawable(getActivity(), mAdapterDatas.get(position).url + "", shoppic,
                        R.drawable.app_icon);
            return convertView;
        }

    };

    /**********************************************************************************************
     * 品牌部分
     */

    private BaseListAdapter<HomedataBean.SaList> pinpai_adapter = new BaseListAdapter<HomedataBean.SaList>(null) {

        // Each brand image opens that store's home page, keyed by storeid.
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inFlater.inflate(R.layout.home_pinpai_item, null);
            }

            ImageView imageView = ViewHolder.get(convertView, R.id.pic);
            GlideUtils.disPlayimageDrawable(getActivity(), mAdapterDatas.get(position).url + "", imageView,
                    R.drawable.app_icon);
            // The listener is rebound on every call, so a reused row always opens the brand at its
            // current position.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomedataBean.SaList saList = mAdapterDatas.get(position);
                    if (saList != null && TextUtil.isValidate(saList.id)) {
                        startActivity(new Intent(getActivity(), BusinessHomeActivity.class).putExtra("storeid", saList.id));
                    }
                }
            });
            return convertView;
        }

    };

    /**********************************************************************************************
     * 广告 绘制部分
     */

    private PicviewPageAdapter<HomedataBean.PList> guanggao_adapter = new PicviewPageAdapter<HomedataBean.PList>(null) {
        // Builds one banner page; type activity opens the activity detail with url as its id, any
        // other non-empty type hands url to ErweimaActivity as muri, and an empty type does
        // nothing.
        @Override
        public View newView(int position) {
            View view = inFlater.inflate(R.layout.only_pic_item, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.pic);
            GlideUtils.disPlayimageDrawable(getActivity(), mData.get(position).imageUrl + "", imageView,
                    R.drawable.app_icon);
            // Captured as final so the click listener keeps this page's entry.
            final HomedataBean.PList list = mData.get(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtil.isValidate(list.type)) {
                        if (list.type.equals("activity")) {
                            startActivity(new Intent(getActivity(), HuodongDetailActivity.class).
                                    putExtra("activityId", list.url));
                        } else {
                            startActivity(new Intent(getActivity(), ErweimaActivity.class).putExtra("muri", list.url));
                        }
                    }
                }
            });
            return view;
        }
    };


    /**********************************************************************************************
     * 热门部分
     */

    private PicviewPageAdapter<String> hot_adapter = new PicviewPageAdapter<String>(null) {
        // Each page holds a grid of up to eight hot items starting at page*8; the String data only
        // sets how many pages exist.
        @Override
        public View newView(final int page) {
            View view = inFlater.inflate(R.layout.home_function_layout, null);
            GridView function_gridview = (GridView) view.findViewById(R.id.function_gridview);
            function_gridview.setAdapter(new BaseAdapter() {

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = inFlater.inflate(R.layout.home_gridview_item, null);

                    }
                    LinearLayout countlin = ViewHolder.get(convertView, R.id.countlin);
                    ImageView gridviewpic = ViewHolder.get(convertView, R.id.gridviewpic);
                    TextView gridviewtxt = ViewHolder.get(convertView, R.id.gridviewtxt);
                    // Index example: page 1, position 3 reads hot_list entry 11.
                    gridviewtxt.setText(TextUtil.isValidate(hot_list.get((page * 8) + position).name) ? hot_list.get((page * 8) + position).name : "");
                    GlideUtils.disPlayimageDrawable(getActivity(), hot_list.get((page * 8) + position).ingUrl + "", gridviewpic,
                            R.drawable.app_icon);
                    countlin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens search results filtered by that item's id under the key
                            // fenleiid.
                            startActivity(new Intent(getActivity(), SearchResultActivity.class).
                                    putExtra("fenleiid", hot_list.get(position + page * 8).id));

                        }
                    });
                    return convertView;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    return (hot_list.size() > (page + 1) * 8) ? 8 : (hot_list.size() - page * 8);
                }

                @Override
                public int getCount() {
                    // The last page holds the remainder: 19 items give counts 8, 8 and 3 for pages
                    // 0, 1 and 2.
                    return hot_list.size() > (page + 1) * 8 ? 8 : (hot_list.size() - page * 8);
                }
            });
            return view;
        }
    };
    /**
     * Banner index written by ViewPagerTask on the executor thread and read by handlervp on the
     * main thread.
     */
    private int currentItem;
    private BroadcastReceiver myLocationReceiver;

    /**********************************************************************************************
     * 功能模块部分
     */

    private PicviewPageAdapter<String> function_adapter = new PicviewPageAdapter<String>(null) {
        // Builds one category page the same way as hot_adapter, reading function_list from offset
        // page*8.
        @Override
        public View newView(final int page) {
            View view = inFlater.inflate(R.layout.home_function_layout, null);
            GridView function_gridview = (GridView) view.findViewById(R.id.function_gridview);
            function_gridview.setAdapter(new BaseAdapter() {

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = inFlater.inflate(R.layout.home_gridview_item, null);

                    }
                    LinearLayout countlin = ViewHolder.get(convertView, R.id.countlin);
                    ImageView gridviewpic = ViewHolder.get(convertView, R.id.gridviewpic);
                    TextView gridviewtxt = ViewHolder.get(convertView, R.id.gridviewtxt);
                    // The synthetic entry inserted by upUi is drawn from a local drawable with
                    // fixed text instead of server data.
                    if (function_list.get((page * 8) + position).imgUrl.equals("oneself")) {
                        gridviewtxt.setText("首逛专营");
                        GlideUtils.disPlayimageDrawable(getActivity(), R.drawable.home_jiudian, gridviewpic,
                                R.drawable.app_icon);
                    } else {
                        gridviewtxt.setText(TextUtil.isValidate(function_list.get((page * 8) + position).name) ? function_list.get((page * 8) + position).name : "");
                        GlideUtils.disPlayimageDrawable(getActivity(), function_list.get((page * 8) + position).imgUrl + "", gridviewpic,
                                R.drawable.app_icon);
                    }
                    countlin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes both id and name to the merchant screen; upUi sets no name on
                            // the synthetic entry.
                            MerchantActivity.StartActivity(getActivity(), function_list.get(position + page * 8).id, function_list.get(position + page * 8).name);
                        }
                    });
                    return convertView;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    // Returns the category entry shown at this grid position on this page.
                    return function_list.get(page * 8 + position);
                }

                @Override
                public int getCount() {
                    // Same remainder rule; 8 server entries plus the synthetic one make 9, so
                    // pages 0 and 1 hold 8 and 1.
                    return function_list.size() > (page + 1) * 8 ? 8 : (function_list.size() - page * 8);
                }
            });
            return view;
        }
    };

    /**
     * Binds a freshly parsed payload to every section; each list field is replaced by the
     * payload's list, not merged, and empty banner, headline and hot sections are hidden.
     */
    private void upUi(HomedataBean tHomedataBean) {
        if (TextUtil.isValidate(tHomedataBean.pList)) {
            guanggaorea.setVisibility(View.VISIBLE);
            guanggao_list = tHomedataBean.pList;
            guanggao_adapter.setList(guanggao_list);
            // Dots are rebuilt from page 0 on every load.
            initDots(0, TextUtil.isValidate(guanggao_list) ? guanggao_list.size() : 0, guanggao_bottom);
        } else {
            guanggaorea.setVisibility(View.GONE);
        }
        // function_list now refers to the payload's own list, so the insert below also changes
        // mHomedataBean.iList.
        function_list = tHomedataBean.iList;
        if (TextUtil.isValidate(tHomedataBean.selfId)) {
            HomedataBean.IList ilist = new HomedataBean.IList();
            ilist.id = tHomedataBean.selfId;
            ilist.imgUrl = "oneself";
            // Inserted at index 0 so it appears as the first tile of the first page.
            function_list.add(0, ilist);
        }
        functionString_list.clear();
        // One page per started group of eight: 9 entries give i = 0 and 1, since 0 and 8 are below
        // 9 but 16 is not.
        for (int i = 0; i * 8 < function_list.size(); i++) {
            functionString_list.add(i + "");
        }

        if (TextUtil.isValidate(functionString_list) && TextUtil.isValidate(function_list)) {
            // More than four entries get the taller 210dp section height, otherwise 95dp.
            if (function_list.size() > 4) {
                tworelative.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.mDensityUtil.dip2px(210)));
            } else {
                tworelative.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.mDensityUtil.dip2px(95)));
            }
        }
        function_adapter.setList(functionString_list);
        initDotsFunction(0, TextUtil.isValidate(functionString_list) ? functionString_list.size() : 0, function_bottom);
        // Same one-or-two-row rule as pushList, applied to the headlines in the full payload.
        if (TextUtil.isValidate(tHomedataBean.cfList)) {
            morenew = tHomedataBean.cfList;
            if (tHomedataBean.cfList.size() == 2) {
                titleone.setText(tHomedataBean.cfList.get(0).title);
                titletwo.setText(tHomedataBean.cfList.get(1).title);
                titleonelin.setVisibility(View.VISIBLE);
                titletwolin.setVisibility(View.VISIBLE);
            } else {
                titleone.setText(tHomedataBean.cfList.get(0).title);
                titleonelin.setVisibility(View.VISIBLE);
                titletwolin.setVisibility(View.GONE);
            }
        } else {
            // With no headlines the whole ticker row is hidden.
            news_on.setVisibility(View.GONE);
        }
        if (TextUtil.isValidate(tHomedataBean.icList)) {
            fourlinlayoutview.setVisibility(View.VISIBLE);
            fourlinlayout.setVisibility(View.VISIBLE);
            hot_list = tHomedataBean.icList;
            hotString_list_count.clear();
            // Same page counting as for function_list.
            for (int i = 0; i * 8 < hot_list.size(); i++) {
                hotString_list_count.add(i + "");
            }
            if (TextUtil.isValidate(hotString_list_count) && TextUtil.isValidate(hot_list)) {
                // More than four hot items get the 250dp height, otherwise 125dp.
                if (hot_list.size() > 4) {
                    fourlinlayout.setLayoutParams(new LinearLayout
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.mDensityUtil.dip2px(250)));
                } else {
                    fourlinlayout.setLayoutParams(new LinearLayout
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.mDensityUtil.dip2px(125)));
                }
            }
            hot_adapter.setList(hotString_list_count);
            initDotsHot(0, TextUtil.isValidate(hotString_list_count) ? hotString_list_count.size() : 0, hot_bottom);
        } else {
            fourlinlayoutview.setVisibility(View.GONE);
            fourlinlayout.setVisibility(View.GONE);
        }
        pinpai_list = tHomedataBean.saList;
        if (TextUtil.isValidate(pinpai_list)) {
            // More than four brands get the 120dp grid height, otherwise 60dp.
            if (pinpai_list.size() > 4) {
                pinpai.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.mDensityUtil.dip2px(120)));
            } else {
                pinpai.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.mDensityUtil.dip2px(60)));
            }
        }
        pinpai_adapter.setList(pinpai_list);

        // Replaces any previously appended recommendations with the first page from this payload.
        youlike_list = tHomedataBean.lmList;
        youlike_adapter.setList(youlike_list);
    }

    /**
     * Builds one grey dot per page in ll and highlights the first; with zero or one page the
     * indicator is hidden and the existing dot array is left as it was.
     */
    private void initDots(int start, int end, LinearLayout ll) {
        if (end == 0 || end <= 1) {
            ll.setVisibility(View.GONE);
        } else {
            ll.setVisibility(View.VISIBLE);
            guanggao_dots = new ImageView[end];
            ll.removeAllViews();
            for (int i = 0; i < end; i++) {
                guanggao_dots[i] = new ImageView(getActivity());
                guanggao_dots[i].setPadding(10, 0, 0, 0);
                guanggao_dots[i].setImageResource(R.drawable.circle_hui_shap);
                ll.addView(guanggao_dots[i]);
            }
            // Reset together with the dots so setCurrentDot compares against the new first page.
            guanggao_currentIndex = 0;
            guanggao_dots[guanggao_currentIndex].setImageResource(R.drawable.circle_yellow_shap);

        }

        // Requests a redraw of the indicator row; postInvalidate may be called from any thread.
        ll.postInvalidate();
    }

    /**
     * Same as initDots, but for the category pager's dot array and index.
     */
    private void initDotsFunction(int start, int end, LinearLayout ll) {
        if (end == 0 || end <= 1) {
            ll.setVisibility(View.GONE);
        } else {
            ll.setVisibility(View.VISIBLE);
            function_dots = new ImageView[end];
            ll.removeAllViews();
            for (int i = 0; i < end; i++) {
                function_dots[i] = new ImageView(getActivity());
                function_dots[i].setPadding(10, 0, 0, 0);
                function_dots[i].setImageResource(R.drawable.circle_hui_shap);
                ll.addView(function_dots[i]);
            }
            function_currentIndex = 0;
            function_dots[function_currentIndex].setImageResource(R.drawable.circle_yellow_shap);

        }

        ll.postInvalidate();
    }

    /**
     * Same as initDots, but for the hot pager's dot array and index.
     */
    private void initDotsHot(int start, int end, LinearLayout ll) {
        if (end == 0 || end <= 1) {
            ll.setVisibility(View.GONE);
        } else {
            ll.setVisibility(View.VISIBLE);
            hot_dots = new ImageView[end];
            ll.removeAllViews();
            for (int i = 0; i < end; i++) {
                hot_dots[i] = new ImageView(getActivity());
                hot_dots[i].setPadding(10, 0, 0, 0);
                hot_dots[i].setImageResource(R.drawable.circle_hui_shap);
                ll.addView(hot_dots[i]);
            }
            hot_currentIndex = 0;
            hot_dots[hot_currentIndex].setImageResource(R.drawable.circle_yellow_shap);

        }

        ll.postInvalidate();
    }

    /**
     * Moves the highlight from guanggao_currentIndex to position; positions outside the list and
     * the already highlighted one are ignored, so repeated calls change nothing.
     */
    private void setCurrentDot(int position, ArrayList<HomedataBean.PList> piclist) {
        if (position < 0 || position > piclist.size() - 1 || guanggao_currentIndex == position) {
            return;
        }
        guanggao_dots[position].setImageResource(R.drawable.circle_yellow_shap);
        guanggao_dots[guanggao_currentIndex].setImageResource(R.drawable.circle_hui_shap);
        guanggao_currentIndex = position;

    }

    /**
     * Category version of setCurrentDot, bounded by the page-count list.
     */
    private void setCurrentDotFunction(int position, ArrayList<String> piclist) {
        if (position < 0 || position > piclist.size() - 1 || function_currentIndex == position) {
            return;
        }
        function_dots[position].setImageResource(R.drawable.circle_yellow_shap);
        function_dots[function_currentIndex].setImageResource(R.drawable.circle_hui_shap);
        function_currentIndex = position;

    }

    /**
     * Hot-pager version of setCurrentDot, bounded by hotString_list_count.
     */
    private void setCurrentDotHot(int position, ArrayList<String> piclist) {
        if (position < 0 || position > piclist.size() - 1 || hot_currentIndex == position) {
            return;
        }
        hot_dots[position].setImageResource(R.drawable.circle_yellow_shap);
        hot_dots[hot_currentIndex].setImageResource(R.drawable.circle_hui_shap);
        hot_currentIndex = position;

    }

    /**
     * Requests the full home payload, adding coordinates and address parts when a location is
     * known; on a 201 reply it stores the bean, seeds both headline cursors, resets the pagers,
     * binds through upUi and advances pageIndex.
     */
    private void getHomedata(int page, int rows, final int freshType) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("rows", rows);
        BDLocation mBDLocation = MyApplication.getCurrentLocation();
        if (mBDLocation != null) {
            params.put("lng", String.valueOf(mBDLocation.getLongitude()));
            params.put("lat", String.valueOf(mBDLocation.getLatitude()));
            params.put("address", mBDLocation.getAddrStr());
            params.put("province", mBDLocation.getProvince());
            params.put("city", mBDLocation.getCity());
            params.put("district", mBDLocation.getDistrict());
        }
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/buyerIndex/index", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // isFirst is shared with getHomeLikedata, so only the very first request of either
                // kind shows the loading dialog.
                if (isFirst) {
                    showLoadingDialog();
                    isFirst = false;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the dialog and the
                // pull-to-refresh spinner are cleared either way.
                closeLoadingDialog();
                scrollview_count.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("reCode") == 201) {
                        mHomedataBean = JsonParser.deserializeByJson(response.getString("data"), HomedataBean.class);
                        if (mHomedataBean != null) {
                            gundIds = mHomedataBean.cfLastId;
                            firstgundIds = mHomedataBean.cfLastId;
                            // Moves the existing category and hot pagers and their dots back to
                            // page 0 before upUi swaps in the new data.
                            if (TextUtil.isValidate(functionString_list)) {
                                setCurrentDotFunction(0, functionString_list);
                                function.setCurrentItem(0);
                            }
                            if (TextUtil.isValidate(hotString_list_count)) {
                                setCurrentDotHot(0, hotString_list_count);
                                hot.setCurrentItem(0);
                            }
                            upUi(mHomedataBean);
                            // Type 91 posts the message that scrolls back to the top and shows the
                            // content layout.
                            if (freshType == 91) {
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        }
                        // Incremented on any 201 reply, so the next pull-up asks for the page
                        // after the one just loaded.
                        pageIndex++;
                    } else {
                        // codeTxt carries the server's message for non-201 replies.
                        T.showShort(getActivity(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showShort(getActivity(), "网络不稳定，请稍后重试！");
            }
        });
    }

    /**
     * Fetches one page of recommendations and appends it to mHomedataBean.lmList before rebinding
     * the grid; replies are dropped when no home payload has loaded yet.
     */
    private void getHomeLikedata(String userId, int page, int rows, final int freshType) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("page", page);
        params.put("rows", rows);
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/buyerIndex/likeMerchandise", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (isFirst) {
                    showLoadingDialog();
                    isFirst = false;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
                scrollview_count.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("reCode") == 201) {
                        YouLikeBean mYouLikeBean = JsonParser.deserializeByJson(response.getString("data"), YouLikeBean.class);
                        if (mHomedataBean != null) {
                            if (mYouLikeBean != null && TextUtil.isValidate(mYouLikeBean.data)) {
                                // Appends in place, so the grid keeps earlier pages and grows by
                                // each new page.
                                mHomedataBean.lmList.addAll(mYouLikeBean.data);
                                youlike_list = mHomedataBean.lmList;
                                youlike_adapter.setList(youlike_list);
                                // pageIndex advances only when a non-empty page arrived, so an
                                // empty reply leaves the next pull-up asking for the same page.
                                pageIndex++;
                            }
                        }
                    } else {
                        T.showShort(getActivity(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showShort(getActivity(), "网络不稳定，请稍后重试！");
            }
        });
    }

    /**
     * Updates the city label from the broadcast's city extra.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            address.setText(intent.getStringExtra("city"));
            double lat = intent.getDoubleExtra("lat", 0);
            double lng = intent.getDoubleExtra("lng", 0);

        }
    }

    /**
     * Unregisters the receiver registered in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(myLocationReceiver);
    }

}
