/*
 * Shows one support ticket and its message thread, lets the user add a message, and lets them
 * close the ticket. onCreate reads the Ticket from the launching Intent's extras, sets the header
 * and which controls are shown from its status, then loads the messages; sending a message or
 * pulling to refresh loads the list again. Each server call goes through
 * MainActivity.restInterface with a path built from MainActivity.tenant.ClientApiPath and is
 * handled the same way: a success flag in the body, the body's error message otherwise, and on an
 * UnAuthorized HTTP code a logout followed by finish. The ticket field is set once in initializeUI
 * and read by all three request methods.
 */
package com.brivotor.a2bis;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.Ticket;
import com.brivotor.a2bis.ServerClasses.Model.TicketMessage;
import com.brivotor.a2bis.ServerClasses.Model.TicketMessageRequest;
import com.brivotor.a2bis.Utils.Adapters.TicketMessagesAdapter;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.tMessage;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketActivity extends AppCompatActivity {

    /**
     * Pull-to-refresh container; onRefresh clears its spinner right after enqueuing, and each
     * request callback clears it again.
     */
    SwipeRefreshLayout swipeList;
    EditText edtMessage;
    ListView listView;
    /**
     * Ticket passed in by the launching screen; its id keys all three requests and its status
     * decides which controls stay visible.
     */
    Ticket ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        initializeUI();
    }

    private void initializeUI() {
        LinearLayout pnlPrev = findViewById(R.id.pnlPrev);
        ImageView imgBody,imgClosed;
        TextView txtTittle, txtStatus;
        FloatingActionButton btnClose, btnSend;

        imgBody = findViewById(R.id.imgBody);
        imgClosed = findViewById(R.id.imgClosed);
        txtTittle = findViewById(R.id.txtTittle);
        txtStatus = findViewById(R.id.txtStatus);
        btnClose = findViewById(R.id.btnClose);
        listView = findViewById(R.id.listView);
        edtMessage = findViewById(R.id.edtMessage);
        btnSend = findViewById(R.id.btnSend);
        swipeList = findViewById(R.id.swipeList);

        Bundle bundle = getIntent().getExtras();
        // The launching Intent must carry a Serializable Ticket under the key held in the
        // var_ticket string resource; TicketLogActivity puts it there with putExtra.
        ticket = (Ticket) bundle.getSerializable(getResources().getString(R.string.var_ticket));

        txtTittle.setText(ticket.Subject);
        txtStatus.setText(ticket.getStatus().getDesc());
        // Java matches the named cases first whatever their order, so default covers every status
        // other than Answered, WaitingResponse and NewTicket: the body is tinted
        // colorMobiLightGray, the closed marker stays, and the close button, send button and
        // message field are hidden.
        switch (ticket.getStatus()){
            default:
                imgBody.setColorFilter(MainActivity.getContext().getResources().getColor(R.color.colorMobiLightGray));
                btnClose.setVisibility(View.GONE);
                btnSend.setVisibility(View.GONE);
                edtMessage.setVisibility(View.GONE);
                break;
            // Answered tickets get colorPrimary on both the body and the status text and hide the
            // closed marker; the message controls stay visible.
            case Answered:
                imgBody.setColorFilter(MainActivity.getContext().getResources().getColor(R.color.colorPrimary));
                txtStatus.setTextColor(MainActivity.getContext().getResources().getColor(R.color.colorPrimary));
                imgClosed.setVisibility(View.GONE);
                break;
            // WaitingResponse falls through to NewTicket: both use colorPrimaryTrasparent, hide
            // the closed marker and leave the status text colour unchanged.
            case WaitingResponse:
            case NewTicket:
                imgBody.setColorFilter(MainActivity.getContext().getResources().getColor(R.color.colorPrimaryTrasparent));
                imgClosed.setVisibility(View.GONE);
        }

        // Resets the adapter's shared static lastCalendar to year 2000, month index 1 (February,
        // as Calendar months are zero-based), day 1, before the first load; the same reset runs on
        // every scroll-state change, but not before a refresh or the reload after sending.
        TicketMessagesAdapter.lastCalendar.set(2000, 1, 1);
        getMessages();

        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through a warning from tMessage.show; closeTicket runs only from
                // the DialogInterface listener passed with it.
                tMessage.show(TicketActivity.this, getResources().getString(R.string.msg_sure_close_ticket), tMessage.MessageType.Warning, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeTicket();
                    }
                },null);
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts characters as typed, spaces included: "ok" (2) is rejected with an error,
                // while "yes" or three spaces (3) is sent.
                if (edtMessage.getText().length() < 3) {
                    tMessage.show(TicketActivity.this, getResources().getString(R.string.msg_min3_character), tMessage.MessageType.Error);
                } else {
                    createTicketMessage(edtMessage.getText().toString());
                }
            }
        });

        swipeList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessages();
                // Clears the spinner as soon as the call is enqueued, without waiting for the
                // reply; the callbacks clear it again when the reply arrives.
                swipeList.setRefreshing(false);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                TicketMessagesAdapter.lastCalendar.set(2000, 1, 1);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


    }

    /**
     * Fetches the whole thread for this ticket and replaces the list's adapter with a new one
     * built from the payload; it runs on start, on refresh and after a message is sent.
     */
    private void getMessages() {

        try {
            // For ticket id 42 the path is ClientApiPath followed by /ticket/message/list/42.
            // enqueue returns at once and Retrofit runs the callback later on the main thread, so
            // the surrounding try only catches failures while building or enqueuing the call.
            MainActivity.restInterface.getTicketMessages(MainActivity.tenant.ClientApiPath + "/ticket/message/list/" + String.valueOf(ticket.getId())).enqueue(new Callback<ApiResponse<ArrayList<TicketMessage>>>() {
                @Override
                public void onResponse(Call<ApiResponse<ArrayList<TicketMessage>>> call, Response<ApiResponse<ArrayList<TicketMessage>>> response) {
                    // isSuccessful means an HTTP 2xx code; the body's success flag then separates
                    // a usable payload from a server-reported error.
                    if (response.isSuccessful()) {
                        ApiResponse rest = response.body();
                        if (rest.success) {
                            TicketMessagesAdapter adapter = new TicketMessagesAdapter(TicketActivity.this, R.layout.layout_ticket_message, (ArrayList<TicketMessage>) rest.payload);
                            listView.setAdapter(adapter);
                            // Scrolls to the last row of the payload just loaded.
                            listView.setSelection(listView.getAdapter().getCount() - 1);
                        } else {
                            tMessage.show(TicketActivity.this, rest.error.getErrorMessage(), tMessage.MessageType.Error);
                        }
                    } else {
                        tMessage.showErrorCode(TicketActivity.this,response.code());
                        // After the code has been shown, an UnAuthorized reply logs the user out
                        // through MainActivity and closes this screen.
                        if (response.code() == ErrorCodes.UnAuthorized){
                            MainActivity.logOut();
                            finish();
                        }
                    }
                    swipeList.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<ApiResponse<ArrayList<TicketMessage>>> call, Throwable t) {
                    tMessage.show(TicketActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                    swipeList.setRefreshing(false);
                }

            });
        } catch (Exception e) {
            tMessage.show(TicketActivity.this, e.getMessage(), tMessage.MessageType.Error);
        }

    }

    /**
     * Sends the typed text as a new message on this ticket; on success it clears the field and
     * calls getMessages, so the list is rebuilt from the server rather than appended locally.
     */
    private void createTicketMessage(String mesaj) {

        try {
            TicketMessageRequest ticketMessageRequest = new TicketMessageRequest();
            ticketMessageRequest.Message = mesaj;
            ticketMessageRequest.TicketId = ticket.getId();

            MainActivity.restInterface.createTicketMessage(MainActivity.tenant.ClientApiPath + "/ticket/createmessage", ticketMessageRequest).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        ApiResponse rest = response.body();
                        if (rest.success) {
                            edtMessage.setText("");
                            getMessages();
                        } else {
                            tMessage.show(TicketActivity.this, rest.error.getErrorMessage(), tMessage.MessageType.Error);
                        }
                    } else {
                        tMessage.showErrorCode(TicketActivity.this,response.code());
                        if (response.code() == ErrorCodes.UnAuthorized){
                            MainActivity.logOut();
                            finish();
                        }
                    }
                    swipeList.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    tMessage.show(TicketActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                    swipeList.setRefreshing(false);
                }

            });
        } catch (Exception e) {
            tMessage.show(TicketActivity.this, e.getMessage(), tMessage.MessageType.Error);
        }

    }

    /**
     * Asks the server to close the ticket by id; on success it shows a confirmation snackbar
     * anchored on the list and finishes, and if TicketLogActivity is beneath, its onStart then
     * reloads the log.
     */
    private void closeTicket(){
        try {
            MainActivity.restInterface.closeTicket(MainActivity.tenant.ClientApiPath + "/ticket/closeticket",ticket.getId()).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        ApiResponse rest = response.body();
                        if (rest.success){
                            tMessage.snack(TicketActivity.this, listView, getResources().getString(R.string.msg_closed), tMessage.MessageType.Confirmation);
                            finish();
                        } else {
                            tMessage.show(TicketActivity.this, rest.error.getErrorMessage(), tMessage.MessageType.Error);
                        }
                    } else {
                        tMessage.showErrorCode(TicketActivity.this,response.code());
                        if (response.code() == ErrorCodes.UnAuthorized){
                            MainActivity.logOut();
                            finish();
                        }
                    }
                    swipeList.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    tMessage.show(TicketActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                    swipeList.setRefreshing(false);
                }

            });
        } catch (Exception e) {
            tMessage.show(TicketActivity.this, e.getMessage(), tMessage.MessageType.Error);
        }

    }

}
