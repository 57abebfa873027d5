/*
 * Shows a pricing screen whose back label repeats the caller-supplied var_from text; tapping the
 * back panel only finishes the activity.
 */
package com.brivotor.a2bis;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PricingActivity extends AppCompatActivity {

    LinearLayout pnlPrev;
    TextView txtPrev;
    ImageView imgPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricing);

        initializeUI();
    }

    private void initializeUI() {
        pnlPrev = findViewById(R.id.pnlPrev);
        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtPrev = findViewById(R.id.txtPrev);
        // The launching intent must carry extras with var_from; the label shows where the user
        // came from.
        txtPrev.setText(getIntent().getExtras().getString(getString(R.string.var_from)));
    }
}
