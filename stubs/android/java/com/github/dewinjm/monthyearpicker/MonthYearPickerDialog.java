// Stand-in for dewinjm's MonthYearPickerDialog: an AlertDialog with a month and a year picker; OK hands
// (year, monthOfYear) to the listener, the month zero-based as in Calendar.
package com.github.dewinjm.monthyearpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;

public class MonthYearPickerDialog extends AlertDialog {
    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear);
    }

    public MonthYearPickerDialog(Context context, int monthOfYear, int year, OnDateSetListener listener) {
        super(context);
        NumberPicker monthPicker = new NumberPicker(context), yearPicker = new NumberPicker(context);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(Arrays.copyOf(DateFormatSymbols.getInstance().getShortMonths(), 12));
        monthPicker.setValue(Math.max(0, Math.min(11, monthOfYear)));
        yearPicker.setMinValue(Math.min(1900, year));
        yearPicker.setMaxValue(Math.max(2100, year));
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(year);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(monthPicker);
        pickers.addView(yearPicker);
        setView(pickers);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface dialog, int which) -> {
            monthPicker.clearFocus(); // commits a value typed into a picker
            yearPicker.clearFocus();
            if (listener != null)
                listener.onDateSet(yearPicker.getValue(), monthPicker.getValue());
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface dialog, int which) -> { });
    }
}
