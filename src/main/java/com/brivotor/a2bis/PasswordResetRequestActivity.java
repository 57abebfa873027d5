/*
 * Collects an identity, sends it as a password-reset request to the tenant's client API, and on
 * success opens PasswordResetActivity with that identity. The launching intent's var_from extra is
 * read once at setup, decides where the back panel leads, and is forwarded to the next screen. The
 * send panel calls SendResetPassword, which shows the progress bar and enqueues an asynchronous
 * Retrofit call. Every callback path hides the bar again: a server-side error shows a message, an
 * unauthorized code logs out, and a connection failure shows a generic error.
 */
package com.brivotor.a2bis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.PasswordResetClass;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.tMessage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordResetRequestActivity extends AppCompatActivity {

    EditText edtIdentity;
    ProgressBar pbarLoading;

    //Variables

    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset_request);

        initializeUI();
    }

    private void initializeUI() {
        LinearLayout pnlPrev=findViewById(R.id.pnlPrev);
        pbarLoading = findViewById(R.id.pbarLoading);
        edtIdentity = findViewById(R.id.edtIdentity);

        // The launching intent must carry extras that include var_from, because the back handler
        // compares this value directly.
        from= getIntent().getExtras().getString(getString(R.string.var_from));

        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login screen is restarted only when this screen was opened from login; from
                // anywhere else, finishing simply reveals the previous activity.
                if(from.equals( getResources().getString(R.string.var_login))){
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
                finish();
            }
        });

        LinearLayout pnlSend=findViewById(R.id.pnlSend);
        pnlSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed exactly as typed.
                SendResetPassword(edtIdentity.getText().toString());
            }
        });
    }

    public void SendResetPassword(final String aIdentity){
        pbarLoading.setVisibility(View.VISIBLE);
        // Only the identity is set; the other two fields stay empty for this request step.
        PasswordResetClass passwordResetClass=new PasswordResetClass(aIdentity,"","");

        // The endpoint is the tenant's ClientApiPath plus a fixed suffix; enqueue returns at once
        // and Retrofit delivers the callbacks on the main thread.
        MainActivity.restInterface.resetPasswordRequest(MainActivity.tenant.ClientApiPath+"/user/profile/password/reset/request",passwordResetClass).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> requestCall, Response<ApiResponse> requestResponse) {
                if (requestResponse.isSuccessful()) {
                    ApiResponse responseBody = requestResponse.body();

                    // A successful HTTP status is taken to carry a body; the success flag then
                    // separates accepted requests from errors reported by the server.
                    if (responseBody.success) {
                        // The bar is hidden here because the return below skips the shared hide at
                        // the end.
                        pbarLoading.setVisibility(View.GONE);
                        Intent intent = new Intent(getApplicationContext(), PasswordResetActivity.class);
                        intent.putExtra(getResources().getString(R.string.var_identity),aIdentity);
                        intent.putExtra(getResources().getString(R.string.var_from),from);
                        startActivity(intent);
                        // Finishing keeps this screen out of the back stack once the reset step
                        // has started.
                        finish();
                        return;
                    } else
                        tMessage.show(PasswordResetRequestActivity.this, responseBody.error.getErrorMessage(), tMessage.MessageType.Error);
                } else {
                    tMessage.showErrorCode(PasswordResetRequestActivity.this, requestResponse.code());
                    // Unauthorized still falls through to hide the bar after logging out and
                    // finishing.
                    if (requestResponse.code() == ErrorCodes.UnAuthorized) {
                        MainActivity.logOut();
                        finish();
                    }
                }
                pbarLoading.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Call<ApiResponse> requestCall, Throwable t) {
                // Reached on network errors or an unreadable response, with no HTTP status to
                // report.
                tMessage.show(PasswordResetRequestActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                pbarLoading.setVisibility(View.GONE);
            }
        });
    }
}
