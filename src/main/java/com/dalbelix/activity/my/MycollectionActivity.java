/*
 * Shows the user's collections as three tabs, each backed by a fragment in R.id.container, with a
 * sliding indicator bar under a radio group. The model field holds the tab currently on screen,
 * and every switch goes through switchcont with model as the old tab. The first switch adds the
 * fragment. Later switches hide the old fragment and show or add the new one, so each fragment
 * keeps its state. The right action button appears only on the first tab, and tapping it toggles
 * its label and broadcasts an edit flag.
 */
package com.dalbelix.activity.my;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.main.FragmentModel;
import com.dalbelix.activity.my.collectionfragment.ShopFragment;
import com.dalbelix.activity.my.collectionfragment.StoreFragment;
import com.dalbelix.activity.my.collectionfragment.TieziFragment;
import com.dalteza.activity.BaseActivity;
import com.dalteza.view.water.WaterButton;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的收藏
 *
 */
public class MycollectionActivity extends BaseActivity {

    /**
     * Spacer view; on API 19 and up initializeViews sets its height to the status bar height.
     */
    private View ztlview;

    /**
     * One third of the screen wide. Taps move it with a TranslateAnimation that uses fillAfter, so
     * its layout position never changes.
     */
    private ImageView iv_nav_indicator;

    private RadioButton picdetail;

    private RadioGroup rg_nav_content;

    /**
     * Its visible label doubles as the edit state, because onClick decides what to broadcast by
     * comparing this text.
     */
    private WaterButton acbar_rightbtn_on;
    // 指示条当前的左边位置
    private int currentIndicatorLeft = 0;

    /**
     * Tab currently shown. It stays null until the first switchcont call, and each tab tap passes
     * it to switchcont as the old model.
     */
    private FragmentModel model = null;

    /**
     * Built once in initializeViews and reused on every tap, so switchcont's identity check
     * (oldModel != newModel) can spot a repeat tap on the current tab.
     */
    private FragmentModel modeshop = null;
    private FragmentModel modestore = null;
    private FragmentModel modetiezi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);// 重建时不恢复旧的碎片，由 initializeViews 重新加入商品页
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.mycollection_ac_layout);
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

        iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        picdetail = (RadioButton) findViewById(R.id.picdetail);
        rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
        acbar_rightbtn_on = (WaterButton) findViewById(R.id.acbar_rightbtn_on);

        initViewLin();
        modeshop = new FragmentModel(1, new ShopFragment());
        modestore = new FragmentModel(2, new StoreFragment());
        modetiezi = new FragmentModel(3, new TieziFragment());
        // On first setup nothing is shown yet, so the first radio button is checked to match the
        // shop tab added next.
        if (model == null) {
            picdetail.setChecked(true);
        }
        // While model is null this takes switchcont's first branch, which adds the shop fragment
        // and sets model.
        switchcont(model, modeshop);
        // Shown because the shop tab is the starting tab; the other two tabs hide it again.
        acbar_rightbtn_on.setVisibility(View.VISIBLE);
    }

    private void initViewLin() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取指示条的布局参数
        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
        cursor_Params.width = dm.widthPixels / 3;// 条的宽度，屏幕宽度除以条的个数，这里是三个所以除以3
        // Example: a 1080 px wide screen gives a 360 px bar. Integer division drops any remainder,
        // so a 1081 px screen also gives 360 px.
        iv_nav_indicator.setLayoutParams(cursor_Params);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.acbar_back_on).setOnClickListener(this);
        findViewById(R.id.acbar_rightbtn_on).setOnClickListener(this);
        findViewById(R.id.picdetail).setOnClickListener(this);
        findViewById(R.id.productcanshu).setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acbar_back_on:
                finish();
                break;
            case R.id.acbar_rightbtn_on:
                Intent intent = new Intent();
                // A label of "编辑" switches to "删除" and sends "edit". Any other label switches back
                // to "编辑" and sends the other value, so each tap flips the state.
                if (acbar_rightbtn_on.getText().toString().equals("编辑")) {
                    acbar_rightbtn_on.setText("删除");
                    intent.putExtra("data", "edit");
                } else {
                    acbar_rightbtn_on.setText("编辑");
                    intent.putExtra("data", "delate");
                }
                // Sent with sendBroadcast to receivers registered for the action "upmyinfo"; the
                // extra "data" carries the edit flag.
                intent.setAction("upmyinfo");
                sendBroadcast(intent);
                break;
            case R.id.picdetail:
                // Animation offsets are relative to the indicator's unchanged layout position, so
                // the start is the stored currentIndicatorLeft. Example: if the buttons sit at
                // lefts 0, 360 and 720, going from tab three back to tab one animates 720 to 0.
                TranslateAnimation animation1 = new TranslateAnimation(currentIndicatorLeft,
                        ((RadioButton) rg_nav_content.getChildAt(0)).getLeft(), 0, 0);
                animation1.setInterpolator(new LinearInterpolator());
                animation1.setDuration(100);
                animation1.setFillAfter(true);
                // Stored before the animation starts, so the next tap starts from where this one
                // ends.
                currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(0)).getLeft();
                iv_nav_indicator.startAnimation(animation1);
                acbar_rightbtn_on.setVisibility(View.VISIBLE);
                switchcont(model, modeshop);
                break;
            case R.id.productcanshu:
                TranslateAnimation animation2 = new TranslateAnimation(currentIndicatorLeft,
                        ((RadioButton) rg_nav_content.getChildAt(1)).getLeft(), 0, 0);
                animation2.setInterpolator(new LinearInterpolator());
                animation2.setDuration(100);
                animation2.setFillAfter(true);
                currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(1)).getLeft();
                iv_nav_indicator.startAnimation(animation2);
                // The edit button belongs only to the shop tab, so it is hidden here and on the
                // third tab.
                acbar_rightbtn_on.setVisibility(View.GONE);
                switchcont(model, modestore);
                break;
            case R.id.comment:
                TranslateAnimation animation3 = new TranslateAnimation(currentIndicatorLeft,
                        ((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0, 0);
                animation3.setInterpolator(new LinearInterpolator());
                animation3.setDuration(100);
                animation3.setFillAfter(true);
                currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(2)).getLeft();
                iv_nav_indicator.startAnimation(animation3);
                acbar_rightbtn_on.setVisibility(View.GONE);
                switchcont(model, modetiezi);
                break;
        }
    }

    /**
     * Callers pass the current model as oldModel. The method ends with model set to newModel in
     * all three branches.
     */
    public void switchcont(FragmentModel oldModel, FragmentModel newModel) {
        // First display: there is nothing to hide, so the fragment is only added.
        if (oldModel == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            model = newModel;
            transaction.add(R.id.container, newModel.mFragment).commit();

        } else if (oldModel != newModel) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A fragment is added the first time its tab is chosen; after that it is only shown.
            if (!newModel.mFragment.isAdded()) {
                transaction.hide(oldModel.mFragment).add(R.id.container, newModel.mFragment)
                        .commit();
            } else {
                transaction.hide(oldModel.mFragment).show(newModel.mFragment).commit();
            }
            model = newModel;
        } else {
            model = newModel;
        }
    }

}
