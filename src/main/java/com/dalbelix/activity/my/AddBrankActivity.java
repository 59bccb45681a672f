/*
 * Lets the user add a bank card: initializeData first builds the bank-picker popup in init and
 * then fetches the bank list into bankInfobeans, which the popup's adapter displays. Choosing a
 * bank sets tv_choice and bankId. The action-bar picture then checks the branch, holder name, card
 * number and bank, and posts them with the logged-in user's id. A success reply shows a toast and
 * returns to MybrankActivity; any other reply shows the server's codeTxt. The two requests share
 * the isFirst flag, so the loading dialog appears only for whichever request starts first.
 */
package com.dalbelix.activity.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.BankInfobean;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 * 
 */
public class AddBrankActivity extends BaseHidesoftActivity {
	private View ztlview;
	private TextView acbar_title_on;

	@Override
	protected void setContentview() {
		setContentView(R.layout.addbrank_ac_layout);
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
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					getStatusBarHeight()));
		}
		acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
		// The right-side action-bar picture is shown here because onClick uses it as the submit
		// button.
		findViewById(R.id.acbar_rightpic_on).setVisibility(View.VISIBLE);
		tv_choice = (TextView) findViewById(R.id.tv_choice);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_name_zhi = (EditText) findViewById(R.id.ed_name_zhi);
		ed_number = (EditText) findViewById(R.id.ed_number);
	}

	@Override
	protected void initializeData() {
		acbar_title_on.setText("添加银行卡");
		init();
		requestBankList();
	}

	@Override
	protected void initializeonclick() {
		findViewById(R.id.acbar_back_on).setOnClickListener(this);
		findViewById(R.id.acbar_rightpic_on).setOnClickListener(this);
		tv_choice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acbar_back_on:
			finish();
			break;
		case R.id.acbar_rightpic_on:

			// The checks run in order: branch, holder name, card number, bank. The first one that
			// fails shows its toast, and break leaves the switch without sending anything.
			if (!TextUtil.isValidate(ed_name_zhi.getText().toString())) {
				T.showShort(AddBrankActivity.this, "请输入支行");
				break;
			}
			if (!TextUtil.isValidate(ed_name.getText().toString())) {
				T.showShort(AddBrankActivity.this, "请输入持卡人姓名");
				break;
			}
			if (!TextUtil.isValidate(ed_number.getText().toString())) {
				T.showShort(AddBrankActivity.this, "请输入卡号");
				break;
			}

			if (!TextUtil.isValidate(bankId)) {
				T.showShort(AddBrankActivity.this, "请选择银行");
				break;
			}
			addBankCard(uid, ed_number.getText().toString(), ed_name
					.getText().toString(), bankId, ed_name_zhi.getText()
					.toString());
			break;
		case R.id.tv_choice:
			// The popup opens at the bottom of the window. Until requestBankList succeeds, its
			// list is empty.
			bankInfoPop.showAtLocation(tv_choice, Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	TextView tv_choice;
	private ListView lv_bank;
	PopupWindow bankInfoPop;
	private List<BankInfobean> bankInfobeans = new ArrayList<>();
	EditText ed_number, ed_name, ed_name_zhi;

	/**
	 * Read once, when the activity instance is constructed, from the login bean. A later change of
	 * login is not seen by this screen.
	 */
	String uid = MyApplication.getmLogingBean().id;
	/**
	 * Null until an item is tapped in the bank popup, so the submit check blocks sending before a
	 * bank is chosen.
	 */
	String bankId;

	/**
	 * Sends the five form fields as request parameters. The bank is sent under the key
	 * "bankName.id", and the branch text under "bankNamez".
	 */
	void addBankCard(String id, String cardNumber, String name,
			String bankNameid, String bankNamez) {

		RequestParams params = new RequestParams();
		params.put("userId", id);
		params.put("cardNumber", cardNumber);
		params.put("name", name);
		params.put("bankName.id", bankNameid);
		params.put("bankNamez", bankNamez);

		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/bankCard/add", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("fistShop", response.toString());
						try {
							// Only a reCode of "201" counts as success. If reCode or codeTxt is
							// missing, getString throws, and the catch only prints the trace, so
							// the user sees no toast.
							if (response.getString("reCode").equals("201")) {
								T.showShort(AddBrankActivity.this
										.getApplicationContext(), "添加银行卡成功");
								Intent intent = new Intent(AddBrankActivity.this, MybrankActivity.class);
								// 回到已存在的银行卡列表页，不重复创建
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// With CLEAR_TOP, if a MybrankActivity is already in the task, the
								// activities above it, this one included, are finished. SINGLE_TOP
								// then hands the intent to that instance's onNewIntent.
								startActivity(intent);
							} else {
								T.showShort(AddBrankActivity.this
										.getApplicationContext(),
										response.getString("codeTxt"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after either success or failure, so the loading dialog is
						// closed in both cases.
						closeLoadingDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						// isFirst is cleared by whichever request starts first. Requests started
						// after that run without a loading dialog.
						if (isFirst) {
							showLoadingDialog();
							isFirst = false;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Any failure reported through this overload shows the same generic
						// network message, whatever the status code.
						T.showLong(AddBrankActivity.this.getApplicationContext(),
								"网络不稳定，请稍后重试！");
					}
				});
	}

	void requestBankList() {
		// Takes no request parameters and is called once, from initializeData.
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/bankCard/banklist", null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("fistShop", response.toString());
						try {
							if (response.getString("reCode").equals("201")) {
								// addAll appends to the list, so calling this method again would
								// duplicate the banks in the list.
								bankInfobeans.addAll(JSON.parseArray(
										response.getString("data"),
										BankInfobean.class));
								adapter.notifyDataSetChanged();
							} else {
								T.showShort(AddBrankActivity.this
										.getApplicationContext(),
										response.getString("codeTxt"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						closeLoadingDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						if (isFirst) {
							showLoadingDialog();
							isFirst = false;
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						T.showLong(AddBrankActivity.this.getApplicationContext(),
								"网络不稳定，请稍后重试！");
					}
				});
	}

	void init() {
		// The popup view is inflated without a parent, so its width and height are set explicitly
		// when the PopupWindow is created below.
		View view = getLayoutInflater().inflate(R.layout.pop_bank, null);
		lv_bank = (ListView) view.findViewById(R.id.lv_bank);
		lv_bank.setAdapter(adapter);
		lv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes bankInfobeans directly. Both the shown name and the
				// id sent on submit come from that entry.
				tv_choice.setText(bankInfobeans.get(position).getBankName());
				bankId = bankInfobeans.get(position).getId();
				bankInfoPop.dismiss();
			}
		});
		adapter.setList(bankInfobeans);

		bankInfoPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being outside-touchable and focusable, with a background drawable set, lets taps outside
		// the popup or the back key dismiss it.
		bankInfoPop.setOutsideTouchable(true);
		bankInfoPop.setFocusable(true);
		bankInfoPop.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(android.R.color.white)));

	}

	/**
	 * Created with a null list when the field initializers run. init supplies bankInfobeans
	 * through setList before the list request is sent.
	 */
	private BaseListAdapter<BankInfobean> adapter = new BaseListAdapter<BankInfobean>(
			null) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, but its child views are looked up again on every
			// call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.pop_lv_item, null);
			}
			ImageView im = (ImageView) convertView.findViewById(R.id.im_bank);
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			// Concatenating with "" always passes a String, which becomes "null" when getBankUrl
			// returns null. app_icon is passed as the drawable argument to GlideUtils.
			GlideUtils.disPlayimageDrawable(AddBrankActivity.this,
					"" + getDatas().get(position).getBankUrl(), im,
					R.drawable.app_icon);
			tv_name.setText(getDatas().get(position).getBankName());
			return convertView;
		}
	};
}
