/*
 * Shows the app's About screen: the base activity's hooks set the layout, look up the views, fill
 * in the title and version name, and wire the back button, while onResume and onPause report the
 * page's session to MobclickAgent.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于
 * 
 */
public class AboutActivity extends BaseActivity {
	private View ztlview;
	private TextView acbar_title_on,  version, descript;

	@Override
	protected void setContentview() {
		setContentView(R.layout.about_ac_layout);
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
		// On KitKat and later the placeholder view gets a height equal to the status bar, so
		// content under the immersive layout starts below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					getStatusBarHeight()));
		}
		acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
		version = (TextView) findViewById(R.id.version);
		descript = (TextView) findViewById(R.id.descript);
	}

	@Override
	protected void initializeData() {
		acbar_title_on.setText("关于");
		// Only the version text is filled in here; descript is looked up but keeps whatever the
		// layout gives it.
		version.setText(AppUtils.getVersionName(this));
		
	}

	@Override
	protected void initializeonclick() {
		findViewById(R.id.acbar_back_on).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acbar_back_on:
			finish();
			break;
		

		default:
			break;
		}
	}

}
