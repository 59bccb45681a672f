/*
 * Base class for fragments whose subclass builds the view in creatFragmentView and loads data in
 * freshData. onCreateView keeps the inflater and delegates view creation, then onViewCreated calls
 * freshData once per fragment instance, guarded by isDataLoaded. The paging fields and a lazily
 * built LoadingDialog are there for subclasses to share.
 */
package com.dalteza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalteza.view.LoadingDialog;

/**
 * 基础Fragment，视图创建后加载一次数据（freshData）
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected LayoutInflater inFlater;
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
    protected int pageSize = 10;

    private LoadingDialog mLoadingDialog;
    /**
     * This is an instance field, so it survives the view being destroyed and recreated, for
     * example on the back stack, and freshData is then not called again for the same fragment.
     */
    private boolean isDataLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inFlater = inflater;
        return creatFragmentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isDataLoaded) {
            isDataLoaded = true;
            freshData();
        }
    }

    /**
     * 创建视图
     */
    protected abstract View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 加载数据
     */
    protected abstract void freshData();

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        } else {
            mLoadingDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was ever created or it is not showing.
     */
    public void closeLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
