/*
 * Files a bike failure report as a server ticket. The bike number is typed or scanned with the
 * zxing ScannerActivity. The user then picks a fault type in a spinner and writes a description.
 * The Apply click builds a FailureReport TicketRequest from these fields and posts it. A success
 * closes the screen, and error replies are shown as messages, with a logout on an unauthorized
 * code.
 */
package com.brivotor.a2bis;

import android.app.Activity;
import android.content.Intent;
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
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FailureActivity extends AppCompatActivity {

    EditText edtBikeNo;
    EditText edtFaultDesc;
    Spinner spinFaultType;
    LinearLayout pnlPrev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failure);

        initializeUI();
    }

    private void initializeUI()
    {
        LinearLayout pnlReadBarcode = findViewById(R.id.fail_pnlReadBarcode);
        LinearLayout pnlApply = findViewById(R.id.fail_pnlApply);
        pnlPrev = findViewById(R.id.fail_pnlPrev);
        edtBikeNo = findViewById(R.id.fail_edtBicycleNo);
        edtFaultDesc = findViewById(R.id.fail_edtFaultDesc);
        spinFaultType = findViewById(R.id.fail_spinFault);

        // The list order fixes the spinner positions. Only the selected label's text is sent,
        // inside the ticket subject.
        List<String> faultTypes = new ArrayList<>();
        faultTypes.add(getResources().getString(R.string.fault_type_tire));
        faultTypes.add(getResources().getString(R.string.fault_type_chain));
        faultTypes.add(getResources().getString(R.string.fault_type_mechanic));
        faultTypes.add(getResources().getString(R.string.fault_type_other));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, faultTypes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinFaultType.setAdapter(dataAdapter);

        // The scan is handled in onActivityResult, which writes the scanned text into edtBikeNo.
        pnlReadBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(FailureActivity.this);
                integrator.setCaptureActivity(ScannerActivity.class);
                integrator.initiateScan();
            }
        });

        pnlApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subject is the bike number, " - ", and the fault label. For example, bike 42
                // with the chain fault gives "42 - " followed by that label. Fields are sent as
                // typed, so an empty bike number yields a subject starting with " - ".
                TicketRequest ticketRequest = new TicketRequest(TicketType.FailureReport.getValue(), edtBikeNo.getText().toString() + " - " + spinFaultType.getSelectedItem(), edtFaultDesc.getText().toString());
                // Posts to the tenant's ClientApiPath plus /ticket/createticket. The reply is
                // handled on the main thread.
                MainActivity.restInterface.createTicket(MainActivity.tenant.ClientApiPath + "/ticket/createticket", ticketRequest).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            ApiResponse rest = response.body();
                            // An HTTP success can still carry success false, and then the server's
                            // error text is shown and the screen stays open.
                            if (rest.success) {
                                tMessage.snack(FailureActivity.this, edtFaultDesc, getResources().getString(R.string.msg_ticket_created), tMessage.MessageType.Confirmation);
                                // The confirmation snack is anchored on edtFaultDesc before the
                                // screen closes.
                                finish();
                            } else
                                tMessage.show(FailureActivity.this, rest.error.getErrorMessage(), tMessage.MessageType.Error);
                        } else {
                            tMessage.showErrorCode(FailureActivity.this, response.code());
                            // An unauthorized code logs the user out and closes this screen. Other
                            // codes only show the error.
                            if (response.code() == ErrorCodes.UnAuthorized) {
                                MainActivity.logOut();
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // Reached when the request fails to reach the server, not when the server
                        // returns an error code.
                        tMessage.show(FailureActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                    }
                });
            }
        });

        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK scan with non-null contents replaces the bike number. super is called
        // only when parsing returns null.
        if(requestCode == IntentIntegrator.REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    if (result.getContents() != null) {
                        edtBikeNo.setText(result.getContents());
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

}
