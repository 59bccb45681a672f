/*
 * Adapter view that lays out every adapter item in one horizontal row and scrolls it by dragging.
 * resetViews builds a child for each item with no recycling. onLayout places the children side by
 * side, shifted left by mOffset, and scrollToOffset moves them by the change in offset. A touch
 * that stays within the slop fires performItemClick on the child under the finger, and a longer
 * drag scrolls.
 */
package com.dalteza.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列条目的列表，可左右拖动
 *
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    // 已向左滚动的距离
    private int mOffset;
    /**
     * Total row width including left and right padding. It is set in onLayout and used as the
     * scroll limit.
     */
    private int mContentWidth;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private int mTouchSlop;

    /**
     * Any change or invalidation rebuilds every child and lays the row out again.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its changes from rebuilding this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mOffset = 0;
        resetViews();
    }

    /** 按适配器重新生成全部条目 */
    private void resetViews() {
        // The InLayout add and remove variants skip per-child layout requests, and one
        // requestLayout follows at the end.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // convertView is always null, so the adapter creates a fresh view for each item.
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // getLeft plus mOffset minus the left padding is the item's unscrolled place in the
            // row, so scrolling there brings it to the left edge: an item at 300 with offset 100
            // sits at padding+200 and scrolls to 300.
            scrollToOffset(getChildAt(position).getLeft() + mOffset - getPaddingLeft());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padding = getPaddingTop() + getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Fixed widths are measured exactly. Otherwise UNSPECIFIED lets each item take its
            // natural width, since the row may be wider than the view.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, padding, params.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Height follows an exact parent spec, or otherwise the tallest item plus padding within
        // the spec. Width just takes the spec.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxHeight + padding, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x - mOffset, getPaddingTop(), x - mOffset + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        mContentWidth = x + getPaddingRight();
        // Re-clamps the current offset against the new content width, for example after items were
        // removed.
        scrollToOffset(mOffset);
    }

    /** 滚动到指定距离，限制在内容范围内 */
    private void scrollToOffset(int offset) {
        // The offset ranges from 0 to content width minus view width. Content of 900 in a 400 view
        // allows 0 to 500, and content narrower than the view pins the offset to 0.
        offset = Math.max(0, Math.min(offset, mContentWidth - getWidth()));
        int delta = mOffset - offset;
        if (delta != 0) {
            mOffset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                // Children move by the difference rather than being laid out again, so scrolling
                // needs no layout pass.
                getChildAt(i).offsetLeftAndRight(delta);
            }
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The gesture is taken over only once the finger moves farther than the slop, so
                // taps still reach the children.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // Later drag steps are measured from here, so the content does not jump by the
                    // slop distance.
                    mLastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    scrollToOffset(mOffset + (int) (mLastX - ev.getX()));
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // 点击条目
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        // Child bounds already include the scroll offset, so the raw touch x is
                        // compared directly.
                        if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
                            performItemClick(child, i, mAdapter.getItemId(i));
                            break;
                        }
                    }
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
