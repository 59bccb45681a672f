/*
 * Settings screen for the login password and the payment password. Every onResume asks the server
 * whether a payment password exists and stores the answer in hasPayPassword and the row label, so
 * returning from either password screen refreshes them. The payment row opens PayPwdActivity when
 * a payment password exists and NewPayPwdActivity otherwise. The login-password row opens
 * PayPwdActivity with the buyer UseType name.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.UseType;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.T;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码设置：登录密码、支付密码
 */
public class PasswordsetActivity extends BaseActivity {
    private TextView acbar_title_on;
    private TextView tv_pay_pwd;
    private View ztlview;
    /**
     * Read once from the global login bean when the activity object is created; null if no one is
     * logged in at that moment.
     */
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
    /**
     * Stays false until the first check answers, so a tap before then opens NewPayPwdActivity.
     */
    private boolean hasPayPassword = false;// 是否已设置支付密码

    @Override
    protected void setContentview() {
        setContentView(R.layout.passwordset_ac_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every return to this screen, not just the first, so the label follows changes
        // made on the password screens.
        checkPayPassword();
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
        tv_pay_pwd = (TextView) findViewById(R.id.tv_pay_pwd);
    }

    @Override
    protected void initializeData() {
        acbar_title_on.setText("密码设置");
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
        findViewById(R.id.logpassword).setOnClickListener(this);
        findViewById(R.id.paypassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
            case R.id.logpassword:
                PayPwdActivity.StartActivity(this, UseType.buyer.name());
                break;
            case R.id.paypassword:
                // Decided by the last check. A reply other than 201 or 1009 leaves the previous
                // value in place.
                if (hasPayPassword) {
                    startActivity(PayPwdActivity.class);
                } else {
                    startActivity(NewPayPwdActivity.class);
                }
                break;
        }
    }

    /**
     * 查询是否已设置支付密码：201 已设置，1009 未设置
     */
    private void checkPayPassword() {
        // uid is part of the path and no parameters are sent; a null uid becomes the text "null"
        // in the URL.
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/checkPayPassword/" + uid, null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // isFirst limits the loading dialog to the first check; later resumes refresh
                // without it.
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
                    // Example: reCode 1009 sets the flag false and the label to "未设置", while
                    // reCode 201 sets it true and shows "修改".
                    int reCode = response.getInt("reCode");
                    if (reCode == 201) {
                        hasPayPassword = true;
                        tv_pay_pwd.setText("修改");
                    } else if (reCode == 1009) {
                        hasPayPassword = false;
                        tv_pay_pwd.setText("未设置");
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
                // Only failures with a JSON object body show this; the flag and label keep their
                // last values.
                T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }
}
