/*
 * Payment confirmation screen for the order passed in the "orderbean" extra. It offers balance
 * payment with a pay password, or bank card, WeChat and Alipay through PayChannel. Balance payment
 * first checks that the order is present and that LoginDialog.initDialog returns true. It then
 * shows a full-screen password popup and posts to the balance-pay endpoint. Each successful path
 * converges on paySuccess, which copies the order's delivery details into a PaysuccessBean, opens
 * PaysuccessActivity and finishes this screen.
 */
package com.dalbelix.activity.shopcart;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.my.NewPayPwdActivity;
import com.dalbelix.bean.OrderBean;
import com.dalbelix.bean.PaysuccessBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.util.LoginDialog;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付：余额支付（支付密码），或银行卡、微信、支付宝
 */
public class QurePayActivity extends BaseHidesoftActivity {

    private View ztlview;
    private TextView paymoney;
    private OrderBean mOrderBean;

    @Override
    protected void setContentview() {
        setContentView(R.layout.qurepay_ac_layout);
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
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        paymoney = (TextView) findViewById(R.id.paymoney);
        // Null when the extra is absent; every payment path below checks this before using the
        // order.
        mOrderBean = (OrderBean) getIntent().getSerializableExtra("orderbean");
        if (mOrderBean != null && TextUtil.isValidate(mOrderBean.totalAmount)) {
            // totalAmount is shown as stored, e.g. "12.50" becomes "￥12.50". A missing order or an
            // amount that TextUtil.isValidate rejects displays "￥0.00".
            paymoney.setText("￥" + mOrderBean.totalAmount);
        } else {
            paymoney.setText("￥0.00");
        }
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.xinxi).setOnClickListener(this);
        findViewById(R.id.yuepay).setOnClickListener(this);
        findViewById(R.id.yhklin).setOnClickListener(this);
        findViewById(R.id.wxlin).setOnClickListener(this);
        findViewById(R.id.zfblin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.xinxi:
                startActivity(MessageActivity.class);
                break;
            case R.id.yuepay:
                // Without an order there is no orderId to pay, so the popup is never built.
                if (mOrderBean == null) {
                    T.showShort(getApplicationContext(), "订单信息不全！");
                    return;
                }
                // The popup is built only when initDialog returns true.
                if (new LoginDialog(this).initDialog()) {
                    View popview = getLayoutInflater().inflate(R.layout.yue_pay_popwindow_layout, null);
                    final PopupWindow popupWindow = new PopupWindow(popview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // The background drawable, outside-touchable and focusable settings together
                    // let a touch outside the content or the back key dismiss the window.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    final EditText password = (EditText) popview.findViewById(R.id.password);
                    popview.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    popview.findViewById(R.id.queren).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup closes as soon as the request is started, not when the
                            // reply arrives, so the result is reported only through toasts and
                            // navigation.
                            if (TextUtil.isValidate(password.getText().toString())) {
                                yuePay(MyApplication.getmLogingBean().id, mOrderBean.orderId, password.getText().toString());
                                popupWindow.dismiss();
                            } else {
                                T.showShort(getApplicationContext(), "亲，密码不能为空！");
                            }
                        }
                    });
                }
                break;
            case R.id.yhklin:
                channelPay("bank");
                break;
            case R.id.wxlin:
                channelPay("weixin");
                break;
            case R.id.zfblin:
                channelPay("alipay");
                break;
            default:
                break;
        }
    }

    /**
     * 银行卡、微信、支付宝支付
     */
    private void channelPay(String channel) {
        // The null check comes first, so PayChannel.pay is never called without an order, and
        // paySuccess always has an order to copy from.
        if (mOrderBean != null && PayChannel.pay(channel)) {
            paySuccess();
        } else {
            T.showShort(getApplicationContext(), "支付未完成！");
        }
    }

    /**
     * 余额支付
     */
    void yuePay(String userId, String orderId, String password) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("orderId", orderId);
        params.put("password", password);
        HttpManger.getIns().post("http://203.0.113.1:8081/souguangApp/pay/balancePay", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(i, headers, jsonObject);
                Log.i("fistShop", jsonObject.toString());
                try {
                    // getString returns the text form of a numeric value, so both 201 and "201"
                    // match here. The 1009 branch reads the same key with getInt instead.
                    if (jsonObject.getString("reCode").equals("201")) {
                        T.showShort(getApplicationContext(), "支付成功！");
                        paySuccess();
                    } else if (jsonObject.getInt("reCode") == 1009) {
                        T.showShort(getApplicationContext(), jsonObject.getString("codeTxt"));
                        startActivity(NewPayPwdActivity.class);
                    } else {
                        T.showShort(getApplicationContext(), jsonObject.getString("codeTxt"));
                    }
                } catch (JSONException e1) {
                    // A reply missing reCode or codeTxt ends here with no toast, leaving the user
                    // on this screen.
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }

    /**
     * Copies only address, amount, consignee and consignee phone, so the next screen gets no order
     * id. finish afterwards removes this screen, so back does not return to a paid order.
     */
    private void paySuccess() {
        PaysuccessBean mPaysuccessBean = new PaysuccessBean();
        mPaysuccessBean.address = mOrderBean.address;
        mPaysuccessBean.totalAmount = mOrderBean.totalAmount;
        mPaysuccessBean.consignee = mOrderBean.consignee;
        mPaysuccessBean.consigneePhone = mOrderBean.consigneePhone;
        startActivity(new Intent(getApplicationContext(), PaysuccessActivity.class)
                .putExtra("mPaysuccessBean", mPaysuccessBean));
        finish();
    }
}
