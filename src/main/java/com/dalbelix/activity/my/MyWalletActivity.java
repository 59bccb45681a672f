/*
 * Shows the logged-in user's point totals, balance and a paged history of point changes. The data
 * comes from a POST that puts the user id in the path and sends page and rows as parameters.
 * onResume and pull-down both reset to page 1, clear the list and refetch, while pull-up requests
 * the next page and appends it, so the list holds pages 1 through page in order. Each successful
 * response rewrites the four summary labels and appends its entries before notifyDataSetChanged.
 * The header buttons open the payment, balance, score-rule and message screens.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.loging.AgreementActivity;
import com.dalbelix.bean.AgreementEnum;
import com.dalbelix.bean.WalletBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.util.LoginDialog;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//钱包
public class MyWalletActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Summary labels. Every successful response from getDataFromNet overwrites them, so they show
     * the values from the most recently loaded page.
     */
    private TextView countjifen;
    private TextView ksjf;
    private TextView dsjf;
    private TextView yu_e;
    private PullToRefreshListView listview;
    private View ztlview;
    /**
     * Backing rows for the adapter. The list is cleared only on a reset to page 1 and is otherwise
     * appended to, one page at a time.
     */
    private ArrayList<WalletBean.ListBean> data = new ArrayList<>();
    private WalletBean walletBean;
    private TextView tv_score_rule;
    /**
     * Read once when the activity is built; if there is no login bean it stays null for the
     * activity's life.
     */
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
    /**
     * The 1-based page to request next. rows is the page size sent with it, so page 3 asks for
     * entries 41 to 60.
     */
    int page = 1;
    int rows = 20;

    /**
     * Lets the blocking loading dialog appear only for the first request of this activity, not for
     * each pull or resume.
     */
    boolean isFirst = true;//第一次进入

    /**
     * Each row shows the entry's message, signed amount and date; a recycled convertView is reused
     * instead of inflating a new one.
     */
    private BaseListAdapter<WalletBean.ListBean> adapter = new BaseListAdapter<WalletBean.ListBean>(null) {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.my_wallet_list_item, null);
            }
            TextView shopname = ViewHolder.get(convertView, R.id.shopname);
            TextView time = ViewHolder.get(convertView, R.id.time);
            TextView number = ViewHolder.get(convertView, R.id.number);
            shopname.setText(getDatas().get(position).getMessage());
            // An isAdd of 0 marks a deduction, so an integral of 50 shows as "-50"; any other
            // isAdd value shows "+50".
            if (getDatas().get(position).getIsAdd() == 0) {
                number.setText("-" + getDatas().get(position).getIntegral());
            } else {
                number.setText("+" + getDatas().get(position).getIntegral());
            }
            time.setText(getDatas().get(position).getDate());

            return convertView;
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.mywallet_ac_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        // On KitKat and later the spacer view is sized to the status bar height, so content sits
        // below the bar in the immersive layout set in setContentview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        countjifen = (TextView) findViewById(R.id.countjifen);
        ksjf = (TextView) findViewById(R.id.ksjf);
        dsjf = (TextView) findViewById(R.id.dsjf);
        yu_e = (TextView) findViewById(R.id.yu_e);
        listview = (PullToRefreshListView) findViewById(R.id.pulllistview);


        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.getRefreshableView().setDividerHeight(1);
        listview.setAdapter(adapter);
        adapter.setList(data);
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Resetting here means every return to this screen, the first show included, reloads from
        // page 1 instead of keeping earlier pages. Clearing first keeps the appended response from
        // duplicating rows.
        page = 1;
        data.clear();
        adapter.notifyDataSetChanged();
        getDataFromNet();
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
        findViewById(R.id.acbar_rightbtn_on).setOnClickListener(this);
        findViewById(R.id.im_message).setOnClickListener(this);
        findViewById(R.id.yuerel).setOnClickListener(this);
        findViewById(R.id.tv_score_rule).setOnClickListener(this);
        yu_e.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on://返回
                finish();
                break;
            case R.id.acbar_rightbtn_on://现金消费
                startActivity(PayActivity.class);
                break;
            case R.id.yuerel://余额
                // The balance row opens the balance screen only when the login dialog check
                // returns true. The yu_e label below opens it without that check and also closes
                // this screen.
                if (new LoginDialog(this).initDialog()) {
                    startActivity(YueActivity.class);
                }

                break;
            case R.id.yu_e://余额
                startActivity(YueActivity.class);
                finish();
                break;
            case R.id.tv_score_rule://获得积分规则
                // Opens the agreement screen, passing the integral-rule enum's description and its
                // name.
                AgreementActivity.StartActivityForResult(this, AgreementEnum.integralrule.discription, AgreementEnum.integralrule.name());
                break;
            case R.id.im_message://消息
                startActivity(MessageActivity.class);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Same reset as onResume: back to page 1 with an empty list, so the response replaces the
        // history instead of extending it.
        page = 1;
        data.clear();
        adapter.notifyDataSetChanged();
        getDataFromNet();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances the page before requesting, so the response is appended after the rows already
        // shown.
        page++;
        getDataFromNet();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WalletBean.ListBean listBean = (WalletBean.ListBean) parent.getAdapter().getItem(position);

    }

    /**
     * Posts page and rows for the current user. The handler's onStart, onSuccess/onFailure and
     * onFinish callbacks drive the loading dialog, the views and the refresh indicator in turn.
     */
    void getDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("rows", rows);
        params.put("page", page);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/loadWallet/" + uid, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    // Only a reCode of "201" is treated as success; any other code shows the
                    // server's codeTxt as a toast.
                    if (response.getString("reCode").equals("201")) {
                        walletBean = JSON.parseObject(response.getString("data"), WalletBean.class);
                        countjifen.setText(walletBean.getCurrentIntegral());
                        ksjf.setText(walletBean.getSendIntegral());
                        dsjf.setText(walletBean.getReadyIntegral());
                        yu_e.setText(walletBean.getOverallMoney());
                        // Appends this page's entries. When page is 1, callers have already
                        // cleared the list.
                        data.addAll(walletBean.getList());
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
                Log.i("fistShop", "用户钱包结束");
                // Runs after success or failure, so the loading dialog is dismissed and the
                // pull-to-refresh indicator stops in either case.
                closeLoadingDialog();
                listview.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "用户钱包开始");
                if (isFirst) {
                    showLoadingDialog();
                    isFirst = false;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");

            }
        });

    }
}
