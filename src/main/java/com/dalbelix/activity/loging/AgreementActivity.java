/*
 * Shows one of several fixed texts from string resources under a title chosen by the caller, and
 * reports back when the user confirms. Callers start it through StartActivityForResult. The
 * confirm button returns result code 11, while the back arrow finishes without setting a result.
 */
package com.dalbelix.activity.loging;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.bean.AgreementEnum;
import com.dalteza.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 协议/说明页，点“同意”返回 resultCode 11
 */
public class AgreementActivity extends BaseActivity {
    private View ztlview;
    private TextView actitle;
    private ImageView acback;
    private TextView tv_content;

    /**
     * @param title 标题
     * @param name  AgreementEnum 的 name()
     */
    public static void StartActivityForResult(Activity activity, String title, String name) {
        Intent intent = new Intent(activity, AgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        // Request code 10 identifies this screen in the caller's onActivityResult.
        activity.startActivityForResult(intent, 10);
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.user_agreement_ac);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        actitle = (TextView) findViewById(R.id.acbar_title_on);
        acback = (ImageView) findViewById(R.id.acbar_back_on);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void initializeData() {
        actitle.setText(getIntent().getStringExtra("title"));
        // valueOf needs the exact name of an AgreementEnum constant. An unknown name throws
        // IllegalArgumentException and a missing extra throws NullPointerException, both before
        // any text is set. A constant not listed below leaves tv_content as inflated.
        switch (AgreementEnum.valueOf(getIntent().getStringExtra("name"))) {
            case useragreement:
                tv_content.setText(R.string.useragreement);
                break;
            case integralrule:
                tv_content.setText(R.string.integralrule);
                break;
            case souguangexplain:
                tv_content.setText(R.string.souguangexplain);
                break;
            case withdrawals:
                tv_content.setText(R.string.withdrawals);
                break;
        }
    }

    @Override
    protected void initializeonclick() {
        acback.setOnClickListener(this);
        findViewById(R.id.bt_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
            case R.id.bt_sure:
                // Code 11 tells the caller the user agreed. Leaving by the back arrow gives the
                // default canceled result instead.
                setResult(11);
                finish();
                break;
            default:
                break;
        }
    }
}
