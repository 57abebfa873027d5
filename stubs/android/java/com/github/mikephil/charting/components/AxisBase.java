// Stand-in for MPAndroidChart's components.AxisBase: the axis settings the app sets and BarLineChartBase reads.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true, drawLabels = true, drawAxisLine = true;
    protected float granularity = 1f;
    protected int labelCount = 6;
    protected ValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    /**
     * Only stores the step, whereas MPAndroidChart's setGranularity also switches granularity on.
     */
    public void setGranularity(float granularity) { this.granularity = granularity; }
    /**
     * Stores any count as given, whereas MPAndroidChart clamps it to 2..25.
     */
    public void setLabelCount(int count) { labelCount = count; }
    public int getLabelCount() { return labelCount; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    /** Label text for a value: the formatter's, or the plain number. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null)
            return valueFormatter.getFormattedValue(value);
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
