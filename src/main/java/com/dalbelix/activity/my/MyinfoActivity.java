/*
 * Account menu. It shows a real-name verification label worked out from the login bean's realName.
 * It guards most entries behind a LoginDialog check. initializeViews and onActivityResult (for
 * request code 205, sent when the verification screen is opened) set the label with the same test.
 * The exit entry clears the saved login, disconnects RongIM, starts the login screen and calls
 * SysApplication's exit.
 */
package com.dalbelix.activity.my;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.loging.AgreementActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.bean.AgreementEnum;
import com.dalbelix.util.LoginDialog;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.SharePreHelper;
import com.dalteza.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

public class MyinfoActivity extends BaseActivity {

    private View ztlview;

    private TextView acbar_title_on;

    /**
     * Verification label. initializeViews sets it on creation, and onActivityResult sets it again
     * when request 205 returns.
     */
    private TextView isrenzheng;


    /**
     * Built in initializeViews. A true result from showDialogIfNoLogin lets a guarded entry open,
     * and cancelling the dialog finishes this activity.
     */
    private LoginDialog loginDialog;


    @Override
    protected void setContentview() {
        setContentView(R.layout.my_info_ac_layout);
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
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        acbar_title_on = (TextView) findViewById(R.id.acbar_title_on);
        isrenzheng = (TextView) findViewById(R.id.isrenzheng);
        // With no login bean the label keeps whatever the layout gives it.
        if (MyApplication.getmLogingBean() != null) {
            // realName accepted by TextUtil.isValidate shows "已认证" in R.color.txt99; anything else
            // shows "未认证" in R.color.red_color.
            if (TextUtil.isValidate(MyApplication.getmLogingBean().realName)) {
                isrenzheng.setText("已认证");
                isrenzheng.setTextColor(getResources().getColor(R.color.txt99));
            } else {
                isrenzheng.setText("未认证");
                isrenzheng.setTextColor(getResources().getColor(R.color.red_color));
            }
        }
        loginDialog = new LoginDialog(this);
        loginDialog.init();
        // Cancelling the login prompt closes the whole menu rather than leaving it open without a
        // login.
        loginDialog.setCancelListener(new LoginDialog.OnCancelListener() {
            @Override
            public void cancel() {
                finish();
            }
        });
        // Called as soon as the views exist, so a user without a login is prompted right away; the
        // return value is ignored here.
        loginDialog.showDialogIfNoLogin();
    }

    @Override
    protected void initializeData() {
        acbar_title_on.setText("我的信息");
    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
        findViewById(R.id.accinfo).setOnClickListener(this);
        findViewById(R.id.myewm).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.tequan).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.getaddress).setOnClickListener(this);
        findViewById(R.id.sgspeak).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
        findViewById(R.id.shimingrenzheng).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // accinfo, myewm, setting, getaddress and shimingrenzheng open only when
        // showDialogIfNoLogin returns true. tequan, about and sgspeak open without that check.
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
            case R.id.accinfo:
                if (loginDialog.showDialogIfNoLogin())
                    startActivity(UsetInfoActivity.class);
                break;
            case R.id.myewm:
                if (loginDialog.showDialogIfNoLogin())
                    startActivity(MyewmActivity.class);
                break;
            case R.id.setting:
                if (loginDialog.showDialogIfNoLogin())
                    startActivity(MysettingActivity.class);
                break;
            case R.id.tequan:
                startActivity(VipPrivigeActivity.class);
                break;
            case R.id.about:
                startActivity(AboutActivity.class);
                break;
            case R.id.getaddress:
                if (loginDialog.showDialogIfNoLogin())
                    startActivity(MyshipActivity.class);
                break;
            case R.id.sgspeak:
                // Passes the enum constant's discription field and its name() to
                // AgreementActivity's own start helper.
                AgreementActivity.StartActivityForResult(this, AgreementEnum.souguangexplain.discription, AgreementEnum.souguangexplain.name());
                break;
            case R.id.shimingrenzheng:
                if (loginDialog.showDialogIfNoLogin())
                    startActivityForResult(new Intent(getApplicationContext(), ShimingrenZhengActivity.class), 205);
                break;
            case R.id.exit:
                // The saved login string is emptied before the in-memory bean is dropped, so both
                // copies of the login are cleared.
                SharePreHelper.getIns().saveShrepreValue("loginfostring", "");
                // Logs the value read back, with null as the default for a missing key.
                Log.i("fistShop", "logininfo" + SharePreHelper.getIns().getShrepreValue("loginfostring", null));
                MyApplication.setmLogingBean(null);
                // The login screen is started before the RongIM disconnect and
                // SysApplication.getInstance().exit() run.
                startActivity(LogingActivity.class);
                // 断开融云连接
                if (RongIM.getInstance() != null)
                    RongIM.getInstance().disconnect();
                SysApplication.getInstance().exit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the label is recomputed from the current bean whenever
        // request 205 returns, whatever the result.
        if (requestCode == 205 && MyApplication.getmLogingBean() != null) {
            if (TextUtil.isValidate(MyApplication.getmLogingBean().realName)) {
                isrenzheng.setText("已认证");
                isrenzheng.setTextColor(getResources().getColor(R.color.txt99));
            } else {
                isrenzheng.setText("未认证");
                isrenzheng.setTextColor(getResources().getColor(R.color.red_color));
            }
        }
    }
}
