/*
 * Stacks two child pages vertically and slides both by the same translation, clamped between zero
 * and minus the top page's height, so a drag moves them together like one strip.
 * dispatchTouchEvent sees every gesture before the children do. Once a vertical drag is allowed to
 * move the pages, it cancels the children's gesture and drags the pages itself. On release it
 * animates to the nearer page or in the fling direction. mCurrentViewIndex changes only when that
 * animation ends, and onLayout reapplies the resting offset only when the container is idle.
 */
package com.dalbelix.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 商品详情的上下两页容器：第一个子视图（ScrollView）是上页，第二个子视图是下页。
 * 上页滚到底后继续上拉，显示下页；下页允许下拉（setCanPullDown）且内容在顶部时继续下拉，回到上页。
 */
public class ScrollViewContainer extends RelativeLayout {
    private View topView;
    private View bottomView;
    /** 两页移动的距离，0 为上页，-mViewHeight 为下页 */
    private float mMoveLen;
    /**
     * The top page's measured height, refreshed on each layout. It is also the full travel
     * distance between the two pages.
     */
    private int mViewHeight;
    /** 当前页：0 上页，1 下页 */
    private int mCurrentViewIndex = 0;
    /** 下页是否允许下拉回到上页，由下页的内容设置 */
    private boolean canPullDown = true;

    private int mTouchSlop;
    private int mMinFlingVelocity;
    private VelocityTracker vt;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    /**
     * The first direction to pass touch slop is recorded here. A gesture that turns out horizontal
     * never starts a page drag.
     */
    private boolean mDecided;
    private boolean mHorizontal;
    private boolean mDragging;
    private boolean mSkipMove;
    private ValueAnimator mAnimator;

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // The fling threshold is four times the system minimum, so only quick flicks override the
        // halfway rule on release.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Needs at least two children; only the first two are placed.
        topView = getChildAt(0);
        bottomView = getChildAt(1);
        mViewHeight = topView.getMeasuredHeight();
        topView.layout(0, 0, r - l, mViewHeight);
        // The bottom page sits directly below the top one, so a translation of -mViewHeight brings
        // it exactly into view.
        bottomView.layout(0, mViewHeight, r - l, mViewHeight + bottomView.getMeasuredHeight());
        // Skipped while dragging or animating, so a relayout in mid-gesture does not snap the
        // pages back.
        if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
            setMoveLen(mCurrentViewIndex == 0 ? 0 : -mViewHeight);
        }
    }

    private void setMoveLen(float moveLen) {
        // Clamp example: with a height of 1000, an input of -1200 gives -1000 and an input of 50
        // gives 0.
        mMoveLen = Math.max(-mViewHeight, Math.min(0, moveLen));
        topView.setTranslationY(mMoveLen);
        bottomView.setTranslationY(mMoveLen);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is consumed while the page animation runs, so neither the children nor the
        // drag logic see it.
        if (mAnimator != null && mAnimator.isRunning()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (vt == null) {
                    vt = VelocityTracker.obtain();
                } else {
                    vt.clear();
                }
                vt.addMovement(ev);
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDecided = mHorizontal = mDragging = mSkipMove = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // 手指数变化后 getY() 可能换成另一个手指，跳过一次移动
                mSkipMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                vt.addMovement(ev);
                float y = ev.getY();
                float delta = y - mLastY;
                // mLastY is updated before the skip check, so the jump caused by a change of
                // finger never reaches the pages.
                mLastY = y;
                if (mSkipMove) {
                    mSkipMove = false;
                    break;
                }
                if (!mDragging) {
                    if (!mDecided) {
                        float dx = Math.abs(ev.getX() - mDownX);
                        float dy = Math.abs(y - mDownY);
                        if (dx > mTouchSlop || dy > mTouchSlop) {
                            mDecided = true;
                            mHorizontal = dx > dy;
                        }
                    }
                    // A drag starts only after a vertical direction is decided and canPull agrees.
                    // The children then receive ACTION_CANCEL so they stop scrolling or pressing,
                    // and later moves are consumed here.
                    if (mDecided && !mHorizontal && canPull(ev, delta)) {
                        mDragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mDragging) {
                    // A finger moving down moves the pages down; for example, a delta of +30 at
                    // -1000 gives -970.
                    setMoveLen(mMoveLen + delta);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    vt.addMovement(ev);
                    // Velocity is in pixels per second; a negative value means the finger moved
                    // up.
                    vt.computeCurrentVelocity(1000);
                    float velocity = vt.getYVelocity();
                    boolean toBottom;
                    if (Math.abs(velocity) < mMinFlingVelocity) {
                        // A slow release picks the nearer page. A height of 1000 gives a threshold
                        // of -500, so an offset of -600 goes to the bottom page and -400 goes back
                        // to the top.
                        toBottom = mMoveLen < -mViewHeight / 2;
                    } else {
                        // A fast upward fling goes to the bottom page and a fast downward fling
                        // goes to the top, whatever the offset.
                        toBottom = velocity < 0;
                    }
                    scrollToPage(toBottom ? 1 : 0);
                    // The release is not passed on, because the children already got ACTION_CANCEL
                    // when the drag began.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 上页已到底且向上拉，或下页允许下拉、触点处内容已在顶部且向下拉 */
    private boolean canPull(MotionEvent ev, float delta) {
        if (mCurrentViewIndex == 0) {
            // On the top page, a pull needs the finger moving up while the top page can scroll no
            // further down.
            return delta < 0 && !topView.canScrollVertically(1);
        }
        // Maps the touch into the bottom page's coordinates. On the bottom page its top is
        // mViewHeight and its translation is -mViewHeight, so a touch at y 300 stays 300.
        return delta > 0 && canPullDown && !canScrollUp(bottomView, ev.getX() - bottomView.getLeft(),
                ev.getY() - bottomView.getTop() - bottomView.getTranslationY());
    }

    /** 触点 (x, y)（相对 v）下是否有内容还能向上滚动 */
    private boolean canScrollUp(View v, float x, float y) {
        // Searches children from last to first, matching drawing order. It converts (x, y) into
        // each hit child's space, including the parent's scroll and the child's translation. Any
        // visible descendant under the touch that can still scroll up blocks the pull.
        if (v.canScrollVertically(-1)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
                        && cy < child.getHeight() && canScrollUp(child, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void scrollToPage(final int index) {
        // Animates from the current offset, so a half-finished drag continues smoothly. The
        // duration is 250 ms regardless of distance.
        mAnimator = ValueAnimator.ofFloat(mMoveLen, index == 0 ? 0 : -mViewHeight);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setMoveLen((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // canPull keeps using the old index until this point, but touches are consumed
                // during the animation anyway.
                mCurrentViewIndex = index;
            }
        });
        mAnimator.start();
    }
}
