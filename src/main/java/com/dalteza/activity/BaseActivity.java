/*
 * Abstract base activity whose onCreate runs four template hooks in a fixed order. It also
 * provides a translucent status bar, the status bar height, Class-based activity start, a network
 * check and one reusable loading dialog. Subclasses find views in initializeViews, fill them in
 * initializeData and attach listeners in initializeonclick, and they rely on that sequence. The
 * activity itself is the click listener, so subclasses route every click through onClick.
 */
package com.dalteza.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.dalteza.view.LoadingDialog;

/**
 * 基础Activity，依次调用 setContentview、initializeViews、initializeData、initializeonclick
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * 是否第一次加载（第一次加载时显示loading）
     */
    protected boolean isFirst = true;
    /**
     * 分页页码
     */
    protected int pageIndex = 1;
    /**
     * 每页条数
     */
    protected int pagesize = 10;

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first or findViewById in initializeViews returns null. Data and
        // listeners come after the views exist.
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
        // Looks up the platform dimension by name; a result of 0 means it was not found, and the
        // method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 网络是否可用
     */
    protected boolean checkNetWorkAvailable() {
        // Returns false when there is no active network as well as when it exists but is not
        // connected.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * The first call constructs the dialog with msg. Later calls reuse that one instance and only
     * pass the new msg to setShowMsg.
     */
    public void showLoadingDialog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, msg);
        } else {
            mLoadingDialog.setShowMsg(msg);
        }
    }

    public void closeLoadingDialog() {
        // The isShowing guard makes a second close, or a close before any show, do nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
