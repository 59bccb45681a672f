/*
 * Abstract BaseAdapter base that keeps its rows in a list the caller supplies and answers count,
 * item and id lookups from it, leaving getView to subclasses. The list is held by reference, so
 * appendList and clearList change the caller's own list and do not refresh the view. setList swaps
 * the reference and calls notifyDataSetChanged.
 */
package com.dalteza.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 *
 * 基础的list适配器，把常用的数据集的增加，修改，添加方法封装
 *
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    /**
     * 数据集
     */
    protected List<T> mAdapterDatas;
    /**
     * 上下文
     */
    protected Context mContext;

    public BaseListAdapter(List<T> list) {
        this.mAdapterDatas = list;
    }

    public BaseListAdapter(List<T> list, Context mContext) {
        this.mAdapterDatas = list;
        this.mContext = mContext;
    }


    /**
     * 追加集合
     *
     * @param addedList 追加集合
     */
    public void appendList(List<T> addedList) {
        mAdapterDatas.addAll(addedList);
    }

    /**
     * 清空集合
     */
    public void clearList() {
        mAdapterDatas.clear();
    }

    /**
     * 设置集合并刷新列表
     *
     * @param list 设置集合
     */
    public void setList(List<T> list) {
        this.mAdapterDatas = list;
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        // A null list reports zero rows.
        return mAdapterDatas == null ? 0 : mAdapterDatas.size();
    }

    public List<T> getDatas() {
        return mAdapterDatas;
    }

    @Override
    public Object getItem(int position) {
        return mAdapterDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when rows are added or removed before it.
        return position;
    }


}
