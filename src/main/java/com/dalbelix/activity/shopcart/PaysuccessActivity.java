/*
 * Shows the payment-success screen with the consignee, address and total taken from a
 * PaysuccessBean passed as the intent extra "mPaysuccessBean". The on-screen back button and the
 * hardware back key both open QureOrderActivity and finish this screen. The other two buttons open
 * the message list and the order list. Umeng analytics are notified in onResume and onPause.
 */
package com.dalbelix.activity.shopcart;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.my.MyorderActivity;
import com.dalbelix.bean.PaysuccessBean;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 结算成功页面
 */
public class PaysuccessActivity extends BaseActivity {

	private TextView shipname;// 收货人
	private TextView shipaddress;// 收货人地址
	private TextView priceone;// 价格 合计应付

	private View ztlview;
	private PaysuccessBean mPaysuccessBean;

	@Override
	protected void setContentview() {
		setContentView(R.layout.paysuccess_ac_layout);
		setImmerseLayout();
		// Registers this activity with SysApplication's activity list.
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
		// From KitKat on, the placeholder view is sized to the status bar height, so content
		// starts below the bar in the immersive layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
			ztlview.setLayoutParams(params);
		}

		// Null when the extra is missing; the text views then keep their layout defaults.
		mPaysuccessBean = (PaysuccessBean) getIntent().getSerializableExtra("mPaysuccessBean");

		shipaddress = (TextView) findViewById(R.id.shipaddress);
		priceone = (TextView) findViewById(R.id.priceone);
		shipname = (TextView) findViewById(R.id.shipname);
		if (mPaysuccessBean != null) {
			shipaddress.setText(TextUtil.isValidate(mPaysuccessBean.address) ? mPaysuccessBean.address : "");
			// Example: totalAmount "12.50" shows "￥12.50"; a value rejected by TextUtil.isValidate
			// shows "￥0.00".
			priceone.setText(TextUtil.isValidate(mPaysuccessBean.totalAmount) ? "￥" + mPaysuccessBean.totalAmount : "￥0.00");
			shipname.setText(TextUtil.isValidate(mPaysuccessBean.consignee) ? "收货人：" + mPaysuccessBean.consignee + " " : "收货人：");
			// The phone number is appended after the name's trailing space. Consignee "A" with
			// phone "123" reads "收货人：A 123".
			shipname.append(TextUtil.isValidate(mPaysuccessBean.consigneePhone) ? mPaysuccessBean.consigneePhone : "");
		}

	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void initializeonclick() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.xinxi).setOnClickListener(this);
		findViewById(R.id.oncckdd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back goes to the order screen instead of the previous activity, and this page is
			// finished.
			startActivity(new Intent(getApplicationContext(), QureOrderActivity.class));
			finish();
			break;
		case R.id.xinxi:
			startActivity(MessageActivity.class);
			break;
		case R.id.oncckdd:
			startActivity(MyorderActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(getApplicationContext(), QureOrderActivity.class));
			finish();
			// The back key is handled here and super is skipped, so the default back behaviour
			// does not run.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
