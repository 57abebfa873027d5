/*
 * Shows tenants in a ListView, inflating each row anew and filling it with the tenant's definition
 * and id, plus a thumbnail decoded from Base64 and loaded by Glide as a bitmap. Tapping the row's
 * swipe layout opens its end menu, and tapping the load icon passes the tenant at that position to
 * TenantActivity.getTenant. Failures are shown as a long Toast with the exception message.
 */
package com.brivotor.a2bis.Utils.Adapters;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.R;
import com.brivotor.a2bis.ServerClasses.Model.Tenant;
import com.brivotor.a2bis.TenantActivity;

import java.util.ArrayList;

public class TenantListAdapter extends ArrayAdapter<Tenant> {
    Context context;
    ArrayList<Tenant> tenants;
    LayoutInflater inflater;


    public TenantListAdapter(Context context, int resourceId
            , ArrayList<Tenant> _tenants)
    {
        super(context, resourceId, _tenants);
        this.context = context;
        this.tenants = _tenants;
    }

    @Override
    public int getCount()
    {
        return tenants.size();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        View viewToUse = convertView;

        try {

            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewToUse = mInflater.inflate(R.layout.layout_tenant_list, null);

            {
                final TextView txtName = viewToUse.findViewById(R.id.txtName);
                final TextView txtDetail = viewToUse.findViewById(R.id.txtDetail);

                final ImageView image = viewToUse.findViewById(R.id.image);
                final ImageView imgLoadTenant = viewToUse.findViewById(R.id.imgLoadTenant);
                final Tenant tenant = tenants.get(position);



                final SwipeHorizontalMenuLayout swipe = viewToUse.findViewById(R.id.swipeMenu);
                swipe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        swipe.smoothOpenEndMenu();

                    }
                });

                imgLoadTenant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Looks the tenant up again by the captured position at click time, so it
                        // takes whatever the list holds at that index then.
                        TenantActivity.getTenant(tenants.get(position));
                    }
                });


                // A null or malformed thumbnail throws here, before any text is set, so the catch
                // returns the inflated row with only its listeners attached.
                byte[] bytes = Base64.decode(tenant.getThumbnail(),Base64.DEFAULT);

                txtName.setText(tenant.getDefinition());
                txtDetail.setText(String.valueOf(tenant.getId()));

                // Glide ties the request to the view's lifecycle and loads asynchronously, so the
                // image can appear after getView has returned.
                Glide.with(viewToUse).
                        asBitmap().
                        load(bytes).
                        into(image);


            }
            return viewToUse;


        } catch (Exception e) {
            Toast.makeText(MainActivity.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            return viewToUse;
        }
    }

}
