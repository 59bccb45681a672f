/*
 * Drives the sign-up screen. onClick checks the form fields, asks the server for a verification
 * code by GET and sends the registration by POST through HttpManger. After a code request,
 * TimeThread counts down on a background thread and posts the remaining seconds to the Handler
 * built in initializeData, which relabels the code button on the UI thread. The isGetchecknum
 * flag, shared by onClick and TimeThread, keeps a new code request from starting while a countdown
 * runs. The agreement checkbox is ticked when AgreementActivity returns with result 11 for request
 * 10.
 */
package com.dalbelix.activity.loging;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.AgreementEnum;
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

public class RegistActivity extends BaseHidesoftActivity{
	private View ztlview;
	private TextView actitle;
	private ImageView acrightpic; 
	private ImageView acback; 
	private WaterButton acrightbtn;
	private CheckBox choiceinvite,isagreeservice;
	private EditText xingming,shenfenzheng,invitenumber,phonenum,checknum,password,passwordagain;
	private WaterButton getchecknum;
	private TextView tv_agreement;
	private Handler handler;
	/**
	 * True while no countdown runs. TimeThread clears it when it starts and sets it back after its
	 * loop, so taps during the countdown send no request.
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
		ztlview=findViewById(R.id.ztlview);
		actitle=(TextView)findViewById(R.id.acbar_title_on);
		acrightpic=(ImageView)findViewById(R.id.acbar_rightpic_on);
		acback=(ImageView)findViewById(R.id.acbar_back_on);
		acrightbtn=(WaterButton)findViewById(R.id.acbar_rightbtn_on);
		// The status-bar spacer is sized only on KitKat and later; older versions keep the
		// layout's own height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	           ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
	    }
		choiceinvite=(CheckBox)findViewById(R.id.choiceinvite);
		isagreeservice=(CheckBox)findViewById(R.id.isagreeservice);
		xingming=(EditText)findViewById(R.id.xingming);
		shenfenzheng=(EditText)findViewById(R.id.shenfenzheng);
		invitenumber=(EditText)findViewById(R.id.invitenumber);
		phonenum=(EditText)findViewById(R.id.phonenumber);
		checknum=(EditText)findViewById(R.id.checknum);
		password=(EditText)findViewById(R.id.setpass);
		passwordagain=(EditText)findViewById(R.id.setpassagain);
		getchecknum=(WaterButton)findViewById(R.id.getchecknum);
		
		tv_agreement=(TextView)findViewById(R.id.tv_agreement);
		
		// An invite code passed in the intent under "tuiguangma" fills the invite field with the
		// cursor at its end. If TextUtil.isValidate rejects the value, the field stays as laid
		// out.
		String tuiguangma=getIntent().getStringExtra("tuiguangma");
		if (TextUtil.isValidate(tuiguangma)) {
			invitenumber.setText(tuiguangma);
			invitenumber.setSelection(tuiguangma.length());
		}
	}

	@Override
	protected void initializeData() {
		actitle.setText("注册");
		getchecknum.setBackgroundResource(R.drawable.circle_btn_loging_yellow);
		// Built here on the UI thread, and TimeThread sends to it, so this must run before the
		// first code request. arg1 holds the seconds left. Each message shows the countdown on the
		// circle_btn_loging background; at 0 the original label and the yellow background come
		// back.
		handler = new Handler() {  
            public void handleMessage(Message msg) {  
                int seconds = msg.arg1;
                getchecknum.setText("剩余时间" + seconds+"秒");  
                getchecknum.setBackgroundResource(R.drawable.circle_btn_loging);  
                if (seconds == 0) {  
                	getchecknum.setText("获取验证码");  
                	getchecknum.setBackgroundResource(R.drawable.circle_btn_loging_yellow);  
                }   
                super.handleMessage(msg);  
            }  
        };
        tv_agreement.setText(AgreementEnum.useragreement.discription);

	}

	@Override
	protected void initializeonclick() {
		acback.setOnClickListener(this);
		findViewById(R.id.getchecknum).setOnClickListener(this);
		findViewById(R.id.regist).setOnClickListener(this);
		isagreeservice.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acbar_back_on:
			finish();
			break;
		case R.id.getchecknum:
			// Both phone checks end with a message and return before isGetchecknum is read, so a
			// bad number never starts a countdown.
			if (!TextUtil.isValidate(phonenum.getText().toString())) {
				T.showShort(getApplicationContext(), "手机号码不能为空！");
				return;
			}
			if (!checkPhoneNumber(phonenum.getText().toString())) {
				T.showShort(getApplicationContext(), "请输入正确的手机号码!");
				return;
			}
			// While a countdown is running, the tap does nothing.
			if (isGetchecknum) {
				getChecknumber(phonenum.getText().toString());
				// The countdown starts at once, whether or not the request later succeeds.
				new TimeThread().start();
				}
			
			break;
			case R.id.isagreeservice:
				// The checkbox and the agreement text both open AgreementActivity. The box is set
				// checked in onActivityResult when that screen returns result 11.
				AgreementActivity.StartActivityForResult(this, AgreementEnum.useragreement.discription, AgreementEnum.useragreement.name());
			break;
			case R.id.tv_agreement:
				AgreementActivity.StartActivityForResult(this, AgreementEnum.useragreement.discription, AgreementEnum.useragreement.name());
			break;
		case R.id.regist:
			// Checks run in a fixed order: phone present, phone format, code present, password
			// present, password length, confirmation match, invite code if choiceinvite is ticked,
			// agreement ticked. The first failure shows its message and returns. For example,
			// "abc12" with a matching confirmation stops at the length check because 5 < 6.
			if (!TextUtil.isValidate(phonenum.getText().toString())) {
				T.showShort(getApplicationContext(), "手机号码不能为空！");
				return;
			}
			if (!checkPhoneNumber(phonenum.getText().toString())) {
				T.showShort(getApplicationContext(), "请输入正确的手机号码!");
				return;
			}
			if (!TextUtil.isValidate(checknum.getText().toString())) {
				T.showShort(getApplicationContext(), "验证码不能为空！");
				return;
			}
			if (!TextUtil.isValidate(password.getText().toString())) {
				T.showShort(getApplicationContext(), "密码不能为空！");
				return;
			}
			
			if (password.getText().toString().length()<6) {
				T.showShort(getApplicationContext(), "密码长度不能少于6位数！");
				return;
			}
			if (!passwordagain.getText().toString().equals(password.getText().toString())) {
				T.showShort(getApplicationContext(), "两次密码不一致，请重新输入！");
				return;
			}
			if (choiceinvite.isChecked()&&!TextUtil.isValidate(invitenumber.getText().toString())) {
				T.showShort(getApplicationContext(), "请填写邀请码！");
				return;
			}
			if (!isagreeservice.isChecked()) {
				T.showShort(getApplicationContext(), "请同意首逛软件服务协议！");
				return;
			}
			// The invite field is passed even when choiceinvite is unticked; registPost leaves it
			// out only when it is empty.
			registPost(phonenum.getText().toString(), password.getText().toString(), checknum.getText().toString(), invitenumber.getText().toString(),xingming.getText().toString(),shenfenzheng.getText().toString());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断身份证是否合法且长度为15或18位
	 * @param text
	 * @return
	 */
	public boolean personIdValidation(String text) {
		// matches() must cover the whole string, so only 15 digits, 18 digits, or 17 digits plus a
		// lowercase x pass. "12345678901234567X" with a capital X fails. text must not be null.
		String regx = "[0-9]{17}x";
		String reg1 = "[0-9]{15}";
		String regex = "[0-9]{18}";
		return text.matches(regx) || text.matches(reg1) || text.matches(regex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 10 with result 11 sets the box checked; any other pair leaves it unchanged.
		if (requestCode==10&&resultCode==11) {
			isagreeservice.setChecked(true);
		}
	}
	/**
	 * 获取验证码get请求回调
	 */
	private void getChecknumber(String username) {
		// The phone number is added to the URL path, and type=buyer goes in as a request
		// parameter.
		RequestParams rp = new RequestParams();
		rp.put("type", "buyer");
		HttpManger
				.getIns()
				.get("http://203.0.113.10:8081/app/main/sendRegisterCode/" + username, rp,
						new JsonHttpResponseHandler() {
							public void onStart() {
								super.onStart();
								showLoadingDialog();
							}

							public void onFinish() {
								super.onFinish();
								closeLoadingDialog();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									// A reCode of 201 counts as sent; any other code shows the
									// server's codeTxt. If a field is missing, the JSONException
									// is only printed, so the user sees nothing.
									int reCode = response.getInt("reCode");
									if (reCode == 201) {
										T.showShort(getApplicationContext(),
												"验证码发送成功，注意查收！");
									} else {
										T.showShort(getApplicationContext(),response.getString("codeTxt"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								// A failed request does not stop the countdown, so the button
								// stays locked until it ends.
								T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
							}
						});
	}
	/**
	 * 注册post请求回调
	 */
	private void registPost(String username,String password,String verificationCode,String extemsionCode,String realName,String identificationCards) {
		RequestParams rp = new RequestParams();
		rp.put("username", username);
		rp.put("password", password);
		rp.put("verificationCode", verificationCode);
		// An empty invite code is left out, so the server gets no extemsionCode key at all.
		if (TextUtil.isValidate(extemsionCode)) {
			rp.put("extemsionCode", extemsionCode);
		}
		HttpManger
				.getIns()
				.post("http://203.0.113.10:8081/app/main/appUserRegister", rp,
						new JsonHttpResponseHandler() {
							public void onStart() {
								super.onStart();
								showLoadingDialog();
							}

							public void onFinish() {
								super.onFinish();
								closeLoadingDialog();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Log.i("fistShop", response.toString());
								try {
									int reCode = response.getInt("reCode");
									// On 201 the account name (the phone number) is shown and the
									// screen closes. On any other code the form stays filled so it
									// can be corrected.
									if (reCode == 201) {
										T.showShort(getApplicationContext(),
												"注册成功，您的账号为："+username);
										finish();
									} else {
										T.showShort(getApplicationContext(),response.getString("codeTxt"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
							}
						});
	}
	/**
	 * 开启线程计算获取验证码的剩余时间
	 */
	public class TimeThread extends Thread {  
	    @Override  
	    public void run() {
	    	// The loop runs from 60 down to 0, sending 61 messages, each after a one-second sleep.
	    	// The button shows 60 about a second after the tap and returns to normal after about
	    	// 61 seconds. An interrupted sleep is printed and the loop goes on.
	    	isGetchecknum=false;
	        for (int i = 60; i >= 0; i--) {  
	            Message message = Message.obtain();  
	            try {  
	                Thread.sleep(1000);  
	            } catch (InterruptedException e) {  
	                e.printStackTrace();  
	            }  
	            message.arg1 = i; 
	            // Message.obtain takes each message from the shared pool. Sending through handler
	            // moves the label change onto the thread the handler was created on.
	            handler.sendMessage(message);  
	        } 
	        // Reset only after the last message is sent, so a new request is possible once the
	        // button shows its original label.
	        isGetchecknum=true;
	    }  
	}  

}
