/*
 * Collects a ticket type, subject and message and submits them as a new ticket. The spinner lists
 * the descriptions of two TicketType values, and when Send is tapped its position is mapped back
 * to a TicketType; the request then goes to the server, and on success this screen closes and asks
 * the ticket log to reload through TicketLogActivity.Form.
 */
package com.brivotor.a2bis;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.TicketRequest;
import com.brivotor.a2bis.ServerClasses.Model.TicketType;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.tMessage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketNewActivity extends AppCompatActivity {

    EditText edtMessage;
    /**
     * Order matters: Send maps position 0 to TicketType.valueOf(1) and position 1 to valueOf(2),
     * so this array has to follow the numbering valueOf uses.
     */
    private String[] ticketTypeDescriptions = new String[] {
            TicketType.FailureReport.getDesc(),
            TicketType.Other.getDesc()
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_new);
        initializeUI();
    }

    private void initializeUI(){
        LinearLayout pnlSend,pnlCancel;
        Spinner spinType;
        EditText edtSubject;
        spinType = findViewById(R.id.spinType);
        edtSubject = findViewById(R.id.edtSubject);
        edtMessage = findViewById(R.id.edtMessage);
        pnlSend = findViewById(R.id.pnlSend);
        pnlCancel = findViewById(R.id.pnlCancel);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, ticketTypeDescriptions);
        spinType.setAdapter(adapter);
        // Preselects the first entry, the FailureReport description.
        spinType.setSelection(0);

        pnlSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one to the position, so position 0 gives valueOf(1); a result of Undefined
                // is rejected with the invalid-input message instead of being sent.
                TicketType selectedTicketType = TicketType.valueOf(spinType.getSelectedItemPosition() + 1);
                if (selectedTicketType == TicketType.Undefined){
                    tMessage.show(TicketNewActivity.this,getResources().getString(R.string.msg_invalid_input), tMessage.MessageType.Error);
                } else {
                    // Subject and message are sent as typed, with no length check here, unlike
                    // replies in TicketActivity, which need 3 characters.
                    TicketRequest ticketRequest = new TicketRequest(selectedTicketType.getValue(),edtSubject.getText().toString(),edtMessage.getText().toString());
                    createTicket(ticketRequest);
                }
            }
        });

        pnlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts the request. On success the snackbar anchors on edtMessage and is shown before finish;
     * on failure the screen stays open with its input intact.
     */
    private void createTicket(TicketRequest ticketRequest){
        try {
            MainActivity.restInterface.createTicket(MainActivity.tenant.ClientApiPath + "/ticket/createticket",ticketRequest).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        ApiResponse rest = response.body();
                        if (rest.success){
                            tMessage.snack(TicketNewActivity.this,edtMessage,getResources().getString(R.string.msg_ticket_created), tMessage.MessageType.Confirmation);
                            finish();
                            // Form is null when no TicketLogActivity instance exists. Calling its
                            // onStart reloads the list with its last filter, a picked month
                            // included.
                            TicketLogActivity.Form.onStart();
                        } else {
                            tMessage.show(TicketNewActivity.this, rest.error.getErrorMessage(), tMessage.MessageType.Error);
                        }
                    } else {
                        tMessage.showErrorCode(TicketNewActivity.this,response.code());
                        if (response.code() == ErrorCodes.UnAuthorized){
                            MainActivity.logOut();
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    tMessage.show(TicketNewActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                }

            });
        } catch (Exception e) {
            tMessage.show(TicketNewActivity.this, e.getMessage(), tMessage.MessageType.Error);
        }
    }
}
