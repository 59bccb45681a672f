/*
 * Lets a logged-in buyer move their account to a new phone number in two steps: a verification
 * code is requested for the typed number, then the number, code and current password are posted to
 * the server. Button taps arrive in onClick, which checks the fields and calls getChecknumber or
 * changePhone. Both send asynchronous HTTP requests and report the server's reCode and codeTxt
 * through toasts. After each code request a background TimeThread counts down and posts each
 * remaining second to the Handler, which rewrites the code button. The shared isGetchecknum flag
 * blocks new code requests while a countdown runs.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.UseType;
import com.dalbelix.net.HttpManger;
import com.dalbelix.util.LoginDialog;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseHidesoftActivity {

    private EditText phonenumber, checknumber, oldpassword;
    private TextView acbar_title_on;
    private Button getchecknum;
    private View ztlview;
    /**
     * Read once when the activity is constructed. If nobody is logged in at that moment it stays
     * null and changePhone sends a null userId; a login made later does not update it.
     */
    private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
    private Handler handler;// 更新倒计时显示
    /**
     * TimeThread clears this while its countdown runs and sets it again when the countdown ends.
     * onClick only sends a code request while it is true, so taps during the wait do nothing.
     */
    boolean isGetchecknum = true;

    @Override
    protected void setContentview() {
        setContentView(R.layout.change_phonenumber_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent expects onResume and onPause to be called in pairs for each activity so it
        // can record the time spent on this page.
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
        // The spacer view is resized to the status bar height only from KitKat on; on older
        // versions it keeps the size given in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        phonenumber = (EditText) findViewById(R.id.phonenumber);
        checknumber = (EditText) findViewById(R.id.checknumber);
        oldpassword = (EditText) findViewById(R.id.oldpassword);
        getchecknum = (Button) findViewById(R.id.getchecknum);
    }

    @Override
    protected void initializeData() {
        acbar_title_on.setText("更换手机号");
        // When logged in, the hint shows the phone number currently bound, otherwise a prompt to
        // enter one. The field itself starts empty either way.
        phonenumber.setHint(MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().phone : "请输入手机号码");
        // A Handler built with no arguments binds to the Looper of the thread that creates it.
        // This lets TimeThread change the button from its own thread by sending messages here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 carries the seconds left. For example, 45 shows the 45-second label on the
                // waiting background, and 0 puts back the original label and the yellow background
                // so the button looks usable again.
                int seconds = msg.arg1;
                getchecknum.setText("剩余时间" + seconds + "秒");
                getchecknum.setBackgroundResource(R.drawable.circle_btn_loging);
                if (seconds == 0) {
                    getchecknum.setText("获取验证码");
                    getchecknum.setBackgroundResource(R.drawable.circle_btn_loging_yellow);
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
        findViewById(R.id.getchecknum).setOnClickListener(this);
        findViewById(R.id.qure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
            case R.id.getchecknum:
                // 获取验证码
                if (!TextUtil.isValidate(phonenumber.getText().toString())) {
                    T.showShort(getApplicationContext(), "手机号码不能为空！");
                    return;
                }
                if (!checkPhoneNumber(phonenumber.getText().toString())) {
                    T.showShort(getApplicationContext(), "请输入正确的手机号码!");
                    return;
                }
                // The request and the countdown start together. While a countdown runs, the tap is
                // ignored without any message.
                if (isGetchecknum) {
                    getChecknumber(phonenumber.getText().toString());
                    new TimeThread().start();
                }
                break;
            case R.id.qure:
                // 确认修改
                if (!TextUtil.isValidate(phonenumber.getText().toString())) {
                    T.showShort(getApplicationContext(), "手机号码不能为空！");
                    return;
                }
                if (!checkPhoneNumber(phonenumber.getText().toString())) {
                    T.showShort(getApplicationContext(), "请输入正确的手机号码!");
                    return;
                }
                if (!TextUtil.isValidate(checknumber.getText().toString())) {
                    T.showShort(getApplicationContext(), "验证码不能为空！");
                    return;
                }
                if (!TextUtil.isValidate(oldpassword.getText().toString())) {
                    T.showShort(getApplicationContext(), "密码不能为空！");
                    return;
                }
                // The length test runs on the untrimmed text while the value sent below is
                // trimmed, so surrounding spaces count toward the six characters.
                if (oldpassword.getText().toString().length() < 6) {
                    T.showShort(getApplicationContext(), "密码长度不能少于6位数！");
                    return;
                }
                changePhone(phonenumber.getText().toString().trim(), checknumber.getText().toString().trim(), oldpassword.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * 调取手机验证码
     *
     * @param username 手机号码
     */
    private void getChecknumber(String username) {
        // The number goes in the URL path and the type parameter marks the account as a buyer. The
        // JSON reply carries an integer reCode: 201 means the code was sent, and any other value
        // shows the server's codeTxt.
        RequestParams params = new RequestParams();
        params.put("type", "buyer");
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/main/sendRegisterCode/" + username, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog opens in onStart and closes in onFinish, which the handler
                // calls after both success and failure.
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
                    if (response.getInt("reCode") == 201) {// 状态码
                        T.showShort(getApplicationContext(), "验证码发送成功，注意查收！");
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    // A missing or mistyped reCode or codeTxt only prints a stack trace, and the
                    // user sees no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Every network or HTTP failure shows the same message. The countdown started in
                // onClick keeps running regardless.
                T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
            }

        });

    }

    /**
     * Counts down from 60 to 0 and sleeps one second before each message, so 61 messages arrive
     * over about 61 seconds. The first shows 60, and the last, 0, restores the button.
     */
    public class TimeThread extends Thread {
        @Override
        public void run() {

            isGetchecknum = false;
            for (int i = 60; i >= 0; i--) {
                // Message.obtain takes a message from the shared pool instead of allocating a new
                // one on each tick.
                Message msg = Message.obtain();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt only cuts that one-second wait short; the loop keeps counting.
                    e.printStackTrace();
                }
                msg.arg1 = i;
                handler.sendMessage(msg);
            }
            // Set only after the 0 message has been sent, so a new code can be requested once the
            // button shows its original label.
            isGetchecknum = true;
        }
    }

    /**
     * Posts the new number, the code and the password together with the stored uid and the buyer
     * type. Nothing is sent when LoginDialog.initDialog returns false.
     */
    void changePhone(String phone, String verificationCode, String password) {
        LoginDialog ld = new LoginDialog(this);
        if (!ld.initDialog())
            return;
        RequestParams params = new RequestParams();
        params.put("userId", uid);
        params.put("type", UseType.buyer.name());
        params.put("phone", phone);
        params.put("verificationCode", verificationCode);
        params.put("password", password);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/main/changePhone", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", "statusCode=" + statusCode);
                Log.i("fistShop", response.toString());
                try {
                    // Here reCode is read as a string and compared with "201". org.json's
                    // getString also turns a numeric value into its text, so an integer 201 from
                    // the server matches too.
                    if (response.getString("reCode").equals("201")) {
                        T.showShort(ChangePhoneActivity.this, "更换手机成功");
                        // On success the activity only closes; it sets no result for the caller.
                        finish();
                    } else
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("fistShop", "更换手机号结束");
                // Closing the dialog in onFinish covers success, server-side errors and network
                // failure alike.
                closeLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop", "更换手机号开始");
                showLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                // The failure message uses a long toast here, unlike the short one used for the
                // code request.
                T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }

}
