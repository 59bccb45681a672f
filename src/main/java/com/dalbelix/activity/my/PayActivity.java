package com.dalbelix.activity.my;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现金消费记录
 */
public class PayActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private TextView acbar_title_on;
    private PullToRefreshListView listview;
    private View ztlview;
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
    int page = 1;
    int rows = 20;
    private List<YueBean.ListBean> datas = new ArrayList<YueBean.ListBean>();

    @Override
    protected void setContentview() {
        setContentView(R.layout.pay_ac_layout);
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
        ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= 19) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        listview = (PullToRefreshListView) findViewById(R.id.pulllistview);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(adapter);
        adapter.setList(datas);
        listview.setOnRefreshListener(this);
    }

    @Override
    protected void initializeData() {
        acbar_title_on.setText("现金消费");
        getDataFromNet();
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        datas.clear();
        getDataFromNet();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        page++;
        getDataFromNet();
    }

    private BaseListAdapter<YueBean.ListBean> adapter = new BaseListAdapter<YueBean.ListBean>(null) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.my_wallet_list_item, null);
            }
            TextView shopname = ViewHolder.get(convertView, R.id.shopname);
            TextView time = ViewHolder.get(convertView, R.id.time);
            TextView number = ViewHolder.get(convertView, R.id.number);
            shopname.setText(getDatas().get(position).getMessage());
            number.setText("-" + getDatas().get(position).getBalance());
            time.setText(getDatas().get(position).getDate());
            return convertView;
        }
    };

    void getDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("rows", rows);
        params.put("page", page);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/loadCashDetails/" + uid, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        datas.addAll(JSON.parseArray(response.getString("data"), YueBean.ListBean.class));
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
                listview.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isFirst) {
                    showLoadingDialog();
                    isFirst = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }
}
