/*
 * Abstract base activity with the same four-step onCreate template as BaseActivity. It adds
 * keyboard hiding: each ACTION_DOWN is checked against the bounds of the focused EditText. A touch
 * outside those bounds hides the soft keyboard before normal dispatch continues. It also offers a
 * mobile-number format check and a loading dialog that is created once and shown again on later
 * calls.
 */
package com.dalteza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalteza.view.LoadingDialog;

/**
 * 基础Activity，点击输入框以外的区域时隐藏软键盘
 */
public abstract class BaseHidesoftActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * 是否第一次加载（第一次加载时显示loading）
     */
    protected boolean isFirst = true;
    /**
     * 分页页码
     */
    protected int pageIndex = 1;

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentview();
        initializeViews();
        initializeData();
        initializeonclick();
    }

    /**
     * 设置布局
     */
    protected abstract void setContentview();

    /**
     * 初始化控件
     */
    protected abstract void initializeViews();

    /**
     * 初始化数据
     */
    protected abstract void initializeData();

    /**
     * 设置点击事件
     */
    protected abstract void initializeonclick();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on the down event, so one gesture hides the keyboard at most once.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // A null or non-EditText focus makes isShouldHideInput return false, so v is only used
            // when it is an EditText.
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        // The event is always passed on, so the tapped view still gets its click after the
        // keyboard hides.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 触摸点不在当前获得焦点的输入框内时返回true
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            // For example, an EditText at left 40, top 300, 600 wide and 100 high: a touch at
            // (50,350) is inside and keeps the keyboard, while (50,450) fails y < 400 and hides
            // it. Comparisons are strict, so edge pixels count as outside.
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            return !(event.getX() > left && event.getX() < left + v.getWidth()
                    && event.getY() > top && event.getY() < top + v.getHeight());
        }
        return false;
    }

    /**
     * 沉浸式状态栏
     */
    protected void setImmerseLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏高度
     */
    protected int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 手机号码格式是否正确
     */
    protected boolean checkPhoneNumber(String phoneNumber) {
        // Needs a non-null argument. Matches exactly 11 digits: 1, then 3–9, then nine more, e.g.
        // "13812345678". Spaces or a "+86" prefix fail.
        return phoneNumber.matches("^1[3-9]\\d{9}$");
    }

    public void showLoadingDialog() {
        // The first call only constructs the dialog; later calls call show on the same instance.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        } else {
            mLoadingDialog.show();
        }
    }

    public void closeLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
