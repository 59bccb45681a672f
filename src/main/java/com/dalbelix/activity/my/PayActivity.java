/*
 * Screen for cash consumption that offers Alipay and WeChat as payment channels. BaseActivity's
 * onCreate calls setContentview, initializeViews, initializeData and initializeonclick in that
 * order, so the title view is found before its text is set. A tap on a channel row passes a
 * channel string to PayChannel.pay. A true result shows a success toast and closes the screen; a
 * false one keeps the screen open.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.shopcart.PayChannel;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.T;
import com.umeng.analytics.MobclickAgent;

/**
 * 现金消费：支付宝、微信支付
 */
public class PayActivity extends BaseActivity {
    private TextView acbar_title_on;
    private View ztlview;

    @Override
    protected void setContentview() {
        setContentView(R.layout.pay_ac_layout);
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
            // On KitKat and later setImmerseLayout makes the status bar translucent, so this
            // spacer is sized to the status bar height to keep content below it.
            // getStatusBarHeight gives 0 when the system dimension is not found.
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
    }

    @Override
    protected void initializeData() {
        acbar_title_on.setText("现金消费");
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
        findViewById(R.id.zfblin).setOnClickListener(this);
        findViewById(R.id.wxlin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back arrow only closes the screen; the two rows differ only in the channel string
        // they pass.
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
            case R.id.zfblin:
                channelPay("alipay");
                break;
            case R.id.wxlin:
                channelPay("weixin");
                break;
        }
    }

    /**
     * 支付宝、微信支付
     */
    private void channelPay(String channel) {
        // On a false result the activity stays open so the user can try the other channel.
        if (PayChannel.pay(channel)) {
            T.showShort(getApplicationContext(), "支付成功！");
            finish();
        } else {
            T.showShort(getApplicationContext(), "支付未完成！");
        }
    }
}
