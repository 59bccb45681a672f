/*
 * Logs a user in with phone number and password and stores the result as the app-wide login. The
 * login button checks, in order, for an empty phone, the phone format and an empty password, and
 * stops at the first failure with a toast; only then is the form posted. A 201 reply is parsed
 * into a LogingBean and set on MyApplication. An account without a phone number goes to the phone
 * binding screen; any other is saved to preferences, announced by broadcast, and this screen
 * closes. The register and forgotten-password buttons only open their screens.
 */
package com.dalbelix.activity.loging;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.SharePreHelper;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号+密码登录
 */
public class LogingActivity extends BaseHidesoftActivity {
    private View ztlview;
    private TextView actitle;
    private ImageView acback;
    private EditText account;
    private EditText password;

    @Override
    protected void setContentview() {
        setContentView(R.layout.loging_activity_layout);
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
        actitle = (TextView) findViewById(R.id.acbar_title_on);
        acback = (ImageView) findViewById(R.id.acbar_back_on);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        account = (EditText) findViewById(R.id.account);
        password = (EditText) findViewById(R.id.password);
    }

    @Override
    protected void initializeData() {
        actitle.setText("登录");
    }

    @Override
    protected void initializeonclick() {
        acback.setOnClickListener(this);
        findViewById(R.id.loging).setOnClickListener(this);
        findViewById(R.id.reqist_on).setOnClickListener(this);
        findViewById(R.id.forgetpassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
            case R.id.loging:
                // Only the phone is trimmed; the password is checked and sent exactly as typed,
                // spaces included.
                String phone = account.getText().toString().trim();
                if (!TextUtil.isValidate(phone)) {
                    T.showShort(getApplicationContext(), "手机号码不能为空！");
                    break;
                }
                // checkPhoneNumber is reached only for a non-empty phone.
                if (!checkPhoneNumber(phone)) {
                    T.showShort(getApplicationContext(), "请输入正确的手机号码!");
                    break;
                }
                if (!TextUtil.isValidate(password.getText().toString())) {
                    T.showShort(getApplicationContext(), "密码不能为空！");
                    break;
                }
                // Reaching here means all three checks passed.
                loginPost(phone, password.getText().toString());
                break;
            case R.id.reqist_on:
                startActivity(RegistActivity.class);
                break;
            case R.id.forgetpassword:
                startActivity(FindPasswordActivity.class);
                break;
            default:
                break;
        }
    }

    //登录
    private void loginPost(String phone, String pwd) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("password", pwd);
        // Plain form post of phone and password; the loading dialog covers the whole request.
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/login", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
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
                    // reCode is read as an int here, and any code but 201 shows the server's
                    // codeTxt.
                    if (response.getInt("reCode") == 201) {
                        String data = response.getString("data");
                        LogingBean logingBean = JsonParser.deserializeByJson(data, LogingBean.class);
                        // The bean becomes the global login before the phone check, so it is set
                        // even when the binding branch follows. Activities that read it in field
                        // initializers, such as the notice and contact lists, pick up its id only
                        // when they are created afterwards.
                        MyApplication.setmLogingBean(logingBean);
                        // With no phone on the account, the raw data JSON is handed to the binding
                        // screen under "logtobangding", and nothing is saved to preferences or
                        // broadcast.
                        if (!TextUtil.isValidate(logingBean.phone)) {
                            //未绑定手机，先去绑定
                            startActivity(new Intent(LogingActivity.this, BangdingphoneActivity.class).putExtra("logtobangding", data));
                            finish();
                            return;
                        }
                        // Saved before the broadcast, so a receiver that reads "loginfostring"
                        // already finds the new login.
                        SharePreHelper.getIns().saveShrepreValue("loginfostring", data);
                        // "LoginSuccess" is an implicit broadcast action; any screen registered
                        // for it is told of the login.
                        sendBroadcast(new Intent("LoginSuccess"));
                        T.showShort(getApplicationContext(), "登录成功");
                        finish();
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    // A missing field only prints a stack trace; the dialog still closes in
                    // onFinish and the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Only failures with a JSON object body reach this toast.
                T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }
}
