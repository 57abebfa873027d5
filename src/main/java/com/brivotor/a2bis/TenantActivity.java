/*
 * Lists the tenants offered by the top server and turns a chosen tenant into the app's current
 * tenant. onCreate publishes the instance statically, sets up the list view and fetches the tenant
 * list into a TenantListAdapter. Choosing goes through the static getTenant(Tenant), which
 * forwards to the live instance; that fetches the tenant's details, stores them in
 * MainActivity.tenant, saves them and opens LoginActivity.
 */
package com.brivotor.a2bis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.Tenant;
import com.brivotor.a2bis.Utils.Adapters.TenantListAdapter;
import com.brivotor.a2bis.Utils.tMessage;
import com.brivotor.a2bis.Utils.tMessage.MessageType;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TenantActivity extends AppCompatActivity {

  /***
   * Cagirana Activity ler icin
   */
  private static Activity activity;
  /**
   * Set in onCreate and cleared in onDestroy. The static getTenant depends on it.
   */
  public static Activity getActivity(){ return activity; }

  Button btnTenantInstall;
  ListView listTanents;
  ArrayList<Tenant> tenants;
  ProgressBar pbarLoading;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tenant);

    activity = this;
    initializeUI();
    getTenantList();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the static only if it still points at this instance, so a newer TenantActivity
    // created before this one is destroyed keeps its reference.
    if (activity == this) activity = null;
  }

  private void initializeUI(){
    btnTenantInstall = findViewById(R.id.btnTanentInstall);
    pbarLoading = findViewById(R.id.pbarLoading);
    listTanents = findViewById(R.id.listTanents);
    listTanents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row tap only shows the tapped view's string form as an information message; it does
        // not fetch or pick a tenant.
        tMessage.show(TenantActivity.this, view.toString(), MessageType.Information);
      }
    });
  }

  /**
   * The progress bar is hidden after every response and on failure; on success the tenant is saved
   * before LoginActivity starts, so MainActivity.tenant is already set when the login screen
   * opens.
   */
  private void getTenant(int tenantId){
    pbarLoading.setVisibility(View.VISIBLE);
    MainActivity.restInterfaceTopServer.getTenantInfo(tenantId).enqueue(new Callback<ApiResponse<Tenant>>() {
      @Override
      public void onResponse(Call<ApiResponse<Tenant>> call, Response<ApiResponse<Tenant>> response) {
        if (response.isSuccessful()) {
          ApiResponse ar = response.body();
          if (ar.success) {
            MainActivity.tenant = (Tenant) ar.payload;
            MainActivity.tenant.save(TenantActivity.this);
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
          } else {
            tMessage.show(TenantActivity.this, ar.error.getErrorMessage(), MessageType.Error);
          }
        }
        else {
          tMessage.showErrorCode(TenantActivity.this, response.code());
        }
        pbarLoading.setVisibility(View.GONE);
      }

      @Override
      public void onFailure(Call<ApiResponse<Tenant>> call, Throwable t) {
        tMessage.show(TenantActivity.this, getResources().getString(R.string.msg_server_connect_error), MessageType.Error);
        pbarLoading.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Needs a live TenantActivity: getActivity is null before onCreate and after onDestroy, and the
   * cast requires the stored activity to be of this type.
   */
  public static void getTenant(Tenant tenant){
    ((TenantActivity)getActivity()).getTenant(tenant.getId());
  }

  private void getTenantList(){
    pbarLoading.setVisibility(View.VISIBLE);
    MainActivity.restInterfaceTopServer.getTenantList().enqueue(new Callback<ApiResponse<List<Tenant>>>() {
      @Override
      public void onResponse(Call<ApiResponse<List<Tenant>>> call, Response<ApiResponse<List<Tenant>>> response) {
        if (response.isSuccessful()) {
          ApiResponse ar = response.body();
          if (ar.success) {
            // The payload is cast to ArrayList, so it has to arrive as one; rows use the
            // layout_bike_list layout.
            tenants = (ArrayList<Tenant>) ar.payload;
            TenantListAdapter adapter = new TenantListAdapter(TenantActivity.this, R.layout.layout_bike_list, tenants);
            listTanents.setAdapter(adapter);
          } else {
            tMessage.show(TenantActivity.this, ar.error.getErrorMessage(), MessageType.Error);
          }
        }
        else {
          tMessage.showErrorCode(TenantActivity.this, response.code());
        }
        pbarLoading.setVisibility(View.GONE);
      }

      @Override
      public void onFailure(Call<ApiResponse<List<Tenant>>> call, Throwable t) {
        tMessage.show(TenantActivity.this, getResources().getString(R.string.msg_server_connect_error), MessageType.Error);
        pbarLoading.setVisibility(View.GONE);
      }
    });
  }
}
