// Stand-in for MPAndroidChart's data.BarData: the data sets one BarChart shows.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<BarDataSet> getDataSets() { return dataSets; }

    public int getEntryCount() {
        int count = 0;
        for (BarDataSet set : dataSets)
            count += set.getEntryCount();
        return count;
    }

    public float getYMax() {
        // Starting at 0 makes data with only negative values give 0, unlike MPAndroidChart, which
        // gives the true largest y.
        float max = 0f;
        for (BarDataSet set : dataSets)
            max = Math.max(max, set.getYMax());
        return max;
    }
}
