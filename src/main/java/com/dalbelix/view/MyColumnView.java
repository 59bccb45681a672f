/*
 * Draws exactly five vertical bars side by side. Each bar is a darker square base block carrying
 * its label, topped by a bar whose height is its value's share of the largest value, with the
 * value printed above. Data arrives either as two parallel lists through setData or as a map
 * through setMap; both then compute min and max and request a redraw. onDraw draws nothing unless
 * both lists hold exactly five entries. It draws base, bars, then text, and the text uses the bar
 * width computed in the first two steps.
 */
package com.dalbelix.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.dalbelix.R;

import java.util.ArrayList;
import java.util.Map;

public class MyColumnView extends View {
    /**
     * Bar count; each color array holds exactly this many entries and is indexed by bar position.
     */
    int num = 5;
    /**
     * Bar width in pixels, recomputed from the view width on each draw.
     */
    int paintSize = 100;
    private int xSpace;
    private Paint mPaint;
    int[] colors = new int[] { R.color.column_yellow, R.color.column_green, R.color.column_blue, R.color.column_gray,
            R.color.column_red };
    int[] colorbuttoms = new int[] { R.color.column_yellow_bottom, R.color.column_green_bottom,
            R.color.column_blue_bottom, R.color.column_gray_bottom, R.color.column_red_bottom };
    private double maxValue;
    private double minValue;
    private double avgValue;
    private Context mContext;
    private Resources res;
    private DisplayMetrics dm;
    private ArrayList<String> bottomValue;
    private ArrayList<Double> topValue;
    int canvasHeight;
    int canvasWidth;
    int hspace;
    private Map<String, Double> valueMap;

    public MyColumnView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MyColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public MyColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        res = mContext.getResources();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        xSpace = dip2px(20);
        hspace = dip2px(20);
    }

    /**
     * Expects a non-null list; on an empty list it returns and leaves min and max at their
     * previous values.
     */
    public void initData() {
        if (topValue.isEmpty()) {
            return;
        }
        maxValue = topValue.get(0);
        minValue = topValue.get(0);
        for (int i = 0; i < topValue.size(); i++) {
            if (topValue.get(i) >= maxValue) {
                maxValue = topValue.get(i);
            }
            if (topValue.get(i) <= minValue) {

                minValue = topValue.get(i);
            }

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvasHeight = getHeight();
        canvasWidth = getWidth();

        // A fresh paint for each draw drops the text size and alignment set by the previous
        // drawText call.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (topValue != null && topValue.size() == num && bottomValue != null && bottomValue.size() == num) {
            drawBottom(canvas);
            drawTop(canvas);
            drawText(canvas);
        }

    }

    void drawBottom(Canvas canvas) {
        // Bar width is what remains after four gaps, split five ways. At width 1000px and density
        // 2, xSpace is 40px, so the width is (1000 - 160) / 5 = 168, and bar i is centred at 208 *
        // i + 84.
        paintSize = (canvasWidth - xSpace * (num - 1)) / num;
        mPaint.setStrokeWidth(paintSize);
        for (int i = 0; i < num; i++) {

            mPaint.setColor(res.getColor(colorbuttoms[i]));
            // A line stroked as wide as it is long paints a paintSize square against the bottom
            // edge.
            canvas.drawLine(paintSize * i + xSpace * i + paintSize / 2, canvasHeight,
                    paintSize * i + xSpace * i + paintSize / 2, canvasHeight - paintSize, mPaint);
        }
    }

    void drawTop(Canvas canvas) {
        paintSize = (canvasWidth - xSpace * (num - 1)) / num;
        mPaint.setStrokeWidth(paintSize);
        for (int i = 0; i < num; i++) {

            mPaint.setColor(res.getColor(colors[i]));
            // Height scales the free space above the base, less the top margin, by value over max,
            // so the largest value reaches hspace from the top. With height 600px, base 168 and
            // hspace 40, a value half the maximum rises 196px.
            canvas.drawLine(paintSize * i + xSpace * i + paintSize / 2, canvasHeight - paintSize,
                    paintSize * i + xSpace * i + paintSize / 2, canvasHeight - paintSize
                            - (float) ((canvasHeight - paintSize - hspace) * (topValue.get(i) / maxValue)), mPaint);
        }
    }

    void drawText(Canvas canvas) {
        mPaint.setTextSize(dip2px(15));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(res.getColor(android.R.color.white));
        for (int i = 0; i < bottomValue.size(); i++) {
            // Labels are drawn in white 3dp above the bottom edge, inside the base blocks.
            canvas.drawText(bottomValue.get(i), paintSize * i + xSpace * i + paintSize / 2, canvasHeight - dip2px(3),
                    mPaint);
        }
        for (int i = 0; i < topValue.size(); i++) {
            mPaint.setColor(res.getColor(colorbuttoms[i]));
            // Value text sits 5dp above its bar's top, in that bar's base color.
            canvas.drawText("" + String.valueOf(topValue.get(i)), paintSize * i + xSpace * i + paintSize / 2,
                    canvasHeight - paintSize
                            - (float) ((canvasHeight - paintSize - hspace) * (topValue.get(i) / maxValue))
                            - dip2px(5),
                    mPaint);
        }
    }

    public void setData(ArrayList<String> bottomValue, ArrayList<Double> topValue) {
        this.bottomValue = bottomValue;
        this.topValue = topValue;
        initData();
        invalidate();
    }

    private int dip2px(float dpValue) {
        return (int) (dpValue * dm.density + 0.5f);
    }

    /**
     * Bar order follows the map's key iteration order; each key and its value are appended in the
     * same pass, so labels and values stay paired.
     */
    public void setMap(Map<String, Double> valueMap) {
        bottomValue = new ArrayList<String>();
        topValue = new ArrayList<Double>();
        for (String str : valueMap.keySet()) {
            bottomValue.add(str);
            topValue.add(valueMap.get(str));
        }
        initData();
        invalidate();
    }
}
