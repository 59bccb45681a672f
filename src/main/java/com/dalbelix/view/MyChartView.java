/*
 * Draws a smooth area line chart: a labelled grid, a gradient-filled area under the curve, and the
 * curve stroked on top. setData stores the x labels and y values, and initData derives the value
 * range and six y labels running from max down to min. Each draw runs in a fixed order.
 * drawAllXLine computes the row spacing; drawAllYLine uses it to compute the column spacing and
 * pixel points; the two path methods then read those points. Nothing is drawn until both lists are
 * non-empty.
 */
package com.dalbelix.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.dalbelix.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyChartView extends View {

    private ArrayList<String> xRawDatas = new ArrayList<String>();
    private ArrayList<Double> yRawData = new ArrayList<Double>();
    private double minValue;
    private double maxValue;
    private Context mContext;

    private int ptop;
    private int pleft;
    private int pright;
    private int pbottom;
    private int xspace;
    private int yspace;
    private int fontsize;
    private Paint mPaint;
    private Resources res;
    private int canvasHeight;
    private int canvasWidth;
    private DisplayMetrics dm;
    private int hspace;
    private double absValue;
    private double spacevalue;
    private ArrayList<String> yflag = new ArrayList<String>();
    /**
     * Pixel position of each y value, rebuilt in drawAllYLine on every draw and read by both path
     * methods.
     */
    private Point[] mPoints;
    int ynum = 4;
    int mH;
    /**
     * Number of horizontal grid rows; it starts at ynum + 1 = 5, but initData sets it to 6, giving
     * five equal steps between max and min.
     */
    int yRowCount = ynum + 1;

    public MyChartView(Context context) {
        this(context, null);
    }

    public MyChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyChartView(Context context, AttributeSet attrs) {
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
        pleft = dip2px(40);
        pright = dip2px(30);
        fontsize = dip2px(10);
        hspace = dip2px(5);
        ptop = dip2px(25);
        pbottom = dip2px(30);
        mH = dip2px(5);
    }

    /**
     * Needs at least one y value, since min and max are seeded from index 0. Example: values 2, 5,
     * 3 give max 5, min 2, span 3, step 0.6, and labels 5.0000, 4.4000, 3.8000, 3.2000, 2.6000,
     * 2.0000. When all values are equal, min drops to 0 so the span becomes the value itself: 4, 4
     * gives labels from 4.0000 down to 0.0000 in steps of 0.8.
     */
    private void initData() {
        yRowCount = 6;
        yflag.clear();
        minValue = yRawData.get(0);
        maxValue = yRawData.get(0);
        for (int i = 0; i < yRawData.size(); i++) {
            if (yRawData.get(i) >= maxValue) {
                maxValue = yRawData.get(i);
            }
            if (yRawData.get(i) <= minValue) {

                minValue = yRawData.get(i);
            }

        }
        if (maxValue == minValue) {
            minValue = 0;
        }
        absValue = maxValue - minValue;
        spacevalue = absValue / (yRowCount - 1);
        for (int i = 0; i < yRowCount; i++) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0000");// 构造方法的字符格式这里如果小数不足4位,会以0补足.
            yflag.add(decimalFormat.format((maxValue - spacevalue * i)));
        }
        invalidate();
    }

    public void setxRawDatas(ArrayList<String> xRawDatas) {
        initView();
        invalidate();
    }

    public void setyRawData(ArrayList<Integer> yRawData) {
    }

    /**
     * Stores both lists as given, without copying, then recalculates the range and labels, which
     * also requests a redraw.
     */
    public void setData(ArrayList<String> xRawDatas, ArrayList<Double> yRawData) {
        this.yRawData = yRawData;
        this.xRawDatas = xRawDatas;
        initData();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvasHeight = getHeight();
        canvasWidth = getWidth();

        // reset clears the shader, fill style and stroke width left from the previous frame's area
        // fill, so the grid lines are drawn plainly in black.
        mPaint.reset();
        mPaint.setColor(res.getColor(android.R.color.black));
        if (yRawData.size() > 0 && xRawDatas.size() > 0) {
            canvas.save();
            drawAllXLine(canvas);
            drawAllYLine(canvas);
            // 三阶贝塞尔曲线
            mPaint.setColor(res.getColor(R.color.chart_color));
            mPaint.setStrokeWidth(dip2px(2.5f));
            mPaint.setStyle(Paint.Style.FILL);
            // 使着色器的范围只在0到canvasHeight之间
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvasHeight,
                    res.getColor(R.color.yellow_xml), 0, Shader.TileMode.CLAMP);
            // The gradient runs vertically from the yellow resource color at the top edge to color
            // value 0, fully transparent, at the bottom edge, and is clamped beyond that.
            mPaint.setShader(linearGradient);
            drawScrollArea(canvas);
            drawScrollLine(canvas);

            canvas.restore();
        }

    }

    /**
     * Row spacing splits the height between the top and bottom padding into yRowCount minus one
     * gaps. Each row line runs from half the left padding to half the right padding in from the
     * edges, with its label centred at 20dp and raised 5dp above the line. Example at density 2
     * and height 400px: ptop is 50 and pbottom 60, so yspace is (400 - 60 - 50) / 5 = 58, and rows
     * sit at y 50, 108, 166, 224, 282 and 340.
     */
    private void drawAllXLine(Canvas canvas) {
        yspace = (canvasHeight - pbottom - ptop) / (yRowCount - 1);

        for (int i = 0; i < yflag.size(); i++) {
            canvas.drawLine(pleft / 2, yspace * i + ptop, canvasWidth - pright / 2, yspace * i + ptop, mPaint);
            drawText(yflag.get(i), dip2px(20), yspace * i + ptop - mH, canvas);
        }
    }

    private void drawAllYLine(Canvas canvas) {
        // Math.max stops a single label from causing a division by zero; with one label the only
        // column sits at pleft.
        xspace = (canvasWidth - pleft - pright) / Math.max(1, xRawDatas.size() - 1);
        for (int i = 0; i < xRawDatas.size(); i++) {
            canvas.drawLine(pleft + xspace * i, 0, pleft + xspace * i, canvasHeight - fontsize - hspace, mPaint);
            drawText(xRawDatas.get(i), pleft + xspace * i, canvasHeight - fontsize / 2, canvas);
        }
        mPoints = new Point[yRawData.size()];

        // Maps each value linearly: max lands on the top row at ptop and min on the bottom row at
        // ptop + 5 * yspace. Continuing the example with min 2, max 5 and yspace 58, the value 3
        // gives 290 * (1 - 1/3) = 193.3, truncated to 193, plus 50, so y = 243.
        for (int i = 0; i < mPoints.length; i++) {

            mPoints[i] = new Point(pleft + xspace * i,
                    (int) (yspace * (yRowCount - 1) * (1 - (yRawData.get(i) - minValue) / absValue)) + ptop);

        }
    }

    /**
     * Builds a closed shape. It goes from the baseline at the left padding up to each point, then
     * along cubic curves whose control points share the segment's middle x and take the start and
     * end y, so each segment leaves and enters horizontally. It then drops to the baseline at the
     * right padding and closes.
     */
    private void drawScrollArea(Canvas canvas) {
        Point from = new Point();
        Point to = new Point();
        int midX;
        Path path = new Path();
        path.moveTo(pleft, canvasHeight - fontsize - hspace);
        for (int i = 0; i < mPoints.length - 1; i++) {
            from = mPoints[i];
            to = mPoints[i + 1];
            midX = (from.x + to.x) / 2;
            Point control1 = new Point();
            Point control2 = new Point();
            control1.y = from.y;
            control1.x = midX;
            control2.y = to.y;
            control2.x = midX;
            path.lineTo(from.x, from.y);
            path.cubicTo(control1.x, control1.y, control2.x, control2.y, to.x, to.y);
        }
        path.lineTo(canvasWidth - pright, canvasHeight - fontsize - hspace);
        path.close();
        canvas.drawPath(path, mPaint);

    }

    /**
     * Strokes the same curves with a separate 2dp paint, so the gradient shader on mPaint does not
     * apply to the line.
     */
    private void drawScrollLine(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(dip2px(2));
        paint.setColor(res.getColor(R.color.chart_color));
        paint.setStyle(Paint.Style.STROKE);

        Point from = new Point();
        Point to = new Point();

        int midX;
        Path path = new Path();
        path.moveTo(pleft, canvasHeight - fontsize - hspace);

        for (int i = 0; i < mPoints.length - 1; i++) {
            from = mPoints[i];
            to = mPoints[i + 1];
            midX = (from.x + to.x) / 2;
            Point control1 = new Point();
            Point control2 = new Point();
            control1.y = from.y;
            control1.x = midX;
            control2.y = to.y;
            control2.x = midX;
            // Using moveTo rather than lineTo makes each segment its own contour, so the stroke
            // shows only the curves and never the edge rising from the baseline start point.
            path.moveTo(from.x, from.y);
            path.cubicTo(control1.x, control1.y, control2.x, control2.y, to.x, to.y);
        }
        canvas.drawPath(path, paint);

    }

    private void drawText(String text, int startX, int startY, Canvas canvas) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(fontsize);
        p.setColor(res.getColor(R.color.bg_999999));
        p.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, startX, startY, p);
    }

    /**
     * Converts dp to pixels, rounding to the nearest: 2.5dp at density 1.5 is 3.75 + 0.5 = 4.25,
     * giving 4. It relies on dm having been filled by initView.
     */
    private int dip2px(float dpValue) {
        return (int) (dpValue * dm.density + 0.5f);
    }

}
