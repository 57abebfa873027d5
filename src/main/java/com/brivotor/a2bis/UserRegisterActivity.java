/*
 * Runs a registration screen in two server steps. Nine text fields and two agreement switches feed
 * a live counter that enables the register button only when all eleven are filled or checked. A
 * click runs annotation validation, then a local age check and registerCheck, which posts
 * identity, phone, birth date and names to the verify endpoint. On success the phone-code panel
 * appears, and its send button calls register, which posts every field plus the SMS code and
 * device id to the save endpoint. On success it returns to LoginActivity.
 */
package com.brivotor.a2bis;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.Registration;
import com.brivotor.a2bis.ServerClasses.Model.RegistrationCheck;
import com.brivotor.a2bis.Utils.tMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserRegisterActivity extends AppCompatActivity implements Validator.ValidationListener {
    //region Variables
    LinearLayout pnlPrev, pnlPhoneCode, pnlCancel, pnlSendCode;
    /**
     * Saripaar checks these annotated fields only when validator.validate runs; each failure
     * reports the message resource named in its annotation.
     */
    @Length(min = 10, max = 255, messageResId = R.string.msg_address_input_length)
    EditText edtAddress;
    Button btnRegister;
    @Length(min = 11, max = 11, messageResId = R.string.msg_invalid_identity)
    EditText edtIdentity;
    @Length(min = 2, max = 50, messageResId = R.string.msg_min2_max50)
    EditText edtName;
    @Length(min = 2, max = 50, messageResId = R.string.msg_min2_max50)
    EditText edtSurName;
    @Length(min = 10, max = 10, messageResId = R.string.msg_invalid_phone_number)
    EditText edtPhone;
    @Email(messageResId = R.string.msg_invalid_email)
    EditText edtEmail;
    @Password(min = 3, messageResId = R.string.msg_password_must_bigger_than3)
    EditText edtPassword;
    @ConfirmPassword(messageResId = R.string.msg_password_incompatible)
    EditText edtPasswordAgain;
    /**
     * The birth date and SMS code have no annotations, so Saripaar skips them; the birth date is
     * checked in onValidationSucceeded instead.
     */
    EditText edtBirthDay, edtSmsCode;
    TextView txtUserAgreement, txtDataAgreement;
    /**
     * Set by the two Saripaar listener callbacks; validate returns it after validator.validate has
     * run.
     */
    protected boolean validated;
    Validator validator;
    Switch swcUserAgreement, swcDataAgreement;

    ProgressBar pbarComplete;
    TextView txtComplete;

    /**
     * The nine fields counted by controlRegisterComplete; edtSmsCode is left out, so the code
     * entry never affects the counter.
     */
    List<EditText> registerEdits = new ArrayList<>();

    /**
     * Shared for parsing the birth date in the age check and the picker; the picker writes text in
     * this same year-month-day form so it parses back.
     */
    SimpleDateFormat dateFilterFormat = new SimpleDateFormat("yyyy-MM-dd");

    TextInputLayout pnlIdentity;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializeUI must run after setContentView, because every findViewById call needs the
        // inflated layout.
        setContentView(R.layout.activity_user_register);
        initializeUI();
        // The Validator reads the annotated EditText fields of this activity, which initializeUI
        // has already assigned.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public void onValidationSucceeded() {
        // Annotation rules passed, but the birth date still has to pass an age check before the
        // server is contacted.
        validated = true;
        String msg = "";
        try {
            Date selectedDate = dateFilterFormat.parse(edtBirthDay.getText().toString());
            java.util.Date date = Calendar.getInstance().getTime();
            // The difference is in whole seconds. 567648000 seconds is 6570 days of 86400 seconds
            // each; a birth date exactly that many days back passes, and one a day later fails.
            long difference = (date.getTime() - (selectedDate).getTime()) / 1000;

            if (difference < 567648000) {
                msg = getResources().getString(R.string.msg_age_must_bigger_18);
            }
        } catch (ParseException e) {
            // An empty or unparseable birth date gets the same message as a date that is too
            // recent.
            msg = getResources().getString(R.string.msg_age_must_bigger_18);
        }

        // An empty msg means the age check passed, so only then does the flow go on to
        // registerCheck.
        if (!msg.equals(""))
            tMessage.show(UserRegisterActivity.this, msg, tMessage.MessageType.Error);
        else
            registerCheck();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        validated = false;

        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // For a Spinner the error is placed on the first child of the selected item view,
            // which is cast to LinearLayout.
            if (view instanceof Spinner) {
                view = ((LinearLayout) (((Spinner) view).getSelectedView())).getChildAt(0);
            }
            // EditText is a TextView, so each failed annotated field shows its own inline error
            // here.
            if (view instanceof TextView)
                ((TextView) view).setError(message);
        }

        // A single summary message follows the per-field errors, however many fields failed.
        tMessage.show(UserRegisterActivity.this, this.getResources().getString(R.string.msg_there_is_invalid_inputs), tMessage.MessageType.Error);
    }

    /**
     * Returns whatever the listener callbacks last stored in validated.
     */
    protected boolean validate() {
        if (validator != null) {
            validator.validate();
        }
        return validated;
    }

    private void initializeUI() {
        try {
            pnlPrev = findViewById(R.id.pnlPrev);
            pnlPhoneCode = findViewById(R.id.pnlPhoneCode);
            pnlCancel = findViewById(R.id.pnlCancel);
            pnlSendCode = findViewById(R.id.pnlSendCode);

            edtIdentity = findViewById(R.id.edtIdentity);
            edtName = findViewById(R.id.edtName);
            edtSurName = findViewById(R.id.edtSurname);
            edtPhone = findViewById(R.id.edtPhoneNumber);
            edtEmail = findViewById(R.id.edtEmail);
            edtAddress = findViewById(R.id.edtAddress);
            edtPassword = findViewById(R.id.edtPassword);
            edtPasswordAgain = findViewById(R.id.edtPasswordAgain);
            edtBirthDay = findViewById(R.id.edtBirth);
            edtSmsCode = findViewById(R.id.edtPhoneCode);
            txtUserAgreement = findViewById(R.id.txtUserAgreement);
            txtDataAgreement = findViewById(R.id.txtDataAgreement);
            swcUserAgreement = findViewById(R.id.swcUserAgreement);
            swcDataAgreement = findViewById(R.id.swcDataAgreement);

            pbarComplete = findViewById(R.id.pbarComplete);
            txtComplete = findViewById(R.id.txtComplete);
            btnRegister = findViewById(R.id.btnRegister);

            pnlIdentity = findViewById(R.id.pnlIdentity);

            registerEdits.add(edtIdentity);
            registerEdits.add(edtName);
            registerEdits.add(edtSurName);
            registerEdits.add(edtPhone);
            registerEdits.add(edtEmail);
            registerEdits.add(edtPassword);
            registerEdits.add(edtPasswordAgain);
            registerEdits.add(edtBirthDay);
            registerEdits.add(edtAddress);

            // Every edit in any of the nine fields recomputes the completion counter and the
            // button state.
            for (EditText editText : registerEdits)
                editText.addTextChangedListener(registerTextChanged);

            swcUserAgreement.setOnCheckedChangeListener(switchCheckedChange);
            swcDataAgreement.setOnCheckedChangeListener(switchCheckedChange);

            // Builds an HTML anchor from the tenant's agreement path; LinkMovementMethod on the
            // next lines makes the link clickable in the TextView.
            String agreementLink = String.format("<a href=\"%s\">%s</a> ", MainActivity.tenant.tenantInfo.AgreementPath, getResources().getString(R.string.user_agreement));
            txtUserAgreement.setText(Html.fromHtml(agreementLink));
            txtUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());

            String privaciLink = String.format("<a href=\"%s\">%s</a> ", MainActivity.tenant.tenantInfo.PrivacyPath, getResources().getString(R.string.data_agreement));
            txtDataAgreement.setText(Html.fromHtml(privaciLink));
            txtDataAgreement.setMovementMethod(LinkMovementMethod.getInstance());



            edtBirthDay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {

                        Date birthDate;
                        try {
                            // Opens the picker on the date already entered; when the field is
                            // empty or unparseable, the picker starts at the current date.
                            birthDate = dateFilterFormat.parse(edtBirthDay.getText().toString());
                        } catch (ParseException e) {
                            birthDate = Calendar.getInstance().getTime();
                        }

                        Calendar mcurrentDate = new GregorianCalendar();
                        mcurrentDate.setTime(birthDate);

                        DatePickerDialog mDatePicker = new DatePickerDialog(UserRegisterActivity.this, android.R.style.Theme_Holo_Dialog, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                                // DatePicker months start at zero, so 1 is added. Month 0, day 5
                                // gives "-01-05", zero-padded to match dateFilterFormat.
                                edtBirthDay.setText(selectedyear + "-" + String.format("%02d", selectedmonth + 1) + "-" + String.format("%02d", selectedday));
                            }
                        }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));

                        mDatePicker.show();
                    } catch (Exception e) {
                        tMessage.show(UserRegisterActivity.this, e.getMessage(), tMessage.MessageType.Error);
                    }
                }
            });

            pnlPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back starts LoginActivity and finishes this screen, so registration is
                    // not left on the back stack.
                    startActivity(new Intent(getApplicationContext(),
                            LoginActivity.class));
                    finish();
                }
            });

            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Validation results arrive through onValidationSucceeded or
                        // onValidationFailed, not as a return value here.
                        validator.validate();
                    } catch (Exception e) {
                        tMessage.show(UserRegisterActivity.this, e.getMessage(), tMessage.MessageType.Error);
                    }
                }
            });

            pnlCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling only hides the code panel; the entered fields stay, so a new
                    // register click can request verification again.
                    pnlPhoneCode.setVisibility(View.GONE);
                }
            });

            pnlSendCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the final save request, using the SMS code typed into the panel that
                    // registerCheck revealed.
                    register();
                }
            });

        } catch (Exception e) {
            // Any exception while wiring views is shown through the activity held by MainActivity,
            // not through this one.
            tMessage.show(MainActivity.getActivity(), e.getMessage(), tMessage.MessageType.Error);
        }
    }

    TextWatcher registerTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged is used; the other two callbacks are empty.
            controlRegisterComplete();
        }
    };

    CompoundButton.OnCheckedChangeListener switchCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            controlRegisterComplete();
        }
    };

    private void controlRegisterComplete() {
        int completedCount = 0;
        for (EditText edt : registerEdits) {
            // Fields holding only whitespace count as empty because of trim.
            String s = edt.getText().toString().trim();
            if (s == null || s.isEmpty())
                continue;
            completedCount++;
        }

        // The two switches make up the last two of the eleven possible items, after the nine
        // fields.
        if (swcDataAgreement.isChecked()) completedCount++;
        if (swcUserAgreement.isChecked()) completedCount++;

        // Five completed items give 5 / 11.0 = 0.4545…, times 100 is 45.45, which the int cast
        // cuts to 45. All eleven give exactly 100.
        int progress = completedCount == 0 ? 0 : (int) ((float) (completedCount / 11.0) * 100);
        pbarComplete.setProgress(progress);
        txtComplete.setText(String.valueOf(completedCount) + "/" + String.valueOf(11));

        // The register button is enabled only when all nine fields are non-blank and both switches
        // are on; the background drawable changes with the enabled state.
        if (completedCount != 11) {
            btnRegister.setEnabled(false);
            btnRegister.setBackground(getResources().getDrawable(R.drawable.back_rounded_small_color_normal));
        } else {
            btnRegister.setEnabled(true);
            btnRegister.setBackground(getResources().getDrawable(R.drawable.back_rounded_small_color_primary));
        }
    }

    private void register() {
        String uniqueId = null;
        try {
            // If reading ANDROID_ID throws, uniqueId stays null and the request is still sent.
            uniqueId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        // Sends the raw field text, including the SMS code, together with the literal 0 and the
        // two true flags as given to the Registration constructor.
        Registration register = new Registration(edtIdentity.getText().toString(),
                edtName.getText().toString(),
                edtSurName.getText().toString(),
                0,
                edtPhone.getText().toString(),
                edtEmail.getText().toString(),
                edtBirthDay.getText().toString(),
                edtAddress.getText().toString(),
                edtPassword.getText().toString(),
                edtSmsCode.getText().toString(),
                uniqueId,
                true,
                true);

        // The endpoint URL is the tenant's client API path with the save route appended; Retrofit
        // enqueue runs the call asynchronously and delivers the result to the callbacks.
        MainActivity.restInterface.signup(MainActivity.tenant.ClientApiPath + "/user/signup/save", register).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    ApiResponse rsp = response.body();
                    // An HTTP success can still carry a failed ApiResponse, whose error message is
                    // then shown instead of leaving the screen.
                    if (rsp.success) {
                        pnlPhoneCode.setVisibility(View.GONE);
                        tMessage.snack(UserRegisterActivity.this, btnRegister, getResources().getString(R.string.info_saved), tMessage.MessageType.Confirmation);

                        startActivity(new Intent(getApplicationContext(),
                                LoginActivity.class));
                        finish();
                    } else {
                        tMessage.show(UserRegisterActivity.this, rsp.error.getErrorMessage(), tMessage.MessageType.Error);
                    }
                } else
                    tMessage.show(UserRegisterActivity.this, response.message(), tMessage.MessageType.Error);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Network or conversion failures all show one generic connection message and leave
                // the screen unchanged.
                tMessage.show(UserRegisterActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
            }
        });
    }

    /**
     * Has the public void method taking a View that a layout android:onClick attribute calls; the
     * body is empty, so a click routed here does nothing.
     */
    public void nullClick(View v) {
    }

    private void registerCheck() {

        // Identity length is checked again here, with the error placed on the TextInputLayout
        // wrapper instead of the EditText.
        if (edtIdentity.getText().length() != 11) {
            pnlIdentity.setError(getResources().getString(R.string.msg_invalid_identity));
            return;
        }

        // Fails when the password is blank after trimming or when the two entries differ exactly,
        // untrimmed.
        if (edtPassword.getText().toString().trim().equals("") || !edtPassword.getText().toString().equals(edtPasswordAgain.getText().toString())) {
            tMessage.show(this, getResources().getString(R.string.msg_password_incompatible), tMessage.MessageType.Error);
            return;
        }

        // Only identity, phone, birth date and names go to the verify step; email, address and
        // password are sent later by register.
        RegistrationCheck register = new RegistrationCheck(edtIdentity.getText().toString(),
                edtPhone.getText().toString(),
                edtBirthDay.getText().toString(),
                edtName.getText().toString(),
                edtSurName.getText().toString());

        MainActivity.restInterface.signupVerify(MainActivity.tenant.ClientApiPath + "/user/signup/verify", register).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    ApiResponse rsp = response.body();
                    if (rsp.success) {
                        // Verification success reveals the code panel and clears any SMS code left
                        // from an earlier attempt, so a stale code is not sent.
                        pnlPhoneCode.setVisibility(View.VISIBLE);
                        edtSmsCode.setText("");
                    } else {
                        tMessage.show(UserRegisterActivity.this, rsp.error.getErrorMessage(), tMessage.MessageType.Error);
                    }
                } else
                    tMessage.show(UserRegisterActivity.this, response.message(), tMessage.MessageType.Error);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                tMessage.show(UserRegisterActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
            }
        });
    }
}
