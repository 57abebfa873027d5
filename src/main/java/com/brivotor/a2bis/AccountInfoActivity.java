/*
 * Shows the signed-in user's name, birthdate, address and email, all read from the shared
 * MainActivity.user, and lets the email be edited and sent to the tenant's profile-update
 * endpoint. Tapping the send panel calls SaveUser, which posts the email asynchronously through
 * Retrofit. When the server confirms the save, getUserInfo fetches the user again, replaces
 * MainActivity.user, saves it and refreshes the email field. The progress bar stays visible across
 * this whole save-then-reload chain. An unauthorized response to the save logs the user out and
 * closes this screen.
 */
package com.brivotor.a2bis;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.User;
import com.brivotor.a2bis.ServerClasses.Model.UserSaveClass;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tMessage;

import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountInfoActivity extends AppCompatActivity {

    /**
     * Formats the birthdate as year-month-day; for example, a birthdate of 5 March 1990 is shown
     * as "1990-03-05".
     */
    SimpleDateFormat dateFilterFormat = new SimpleDateFormat("yyyy-MM-dd");
    LinearLayout pnlPrev;
    ProgressBar pbarLoading;
    /**
     * Kept as a field because the send handler reads its text, getUserInfo writes the refreshed
     * email back into it, and it anchors the confirmation snackbar.
     */
    EditText edtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        initializeUI();
    }

    /**
     * MainActivity.user must already hold the signed-in user when this runs, because every
     * displayed value is read from it directly.
     */
    private void initializeUI() {

        pnlPrev = findViewById(R.id.pnlPrev);

        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pbarLoading = findViewById(R.id.pbarLoading);

        TextView txtUser = findViewById(R.id.txtUser);
        TextView txtBirthdate = findViewById(R.id.etxtBirth);
        TextView txtAddress = findViewById(R.id.txtAddress);
        edtEmail = findViewById(R.id.edtEmail);

        txtUser.setText(MainActivity.user.getUserName());
        txtBirthdate.setText(dateFilterFormat.format(MainActivity.user.Birthdate));
        edtEmail.setText(MainActivity.user.Email);
        txtAddress.setText(MainActivity.user.Address);

        LinearLayout pnlSend = findViewById(R.id.pnlSend);

        pnlSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the edited text exactly as typed; no emptiness or format check is made
                // before the request.
                SaveUser(edtEmail.getText().toString());
            }
        });
    }

    /**
     * Builds the URL from the tenant's ClientApiPath plus "/user/profile/update"; enqueue runs the
     * call asynchronously, and Retrofit on Android delivers the callbacks on the main thread, so
     * the views can be updated there.
     */
    public void SaveUser(String email) {

        pbarLoading.setVisibility(View.VISIBLE);
        UserSaveClass usc = new UserSaveClass(email);

        MainActivity.restInterface.userUpdate(MainActivity.tenant.ClientApiPath + "/user/profile/update", usc).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // An HTTP success can still carry an application-level failure, so the body's
                // success flag is checked separately from the status code.
                if (response.isSuccessful()) {

                    ApiResponse apiResponse = response.body();
                    if (apiResponse.success) {
                        tMessage.snack(AccountInfoActivity.this, edtEmail, getResources().getString(R.string.info_saved), tMessage.MessageType.Confirmation);
                        // the reload keeps the progress bar visible until it finishes
                        getUserInfo();
                        return;
                    } else {
                        tMessage.show(AccountInfoActivity.this, apiResponse.error.getErrorMessage(), tMessage.MessageType.Error);
                    }
                } else {
                    // The status code is shown first, then an unauthorized code also ends the
                    // session and closes this screen.
                    tMessage.showErrorCode(AccountInfoActivity.this,response.code());

                    if(response.code() == ErrorCodes.UnAuthorized) {
                        MainActivity.logOut();
                        AccountInfoActivity.this.finish();
                    }
                }
                // Reached by every path except the confirmed save, so the progress bar is hidden
                // for both API errors and HTTP errors.
                pbarLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                tMessage.show(AccountInfoActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                pbarLoading.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fetches the current user from "/user/info" and replaces the shared MainActivity.user with
     * the server copy, so other screens read the saved email too.
     */
    private void getUserInfo() {
        pbarLoading.setVisibility(View.VISIBLE);
        MainActivity.restInterface.getUserInfo(MainActivity.tenant.ClientApiPath + "/user/info").enqueue(new Callback<ApiResponse<User>>() {
            @Override
            public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<User> userInfo = response.body();
                    if (userInfo.success) {
                        MainActivity.user = userInfo.payload;
                        MainActivity.user.save(LoginActivity.getActivity());
                        edtEmail.setText(MainActivity.user.Email);
                        pbarLoading.setVisibility(View.GONE);
                        Functions.hideKeyboard(AccountInfoActivity.this);
                    } else {
                        tMessage.show(AccountInfoActivity.this, userInfo.error.getErrorMessage(), tMessage.MessageType.Error);
                    }
                } else {
                    // Unlike SaveUser, an unauthorized code here only shows the message and does
                    // not log out.
                    tMessage.showErrorCode(AccountInfoActivity.this,response.code());
                }
                pbarLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
                tMessage.show(AccountInfoActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                pbarLoading.setVisibility(View.GONE);
            }
        });
    }


}
