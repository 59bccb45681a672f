/*
 * A row container built by SwipeMenuListView's adapter. The wrapped content view fills the row,
 * and a horizontal strip with one TextView per menu item is laid out just past its right edge.
 * This view's horizontal scroll, between zero and the strip's width, is how much of the menu
 * shows. The list drives it with swipeTo while dragging and with smoothOpen or smoothClose on
 * release, animated by a Scroller through computeScroll. mPosition is refreshed on each reuse.
 */
package com.dalbelix.view.swipermenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * SwipeMenuListView 的一行：左边是原适配器的内容，右边（屏幕外）是菜单，
 * 通过横向滚动本视图把菜单拉出来
 */
class SwipeMenuLayout extends ViewGroup {
    private View mContentView;
    private LinearLayout mMenuView;
    private SwipeMenu mMenu;
    private Scroller mScroller;
    private boolean mOpen;
    private int mPosition;

    SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(listView.getContext());
        mMenu = menu;
        mScroller = new Scroller(getContext());
        mMenuView = new LinearLayout(getContext());
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView tv = new TextView(item.getContext());
            // Each button uses the item's width and the full row height, which onMeasure sets to
            // the content height.
            tv.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundDrawable(item.getBackground());
            tv.setText(item.getTitle());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            tv.setTextColor(item.getTitleColor());
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mPosition is read at click time, not at construction, so a recycled row
                    // reports its current position.
                    listView.onMenuItemClick(mPosition, mMenu, index);
                    smoothClose();
                }
            });
            mMenuView.addView(tv);
        }
        addView(mMenuView);
        setContentView(contentView);
    }

    View getContentView() {
        return mContentView;
    }

    void setContentView(View contentView) {
        // When the adapter returns the same view on reuse, the hierarchy is left untouched.
        if (mContentView == contentView) {
            return;
        }
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        if (contentView.getLayoutParams() == null) {
            contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Index 0 places the content before the menu strip among the children.
        addView(contentView, 0);
    }

    void setPosition(int position) {
        mPosition = position;
    }

    int getMenuWidth() {
        // Zero before the first measure or when there are no items; the list refuses to start a
        // swipe in that case.
        return mMenuView.getMeasuredWidth();
    }

    boolean isOpen() {
        return mOpen;
    }

    /** 跟随手指，x 为菜单露出的宽度 */
    void swipeTo(int x) {
        // Clamps to the menu width: with a width of 300, x 450 scrolls to 300, and a negative x
        // scrolls to 0.
        scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
    }

    void smoothOpen() {
        mOpen = true;
        // Scrolls the remaining distance; from 120 with a width of 300, it moves 180 over 250 ms.
        mScroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, 250);
        invalidate();
    }

    void smoothClose() {
        mOpen = false;
        mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
        invalidate();
    }

    /** 立即关闭，行被复用时调用 */
    void closeMenu() {
        mOpen = false;
        // Stopping the scroller first prevents a running animation from scrolling a reused row
        // open again.
        mScroller.abortAnimation();
        scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        // Called during drawing. Each step scrolls and requests another frame until the Scroller
        // finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams lp = mContentView.getLayoutParams();
        // The content takes the full available width and its own height rule. The menu then gets
        // exactly that height and whatever width its buttons need.
        mContentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT),
                getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
        int height = mContentView.getMeasuredHeight();
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(mContentView.getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        mContentView.layout(0, 0, width, height);
        // The menu starts at the content's right edge, so it stays off-screen until scrollX grows.
        mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
    }
}
