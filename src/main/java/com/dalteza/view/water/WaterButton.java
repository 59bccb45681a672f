/*
 * A button that paints a translucent circle spreading from the point where a finger lifts. The
 * touch handler records the centre and the largest radius needed; onDraw then grows the circle by
 * a twelfth of that radius, redrawing every 20 ms until it covers the button.
 */
package com.dalteza.view.water;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 水纹效果的Button，抬起手指时从触摸点扩散水纹
 * 
 */
public class WaterButton extends Button {

  private float centerX;
  private float centerY;
  private float maxRadius;
  private float mRevealRadius;
  private Paint mPaint;

  public WaterButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    mPaint = new Paint();
    mPaint.setColor(Color.argb(88, 73, 57, 220));
    mPaint.setAntiAlias(true);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
      centerX = event.getX();
      centerY = event.getY();
      // The farthest corner sets the radius: lifting at (30,10) on a 100x40 button gives disX 70
      // and disY 30, so maxRadius is about 76.
      float disX = Math.max(centerX, getWidth() - centerX);
      float disY = Math.max(centerY, getHeight() - centerY);
      maxRadius = (float) Math.sqrt(disX * disX + disY * disY);
      // Starting at 1 rather than 0 lets onDraw's check pass and start the ripple.
      mRevealRadius = 1;
      invalidate();
    }
    // The event still reaches Button, so clicks work as usual.
    return super.onTouchEvent(event);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // 水纹扩散到整个按钮后停止
    if (mRevealRadius > 0 && mRevealRadius < maxRadius) {
      canvas.drawCircle(centerX + getScrollX(), centerY + getScrollY(), mRevealRadius, mPaint);
      mRevealRadius += maxRadius / 12;
      postInvalidateDelayed(20);
    } else {
      mRevealRadius = 0;
    }
  }
}
