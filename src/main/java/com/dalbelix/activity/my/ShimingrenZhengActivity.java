/*
 * Lets a logged-in user submit a real name and ID card number, then reloads the profile and
 * closes. initializeViews prefills both fields from the in-memory login bean. A click on the
 * submit button validates the input and calls postData. A success code from that request triggers
 * getMyinfo, whose reply replaces both the saved login JSON and the in-memory bean before the
 * screen ends with RESULT_OK. Without a login bean, submitting opens LogingActivity instead.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.loging.LogingActivity;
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
 * 实名认证
 */
public class ShimingrenZhengActivity extends BaseHidesoftActivity {
	private View ztlview;
	private EditText name, shenfenzheng;

	@Override
	protected void setContentview() {
		setContentView(R.layout.shimingrenzheng_layout);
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
		// On API 19 and above the placeholder view is resized to the status bar height; below that
		// it keeps its layout size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getStatusBarHeight()));
		}

		name = (EditText) findViewById(R.id.name);
		shenfenzheng = (EditText) findViewById(R.id.shenfenzheng);
		// Without a logged-in bean both fields stay empty; each prefilled field also gets its
		// cursor moved to the end of the text.
		if (MyApplication.getmLogingBean() != null) {
			if (TextUtil.isValidate(MyApplication.getmLogingBean().realName)) {
				name.setText(MyApplication.getmLogingBean().realName);
				name.setSelection(MyApplication.getmLogingBean().realName.length());
			}
			if (TextUtil.isValidate(MyApplication.getmLogingBean().identificationCards)) {
				shenfenzheng.setText(MyApplication.getmLogingBean().identificationCards);
				shenfenzheng.setSelection(MyApplication.getmLogingBean().identificationCards.length());
			}

		}
	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void initializeonclick() {
		findViewById(R.id.tijiao).setOnClickListener(this);
		findViewById(R.id.acbar_back_on).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acbar_back_on:
			finish();
			break;
		case R.id.tijiao:
			if (MyApplication.getmLogingBean() != null) {
				// The checks run in order, and the first failing one returns before any request is
				// sent.
				if (!TextUtil.isValidate(name.getText().toString())) {
					T.showShort(getApplicationContext(), "姓名不能为空！");
					return;
				}
				if (!TextUtil.isValidate(shenfenzheng.getText().toString())) {
					T.showShort(getApplicationContext(), "身份证号码不能为空！");
					return;
				}
				// Accepts two shapes: 15 digits, or 18 characters whose last may be X or x. Both
				// start with a nonzero digit and carry two-digit month and day slots, so a
				// 16-digit entry fails both alternatives.
				if (!shenfenzheng
						.getText()
						.toString()
						.matches(
								"(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)")) {
					T.showShort(getApplicationContext(), "身份证格式不正确！");
					return;
				}
				// The user id comes from the login bean, not the form, and the field text is sent
				// without trimming.
				postData(MyApplication.getmLogingBean().id, name.getText().toString(), shenfenzheng.getText().toString());
			} else {
				T.showShort(getApplicationContext(), "亲，请先登录！");
				startActivity(LogingActivity.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取个人信息
	 */
	private void getMyinfo(final String userid) {
		HttpManger.getIns().get("http://203.0.113.10:8081/demoApp/user/loadAppUserInfo/" + userid, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so the screen closes with RESULT_OK even
				// when the profile reload did not succeed.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only reCode 201 updates anything. The data string is saved under
					// loginfostring, and the same string is parsed into the bean, so both copies
					// match.
					if (response.getInt("reCode") == 201) {
						SharePreHelper.getIns().saveShrepreValue("loginfostring", response.getString("data"));
						LogingBean mLogingBean = (JsonParser.deserializeByJson(response.getString("data"), LogingBean.class));
						MyApplication.setmLogingBean(mLogingBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 实名认证
	 */
	private void postData(final String userId, String realName, String idCard) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("realName", realName);
		params.put("idCard", idCard);
		HttpManger.getIns().post("http://203.0.113.10:8081/demoApp/user/updateAuthentication", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog covers this request only; the follow-up getMyinfo call opens
				// no dialog of its own.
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
					// Any code other than 201 shows the server's codeTxt text and leaves the
					// screen open for another try.
					if (response.getInt("reCode") == 201) {
						T.showShort(getApplicationContext(), "提交成功！");
						getMyinfo(userId);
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
				T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
			}
		});
	}
}
