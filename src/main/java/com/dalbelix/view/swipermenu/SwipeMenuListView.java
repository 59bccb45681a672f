/*
 * A ListView whose adapter is wrapped so each row becomes a SwipeMenuLayout, and whose touch
 * handling turns horizontal drags into menu swipes. onInterceptTouchEvent records the pressed row
 * and takes over the gesture once movement is mostly horizontal. onTouchEvent then classifies the
 * gesture as none, vertical, horizontal or blocked. It scrolls the row and decides on release
 * whether its menu opens. Pressing a row other than the remembered open one closes that one, and
 * the rest of the gesture is consumed.
 */
package com.dalbelix.view.swipermenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 行可以向左滑出菜单的 ListView。菜单由 setMenuCreator 设置的 SwipeMenuCreator 为每行创建，
 * 点击菜单项回调 OnMenuItemClickListener(行位置, 菜单, 菜单项序号)
 */
public class SwipeMenuListView extends ListView {
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;
    /** 按下时关闭了另一行的菜单，本次手势不再处理 */
    private static final int TOUCH_STATE_BLOCK = 3;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    private int mTouchSlop;
    private int mTouchState = TOUCH_STATE_NONE;
    private float mDownX;
    private float mDownY;
    private int mStartScroll;
    private int mTouchPosition;
    private SwipeMenuLayout mTouchView;
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wraps the caller's adapter so every row is a SwipeMenuLayout; null is passed through.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    /**
     * Called by the row buttons. Without a listener, a click only closes the menu.
     */
    void onMenuItemClick(int position, SwipeMenu menu, int index) {
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;
                // Off any row this is INVALID_POSITION, so getChildAt returns null and mTouchView
                // stays null. Rows that are not a SwipeMenuLayout also leave it null.
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                View view = getChildAt(mTouchPosition - getFirstVisiblePosition());
                mTouchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
                // Pressing a different row while one is open closes the open row and intercepts,
                // blocking the whole gesture so no click or scroll happens. Pressing the open row
                // itself is not blocked.
                if (mOpenView != null && mOpenView.isOpen() && mOpenView != mTouchView) {
                    mOpenView.smoothClose();
                    mOpenView = null;
                    mTouchState = TOUCH_STATE_BLOCK;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // Intercepts only when horizontal movement passes slop and exceeds vertical
                // movement on a swipeable row.
                if (mTouchView != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mTouchState == TOUCH_STATE_BLOCK) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_BLOCK) {
                    return true;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mTouchState == TOUCH_STATE_NONE) {
                    // Vertical movement is tested first, so a diagonal move past slop on both axes
                    // becomes a list scroll.
                    if (Math.abs(dy) > mTouchSlop) {
                        mTouchState = TOUCH_STATE_Y;
                    } else if (Math.abs(dx) > mTouchSlop && mTouchView != null && mTouchView.getMenuWidth() > 0) {
                        mTouchState = TOUCH_STATE_X;
                        // Starting from the row's current scroll lets an open row be dragged
                        // closed.
                        mStartScroll = mTouchView.getScrollX();
                        // Cancels the list's own press and click tracking for this gesture.
                        cancelTouch(ev);
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSwipeStart(mTouchPosition);
                        }
                    }
                }
                if (mTouchState == TOUCH_STATE_X) {
                    // A finger moving left makes dx negative and reveals the menu; for example, a
                    // start of 0 and dx of -120 gives swipeTo(120).
                    mTouchView.swipeTo((int) (mStartScroll - dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The state is reset before any return, so the next gesture starts clean.
                int state = mTouchState;
                mTouchState = TOUCH_STATE_NONE;
                if (state == TOUCH_STATE_BLOCK) {
                    return true;
                }
                if (state == TOUCH_STATE_X) {
                    // Opens past half the menu: with a width of 300, a scroll of 151 opens and 150
                    // closes.
                    if (mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2) {
                        mTouchView.smoothOpen();
                        // Only an opening row is remembered. Closing leaves mOpenView unchanged.
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.smoothClose();
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    return true;
                }
                // 点击已打开的行：只关闭菜单
                if (state == TOUCH_STATE_NONE && mTouchView != null && mTouchView.isOpen()) {
                    mTouchView.smoothClose();
                    // The cancel keeps the tap from also firing the row's click.
                    cancelTouch(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Sends a copy of the event as ACTION_CANCEL straight to ListView's own handling, bypassing
     * this class's state logic, then recycles the copy.
     */
    private void cancelTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /** 把原适配器的每一行包进 SwipeMenuLayout */
    private class SwipeMenuAdapter implements WrapperListAdapter {
        private ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A new row gets its own SwipeMenu from the creator, built once. Without a creator the
            // menu is empty and the row cannot swipe. Reused rows keep the menu they were built
            // with.
            if (convertView == null) {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(mAdapter.getView(position, null, parent), menu, SwipeMenuListView.this);
            } else {
                // The cast holds because every view this adapter returns is a SwipeMenuLayout.
                layout = (SwipeMenuLayout) convertView;
                // Closing immediately means a recycled row never appears with a menu left open
                // from its previous position.
                layout.closeMenu();
                // The inner content view is offered back to the wrapped adapter as its
                // convertView.
                layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
            }
            // Updated on every bind, so menu clicks report the row now shown.
            layout.setPosition(position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Delegating the view types keeps recycled rows matched to the content type the
            // wrapped adapter expects.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
