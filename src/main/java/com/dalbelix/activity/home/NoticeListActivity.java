/*
 * Shared base for notice lists. A subclass supplies the layout, list view id, title, endpoint URL,
 * row class and adapter, and this class drives loading. initializeData reads the "id" extra and
 * fetches page 1. A pull down resets to page 1 and clears the list, a pull up advances the page,
 * and both go through getDataFromNet. Each successful reply is parsed into beanClass() rows and
 * appended to beans, the one list the adapter shows, so clearing before a reload is what keeps
 * rows from doubling.
 */
package com.dalbelix.activity.home;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.net.HttpManger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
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
 * 通知列表（新的逛友、系统消息、订单消息）：按通知 id 分页加载，下拉刷新，上拉加载更多
 */
public abstract class NoticeListActivity<T> extends BaseHidesoftActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private TextView acbar_title_on;
    private ImageView im_back;
    private PullToRefreshListView listview;
    /**
     * Rows shown by the adapter. They are bound once through setList in initializeViews and
     * afterwards only appended to or cleared, so the adapter always sees this same list object.
     */
    private List<T> beans = new ArrayList<T>();
    /**
     * 1-based page sent to the server. Pull down resets it to 1, and pull up increments it before
     * the request, whatever the request's outcome.
     */
    private int page = 1;
    private int rows = 20;
    /**
     * True until the first request starts. Only that request shows the loading dialog; later ones
     * rely on the pull-to-refresh indicator.
     */
    private boolean isfrist = true;
    private String id;
    /**
     * Read once from the global login bean when the activity object is created. It is null when
     * nobody is logged in at that moment and is not updated by a later login.
     */
    protected String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;

    /** 列表的适配器 */
    protected abstract BaseListAdapter<T> adapter();

    /** 布局和其中下拉列表的 id */
    protected abstract int layout();

    protected abstract int listId();

    protected abstract String title();

    /** 列表接口地址和列表项的类型 */
    protected abstract String url();

    /**
     * Class that fastjson uses to turn each element of the reply's data.data array into a row
     * object.
     */
    protected abstract Class<T> beanClass();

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
    protected void setContentview() {
        setContentView(layout());
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the ztlview spacer gets the status bar's height as a full-width
            // LinearLayout row.
            findViewById(R.id.ztlview).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        im_back = (ImageView) findViewById(R.id.acbar_back_on);
        listview = (PullToRefreshListView) findViewById(listId());
        listview.getRefreshableView().setDividerHeight(1);
        // BOTH enables pull down and pull up, which call onPullDownToRefresh and onPullUpToRefresh
        // below.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        // adapter() is called here and again after every load, so a subclass must return the same
        // instance each time. A new adapter per call would not be the one attached to this list.
        listview.setAdapter(adapter());
        // Binds the adapter to beans itself, so changing beans and calling notifyDataSetChanged is
        // how the view is updated.
        adapter().setList(beans);
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(this);
    }

    @Override
    protected void initializeData() {
        // "id" is sent with every page request; a missing extra leaves it null.
        id = getIntent().getStringExtra("id");
        acbar_title_on.setText(title());
        getDataFromNet();
    }

    @Override
    protected void initializeonclick() {
        im_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
        }
    }

    /**
     * No action here; subclasses that open a detail screen override this.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        // Clearing before the request keeps the reply from being appended after the old rows. The
        // list shows empty until the reply arrives.
        beans.clear();
        adapter().notifyDataSetChanged();
        getDataFromNet();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // After two pull ups, page is 3 with rows 20. The server is asked for that page, and its
        // rows are appended under those already shown.
        page++;
        getDataFromNet();
    }

    /** 请求失败且回复不是 JSON 数组时调用 */
    protected void onNetworkFailure() {
    }

    void getDataFromNet() {

        RequestParams params = new RequestParams();

        params.put("id", id);
        params.put("page", page);
        params.put("rows", rows);
        params.put("uid", uid);
        HttpManger.getIns().post(url(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    // Only reCode "201" counts as success. Any other code shows codeTxt as a short
                    // toast and leaves beans unchanged.
                    if (response.getString("reCode").equals("201")) {
                        // Rows sit at data.data. They are appended, which is what makes a pull up
                        // add a page under the existing rows.
                        beans.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), beanClass()));
                        adapter().notifyDataSetChanged();
                    } else {
                        com.dalteza.utils.T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", title() + "列表结束");
                closeLoadingDialog();
                // Stops the pull-to-refresh header or footer animation after every request,
                // success or failure.
                listview.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", title() + "列表开始");
                if (isfrist) {
                    showLoadingDialog();
                    isfrist = false;
                }
            }

            // A failure with a JSON array body shows this fixed network toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                com.dalteza.utils.T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }

            // A failure with a JSON object body goes to onNetworkFailure instead. Its default does
            // nothing, so the subclass decides whether the user is told.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onNetworkFailure();
            }
        });
    }
}
