/*
 * Menu of account options that finishes when its back panel is tapped. The back panel is captioned
 * with text the caller passes in the launching Intent under the var_from key. Each option starts
 * another activity: account info, password change or password reset request. The last two receive
 * the my_account string under that same key, the same way this screen receives its own caption.
 */
package com.brivotor.a2bis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AccountSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        initializeUI();
    }

    private void initializeUI() {
        LinearLayout pnlPrev = findViewById(R.id.pnlPrev);
        TextView txtPrev = findViewById(R.id.txtPrev);
        // The launching Intent must carry extras with the var_from key, because this line reads
        // the value with no fallback; the key is a string resource so sender and receiver use the
        // same name.
        txtPrev.setText(getIntent().getExtras().getString(getString(R.string.var_from)));
        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSettingsActivity.this.finish();
            }
        });

        TextView txtMyInfo = findViewById(R.id.txtMyInfo);
        txtMyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No var_from extra is passed here, unlike the two password screens below.
                Intent intent= new Intent(MainActivity.getContext(), AccountInfoActivity.class);
                startActivity(intent);
            }
        });

        TextView txtChangePassword = findViewById(R.id.txtChangePassword);
        txtChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.getContext(), PasswordChangeActivity.class);
                intent.putExtra(getResources().getString(R.string.var_from),getResources().getString(R.string.my_account));
                startActivity(intent);
            }
        });

        TextView txtResetPassword = findViewById(R.id.txtResetPassword);
        txtResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.getContext(), PasswordResetRequestActivity.class);
                intent.putExtra(getResources().getString(R.string.var_from),getResources().getString(R.string.my_account));
                startActivity(intent);
            }
        });
    }
}
