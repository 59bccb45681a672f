/*
 * Shows a news screen with a horizontally scrolling row of category tabs above a pull-to-refresh
 * list of articles, each row drawn in one of three layouts chosen by its picture count. After the
 * views are set up, getFirstData fetches the user's categories and first news page. On success it
 * builds the tabs, attaches the tab-change animation and hands the list to the adapter. Tab
 * clicks, pulls down and pulls up all go through getNewsdata, which either replaces or appends to
 * datanew and advances the shared pageIndex. Liking an article calls newsPro, which reloads page
 * one of the current typeId when it finishes.
 */
package com.dalbelix.activity.home;

import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.bean.ImageList;
import com.dalbelix.bean.NewsBean;
import com.dalbelix.bean.NewsFirstBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalteza.activity.BaseActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:新闻资讯<／p>
 */
public class NewsActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {
    private ArrayList<String> data=new ArrayList<>();
    private ImageView iv_nav_indicator;
    private RadioGroup rg_nav_content;
    private HorizontalScrollView mHsv;
    /**
     * Pixel x of the tab the indicator last slid to. It is the start point of the next slide
     * animation and begins at 0, the first tab's left edge.
     */
    private int currentIndicatorLeft=0;
    private PullToRefreshListView listview;
    /**
     * Counts tab clicks. While it is 0 a click fetches nothing, so the click made in code on the
     * first tab during tab building does not reload the list the init response already supplied.
     */
    private int curNum=0;
    /**
     * Init response holding the category list (cifyTypeList) and the first news page. The tab code
     * indexes into it, so it must be set before initView or the checked-change listener runs.
     */
    private NewsFirstBean mNewsFirstBean;
    /**
     * Category id sent by every list request. It is set to the first category on init and replaced
     * when a tab is clicked.
     */
    private String typeId;
    private View ztlview;
    @Override
    protected void setContentview() {
        setContentView(R.layout.news_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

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

    @Override
    protected void initializeViews() {
        data.add("男装");data.add("女装");data.add("家具");
        ztlview=findViewById(R.id.ztlview);
        // On API 19 and up the ztlview spacer takes the height returned by getStatusBarHeight; on
        // older versions it keeps its layout size.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        mHsv=(HorizontalScrollView)findViewById(R.id.mHsv);
        rg_nav_content=(RadioGroup)findViewById(R.id.rg_nav_content);
        iv_nav_indicator=(ImageView)findViewById(R.id.iv_nav_indicator);
        listview=(PullToRefreshListView)findViewById(R.id.pulllistview);
        // BOTH enables the pull-down callback (reload page one) and the pull-up callback (next
        // page) below.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.getRefreshableView().setDividerHeight(0);
        listview.setAdapter(adapter);
        // Each response calls setList again, because onSuccess may point datanew at a new list
        // object.
        adapter.setList(datanew);
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(this);
    }

    @Override
    protected void initializeData() {
    // Only the init request runs here; the tabs and listeners that depend on its result are built
    // in its success callback.
    getFirstData();
    }

    /**
     * Called from the init success callback once mNewsFirstBean holds categories. It makes the
     * indicator 75dp wide to match the tab width set in initNavigationHSV, then builds the tabs.
     */
    private void initView() {
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams cursor_Params=iv_nav_indicator.getLayoutParams();

        cursor_Params.width=MyApplication.mDensityUtil.dip2px(75);
        iv_nav_indicator.setLayoutParams(cursor_Params);
        initNavigationHSV();
    }
        /**
         * 初始化头导航
         */
        private void initNavigationHSV() {
            // Clearing first keeps each tab's id equal to its child index if the tabs are built
            // again.
            rg_nav_content.removeAllViews();
            for (int i = 0; i < mNewsFirstBean.cifyTypeList.size(); i++) {
                final RadioButton rb= (RadioButton) getLayoutInflater().inflate(R.layout.xinxian_radiogroup_item,null);
                // The id is the list index, so checkedId in the group listener is at once the
                // child index and the category index.
                rb.setId(i);
                rb.setText(TextUtil.isValidate(mNewsFirstBean.cifyTypeList.get(i).name)?mNewsFirstBean.cifyTypeList.get(i).name:"");
                int p=MyApplication.mDensityUtil.dip2px(75);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(p, LinearLayout.LayoutParams.MATCH_PARENT);
                rb.setLayoutParams(params);
                rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(curNum!=0){
                            // rb.getId() is the category index, so clicking the third tab (id 2)
                            // loads cifyTypeList.get(2).
                            typeId=mNewsFirstBean.cifyTypeList.get(rb.getId()).id;
                            // A tab switch starts again at page 1 with type 91, so the response
                            // replaces the list. The dialog is shown here because getNewsdata's
                            // onStart shows it only while isFirst is set, and the init request
                            // clears that flag.
                            pageIndex=1;
                            showLoadingDialog();
                            getNewsdata(typeId,91,pageIndex,pagesize);
                        }
                        curNum++;
                    }
                });

                // The first tab is clicked in code before it joins the group and before
                // setListener runs. With curNum at 0 this only raises curNum to 1, so later tab
                // clicks fetch.
                if (i == 0) {
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    rb.performClick();
                }
                rg_nav_content.addView(rb);
            }
        }

        /**
         * Registered after initView, so the first-tab click made in code does not animate, and the
         * indicator starts at x 0 to match currentIndicatorLeft.
         */
        private void setListener() {
            rg_nav_content
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                                     int checkedId) {
                            // Skips a checkedId that has no matching child.
                            if(rg_nav_content.getChildAt(checkedId)!=null){
                                // Slides the indicator from the previous tab's left edge to the
                                // new one's in 100 ms. fillAfter keeps it drawn at the end
                                // position, because the view itself never moves and the next slide
                                // starts from currentIndicatorLeft.
                                TranslateAnimation animation = new TranslateAnimation(
                                        currentIndicatorLeft,
                                        ((RadioButton)rg_nav_content.getChildAt(checkedId)).getLeft(), 0f, 0f);
                                animation.setInterpolator(new LinearInterpolator());
                                animation.setDuration(100);
                                animation.setFillAfter(true);
                                iv_nav_indicator.startAnimation(animation);
                                for (int i = 0; i < mNewsFirstBean.cifyTypeList.size(); i++) {
                                    if (i == checkedId) {
                                        RadioButton checked = (RadioButton) rg_nav_content.getChildAt(checkedId);
                                        checked.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                                    } else {
                                        RadioButton noCheck = (RadioButton) rg_nav_content.getChildAt(i);
                                        noCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                                    }
                                }
                                currentIndicatorLeft = ((RadioButton)rg_nav_content.getChildAt(checkedId))
                                        .getLeft();
                                // Scrolls so the chosen tab lines up where the third tab starts;
                                // tabs 0 and 1 scroll to 0. With tabs p pixels wide, choosing tab
                                // 4 scrolls to 4p - 2p = 2p, leaving two tabs visible to its left.
                                mHsv.smoothScrollTo(checkedId > 1? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() - ((RadioButton) rg_nav_content.getChildAt(2)).getLeft(): 0, 0);
                            }
                        }
                    });
        }



    @Override
    protected void initializeonclick() {
        // These clicks are handled by onClick below.
        findViewById(R.id.seacontent).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.xinxire).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the message and search icons open their screens through the
        // startActivity(Class) overload.
        switch (v.getId()){
            case R.id.back:finish();
                break;
            case R.id.xinxire:startActivity(MessageActivity.class);
                break;
            case R.id.seacontent:startActivity(NewsSearchActivity.class);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down restarts at page 1 with type 91, so the response replaces the list.
        pageIndex=1;
        getNewsdata(typeId,91,pageIndex,pagesize);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up requests the current pageIndex, which is already past the last loaded page, with
        // type 90 so results are appended. If pageIndex is 2 after page 1 loaded, this requests
        // page 2, appends it and leaves pageIndex at 3.
        getNewsdata(typeId,90,pageIndex,pagesize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
/**
 * List the adapter shows. It is replaced on init, tab switch, pull-down and after a like, and
 * appended to on pull-up.
 */
private ArrayList<NewsFirstBean.NewList> datanew=new ArrayList<>();
    private BaseListAdapter<NewsFirstBean.NewList> adapter=new BaseListAdapter<NewsFirstBean.NewList>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row holds all three sub-layouts; binding only changes which one is visible, so
            // a recycled view is inflated once.
            if(convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.news_item_layout,null);
            }
            LinearLayout picrightlin=ViewHolder.get(convertView,R.id.picrightlin);
            TextView picright_title=ViewHolder.get(convertView,R.id.picright_title);
            TextView picright_read=ViewHolder.get(convertView,R.id.picright_read);
            TextView picright_zan=ViewHolder.get(convertView,R.id.picright_zan);
            ImageView picright_pic=ViewHolder.get(convertView,R.id.picright_pic);

            LinearLayout nopiclin=ViewHolder.get(convertView,R.id.nopiclin);
            TextView nopic_title=ViewHolder.get(convertView,R.id.nopic_title);
            TextView nopic_read=ViewHolder.get(convertView,R.id.nopic_read);
            TextView nopic_zan=ViewHolder.get(convertView,R.id.nopic_zan);

            LinearLayout manypiclin=ViewHolder.get(convertView,R.id.manypiclin);
            TextView manypic_title=ViewHolder.get(convertView,R.id.manypic_title);
            TextView manypic_read=ViewHolder.get(convertView,R.id.manypic_read);
            TextView manypic_zan=ViewHolder.get(convertView,R.id.manypic_zan);
            GridView picgridview=ViewHolder.get(convertView,R.id.picgrideview);
            // Every listener below captures this item. They are set again on each bind so a
            // recycled row acts on its current article, not the one it showed before.
            final NewsFirstBean.NewList newList=mAdapterDatas.get(position);
            // A like needs a logged-in user with a valid id; otherwise a login prompt toast shows
            // and the login screen opens. The three like buttons have the same handler, one per
            // layout.
            picright_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MyApplication.getmLogingBean()!=null&&TextUtil.isValidate(MyApplication.getmLogingBean().id)){
                        newsPro(newList.id,MyApplication.getmLogingBean().id);
                    }else{
                        T.showShort(getApplicationContext(),"亲，请先登录！");
                        startActivity(LogingActivity.class);
                    }
                }
            });
            nopic_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MyApplication.getmLogingBean()!=null&&TextUtil.isValidate(MyApplication.getmLogingBean().id)){
                        newsPro(newList.id,MyApplication.getmLogingBean().id);
                    }else{
                        T.showShort(getApplicationContext(),"亲，请先登录！");
                        startActivity(LogingActivity.class);
                    }
                }
            });
            manypic_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MyApplication.getmLogingBean()!=null&&TextUtil.isValidate(MyApplication.getmLogingBean().id)){
                        newsPro(newList.id,MyApplication.getmLogingBean().id);
                    }else{
                        T.showShort(getApplicationContext(),"亲，请先登录！");
                        startActivity(LogingActivity.class);
                    }
                }
            });

            // Exactly one picture gives the picture-on-the-right row, more than one gives the grid
            // row, and a list that TextUtil.isValidate rejects gives the text-only row. Each
            // branch hides the other two layouts, since a recycled row may have another one
            // visible.
            if(TextUtil.isValidate(newList.picList)){
                if(newList.picList.size()==1){
                    picrightlin.setVisibility(View.VISIBLE);
                    nopiclin.setVisibility(View.GONE);
                    manypiclin.setVisibility(View.GONE);
                    picright_title.setText(TextUtil.isValidate(newList.title)?newList.title:"");
                    // Prefixing the URL with an empty string makes it a String even when imageUrl
                    // is null; app_icon is the placeholder image.
                    GlideUtils.disPlayimageDrawable(NewsActivity.this,""+newList.picList.get(0).imageUrl,picright_pic,R.drawable.app_icon);
                    picright_read.setText(TextUtil.isValidate(newList.views)?newList.views:"");
                    picright_zan.setText(TextUtil.isValidate(newList.praise)?newList.praise:"");
                }else{
                    picrightlin.setVisibility(View.GONE);
                    nopiclin.setVisibility(View.GONE);
                    manypiclin.setVisibility(View.VISIBLE);
                    manypic_title.setText(TextUtil.isValidate(newList.title)?newList.title:"");
                    manypic_read.setText(TextUtil.isValidate(newList.views)?newList.views:"");
                    manypic_zan.setText(TextUtil.isValidate(newList.praise)?newList.praise:"");
                    // A new grid adapter is made on each bind and reads newList.picList directly,
                    // so the grid shows this row's pictures even in a recycled view.
                    picgridview.setAdapter(new BaseListAdapter<ImageList>(newList.picList) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if(convertView==null){
                                convertView=getLayoutInflater().inflate(R.layout.news_gridview_item,null);
                            }
                            ImageView gridview_pic=ViewHolder.get(convertView,R.id.gridview_pic);
                            GlideUtils.disPlayimageDrawable(NewsActivity.this,""+newList.picList.get(position).imageUrl,gridview_pic,R.drawable.app_icon);
                            return convertView;
                        }

                        @Override
                        public long getItemId(int position) {
                            // Grid items have no stable ids.
                            return 0L;
                        }

                        @Override
                        public Object getItem(int position) {
                            return newList.picList.get(position);
                        }

                        @Override
                        public int getCount() {
                            return newList.picList.size();
                        }
                    });
                }
            }else{
                picrightlin.setVisibility(View.GONE);
                nopiclin.setVisibility(View.VISIBLE);
                manypiclin.setVisibility(View.GONE);
                nopic_title.setText(TextUtil.isValidate(newList.title)?newList.title:"");
                nopic_read.setText(TextUtil.isValidate(newList.views)?newList.views:"");
                nopic_zan.setText(TextUtil.isValidate(newList.praise)?newList.praise:"");
            }
            // Tapping any of the three layouts opens the detail screen with the article id as the
            // newsid extra.
            picrightlin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(),NewsDetaliActivity.class).putExtra("newsid",newList.id));
                }
            });
            nopiclin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(),NewsDetaliActivity.class).putExtra("newsid",newList.id));
                }
            });
            manypiclin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(),NewsDetaliActivity.class).putExtra("newsid",newList.id));
                }
            });
            return convertView;
        }
    };


    /**
     * HttpData
     */
    private void getFirstData() {

        RequestParams params=new RequestParams();
        // Without a login bean no request is sent; only a toast shows and the list stays empty.
        if (MyApplication.getmLogingBean()==null){
            T.showShort(getApplicationContext(),"请先登录！");
        }else {
            params.put("id",MyApplication.getmLogingBean().id);
            // Sends the user's id; the JSON reply is handled by the callbacks below.
            HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/classify/init", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog shows only while isFirst is set, a flag shared with getNewsdata's
                    // requests.
                    if(isFirst){
                        showLoadingDialog();
                        isFirst=false;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    closeLoadingDialog();
                    // onFinish runs after success or failure, so the dialog closes and any pull
                    // indicator stops either way.
                    listview.onRefreshComplete();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Only a reCode of 201 is parsed; any other code shows the server's
                        // codeTxt.
                        if (response.getInt("reCode") == 201) {
                            mNewsFirstBean = JsonParser.deserializeByJson(response.getString("data"), NewsFirstBean.class);
                            // Nothing is built without at least one category, because typeId and
                            // the tabs come from it.
                            if(mNewsFirstBean!=null&& TextUtil.isValidate(mNewsFirstBean.cifyTypeList)){
                                typeId=mNewsFirstBean.cifyTypeList.get(0).id;
                                initView();
                                setListener();
                                // Counts the news page delivered with the init response as loaded,
                                // so the next pull-up requests the page after it.
                                pageIndex=pageIndex+1;
                                datanew=mNewsFirstBean.list;
                                adapter.setList(datanew);
                            }
                        } else {
                            T.showShort(getApplicationContext(), response.getString("codeTxt"));
                        }
                    } catch (JSONException e1) {
                        // JSON errors are only printed.
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
                }
            });

        }
    }
    /**
     * HttpData
     */
    private void getNewsdata(final String typeId, final int freshType, int page, int rows) {

        RequestParams params=new RequestParams();
        if (MyApplication.getmLogingBean()==null){
            T.showShort(getApplicationContext(),"请先登录！");
        }else {
            // typeId, page and rows go out as request parameters; callers pass pagesize as rows.
            params.put("typeId", typeId);
            params.put("page", page);
            params.put("rows",rows);
            HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/classify/list", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if(isFirst){
                        showLoadingDialog();
                        isFirst=false;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    closeLoadingDialog();
                    listview.onRefreshComplete();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("reCode") == 201) {
                            NewsBean mNewsGroup = JsonParser.deserializeByJson(response.getString("data"), NewsBean.class);
                            if(mNewsGroup!=null&&mNewsGroup.data!=null){
                                // 91 replaces datanew with the returned page and any other value
                                // appends it, so one callback serves both reloads and paging.
                                if(freshType==91){
                                    datanew=mNewsGroup.data;
                                }else{
                                    datanew.addAll(mNewsGroup.data);
                                }
                                // Advances after each successful page; a reload of page 1 leaves
                                // pageIndex at 2.
                                pageIndex=pageIndex+1;
                                // setList is called again because the 91 branch points datanew at
                                // a new list object.
                                adapter.setList(datanew);
                            }
                        } else {
                            T.showShort(getApplicationContext(), response.getString("codeTxt"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
                }
            });

        }
    }

    /**
     * 新闻点赞
     * @param newsid
     * @param userid
     */
    private void newsPro(String newsid, String userid) {
        RequestParams res=new RequestParams();
        res.put("id",newsid);
        res.put("uid",userid);
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/classify/like", res, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Unlike the list requests, a like request shows the dialog on every call.
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
                // After success or failure, reloads page one of the current category so the rows
                // show the counts now on the server.
                pageIndex=1;
                getNewsdata(typeId,91,pageIndex,pagesize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A reCode of 201 shows the like-success toast; any other code shows codeTxt.
                    if(response.getInt("reCode")==201){
                        T.showShort(getApplicationContext(),"新闻点赞成功！");
                    }else {
                        T.showShort(getApplicationContext(),response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }

}
