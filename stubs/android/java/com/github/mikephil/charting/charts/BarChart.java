// Stand-in for MPAndroidChart's charts.BarChart: draws one bar per entry, scaled to the largest value, in the
// set's colours, with the x labels from the X axis' formatter (and the no-data text while it has no data).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * Data with zero entries counts as no data in this stub, so the no-data text shows;
     * MPAndroidChart shows that text only when the data is null.
     */
    @Override
    protected boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (BarDataSet set : data.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++) {
                xMin = Math.min(xMin, set.getEntryForIndex(i).getX());
                xMax = Math.max(xMax, set.getEntryForIndex(i).getX());
            }
        boolean labels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        float labelHeight = labels ? textPaint.getTextSize() + 4 * density : 0;
        boolean labelsBelow = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float barTop = labelsBelow ? top : top + labelHeight, barBottom = labelsBelow ? bottom - labelHeight : bottom;
        float slot = (right - left) / (xMax - xMin + 1), yMax = data.getYMax() > 0 ? data.getYMax() : 1f;
        int setCount = data.getDataSets().size();
        float barWidth = slot * 0.85f / setCount;

        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < setCount; s++) {
            BarDataSet set = data.getDataSets().get(s);
            int shown = (int) Math.ceil(set.getEntryCount() * phaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry e = set.getEntryForIndex(i);
                float x0 = left + (e.getX() - xMin) * slot + slot * 0.075f + s * barWidth;
                // Negative values are drawn as zero-height bars here, whereas MPAndroidChart draws
                // them below the zero line.
                float h = (barBottom - barTop) * Math.max(0f, e.getY()) / yMax * phaseY;
                paint.setColor(set.getColor(i));
                canvas.drawRect(x0, barBottom - h, x0 + barWidth, barBottom, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawZeroLineEnabled()) {
            paint.setColor(0xFF888888);
            paint.setStrokeWidth(density);
            canvas.drawLine(left, barBottom, right, barBottom, paint);
        }
        if (labels) {
            BarDataSet first = data.getDataSets().get(0);
            int step = Math.max(1, (int) Math.ceil(first.getEntryCount() / (double) Math.max(1, xAxis.getLabelCount())));
            float y = labelsBelow ? bottom - 2 * density : top + textPaint.getTextSize();
            for (int i = 0; i < first.getEntryCount(); i += step) {
                float x = first.getEntryForIndex(i).getX();
                canvas.drawText(xAxis.getFormattedLabel(x), left + (x - xMin + 0.5f) * slot, y, textPaint);
            }
        }
    }
}
