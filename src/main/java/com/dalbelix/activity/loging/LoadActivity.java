/*
 * A launch screen that gets a location fix and then either enters MainActivity or shows a
 * three-page guide. setContentview creates the location client and listener, which initializeViews
 * then uses, so setContentview must run first. If the "loadfirst" preference holds a value, the
 * first location callback opens MainActivity after 1 s. Otherwise a three-page pager with
 * indicator dots is shown, and tapping the last page enters MainActivity. With no network, the
 * listener is called directly with an empty BDLocation, so start-up continues without a fix.
 */
package com.dalbelix.activity.loging;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.main.MainActivity;
import com.dalteza.activity.BaseActivity;
import com.dalteza.adapter.PicviewPageAdapter;
import com.dalteza.utils.SharePreHelper;
import com.dalteza.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LoadActivity  extends BaseActivity{
	
	private LinearLayout guanggao_bottom;
	/**
	 * One indicator dot per guide page, created by initDots; setCurrentDot indexes this array
	 * directly.
	 */
	private ImageView[] guanggao_dots;
	private ViewPager viewpager;
	/**
	 * Three placeholder entries whose only use is to give the pager and the dots a count of three.
	 */
	private ArrayList<String> list = new ArrayList<String>();  
	private int guanggao_currentIndex = 0;
	
	
	 private LocationClient mLocationClient;
	 private MyLocationListener mMyLocationListener;
	 @Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);// 统计
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);// 统计
		MobclickAgent.onResume(this);
	}
	
	
	//定位
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);//时间单位设置1秒
		option.setIsNeedAddress(true);//需要地址信息
		option.setOpenGps(false);
		option.setLocationNotify(false);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	} 
	@Override
	protected void setContentview() {
		setContentView(R.layout.load_layout);
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	@Override
	protected void initializeViews() {
		 
		list.clear();
		list.add("1");
		list.add("2");
		list.add("3");
		 
		
		viewpager = (ViewPager) findViewById(R.id.guanggao);
	 
		guanggao_bottom = (LinearLayout)findViewById(R.id.guanggao_bottom);
		viewpager.setAdapter(guanggao_adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setCurrentDot(arg0, list);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		String loadFirst = SharePreHelper.getIns().getShrepreValue("loadfirst", null);
		if(checkNetWorkAvailable()){
			initLocation();
		}else{
			com.dalteza.utils.T.showShort(getApplicationContext(), "请检查网络是否可用！");
			// Calls the listener by hand with an empty BDLocation, which takes the else branch and
			// stores a null current location, so the navigation logic still runs.
			mMyLocationListener.onReceiveLocation(new BDLocation());// 没有定位结果，照常进入
		}
		// A missing "loadfirst" value fills the adapter and builds three dots, starting on dot 0.
		if(!TextUtil.isValidate(loadFirst)){
			guanggao_adapter.setList(list);
			initDots(0, 3, guanggao_bottom);
		}
		
	}

	@Override
	protected void initializeData() {

	}
	/**
	 * Counts listener callbacks, so navigation runs only once even though the client keeps calling
	 * back every second until it is stopped.
	 */
	private int num = 0 ;
	public class MyLocationListener implements BDLocationListener {  
		@Override  
		public void onReceiveLocation(BDLocation location) {        			
			if (location.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
				MyApplication.setCurrentLocation(location);
				mLocationClient.stop();
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
				MyApplication.setCurrentLocation(location);
				mLocationClient.stop();
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
				MyApplication.setCurrentLocation(location);
				mLocationClient.stop();
			} else {
				 MyApplication.setCurrentLocation(null);
			}
			if(num == 0){
				num ++;
				String loadFirst = SharePreHelper.getIns().getShrepreValue("loadfirst", null);
				// With "loadfirst" set, MainActivity starts after a 1000 ms delay and this screen
				// finishes.
				if(TextUtil.isValidate(loadFirst)){
					new Handler().postDelayed(new Runnable(){    
						public void run() {    
							startActivity(MainActivity.class);
							finish();
						}    
					}, 1000);
				}
			}
		}
	}  
	private PicviewPageAdapter<String> guanggao_adapter = new PicviewPageAdapter<String>(null) {
		@Override
		public View newView(final int position) {
			View view = getLayoutInflater().inflate(R.layout.only_pic_item, null);
			ImageView pic = (ImageView) view.findViewById(R.id.pic);
			View piconclick = view.findViewById(R.id.piconclick);
			// Positions 0 and 1 get the first two images; every other position gets the third.
			if(position == 0){
				pic.setImageResource(R.drawable.load_one_cg);
			}else if(position == 1){
				pic.setImageResource(R.drawable.load_two_cg);
			}else{
				pic.setImageResource(R.drawable.load_three_cg);
			}
			piconclick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the third page (index 2) responds to taps, by opening MainActivity.
					if(position == 2){
						startActivity(MainActivity.class);
						finish();
					}
				}
			});
			return view;
		}
		};
	
	    private void initDots(int initpostion,int len, LinearLayout bottom) {
			// A length of 0 or 1 hides the indicator row. Otherwise every dot is grey except dot
			// 0, which is yellow, and the current index resets to 0.
			if (len == 0 || len <= 1) {
				bottom.setVisibility(View.GONE);
			} else {
				bottom.setVisibility(View.VISIBLE);
				guanggao_dots = new ImageView[len];
				bottom.removeAllViews();
				for (int i = 0; i < len; i++) {
					guanggao_dots[i] = new ImageView(this);
					guanggao_dots[i].setPadding(10, 0, 0, 0);
					guanggao_dots[i].setImageResource(R.drawable.circle_hui_shap);
					bottom.addView(guanggao_dots[i]);
				}
				guanggao_currentIndex = 0;
				guanggao_dots[guanggao_currentIndex].setImageResource(R.drawable.circle_yellow_shap);
			}
			bottom.postInvalidate();
		}
		
		private void setCurrentDot(int position,ArrayList<String> piclist) {
			// Ignores positions outside the list and the page that is already current. Example:
			// moving from 0 to 2 turns dot 2 yellow and dot 0 grey, and sets the index to 2.
			if (position < 0 || position > piclist.size() - 1 || guanggao_currentIndex == position) {
				return;
			}
			guanggao_dots[position].setImageResource(R.drawable.circle_yellow_shap);
			guanggao_dots[guanggao_currentIndex].setImageResource(R.drawable.circle_hui_shap);
			guanggao_currentIndex = position;
		}

	@Override
	protected void initializeonclick() {

	}
	@Override
	public void onClick(View v) {

	}
}
