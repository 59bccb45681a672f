/*
 * Shows one user's dynamic wealth-management account and lets them move points and withdraw
 * income. On load it posts a request for the logged-in user's id, parses the reply into an
 * RfLicaiBean, and fills the income labels, a chart of up to seven daily rates, and the labels
 * inside three dialogs. The transfer-in, transfer-out and withdraw dialogs are built once in
 * initializeViews and shown from onClick. Their confirm buttons check the entry against the cached
 * bean, then call licaiInOrOut or incomeOut. On a success reply those calls adjust the cached bean
 * in place and rewrite the labels, without reloading.
 */
package com.dalbelix.activity.my;

import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.RfLicaiBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.view.MyChartView;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态理财
 */
public class DanymicLicaiActivity extends BaseHidesoftActivity {
	/**
	 * Main-screen labels: tv_shouyi, tv_wanfen and tv_leiji are filled with the loaded bean's
	 * income, income rate and total income.
	 */
	TextView tv_licai_type;
	TextView tv_wanfen;
	TextView tv_shouyi;
	TextView tv_leiji;

	/**
	 * tv_zhuanru, tv_zhuanchu and tv_tixian open dialogs, while tv_getMoney shows the balance with
	 * two decimals.
	 */
	TextView tv_zhuanchu;
	TextView tv_zhuanru;
	TextView tv_getMoney;
	TextView tv_tixian;

	/**
	 * Shows constantlyIntegral, the same count that limits transfer out, and is rewritten after
	 * each successful transfer.
	 */
	TextView tv_inscore;

	/**
	 * Each dialog is created once in initializeViews and reused on every click, so entered text
	 * stays between openings.
	 */
	Dialog zhuanruDialog;
	Dialog zhuangchuDialog;
	Dialog tixianDialog;

	/**
	 * Both in and out labels come from the same view id, but each is looked up in its own dialog
	 * instance.
	 */
	private TextView tv_current_point_in;
	private TextView tv_current_point_out;
	/**
	 * Lives inside the withdraw dialog and shows the balance as a raw double, unlike tv_getMoney.
	 */
	private TextView tv_shouyi_jine;

	MyChartView mychart;
	ImageButton ib_back;
	/**
	 * Read when the activity object is constructed, so a login bean must already exist; every
	 * request path ends with this id.
	 */
	private String uid = MyApplication.getmLogingBean().id;

	/**
	 * Null until the load reply succeeds with reCode 201; the confirm buttons send nothing while
	 * it is null, and the transfer and withdraw handlers change it in place.
	 */
	private RfLicaiBean rflicaibean;// 动态理财数据源

	@Override
	protected void setContentview() {
		setContentView(R.layout.danymic_licai_ac);
		setImmerseLayout();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics calls in onResume and onPause are paired so time on this screen is
		// counted.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initializeViews() {
		// On KitKat and later a spacer view is sized to getStatusBarHeight() so content starts
		// below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View ztlview = findViewById(R.id.ztlview);
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
			ztlview.setLayoutParams(lp);
		}
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_shouyi = (TextView) findViewById(R.id.tv_licai_price);
		tv_tixian = (TextView) findViewById(R.id.tv_tixian);
		tv_wanfen = (TextView) findViewById(R.id.tv_wanefn_shouyi);
		tv_leiji = (TextView) findViewById(R.id.tv_leiji_shouyi);
		tv_zhuanru = (TextView) findViewById(R.id.tv_zhuanru);
		tv_zhuanchu = (TextView) findViewById(R.id.tv_zhuanchu);
		mychart = (MyChartView) findViewById(R.id.chart);
		tv_licai_type = (TextView) findViewById(R.id.tv_licai_type);
		tv_getMoney = (TextView) findViewById(R.id.tv_getmoney);
		tv_inscore = (TextView) findViewById(R.id.tv_inscore);
		// The dialogs must exist before the load reply arrives, because that reply writes into
		// tv_current_point_in, tv_current_point_out and tv_shouyi_jine.
		initZhuanchuDialog();
		initZhuanruDialog();
		initTixianDialog();

	}

	@Override
	protected void initializeData() {
		getDataFromNet();
	}

	@Override
	protected void initializeonclick() {
		// The activity itself is the listener; onClick dispatches on the view id.
		ib_back.setOnClickListener(this);
		tv_zhuanru.setOnClickListener(this);
		tv_zhuanchu.setOnClickListener(this);
		tv_wanfen.setOnClickListener(this);
		tv_leiji.setOnClickListener(this);
		tv_tixian.setOnClickListener(this);
	}

	/**
	 * 转入dialog
	 */
	void initZhuanruDialog() {
		zhuanruDialog = new Dialog(this, R.style.CustomDialog);
		// Uses the same layout as the transfer-out dialog; only the button text and the limit
		// checked differ.
		zhuanruDialog.setContentView(R.layout.dialog_licai_zhuanchu);
		tv_current_point_in = (TextView) zhuanruDialog
				.findViewById(R.id.tv_current_point);
		TextView tv_title = (TextView) zhuanruDialog
				.findViewById(R.id.tv_title);
		TextView tv_cancel = (TextView) zhuanruDialog
				.findViewById(R.id.tv_cancel);
		TextView tv_sure_zhuanru = (TextView) zhuanruDialog
				.findViewById(R.id.tv_sure_zhuanru);
		final EditText ed = (EditText) zhuanruDialog.findViewById(R.id.ed);

		tv_sure_zhuanru.setText("转入");
		tv_title.setText("动态理财");
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhuanruDialog.dismiss();
				T.showLong(DanymicLicaiActivity.this, "取消");
			}
		});

		tv_sure_zhuanru.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a loaded bean there is no limit to check, so the click does nothing.
				if (rflicaibean == null) {
					return;
				}
				// The watcher below keeps the text to a positive integer without a leading zero,
				// so valueOf sees only digits; point > 0 is a second guard.
				if (TextUtil.isValidate(ed.getText().toString())) {
					Integer point = Integer.valueOf(ed.getText().toString());
					if (point > 0) {
						// Transfer in is limited by currentIntegral: with 50 available, 30 is sent
						// and 60 shows the not-enough toast.
						if (point <= rflicaibean.getCurrentIntegral()) {
							licaiInOrOut(point, "in");
							// The dialog closes as soon as the request is queued, before any
							// reply.
							zhuanruDialog.dismiss();
						} else {
							T.showShort(DanymicLicaiActivity.this, "可转入积分不够");
						}

					} else {
						T.showShort(DanymicLicaiActivity.this, "输入点积分吧！");
					}

				} else {
					T.showShort(DanymicLicaiActivity.this, "输入点积分吧！");

				}

			}
		});

		ed.addTextChangedListener(new TextWatcher() {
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
				// 只允许正整数，否则清空
				if (!s.toString().matches("^[1-9]\\d*"))
				{
					s.clear();
				}
			}
		});

	}

	/**
	 * 转出dialog
	 */
	void initZhuanchuDialog() {
		zhuangchuDialog = new Dialog(this, R.style.CustomDialog);
		zhuangchuDialog.setContentView(R.layout.dialog_licai_zhuanchu);
		tv_current_point_out = (TextView) zhuangchuDialog
				.findViewById(R.id.tv_current_point);
		TextView tv_title = (TextView) zhuangchuDialog
				.findViewById(R.id.tv_title);
		TextView tv_cancel = (TextView) zhuangchuDialog
				.findViewById(R.id.tv_cancel);
		TextView tv_sure_zhuanru = (TextView) zhuangchuDialog
				.findViewById(R.id.tv_sure_zhuanru);
		final EditText ed = (EditText) zhuangchuDialog.findViewById(R.id.ed);
		tv_title.setText("动态理财");
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhuangchuDialog.dismiss();
				T.showLong(DanymicLicaiActivity.this, "取消");
			}
		});

		tv_sure_zhuanru.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				T.showLong(DanymicLicaiActivity.this, "确定");
				if (rflicaibean == null) {
					return;
				}
				if (TextUtil.isValidate(ed.getText().toString())) {
					Integer point = Integer.valueOf(ed.getText().toString());
					if (point > 0) {
						// Transfer out is limited by constantlyIntegral, the number shown in
						// tv_inscore.
						if (point <= rflicaibean.getConstantlyIntegral()) {
							licaiInOrOut(point, "out");
							zhuangchuDialog.dismiss();
						} else {
							T.showShort(DanymicLicaiActivity.this, "可转出积分不够");
						}

					} else {
						T.showShort(DanymicLicaiActivity.this, "输入点积分吧！");
					}

				} else {
					T.showShort(DanymicLicaiActivity.this, "输入点积分吧！");
				}

			}
		});
		ed.addTextChangedListener(new TextWatcher() {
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
				// Same positive-integer rule as the transfer-in field.
				if (!s.toString().matches("^[1-9]\\d*")) {
					s.clear();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_tixian:
			tixianDialog.show();
			break;
		case R.id.tv_wanefn_shouyi:
		// Both rate labels open the same income detail screen.
		case R.id.tv_leiji_shouyi:
			startActivity(ShouYiDetailActivity.class);
			break;

		case R.id.tv_zhuanchu:
			zhuangchuDialog.show();
			break;
		case R.id.tv_zhuanru:
			zhuanruDialog.show();
			break;
		}
	}

	/**
	 * 提现dialog
	 */
	void initTixianDialog() {
		tixianDialog = new Dialog(this, R.style.CustomDialog);
		// The amount field below takes a decimal amount, checked against the bean's balance.
		tixianDialog.setContentView(R.layout.tixian_dialog);

		TextView tv_title = (TextView) tixianDialog.findViewById(R.id.tv_title);
		TextView tv_cancel = (TextView) tixianDialog
				.findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) tixianDialog
				.findViewById(R.id.tv_sure);
		tv_shouyi_jine = (TextView) tixianDialog
				.findViewById(R.id.tv_shouyi_jine);
		final EditText ed_jine = (EditText) tixianDialog
				.findViewById(R.id.ed_jine);

		// 金额输入限制：最多两位小数，补全开头的小数点，去掉多余的前导0
		ed_jine.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cuts anything past two decimals: "12.345" has 6 − 1 − 2 = 3 digits after the
				// point, so it becomes "12.34" with the cursor at the end.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						ed_jine.setText(s);
						ed_jine.setSelection(s.length());
					}
				}
				// A lone point becomes "0." with the cursor after it.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					ed_jine.setText(s);
					ed_jine.setSelection(2);
				}

				// A leading zero may only be followed by a point: "05" is cut back to "0", while
				// "0.5" is kept. Each setText re-enters this watcher with text that already passes
				// these checks, so the correction stops after one round.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						ed_jine.setText(s.subSequence(0, 1));
						ed_jine.setSelection(1);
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

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tixianDialog.dismiss();
				T.showLong(DanymicLicaiActivity.this, "取消");
			}
		});

		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rflicaibean == null) {
					return;
				}
				if (TextUtil.isValidate(ed_jine.getText().toString())) {
					// Double.valueOf accepts the forms the watcher leaves, such as "0." (0.0) or
					// "12.34"; an amount of 0 sends nothing and leaves the dialog open.
					double money = Double.valueOf(ed_jine.getText().toString());
					if (money > 0) {
						// Limited by the loaded balance: with 10.5, an entry of 10.50 is sent but
						// 10.51 shows the not-enough toast.
						if (money <= rflicaibean.getBalance()) {
							incomeOut(money);
							tixianDialog.dismiss();
						} else {
							T.showShort(DanymicLicaiActivity.this, "可转出金额不够。");
						}
					}

				} else {
					T.showShort(DanymicLicaiActivity.this, "输入点金额吧。");

				}

			}
		});

	}

	/**
	 * 从网络获取动态理财数据
	 */
	void getDataFromNet() {
		// Sent with no parameters; the user id in the path selects the account.
		HttpManger
				.getIns()
				.post("http://203.0.113.10:8081/souguangApp/cf/loadConstantlyFinancing/" + uid, null,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Log.i("fistShop", response.toString());
								try {
									// Only reCode 201 counts as success; any other code shows the
									// server's codeTxt.
									if (response.getString("reCode").equals(
											"201")) {
										// The data field is a JSON string parsed with fastjson
										// into the bean that all later checks and updates use.
										rflicaibean = JSON.parseObject(
												response.getString("data"),
												RfLicaiBean.class);
										if (rflicaibean != null) {
											tv_leiji.setText(rflicaibean
													.getTotalIncome());
											tv_shouyi.setText(rflicaibean
													.getIncome());
											tv_wanfen.setText(rflicaibean
													.getIncomeRate());

											// Concatenating with a string turns the numeric point
											// counts into text for setText.
											tv_inscore
													.setText(""
															+ rflicaibean
																	.getConstantlyIntegral());
											tv_current_point_in
													.setText("可转入积分："
															+ rflicaibean
																	.getCurrentIntegral());
											tv_current_point_out
													.setText("可转出的积分："
															+ rflicaibean
																	.getConstantlyIntegral());
											tv_shouyi_jine.setText("收益余额："
													+ rflicaibean.getBalance());

											// 给chart添加数据，最多取7条
											ArrayList<String> xRowData = new ArrayList<String>();
											ArrayList<Double> yRowData = new ArrayList<Double>();
											if (TextUtil.isValidate(rflicaibean
													.getList())) {
												// Entries are taken in list order and the loop stops
												// at seven, so a list of 10 gives seven x dates and
												// seven y rates; each rate string is parsed with
												// Double.valueOf.
												for (int i = 0; i < rflicaibean
														.getList().size()
														&& i < 7; i++) {
													xRowData.add(rflicaibean
															.getList().get(i)
															.getDate());
													yRowData.add(Double.valueOf(rflicaibean
															.getList().get(i)
															.getIncomeRate()));
												}
											}
											// The chart is only given data when both lists are
											// non-empty; otherwise it is left as it was.
											if (TextUtil.isValidate(xRowData)
													&& TextUtil
															.isValidate(yRowData)) {
												Log.i("fistShop", "xdata="
														+ xRowData.toString());
												Log.i("fistShop",
														"ydata="
																+ yRowData
																		.toString());
												mychart.setData(xRowData,
														yRowData);

											}
											Log.i("fistShop", "xRowData.size="
													+ xRowData.size());
											Log.i("fistShop", "yRowData.size="
													+ yRowData.size());
											// Pattern 0.00 always prints two decimals: a balance
											// of 3.5 shows 3.50, and 0 shows 0.00.
											DecimalFormat df = new DecimalFormat(
													"0.00");
											tv_getMoney
													.setText(df.format(rflicaibean
															.getBalance()));

										}
									} else {
										T.showShort(getApplicationContext(),
												response.getString("codeTxt"));
									}
								} catch (JSONException e) {
									// A missing reCode, data or codeTxt lands here and is only
									// logged; the loading dialog still closes in onFinish.
									e.printStackTrace();
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
								Log.i("fistShop", "动态理财结束");
								// onFinish runs after either success or failure, so the loading
								// dialog opened in onStart closes in both cases.
								closeLoadingDialog();
							}

							@Override
							public void onStart() {
								super.onStart();
								Log.i("fistShop", "动态理财开始");
								showLoadingDialog();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Log.i("fistShop", "网络请求失败，请检查网络错误");
								T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
							}
						});
	}

	/**
	 * 积分转入转出
	 * 
	 * @param integral
	 * @param where
	 */
	void licaiInOrOut(int integral, final String where) {
		// type carries "in" or "out" as passed by the dialogs, and integral carries the point
		// count.
		RequestParams params = new RequestParams();
		params.put("type", where);
		params.put("integral", integral);

		HttpManger.getIns().post(
				"http://203.0.113.10:8081/souguangApp/cf/transferIntegral/" + uid + "", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("fistShop", response.toString());
						try {
							if (response.getString("reCode").equals("201")) {
								// "in" moves points from currentIntegral into constantlyIntegral:
								// with 50 and 20, moving 30 leaves 20 and 50.
								if (where.equals("in")) {
									T.showShort(DanymicLicaiActivity.this,
											"转入成功");
									rflicaibean
											.setCurrentIntegral(rflicaibean
													.getCurrentIntegral() - integral);

									rflicaibean
											.setConstantlyIntegral(rflicaibean
													.getConstantlyIntegral()
													+ integral);
								}
								// "out" is the reverse: with 20 and 50, moving 30 gives back 50
								// and 20.
								if (where.equals("out")) {
									T.showShort(DanymicLicaiActivity.this,
											"转出成功");
									rflicaibean
											.setCurrentIntegral(rflicaibean
													.getCurrentIntegral() + integral);

									rflicaibean
											.setConstantlyIntegral(rflicaibean
													.getConstantlyIntegral()
													- integral);
								}
								// The labels are rewritten from the bean adjusted above; no reload
								// request is made.
								tv_current_point_in
										.setText("可转入积分："
												+ rflicaibean
														.getCurrentIntegral());
								tv_current_point_out
										.setText("可转出积分："
												+ rflicaibean
														.getConstantlyIntegral());

								tv_inscore.setText(""
										+ rflicaibean.getConstantlyIntegral());
							} else {
								T.showShort(getApplicationContext(),
										response.getString("codeTxt"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						// Unlike the load request, this one opens no loading dialog; start and
						// finish are only logged.
						super.onFinish();
						Log.i("fistShop", "积分转入转出结束");
					}

					@Override
					public void onStart() {
						super.onStart();
						Log.i("fistShop", "积分转入转出开始");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i("fistShop", "网络请求失败，请检查网络错误");
						T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
					}
				});
	}

	/**
	 * 收益提现
	 * 
	 * @param money
	 */
	void incomeOut(final double money) {
		RequestParams params = new RequestParams();
		// The amount goes as the double entered in the withdraw dialog, already checked against
		// the balance.
		params.put("income", money);

		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/cf/incomeOut/" + uid + "", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("fistShop", response.toString());
						try {
							if (response.getString("reCode").equals("201")) {
								T.showShort(DanymicLicaiActivity.this, "提现成功");
								DecimalFormat df = new DecimalFormat("0.00");
								// The balance is reduced locally: 10.00 minus 2.50 leaves 7.50 on
								// tv_getMoney, while the dialog label shows the raw double, 7.5.
								rflicaibean.setBalance(rflicaibean.getBalance()
										- money);
								tv_getMoney.setText(df.format(rflicaibean
										.getBalance()));
								tv_shouyi_jine.setText("收益余额："
										+ rflicaibean.getBalance());

							} else {
								T.showShort(getApplicationContext(),
										response.getString("codeTxt"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						// No loading dialog is used here either; only the start and end are
						// logged.
						super.onFinish();
						Log.i("fistShop", "提现结束");
					}

					@Override
					public void onStart() {
						super.onStart();
						Log.i("fistShop", "提现开始");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i("fistShop", "网络请求失败，请检查网络错误");
						T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
					}
				});
	}
}
