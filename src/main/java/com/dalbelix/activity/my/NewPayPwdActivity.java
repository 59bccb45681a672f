/*
 * Lets the logged-in user set a payment password by entering a phone number, requesting an SMS
 * verification code and then submitting phone, code and new password to the server. onClick checks
 * the fields before either request is sent. Requesting a code also starts a TimeThread, which
 * posts one message per second to the Handler assigned in initializeData so the button can show
 * the seconds left. The isGetchecknum flag is shared by the UI thread and TimeThread and blocks
 * new code requests while a countdown runs. A watcher on the password field strips any character
 * other than letters, digits and underscore as it is typed.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPayPwdActivity extends BaseHidesoftActivity {
    private EditText phonenumber, checknumber, password;
    private Button getchecknum;
    private TextView acbar_title_on;
    private View ztlview;
    private Handler handler;

    /**
     * Read once when the activity object is constructed; addPayPassword sends this value, while
     * getChecknumber reads the login bean again when it is called.
     */
    private String uid = MyApplication.getmLogingBean().id;

    /**
     * True while no countdown runs: TimeThread clears it when it starts and sets it again after
     * its last tick, and onClick requests a code only while it is true.
     */
    boolean isGetchecknum=true;

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking for this screen, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.new_pay_pwd_ac);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, gives the placeholder view the status bar's height so the
            // content starts below the bar under the immersive layout.
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));// 方法设置状态栏高度
        }
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        phonenumber = (EditText) findViewById(R.id.phonenumber);
        checknumber = (EditText) findViewById(R.id.checknumber);
        password = (EditText) findViewById(R.id.oldpassword);
        getchecknum = (Button) findViewById(R.id.getchecknum);

        acbar_title_on.setText("设置支付密码");
        password.addTextChangedListener(new TextWatcher() {
            // Last filtered text, which lets afterTextChanged recognise the callback caused by its
            // own setText.
            private String tmp = "";
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // setText(tmp) fires this watcher again, but then input equals tmp and nothing is
                // rewritten, which ends the cycle; typing "ab中" leaves "ab" and shows the warning
                // once for the rejected character.
                if (!input.equals(tmp)) {
                    StringBuffer sb = new StringBuffer();

                    // keep only letters, digits and underscore
                    for (int i = 0; i < input.length(); i++) {

                        if ("qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM0123456789_".indexOf(input.charAt(i)) >= 0) {
                            sb.append(input.charAt(i));
                        } else {
                            T.showShort(getApplicationContext(),"密码不能为中文，只允许英文字母（大小写区分）、数字、_");
                        }
                    }
                    tmp = sb.toString();
                    password.setText(tmp);
                    // setText resets the cursor, so it is moved back to the end of the filtered
                    // text.
                    password.setSelection(tmp.length());
                    password.invalidate();
                }
            }
        });

    }

    @Override
    protected void initializeData() {
        getchecknum.setBackgroundResource(R.drawable.circle_btn_loging_yellow);
         handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // arg1 holds the seconds left, from 60 down to 0; each tick greys the button, and
                // the tick with 0 restores the request label and the yellow background.
                int seconds=msg.arg1;
                getchecknum.setText( "剩余时间"+seconds+"秒");
                getchecknum.setBackgroundResource(R.drawable.circle_btn_loging);
                if(seconds==0){
                    getchecknum.setText( "获取验证码");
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
                // Both buttons validate the phone number the same way: first that it is not empty,
                // then its format through checkPhoneNumber.
                if (!TextUtil.isValidate(phonenumber.getText().toString())) {
                    T.showShort(getApplicationContext(), "手机号码不能为空！");
                    return;
                }
                if (!checkPhoneNumber(phonenumber.getText().toString())) {
                    T.showShort(getApplicationContext(), "请输入正确的手机号码!");
                    return;
                }
                // During a countdown the click is ignored without a message; otherwise the code is
                // requested and the 60-second countdown starts at once, without waiting for the
                // server reply.
                if(isGetchecknum){
                    getChecknumber(phonenumber.getText().toString());
                    new TimeThread().start();
                }
                break;
            case R.id.qure:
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
                if (!TextUtil.isValidate(password.getText().toString())) {
                    T.showShort(getApplicationContext(), "密码不能为空！");
                    return;
                }
                // Counts characters after the watcher's filter, so "abc_12" (6) passes and "abc12"
                // (5) is rejected.
                if (password.getText().toString().length() < 6) {
                    T.showShort(getApplicationContext(), "密码长度不能少于6位数！");
                    return;
                }

                addPayPassword(phonenumber.getText().toString(),checknumber.getText().toString(),password.getText().toString());
                break;

        }

    }

    private void getChecknumber(String number) {
        RequestParams params = new RequestParams();
        params.put("phone",number);

        // The user id is appended to the path and the phone number is sent as a parameter; a
        // reCode of 201 means the code was sent, and any other value shows the server's codeTxt.
        HttpManger.getIns().get("http://203.0.113.1:8081/souguangApp/main/sendBindPhoneCode/"+MyApplication.getmLogingBean().id, params, new JsonHttpResponseHandler(){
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
                    if(response.getInt("reCode")==201){
                        T.showShort(getApplicationContext(),"验证码发送成功，注意查收！");

                    }else{
                        T.showShort(getApplicationContext(),response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showShort(getApplicationContext(),"网络不稳定，请稍后重试！");
            }
        });
    }

    /**
     * Posts phone, code and password for uid; on reCode "201" it confirms and closes the activity,
     * otherwise it shows codeTxt, and on a network failure the screen stays open with a retry
     * message.
     */
    void addPayPassword(String phone,String verificationCode, String password) {

        RequestParams params = new RequestParams();

        params.put("phone",phone);
        params.put("verificationCode",verificationCode);
        params.put("password",password);
        HttpManger.getIns().post("http://203.0.113.1:8081/souguangApp/user/addPayPassword/"+uid,params,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop", response.toString());
                try {
                    if (response.getString("reCode").equals("201")) {
                        T.showShort(getApplicationContext(), "设置支付密码成功");
                       finish();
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
                Log.i("fistShop", "设置支付密码结束");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("fistShop","设置支付密码开始");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("fistShop", "网络请求失败，请检查网络错误");
                T.showLong(getApplicationContext(),"网络不稳定，请稍后重试！");
            }
        });
    }

    /**
     * Counts down 60 seconds before another verification code may be requested.
     */
    public class TimeThread extends Thread {

        @Override
        public void run() {
            isGetchecknum=false;

            // Counts i from 60 down to 0 inclusive, which is 61 messages; because the sleep comes
            // before each send, 60 appears after about one second and 0 after about 61.
            for(int i=60;i>=0;i--){

                // Message.obtain takes a message from the shared pool instead of allocating a new
                // one.
                Message message=Message.obtain();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                message.arg1=i;
                // Sent from this background thread; the Handler was created on the UI thread, so
                // the button is updated on that thread.
                handler.sendMessage(message);
            }
            isGetchecknum=true;
        }
    }

}
