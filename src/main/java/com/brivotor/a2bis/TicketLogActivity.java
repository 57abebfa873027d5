/*
 * Lists the user's tickets for a chosen period and opens a ticket, or the new-ticket screen, from
 * that list. The period is one of three filters (last week, last month or a picked month);
 * getTicketLog records it in lastFilterType, underlines the matching tab, builds a HistoryRequest
 * and fills the list from the reply. onStart repeats the last request whenever the screen becomes
 * visible, so returning from a ticket or a new ticket refreshes the list. The static Form field
 * exposes the live instance so that TicketNewActivity can trigger that reload after a ticket is
 * created.
 */
package com.brivotor.a2bis;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.HistoryFilterType;
import com.brivotor.a2bis.ServerClasses.Model.HistoryRequest;
import com.brivotor.a2bis.ServerClasses.Model.Ticket;
import com.brivotor.a2bis.ServerClasses.Model.TicketRequest;
import com.brivotor.a2bis.Utils.Adapters.TicketListAdapter;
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

public class TicketLogActivity extends AppCompatActivity {

    DatePickerDialog datePickerDialog;
    TextView txtLastWeek,txtLastMonth,txtDate;
    ListView listTicket;
    /**
     * The picked month: set to now in initializeUI, replaced by the picker, and passed to
     * getTicketLog, which moves its day of month in place.
     */
    Calendar selectedCalendar = null;
    /**
     * Range format sent to the server, fixed to Locale.US so digits and separators do not follow
     * the device locale.
     */
    SimpleDateFormat dateFilterFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Label format for the picked month (full month name and year) in the device's default locale.
     */
    SimpleDateFormat dateShowformat = new SimpleDateFormat("MMMM yyyy");
    /**
     * Filter that onStart repeats; it stays LastWeek until the user picks another, so the first
     * load shows the last week.
     */
    HistoryFilterType lastFilterType = HistoryFilterType.LastWeek;
    /**
     * Payload of the latest successful list reply; item taps index into it by position, so it has
     * to match the adapter's rows.
     */
    ArrayList<Ticket> ticketArray;
    ProgressBar pbarLoading;
    View viewLastWeek,viewLastMonth,viewDate;

    /**
     * Set in onCreate and cleared in onDestroy; holds the running instance so TicketNewActivity
     * can call its onStart.
     */
    static TicketLogActivity Form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_log);
        Form = this;
        initializeUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Form = null;
    }

    /**
     * Runs after onCreate on first display and again each time the screen returns to the front,
     * for example after TicketActivity or TicketNewActivity finishes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A picked month is repeated with its calendar; the other filters ignore it.
        getTicketLog(lastFilterType,selectedCalendar);
    }

    private void initializeUI(){
            LinearLayout pnlPrev = findViewById(R.id.pnlPrev);

            pnlPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            FloatingActionButton btnNew = findViewById(R.id.btnNew);
            pbarLoading = findViewById(R.id.pbarLoading);
            listTicket = findViewById(R.id.listTickets);
            txtDate = findViewById(R.id.txtBeginDate);
            txtLastWeek = findViewById(R.id.txtLastWeek);
            txtLastMonth = findViewById(R.id.txtLastMonth);
            viewLastWeek = findViewById(R.id.vUnderLineLastWeek);
            viewLastMonth = findViewById(R.id.vUnderLineLastMonth);
            viewDate = findViewById(R.id.vUnderLineDate);

            // Starts the picker and its label at the current month; onCreate runs this before
            // onStart, so selectedCalendar is set before the first load reads it.
            selectedCalendar = Calendar.getInstance();
            txtDate.setText(dateShowformat.format(selectedCalendar.getTime()));
            txtDate.setOnClickListener(DateButtonClick);
            txtLastWeek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quick filters pass no calendar and leave selectedCalendar and its label
                    // unchanged, so the next pick opens on the last picked month.
                    getTicketLog(HistoryFilterType.LastWeek,null);
                }
            });
            txtLastMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTicketLog(HistoryFilterType.LastMonth,null);
                }
            });

            // The position indexes ticketArray directly, and the Ticket travels as a Serializable
            // extra under the var_ticket key that TicketActivity reads; any exception here is
            // caught and ignored, so the tap does nothing.
            listTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Ticket selectedTicket = ticketArray.get(position);
                        Intent intent = new Intent(TicketLogActivity.this, TicketActivity.class);
                        intent.putExtra(getResources().getString(R.string.var_ticket), selectedTicket);
                        startActivity(intent);
                    } catch(Exception ex){

                    }
                }
            });

            btnNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(TicketLogActivity.this,TicketNewActivity.class));
                }
            });
    }

    /**
     * Opens the month-year picker seeded with selectedCalendar's zero-based month and its year;
     * the month it returns goes straight into GregorianCalendar, just as Calendar.MONTH went in.
     */
    private View.OnClickListener DateButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MonthYearPickerDialogFragment dialogFragment = MonthYearPickerDialogFragment
                    .getInstance(selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.YEAR));
            dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(int year, int monthOfYear) {
                    // Day 1 of the chosen month; getTicketLog later moves this same object to the
                    // month's last day.
                    selectedCalendar = new GregorianCalendar(year, monthOfYear, 1);
                    txtDate.setText(dateShowformat.format(selectedCalendar.getTime()));
                    getTicketLog(HistoryFilterType.SelectedMonth, selectedCalendar);
                }
            });
            dialogFragment.show(getSupportFragmentManager(), null);
        }
    };

    /**
     * Shows the progress bar, records the filter for onStart, underlines only the matching tab,
     * then requests the list; both callbacks hide the bar again.
     */
    private void getTicketLog(HistoryFilterType historyFilterType, Calendar calendar) {

        pbarLoading.setVisibility(View.VISIBLE);
        // All three underlines are hidden first, so the switch below leaves exactly one of them
        // visible.
        viewDate.setVisibility(View.INVISIBLE);
        viewLastMonth.setVisibility(View.INVISIBLE);
        viewLastWeek.setVisibility(View.INVISIBLE);
        lastFilterType = historyFilterType;
        switch (historyFilterType){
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
        String startDate = "";
        String endDate = "";
        // A range is built only for SelectedMonth with a calendar; the other filters send both
        // dates as empty strings. For a leap-year February, day 1 gives a start ending in -02-01,
        // and getActualMaximum gives 29, so the end ends in -02-29.
        if (calendar != null && historyFilterType == HistoryFilterType.SelectedMonth) {
            calendar.set(Calendar.DAY_OF_MONTH,1);
            startDate = dateFilterFormat.format(calendar.getTime());
            // Works on the caller's calendar in place, so selectedCalendar is left on the month's
            // last day; the picker reads only its month and year, so the next pick is not shifted.
            calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate =  dateFilterFormat.format(calendar.getTime());
        }
        try {
            HistoryRequest historyRequest = new HistoryRequest(historyFilterType.getValue(), startDate, endDate);
            MainActivity.restInterface.getTicketList(MainActivity.tenant.ClientApiPath + "/ticket/list",historyRequest).enqueue(new Callback<ApiResponse<List<Ticket>>>() {
                @Override
                public void onResponse(Call<ApiResponse<List<Ticket>>> call, Response<ApiResponse<List<Ticket>>> response) {
                    if (response.isSuccessful()) {
                        ApiResponse rest = response.body();
                        if (rest.success) {
                            // The payload is cast to ArrayList; item clicks read from this same
                            // list, and each reply replaces the old adapter with a new one.
                            ticketArray = (ArrayList<Ticket>)rest.payload;
                            TicketListAdapter adapter = new TicketListAdapter(TicketLogActivity.this, R.layout.layout_ticket_list, ticketArray);
                            listTicket.setAdapter(adapter);
                        } else {
                            tMessage.show(TicketLogActivity.this, rest.error.getErrorMessage(), tMessage.MessageType.Error);
                        }
                    } else {
                        tMessage.showErrorCode(TicketLogActivity.this,response.code());
                        // After the code has been shown, an UnAuthorized reply logs the user out
                        // through MainActivity and closes the log.
                        if (response.code() == ErrorCodes.UnAuthorized){
                            MainActivity.logOut();
                            finish();
                        }
                    }
                    pbarLoading.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ApiResponse<List<Ticket>>> call, Throwable t) {
                    tMessage.show(TicketLogActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                    pbarLoading.setVisibility(View.GONE);
                }

            });
        } catch (Exception e) {
            tMessage.show(TicketLogActivity.this, e.getMessage(), tMessage.MessageType.Error);
        }
    }

    /**
     * Posts a TicketRequest and, on success, treats the reply's payload as the ticket list and
     * shows it; it hides the progress bar in both callbacks but never shows it itself.
     */
    private void createTicket(TicketRequest ticketRequest){
        try {
            MainActivity.restInterface.createTicket(MainActivity.tenant.ClientApiPath + "/ticket/createticket",ticketRequest).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        ApiResponse rest = response.body();
                        if (rest.success){
                            ticketArray = (ArrayList<Ticket>)rest.payload;
                            TicketListAdapter adapter = new TicketListAdapter(TicketLogActivity.this, R.layout.layout_ticket_list, ticketArray);
                            listTicket.setAdapter(adapter);
                        } else {
                            tMessage.show(TicketLogActivity.this, rest.error.getErrorMessage(), tMessage.MessageType.Error);
                        }
                    } else {
                        tMessage.showErrorCode(TicketLogActivity.this,response.code());
                        if (response.code() == ErrorCodes.UnAuthorized){
                            MainActivity.logOut();
                            finish();
                        }
                    }
                    pbarLoading.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    tMessage.show(TicketLogActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                    pbarLoading.setVisibility(View.GONE);
                }

            });
        } catch (Exception e) {
            tMessage.show(TicketLogActivity.this, e.getMessage(), tMessage.MessageType.Error);
        }
    }

}
