/*
 * Shows the signed-in user's profile (avatar, nickname, sex, signature and promotion code) and
 * lets the user change each field. Nickname and signature are edited in ChangeSignActivity, which
 * returns under request code 205. Sex is picked from an action sheet. The avatar comes from the
 * camera (110) or the gallery (105) and is resized, saved to a file and uploaded with the token
 * held in MyApplication; the resulting URL is then sent as the headUrl field. Each change goes
 * through changeinfo, and a reply with reCode 201 leads to getMyinfo, which stores the fresh
 * profile, broadcasts a changeinfo action and redraws the views through upUi.
 */
package com.dalbelix.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.JsonParser;
import com.dalbelix.net.PublicNet;
import com.dalbelix.net.qiniu.http.ResponseInfo;
import com.dalbelix.net.qiniu.storage.UpCompletionHandler;
import com.dalbelix.net.qiniu.storage.UploadManager;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.BitmapUtils;
import com.dalteza.utils.FileUtil;
import com.dalteza.utils.GetMediaPath;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.SharePreHelper;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.view.ActionSheetDialog;
import com.dalteza.view.ActionSheetDialog.OnSheetItemClickListener;
import com.dalteza.view.ActionSheetDialog.SheetItemColor;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for all six rows registered in initializeonclick, so
 * every row click goes through the single onClick switch below.
 */
public class UsetInfoActivity extends BaseActivity {

	// 标题
	private TextView acbar_title_on;

	/**
	 * Profile being displayed; it is taken from MyApplication in initializeViews and replaced by
	 * each getMyinfo reload, and upUi dereferences it, so upUi must only run while it is non-null.
	 */
	private LogingBean mLogingBean;
	private TextView sextxt;
	private TextView nicknametxt;
	private TextView descript;
	private TextView tuiguangmatxt;
	private ImageView userupone;
	private View ztlview;

	@Override
	protected void setContentview() {
		// 设置主页面
		setContentView(R.layout.userinfo_ac_layout);
		setImmerseLayout();
		//将当前页面添加进集合
		SysApplication.getInstance().addActivity(this);
	}

	// 增加友盟账号统计
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 增加友盟账号统计
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initializeViews() {
		// PublicNet.getQntoken is called as the screen is built; upAvder later does nothing at all
		// unless MyApplication.getQITOKEN() holds a valid token.
		PublicNet.getQntoken();
		ztlview=findViewById(R.id.ztlview);
		// From KitKat on, the ztlview placeholder is given the height returned by
		// getStatusBarHeight; on older versions it keeps the height from the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview
					.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							getStatusBarHeight()));
		}
		acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);

		sextxt = (TextView) findViewById(R.id.sextxt);
		nicknametxt = (TextView) findViewById(R.id.nicknametxt);
		descript = (TextView) findViewById(R.id.descript);
		tuiguangmatxt = (TextView) findViewById(R.id.tuiguangmatxt);
		userupone = (ImageView) findViewById(R.id.userupone);

		// With no user held, upUi is skipped and the views keep their layout defaults.
		mLogingBean = MyApplication.getmLogingBean();
		if (mLogingBean != null) {
			upUi();
		}
	}

	/**
	 * Any field that TextUtil.isValidate rejects is shown as empty text. The "" prefix turns a
	 * null headPortrait into the string "null" rather than a null reference, with app_icon as the
	 * placeholder image.
	 */
	private void upUi() {
		// 头像
        GlideUtils.disPlayimageDrawable(UsetInfoActivity.this, "" + mLogingBean.headPortrait, userupone, R.drawable.app_icon);
		nicknametxt.setText(TextUtil.isValidate(mLogingBean.name) ? mLogingBean.name
				: "");
		sextxt.setText(TextUtil.isValidate(mLogingBean.sex) ? mLogingBean.sex
				: "");
		descript.setText(TextUtil.isValidate(mLogingBean.autograph) ? mLogingBean.autograph
				: "");
		tuiguangmatxt
				.setText(TextUtil.isValidate(mLogingBean.extemsionCode) ? mLogingBean.extemsionCode
						: "");
	}

	@Override
	protected void initializeData() {
		acbar_title_on.setText("个人信息");
	}

	@Override
	protected void initializeonclick() {
		findViewById(R.id.acbar_back_on).setOnClickListener(this);
		findViewById(R.id.avder).setOnClickListener(this);
		findViewById(R.id.sex).setOnClickListener(this);
		findViewById(R.id.qianming).setOnClickListener(this);
		findViewById(R.id.nicknamelin).setOnClickListener(this);
		findViewById(R.id.tuiguangma).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acbar_back_on:
			finish();
			break;
		case R.id.avder:
			// 头像
			new ActionSheetDialog(this).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("拍照", SheetItemColor.Blue, changeavder)
					.addSheetItem("从相册中选择", SheetItemColor.Blue, changeavder)
					.show();
			break;
		// Nickname and signature both open ChangeSignActivity with request code 205, passing the
		// current text as mcontent. They differ only in the type extra, nickname or sign.
		case R.id.nicknamelin:
			// 昵称
			startActivityForResult(
					new Intent(getApplicationContext(), ChangeSignActivity.class)
							.putExtra(
									"mcontent",
									TextUtil.isValidate(nicknametxt.getText()
											.toString()) ? nicknametxt
											.getText().toString() : "")
							.putExtra("type", "nickname"), 205);
			break;
		case R.id.sex:
			// 性别
			new ActionSheetDialog(this).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("男", SheetItemColor.Blue, changesex)
					.addSheetItem("女", SheetItemColor.Blue, changesex)
					.show();
			break;
		case R.id.qianming:
			// 个性签名
			startActivityForResult(
					new Intent(getApplicationContext(), ChangeSignActivity.class)
							.putExtra(
									"mcontent",
									TextUtil.isValidate(descript.getText()
											.toString()) ? descript.getText()
											.toString() : "")
							.putExtra("type", "sign"), 205);
			break;
		// This row is started without a request code, so returning from it does not reload the
		// profile.
		case R.id.tuiguangma:
			// 推广码
			startActivity(new Intent(
					getApplicationContext(), MyewmActivity.class).putExtra(
					"type", "tuiguangma"));
			break;
		default:
			break;
		}
	}

	// 改变性别的弹窗
	private OnSheetItemClickListener changesex = new OnSheetItemClickListener() {

		@Override
		public void onClick(int which, String itemName) {
			// The chosen label is mapped to the value sent to the server: 男 sends man and 女 sends
			// woman, and any other label is ignored. The user id is read from MyApplication at
			// click time. With no user held, the login screen opens instead.
			if (itemName.equals("男")) {
				if (MyApplication.getmLogingBean() != null) {
					changeinfo(MyApplication.getmLogingBean().id, "sex", "man");
				} else {
					T.showShort(getApplicationContext(), "亲，请先登录！");
					startActivity(LogingActivity.class);
				}
			} else if (itemName.equals("女")) {
				if (MyApplication.getmLogingBean() != null) {
					changeinfo(MyApplication.getmLogingBean().id, "sex",
							"woman");
				} else {
					T.showShort(getApplicationContext(), "亲，请先登录！");
					startActivity(LogingActivity.class);
				}
			}
		}
	};
	// 改变头像的弹窗
	private OnSheetItemClickListener changeavder = new OnSheetItemClickListener() {

		@Override
		public void onClick(int which, String itemName) {
			// A gallery pick returns under 105 and a camera capture under 110, and
			// onActivityResult routes both to upAvder. The capture intent sets no output URI, so
			// only the small bitmap in the result extras comes back.
			if (itemName.equals("从相册中选择")) {
				Intent innerIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				innerIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(innerIntent, 105);
			} else if (itemName.equals("拍照")) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 110);
			}
		}
	};

	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera case needs extras because the picture arrives as a Bitmap under the extras
		// key data; a cancelled capture that returns null data is ignored.
		if (requestCode == 110 && data != null && data.getExtras() != null) {
			// 头像拍照
			if (data != null) {
				// The bitmap is written and uploaded only while external storage is mounted;
				// otherwise the capture is dropped.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 使用系统当前日期加以调整作为照片的名称
					DateFormat df = new DateFormat();
					// The name is the current time in yyyyMMdd_hhmmss form plus .jpg, so a shot
					// taken at 09:15:30 ends in _091530.jpg.
					String name = df.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA))
							+ ".jpg";
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					FileOutputStream fos = null;
					File file = new File("/sdcard/myImage/");
					file.mkdirs();// 创建照片的存储目录
					String fileName = "/sdcard/myImage/" + name;// 给新照的照片文件命名
					try {
						fos = new FileOutputStream(fileName);
						// The bitmap is written as JPEG at quality 100; resizing happens later in
						// upAvder.
						bitmap.compress(CompressFormat.JPEG, 100, fos);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						// The stream is flushed and closed before upAvder reads the file, so the
						// file is complete. If the open failed, fos stays null and this step is
						// skipped.
						try {
							if (fos != null) {
								fos.flush();
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					upAvder(fileName);
				}
			}
		} else if (requestCode == 105) {
			// 头像处理
			if (data != null) {
				// GetMediaPath turns the gallery content URI into a file path, which upAvder needs
				// in order to read the image and take its extension.
				upAvder(GetMediaPath.getPath(getApplicationContext(),
						data.getData())); // 图库选取图片
			}
		} else if (requestCode == 205) {
			// 修改信息在返回
			if (MyApplication.getmLogingBean() != null) {
				getMyinfo(MyApplication.getmLogingBean().id);
			} else {
				T.showShort(getApplicationContext(), "亲，请先登录！");
			}
		}
	}

	/**
	 * Loads the full profile for userid. On reCode 201 the raw data JSON is saved through
	 * SharePreHelper under loginfostring, parsed into a LogingBean and set on MyApplication. Other
	 * reCodes show the server's codeTxt, and JSON errors are only logged.
	 */
	private void getMyinfo(String userid) {
		HttpManger.getIns().get("http://203.0.113.10:8081/souguangApp/user/loadAppUserInfo/" + userid,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
											  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("reCode") == 201) {
								SharePreHelper.getIns().saveShrepreValue(
										"loginfostring",
										response.getString("data"));
								mLogingBean = JsonParser.deserializeByJson(
										response.getString("data"), LogingBean.class);
								MyApplication.setmLogingBean(mLogingBean);
								// The broadcast with action changeinfo and extra ischange=1
								// announces the update to any registered receiver; upUi then
								// redraws this screen from the new bean.
								if (mLogingBean != null) {
									// 发出修改信息的广播
									Intent intent = new Intent();
									intent.putExtra("ischange", "1");
									intent.setAction("changeinfo");
									sendBroadcast(intent);
									//更新自己数据
									upUi();
								}
							} else {
								T.showShort(getApplicationContext(),
										response.getString("codeTxt"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * The image is shrunk by BitmapUtils.revitionImageSize and saved by FileUtil.savePic under
	 * savename. It is then uploaded with the token under a key made of a random UUID plus the
	 * original extension.
	 */
	private void upAvder(final String filename) {
		if (TextUtil.isValidate(MyApplication.getQITOKEN())) {
			UploadManager uploadManager = new UploadManager();
			final UUID uuid = UUID.randomUUID();
			showLoadingDialog();
			// The extension is the text after the last dot, so photo.large.png gives png, and
			// savename becomes the current milliseconds plus .png.
			final String savename = System.currentTimeMillis()
					+ "."
					+ filename.split("\\.")[filename.split("\\.").length - 1];
			try {
				uploadManager.put(FileUtil.savePic(
						BitmapUtils.revitionImageSize(filename), savename),
						uuid.toString()
								+ "."
								+ filename.split("\\.")[filename.split("\\.").length - 1],
						MyApplication.getQITOKEN(), new UpCompletionHandler() {
							@Override
							public void complete(String key,
									ResponseInfo info, JSONObject response) {
								Log.i("qiniu", key + ",\r\n " + info + ",\r\n "
										+ response);
								// An upload counts as failed when ResponseInfo is not OK or when
								// TextUtil rejects the string form of the response; String.valueOf
								// turns a null response into "null" rather than a null reference.
								if (!info.isOK() || !TextUtil.isValidate(String.valueOf(response))) {
									T.showShort(getApplicationContext(),
											"图片无法访问！");
									closeLoadingDialog();
								} else {
									try {
										// On success the local resized copy is deleted and the
										// public URL is built from the returned key. The loading
										// dialog stays open here, because changeinfo's own
										// onFinish closes it.
										File file = new File(savename);
										file.delete();
										String filepath = "http://img-bucket.example/"
												+ response.getString("key");
										if (TextUtil.isValidate(filepath)) {
											// 已登录则修改头像
											if (MyApplication.getmLogingBean() != null) {
												changeinfo(
														MyApplication
																.getmLogingBean().id,
														"headUrl", filepath);
											} else {
												T.showShort(
														getApplicationContext(),
														"亲，请先登录！");
												startActivity(LogingActivity.class);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}, null);
			} catch (IOException e) {
				// An IOException from resizing or saving the picture ends the attempt with a retry
				// message and closes the loading dialog.
				e.printStackTrace();
				T.showShort(getApplicationContext(), "上传失败，请稍后重试！");
				closeLoadingDialog();
			}
		}
	}

	// 修改个人信息
	private void changeinfo(String userId, String key, String value) {
		// Sends one field as a key/value pair, for example key sex with value woman, or key
		// headUrl with the uploaded image URL, to the update endpoint for userId.
		RequestParams params = new RequestParams();
		params.put("key", key);
		params.put("value", value);
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/updateAppUserInfo/" + userId, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog spans the whole request, shown in onStart and closed
						// in onFinish, which runs after both success and failure.
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						closeLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Only reCode 201 counts as success. The profile is then reloaded
							// through getMyinfo, so the views and the broadcast reflect the
							// server's copy rather than the value just sent.
							if (response.getInt("reCode") == 201) {
								T.showShort(getApplicationContext(), "修改成功！");
								// 修改信息成功后重新获取新信息
								if (MyApplication.getmLogingBean() != null) {
									getMyinfo(MyApplication.getmLogingBean().id);
								} else {
									T.showShort(getApplicationContext(),
											"亲，请先登录！");
								}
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
						// Network or HTTP failures only show a retry message; the local bean and
						// the views are left unchanged.
						T.showShort(getApplicationContext(), "网络不稳定，请稍后重试！");
					}
				});
	}
}
