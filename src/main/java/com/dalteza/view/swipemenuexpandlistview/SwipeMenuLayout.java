/*
 * Row container with the menu underneath and the content view on top. mOffset, clamped to
 * 0..mMenuWidth, shifts the content left to reveal the menu. The constructor builds one TextView
 * per menu item, and its click reports the item index to the list. setOffset re-lays the children
 * at once, while smoothTo animates the offset with a Scroller stepped from computeScroll. The list
 * view's stick-to mode decides where the menu sits.
 */
package com.dalteza.view.swipemenuexpandlistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dalteza.view.swipemenulistview.SwipeMenu;
import com.dalteza.view.swipemenulistview.SwipeMenuItem;

import java.util.List;

/**
 * 可侧滑的条目：上层是内容视图，左滑后露出右侧的菜单
 */
public class SwipeMenuLayout extends ViewGroup {

    private View mContentView;
    private LinearLayout mMenuView;
    private SwipeMenu mMenu;
    private SwipeMenuExpandableListView mListView;
    private Scroller mScroller;
    /**
     * Sum of the item widths. It is 0 when the menu has no items, which disables swiping.
     */
    private int mMenuWidth;
    // 内容向左移动的距离，0为关闭，mMenuWidth为完全打开
    private int mOffset;
    private int mGroupPosition;
    private int mChildPosition;
    private boolean mSwipable;

    public SwipeMenuLayout(View contentView, SwipeMenu menu, SwipeMenuExpandableListView listView) {
        super(contentView.getContext());
        mContentView = contentView;
        mMenu = menu;
        mListView = listView;
        mScroller = new Scroller(getContext());
        mMenuView = new LinearLayout(getContext());
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            SwipeMenuItem item = items.get(i);
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setTextColor(item.getTitleColor());
            title.setTextSize(item.getTitleSize());
            title.setGravity(Gravity.CENTER);
            title.setBackgroundDrawable(item.getBackground());
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is captured per item, so each button reports its own position.
                    mListView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            mMenuView.addView(title, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            mMenuWidth += item.getWidth();
        }
        // 菜单在下层，内容在上层
        addView(mMenuView);
        addView(mContentView);
    }

    View getContentView() {
        return mContentView;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    int getGroupPosition() {
        return mGroupPosition;
    }

    /** 组条目为-1 */
    int getChildPosition() {
        return mChildPosition;
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    int getOffset() {
        return mOffset;
    }

    boolean canSwipe() {
        return mSwipable && mMenuWidth > 0;
    }

    /** 绑定到新的位置，菜单收起 */
    void bind(int groupPosition, int childPosition, boolean swipable) {
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
        mSwipable = swipable;
        // Stops any animation left from the row's previous position before snapping the menu
        // closed.
        mScroller.forceFinished(true);
        setOffset(0);
    }

    void setOffset(int offset) {
        mOffset = Math.max(0, Math.min(offset, mMenuWidth));
        // Lays out directly without requestLayout, so each drag or animation step moves the
        // children right away.
        layoutChildren();
    }

    void smoothOpen() {
        smoothTo(mMenuWidth);
    }

    void smoothClose() {
        smoothTo(0);
    }

    private void smoothTo(int offset) {
        // Animates over 250 ms from the current offset to the target.
        mScroller.startScroll(mOffset, 0, offset - mOffset, 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame applies the scroller's position and asks for another draw until the
            // scroll finishes.
            setOffset(mScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Content takes the full width given and its own height, and the menu is then forced to
        // mMenuWidth by that height.
        mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, mContentView.getLayoutParams().height));
        int height = mContentView.getMeasuredHeight();
        mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mContentView.layout(-mOffset, 0, width - mOffset, height);
        // 菜单跟随内容右侧，或固定在屏幕右侧被内容盖住
        int menuLeft = mListView.getmMenuStickTo() == SwipeMenuExpandableListView.STICK_TO_SCREEN
                ? width - mMenuWidth : width - mOffset;
        // With width 1080, a 300 menu and offset 120, the item-side mode puts the menu at 960 with
        // 120 pixels visible. Screen mode fixes it at 780, and the content, which ends at 960,
        // still covers 780 to 960.
        mMenuView.layout(menuLeft, 0, menuLeft + mMenuWidth, height);
        mMenuView.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
    }
}
