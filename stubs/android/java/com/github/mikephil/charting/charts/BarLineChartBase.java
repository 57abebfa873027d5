// Stand-in for MPAndroidChart's charts.BarLineChartBase: a View holding chart data, axes, settings, the
// no-data text (drawn while there is no data) and the X/Y entry animations; subclasses draw the data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

public abstract class BarLineChartBase<T> extends View {
    protected T data;
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    protected final Legend legend = new Legend();
    protected final Description description = new Description();
    /**
     * This default text differs from MPAndroidChart, whose default is "No chart data available."
     */
    protected String noDataText = "No data";
    protected boolean drawGridBackground, drawBorders, keepPositionOnRotation, pinchZoom, doubleTapToZoom = true, touchEnabled = true;
    protected float phaseX = 1f, phaseY = 1f;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG), noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG), paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    public BarLineChartBase(Context context) { this(context, null); }
    public BarLineChartBase(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(0xFF333333);
        noDataPaint.set(textPaint);
        setWillNotDraw(false);
    }

    public void setData(T data) { this.data = data; invalidate(); }
    public T getData() { return data; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public void setNoDataText(String text) { noDataText = text; invalidate(); }
    public String getNoDataText() { return noDataText; }
    public void setNoDataTextColor(int color) { noDataPaint.setColor(color); invalidate(); }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }
    public void setKeepPositionOnRotation(boolean enabled) { keepPositionOnRotation = enabled; }
    /**
     * The zoom and touch flags are only stored; this stub handles no touch gestures, while
     * MPAndroidChart's BarLineChartBase drags, zooms and highlights according to them.
     */
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    /** Grows the bars from left to right over the given time. */
    public void animateX(int durationMillis) { animate(durationMillis, true); }

    /** Grows the bars upwards over the given time. */
    public void animateY(int durationMillis) { animate(durationMillis, false); }

    private void animate(int durationMillis, boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            if (x) phaseX = (float) a.getAnimatedValue(); else phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        if (x) phaseX = 0f; else phaseY = 0f;
        animator.start();
    }

    protected abstract boolean hasData();

    /** Draws the data inside the given content box. */
    protected abstract void drawData(Canvas canvas, float left, float top, float right, float bottom);

    /**
     * The legend and description are never drawn in this stub, though MPAndroidChart draws both by
     * default, and the content box uses a fixed padding rather than offsets computed for axis
     * labels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
            return;
        }
        float pad = 4 * density;
        float left = getPaddingLeft() + pad, top = getPaddingTop() + pad;
        float right = getWidth() - getPaddingRight() - pad, bottom = getHeight() - getPaddingBottom() - pad;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF000000);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        drawData(canvas, left, top, right, bottom);
    }
}
