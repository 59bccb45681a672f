/*
 * Settings screen: binds the title, phone number, cache size and two checkboxes from the logged-in
 * user bean, then routes every registered click through one onClick switch. The push and voice
 * checkboxes each post a toggle request for the stored uid. Without waiting for the reply, they
 * also reconfigure JPush locally from the box's new checked state. A server reply with the success
 * code sends a "changeinfo" broadcast. Cache clearing empties the image loader's disk and memory
 * caches and an image folder on external storage, then measures the folder again.
 */
package com.dalbelix.activity.my;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.net.HttpManger;
import com.dalbelix.util.LoginDialog;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.DataCleanManager;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *设置
 */
public class MysettingActivity extends BaseActivity {

	private TextView acbar_title_on;
	private TextView phonenumber;
	private CheckBox messagepush;
	private CheckBox openvoice;
	TextView tv_cache;
	private View ztlview;
	/**
	 * Read once when the activity object is created, so it is null if no user was logged in at
	 * that moment and does not change after a later login; both toggle URLs append it.
	 */
	private String uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;

	@Override
	protected void setContentview() {
		setContentView(R.layout.mysetting_ac_layout);
		setImmerseLayout();
		// Registers this activity with the app-wide SysApplication list.
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * Pairs with the MobclickAgent.onPause call in onPause so the analytics session for this page
	 * is opened and closed alongside the lifecycle.
	 */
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
		// From KitKat on, the ztlview spacer is sized to the status bar height so content sits
		// below the immersive status bar; on older versions it keeps its layout size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}

		acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
		phonenumber = (TextView) findViewById(R.id.phonenumber);
		messagepush = (CheckBox) findViewById(R.id.messagepush);
		openvoice = (CheckBox) findViewById(R.id.openvoice);
		tv_cache = (TextView) findViewById(R.id.cacheSize);

		// A box is checked only when the bean's flag passes TextUtil.isValidate and equals exactly
		// "false"; any other value, or no logged-in user, leaves it unchecked. For example, isPush
		// "true" gives an unchecked push box.
		if (MyApplication.getmLogingBean() != null) {
			if (TextUtil.isValidate(MyApplication.getmLogingBean().isPush) && MyApplication.getmLogingBean().isPush.equals("false")) {
				messagepush.setChecked(true);
			} else {
				messagepush.setChecked(false);
			}

			if (TextUtil.isValidate(MyApplication.getmLogingBean().isVoice) && MyApplication.getmLogingBean().isVoice.equals("false")) {
				openvoice.setChecked(true);
			} else {
				openvoice.setChecked(false);
			}
		} else {
			messagepush.setChecked(false);
			openvoice.setChecked(false);
		}

	}

	@Override
	protected void initializeData() {

		acbar_title_on.setText("设置");

		// Shows the size of the shouguang/image folder on external storage as formatted by
		// DataCleanManager; any exception is logged and leaves the label as it was.
		try {
			tv_cache.setText(DataCleanManager.getCacheSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "shouguang" + File.separator + "image")));
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("fistShop", "文件缓存大小失败");
		}
		// With no logged-in user the label is given null.
		phonenumber.setText(MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().phone : null);
	}

	@Override
	protected void initializeonclick() {
		// 返回
		findViewById(R.id.acbar_back_on).setOnClickListener(this);
		// 登录密码设置
		findViewById(R.id.passwordset).setOnClickListener(this);
		// 意见反馈
		findViewById(R.id.feedback).setOnClickListener(this);
		// 缓存清理
		findViewById(R.id.clear).setOnClickListener(this);
		// 更换手机号码
		findViewById(R.id.changephonenumber).setOnClickListener(this);
		// 消息推送
		findViewById(R.id.messagepush).setOnClickListener(this);
		// 缺省声音
		findViewById(R.id.openvoice).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A CheckBox toggles itself before its click listener runs, so the messagepush and
		// openvoice branches read the new checked state.
		switch (v.getId()) {
			// 返回
			case R.id.acbar_back_on:
				finish();
				break;
			// 登录密码设置
			case R.id.passwordset:
				// Password settings open only when the login dialog check returns true.
				if(new LoginDialog(this).initDialog()){
					startActivity(PasswordsetActivity.class);
				}
				break;
			// 意见反馈
			case R.id.feedback:
				startActivity(FeedBackActivity.class);
				break;
			// 更换手机号码
			case R.id.changephonenumber:
				startActivity(ChangePhoneActivity.class);
				break;
			// 推送消息开
			case R.id.messagepush:

				// The server request is asynchronous, so the local JPush change below runs at once
				// regardless of the reply. Unchecked resumes push and checked stops it, consistent
				// with initializeViews mapping "false" to checked.
				openPush();

				if (!messagepush.isChecked()) {
					JPushInterface.resumePush(getApplicationContext());
				} else {
					JPushInterface.stopPush(getApplicationContext());
				}
				break;
			// 声音，振动开关
			case R.id.openvoice:

				openVioce();

				// Unchecked installs builder id 1 with the default sound; checked installs builder
				// id 0 with vibration. Both show the app icon in the status bar.
				if (!openvoice.isChecked()) {
					BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(MysettingActivity.this);
					builder.statusBarDrawable = R.drawable.app_icon;
					builder.notificationDefaults = Notification.DEFAULT_SOUND; // 设置为铃声
					JPushInterface.setPushNotificationBuilder(1, builder);
				} else {
					BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(MysettingActivity.this);
					builder.statusBarDrawable = R.drawable.app_icon;
					builder.notificationDefaults = Notification.DEFAULT_VIBRATE; // 设置为震动
					JPushInterface.setPushNotificationBuilder(0, builder);
				}
				break;
			/* 清理缓存 */
			case R.id.clear:
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("提示");
				dialog.setMessage("是否清除缓存？");
				dialog.setCancelable(true);
				// The "是" (yes) button is placed in the negative slot and performs the clearing,
				// while "否" in the positive slot only dismisses.
				dialog.setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Both image loader caches and the folder are cleared before the size is
						// read again, so the label shows the size after clearing.
						ImageLoader.getInstance().clearDiskCache();
						ImageLoader.getInstance().clearMemoryCache();
						DataCleanManager.cleanApplicationData(getApplicationContext(), Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "shouguang" + File.separator + "image");
						T.showShort(getApplicationContext(), "清除缓存成功！");
						dialogInterface.dismiss();
						try {
							tv_cache.setText(DataCleanManager.getCacheSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "shouguang" + File.separator + "image")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.setPositiveButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				dialog.show();


				break;

			default:
				break;
		}
	}

	/**
	 * Posts the push-toggle request only when the login dialog check returns true; the uid is the
	 * only value carried, as the last path segment.
	 */
	void openPush() {
		if(new LoginDialog(this).initDialog()){
			HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/isPush/" + uid, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					try {
						// reCode "201" counts as success: the data.success text is shown as a
						// toast and a "changeinfo" broadcast with ischange "1" is sent. Any other
						// code shows codeTxt instead. A missing key throws JSONException, which is
						// only printed.
						if (response.getString("reCode").equals("201")) {
							T.showShort(getApplicationContext(), response.getJSONObject("data").getString("success"));
							Intent intent = new Intent();
							intent.putExtra("ischange", "1");
							intent.setAction("changeinfo");
							sendBroadcast(intent);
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
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// After the superclass handling, a long toast asks the user to retry later.
					super.onFailure(statusCode, headers, throwable, errorResponse);
					T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");
				}
			});
		}
	}

	/**
	 * Follows the same flow as openPush but posts to the isVoice path; the reply handling and
	 * "changeinfo" broadcast are identical.
	 */
	void openVioce() {
		if(new LoginDialog(this).initDialog()){
			HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/isVoice/" + uid, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					try {
						if (response.getString("reCode").equals("201")) {
							T.showShort(getApplicationContext(), response.getJSONObject("data").getString("success"));
							Intent intent = new Intent();
							intent.putExtra("ischange", "1");
							intent.setAction("changeinfo");
							sendBroadcast(intent);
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
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// After the superclass handling, a long toast asks the user to retry later.
					T.showLong(getApplicationContext(), "网络不稳定，请稍后重试！");

				}
			});
		}

	}
}
