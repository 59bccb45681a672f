/*
 * A ListView that holds back each item click until a ripple circle has grown across the tapped
 * row. onTouchEvent records where the finger lifted, and performItemClick stores the click, clips
 * drawing to that row and computes the radius needed. dispatchDraw then redraws a growing circle
 * every 20 ms and finally runs the real click. The ripple centre always comes from the last up
 * event.
 */
package com.dalteza.view.water;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 水纹效果的ListView
 * 
 */
public class WaterListView extends ListView {

  private Rect clipRect;
  /**
   * Ripple step counter; each frame adds count squared to the radius, and 1 means no frame has
   * been drawn yet.
   */
  private int count;
  private float centerX;
  private float centerY;
  private float maxRadius;
  private float mRevealRadius = 1;
  private Paint mPaint;
  private long itemID;
  private int itemPosition;
  private View itemView;
  private WhenClickCallback clickCallback;

  public WaterListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    count = 1;
    mPaint = new Paint();
    mPaint.setColor(Color.argb(88, 73, 57, 220));
    mPaint.setAntiAlias(true);
    // A transparent selector leaves the ripple as the only press feedback.
    setSelector(new ColorDrawable(Color.TRANSPARENT));
  }

  public void setWaterColor(int color) {
    mPaint.setColor(color);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      centerX = event.getX();
      centerY = event.getY();
      // Each lift restarts the ripple at radius 1 from the new point.
      mRevealRadius = 1;
    }
    return super.onTouchEvent(event);
  }

  public WaterListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WaterListView(Context context) {
    this(context, null);
  }

  @Override
  public boolean performItemClick(View view, int position, long id) {
    itemView = view;
    itemPosition = position;
    itemID = id;

    View item = getChildAt(position - getFirstVisiblePosition());
    clipRect =
        new Rect(item.getLeft(), item.getTop(), item.getLeft() + item.getWidth(), item.getTop()
            + item.getHeight());
    // Distance to the farthest corner: a 100x40 row at 0,0 tapped at 30,10 gives disX 70 and disY
    // 30, so maxRadius is about 76.2.
    float disX = Math.max(centerX - item.getLeft(), item.getLeft() + item.getWidth() - centerX);
    float disY = Math.max(centerY - item.getTop(), item.getTop() + item.getHeight() - centerY);
    maxRadius = (float) Math.sqrt(disX * disX + disY * disY);
    invalidate();
    // Returning false reports the click as not yet handled; the real click comes later from
    // dispatchDraw.
    return false;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (itemView != null) {
      // 水纹扩散到整个条目后才执行真正的点击
      if (mRevealRadius - (count-1) * (count-1) > maxRadius) {
        if (count != 1) {
          count = 1;
          invalidate();
          // The deferred click goes to the ListView implementation, and clearing itemView stops
          // later draws from entering this block.
          super.performItemClick(itemView, itemPosition, itemID);
          itemView = null;
          itemID = 0;
        }
      } else {
        canvas.save();
        canvas.clipRect(this.clipRect);
        canvas.drawCircle(centerX, centerY, mRevealRadius, mPaint);
        canvas.restore();
        mRevealRadius = mRevealRadius + count * count;
        count++;
        // Schedules the next frame in 20 ms, which keeps the animation looping through
        // dispatchDraw.
        postInvalidateDelayed(20);
      }
    }
  }
}
