/*
 * Shows one balance-change record, such as a recharge, refund, payment or withdrawal.
 * initializeViews reads the detailid and detailtype extras and sets the title and amount label
 * from the type code "0"–"5". If a user is logged in, initializeData calls getData, which requests
 * the record for that user with orderid set to detailid. A reply with reCode 201 is parsed into a
 * YueDetailBean and written to the fields by upUi. With no login, the screen shows a toast and
 * opens the login screen.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.bean.YueDetailBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值或提现详情
 */
public class TixianDetailActivity extends BaseActivity {

    private View ztlview;
    private TextView acbar_title_on;

    private TextView type, jine, time, ordernumber, jinetype;
    /**
     * Sent to the server as the orderid parameter of the detail request.
     */
    private String detailid;
    /**
     * Type code that selects every title and label on this screen; the bean's own type field only
     * decides whether upUi sets the type text.
     */
    private String detailtype;

    @Override
    protected void setContentview() {
        setContentView(R.layout.tixiandetail_ac_layout);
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        detailid = getIntent().getStringExtra("detailid");
        detailtype = getIntent().getStringExtra("detailtype");

        type = (TextView) findViewById(R.id.type);
        jine = (TextView) findViewById(R.id.jine);
        time = (TextView) findViewById(R.id.time);
        ordernumber = (TextView) findViewById(R.id.ordernumber);
        jinetype = (TextView) findViewById(R.id.jinetype);

        // detailtype must be present, because equals is called on it directly. A code outside
        // "0"–"5" leaves the title and amount label as the layout sets them.
        if (detailtype.equals("0")) {
            acbar_title_on.setText("充值详情");
            jinetype.setText("充值金额");
        } else if (detailtype.equals("1")) {
            acbar_title_on.setText("退款详情");
            jinetype.setText("退款金额");
        } else if (detailtype.equals("2")) {
            acbar_title_on.setText("支付详情");
            jinetype.setText("支付金额");
        } else if (detailtype.equals("3")) {
            acbar_title_on.setText("提现详情");
            jinetype.setText("提现金额");
        } else if (detailtype.equals("4")) {
            acbar_title_on.setText("提现退款详情");
            jinetype.setText("提现退款金额");
        } else if (detailtype.equals("5")) {
            acbar_title_on.setText("代客下单支付详情");
            jinetype.setText("代客下单支付金额");
        }
    }

    private YueDetailBean mYueDetailBean;

    /**
     * Fills the views from a parsed record. The type text comes from detailtype, not from
     * yueDetailBean.type, and only when that type is non-empty; date and order number fall back to
     * empty strings.
     */
    protected void upUi(YueDetailBean yueDetailBean) {
        if (TextUtil.isValidate(yueDetailBean.type)) {
            if (detailtype.equals("0")) {
                type.setText("充值详情");
            } else if (detailtype.equals("1")) {
                type.setText("退款详情");
            } else if (detailtype.equals("2")) {
                type.setText("支付详情");
            } else if (detailtype.equals("3")) {
                type.setText("提现详情");
            } else if (detailtype.equals("4")) {
                type.setText("提现退款详情");
            } else if (detailtype.equals("5")) {
                type.setText("代客下单支付详情");
            }
        }
        if (TextUtil.isValidate(yueDetailBean.balance)) {
            // An amount with a decimal point is shown unchanged and one without gets ".00" added;
            // for example "12" becomes "￥12.00" and "12.5" stays "￥12.5".
            if ((yueDetailBean.balance).indexOf(".") != -1) {
                jine.setText("￥" + yueDetailBean.balance);
            } else {
                jine.setText("￥" + yueDetailBean.balance + ".00");
            }
        } else {
            // A missing or empty balance is shown as zero rather than leaving the layout's text.
            jine.setText("￥0.00");
        }

        time.setText(TextUtil.isValidate(yueDetailBean.date) ? yueDetailBean.date : "");
        ordernumber.setText(TextUtil.isValidate(yueDetailBean.orderNumber) ? yueDetailBean.orderNumber : "");
    }

    @Override
    protected void initializeData() {
        // The request needs the user id from the login bean, so without a login no request is sent
        // and the login screen is opened instead.
        if (MyApplication.getmLogingBean() != null) {
            getData(detailid, MyApplication.getmLogingBean().id);
        } else {
            T.showShort(getApplicationContext(), "亲，请先登录！");
            startActivity(LogingActivity.class);
        }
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
            default:
                break;
        }
    }


    /**
     * GETs the balance-change detail for userId and passes the parsed record to upUi; reply codes
     * other than 201 show the server's codeTxt as a toast.
     */
    private void getData(String orderid, final String userId) {
        RequestParams params = new RequestParams();
        params.put("orderid", orderid);

        /**
         * 会员帐号余额变动详情
         */
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/user/balanceDetail/" + userId, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is shown only while the inherited isFirst flag is set, and
                // the flag is then cleared.
                if (isFirst) {
                    showLoadingDialog();
                    isFirst = false;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // reCode is read as an int here, so both a numeric 201 and the string "201"
                    // pass.
                    if (response.getInt("reCode") == 201) {
                        mYueDetailBean = JsonParser.deserializeByJson(response.getString("data"), YueDetailBean.class);
                        // upUi is skipped when JsonParser returns null, so the views keep their
                        // earlier text.
                        if (mYueDetailBean != null) {
                            upUi(mYueDetailBean);
                        }
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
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
