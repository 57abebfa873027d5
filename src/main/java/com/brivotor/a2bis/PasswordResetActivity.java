/*
 * Completes a password reset. The screen shows the identity passed in the intent, takes the SMS
 * code and the new password twice, and sends them once both passwords match. The var_from extra
 * decides where the user lands: when it equals var_login, both the back panel and a successful
 * reset start LoginActivity before finishing; otherwise the screen just closes. Errors keep the
 * screen open with the progress bar hidden, except a 401, which logs out and closes it.
 */
package com.brivotor.a2bis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.PasswordResetClass;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.tMessage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordResetActivity extends AppCompatActivity {

    String from;
    ProgressBar pbarLoading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        initializeUI();
    }

    private void initializeUI() {
        LinearLayout pnlPrev = findViewById(R.id.pnlPrev);
        pbarLoading = findViewById(R.id.pbarLoading);

        final TextView txtIdentity = findViewById(R.id.txtIdentity);
        final EditText edtSmsCode = findViewById(R.id.edtPhoneCode);
        final EditText edtPassword = findViewById(R.id.edtPassword);
        final EditText edtPasswordAgain = findViewById(R.id.edtPasswordAgain);

        // The starting intent must carry extras with both var_identity and var_from, because from
        // is later compared with equals.
        txtIdentity.setText(getIntent().getExtras().getString(getString(R.string.var_identity)));
        from = getIntent().getExtras().getString(getString(R.string.var_from));
        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to LoginActivity only when the flow began from the login screen; from
                // other callers Back just finishes.
                if(from.equals(getResources().getString(R.string.var_login))){
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
                finish();
            }
        });
        final LinearLayout pnlSend = findViewById(R.id.pnlSend);
        pnlSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects mismatched passwords before any request is made. Two empty fields count
                // as equal and pass this check.
                if(!edtPassword.getText().toString().equals(edtPasswordAgain.getText().toString())){
                    tMessage.show(PasswordResetActivity.this, getResources().getString(R.string.msg_password_incompatible), tMessage.MessageType.Error);
                    return;
                }
                // The identity comes from the read-only text shown on screen, not from user input.
                SendResetPassword(txtIdentity.getText().toString(),edtPassword.getText().toString(),edtSmsCode.getText().toString());

            }
        });
    }

    /**
     * Shows the bar and posts the identity, new password and SMS code to ClientApiPath +
     * "/user/profile/password/reset/change", parsing the reply as a raw ApiResponse.
     */
    public void SendResetPassword(String identity, String password, String smsCode ) {
        pbarLoading.setVisibility(View.VISIBLE);
        PasswordResetClass prc = new PasswordResetClass(identity,password,smsCode);
        MainActivity.restInterface.resetPassword(MainActivity.tenant.ClientApiPath + "/user/profile/password/reset/change",prc).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    ApiResponse apiResponse = response.body();
                    if(apiResponse.success) {
                        // The confirmation goes through tMessage.snack, anchored on pbarLoading,
                        // just before the screen finishes.
                        tMessage.snack(PasswordResetActivity.this, pbarLoading,getResources().getString(R.string.msg_password_changed), tMessage.MessageType.Confirmation);
                        pbarLoading.setVisibility(View.GONE);
                        // Uses the same var_from rule as the back panel, so a reset that started
                        // at login lands on the login screen again.
                        if(from.equals(getResources().getString(R.string.var_login))){
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        }
                        finish();
                        return;
                    }
                    tMessage.show(PasswordResetActivity.this, apiResponse.error.getErrorMessage(), tMessage.MessageType.Error);
                } else {
                    tMessage.showErrorCode(PasswordResetActivity.this,response.code());
                    // A 401 logs out and closes the screen after the status message; the bar is
                    // still hidden below.
                    if(response.code()== ErrorCodes.UnAuthorized){
                        MainActivity.logOut();
                        finish();
                    }
                }
                // Reached for API errors and non-2xx statuses, leaving the fields filled for
                // another attempt.
                pbarLoading.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                tMessage.show(PasswordResetActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                pbarLoading.setVisibility(View.GONE);
            }
        });
    }
}
