/*
 * Runs the sign-in screen. On creation it wires the views, builds the REST clients, then checks
 * the saved tenant, user and token in that order, keeping them in static fields of MainActivity.
 * Without a saved tenant it opens the tenant picker and stops. Otherwise it fetches tenant
 * details, greets a remembered user, and either auto-logs in with a valid token or reveals the
 * login panel. A manual login posts identity and password, stores the returned token and the
 * identity, then takes the same autoLogin path, which saves the user profile and hands over to
 * MainActivity.
 */
package com.brivotor.a2bis;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.Login;
import com.brivotor.a2bis.ServerClasses.Model.ProgressBarInterface;
import com.brivotor.a2bis.ServerClasses.Model.Tenant;
import com.brivotor.a2bis.ServerClasses.Model.TenantInfo;
import com.brivotor.a2bis.ServerClasses.Model.Token;
import com.brivotor.a2bis.ServerClasses.Model.User;
import com.brivotor.a2bis.ServerClasses.Service.ApiClient;
import com.brivotor.a2bis.ServerClasses.Service.RestInterface;
import com.brivotor.a2bis.Utils.DeviceHelper;
import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tMessage;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A login screen that offers login via identity number/password.
 */
public class LoginActivity extends AppCompatActivity implements ProgressBarInterface {

    // UI references.
    EditText edtIdentity;
    EditText edtPassword;
    TextView txtUser;
    TextView txtRegister;
    ImageView imgLogo;
    ImageView imgLogo2;
    ImageView imgBannerLogo;
    ImageView imgClearUserName;
    ProgressBar pbarLogin;
    Button btnSubmit;

    LinearLayout pnlLang;
    /**
     * Set to GONE in initializeUI; it becomes visible again only through showProgress(false), and
     * showLoginPanel animates it.
     */
    ScrollView pnlLogin;
    /**
     * Shown in place of pnlIdentity when userControl finds a saved user; the clear icon swaps the
     * two back.
     */
    LinearLayout pnlWellcome;

    LinearLayout pnlUserAgreement;
    LinearLayout pnlBackFromAgreement;
    Button btnRegister;
    Switch swcReadAgreement;
    WebView webViewAgreement;

    TextInputLayout pnlIdentity;

    Snackbar snack;
    View selectedTalentView;
    LoginPageMode mode = LoginPageMode.Login;


    /**
     * Holds the most recently created instance, assigned in onCreate. userControl and the login
     * callback read it through getActivity() as the context for saved data.
     */
    private static Activity activity;

    /**
     * Returns null until onCreate has run at least once.
     */
    public static Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initializeUI();
        // Must be assigned before userControl, which passes getActivity() to User.load and to the
        // shared-preference read.
        activity = this;
        // Gives focus to the login panel rather than to an input field.
        pnlLogin.requestFocus();

        // Built before the tenant check, so this client exists even when onCreate returns early to
        // the tenant picker.
        MainActivity.restInterfaceTopServer = ApiClient.getTopServerAdapter().create(RestInterface.class);
        // An early return leaves this activity open and starts TenantActivity over it. The tenant
        // client, tenant info and token checks are skipped.
        if (!tenantControl()) return;
        // Created only once a tenant is confirmed. getTenantDetailInfo, login and autoLogin all
        // call through it, so it must be set before any of them runs.
        MainActivity.restInterface = ApiClient.getAdapter().create(RestInterface.class);


        // The tenant info request is enqueued and not awaited. userControl and tokenControl run at
        // once, so the info may arrive before or after autoLogin starts.
        getTenantDetailInfo();
        userControl();
        tokenControl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds every view field and attaches the click handlers. onCreate calls it first because the
     * later checks write to these views.
     */
    private void initializeUI() {


        pnlLogin = findViewById(R.id.login_pnlLogin);
        // Starts hidden; showProgress(false) reveals it once the token check has decided there is
        // no auto-login.
        pnlLogin.setVisibility(View.GONE);
        pnlIdentity =findViewById(R.id.login_pnlIdentity);
        pnlLang = findViewById(R.id.login_pnlLang);
        pnlWellcome = findViewById(R.id.pnlWellcome);

        edtIdentity = findViewById(R.id.login_edtIdentity);
        edtPassword = findViewById(R.id.login_edtPassword);
        txtUser = findViewById(R.id.txtUser);
        txtRegister = findViewById(R.id.txt_register);
        imgLogo = findViewById(R.id.imgLogo);
        imgLogo2 = findViewById(R.id.imgLogo2);
        imgBannerLogo = findViewById(R.id.imgBannerLogo);
        imgClearUserName = findViewById(R.id.imgClearUserName);
        pbarLogin = findViewById(R.id.login_pbarLogin);
        btnSubmit = findViewById(R.id.login_btnSubmit);

        pnlUserAgreement = findViewById(R.id.pnlUserAgreement);
        pnlBackFromAgreement = findViewById(R.id.pnlPrevUserAgreement);
        btnRegister = findViewById(R.id.btnRegister);
        swcReadAgreement = findViewById(R.id.swcUserAgreement);
        webViewAgreement = findViewById(R.id.webviewAgreement);

        // Opens registration and finishes this screen, so Back does not return here.
        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), UserRegisterActivity.class));
                finish();
            }
        });

        TextView txtForgot = findViewById(R.id.txtForgotPassword);
        txtForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(getApplicationContext(), PasswordResetRequestActivity.class);
                // Passes the var_from extra set to var_login. PasswordResetActivity compares the
                // same pair to decide whether to reopen LoginActivity when it closes.
                intent.putExtra(getResources().getString(R.string.var_from),getResources().getString(R.string.var_login));
                startActivity(intent);
                finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();

            }
        });

        pnlLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the tenant picker for a result under REQUEST_CODE_TENANT_ACTIVITY.
                startActivityForResult(new Intent(getApplicationContext(), TenantActivity.class), Functions.REQUEST_CODE_TENANT_ACTIVITY);
            }
        });

        pnlBackFromAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pnlUserAgreement.setVisibility(View.GONE);
            }
        });

        swcReadAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Recolors the register button: colorPrimary while the switch is checked,
                // colorTransparentGray otherwise.
                btnRegister.setBackgroundColor(b ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorTransparentGray));
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
        imgClearUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the welcome greeting, clears the prefilled identity and shows the identity
                // field again so another user can sign in.
                pnlWellcome.setVisibility(View.GONE);
                edtIdentity.setText("");
                pnlIdentity.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Loads the saved tenant into MainActivity.tenant. An id of 0 means no tenant has been chosen,
     * so it starts TenantActivity and returns false. Otherwise it paints both logos, the banner
     * and the banner background from the tenant, then returns true.
     */
    private boolean tenantControl() {

        MainActivity.tenant = Tenant.load(this);
        if (MainActivity.tenant.getId() == 0) {
            startActivity(new Intent(getApplicationContext(), TenantActivity.class));
            return false;
        }
        Functions.loadBase64Image(getApplicationContext(), MainActivity.tenant.getLogo(), imgLogo);
        Functions.loadBase64Image(getApplicationContext(), MainActivity.tenant.getLogo(), imgLogo2);
        Functions.loadBase64Image(getApplicationContext(), MainActivity.tenant.getLogoBanner(), imgBannerLogo);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without a leading "#". That exception would propagate out of onCreate.
        imgBannerLogo.setBackgroundColor(Color.parseColor( MainActivity.tenant.getBannerBackColor()));
        return true;
    }
    /**
     * GETs ClientApiPath + "/tenant/info" and on success stores the payload in
     * MainActivity.tenant.tenantInfo. On an API error, an HTTP error or a connection failure it
     * shows a message and calls showProgress(false), which also makes the login form visible.
     */
    private void getTenantDetailInfo() {
        try {
            MainActivity.restInterface.getTenantInfo(MainActivity.tenant.ClientApiPath + "/tenant/info").enqueue(new Callback<ApiResponse<TenantInfo>>() {
                @Override
                public void onResponse(Call<ApiResponse<TenantInfo>> call, Response<ApiResponse<TenantInfo>> response) {
                    if (response.isSuccessful()) {
                        ApiResponse<TenantInfo> apiResponse = response.body();
                        if (apiResponse.success) {
                            MainActivity.tenant.tenantInfo = apiResponse.payload;
                        } else {
                            tMessage.show(LoginActivity.this, apiResponse.error.getErrorMessage(), tMessage.MessageType.Error);
                            showProgress(false);
                        }
                    } else {
                        tMessage.show(LoginActivity.this, response.message(), tMessage.MessageType.Error);
                        showProgress(false);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<TenantInfo>> call, Throwable t) {
                    tMessage.show(LoginActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                    showProgress(false);
                }
            });
        } catch (Exception ex) {
            // Catches only what is thrown while building or enqueuing the call; network errors
            // arrive in onFailure instead.
            tMessage.show(this, ex.getMessage(), tMessage.MessageType.Error);
        }
    }

    /**
     * Loads the saved token. With a valid token it shows the spinner and schedules autoLogin;
     * otherwise it reveals the form and animates it in.
     */
    private void tokenControl() {
        MainActivity.token = Token.load(this);
        if(MainActivity.token.hasValidToken()){
            showProgress(true);
            // new Handler() binds to the looper of the calling thread, here the main thread, so
            // autoLogin runs on the UI thread 1000 ms later.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    autoLogin();
                }
            }, 1000);
        }else{
            showProgress(false);
            showLoginPanel();
        }
    }
    /**
     * When User.load returns a user, this prefills the identity saved by a past login (default "")
     * and shows the welcome text instead of the identity field. When it returns null, the form
     * stays as built.
     */
    private void userControl() {

        MainActivity.user = User.load(LoginActivity.getActivity());
        if(MainActivity.user ==null) return;
        edtIdentity.setText(Functions.readSharedReference(getActivity(), Functions.refSetting, Functions.refIdentity, ""));
        txtUser.setText(getResources().getString(R.string.msg_wellcome,MainActivity.user.getUserName()));
        pnlWellcome.setVisibility(View.VISIBLE);
        pnlIdentity.setVisibility(View.GONE);
    }


    private void login() {
        final String identity = edtIdentity.getText().toString();
        final String password = edtPassword.getText().toString();
        // The length check runs first, on the raw text. "" or "1234" fails here with
        // msg_invalid_identity, so only an identity of exactly 11 characters reaches the next
        // test.
        if(identity.length()!=11){
            tMessage.show(this, getResources().getString(R.string.msg_invalid_identity), tMessage.MessageType.Error);
            return;
        }
        // At this point the identity can be blank only if it is 11 spaces. For example,
        // "12345678901" with a password of "   " falls to msg_empty_password.
        if (!identity.trim().equals("") && !password.trim().equals(""))  {
            // Hides the form and the keyboard before the request, so the fields cannot be
            // resubmitted while it is in flight.
            showProgress(true);
            pnlLogin.requestFocus();
            DeviceHelper.setKeyboardVisibility(this, false);
            Login login = new Login(identity,password);
            MainActivity.restInterface.login(MainActivity.tenant.ClientApiPath + "/user/login",login).enqueue(new Callback<ApiResponse<Token>>() {
                @Override
                public void onResponse(Call<ApiResponse<Token>> call, Response<ApiResponse<Token>> response) {
                    if (response.isSuccessful()) {
                        ApiResponse<Token> apiResponse = response.body();
                        if (apiResponse.success) {
                            // Keeps the new token in MainActivity.token and persists it before
                            // autoLogin runs.
                            MainActivity.token = apiResponse.payload;
                            MainActivity.token.save(LoginActivity.this);
                            // Remembers the identity so that userControl can prefill it on the
                            // next start.
                            Functions.writeSharedReference(getActivity(), Functions.refSetting, Functions.refIdentity, identity);
                            // The spinner stays up; autoLogin either leaves for MainActivity or
                            // hides it and shows the form.
                            autoLogin();
                        } else {
                            tMessage.show(LoginActivity.this, apiResponse.error.getErrorMessage(), tMessage.MessageType.Error);
                            showProgress(false);
                        }
                    } else {
                        tMessage.show(LoginActivity.this, response.message(), tMessage.MessageType.Error);
                        showProgress(false);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<Token>> call, Throwable t) {
                    tMessage.show(LoginActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                    showProgress(false);
                }
            });
        }else{
            tMessage.show(this, getResources().getString(R.string.msg_empty_password), tMessage.MessageType.Error);
        }
    }

    private void register() {
    }

    private void showUserAgreement() {
        startActivity(new Intent(getApplicationContext(), UserRegisterActivity.class));
    }


    /**
     * GETs ClientApiPath + "/user/info". On success it saves the user, starts MainActivity and
     * finishes. An API error, an HTTP status (shown through showErrorCode) or a connection failure
     * each show a message, then hide the spinner and bring back the login panel.
     */
    private void autoLogin() {
        MainActivity.restInterface.getUserInfo(MainActivity.tenant.ClientApiPath + "/user/info").enqueue(new Callback<ApiResponse<User>>() {
            @Override
            public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<User> apiResponse = response.body();
                    if(apiResponse.success) {
                        MainActivity.user = apiResponse.payload;
                        MainActivity.user.save(LoginActivity.getActivity());
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                        // Returns so the fall-through below does not reveal the login panel on a
                        // finishing activity.
                        return;
                    }
                    tMessage.show(LoginActivity.this, apiResponse.error.getErrorMessage(), tMessage.MessageType.Error);
                } else {
                    // Receives the raw HTTP status, for example 401 or 500, rather than the
                    // response message.
                    tMessage.showErrorCode(LoginActivity.this,response.code());
                }
                showProgress(false);
                showLoginPanel();
            }

            @Override
            public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
                tMessage.show(LoginActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                showProgress(false);
                showLoginPanel();
            }
        });
    }
    private void showLoginPanel() {
        // setAnimation only attaches the from_top animation, which plays when the panel is next
        // drawn. The callers make it visible first with showProgress(false).
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_top);
        pnlLogin.setAnimation(animation);
        pnlLogin.requestFocus();
    }
    private void setLocale(String localeId) {
        Locale locale = new Locale(localeId);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        Functions.writeSharedReference(this, Functions.refSetting, Functions.refLang, localeId);
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @Override
    public void showProgress(final boolean show) {
        // Uses INVISIBLE rather than GONE, so the form and the spinner keep their layout space
        // while they swap. This call is also what first reveals pnlLogin.
        pnlLogin.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        pbarLogin.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Simulate network access.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }
            return true;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            showProgress(false);

            if (success) {
                LoginActivity.this.finish();
            }
        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }
}
