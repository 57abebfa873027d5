/*
 * Lists the user's past rentals for one of three filters: the last week, the last month, or a
 * month chosen in a month/year picker. Each choice goes through getActionLog, which underlines the
 * chosen tab, shows the spinner and sends a HistoryRequest to the tenant's rent/list path on the
 * shared Retrofit interface. A successful reply fills the list view through an ActionListAdapter.
 * A failed reply shows an error, and an unauthorized code also logs the user out and closes this
 * screen. The last week is loaded when the screen opens.
 */
package com.brivotor.a2bis;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;
import com.brivotor.a2bis.ServerClasses.Model.Action;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.HistoryFilterType;
import com.brivotor.a2bis.ServerClasses.Model.HistoryRequest;
import com.brivotor.a2bis.Utils.Adapters.ActionListAdapter;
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

public class ActionLogActivity extends AppCompatActivity {

    TextView txtDate,txtLastWeek,txtLastMonth;
    View viewDate,viewLastWeek,viewLastMonth;
    ListView listAction;
    ArrayList<Action> actionList;
    DatePickerDialog datePickerDialog;
    ProgressBar pbarLoading;
    Calendar selectedCalendar=null;
    /**
     * Filter dates use the US locale, so the server gets year-month-day digits whatever the device
     * language; the shown month name uses the device's default locale.
     */
    SimpleDateFormat dateFilterFormat=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat dateShowformat=new SimpleDateFormat("MMMM yyyy");

    private View.OnClickListener DateButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker opens at the month and year of selectedCalendar, which initializeUI sets
            // to now before any click can happen.
            MonthYearPickerDialogFragment dialogFragment = MonthYearPickerDialogFragment.getInstance(selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.YEAR));
            dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(int year, int monthOfYear) {
                    // The chosen month is rebuilt at day 1, shown as the label and passed to
                    // getActionLog as the range to load.
                    selectedCalendar=new GregorianCalendar(year, monthOfYear,1);
                    txtDate.setText(dateShowformat.format(selectedCalendar.getTime()));
                    getActionLog(HistoryFilterType.SelectedMonth,selectedCalendar);
                }
            });
            dialogFragment.show(getSupportFragmentManager(), null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_log);
        initializeUI();
        // The first load uses the last-week filter, and getActionLog underlines that tab to match.
        getActionLog(HistoryFilterType.LastWeek,null);
    }

    private void initializeUI()
    {
        LinearLayout btnBack = findViewById(R.id.pnlPrev);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pbarLoading=findViewById(R.id.pbarLoading);
        listAction=findViewById(R.id.listActions);
        txtDate=findViewById(R.id.txtBeginDate);
        txtLastWeek=findViewById(R.id.txtLastWeek);
        txtLastMonth=findViewById(R.id.txtLastMonth);
        viewLastWeek=findViewById(R.id.vUnderLineLastWeek);
        viewLastMonth=findViewById(R.id.vUnderLineLastMonth);
        viewDate=findViewById(R.id.vUnderLineDate);
        // Starts at the current date, so the label shows the current month and the picker has a
        // starting point.
        selectedCalendar=Calendar.getInstance();
        txtDate.setText(dateShowformat.format(selectedCalendar.getTime()));
        txtDate.setOnClickListener(DateButtonClick);

        txtLastWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActionLog(HistoryFilterType.LastWeek,null);
            }
        });
        txtLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActionLog(HistoryFilterType.LastMonth,null);
            }
        });
    }

    private void getActionLog(HistoryFilterType type,Calendar selectedMonth)
    {
        // All three underlines are hidden first, then only the one for the chosen filter is shown.
        pbarLoading.setVisibility(View.VISIBLE);
        viewDate.setVisibility(View.INVISIBLE);
        viewLastMonth.setVisibility(View.INVISIBLE);
        viewLastWeek.setVisibility(View.INVISIBLE);

        switch (type)
        {
            case LastWeek:
                viewLastWeek.setVisibility(View.VISIBLE);
                break;
            case LastMonth:
                viewLastMonth.setVisibility(View.VISIBLE);
                break;
            case SelectedMonth:
                viewDate.setVisibility(View.VISIBLE);
                break;
        }

        String startDate="";
        String endDate="";
        // Only the selected-month filter sends a range. The calendar is moved to day 1 for the
        // start, then to its last day for the end, so a 30-day month gives day 01 and day 30. This
        // changes the passed calendar itself, which is selectedCalendar, but its month and year
        // stay the same. Other filters send both dates empty.
        if(selectedMonth!=null && type==HistoryFilterType.SelectedMonth)
        {
            selectedMonth.set(Calendar.DATE,1);
            startDate=dateFilterFormat.format(selectedMonth.getTime());
            selectedMonth.set(Calendar.DATE,selectedMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate=dateFilterFormat.format(selectedMonth.getTime());
        }

        HistoryRequest historyRequst=new HistoryRequest(type.getValue(),startDate,endDate);
        // The request path is built from the tenant's client API path, and the reply arrives later
        // on this callback.
        MainActivity.restInterface.getActionList(MainActivity.tenant.ClientApiPath+"/rent/list",historyRequst).enqueue(new Callback<ApiResponse<List<Action>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Action>>> call, Response<ApiResponse<List<Action>>> response) {
                if(response.isSuccessful()) {
                    ApiResponse<List<Action>> result=response.body();
                    // The success flag in the body decides between showing the rows and showing
                    // the server's error message.
                    if (result.success) {
                        actionList =(ArrayList<Action>)result.payload;
                        ActionListAdapter adapter=new ActionListAdapter(ActionLogActivity.this,R.layout.layout_action_list,actionList);
                        listAction.setAdapter(adapter);
                    } else
                        tMessage.show(ActionLogActivity.this, result.error.getErrorMessage(), tMessage.MessageType.Error);
                }
                else {
                    tMessage.showErrorCode(ActionLogActivity.this,response.code());
                    // An unauthorized code also logs the user out and closes this screen after the
                    // error is shown.
                    if(response.code()==ErrorCodes.UnAuthorized)
                    {
                        MainActivity.logOut();
                        ActionLogActivity.this.finish();
                    }
                }
                // The spinner is hidden on every response path, and also on connection failure
                // below.
                pbarLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Action>>> call, Throwable t) {
                tMessage.show(ActionLogActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                pbarLoading.setVisibility(View.GONE);
            }
        });
    }
}
