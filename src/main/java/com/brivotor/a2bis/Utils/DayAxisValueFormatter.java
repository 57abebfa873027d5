/*
 * Converts between dates and chart x values counted in whole days from a fixed origin. getValue
 * turns a Date into its day offset, and getFormattedValue turns an axis value back into a short
 * weekday name in the default locale. Both share one static origin calendar that is created on
 * first use.
 */
package com.brivotor.a2bis.Utils;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DayAxisValueFormatter extends ValueFormatter {

    /**
     * Set once in the default time zone and never changed afterwards; it is cloned before any day
     * arithmetic.
     */
    private static Calendar calOrigin = null;
    private final String[] mMonths = new String[]{
            "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"
    };
    private final BarLineChartBase<?> chart;

    public DayAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value) {
        setCalOrigin();
        // The clone keeps the shared origin intact. A fractional value is truncated toward zero,
        // so 2.9 lands on day 2.
        Calendar calCurrent = (Calendar) calOrigin.clone();
        calCurrent.add(Calendar.DAY_OF_YEAR, (int) value);
        return calCurrent.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
    }

    public static float getValue(Date date) {
        setCalOrigin();
        long dateInMiliSecondsPassed = date.getTime() - calOrigin.getTimeInMillis();
        // Rounding instead of truncating absorbs a daylight saving hour: two days minus one hour
        // is 1.96 days, which rounds to 2.
        return Math.round((double) dateInMiliSecondsPassed / (1000.0 * 60.0 * 60.0 * 24.0));
    }

    private static void setCalOrigin() {
        if (calOrigin == null) {
            calOrigin = Calendar.getInstance();
            calOrigin.set(Calendar.YEAR, 2019);
            calOrigin.set(Calendar.MONTH, Calendar.FEBRUARY);
            calOrigin.set(Calendar.DAY_OF_MONTH, 1);
            calOrigin.set(Calendar.HOUR_OF_DAY, 0);
            calOrigin.set(Calendar.MINUTE, 0);
            calOrigin.set(Calendar.SECOND, 0);
        }
    }
}
