/*
 * Shows a paged, pull-to-refresh list of activity pictures for the notice id passed in the launch
 * Intent, and opens HuodongDetailActivity when a picture is tapped. getDataFromNet posts id, page,
 * rows and uid, then appends each successful page to noticeActivityBeans, the list the adapter
 * displays. Pulling down resets to page 1 and clears the list before reloading, and pulling up
 * requests the next page. The loading dialog appears only for the first request, and the end of
 * each request closes the refresh indicator.
 */
package com.dalbelix.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.merchants.HuodongDetailActivity;
import com.dalbelix.bean.NoticeActivityBean;
import com.dalbelix.net.HttpManger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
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
 * 活动信息列表
 */
public class NoticeActivityActivity extends BaseHidesoftActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private TextView acbar_title_on;
    private ImageView im_back;
    private PullToRefreshListView listview;
    private List<NoticeActivityBean> noticeActivityBeans = new ArrayList<>();
    /**
     * Page number sent with each request, starting at 1; rows is the page size sent with it.
     */
    private int page = 1;
    private int rows = 20;
    /**
     * Makes only the first request show the blocking loading dialog; later refreshes rely on the
     * pull indicator.
     */
    private boolean isfrist = true;
    private String id;
    /**
     * Null when getmLogingBean() returns null, in which case uid is put into the request as null.
     */
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;

    /**
     * Places the notice id in the Intent extra that initializeData reads back.
     */
    public static void StartActivity(Context context, String id) {
        Intent intent = new Intent(context, NoticeActivityActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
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
    protected void setContentview() {
        setContentView(R.layout.messagedetail_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.ztlview).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));// 方法设置状态栏高度
        }

        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        im_back = (ImageView) findViewById(R.id.acbar_back_on);
        listview = (PullToRefreshListView) findViewById(R.id.pulllistview);
        listview.getRefreshableView().setDividerHeight(1);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(activityAdapter);
        // The adapter is built with a null list and given noticeActivityBeans here; getDataFromNet
        // appends to that list and pull-down clears it, and each change is followed by
        // notifyDataSetChanged.
        activityAdapter.setList(noticeActivityBeans);
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(this);
    }

    @Override
    protected void initializeData() {
        id = getIntent().getStringExtra("id");
        acbar_title_on.setText("首逛活动");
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
     * Reuses convertView when one is supplied; each row loads the picture for its position, with
     * app_icon as the drawable passed alongside, and a tap on the picture opens the detail screen
     * for that item's id.
     */
    private BaseListAdapter<NoticeActivityBean> activityAdapter = new BaseListAdapter<NoticeActivityBean>(null) {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.only_pic_item2, null);
            }
            ImageView pic = ViewHolder.get(convertView, R.id.pic);
            // Appending "" turns a null pic into the text "null" instead of passing null on.
            GlideUtils.disPlayimageDrawable(NoticeActivityActivity.this, getDatas().get(position).getPic() + "", pic, R.drawable.app_icon);
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HuodongDetailActivity.StartActivity(NoticeActivityActivity.this, getDatas().get(position).getId());
                }
            });
            return convertView;
        }
    };

    /**
     * Left empty because taps are handled by the listener on each row's picture.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Page and list are reset before the request so the reloaded first page is not appended
        // after the old rows.
        page = 1;
        noticeActivityBeans.clear();
        activityAdapter.notifyDataSetChanged();
        getDataFromNet();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // After the first load, a pull-up requests page 2, and its items are appended after the
        // first 20.
        page++;
        getDataFromNet();
    }

    void getDataFromNet() {

        RequestParams params = new RequestParams();

        params.put("id", id);
        params.put("page", page);
        params.put("rows", rows);
        params.put("uid", uid);
        HttpManger.getIns().post("http://203.0.113.1:8081/souguangApp/notice/activity-list", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        // Items sit in the nested data.data array and are appended in response
                        // order.
                        noticeActivityBeans.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), NoticeActivityBean.class));
                        activityAdapter.notifyDataSetChanged();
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
                Log.i("fistShop", "活动信息列表结束");
                // onFinish follows both success and failure, so the dialog and the refresh
                // indicator are closed either way.
                closeLoadingDialog();
                listview.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "活动信息列表开始");
                // The flag is cleared on the first start, so the dialog appears for one request
                // only.
                if (isfrist) {
                    showLoadingDialog();
                    isfrist = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                com.dalteza.utils.T.showLong(NoticeActivityActivity.this.getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }
}
