/*
 * Lets a signed-in user change the password. The change button first requires the two new-password
 * fields to match, then changePassword posts the old and new passwords through
 * MainActivity.restInterface, using the tenant path and client that LoginActivity set. The back
 * panel simply closes the screen. The progress bar is shown during the request and hidden on every
 * outcome.
 */
package com.brivotor.a2bis;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.PasswordChangeClass;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.tMessage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordChangeActivity extends AppCompatActivity {
    EditText edtOldPassword;
    EditText edtPassword;
    EditText edtPasswordAgain;
    ProgressBar pbarLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        initializeUI();
    }

    private void initializeUI() {
        edtOldPassword = findViewById(R.id.edtOldPassword);
        edtPassword = findViewById(R.id.edtPassword);
        edtPasswordAgain = findViewById(R.id.edtPasswordAgain);
        pbarLoading = findViewById(R.id.pbarLoading);
        LinearLayout pnlPrev = findViewById(R.id.pnlPrev);
        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LinearLayout pnlChangePassword = findViewById(R.id.pnlChangePassword);
        pnlChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is an exact string comparison. "abc" against "abd" is rejected with
                // msg_password_incompatible, but two empty fields count as matching. The old
                // password is not checked here.
                if(!edtPassword.getText().toString().equals(edtPasswordAgain.getText().toString())){
                    tMessage.show(PasswordChangeActivity.this, getResources().getString(R.string.msg_password_incompatible), tMessage.MessageType.Error);
                    return;
                }
                changePassword();
            }
        });

    }

    /**
     * Sends the old and new password. Success shows a toast and closes the screen. A 401 logs
     * out and closes it. Other errors leave the screen open with the progress bar hidden.
     */
    private void changePassword() {
        pbarLoading.setVisibility(View.VISIBLE);
        PasswordChangeClass pcc =  new PasswordChangeClass(edtOldPassword.getText().toString(), edtPassword.getText().toString());
        // The endpoint is ClientApiPath + "/user/profile/password/change", and the call uses the
        // raw ApiResponse type because no payload is read.
        MainActivity.restInterface.changePassword(MainActivity.tenant.ClientApiPath + "/user/profile/password/change",pcc).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    ApiResponse apiResponse = response.body();
                    if(apiResponse.success) {
                        // A toast, which stays on screen after finish().
                        tMessage.popup(PasswordChangeActivity.this, getResources().getString(R.string.msg_password_changed), tMessage.MessageType.Confirmation);
                        pbarLoading.setVisibility(View.GONE);
                        finish();
                        return;
                    }
                    tMessage.show(PasswordChangeActivity.this, apiResponse.error.getErrorMessage(), tMessage.MessageType.Error);
                } else {
                    tMessage.showErrorCode(PasswordChangeActivity.this,response.code());
                    // After the status message, a 401 clears the session through
                    // MainActivity.logOut() and closes the screen; execution still reaches the
                    // bar-hiding line below.
                    if(response.code()== ErrorCodes.UnAuthorized){
                        MainActivity.logOut();
                        finish();
                    }
                }
                // Reached for API-level errors and non-2xx statuses, so the screen stays open for
                // another try.
                pbarLoading.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                tMessage.show(PasswordChangeActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                pbarLoading.setVisibility(View.GONE);
            }
        });
    }

}
