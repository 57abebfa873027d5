/*
 * Shows a choice of three top-up amounts for card provision and starts the balance load screen
 * with the chosen one. The amount is the tenant's UnitPriceForProvision times 1, 2 or 3, depending
 * on which handler runs. The amount and balanceType go to BalanceLoadActivity as intent extras,
 * and this screen then closes.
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

public class BalanceLoadAmountWithBike extends AppCompatActivity {

    LinearLayout pnlPrev;
    TextView txtBalance1;
    TextView txtBalance2;
    TextView txtBalance3;
    TextView txtHeader;
    EditText edtAmount;

    BalanceType balanceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_load_amount_with_bike);

        initializeUI();
    }

    private void initializeUI()
    {
        pnlPrev = findViewById(R.id.pnlPrev);
        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // balanceType is fixed here before the header is chosen, so the header and every
        // startBalanceLoad call use CCard.
        balanceType = BalanceType.CCard;

        txtBalance1 = findViewById(R.id.txtBalance1);
        txtBalance2 = findViewById(R.id.txtBalance2);
        txtBalance3 = findViewById(R.id.txtBalance3);
        edtAmount = findViewById(R.id.edtAmount);
        txtHeader = findViewById(R.id.txtHeader);

        // The header follows balanceType: my_wallet for Account, card_provision for any other
        // value.
        if(balanceType == BalanceType.Account){
            txtHeader.setText(getString(R.string.my_wallet));
        }
        else{
            txtHeader.setText(getString(R.string.card_provision));
        }
    }

    public void onBalance1Click(View view) {
        startBalanceLoad(1);
    }

    public void onBalance2Click(View view) {
        startBalanceLoad(2);
    }

    public void onBalance3Click(View view) {
        startBalanceLoad(3);
    }

    /**
     * The amount is the unit price times multiple, truncated to int. For example, a price of 12.5
     * with multiple 3 gives 37.5, which is sent as 37.
     */
    public void startBalanceLoad(int multiple){

        Intent intent = new Intent(this, BalanceLoadActivity.class);

        int balance = (int) (MainActivity.tenant.tenantInfo.UnitPriceForProvision * multiple);
        intent.putExtra(getResources().getString(R.string.var_balance_amount), balance);
        // The balance type is sent as its numeric getValue, not as the enum itself.
        intent.putExtra(getResources().getString(R.string.var_balance_type), balanceType.getValue());
        startActivity(intent);

        // Closing here means Back from BalanceLoadActivity skips this picker.
        finish();
    }
}
