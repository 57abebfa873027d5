/*
 * Shows an account and information screen whose content comes from the static MainActivity.tenant
 * and MainActivity.user objects. Tenant document paths become tappable HTML links. Other rows open
 * account settings or the message log, and tapping the phone number dials it. All setup runs
 * inside one try block, so any failure during setup is shown as an error message instead of
 * propagating out of onCreate.
 */
package com.brivotor.a2bis;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tMessage;

public class InformationActivity extends AppCompatActivity {
    LinearLayout pnlPrev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        initializeUI();
    }

    private void initializeUI() {
        // Everything below depends on static state in MainActivity. If that state is missing, the
        // exception is caught here, and the views that had not yet been filled stay blank.
        try {
            pnlPrev = findViewById(R.id.info_pnlPrev);
            pnlPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView txtUser = findViewById(R.id.txtUser);
            TextView txtMyAccount = findViewById(R.id.txtMyAccount);
            TextView txtMyMessages = findViewById(R.id.txtMyMessages);
            TextView txtGuide = findViewById(R.id.txtGuide);
            TextView txtUserAgreement = findViewById(R.id.txtUserAgreement);
            TextView txtDataAgreement = findViewById(R.id.txtDataAgreement);
            TextView txtPricePath = findViewById(R.id.txtPricePath);
            TextView txtPhoneNumber = findViewById(R.id.txtPhoneNumber);
            TextView txtAddress = findViewById(R.id.txtAddress);

            // The tenant and user values are read from MainActivity's static fields, so
            // MainActivity must have loaded them before this screen opens.
            txtPhoneNumber.setText(MainActivity.tenant.PhoneNumber);
            txtAddress.setText(MainActivity.tenant.Address);
            txtUser.setText(MainActivity.user.getUserName());

            // Each path is wrapped in an anchor whose text is a localized label; for example, a
            // path "docs/terms.pdf" becomes <a href="docs/terms.pdf">label</a>. LinkMovementMethod
            // is needed on the next line so that a tap on the link is handled as a link.
            txtUserAgreement.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a> ", MainActivity.tenant.tenantInfo.AgreementPath, getResources().getString(R.string.user_agreement))));
            txtUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());

            txtDataAgreement.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a> ", MainActivity.tenant.tenantInfo.PrivacyPath, getResources().getString(R.string.data_agreement))));
            txtDataAgreement.setMovementMethod(LinkMovementMethod.getInstance());

            txtGuide.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a> ", MainActivity.tenant.tenantInfo.ManualPath, getResources().getString(R.string.guide))));
            txtGuide.setMovementMethod(LinkMovementMethod.getInstance());

            txtPricePath.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a> ", MainActivity.tenant.tenantInfo.PricePath, getResources().getString(R.string.price_list))));
            txtPricePath.setMovementMethod(LinkMovementMethod.getInstance());

            txtMyAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(InformationActivity.this, AccountSettingsActivity.class);
                    // The profile label is passed under the var_from key, the same key
                    // HowItWorksActivity reads to set its back label.
                    i.putExtra(getResources().getString(R.string.var_from), getResources().getString(R.string.profile));
                    startActivity(i);
                }
            });

            txtMyMessages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(InformationActivity.this, TicketLogActivity.class));
                }
            });

            txtGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            txtPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read from the tenant again when tapped rather than taken from
                    // the TextView.
                    Functions.dial(InformationActivity.this, MainActivity.tenant.PhoneNumber);
                }
            });
        } catch (Exception ex) {
            // The error is shown through MainActivity.getActivity() instead of this activity.
            tMessage.show(MainActivity.getActivity(), ex.getMessage(), tMessage.MessageType.Error);
        }
    }
}
