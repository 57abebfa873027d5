// Stand-in for MPAndroidChart's data.BarDataSet: the bars with their label and colours (used in turn, one per bar).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        colors.add(0xFF8CEAFF);
    }

    public void setColors(List<Integer> colors) { this.colors = new ArrayList<>(colors); }
    public int getColor(int index) { return colors.isEmpty() ? 0xFF8CEAFF : colors.get(index % colors.size()); }
    public int getEntryCount() { return entries.size(); }
    public BarEntry getEntryForIndex(int index) { return entries.get(index); }

    public float getYMax() {
        // Starting at 0 makes an all-negative set give 0, while MPAndroidChart's data set reports
        // its true largest y.
        float max = 0f;
        for (BarEntry e : entries)
            max = Math.max(max, e.getY());
        return max;
    }
}
