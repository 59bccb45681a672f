/*
 * Screen for resetting the pay password: the user enters a phone number, requests an SMS
 * verification code, then submits the code with the old and new passwords. initializeViews binds
 * the fields and adds watchers that strip disallowed characters from both password boxes, and
 * initializeData builds the Handler that draws the countdown on the code button. onClick checks
 * the input, then either calls getChecknumber and starts a TimeThread that posts one message per
 * second to that Handler, or calls updatePassword. updatePassword closes the screen when the
 * server answers reCode 201. The isGetchecknum flag, shared by the click handler and TimeThread,
 * blocks a new code request while a countdown runs.
 */
package com.dalbelix.activity.my;

import android.content.Context;
import android.content.Intent;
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

public class PayPwdActivity extends BaseHidesoftActivity {
	private TextView acbar_title_on;
	private Button getchecknum;
	private EditText phonenumber, checknumber, oldpassword, newpassword, newpasswordagain;
	private String type;
	private Handler handler;
	/**
	 * False from the start of a TimeThread run until its last message is sent; onClick only
	 * requests a code while this is true.
	 */
	boolean isGetchecknum = true;
    private View ztlview;
	/**
	 * Read once when the activity object is constructed, so a logged-in bean must already exist;
	 * updatePassword uses this copy, while getChecknumber reads the id again at call time.
	 */
	private String uid =  MyApplication.getmLogingBean().id;

	@Override
	protected void setContentview() {
		setContentView(R.layout.pay_pwd_ac);
		setImmerseLayout();
		SysApplication.getInstance().addActivity(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Starts ResetPasswordActivity, not this screen, passing type as the "type" extra; nothing in
	 * this class reads the type field.
	 */
	public static void StartActivity(Context context, String type) {
		Intent resetPasswordIntent = new Intent(context,
				ResetPasswordActivity.class);
		resetPasswordIntent.putExtra("type", type);
		context.startActivity(resetPasswordIntent);
	}

	protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
		acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
		phonenumber = (EditText) findViewById(R.id.phonenumber);
		checknumber = (EditText) findViewById(R.id.checknumber);
		oldpassword = (EditText) findViewById(R.id.oldpassword);
		newpassword = (EditText) findViewById(R.id.newpassword);
		newpasswordagain = (EditText) findViewById(R.id.newpasswordagain);
		getchecknum = (Button) findViewById(R.id.getchecknum);
		// Filters the new password as it is typed, keeping only ASCII letters, digits and
		// underscore.
		newpassword.addTextChangedListener(new TextWatcher() {
			private String tmp = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String input = s.toString();
				// setText below fires this watcher again with the filtered text; since that equals
				// tmp, the second call returns here instead of looping.
				if (input.equals(tmp)) {
					return;
				}
				String regex = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM0123456789_";
				StringBuffer sb = new StringBuffer(); // 过滤后的结果
				// 限制输入条件
				for (int i = 0; i < input.length(); i++) {
					char c = input.charAt(i);
					// Example: typing "ab中1" keeps "ab1" and shows the toast once for the single
					// rejected character.
					if (regex.indexOf(c) >= 0) {
						sb.append(input.charAt(i));
					}else{
						T.showShort(PayPwdActivity.this.getApplicationContext(), "密码不能为中文，只允许英文字母（大小写区分）、数字、_");
					}
				}
				tmp = sb.toString();
				newpassword.setText(tmp);
				// Moves the cursor to the end, because replacing the text would otherwise leave it
				// at the start.
				newpassword.setSelection(tmp.length());
				newpassword.invalidate();
			}
		});
		// Same filter for the old password, with its own tmp so the two watchers do not disturb
		// each other.
		oldpassword.addTextChangedListener(new TextWatcher() {
			private String tmp = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String input = s.toString();
				if (input.equals(tmp)) {
					return;
				}
				String regex = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM0123456789_";
				StringBuffer sb = new StringBuffer(); // 过滤后的结果
				// 限制输入条件
				for (int i = 0; i < input.length(); i++) {
					char c = input.charAt(i);
					if (regex.indexOf(c) >= 0) {
						sb.append(input.charAt(i));
					}else{
						T.showShort(PayPwdActivity.this.getApplicationContext(), "密码不能为中文，只允许英文字母（大小写区分）、数字、_");
					}
				}
				tmp = sb.toString();
				oldpassword.setText(tmp);
				oldpassword.setSelection(tmp.length());
				oldpassword.invalidate();
			}
		});
	}

	protected void initializeData() {
		acbar_title_on.setText("重置支付密码");
		getchecknum.setBackgroundResource(R.drawable.circle_btn_loging_yellow);
		// Runs on the main thread, so TimeThread can change the button only by sending messages
		// here; this handler must exist before the first code request.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// arg1 holds the seconds left, counting from 60 down to 0.
				int seconds = msg.arg1;
				getchecknum.setText("剩余时间" + seconds + "秒");
				getchecknum
						.setBackgroundResource(R.drawable.circle_btn_loging);
				// The last message (0) puts back the request label and the yellow background that
				// showed the button was ready.
				if (0 == seconds) {
					getchecknum.setText("获取验证码");
					getchecknum
							.setBackgroundResource(R.drawable.circle_btn_loging_yellow);
				}

				super.handleMessage(msg);
			}
		};
	};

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
		case R.id.getchecknum: {
			if (!TextUtil.isValidate(phonenumber.getText().toString())) {
				T.showShort(getApplicationContext(), "手机号码不能为空！");
				return;
			}
			if (!checkPhoneNumber(phonenumber.getText().toString())) {
				T.showShort(getApplicationContext(), "请输入正确的手机号码!");
				return;
			}
			// When a countdown is running the tap is ignored silently, so a second code request or
			// a second thread is never started.
			if (isGetchecknum) {
				getChecknumber(phonenumber.getText().toString());
				TimeThread timethread = new TimeThread();
				timethread.start();
			}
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
			if (!TextUtil.isValidate(oldpassword.getText().toString())) {
				T.showShort(getApplicationContext(), "密码不能为空！");
				return;
			}
			if (!TextUtil.isValidate(newpassword.getText().toString())) {
				T.showShort(getApplicationContext(), "新密码不能为空！");
				return;
			}
			// Only the new password has a minimum length of 6; the old one just has to be
			// non-empty.
			if (newpassword.getText().toString().length() < 6) {
				T.showShort(getApplicationContext(), "密码长度不能少于6位数！");
				return;
			}
			// Compared only after the length check, so a too-short pair reports length first.
			if (!newpasswordagain.getText().toString()
					.equals(newpassword.getText().toString())) {
				T.showShort(getApplicationContext(), "两次密码不一致，请重新输入！");
				return;
			}
			updatePassword(phonenumber.getText().toString(), checknumber
					.getText().toString(), oldpassword.getText().toString(),
					newpassword.getText().toString());
			break;
		}
	}

	/**
	 * Each request button tap that passes the checks starts a new thread of this class, which
	 * drives the countdown.
	 */
	public class TimeThread extends Thread {
		public void run() {
			isGetchecknum = false;
			// Sleeps before sending each value, so 60 appears about one second after the tap and 0
			// about 61 seconds after it; an interrupt only skips that wait.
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

			// Allows code requests again only after the final 0 message has been queued.
			isGetchecknum = true;

		}
	}

	private void getChecknumber(String phone) {

		RequestParams params = new RequestParams();

		params.put("phone", phone);
		// Sends the phone number as a GET query parameter, and the path ends with the logged-in
		// user's id.
		HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/"
				+ "main/sendBindPhoneCode/"+ MyApplication.getmLogingBean().id, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						PayPwdActivity.this.showLoadingDialog();

					}

					@Override
					public void onFinish() {
						super.onFinish();
						PayPwdActivity.this.closeLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// getInt also accepts a numeric string, so both 201 and "201" count as
							// success; any other code shows the server's codeTxt.
							if (response.getInt("reCode") == 201) {
								T.showShort(getApplicationContext(), "验证码发送成功，注意查收！");

							} else {
								T.showShort(getApplicationContext(),
										response.getString("codeTxt"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
					}
				});

	}

	void updatePassword(String phone, String verificationCode, String oldPassword,
							String newPassword) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("verificationCode", verificationCode);
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);

		// Posts the four form fields; unlike the code request, this one shows no loading dialog
		// and only logs its start and finish.
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/updatePayPassword/"+uid, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("fistShop", response.toString());
						try {
							// getString turns a numeric reCode into text, so this matches the same
							// 201 answer as the code request.
							if(response.getString("reCode").equals("201")){
								T.showShort(getApplicationContext(), "重置成功");
								// Closes the screen only on success, so after an error the user
								// can correct the fields and submit again.
								finish();
							}else {
								T.showShort(getApplicationContext(), response.getString("codeTxt"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.i("fistShop", "更新支付密码成功结束");
					}

					@Override
					public void onStart() {
						super.onStart();
						Log.i("fistShop","更新支付密码成功开始");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i("fistShop","网络请求失败，请检查网络错误");
						T.showLong(getApplicationContext(),"网络不稳定，请稍后重试！");
					}
				});
	}
}
