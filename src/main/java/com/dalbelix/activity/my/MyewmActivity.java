/*
 * Shows the logged-in user's avatar, name and a QR code image, all loaded with GlideUtils into the
 * layout's image views. The intent extra "type" chooses between two QR code fields on the login
 * bean and picks the caption to match.
 */
package com.dalbelix.activity.my;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.bean.LogingBean;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的二维码
 */
public class MyewmActivity extends BaseActivity {

    private View ztlview;

    private TextView on_storename;

    private ImageView on_storeuserpic;

    private ImageView ewm;

    private TextView change_ewminfo;

    /**
     * Login bean taken from MyApplication once in initializeViews; every field shown on screen
     * comes from it.
     */
    private LogingBean bean;

    @Override
    protected void setContentview() {
        setContentView(R.layout.myerweima_ac_layout);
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
        // bean is dereferenced below with no null check, so this screen needs a login bean to be
        // present.
        bean = (MyApplication.getmLogingBean() != null) ? MyApplication.getmLogingBean() : null;
        ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        on_storename = (TextView) findViewById(R.id.on_storename);
        change_ewminfo = (TextView) findViewById(R.id.change_ewminfo);
        on_storeuserpic = (ImageView) findViewById(R.id.on_storeuserpic);
        ewm = (ImageView) findViewById(R.id.ewm);
        // Prefixing "" makes a String of the field, so a null field becomes the text "null".
        // R.drawable.app_icon is passed as the drawable argument.
        GlideUtils.disPlayimageDrawable(this, "" + bean.headPortrait, on_storeuserpic, R.drawable.app_icon);
        // Only whether TextUtil.isValidate accepts the extra matters, not its value. An accepted
        // extra shows extemsionQrCode with "扫描有惊喜！"; otherwise myQRCode is shown with the
        // add-friend caption.
        if (TextUtil.isValidate(getIntent().getStringExtra("type"))) {
            GlideUtils.disPlayimageDrawable(this, "" + bean.extemsionQrCode, ewm, R.drawable.app_icon);
            change_ewminfo.setText("扫描有惊喜！");
        } else {
            GlideUtils.disPlayimageDrawable(this, "" + bean.myQRCode, ewm, R.drawable.app_icon);
            change_ewminfo.setText("扫一扫上面的二维码图案，加我好友");
        }
        // Falls back to an empty name when TextUtil.isValidate rejects bean.name.
        on_storename.setText(TextUtil.isValidate(bean.name) ? bean.name : "");
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.im_message).setOnClickListener(this);
    }

    /**
     * back closes the screen; the message icon opens MessageActivity through BaseActivity's
     * startActivity overload that takes a class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.im_message:
                startActivity(MessageActivity.class);
                break;
        }
    }

}
