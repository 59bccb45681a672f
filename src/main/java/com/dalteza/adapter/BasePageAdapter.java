/*
 * ViewPager adapter over a list. Each page view comes from the subclass's newView, is added to the
 * pager in instantiateItem and is removed in destroyItem.
 */
package com.dalteza.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 基础适配器，每页视图由 newView 创建
 */
public abstract class BasePageAdapter<T> extends PagerAdapter {
    /**
     * 数据集
     */
    protected ArrayList<T> mData;

    public BasePageAdapter(ArrayList<T> list) {
        this.mData = list;
    }

    /**
     * 设置集合并刷新
     */
    public void setList(ArrayList<T> list) {
        // The caller's list is kept by reference. notifyDataSetChanged together with POSITION_NONE
        // below makes the pager rebuild every page.
        this.mData = list;
        notifyDataSetChanged();
    }

    /**
     * 创建第 position 页的视图
     */
    public abstract View newView(int position);

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is the
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = newView(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 数据刷新后重建所有页面
        return POSITION_NONE;
    }
}
