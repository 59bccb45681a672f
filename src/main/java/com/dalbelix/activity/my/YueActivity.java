/*
 * Shows the user's two balance amounts and a paged list of balance records fetched from the server
 * for the logged-in user. Each request posts page and rows. A successful response overwrites both
 * amount texts and appends its records to datas, the list the adapter displays. onResume and
 * pull-down both reset to page 1 and clear the list before fetching, while pull-up advances the
 * page and appends. Tapping a row opens a detail screen with the record's order id and type, and
 * the header button opens the withdrawal application screen.
 */
package com.dalbelix.activity.my;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.YueBean;
import com.dalbelix.net.HttpManger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalteza.activity.BaseActivity;
import com.dalteza.adapter.BaseListAdapter;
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

public class YueActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private TextView acbar_title_on;
    private PullToRefreshListView listview;
    private View ztlview;
    private TextView keyong, ketixian;
    /**
     * Read once when the activity object is created, so a login bean must already exist then; a
     * later change of user is not picked up.
     */
    private String uid = MyApplication.getmLogingBean().id;
    /**
     * One-based page number sent with every request; together with rows, it selects which block of
     * records the server returns.
     */
    int page = 1;
    int rows = 20;
    /**
     * The adapter holds this same list object, so clearing or appending here changes what is shown
     * after notifyDataSetChanged.
     */
    private List<YueBean.ListBean> datas = new ArrayList<>();
    private YueBean yueBean;
    /**
     * Limits the loading dialog to the first request in this activity's life; refreshes and
     * further pages rely on the pull indicator.
     */
    boolean isFirst = true;

    @Override
    protected void setContentview() {
        setContentView(R.layout.yue_ac_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onResume runs on first display and on every return from another screen, so the list and
        // amounts are reloaded from page 1 each time.
        page = 1;
        datas.clear();
        adapter.notifyDataSetChanged();
        getDataFromNet();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        keyong = (TextView) findViewById(R.id.keyong);
        ketixian = (TextView) findViewById(R.id.ketixian);
        listview = (PullToRefreshListView) findViewById(R.id.pulllistview);
        listview.getRefreshableView().setDividerHeight(0);
        // BOTH enables pull-down (reload) and pull-up (next page) gestures.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(adapter);
        adapter.setList(datas);
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(this);
    }

    @Override
    protected void initializeData() {
        acbar_title_on.setText("余额");
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
        findViewById(R.id.yutixian).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
            case R.id.yutixian:
                startActivity(ApplayTixianActivity.class);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        datas.clear();
        adapter.notifyDataSetChanged();
        getDataFromNet();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page advances before the request; the records that come back are appended after
        // those already shown.
        page++;
        getDataFromNet();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private BaseListAdapter<YueBean.ListBean> adapter = new BaseListAdapter<YueBean.ListBean>(null) {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.yue_list_item_layout, null);
            }
            RelativeLayout itemlin = ViewHolder.get(convertView, R.id.itemlin);
            TextView type = ViewHolder.get(convertView, R.id.type);
            TextView time = ViewHolder.get(convertView, R.id.time);
            TextView number = ViewHolder.get(convertView, R.id.number);
            // Types 0, 1 and 4 show the balance with a "+" prefix, and types 2, 3 and 5 with "-".
            // Any other type keeps the unsigned text set just below.
            final int detailType = getDatas().get(position).getType();
            type.setText(getDatas().get(position).getMessage());
            number.setText(getDatas().get(position).getBalance());
            if (detailType == 0) {
                type.setText("" + getDatas().get(position).getMessage());
                number.setText("+" + getDatas().get(position).getBalance());
            } else if (detailType == 1) {
                type.setText("" + getDatas().get(position).getMessage());
                number.setText("+" + getDatas().get(position).getBalance());
            } else if (detailType == 2) {
                type.setText("" + getDatas().get(position).getMessage());
                number.setText("-" + getDatas().get(position).getBalance());
            } else if (detailType == 3) {
                type.setText("" + getDatas().get(position).getMessage());
                number.setText("-" + getDatas().get(position).getBalance());
            } else if (detailType == 4) {
                type.setText("" + getDatas().get(position).getMessage());
                number.setText("+" + getDatas().get(position).getBalance());
            } else if (detailType == 5) {
                type.setText("" + getDatas().get(position).getMessage());
                number.setText("-" + getDatas().get(position).getBalance());
            }
            time.setText(getDatas().get(position).getDate());
            // The listener is set again on every bind, so a recycled row opens the record at its
            // current position.
            itemlin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转详情页、提现，充值
                    startActivity(new Intent(getApplicationContext(), TixianDetailActivity.class).putExtra("detailid", getDatas().get(position).getOrderid()).putExtra("detailtype", detailType + ""));
                }
            });
            return convertView;
        }
    };

    /**
     * Sends rows and page as form parameters, with the user id appended to the path.
     */
    void getDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("rows", rows);
        params.put("page", page);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/loadBalanceDetails/" + uid, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    // Only reCode "201" is treated as success; any other code shows codeTxt as a
                    // short toast and leaves the list unchanged.
                    if (response.getString("reCode").equals("201")) {
                        yueBean = JSON.parseObject(response.getString("data"), YueBean.class);
                        // The amounts come from whichever page arrived last, so each page
                        // refreshes them.
                        keyong.setText(yueBean.getNoWithdrawMoney());
                        ketixian.setText(yueBean.getWithdrawMoney());
                        datas.addAll(yueBean.getList());
                        adapter.notifyDataSetChanged();
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
                Log.i("fistShop", "用户余额结束");
                listview.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "用户余额开始");
                if (isFirst) {
                    showLoadingDialog();
                    isFirst = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The failure path only shows a toast; the list and amounts keep their previous
                // contents.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }
}
