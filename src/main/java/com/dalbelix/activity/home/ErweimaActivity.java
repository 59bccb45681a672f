/*
 * Shows a web page in a WebView: when the "muri" extra is present it is loaded under the title 详情,
 * otherwise the logged-in user's myQRCode URL is loaded under 我的二维码. With no muri and no login
 * bean or an empty myQRCode, only the title is set and the page stays blank.
 */
package com.dalbelix.activity.home;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页（首页广告链接 muri）；没有链接时显示自己的二维码
 */
public class ErweimaActivity extends BaseActivity {

    private View ztlview;
    private TextView acbar_title_on;
    private WebView dhwebview;

    @Override
    protected void setContentview() {
        setContentView(R.layout.erweima_ac_layout);
        setImmerseLayout();
        // Registered in the plain list, so SysApplication.exit() closes it too.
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
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        dhwebview = (WebView) findViewById(R.id.dhwebview);
        dhwebview.getSettings().setJavaScriptEnabled(true);
        // Every link is loaded in this same WebView and true is returned, so navigation stays on
        // this screen instead of going to another app.
        dhwebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void initializeData() {
        String muri = getIntent().getStringExtra("muri");
        // A muri that TextUtil.isValidate rejects falls through to the QR code branch.
        if (TextUtil.isValidate(muri)) {
            acbar_title_on.setText("详情");
            dhwebview.loadUrl(muri);
        } else {
            acbar_title_on.setText("我的二维码");
            // Both the bean and its myQRCode are checked, so a missing login simply leaves the
            // page empty.
            if (MyApplication.getmLogingBean() != null && TextUtil.isValidate(MyApplication.getmLogingBean().myQRCode)) {
                dhwebview.loadUrl(MyApplication.getmLogingBean().myQRCode);
            }
        }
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
        }
    }
}
