/* Stand-in for the wheelview library's BaseWheelAdapter: a list adapter whose rows subclasses bind in bindView. */
package com.wx.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWheelAdapter<T> extends BaseAdapter {
    protected List<T> mList = new ArrayList<T>();

    public void setData(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Binds the row and dims it unless it is the wheel's selected row. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = bindView(position, convertView, parent);
        if (parent instanceof ListView) {
            view.setAlpha(((ListView) parent).isItemChecked(position) ? 1f : 0.4f);
        }
        return view;
    }

    protected abstract View bindView(int position, View convertView, ViewGroup parent);
}
