/*
 * Lets the user add a new shipping address or edit an existing one, then posts it to the server.
 * initializeViews reads the mode and any existing address from the intent and builds a bottom
 * popup with three linked wheels. initializeData fills the form, then loads a province, city and
 * district tree from a private cache file, or from the server when the cache is empty, in which
 * case the response is also written to the cache. Picking on the first wheel refills the second
 * and third; confirming writes the joined names into the region field and the district id into
 * areaId. The save button checks every field and posts to the add or update endpoint, depending on
 * the mode.
 */
package com.dalbelix.activity.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.bean.AreaBean;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.bean.ShipAddressBean;
import com.dalbelix.net.HttpManger;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseHidesoftActivity {
	private TextView acbar_title_on;
	private View ztlview;
	private EditText username;
	private EditText phonenumber;
	private EditText youbian;
	private TextView gaiyaoaddress;
	private EditText detailaddress;
	/**
	 * Address being edited, taken from the intent. editAddress reads its id, so it must be present
	 * whenever the screen is not in add mode and the user saves.
	 */
	private ShipAddressBean mShipAddressBean;
	/**
	 * Taken from the intent extra "type". Only "addaddress" selects add mode; any other value,
	 * including null, selects edit mode.
	 */
	private String type;// 编辑还是添加
	/**
	 * Top level of the region tree. Each province's getList() holds its cities, and each city's
	 * getList() holds its districts; the wheels index into this list by position.
	 */
	private List<AreaBean> areaBeans=new ArrayList<AreaBean>();//区域
	WheelView<AreaBean> wv1,wv2,wv3;
	/**
	 * Index of the province last chosen on wv1. The wv2 listener uses it to find which province's
	 * cities to read districts from. It starts at 0, which matches the wheels being seeded from
	 * entry 0.
	 */
	int provincePosition;
	List<AreaBean> sampleAreas=new ArrayList<AreaBean>();
	/**
	 * Maps a province name to its city list; it is filled only on the network load path.
	 */
	HashMap<String, List<AreaBean>> wv1map=new HashMap<String, List<AreaBean>>();
	private BaseWheelAdapter<AreaBean> pAdapter;
	/**
	 * JSON text of the region tree read from the cache file. It stays null when the file does not
	 * exist yet.
	 */
	private String localAddress;
	/**
	 * Sent as area.id on save. It is set from the existing address in upUi or from the chosen
	 * district when the popup is confirmed; otherwise it stays null.
	 */
	private String areaId;
    @Override
	protected void setContentview() {
		setContentView(R.layout.editaddress_ac_layout);
		this.setImmerseLayout();
		// Registers this screen with the application-wide SysApplication instance.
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
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void initializeViews() {
		// The right action-bar image is the save button. It is made visible only on KitKat and
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.acbar_rightpic_on).setVisibility(View.VISIBLE);
		}
		ztlview = findViewById(R.id.ztlview);
		// Sizes the spacer view to the status bar height so that content under the immersive
		// layout starts below the status bar.
		LinearLayout.LayoutParams ztlviewLays = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, this.getStatusBarHeight());
		ztlview.setLayoutParams(ztlviewLays);
		
		acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
		type=getIntent().getStringExtra("type");
		mShipAddressBean=(ShipAddressBean) getIntent().getSerializableExtra("ShipAddressBean");
		username = (EditText) findViewById(R.id.username);
		phonenumber = (EditText) findViewById(R.id.phonenumber);
		youbian = (EditText) findViewById(R.id.youbian);
		gaiyaoaddress = (TextView) findViewById(R.id.gaiyaoaddress);
		detailaddress = (EditText) findViewById(R.id.detailaddress);
		for (int i = 0; i < 10; i++) {
			AreaBean areaBean=new AreaBean();
			areaBean.setAreaName("sample");
			sampleAreas.add(areaBean);
			
		}
	
		// Builds the popup here so that wv1 to wv3 exist before either loading path fills them.
		initPopWv();
	}
   
	@Override
	protected void initializeData() {
		// In add mode the form starts empty. In edit mode it is prefilled from the passed address
		// when one was given.
		if(TextUtil.isValidate(type)&&type.equals("addaddress")){
			acbar_title_on.setText("新增收货地址");
		}else {
			acbar_title_on.setText("编辑收货地址");
			if(mShipAddressBean!=null){
				upUi(mShipAddressBean);
			}
		}
		// A missing or empty cache triggers the asynchronous network load. Otherwise the cached
		// JSON is parsed at once and the wheels are filled immediately.
		readAddress();
		if(!TextUtil.isValidate(localAddress)){
			getProviceFromNet();
		}else {
			Log.i("fistShop", "localAddress="+localAddress);
			areaBeans.addAll(JSON.parseArray(localAddress,
					AreaBean.class));
		setWheelview();
		}
	}

	@Override
	protected void initializeonclick() {

		findViewById(R.id.acbar_back_on).setOnClickListener(this);
		findViewById(R.id.acbar_rightpic_on).setOnClickListener(EditAddressActivity.this);
		gaiyaoaddress.setOnClickListener(EditAddressActivity.this);
	}
	/**
	 * Copies each non-empty field into its input and moves the cursor to the end of the text.
	 * areaId is copied only when provincialCity is present, so the region text and its id stay
	 * paired.
	 */
	private void upUi(ShipAddressBean shipAddressBean){
		if(TextUtil.isValidate(shipAddressBean.deliveryName)){
			username.setText(shipAddressBean.deliveryName);
			username.setSelection(username.getText().toString().length());
		}
		if(TextUtil.isValidate(shipAddressBean.telephone)){
			phonenumber.setText(shipAddressBean.telephone);
			phonenumber.setSelection(phonenumber.getText().toString().length());
		}
		if(TextUtil.isValidate(shipAddressBean.zipCode)){
			youbian.setText(shipAddressBean.zipCode);
			youbian.setSelection(youbian.getText().toString().length());
		}
		if(TextUtil.isValidate(shipAddressBean.provincialCity)){
			gaiyaoaddress.setText(shipAddressBean.provincialCity);
			areaId=shipAddressBean.areaId;
		}
		if(TextUtil.isValidate(shipAddressBean.address)){
			detailaddress.setText(shipAddressBean.address);
			detailaddress.setSelection(detailaddress.getText().toString().length());
		}
	}
	/**
	 * Accepts exactly six digits with a non-zero first digit: "100080" matches, while "012345" and
	 * "10008" do not.
	 */
	public boolean checkyoubian(String zipCode) {
		String check = "^[1-9][0-9]{5}$";
		return zipCode.matches(check);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acbar_back_on:
			this.finish();// 一般情况下返回
			break;
		case R.id.acbar_rightpic_on:
			// All five fields must be non-empty; if any is empty, the tap does nothing and shows
			// no message.
			if (TextUtil.isValidate(username.getText().toString())
					&& TextUtil.isValidate(phonenumber.getText().toString())
					&& TextUtil.isValidate(youbian.getText().toString())
					&& TextUtil
							.isValidate(gaiyaoaddress.getText().toString())
					&& TextUtil.isValidate(detailaddress.getText().toString())) {
				if(!checkPhoneNumber(phonenumber.getText().toString())){
					T.showShort(this.getApplicationContext(),
							"请输入正确的手机号码！");
					return;
				}
				if (!checkyoubian(youbian.getText().toString())) {
					T.showShort(this.getApplicationContext(), "请输入正确的邮编！");
					return;
				}
				// Saving needs a logged-in user with an id, because that id is appended to the
				// request path. Without it the user is sent to the login screen.
				LogingBean bean=MyApplication.getmLogingBean();
				if(bean!= null&&TextUtil.isValidate(bean.id)){
					if(TextUtil.isValidate(type)&&type.equals("addaddress")){
						//在此调用添加地址接口
					addAddress(bean.id, username.getText().toString(), phonenumber.getText().toString(), youbian.getText().toString(), areaId, gaiyaoaddress.getText().toString(), detailaddress.getText().toString());	
					}else {
						//在此调用编辑接口
						editAddress(bean.id, username.getText().toString(), phonenumber.getText().toString(), youbian.getText().toString(), areaId, gaiyaoaddress.getText().toString(), detailaddress.getText().toString());
					}
				}else {
					T.showShort(EditAddressActivity.this.getApplicationContext(), "亲，请先登录！");
					startActivity(LogingActivity.class);
				}
			}
			break;
		case R.id.tv_cancel:
			pop.dismiss();
			break;
		case R.id.gaiyaoaddress:
			// Opens the region picker anchored to the bottom of the window.
			pop.showAtLocation(gaiyaoaddress, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.tv_sure:
			// Reads the wheel selections 500 ms after the tap rather than at once.
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					// When the chosen city has no districts, the popup stays open and neither the
					// region text nor areaId changes.
					if (wv3.getSelectionItem() == null) {// 所选省市下没有区县
						return;
					}
					// The region text is the three names joined with no separator, for example
					// province, city and district names run together.
					gaiyaoaddress.setText((wv1.getSelectionItem().getAreaName()
							+ wv2.getSelectionItem().getAreaName() + wv3.getSelectionItem().getAreaName()));
					pop.dismiss();
					areaId=wv3.getSelectionItem().getId();
				}
			}, 500);
			break;
		default:
			break;
		}
	}
	/**
	 * Posts the form fields with the user id appended to the path. The loading dialog is shown
	 * from onStart until onFinish. A reCode of 201 means success and closes the screen; any other
	 * code shows the server's codeTxt. A JSON parse error is only logged, and a transport failure
	 * shows a generic network message.
	 */
	private void addAddress(String id,String deliveryName,
			String telephone,String zipCode,
			String areaId,String provincialCity,String address){
		RequestParams params=new RequestParams();
		params.put("deliveryName", deliveryName);
		params.put("telephone", telephone);
		params.put("zipCode", zipCode);
		params.put("area.id", areaId);
		params.put("provincialCity", provincialCity);
		params.put("address", address);
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/deliveryAddress/add/"+id, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				EditAddressActivity.this.showLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				EditAddressActivity.this.closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// reCode is read as an int here, while the region load compares it as the
					// string "201".
					if (response.getInt("reCode") == 201) {
						T.showShort(EditAddressActivity.this.getApplicationContext(), "添加收货地址成功！");
						EditAddressActivity.this.finish();
					} else {
						T.showShort(EditAddressActivity.this.getApplicationContext(), response.getString("codeTxt"));
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				T.showShort(EditAddressActivity.this.getApplicationContext(),
						"网络不稳定，请稍后重试！");
			}
		});
	}
	/**
	 * Same flow as addAddress but against the update endpoint, with the edited address's id added
	 * to the parameters.
	 */
	private void editAddress(String id,String deliveryName,
			String telephone,String zipCode,
			String areaId,String provincialCity,String address){
		RequestParams params=new RequestParams();
		params.put("deliveryName", deliveryName);
		params.put("telephone", telephone);
		params.put("zipCode", zipCode);
		params.put("area.id", areaId);
		params.put("provincialCity", provincialCity);
		params.put("address", address);
		// Here mShipAddressBean must not be null, or building the parameters throws before any
		// request is sent.
		params.put("id", mShipAddressBean.id);
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/deliveryAddress/update/"+id, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				EditAddressActivity.this.showLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				EditAddressActivity.this.closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("reCode") == 201) {
						T.showShort(EditAddressActivity.this.getApplicationContext(), "修改收货地址成功！");
						EditAddressActivity.this.finish();
					} else {
						T.showShort(EditAddressActivity.this.getApplicationContext(), response.getString("codeTxt"));
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				T.showShort(EditAddressActivity.this.getApplicationContext(),
						"网络不稳定，请稍后重试！");
			}
		});
	}
	/**
	 * Fetches the full region tree with no parameters. On reCode "201" it caches the raw data,
	 * parses it into areaBeans, and wires the three wheels in the same way as setWheelview.
	 */
	void getProviceFromNet() {
		HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/user/loadArea", null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("fistShop", response.toString());
						try {
							if (response.getString("reCode").equals("201")) {
								// Saves the raw text before parsing, so the next time the screen
								// opens it reads the cache instead of calling the server.
								saveAddress(response.getString("data"));
								areaBeans.addAll(JSON.parseArray(response.getString("data"),
										AreaBean.class));
								for (int i = 0; i < areaBeans.size(); i++) {
									Log.i("fistShop", "name="+areaBeans.get(i).getAreaName());
								}
								
								BaseWheelAdapter<AreaBean> pAdapter = new ArrayWheelAdapter(EditAddressActivity.this);
								wv1.setWheelAdapter( pAdapter);	
								wv1.setWheelSize(5);
								wv1.setSkin(WheelView.Skin.Holo);
								wv1.setWheelData(areaBeans);
							
								for (int i = 0; i < areaBeans.size()-10; i++) {
									wv1map.put(areaBeans.get(i).getAreaName(), areaBeans.get(i).getList());
									if(areaBeans.get(i).getList().isEmpty()){
										Log.i("fistShop", "i="+i);
									}
								}
								BaseWheelAdapter<AreaBean> wv2Adapter = new ArrayWheelAdapter(EditAddressActivity.this);
								wv2.setWheelAdapter( wv2Adapter);	
								wv2.setWheelSize(5);
								wv2.setSkin(WheelView.Skin.Holo);
								// The second and third wheels start on province 0 and on that
								// province's first city.
								wv2.setWheelData(areaBeans.get(0).getList());
								BaseWheelAdapter<AreaBean> wv3Adapter = new ArrayWheelAdapter(EditAddressActivity.this);
								wv3.setWheelAdapter( wv3Adapter);	
								wv3.setWheelSize(5);
								wv3.setSkin(WheelView.Skin.Holo);
								// When a province has no cities, the district wheel gets an empty
								// list instead of calling get(0) on an empty list.
								wv3.setWheelData(areaBeans.get(0).getList().isEmpty() ? new ArrayList<AreaBean>() : areaBeans.get(0).getList().get(0).getList());
								wv1.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<AreaBean>() {

									@Override
									public void onItemSelected(int arg0,
											AreaBean arg1) {
										wv2.setWheelSize(5);
										wv2.setSkin(WheelView.Skin.Holo);
										wv2.setWheelData(areaBeans.get(arg0).getList());
										wv3.setWheelSize(5);
										wv3.setSkin(WheelView.Skin.Holo);
										wv3.setWheelData(areaBeans.get(arg0).getList().isEmpty() ? new ArrayList<AreaBean>() : areaBeans.get(arg0).getList().get(0).getList());
										// Remembers the province so that later city selections on
										// wv2 look up districts in the right province.
										provincePosition=arg0;
										
									}
								});
								wv2.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<AreaBean>() {

									@Override
									public void onItemSelected(int arg0,
											AreaBean arg1) {
										wv3.setWheelSize(5);
										wv3.setSkin(WheelView.Skin.Holo);
										Log.i("fistShop", "1="+wv1.getSelection());
										
										// Shows the districts of city arg0 within the remembered
										// province.
										wv3.setWheelData(areaBeans.get(provincePosition).getList().get(arg0).getList());
										
									}
								});
							} else {
								T.showShort(EditAddressActivity.this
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
						EditAddressActivity.this.closeLoadingDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog appears only while isFirst is set. The flag is then
						// cleared, so later starts of this request show no dialog.
						if (isFirst) {
							EditAddressActivity.this.showLoadingDialog();
							isFirst = false;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						T.showLong(EditAddressActivity.this.getApplicationContext(),
								"网络不稳定，请稍后重试！");
					}
				});
	}
	/**
	 * Inflates the three-wheel picker and wraps it in a full-width popup. Both its buttons route
	 * to onClick.
	 */
	void  initPopWv() {
		View view = getLayoutInflater().inflate(R.layout.pop_address,
				null);
	
		wv1 = (WheelView) view.findViewById(R.id.wv_1);
		wv2 = (WheelView) view.findViewById(R.id.wv_2);
		wv3 = (WheelView) view.findViewById(R.id.wv_3);
		TextView tv_sure=(TextView) view.findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(this);
		TextView tv_cancel=(TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		pop=new PopupWindow(view,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Because the popup is focusable and touchable outside, a tap outside dismisses it; the
		// background drawable is set alongside these.
		pop.setOutsideTouchable(true);
		// 设置允许在外点击消失
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white )));
		

	}
	PopupWindow pop;
	/**
	 * Overwrites the private file "Address" with the string's bytes in the platform default
	 * charset. An error on write or open is only logged.
	 */
	void saveAddress(String s){
		Log.i("fistShop","保存文件");
		FileOutputStream out = null;
		try {
			out = openFileOutput("Address", Context.MODE_PRIVATE);
			try {
				out.write(s.getBytes());
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			}
	}
	/**
	 * Joins all lines of the private file "Address" with no separators, which leaves JSON text
	 * unchanged in meaning. When the file is missing, localAddress stays null and initializeData
	 * falls back to the network.
	 */
	void readAddress(){
		FileInputStream in=null;
		StringBuilder content=new StringBuilder();
		try {
			in=openFileInput("Address");
			BufferedReader br=new BufferedReader(new InputStreamReader(in));
			String line="";
			try {
				while ((line=br.readLine())!=null) {
					content.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			localAddress=content.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fills the wheels from an already loaded areaBeans. The list must hold at least one province,
	 * because entry 0 seeds the second and third wheels.
	 */
	void setWheelview(){
		BaseWheelAdapter<AreaBean> pAdapter = new ArrayWheelAdapter(EditAddressActivity.this);
		wv1.setWheelAdapter( pAdapter);	
		wv1.setWheelSize(5);
		wv1.setSkin(WheelView.Skin.Holo);
		wv1.setWheelData(areaBeans);
		BaseWheelAdapter<AreaBean> wv2Adapter = new ArrayWheelAdapter(EditAddressActivity.this);
		wv2.setWheelAdapter( wv2Adapter);	
		wv2.setWheelSize(5);
		wv2.setSkin(WheelView.Skin.Holo);
		wv2.setWheelData(areaBeans.get(0).getList());
		BaseWheelAdapter<AreaBean> wv3Adapter = new ArrayWheelAdapter(EditAddressActivity.this);
		wv3.setWheelAdapter( wv3Adapter);	
		wv3.setWheelSize(5);
		wv3.setSkin(WheelView.Skin.Holo);
		wv3.setWheelData(areaBeans.get(0).getList().isEmpty() ? new ArrayList<AreaBean>() : areaBeans.get(0).getList().get(0).getList());
		wv1.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<AreaBean>() {

			@Override
			public void onItemSelected(int arg0,
					AreaBean arg1) {
				wv2.setWheelSize(5);
				wv2.setSkin(WheelView.Skin.Holo);
				// Picking a province replaces the city list and resets the districts to those of
				// its first city.
				wv2.setWheelData(areaBeans.get(arg0).getList());
				wv3.setWheelSize(5);
				wv3.setSkin(WheelView.Skin.Holo);
				wv3.setWheelData(areaBeans.get(arg0).getList().isEmpty() ? new ArrayList<AreaBean>() : areaBeans.get(arg0).getList().get(0).getList());
				provincePosition=arg0;
				
			}
		});
		wv2.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<AreaBean>() {

			@Override
			public void onItemSelected(int arg0,
					AreaBean arg1) {
				wv3.setWheelSize(5);
				wv3.setSkin(WheelView.Skin.Holo);
				Log.i("fistShop", "1="+wv1.getSelection());
				
				// Uses provincePosition from the wv1 listener, because this listener receives only
				// the city index.
				wv3.setWheelData(areaBeans.get(provincePosition).getList().get(arg0).getList());
				
			}
		});
	}
	/**
	 * Renders each AreaBean as a single text row showing its name.
	 */
	public static class ArrayWheelAdapter extends BaseWheelAdapter<AreaBean> {
		private Context mContext;

		public ArrayWheelAdapter(Context context) {
			this.mContext = context;
		}
	
		@Override
		protected View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			// A new row is inflated only when no recycled view is offered. The ViewHolder is
			// stored as the tag so that reused rows skip findViewById.
			if (convertView == null) {
				viewHolder=new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list,null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(viewHolder);   
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// mList is the data passed to the wheel through setWheelData, so the position indexes
			// the current level's list.
			viewHolder.textView.setText(mList.get(position).getAreaName());
			return convertView;
		}

		static class ViewHolder {
			TextView textView;
		}
	}
	
	
	

}
