/*
 * ExpandableListView whose rows, built by BaseSwipeMenuExpandableListAdapter as SwipeMenuLayout,
 * slide left to reveal a menu. onInterceptTouchEvent records the down point and the row, and
 * closes an open menu when the touch falls outside it. startSwipe decides when a horizontal drag
 * becomes a swipe, and onTouchEvent then moves the row and on release opens or closes it. One open
 * row is tracked in mOpenView, and menu item clicks come back through onMenuItemClick.
 */
package com.dalteza.view.swipemenuexpandlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.dalteza.view.swipemenulistview.SwipeMenu;

/**
 * 条目可左滑出菜单的ExpandableListView，适配器需继承BaseSwipeMenuExpandableListAdapter
 */
public class SwipeMenuExpandableListView extends ExpandableListView {

    /** 菜单跟随条目右侧滑出 */
    static final int STICK_TO_ITEM_RIGHT_SIDE = 0;
    /** 菜单固定在屏幕右侧，条目滑开后露出 */
    static final int STICK_TO_SCREEN = 1;

    /**
     * Each SwipeMenuLayout reads this on every layout of its children, so a change shows at the
     * rows' next layout.
     */
    private int mMenuStickTo = STICK_TO_ITEM_RIGHT_SIDE;
    private SwipeMenuExpandableCreator mMenuCreator;
    private OnMenuItemClickListenerForExpandable mOnMenuItemClickListener;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mStartOffset;
    // 正在侧滑
    private boolean mSwiping;
    // 本次手势只用来关闭已打开的菜单
    private boolean mClosing;
    private SwipeMenuLayout mTouchView;
    private SwipeMenuLayout mOpenView;

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setmMenuStickTo(int menuStickTo) {
        mMenuStickTo = menuStickTo;
    }

    int getmMenuStickTo() {
        return mMenuStickTo;
    }

    public void setMenuCreator(SwipeMenuExpandableCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    SwipeMenuExpandableCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListenerForExpandable listener) {
        mOnMenuItemClickListener = listener;
    }

    /** 菜单项被点击，监听返回false时收起菜单 */
    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        // With no listener the menu is always closed.
        boolean keepOpen = mOnMenuItemClickListener != null && mOnMenuItemClickListener.onMenuItemClick(
                layout.getGroupPosition(), layout.getChildPosition(), layout.getMenu(), index);
        if (!keepOpen) {
            layout.smoothClose();
            if (mOpenView == layout) {
                mOpenView = null;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mClosing = false;
            // pointToPosition returns -1 when the touch is not on a row, and getChildAt gives null
            // for an out-of-range index, so mTouchView becomes null.
            View view = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
            // 有打开的菜单时，按在菜单以外的地方先收起菜单
            if (mOpenView != null && mOpenView.getOffset() > 0
                    && (mTouchView != mOpenView || mDownX < mOpenView.getWidth() - mOpenView.getOffset())) {
                // A press outside the revealed menu only closes it, and the whole gesture is
                // consumed. That covers a press on another row, or left of width minus offset,
                // such as x below 780 on a 1080-wide row opened by 300.
                mOpenView.smoothClose();
                mOpenView = null;
                mClosing = true;
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A closing gesture is swallowed until it ends, so it neither clicks nor scrolls the list.
        if (mClosing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mClosing = false;
            }
            return true;
        }
        if (!mSwiping && action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            // 取消列表自身的按下、点击状态
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        if (mSwiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                // mDownX was reset when the swipe began, so the offset grows by the distance
                // dragged left from the row's offset at that moment.
                mTouchView.setOffset(mStartOffset + (int) (mDownX - ev.getX()));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mSwiping = false;
                // Past half the menu width the row opens, otherwise it closes: with a 300-pixel
                // menu, 160 opens and 140 closes.
                if (mTouchView.getOffset() > mTouchView.getMenuWidth() / 2) {
                    mTouchView.smoothOpen();
                    mOpenView = mTouchView;
                } else {
                    mTouchView.smoothClose();
                    if (mOpenView == mTouchView) {
                        mOpenView = null;
                    }
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** 横向移动超过阈值且大于纵向移动时开始侧滑 */
    private boolean startSwipe(MotionEvent ev) {
        // No swipe starts for rows without a menu or marked not swipable, or while a close gesture
        // runs.
        if (mSwiping || mClosing || mTouchView == null || !mTouchView.canSwipe()) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        // Either direction counts, so a right drag on an open row closes it.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mSwiping = true;
            mStartOffset = mTouchView.getOffset();
            mDownX = ev.getX();
            // Stops parents from taking the gesture once swiping begins.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    public interface OnMenuItemClickListenerForExpandable {
        /**
         * @param groupPostion 组位置
         * @param childPostion 子条目位置，点击的是组条目时为-1
         * @param index        菜单项序号
         * @return false收起菜单，true保持打开
         */
        boolean onMenuItemClick(int groupPostion, int childPostion, SwipeMenu menu, int index);
    }
}
