/*
 * Stand-in for the wheelview library's WheelView: a ListView showing wheelSize rows; tapping a row selects it
 * and reports it to the OnWheelItemSelectedListener.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

/**
 * Rows are selected only by tapping, and the skin is only stored and never drawn; the library's
 * wheel selects the row that settles in its middle as it scrolls, and draws the chosen skin around
 * that row.
 */
public class WheelView<T> extends ListView {
    public enum Skin {
        Holo
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private BaseWheelAdapter<T> mAdapter;
    private int mWheelSize = 3;
    private Skin mSkin = Skin.Holo;
    private OnWheelItemSelectedListener<T> mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
                if (mListener != null) {
                    mListener.onItemSelected(position, mAdapter.getItem(position));
                }
            }
        });
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
    }

    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        requestLayout();
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
    }

    /** Shows the items with the first one selected. */
    public void setWheelData(List<T> data) {
        mAdapter.setData(data);
        clearChoices();
        if (mAdapter.getCount() > 0) {
            select(0);
        }
        setSelection(0);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    /** Position of the selected item. */
    public int getSelection() {
        return getCheckedItemPosition();
    }

    public T getSelectionItem() {
        int position = getCheckedItemPosition();
        return position >= 0 && position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
    }

    private void select(int position) {
        setItemChecked(position, true);
        mAdapter.notifyDataSetChanged();
    }

    /** As tall as wheelSize rows. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAdapter != null && mAdapter.getCount() > 0) {
            View row = mAdapter.getView(0, null, this);
            row.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(getMeasuredWidth(), row.getMeasuredHeight() * mWheelSize);
        }
    }
}
