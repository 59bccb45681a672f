package com.dalbelix.activity.home;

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
import com.dalbelix.bean.FriendSearchBean;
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
 * 新的逛友（好友请求列表）
 */
public class NewFriendsActivity extends BaseHidesoftActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private TextView acbar_title_on;
    private ImageView im_back;
    private PullToRefreshListView listview;
    private List<FriendSearchBean> friendBeans = new ArrayList<>();
    private int page = 1;
    private int rows = 20;
    private boolean isfrist = true;
    private String id;
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;

    public static void StartActivity(Context context, String id) {
        Intent intent = new Intent(context, NewFriendsActivity.class);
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
        setContentView(R.layout.new_friends);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeViews() {
        if (Build.VERSION.SDK_INT >= 19) {
            findViewById(R.id.ztlview).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        im_back = (ImageView) findViewById(R.id.acbar_back_on);
        listview = (PullToRefreshListView) findViewById(R.id.lv_new_friends);
        listview.getRefreshableView().setDividerHeight(1);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(friendAdapter);
        friendAdapter.setList(friendBeans);
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(this);
    }

    @Override
    protected void initializeData() {
        id = getIntent().getStringExtra("id");
        acbar_title_on.setText("新的逛友");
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

    private BaseListAdapter<FriendSearchBean> friendAdapter = new BaseListAdapter<FriendSearchBean>(null) {
        @Override
        public View getView(final int p, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.new_friends_lv_item, null);
            }
            ImageView im_head = ViewHolder.get(convertView, R.id.im_head);
            TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
            TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
            GlideUtils.disPlayimageDrawable(NewFriendsActivity.this, getDatas().get(p).getHead() + "", im_head, R.drawable.app_icon);
            tv_name.setText(getDatas().get(p).getName());
            if (getDatas().get(p).getIsFriends() == 0) {
                tv_status.setText("接受");//0表示还不是好友，1是好友
            } else {
                tv_status.setText("已添加");
            }
            tv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getDatas().get(p).getIsFriends() == 0) {
                        acceptFriend(getDatas().get(p));
                    }
                }
            });
            return convertView;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        friendBeans.clear();
        getDataFromNet();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        page++;
        getDataFromNet();
    }

    void getDataFromNet() {

        RequestParams params = new RequestParams();

        params.put("id", id);
        params.put("page", page);
        params.put("rows", rows);
        params.put("uid", uid);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/notice/friends-list", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        friendBeans.addAll(JSON.parseArray(response.getJSONObject("data").getString("data"), FriendSearchBean.class));
                        friendAdapter.notifyDataSetChanged();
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
                Log.i("fistShop", "新的逛友列表结束");
                closeLoadingDialog();
                listview.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "新的逛友列表开始");
                if (isfrist) {
                    showLoadingDialog();
                    isfrist = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                com.dalteza.utils.T.showLong(NewFriendsActivity.this.getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }

    /**
     * 接受好友请求
     */
    void acceptFriend(final FriendSearchBean bean) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("gid", bean.getUid());
        params.put("type", bean.getType());
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/friends/accept", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        bean.setIsFriends(1);
                        friendAdapter.notifyDataSetChanged();
                        com.dalteza.utils.T.showShort(getApplicationContext(), "已添加为好友");
                    } else {
                        com.dalteza.utils.T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                com.dalteza.utils.T.showLong(NewFriendsActivity.this.getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }
}
