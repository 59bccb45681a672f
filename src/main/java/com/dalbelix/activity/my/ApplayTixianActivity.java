/*
 * Runs the withdrawal screen: it shows the withdrawable balance, loads the user's bank cards and
 * shows the first one, and lets another card be picked through a "changeinfo" broadcast.
 * Submitting checks the amount, the balance and the chosen card, asks for the payment password in
 * a full-screen popup, then posts the withdrawal. The selected card id lives in bangId, and only
 * upData writes it. upData runs from both the card-list response and the broadcast receiver. The
 * amount field's watcher keeps the input a money value before any of these checks read it.
 */
package com.dalbelix.activity.my;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.loging.AgreementActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.main.MyFragment;
import com.dalbelix.bean.AgreementEnum;
import com.dalbelix.bean.BankCartListBean;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请提现
 *
 */

public class ApplayTixianActivity extends BaseHidesoftActivity {
	private View ztlview;
	private Button acbar_rightbtn_on;
	private TextView curyue;
	private EditText input_money;
	private TextView type;
	private TextView carnum;
	private ImageView bankpic;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Id of the card the withdrawal goes to; it stays null until upData runs, and submitting is
	 * refused while it is not valid.
	 */
	private String bangId;
	/**
	 * The card-list response is appended here with addAll, and only the first element is
	 * displayed.
	 */
	private List<BankCartListBean> bankCartListBeans = new ArrayList<>();

	@Override
	protected void setContentview() {
		setContentView(R.layout.applytixian_ac_layout);
		setImmerseLayout();
		// Registers this activity with the application-wide SysApplication instance.
		SysApplication.getInstance().addActivity(this);
	}
	public void onResume() {
		super.onResume();
		// The analytics session calls here and in onPause are paired with the activity's visible
		// lifecycle.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void initializeViews() {
		ztlview = findViewById(R.id.ztlview);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat and later the placeholder view is sized to the status bar height, so
			// content starts below the immersive status bar set in setContentview.
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
		curyue = (TextView) findViewById(R.id.curyue);
		input_money = (EditText) findViewById(R.id.input_money);
		type = (TextView) findViewById(R.id.type);
		carnum = (TextView) findViewById(R.id.carnum);
		bankpic = (ImageView) findViewById(R.id.bankpic);
		if (MyApplication.getmLogingBean()!=null){
			// The balance is shown with a ￥ prefix, falling back to "￥0.00" when withdrawMoney is
			// not valid.
			curyue.setText(TextUtil.isValidate(MyApplication.getmLogingBean().withdrawMoney)?"￥"+MyApplication.getmLogingBean().withdrawMoney
					:"￥0.00");
		}
		input_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each setText below fires this watcher again, so it runs until the text is
				// stable. Trace for "12.345": the dot is at 2, 6 - 1 - 2 = 3 > 2, so the text
				// becomes subSequence(0, 5) = "12.34".
				if(s.toString().contains(".")){
					// 小数点后最多保留两位
					if(s.length() - 1 - s.toString().indexOf(".") > 2){//判定长度
						s = s.toString().subSequence(0,s.toString().indexOf(".") +3);
						input_money.setText(s);
						input_money.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor after the dot.
				if(s.toString().trim().substring(0).equals(".")){
					s = "0"+s;
					input_money.setText(s);
					input_money.setSelection(2);
				}
				// A leading zero not followed by a dot is collapsed: "05" becomes "0". This keeps
				// amounts such as "007" out of the field.
				if(s.toString().startsWith("0")&&s.toString().trim().length()>1){
					if(!s.toString().substring(1, 2).equals(".")){
						input_money.setText(s.subSequence(0, 1));
						input_money.setSelection(1);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The receiver is registered here and unregistered in onDestroy, so the two calls stay
		// paired over the activity's life.
		registBroadeservice();
	}
	@Override
	protected void initializeData() {
		getDataFromNet();
	}

	private void registBroadeservice() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("changeinfo");
		registerReceiver(receiveBroadCast, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiveBroadCast);
	}
	@Override
	protected void initializeonclick() {
		findViewById(R.id.acbar_back_on).setOnClickListener(this);
		findViewById(R.id.acbar_rightbtn_on).setOnClickListener(this);
		findViewById(R.id.quretixian).setOnClickListener(this);
		findViewById(R.id.choicebank).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.acbar_back_on:
				finish();
				break;
			case R.id.acbar_rightbtn_on:
				// Opens the withdrawal agreement text, passing the enum's description and name.
				AgreementActivity.StartActivityForResult(this, AgreementEnum.withdrawals.discription, AgreementEnum.withdrawals.name());
				break;
			case R.id.choicebank:
				// Request code 129 with the "tixian" extra opens the card list. onActivityResult
				// only calls super, so the shown card changes only through upData.
				startActivityForResult(new Intent(getApplicationContext(), MybrankActivity.class)
						.putExtra("tixian", "tixian"), 129);
				break;
			case R.id.quretixian:
				if (!TextUtil.isValidate(input_money.getText().toString())) {
					T.showShort(getApplicationContext(), "请输入提现金额！");
					return;
				}
				// The watcher limits input to two decimals, so these four strings cover the zero
				// amounts that can still be typed.
				if (input_money.getText().toString().equals("0") || input_money.getText().toString().equals("0.") ||
						input_money.getText().toString().equals("0.0") || input_money.getText().toString().equals("0.00")) {
					T.showShort(getApplicationContext(), "请输入提现金额！");
					return;
				}
				if (TextUtil.isValidate(MyApplication.getmLogingBean().withdrawMoney)) {
					BigDecimal balance = new BigDecimal(MyApplication.getmLogingBean().withdrawMoney);
					BigDecimal amount = new BigDecimal(input_money.getText().toString());
					// compareTo returns -1 when the balance is smaller. With balance 100.00 and
					// amount 100.01 the request stops here, while equal values pass.
					if (balance.compareTo(amount) == -1) {
						T.showShort(getApplicationContext(), "余额不足！");
						return;
					}
					if (!TextUtil.isValidate(bangId)) {
						T.showShort(getApplicationContext(), "请选择银行卡！");
						return;
					}
					@SuppressLint("InflateParams")
					View popview = getLayoutInflater().inflate(R.layout.yue_pay_popwindow_layout, null);
					// A full-screen, focusable popup with a background drawable, so touching
					// outside it closes it and the password field can get the keyboard.
					final PopupWindow popupWindow = new PopupWindow(popview, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setOutsideTouchable(true);
					popupWindow.setFocusable(true);
					popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
					final EditText password = (EditText) popview.findViewById(R.id.password);
					final View quxiao = popview.findViewById(R.id.quxiao);
					quxiao.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});
					View queren = popview.findViewById(R.id.queren);
					queren.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The popup closes and the request is sent only when a password was
							// typed. An empty password keeps the popup open.
							if (TextUtil.isValidate(password.getText().toString())) {
								popupWindow.dismiss();
								tiXian(MyApplication.getmLogingBean().id, input_money.getText().toString(), bangId, password.getText().toString());
							} else {
								T.showShort(getApplicationContext(), "亲，密码不能为空！");
							}
						}
					});
				} else {
					// A balance that is missing or not valid is treated as insufficient.
					T.showShort(getApplicationContext(), "余额不足！");
				}
				break;
		}
	}
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The card comes from the serializable "ischange" extra. Any other type, or a missing
			// extra, gives null and the broadcast is ignored.
			BankCartListBean bankCard = intent.getSerializableExtra("ischange") instanceof BankCartListBean ? (BankCartListBean) intent.getSerializableExtra("ischange") : null;
			if (bankCard != null) {
				if (MyApplication.getmLogingBean()!=null){
					upData(bankCard);
				}else{
					// Without a logged-in user, the receiver opens the login screen instead of
					// changing the card.
					startActivity(LogingActivity.class);
					T.showShort(getApplicationContext(), "亲，请先登录！");
				}
			}
		}
	}

	private void upData(BankCartListBean bankCartListBean) {
		bangId=bankCartListBean.getId();
		type.setText(TextUtil.isValidate(bankCartListBean.getBankName()) ? bankCartListBean.getBankName() : "");
		// Only the last four digits are shown: "6222020012345678" becomes "**** **** *** 5678".
		carnum.setText(TextUtil.isValidate(bankCartListBean.getCardNumber()) ? "**** **** *** " +bankCartListBean.getCardNumber().substring(bankCartListBean.getCardNumber().length() - 4, bankCartListBean.getCardNumber().length()): "");
		// Concatenating with "" turns a null URL into the text "null" rather than passing null.
		// The app icon is the placeholder image.
		GlideUtils.disPlayimageDrawable(this, "" + bankCartListBean.getBankUrl(), bankpic, R.drawable.app_icon);
	}
	private void getDataFromNet() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", MyApplication.getmLogingBean().id);
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/bankCard/list", requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}
			@Override
			public void onStart() {
				super.onStart();
				// The isFirst flag limits the loading dialog to the first request that starts.
				if (isFirst) {
					showLoadingDialog();
					isFirst = false;
				}

			}

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("fistShop", response.toString());
				try {
					// Success is reCode "201" compared as a string here, while tiXian reads reCode
					// as an int.
					if (response.getString("reCode").equals("201")) {
						bankCartListBeans.addAll(JSON.parseArray(response.getString("data"), BankCartListBean.class));
						if (TextUtil.isValidate(bankCartListBeans)){
							// After a successful load the first card is preselected, which also
							// sets bangId.
							upData(bankCartListBeans.get(0));
						}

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
				T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
			}


		});
	}
	private void tiXian(String userId, String money, String bankCard, String password) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("money", money);
		requestParams.put("bankCard.id", bankCard);
		requestParams.put("password", password);
		// The form keys userId, money, bankCard.id and password carry the amount text exactly as
		// typed and the card id chosen in upData.
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/withdraw/add", requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				closeLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int reCode = response.getInt("reCode");
					if (reCode == 201) {
						T.showShort(getApplicationContext(), "提现申请成功！");
						// Tells MyFragment that data changed, then closes this screen.
						MyFragment.NotifyChange(ApplayTixianActivity.this);
						finish();
					} else if (reCode == 1009) {
						T.showShort(getApplicationContext(), response.getString("codeTxt"));
						startActivity(NewPayPwdActivity.class);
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
