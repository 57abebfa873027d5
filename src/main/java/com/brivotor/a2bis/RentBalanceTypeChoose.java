/*
 * Offers a choice of how to pay for a rental and returns it to the caller through setResult, so
 * the caller must start this activity for a result. A pick returns RESULT_OK with the BalanceType
 * value under var_balance_type; cancel returns RESULT_CANCELED with no data. The city-card option
 * appears only when the tenant has a city card. The transport option appears only for users whose
 * role the tenant allows to take a bike as supervisor. The remaining option handlers differ only
 * in the BalanceType they send.
 */
package com.brivotor.a2bis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.util.ArrayUtils;
import com.brivotor.a2bis.ServerClasses.Model.BalanceType;

public class RentBalanceTypeChoose extends AppCompatActivity {

    TextView txtCancel;
    TextView txtWithAccount, txtWithCCard,txtWithCityCard,txtWithTransport;
    View viewCityCard,viewTransport;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_balance_type_choose);

        initializeUI();
    }

    private void initializeUI() {
        txtCancel = findViewById(R.id.txtCancel);
        txtWithAccount = findViewById(R.id.txtWithAccount);
        txtWithCCard = findViewById(R.id.txtWithCCard);
        txtWithCityCard = findViewById(R.id.txtWithCityCard);
        txtWithTransport = findViewById(R.id.txtWithTransport);
        viewCityCard = findViewById(R.id.viewCityCard);
        viewTransport = findViewById(R.id.viewTransport);

        // Reads the static tenant on MainActivity, which must already be loaded before this screen
        // opens.
        boolean isCityExist = MainActivity.tenant.tenantInfo.CityCardExist;

        // Both conditions must hold: the tenant flag must be on and the user's role id must be in
        // the supervisor role list. For example, with the flag on but a role outside the list, the
        // option stays hidden.
        boolean permittedTransportToUse = (MainActivity.tenant.tenantInfo.AllowSupervisorToTakeBike
                && ArrayUtils.contains(MainActivity.tenant.tenantInfo.SupervisorRoleIds, MainActivity.user.UserRoleId) );

        // GONE removes the option and its divider view from the layout, so the visible options
        // close up with no gap.
        txtWithCityCard.setVisibility(isCityExist ? View.VISIBLE : View.GONE);
        viewCityCard.setVisibility(isCityExist ? View.VISIBLE : View.GONE);

        txtWithTransport.setVisibility(permittedTransportToUse ? View.VISIBLE : View.GONE);
        viewTransport.setVisibility(permittedTransportToUse ? View.VISIBLE : View.GONE);


        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No data intent is returned, so the caller sees only the cancel code.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        txtWithAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                // The caller reads the choice back as this BalanceType value, under the same
                // var_balance_type key.
                resultIntent.putExtra(getResources().getString(R.string.var_balance_type), BalanceType.Account.getValue());
                // The result is set before finish, so it is in place when the caller receives it.
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        txtWithCCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(getResources().getString(R.string.var_balance_type), BalanceType.CCard.getValue());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        txtWithCityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(getResources().getString(R.string.var_balance_type), BalanceType.CityCard.getValue());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        txtWithTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(getResources().getString(R.string.var_balance_type), BalanceType.Transport.getValue());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }
}
