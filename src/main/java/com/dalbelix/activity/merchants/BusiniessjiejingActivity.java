/*
 * Shows a Baidu street-level panorama for a coordinate pair passed in the launching intent.
 * StartActivity packs the coordinates as extras. setContentview makes sure the application-wide
 * BMapManager exists before inflating the layout. initializeViews reads the extras back, loads the
 * panorama and attaches a listener that tells the user about load errors. The lifecycle overrides
 * forward pause, resume and destroy to the panorama view, and pause and resume to the Umeng
 * analytics agent.
 */
package com.dalbelix.activity.merchants;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.utils.T;
import com.umeng.analytics.MobclickAgent;

public class BusiniessjiejingActivity extends BaseHidesoftActivity {
	PanoramaView mPanoView;
	ImageButton ib_back;
	/**
	 * Extras are stored as doubles under lat and lng; initializeViews loads a panorama only when
	 * both keys are present.
	 */
	public static void StartActivity(Context context,double lat,double lng){
		Intent intent=new Intent(context,BusiniessjiejingActivity.class);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		context.startActivity(intent);
		
	}
	@Override
	protected void setContentview() {
		// 初始化全景引擎
		 MyApplication app = (MyApplication)this.getApplication();
	        // The manager is kept on the application object, so it is created and initialized once
	        // and then reused by later launches of this screen.
	        if (app.mBMapManager == null) {
	            app.mBMapManager = new BMapManager(app);
	            app.mBMapManager.init(new MyApplication.MyGeneralListener());
	        }
		
		setContentView(R.layout.jiejing_ac);
		SysApplication.getInstance().addActivity(this);

	}

	@Override
	protected void initializeViews() {
		mPanoView=(PanoramaView)findViewById(R.id.panorama);
		ib_back=(ImageButton)findViewById(R.id.ib_back);
		if (getIntent().hasExtra("lat")&&getIntent().hasExtra("lng")) {
		// setPanorama receives longitude first and latitude second. The 0 defaults never apply,
		// because both extras were checked just above.
		mPanoView.setPanorama(getIntent().getDoubleExtra("lng", 0), getIntent().getDoubleExtra("lat", 0));
		 mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
		 mPanoView.setShowTopoLink(true);
		 mPanoView.setPanoramaViewListener(new PanoramaViewListener() {
			
			@Override
			public void onMessage(String arg0, int arg1) {
				
			}
			
			@Override
			public void onLoadPanoramaError(String arg0) {
				Log.i("fistShop","全景加载出错");
				// Shown when no panorama could be loaded for the point, such as a location that
				// has no street imagery.
				T.showShort(BusiniessjiejingActivity.this, "加载出错，可能改位置没有街景");
			}
			
			@Override
			public void onLoadPanoramaEnd(String arg0) {
				Log.i("fistShop","全景加载完成");
				
			}
			
			@Override
			public void onLoadPanoramaBegin() {
				Log.i("fistShop","全景加载开始");
			}
			
			@Override
			public void onDescriptionLoadEnd(String arg0) {
				
			}
			
			@Override
			public void onCustomMarkerClick(String arg0) {
				
			}
		});
		}

	}

	@Override
	protected void initializeData() {
	}

	@Override
	protected void initializeonclick() {
		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}

	}
	 @Override  
	  protected  void  onPause()  { 
	  super.onPause(); 
	  mPanoView.onPause();
	  MobclickAgent.onPause(this);
	  }  
	  @Override
	  protected  void  onResume()  { 
	  super.onResume(); 
	  mPanoView.onResume(); 
	  MobclickAgent.onResume(this);
	  } 
	  @Override  
	 protected  void  onDestroy()  { 
	 // The panorama view is released before the superclass teardown runs.
	 mPanoView.destroy(); 
	 super.onDestroy(); 
	}
}
