/*
 * A password-reset screen for a phone number: the user asks for a verification code, then sends a
 * new password together with that code. The "get code" button sends a GET request and starts a
 * TimeThread, which posts one message per second to the handler to run a 60-second countdown on
 * the button. The isGetchecknum flag, shared between that thread and the click handler, blocks new
 * code requests while the countdown runs. The handler is created in initializeData, so that method
 * must run before any click can start the countdown. The confirm button checks every field in
 * order before posting the reset, and the screen closes on a 201 reply code.
 */
package com.dalbelix.activity.loging;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.view.water.WaterButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  查询密码
 */
public class FindPasswordActivity extends BaseHidesoftActivity{
	
	private View ztlview;
	private TextView actitle;
	private ImageView acrightpic;
	private ImageView acback;
	private WaterButton acrightbtn;
	private EditText phonenum;
	private EditText checknum;
	private EditText password;
	private EditText passwordagain;
	private WaterButton regist;
	private WaterButton getchecknum;
	
	/**
	 * Runs on the thread that created it and receives countdown messages from TimeThread, so the
	 * button can be changed from the worker thread's loop.
	 */
	private Handler handler;
	/**
	 * True when no countdown is running; TimeThread sets it false at the start of run and back to
	 * true once it has posted 0.
	 */
	boolean isGetchecknum = true;
	@Override
	protected void setContentview() {
		setContentView(R.layout.regist_ac_layout);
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
		acrightpic = (ImageView) findViewById(R.id.acbar_rightpic_on);
		acback = (ImageView) findViewById(R.id.acbar_back_on);
		acrightbtn = (WaterButton) findViewById(R.id.acbar_rightbtn_on);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight());
			ztlview.setLayoutParams(layoutParams);
		}
		// The registration layout is reused, so the invite rows are hidden here and the service
		// row a few lines below.
		findViewById(R.id.invite_lin).setVisibility(View.GONE);
		findViewById(R.id.invite_lin_view).setVisibility(View.GONE);
		
		phonenum = (EditText) findViewById(R.id.phonenumber);
		checknum = (EditText) findViewById(R.id.checknum);
		password = (EditText) findViewById(R.id.setpass);
		passwordagain = (EditText) findViewById(R.id.setpassagain);
		regist = (WaterButton) findViewById(R.id.regist);
		getchecknum = (WaterButton) findViewById(R.id.getchecknum);
		findViewById(R.id.servicelin).setVisibility(View.GONE);
		password.addTextChangedListener(new TextWatcher() {
			// Holds the last filtered text. Calling setText below fires afterTextChanged again; on
			// that pass str equals tmp, so nothing more is done and the watcher does not loop.
			private String tmp = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Keeps only ASCII letters, digits and underscore, and shows the warning once for
				// each rejected character. For example, "ab-c" becomes "abc" and the cursor moves
				// to the end (index 3).
				if (!str.equals(tmp)) {
					StringBuffer sb = new StringBuffer();
					for (int j = 0; j < str.length(); j++) {
						if ( "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM0123456789_".indexOf(str.charAt(j)) >= 0){
							sb.append(str.charAt(j));
						} else {
							T.showShort(getApplicationContext(), "密码不能为中文，只允许英文字母（大小写区分）、数字、_");
						}
					}
					tmp = sb.toString();
					password.setText(tmp);
					password.setSelection(tmp.length());
					password.invalidate();
				}
			}
		});
	}

	@Override
	protected void initializeData() {
		actitle.setText("找回密码");
		regist.setText("确    定");
		regist.setBackgroundResource(R.drawable.circle_btn_loging_yellow);
		getchecknum.setBackgroundResource(R.drawable.circle_btn_loging_yellow);
		
		handler = new Handler(){
			public void handleMessage(Message msg) { 
				// Seconds left, set by TimeThread in arg1: 60 first, down to 0.
				int seconds = msg.arg1; 
				getchecknum.setText("剩余时间"+seconds+"秒");
				getchecknum.setBackgroundResource(R.drawable.circle_btn_loging);
				// At 0 the button text and yellow background are put back, which tells the user a
				// new code can be requested.
				if(seconds==0){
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
		findViewById(R.id.getchecknum).setOnClickListener(this);
		findViewById(R.id.regist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acbar_back_on:
			 finish();
			break;
		case R.id.getchecknum:
			// Empty-phone and phone-format checks come before the flag test, so invalid input
			// never starts a countdown.
			if(!TextUtil.isValidate(phonenum.getText().toString())){
				T.showShort(getApplicationContext(), "手机号码不能为空！");
				break;
			}
			if(!checkPhoneNumber(phonenum.getText().toString())){
				T.showShort(getApplicationContext(), "请输入正确的手机号码!");
				break;
			}
			// The request and the countdown start only when no countdown is running; a tap during
			// the countdown does nothing.
			if(isGetchecknum){
				getChecknumber(phonenum.getText().toString());
				new TimeThread().start();
			}
			break;
		case R.id.regist:
			if(!TextUtil.isValidate(phonenum.getText().toString())){
				T.showShort(getApplicationContext(), "手机号码不能为空！");
				break;
			}
			if(!checkPhoneNumber(phonenum.getText().toString())){
				T.showShort(getApplicationContext(), "请输入正确的手机号码!");
				break;
			}
			if(!TextUtil.isValidate(checknum.getText().toString())){
				T.showShort(getApplicationContext(), "验证码不能为空！");
				break;
			}
			if(!TextUtil.isValidate(password.getText().toString())){
				T.showShort(getApplicationContext(), "密码不能为空！");
				break;
			}
			// Length is checked on the already-filtered text, so characters removed by the watcher
			// do not count toward the minimum of 6.
			if(password.getText().toString().length()<6){
				T.showShort(getApplicationContext(), "密码长度不能少于6位数！");
				break;
			}
			if(!passwordagain.getText().toString().equals(password.getText().toString())){
				T.showShort(getApplicationContext(), "两次密码不一致，请重新输入！");
				break;
			}
			// Reached only after all six checks pass, in order: phone present, phone format, code
			// present, password present, length of at least 6, and both entries matching.
			resetPasswordPost(phonenum.getText().toString(),password.getText().toString(),checknum.getText().toString());
			break;
		default:
			break;
		}
	}
	//获取验证码
	private void getChecknumber(String username) {
		RequestParams params = new RequestParams();
		params.put("type", "buyer");
		HttpManger.getIns().get("http://203.0.113.1:8081/souguangApp/main/findPassword/" + username, params,new JsonHttpResponseHandler() {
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
							// A reCode of 201 means the code was sent; any other code shows the
							// server's codeTxt. A reply missing either field is only logged.
							if (response.getInt("reCode") == 201) {
								T.showShort(getApplicationContext(), "验证码发送成功，注意查收！");
							} else {
								T.showShort(getApplicationContext(),response.getString("codeTxt"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,errorResponse);
						T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
					}

				});
	}
	//修改密码
	private void resetPasswordPost(String phone,String password,String verificationCode) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", password);
		params.put("verificationCode", verificationCode);
		params.put("type", "buyer");
		HttpManger.getIns().post("http://203.0.113.1:8081/souguangApp/main/confirmResetPassword", params,
				new JsonHttpResponseHandler() {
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
							if (response.getInt("reCode") == 201) {
								T.showShort(getApplicationContext(), "找回密码成功！");
								finish();
							} else {
								T.showShort(getApplicationContext(),response.getString("codeTxt"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,errorResponse);
						T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
					}

				});
	}

	/**
	 * Sleeps one second before each message, so the first message, showing 60, arrives after 1 s
	 * and the 0 message after about 61 s. Each Message comes from Message.obtain.
	 */
	public class TimeThread extends Thread {
		public void run() {   
			isGetchecknum = false;
		    for (int i = 60; i >= 0; i--) {   
		     Message msg = Message.obtain();
		     try {   
		      Thread.sleep(1000);   
		     } catch (InterruptedException e) {   
		      e.printStackTrace();   
		     }   
		     msg.arg1 = i;   
		     handler.sendMessage(msg);   
		    }   
		    isGetchecknum = true;
		   }   
	}	
}
