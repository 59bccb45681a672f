/*
 * Lets the user give each item of an order a star rating, a text review and up to nine photos,
 * then sends everything in one POST. initializeViews reads the order from the intent and adds an
 * "addpic" placeholder to every item whose picture list is empty. It then hands the items to a
 * list adapter whose rows write rating, text and picture edits straight back into the shared data
 * list. Adding a photo stores the row in groupposition and opens the camera or gallery;
 * onActivityResult then passes the file to upAvder, which uploads it to Qiniu with the token
 * requested at startup. On submit, onClick validates the ratings, getJsondata serialises the items
 * and both shop-level ratings, and postComment sends them with the order and user ids.
 */
package com.dalbelix.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.bean.MyorderBean;
import com.dalbelix.bean.MyorderBean.OrderItems;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.PublicNet;
import com.dalbelix.net.qiniu.http.ResponseInfo;
import com.dalbelix.net.qiniu.storage.UpCompletionHandler;
import com.dalbelix.net.qiniu.storage.UploadManager;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.BitmapUtils;
import com.dalteza.utils.FileUtil;
import com.dalteza.utils.GetMediaPath;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.dalteza.view.ActionSheetDialog;
import com.dalteza.view.ActionSheetDialog.OnSheetItemClickListener;
import com.dalteza.view.ActionSheetDialog.SheetItemColor;
import com.dalteza.view.HorizontalListView;
import com.dalteza.view.water.WaterButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 发表评价
 */
public class SendCommentActivity extends BaseHidesoftActivity {

	private TextView acbar_title_on;
	private View ztlview;
	private ListView shoplist;
	private MyorderBean orderinfo;
	private RatingBar wuliuratingbar;
	private RatingBar maijiaratingbar;

	/**
	 * Starts empty and is replaced by the order's own item list, so the adapter rows, uploads and
	 * getJsondata all read and write the same OrderItems objects.
	 */
	private ArrayList<MyorderBean.OrderItems> data = new ArrayList<MyorderBean.OrderItems>();
	
	/**
	 * Index of the row whose add-picture button was tapped, or -1 when no row is waiting for a
	 * picture; upAvder resets it to -1 once the URL is stored.
	 */
	private int groupposition = -1;

	@Override
	protected void setContentview() {
		setContentView(R.layout.sendcomment_ac_layout);
		setImmerseLayout();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics needs matching onResume and onPause calls to measure page sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initializeViews() {

		// 获取七牛的token
		PublicNet.getQntoken();

		// If the extra is missing, orderinfo stays null, the list stays empty and both submit
		// buttons do nothing.
		orderinfo = (MyorderBean) getIntent().getSerializableExtra("orderinfo");

		shoplist = ((ListView) findViewById(R.id.shoplist));
		shoplist.setDividerHeight(1);
		shoplist.setAdapter(listadapter);

		wuliuratingbar = (RatingBar) findViewById(R.id.wuliuratingbar);

		maijiaratingbar = (RatingBar) findViewById(R.id.maijiaratingbar);
		
		// Zero means "not rated", and the submit checks reject it, so the user has to touch both
		// bars.
		maijiaratingbar.setRating(0);
		wuliuratingbar.setRating(0);

		ztlview = findViewById(R.id.ztlview);
		// On KitKat and later the placeholder view gets the status bar's height, so the page
		// content starts below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					getStatusBarHeight());
			ztlview.setLayoutParams(params);
		}
		acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);

		findViewById(R.id.acbar_rightpic_on).setVisibility(View.VISIBLE);

		if (orderinfo != null) {
			// data now refers to the bean's list, so every later edit also changes
			// orderinfo.orderItems.
			data = orderinfo.orderItems;
			for (int i = 0; i < data.size(); i++) {
				// The picture adapter always shows its last entry as the add button, so each list
				// must end with this placeholder; a list with only the placeholder means no photos
				// yet.
				if (!TextUtil.isValidate(data.get(i).piclist)) {
					ArrayList<String> mlist = new ArrayList<String>();
					mlist.add("addpic");
					data.get(i).piclist = mlist;
				}
			}
			listadapter.setList(data);
		}
	}

	@Override
	protected void initializeData() {
		acbar_title_on.setText("发表评价");
	}

	@Override
	protected void initializeonclick() {
		findViewById(R.id.acbar_back_on).setOnClickListener(this);
		findViewById(R.id.acbar_rightpic_on).setOnClickListener(this);
		findViewById(R.id.pos).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acbar_back_on:
			finish();
			break;
		case R.id.acbar_rightpic_on:
			// The first failing check shows a toast and stops: every item needs a star rating,
			// both shop bars must be above zero, and a user must be logged in.
			if (TextUtil.isValidate(data) && orderinfo != null) {
				boolean isping = true;
				for (int j = 0; j < data.size(); j++) {
					if (!TextUtil.isValidate(data.get(j).ratingnumber)) {
						T.showShort(getApplicationContext(), "请对宝贝描述评分");
						isping = false;
						break;
					}
				}
				if (isping) {
					float wuliu = wuliuratingbar.getRating();
					float maijia = maijiaratingbar.getRating();
					if (wuliu == 0) {
						T.showShort(getApplicationContext(), "请对买家服务评分");
						return;
					}
					if (maijia == 0) {
						T.showShort(getApplicationContext(), "请对物流服务评分");
						return;
					}
					if (MyApplication.getmLogingBean() == null) {
						T.showShort(getApplicationContext(), "亲，请先登录！");
						startActivity(LogingActivity.class);
						return;
					}
					// Only reached once every check has passed; the JSON is built at this moment
					// from the current data and bar values.
					postComment(orderinfo.orderId,
							MyApplication.getmLogingBean().id, getJsondata());
				}
			}
			break;
		// Runs the same validation and submit sequence as the title-bar button.
		case R.id.pos:
			if (TextUtil.isValidate(data) && orderinfo != null) {
				boolean isping = true;
				for (int j = 0; j < data.size(); j++) {
					if (!TextUtil.isValidate(data.get(j).ratingnumber)) {
						T.showShort(getApplicationContext(), "请对宝贝描述评分");
						isping = false;
						break;
					}
				}
				if (isping) {
					float wuliu = wuliuratingbar.getRating();
					float maijia = maijiaratingbar.getRating();
					if (wuliu == 0) {
						T.showShort(getApplicationContext(), "请对买家服务评分");
						return;
					}
					if (maijia == 0) {
						T.showShort(getApplicationContext(), "请对物流服务评分");
						return;
					}
					if (MyApplication.getmLogingBean() == null) {
						T.showShort(getApplicationContext(), "亲，请先登录！");
						startActivity(LogingActivity.class);
						return;
					}
					postComment(orderinfo.orderId,
							MyApplication.getmLogingBean().id, getJsondata());
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds {"merComs":[...],"sellerService":..,"logisticsService":..}, with one object per item.
	 * The comments and star fields are added only when the item has them. pictrues is a
	 * comma-joined list of uploaded URLs. A JSONException is only printed, so the string may be
	 * partly built.
	 */
	private String getJsondata() {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < data.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("orderItemId", data.get(i).orderItemId);
				if (TextUtil.isValidate(data.get(i).commentcontent)) {
					object.put("comments", TextUtil
							.isValidate(data.get(i).commentcontent) ? data
							.get(i).commentcontent : "");
				}
				if (TextUtil.isValidate(data.get(i).ratingnumber)) {
					object.put("star", TextUtil
							.isValidate(data.get(i).ratingnumber) ? data.get(i).ratingnumber
							: "0");
				}
				// The last entry is the placeholder, so it is excluded. For example,
				// ["urlB","urlA","addpic"] gives "urlB,urlA", and a list holding only the
				// placeholder adds no pictrues field.
				if (TextUtil.isValidate(data.get(i).piclist)
						&& data.get(i).piclist.size() != 1) {
					String pictures = "";
					for (int j = 0; j < data.get(i).piclist.size() - 1; j++) {
						if (TextUtil.isValidate(pictures)) {
							pictures = pictures + "," + data.get(i).piclist.get(j);
						} else {
							pictures =  data.get(i).piclist.get(j);
						}
					}
					if (TextUtil.isValidate(pictures)) {
						object.put("pictrues",pictures);
					}
				}
				jsonArray.put(object);
			}
			jsonObject.put("merComs", jsonArray);
			// The float ratings are sent as strings; for example, 4 stars becomes "4.0".
			jsonObject.put("sellerService", maijiaratingbar.getRating()+"");
			jsonObject.put("logisticsService", wuliuratingbar.getRating()+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = null ;
		if(jsonObject!=null){
			json = jsonObject.toString();
		}
		return json;
	}

	/**
	 * 提交评价 orderId:订单编号 userId：用户编号 merComJson：评价内容的JSON
	 */
	private void postComment(String orderId, String userId, String merComJson) {
		// The whole review travels as one JSON string in the merComJson form field, beside the
		// plain orderId and userId.
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("userId", userId);
		params.put("merComJson", merComJson);
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/orders/evaluateMer", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after both success and failure, so the loading dialog is
						// closed in either case.
						closeLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A reCode of 201 means success: the caller receives RESULT_OK and the
							// screen closes. Any other code shows the server's codeTxt and keeps
							// the screen open so the user can try again.
							if (response.getInt("reCode") == 201) {
								T.showShort(getApplicationContext(), "评价成功，感谢您的参与!");
								setResult(RESULT_OK);
								finish();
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
	 * 订单商品列表：评分、评价内容和图片
	 */
	private BaseListAdapter<OrderItems> listadapter = new BaseListAdapter<OrderItems>(
			null) {
		// Binds one order item row: product image, star bar, review text and a horizontal strip of
		// its pictures. Rows are recycled, so the listeners left by the previous item are detached
		// before the new values are set.
		@Override
		public View getView(final int itemPosition, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.order_comm_list_layout, null);
			}
			ImageView shoppic = ViewHolder.get(convertView, R.id.shoppic);
			RatingBar ratingbar = ViewHolder.get(convertView,
					R.id.maijiaratingbar);
			EditText content = ViewHolder.get(convertView, R.id.content);
			final HorizontalListView horizlistview = ViewHolder
					.get(convertView, R.id.piclist);

			final OrderItems items = mAdapterDatas.get(itemPosition);

			// The watcher stored in the tag belongs to the item this view showed before; without
			// removing it, setText would write this item's text into that item's commentcontent.
			content.removeTextChangedListener((TextWatcher) content.getTag());
			content.setText(TextUtil.isValidate(items.commentcontent) ? items.commentcontent
					: "");
			
			if(TextUtil.isValidate(items.commentcontent)){
				content.setSelection(items.commentcontent.length()); 
			}else{
				content.setSelection(0); 
			}
			
			// Cleared for the same reason: otherwise setRating would fire the old listener and
			// overwrite the previous item's rating.
			ratingbar.setOnRatingBarChangeListener(null);
			if (TextUtil.isValidate(items.ratingnumber)) {
				float rating = Float.parseFloat(items.ratingnumber);
				ratingbar.setRating(rating);
			} else {
				ratingbar.setRating(0);
			}
			// A new adapter is created on every bind, but it wraps the item's own piclist object,
			// so its deletions change data directly.
			horizlistview
					.setAdapter(new BaseListAdapter<String>(items.piclist) {
						public View getView(final int picPosition,
								View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = getLayoutInflater().inflate(
										R.layout.choicepic_item, null);
							}
							WaterButton addpic = ViewHolder.get(convertView,
									R.id.addpic);
							ImageView edit_pic = ViewHolder.get(convertView,
									R.id.edit_pic);
							ImageView edit_delate = ViewHolder.get(
									convertView, R.id.edit_delate);
							
							// 最后一项是添加图片的按钮
							if (mAdapterDatas.size() - 1 == picPosition) {
								addpic.setVisibility(View.VISIBLE);
								edit_delate.setVisibility(View.GONE);
								edit_pic.setVisibility(View.GONE);
								
								GlideUtils.disPlayimageDrawable(
										SendCommentActivity.this,R.drawable.add_pic, edit_pic,R.drawable.app_icon);
						
							} else {
								addpic.setVisibility(View.GONE);
								edit_delate.setVisibility(View.VISIBLE);
								edit_pic.setVisibility(View.VISIBLE);

								GlideUtils.disPlayimageDrawable(
										SendCommentActivity.this,
										mAdapterDatas.get(picPosition) + "", edit_pic,R.drawable.app_icon);
								edit_delate.setVisibility(View.VISIBLE);
							}
							// Removes the tapped URL from the item's list, which is the same list
							// this adapter wraps, and rebinds the strip. The placeholder slot
							// hides this button, so it can't be removed this way.
							edit_delate.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									data.get(itemPosition).piclist
											.remove(picPosition);
									ArrayList<String> piclist = data
											.get(itemPosition).piclist;
									setList(piclist);
								}
							});

							addpic.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Only the last slot (the placeholder) opens the picker.
									if (picPosition == mAdapterDatas.size() - 1) {
										// A size of 10 means nine uploaded pictures plus the
										// placeholder, which is the limit.
										if (data.get(itemPosition).piclist
												.size() == 10) {
											T.showShort(
													SendCommentActivity.this
															.getApplicationContext(),
													"图片最多上传9张！");
										} else {
											// The row is recorded here because the camera or
											// gallery result comes back later through
											// onActivityResult, which has no other way to know the
											// target item.
											groupposition = itemPosition;
											// 弹出选择相册还是相机的对话框
											new ActionSheetDialog(
													SendCommentActivity.this)
													.builder()
													.setCancelable(true)
													.setCanceledOnTouchOutside(
															true)
													.addSheetItem(
															"拍照",
															SheetItemColor.Blue,
															sheetItemListener)
													.addSheetItem(
															"从相册中选择",
															SheetItemColor.Blue,
															sheetItemListener)
													.show();
										}
									}
								}
							});
							return convertView;
						}
					});

			GlideUtils.disPlayimageDrawable(
					SendCommentActivity.this, items.imgUrl + "", shoppic,R.drawable.app_icon);
			
			ratingbar
					.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
						@Override
						public void onRatingChanged(RatingBar ratingBar,
								float rating, boolean fromUser) {
							// Stored as text; for example, 3.5 becomes "3.5". getJsondata sends it
							// as star, and the next bind parses it back with Float.parseFloat.
							data.get(itemPosition).ratingnumber = rating + "";
							listadapter.setList(data);
						}
					});

			// The watcher is kept in the view's tag so the next bind of this recycled view can
			// find it and remove it.
			content.setTag(new TextWatcher() {
				private String lastText = "";
				private boolean ischange= false;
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
					
					// Non-empty text is stored only when it differs from the last stored value;
					// empty text is always stored, so clearing the box also clears commentcontent.
					if(TextUtil.isValidate(s.toString())){
						if(!lastText.equals(s.toString())){
							data.get(itemPosition).commentcontent = s.toString();
							lastText = s.toString();
						}
					}else{
						data.get(itemPosition).commentcontent = s.toString();
						lastText = s.toString();
					}
				}

			});
			content.addTextChangedListener((TextWatcher) content.getTag());

			return convertView;
		}
	};

	/**
	 * 自定义弹出选择相册还是相机的对话框 的图片
	 */
	private OnSheetItemClickListener sheetItemListener = new OnSheetItemClickListener() {
		// The item is chosen by its label text. Request code 105 (gallery) and 110 (camera) are
		// the values onActivityResult checks.
		public void onClick(int which, String itemName) {
			if (itemName.equals("从相册中选择")) {
				 //获取相册
					Intent innerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(innerIntent, 105);
			} else if (itemName.equals("拍照")) {
				// 打开相机拍照
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 110);
			}
		}
	};

	/**
	 * 处理拍照和相册选图的返回结果并上传图片
	 */
	@Override
	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No output Uri is given to the camera, so it returns only a small bitmap in the "data"
		// extra; that is why this branch needs getExtras().
		super.onActivityResult(requestCode, resultCode, data);
		//相机返回
		if (requestCode == 110 && data != null && data.getExtras() != null) {
			if(data!=null){
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 下面是图片的名称
					DateFormat df = new DateFormat();
					// hh is the 12-hour clock, so morning and evening shots taken at the same
					// clock time would get the same name.
					String name = df.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA)) + ".jpg";
					
					
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					
					FileOutputStream outStream = null;
					// 下面是图片存放的文件路径
					File file = new File("/sdcard/myImage/");
					file.mkdirs();
					String fileName = "/sdcard/myImage/" + name;
					try {
						outStream = new FileOutputStream(fileName);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								outStream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (outStream != null) {
								outStream.flush();
								outStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The picture is uploaded only if a row is waiting for it; otherwise the saved
					// file is left unused.
					if (groupposition != -1) {
						upAvder(fileName);
					}
				}
			}
		}else if (requestCode == 105 && data != null) {
				if (groupposition != -1) {
						// Turns the gallery content Uri into a file path, because upAvder works
						// with file names.
						upAvder(GetMediaPath.getPath(getApplicationContext(), data.getData()));
					}
		}
	}

	/**
	 * 上传图片到七牛图片服务器
	 */
	private void upAvder(String filename) {
		// Without a Qiniu token (requested by PublicNet.getQntoken in initializeViews) nothing is
		// uploaded and no message is shown.
		if (TextUtil.isValidate(MyApplication.getQITOKEN())) {
			UploadManager uploadManager = new UploadManager();
			UUID uuid = UUID.randomUUID();
			showLoadingDialog();
			// The extension is the text after the first dot of the path; for example, "x.jpg"
			// gives "jpg". The local copy is named with the current milliseconds plus that
			// extension.
			String savename = System.currentTimeMillis() + "."
					+ filename.split("\\.")[1];
			try {
				// The image is resized by BitmapUtils.revitionImageSize and saved locally under
				// savename, and that copy is uploaded with a random UUID name as its key.
				uploadManager.put(
						FileUtil.savePic(
								BitmapUtils.revitionImageSize(filename),
								savename),
						uuid.toString() + "." + filename.split("\\.")[1],
						MyApplication.getQITOKEN(), new UpCompletionHandler() {
							public void complete(String key, ResponseInfo info,
									JSONObject response) {
								Log.i("qiniu", key + ",\r\n " + info + ",\r\n "
										+ response);
								closeLoadingDialog();
								// The dialog is closed before the response is checked, so it
								// closes on both failure and success.
								if (!TextUtil.isValidate(response.toString())) {
									T.showShort(getApplicationContext(),
											"图片无法访问！");
								} else {
									try {
										// Removes the temporary resized copy once the upload has
										// returned a response.
										File file = new File(savename);
										file.delete();

										String filepath = "http://images.example/"
												+ response.getString("key");

										if (TextUtil.isValidate(filepath)) {
											if (MyApplication.getmLogingBean() != null) {
												// The URL is inserted at index 0 so the "addpic"
												// placeholder stays last. Newer pictures therefore
												// appear first, and getJsondata still skips only the
												// placeholder.
												data.get(groupposition).piclist
														.add(0, filepath);
												listadapter
														.setList(data);
												// Reset only after storing. On the login branch
												// groupposition keeps its row, so a later upload
												// would still go to that item.
												groupposition = -1;
											} else {
												T.showShort(
														getApplicationContext(),
														"亲，请先登录！");
												startActivity(LogingActivity.class);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
										T.showShort(getApplicationContext(), "上传失败，请稍后重试！");
									}
								}

							}
						}, null);
			} catch (IOException e) {
				e.printStackTrace();
				T.showShort(getApplicationContext(), "上传失败，请稍后重试！");
				closeLoadingDialog();
			}
		}
	}
}
