/*
 * Binds a phone number to the account that is already logged in: the user asks for a verification
 * code, types it, may add an invite code, accepts the service agreement and submits. The base
 * class hooks build the views, create the countdown handler and attach the click listeners.
 * onClick then checks the input in a fixed order before calling getChecknumber or bindPhonePost.
 * TimeThread counts down sixty seconds through the handler, and onClick reads the shared
 * isGetchecknum flag before it requests another code. After a successful bind, the stored login
 * bean gets the new phone and the app moves to MainActivity.
 */
package com.dalbelix.activity.loging;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.bean.AgreementEnum;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.SharePreHelper;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.view.water.WaterButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:绑定手机活动
 */
public class BangdingphoneActivity extends BaseHidesoftActivity {
    private View ztlview;
    private TextView actitle;
    private ImageView acback;
    private CheckBox choiceinvite;
    private CheckBox isagreeservice;
    private EditText invitenumber;
    private EditText phonenum;
    private EditText checknum;
    TextView tv_agreemtent;
    private EditText password;
    private EditText passwordagain;
    private WaterButton getchecknum;
    private WaterButton regist;
    private Handler handler;
    /**
     * True while no countdown is running. TimeThread clears it when it starts and sets it again
     * after it sends 0. It is written on the countdown thread and read on the UI thread in
     * onClick.
     */
    boolean isGetchecknum = true;

    @Override
    protected void setContentview() {
        // The layout also holds password rows and a submit button; initializeViews hides the
        // password rows and relabels the button for binding.
        setContentView(R.layout.regist_ac_layout);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // 统计时长
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        actitle = (TextView) findViewById(R.id.acbar_title_on);
        acback = (ImageView) findViewById(R.id.acbar_back_on);
        // On KitKat and later the ztlview spacer is given the status bar height, so the title bar
        // below it clears the status bar after setImmerseLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            ztlview.setLayoutParams(linearParams);
        }
        choiceinvite = (CheckBox) findViewById(R.id.choiceinvite);
        isagreeservice = (CheckBox) findViewById(R.id.isagreeservice);
        getchecknum = (WaterButton) findViewById(R.id.getchecknum);
        regist = (WaterButton) findViewById(R.id.regist);
        regist.setText("确    定");
        invitenumber = (EditText) findViewById(R.id.invitenumber);
        phonenum = (EditText) findViewById(R.id.phonenumber);
        checknum = (EditText) findViewById(R.id.checknum);
        password = (EditText) findViewById(R.id.setpass);
        passwordagain = (EditText) findViewById(R.id.setpassagain);
        // Binding needs only the phone and the verification code, so both password inputs and
        // their row views are hidden.
        password.setVisibility(View.GONE);
        passwordagain.setVisibility(View.GONE);
        findViewById(R.id.setpassview).setVisibility(View.GONE);
        findViewById(R.id.setpassagainview).setVisibility(View.GONE);
        tv_agreemtent = (TextView) findViewById(R.id.tv_agreement);
        tv_agreemtent.setText(AgreementEnum.useragreement.discription);
        // Removes every character that is not an ASCII letter or digit from the invite code as it
        // is typed. tmp keeps the last filtered text: the setText call below fires this watcher
        // again, but the new text equals tmp, so the second pass does nothing and the loop stops.
        // Example: typing "ab-1" shows a message for '-' and leaves "ab1".
        invitenumber.addTextChangedListener(new TextWatcher() {
            private String tmp = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!str.equals(tmp)) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < str.length(); i++) {
                        if ("qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM0123456789".indexOf(str.charAt(i)) >= 0) {
                            sb.append(str.charAt(i));

                        } else {
                            T.showShort(getApplicationContext(), "邀请码只允许英文字母（大小写区分");
                        }
                    }
                    tmp = sb.toString();
                    invitenumber.setText(tmp);
                    // setText moves the cursor to the start, so it is put back at the end of the
                    // filtered text.
                    invitenumber.setSelection(tmp.length());
                    invitenumber.invalidate();
                }

            }

        });
    }

    @Override
    protected void initializeData() {
        actitle.setText("绑定手机");
        getchecknum.setBackgroundResource(R.drawable.circle_btn_loging_yellow);
        // The handler is created here on the UI thread, so messages posted from TimeThread are
        // handled where the button may be changed. TimeThread uses this field, so it must be set
        // before the first code request.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                // arg1 carries the seconds left. For 60 down to 1 the button shows the remaining
                // time on the circle_btn_loging background. At 0 it gets back its request label
                // and the yellow background that initializeData set.
                int seconds = msg.arg1;
                getchecknum.setText("剩余时间" + seconds + "秒");
                getchecknum.setBackgroundResource(R.drawable.circle_btn_loging);
                if (seconds == 0)
                {
                    getchecknum.setText("获取验证码");
                    getchecknum.setBackgroundResource(R.drawable.circle_btn_loging_yellow);
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void initializeonclick() {
        acback.setOnClickListener(this);
        // These are looked up again by id instead of through the getchecknum and regist fields;
        // they are the same views.
        findViewById(R.id.getchecknum).setOnClickListener(this);
        findViewById(R.id.regist).setOnClickListener(this);
        tv_agreemtent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                startActivity(LogingActivity.class);
                this.finish();
                break;
            case R.id.getchecknum:
                // A code is requested only when the number is non-empty, passes checkPhoneNumber
                // and no countdown is running. While a countdown runs, the click is ignored and no
                // message is shown.
                if (TextUtil.isValidate(phonenum.getText().toString()))
                {
                    if (checkPhoneNumber(phonenum.getText().toString())) {
                        if (isGetchecknum) {
                            getChecknumber(phonenum.getText().toString());
                            // The countdown starts at once, before the server answers, and it runs
                            // even if the request fails.
                            new TimeThread().start();
                        }
                    } else {
                        T.showShort(getApplicationContext(), "请输入正确的手机号码!");
                    }

                } else {
                    T.showShort(getApplicationContext(), "手机号码不能为空！");
                }
                break;
            case R.id.tv_agreement: // 点击查看协议
                // Opens the agreement screen with the agreement's description and enum name; a
                // result from it is handled in onActivityResult.
                AgreementActivity.StartActivityForResult(this, AgreementEnum.useragreement.discription,
                        AgreementEnum.useragreement.name());
                break;
            case R.id.regist:
                // The checks run in this order: phone not empty, phone format, code not empty,
                // invite code present when the invite box is checked, then agreement accepted. The
                // first check that fails shows its message and nothing is sent. If the invite
                // field holds text, it is passed on even when the invite box is unchecked.
                if (TextUtil.isValidate(phonenum.getText().toString())) {
                    if (checkPhoneNumber(phonenum.getText().toString())) {
                        if (TextUtil.isValidate(checknum.getText().toString())) {
                            if (choiceinvite.isChecked() && !TextUtil.isValidate(invitenumber.getText().toString())) {
                                T.showShort(getApplicationContext(), "请填写邀请码！");
                                return;
                            }
                            if (isagreeservice.isChecked()) {
                                bindPhonePost(phonenum.getText().toString(), checknum.getText().toString(), invitenumber
                                        .getText().toString());
                            } else {
                                T.showShort(getApplicationContext(), "请同意首逛软件服务协议！");
                            }
                        } else {
                            T.showShort(getApplicationContext(), "验证码不能为空！");
                        }
                    } else {
                        T.showShort(getApplicationContext(), "请输入正确的手机号码!");
                    }

                } else
                    T.showShort(getApplicationContext(), "手机号码不能为空！");
                break;
        }
    }

    /**
     * 重写方法，用于接收用户使用协议的阅读状态
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10 with result 11 ticks the agreement box. Any other pair leaves it as it
        // was, so backing out of the agreement screen does not untick it.
        if (requestCode == 10 && resultCode == 11) {
            isagreeservice.setChecked(true);
        }
    }

    //按键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LogingActivity and finishes this screen instead of just closing it, and
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(LogingActivity.class);
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the phone as a parameter, with the logged-in user's id in the path.
     * MyApplication.getmLogingBean() must not be null here, since its id is read before the
     * request starts.
     */
    private void getChecknumber(String phone)
    {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/main/sendBindPhoneCode/"
                + MyApplication.getmLogingBean().id, params, new JsonHttpResponseHandler() {
            // onStart and onFinish bracket the request with the loading dialog, so it closes on
            // both success and failure.
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }

            public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // reCode 201 is the only value treated as success; any other value shows the
                    // server's codeTxt. A body missing these keys throws JSONException, which is
                    // only printed, so the user sees no message.
                    if (response.getInt("reCode") == 201) {
                        T.showShort(getApplicationContext(), "验证码发送成功，注意查收！");
                    } else {
                        T.showShort(getApplicationContext(), response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable,
                                  org.json.JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
            }
        });
    }

    /**
     * Posts phone and verificationCode. extemsionCode is added only when it is non-empty, so an
     * empty invite field sends no invite parameter at all.
     */
    private void bindPhonePost(String phone, String verificationCode, String extemsionCode) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("verificationCode", verificationCode);
        if (TextUtil.isValidate(extemsionCode)) {
            params.put("extemsionCode", extemsionCode);
        }
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/main/bindPhone/" + MyApplication.getmLogingBean().id, params,
                new JsonHttpResponseHandler() {
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();
                    }

                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getInt("reCode") == 201) {
                                T.showShort(getApplicationContext(), "绑定手机成功！");
                                // The bean in memory gets the new phone, is set back on
                                // MyApplication and is saved as JSON under loginfostring.
                                LogingBean logingBean = MyApplication.getmLogingBean();
                                logingBean.phone = phone;
                                MyApplication.setmLogingBean(logingBean);
                                SharePreHelper.getIns().saveShrepreValue("loginfostring", JSON.toJSONString(logingBean));
                                // The push alias is set to "buyer_" plus the user id. The callback
                                // ignores the result, so a failed alias does not stop the move to
                                // MainActivity.
                                JPushInterface.setAlias(getApplicationContext(), "buyer_" + logingBean.id, new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {
                                    }
                                });
                                startActivity(MainActivity.class);
                                finish();

                            } else {
                                // Any reCode other than 201 keeps the user on this screen, with
                                // the server's codeTxt shown.
                                T.showShort(getApplicationContext(), response.getString("codeTxt"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
                    }
                });
    }

    /**
     * Runs the countdown off the UI thread. It sends 61 messages carrying 60, 59 and so on down to
     * 0. Each sleep comes before its send, so 60 appears about one second after the click and 0
     * about 61 seconds after. An interrupt only prints the stack trace, and the loop goes on.
     */
    public class TimeThread extends Thread {
        @Override
        public void run() {
            isGetchecknum = false;
            for (int i = 60; i >= 0; i--) {
                // Message.obtain takes a message from the shared pool; each one is handed to the
                // handler by sendMessage and not used again here.
                Message message = Message.obtain();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                message.arg1 = i;
                handler.sendMessage(message);
            }
            // This is set only after the 0 message has been queued, so a new request is allowed
            // from roughly the moment the button label is restored.
            isGetchecknum = true;
        }
    }
}
