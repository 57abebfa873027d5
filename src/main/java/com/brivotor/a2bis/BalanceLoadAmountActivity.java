/*
 * Lets the user pick an amount to load, either one of three fixed buttons (10, 25, 50) or a typed
 * whole number. It then starts the card payment screen with the amount and balance type and closes
 * itself. Each button handler is a public method taking a View, the signature that layout onClick
 * attributes call. The balance type comes from an int extra and only sets the header and is passed
 * on.
 */
package com.brivotor.a2bis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotor.a2bis.ServerClasses.Model.BalanceType;
import com.brivotor.a2bis.Utils.tMessage;

public class BalanceLoadAmountActivity extends AppCompatActivity {

    LinearLayout pnlPrev;
    TextView txtHeader, txtBalance10, txtBalance25, txtBalance50, txtBalanceAmountUnit;
    EditText edtAmount;
    BalanceType balanceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_load_amount);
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
        balanceType = BalanceType.valueOf(this.getIntent().getExtras().getInt(getString(R.string.var_balance_type)));
        txtBalance10 = findViewById(R.id.txtBalance10);
        txtBalance25 = findViewById(R.id.txtBalance25);
        txtBalance50 = findViewById(R.id.txtBalance50);
        txtBalanceAmountUnit = findViewById(R.id.txtBalanceAmountUnit);
        edtAmount = findViewById(R.id.edtAmount);
        txtHeader = findViewById(R.id.txtHeader);
        if (balanceType == BalanceType.Account) {
            txtHeader.setText(getString(R.string.my_wallet));
        } else {
            txtHeader.setText(getString(R.string.card_provision));
        }
        txtBalance10.setText(MainActivity.currencySymbol + " 10");
        txtBalance25.setText(MainActivity.currencySymbol + " 25");
        txtBalance50.setText(MainActivity.currencySymbol + " 50");
        txtBalanceAmountUnit.setText(MainActivity.currencySymbol + " ");
    }

    public void onBalance10Click(View v) {
        startBalanceLoad(10);
    }

    public void onBalance25Click(View v) {
        startBalanceLoad(25);
    }

    public void onBalance50Click(View v) {
        startBalanceLoad(50);
    }

    /**
     * Empty input is rejected with a message. Text that is not an int, such as "12.5" or a value
     * past Integer.MAX_VALUE, throws and is caught and shown. No range check is made here, so 0 is
     * passed on.
     */
    public void onBalanceAmountClick(View v) {
        try {
            if (edtAmount.getText().toString().isEmpty()) {
                tMessage.show(this, getResources().getString(R.string.msg_invalid_amount), tMessage.MessageType.Error);
                return;
            }
            startBalanceLoad(Integer.valueOf(edtAmount.getText().toString()));
        } catch (Exception ex) {
            tMessage.show(this, ex.getMessage(), tMessage.MessageType.Error);
        }
    }

    /**
     * Finishing after starting the payment screen takes this screen off the back stack, so leaving
     * the payment screen returns to the screen that opened this one.
     */
    public void startBalanceLoad(int balanceAmount) {
        Intent intent = new Intent(this, BalanceLoadActivity.class);
        intent.putExtra(getResources().getString(R.string.var_balance_amount), balanceAmount);
        // The keys and int types match what BalanceLoadActivity reads with getInt.
        intent.putExtra(getResources().getString(R.string.var_balance_type), balanceType.getValue());
        startActivity(intent);
        finish();
    }
}
