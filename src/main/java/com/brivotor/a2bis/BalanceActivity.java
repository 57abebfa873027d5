/*
 * Shows one balance, the wallet or the card provision depending on an int extra, with its current
 * amount and a filtered transaction history. onCreate reads the intent extras and wires the views.
 * Each onStart then refreshes the amount from the balance list endpoint and reloads last week's
 * history. The week and month labels and a month-year picker all go through getBalanceHistory,
 * which underlines the active filter, posts a history request and swaps in a new list adapter on
 * success. The add action opens a different load screen for each balance type.
 */
package com.brivotor.a2bis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.Balance;
import com.brivotor.a2bis.ServerClasses.Model.BalanceHistory;
import com.brivotor.a2bis.ServerClasses.Model.BalanceHistoryRequest;
import com.brivotor.a2bis.ServerClasses.Model.BalanceType;
import com.brivotor.a2bis.ServerClasses.Model.HistoryFilterType;
import com.brivotor.a2bis.Utils.Adapters.BalanceHistoryAdapter;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.tMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BalanceActivity extends AppCompatActivity {

    LinearLayout pnlPrev;
    TextView txtBalance, txtBalanceUnit, txtHeader, txtDate, txtLastWeek, txtLastMonth;
    ListView listAction;
    ProgressBar pbarLoading;
    /**
     * Set to the current date in initializeUI and replaced with the first day of the chosen month
     * on each picker choice. Its month and year seed the picker's next opening.
     */
    Calendar selectedCalendar = null;
    View viewLastWeek, viewLastMonth, viewDate;
    BalanceType balanceType;
    ArrayList<BalanceHistory> balanceHistories;
    /**
     * Locale.US keeps the request dates in ASCII digits, such as "2024-02-01". The display format
     * below uses the default locale for the month name.
     */
    SimpleDateFormat dateFilterFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat dateShowformat = new SimpleDateFormat("MMMM yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        initializeUI();
    }

    /**
     * onStart runs again each time the screen returns to the foreground, for example after a load
     * screen closes. The amount is refreshed then, and the filter goes back to last week even if a
     * month was picked, although the month label keeps its old text.
     */
    @Override
    protected void onStart() {
        try {
            super.onStart();
            getBalanceList();
            getBalanceHistory(HistoryFilterType.LastWeek, null);
        } catch (Exception ex) {
            tMessage.show(this, ex.getMessage(), tMessage.MessageType.Error);
        }
    }

    private void initializeUI() {
        // Both extras must be present: the type as an int and the amount as a string. getExtras()
        // returns null when the intent has none, and onCreate has no catch around this call.
        balanceType = BalanceType.valueOf(this.getIntent().getExtras().getInt(getString(R.string.var_balance_type)));
        txtHeader = findViewById(R.id.txtHeader);
        txtBalance = findViewById(R.id.txtBalance);
        txtBalanceUnit = findViewById(R.id.txtUnit);
        // The caller's amount text is shown only until getBalanceList finds the matching balance.
        txtBalance.setText(this.getIntent().getExtras().getString(getString(R.string.var_balance_amount)));
        txtBalanceUnit.setText(MainActivity.currencySymbol);
        if (balanceType == BalanceType.Account) {
            txtHeader.setText(getString(R.string.my_wallet));
        } else {
            txtHeader.setText(getString(R.string.card_provision));
        }
        pnlPrev = findViewById(R.id.pnlPrev);
        pbarLoading = findViewById(R.id.pbarLoading);
        listAction = findViewById(R.id.listActions);
        txtDate = findViewById(R.id.txtBeginDate);
        txtLastWeek = findViewById(R.id.txtLastWeek);
        txtLastMonth = findViewById(R.id.txtLastMonth);
        viewLastWeek = findViewById(R.id.vUnderLineLastWeek);
        viewLastMonth = findViewById(R.id.vUnderLineLastMonth);
        viewDate = findViewById(R.id.vUnderLineDate);
        selectedCalendar = Calendar.getInstance();
        txtDate.setText(dateShowformat.format(selectedCalendar.getTime()));
        txtDate.setOnClickListener(DateButtonClick);
        txtLastWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBalanceHistory(HistoryFilterType.LastWeek, null);
            }
        });
        txtLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBalanceHistory(HistoryFilterType.LastMonth, null);
            }
        });
        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The Retrofit callback runs on the main thread, so it can set the views directly.
     */
    public void getBalanceList() {
        MainActivity.restInterface.getBalanceList(String.format("%s/balance/list", MainActivity.tenant.ClientApiPath)).enqueue(new Callback<ApiResponse<List<Balance>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Balance>>> call, Response<ApiResponse<List<Balance>>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<List<Balance>> result = response.body();
                    if (result.success) {
                        // Every returned balance is checked. If several share this type, the last
                        // one wins. If none match, the amount from the intent stays. For example,
                        // 12.5 shows as the currency symbol, a space, then "12.5", using the
                        // default locale's decimal mark.
                        for (Balance item : result.payload) {
                            if (item.getBalanceType() == balanceType) {
                                txtBalance.setText(MainActivity.currencySymbol + " " + String.format("%.1f", Double.valueOf(item.getAmount())));
                            }
                        }
                    } else {
                        tMessage.show(BalanceActivity.this, result.error.getErrorMessage(), tMessage.MessageType.Error);
                    }
                } else {
                    tMessage.showErrorCode(BalanceActivity.this, response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Balance>>> call, Throwable t) {
                tMessage.show(BalanceActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
            }
        });
    }

    private View.OnClickListener DateButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens on the month currently held in selectedCalendar. Its month value is
            // passed to GregorianCalendar unchanged, so it is treated as Calendar's zero-based
            // month.
            MonthYearPickerDialogFragment datePicker = MonthYearPickerDialogFragment.getInstance(selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.YEAR));
            datePicker.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(int year, int monthOfYear) {
                    // Day 1 is fixed here. getBalanceHistory then moves the same object to build
                    // the month's range.
                    selectedCalendar = new GregorianCalendar(year, monthOfYear, 1);
                    txtDate.setText(dateShowformat.format(selectedCalendar.getTime()));
                    getBalanceHistory(HistoryFilterType.SelectedMonth, selectedCalendar);
                }
            });
            datePicker.show(BalanceActivity.this.getSupportFragmentManager(), null);
        }
    };

    /**
     * The progress bar appears and all three underlines are hidden before the one for this filter
     * is shown, so only one underline is ever visible. Only SelectedMonth with a non-null calendar
     * sends dates. Last week and last month send empty start and end dates and rely on the filter
     * type value alone.
     */
    private void getBalanceHistory(HistoryFilterType filterType, Calendar calendar) {
        String startDate = "", endDate = "";
        pbarLoading.setVisibility(View.VISIBLE);
        viewDate.setVisibility(View.INVISIBLE);
        viewLastMonth.setVisibility(View.INVISIBLE);
        viewLastWeek.setVisibility(View.INVISIBLE);
        switch (filterType) {
            case LastMonth:
                viewLastMonth.setVisibility(View.VISIBLE);
                break;
            case LastWeek:
                viewLastWeek.setVisibility(View.VISIBLE);
                break;
            case SelectedMonth:
                viewDate.setVisibility(View.VISIBLE);
                break;
        }
        // A selected month is sent as its first and last day
        if (calendar != null && filterType == HistoryFilterType.SelectedMonth) {
            // This changes the passed object, which is selectedCalendar, and leaves it on the
            // month's last day. Later code reads only its month and year. Example: for February
            // 2024, startDate is "2024-02-01" and getActualMaximum gives 29, so endDate is
            // "2024-02-29".
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startDate = dateFilterFormat.format(calendar.getTime());
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate = dateFilterFormat.format(calendar.getTime());
        }
        MainActivity.restInterface.getBalanceHistory(String.format("%s/balance/history", MainActivity.tenant.ClientApiPath)
                , new BalanceHistoryRequest(balanceType.getValue(), filterType.getValue(), startDate, endDate)).enqueue(new Callback<ApiResponse<List<BalanceHistory>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<BalanceHistory>>> call, Response<ApiResponse<List<BalanceHistory>>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<List<BalanceHistory>> result = response.body();
                    if (result.success) {
                        // The cast assumes the deserialized list is an ArrayList. Each successful
                        // response builds a fresh adapter, replacing the previous list, and the
                        // balance type is assigned after construction.
                        balanceHistories = (ArrayList<BalanceHistory>) result.payload;
                        BalanceHistoryAdapter adapter = new BalanceHistoryAdapter(BalanceActivity.this,
                                R.layout.layout_balance_list, balanceHistories);
                        adapter.balanceType = balanceType;
                        listAction.setAdapter(adapter);
                    } else {
                        tMessage.show(BalanceActivity.this, result.error.getErrorMessage(), tMessage.MessageType.Error);
                    }
                } else {
                    tMessage.showErrorCode(BalanceActivity.this, response.code());
                    // A 401-style code logs out the whole app session and closes this screen.
                    // Other HTTP errors only show the message.
                    if (response.code() == ErrorCodes.UnAuthorized) {
                        MainActivity.logOut();
                        finish();
                    }
                }
                // Reached on every onResponse path, including server errors, so the progress bar
                // set visible in getBalanceHistory is always hidden again.
                pbarLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ApiResponse<List<BalanceHistory>>> call, Throwable t) {
                tMessage.show(BalanceActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                pbarLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Public with a View parameter, matching a layout onClick handler. The wallet type goes to the
     * amount picker with the type extra. Any other type opens BalanceLoadAmountWithBike with no
     * extras.
     */
    public void onBalanceAddClick(View view) {
        if (balanceType == BalanceType.Account) {
            Intent intent = new Intent(this, BalanceLoadAmountActivity.class);
            intent.putExtra(getResources().getString(R.string.var_balance_type), balanceType.getValue());
            startActivity(intent);
        } else {
            startActivity(new Intent(this, BalanceLoadAmountWithBike.class));
        }
    }
}
