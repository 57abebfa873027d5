// Stand-in for dewinjm's MonthYearPickerDialogFragment: a DialogFragment that shows a MonthYearPickerDialog
// starting at the given month (zero-based) and year.
package com.github.dewinjm.monthyearpicker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Keeps month and year in the arguments and builds the picker from them, passing a chosen date to
 * any listener.
 */
public class MonthYearPickerDialogFragment extends DialogFragment {
    private static final String MONTH = "month", YEAR = "year";
    private MonthYearPickerDialog.OnDateSetListener listener;

    public static MonthYearPickerDialogFragment getInstance(int monthOfYear, int year) {
        MonthYearPickerDialogFragment fragment = new MonthYearPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MONTH, monthOfYear);
        args.putInt(YEAR, year);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDateSetListener(MonthYearPickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new MonthYearPickerDialog(requireContext(), args.getInt(MONTH), args.getInt(YEAR), (year, monthOfYear) -> {
            if (listener != null)
                listener.onDateSet(year, monthOfYear);
        });
    }
}
