/*
 * Form for changing the login password of the current user. The user id is read from the logged-in
 * bean, and the user type comes from the "type" extra. On confirm, onClick runs the input checks
 * in order and stops at the first failure with a toast. Only when all checks pass does
 * updatePassword post the old and new passwords. A reply with reCode 201 closes the screen; any
 * other reply shows the server's codeTxt.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.net.HttpManger;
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
 * 修改登录密码，extra "type" 为用户类型（UseType）
 */
public class ResetPasswordActivity extends BaseHidesoftActivity {
    private TextView acbar_title_on;
    private EditText oldpassword, newpassword, newpasswordagain;
    private View ztlview;
    private String type;
    /**
     * Read once when the activity object is constructed, before onCreate. A user who logs in or
     * out while this screen is open is not picked up, and with no logged-in bean this stays null.
     */
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;

    @Override
    protected void setContentview() {
        setContentView(R.layout.resetpassword_ac_layout);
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
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        // May be null if the caller gave no extra; it is sent to the server as is.
        type = getIntent().getStringExtra("type");
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        oldpassword = (EditText) findViewById(R.id.oldpassword);
        newpassword = (EditText) findViewById(R.id.newpassword);
        newpasswordagain = (EditText) findViewById(R.id.newpasswordagain);
    }

    @Override
    protected void initializeData() {
        acbar_title_on.setText("修改登录密码");
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
        findViewById(R.id.qure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
            case R.id.qure:
                // The checks run in a fixed order. For example, old "abc" with new "12345" passes
                // both empty checks, then fails the length check (5 < 6), and the mismatch check
                // is never reached.
                if (!TextUtil.isValidate(oldpassword.getText().toString())) {
                    T.showShort(getApplicationContext(), "原密码不能为空！");
                    return;
                }
                if (!TextUtil.isValidate(newpassword.getText().toString())) {
                    T.showShort(getApplicationContext(), "新密码不能为空！");
                    return;
                }
                // Length counts characters of the raw text, including spaces.
                if (newpassword.getText().toString().length() < 6) {
                    T.showShort(getApplicationContext(), "密码长度不能少于6位数！");
                    return;
                }
                // This is an exact, case-sensitive comparison, made only after the new password
                // already has at least 6 characters.
                if (!newpasswordagain.getText().toString().equals(newpassword.getText().toString())) {
                    T.showShort(getApplicationContext(), "两次密码不一致，请重新输入！");
                    return;
                }
                updatePassword(oldpassword.getText().toString(), newpassword.getText().toString());
                break;
        }
    }

    /**
     * Sends the form through HttpManger with uid appended to the path. onStart and onFinish pair
     * the loading dialog around the request whether it succeeds or fails.
     */
    void updatePassword(String oldPassword, String newPassword) {
        RequestParams params = new RequestParams();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        params.put("type", type);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/updatePassword/" + uid, params, new JsonHttpResponseHandler() {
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
                    // A JSONException from a missing reCode or codeTxt is only printed, so no
                    // toast appears and the screen stays open. org.json's getInt also accepts a
                    // numeric string such as "201".
                    if (response.getInt("reCode") == 201) {
                        T.showShort(getApplicationContext(), "修改密码成功！");
                        finish();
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
                // Any transport or HTTP failure gives this generic toast; errorResponse is not
                // read.
                T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }
}
