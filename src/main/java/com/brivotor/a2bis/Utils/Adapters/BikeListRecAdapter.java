/*
 * Shows station park slots in a RecyclerView. onCreateViewHolder inflates the card and the holder
 * caches its views, then onBindViewHolder passes the Bicycle at that position to setData, which
 * tints the icon by state, fills the text fields and sets an available flag. Tapping a card reads
 * the park id, name and description text and that flag back out of the holder and passes them to
 * StationActivity.setChoosedPark. The text fields therefore double as the holder's record of the
 * slot last bound to it.
 */
package com.brivotor.a2bis.Utils.Adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivotor.a2bis.R;
import com.brivotor.a2bis.ServerClasses.Model.Bicycle;
import com.brivotor.a2bis.ServerClasses.Model.ParkStatus;
import com.brivotor.a2bis.StationActivity;

import java.util.ArrayList;

public class BikeListRecAdapter extends RecyclerView.Adapter<BikeListRecAdapter.BikeListRecAdapterViewHolder> {

    Context context;
    ArrayList<Bicycle> bikeList;
    LayoutInflater inflater;

    public BikeListRecAdapter(Context context, ArrayList<Bicycle> bikeList){
        this.context = context;
        this.bikeList = bikeList;
        inflater = LayoutInflater.from(context);
    }


    public class BikeListRecAdapterViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener{

        CardView pnlBack;
        TextView txtName;
        TextView txtDesc;
        TextView txtParkId;
        ImageView image;
        /**
         * Written only by setData and read by the click listener, so a click reports the state of
         * the bike most recently bound to this holder.
         */
        boolean available;

        public BikeListRecAdapterViewHolder(View v){
            super(v);
            pnlBack = v.findViewById(R.id.pnlBack);
            txtName = v.findViewById(R.id.bikelist_txtName);
            txtDesc = v.findViewById(R.id.bikelist_txtDetail);
            txtParkId = v.findViewById(R.id.bikelist_txtParkId);
            image = v.findViewById(R.id.bikelist_image);

            pnlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parses the park id text that setData wrote with String.valueOf; the
                    // description passed on is the "Park: N" text, not a status.
                    StationActivity.setChoosedPark(Integer.valueOf(txtParkId.getText().toString()),txtName.getText().toString(), txtDesc.getText().toString(), available);
                }
            });

        }

        public void setData(Bicycle bike){
            txtName.setText(String.valueOf(bike.getBikeId()));
            txtParkId.setText(String.valueOf(bike.getParkId()));
            int imgResource = R.color.colorWhite;
            // Reset first so a recycled holder never keeps true, or the failed park's background,
            // from its previous bike.
            available=false;
            txtDesc.setBackground(null);

            // Id -1 skips all status logic and keeps the white icon with available false. Id 0
            // reaches the default branch with an empty status and also stays white and
            // unavailable. Only a non-failed bike with another id on an unreserved park becomes
            // available, tinted with the logo color.
            if(!(bike.getBikeId() == -1)){
                String sStatus;

                switch (bike.getBikeStatus()){
                    case Fail:
                        imgResource = R.color.colorError;
                        sStatus = context.getResources().getString(R.string.faulty);
                        break;
                    default:
                        if(bike.getBikeId() == 0){
                            sStatus = "";
                            break;
                        }
                        if(bike.getParkReserved()){
                            imgResource = R.color.colorEdit;
                            sStatus = context.getResources().getString(R.string.reserved);
                            break;
                        }
                        imgResource = R.color.colorLogo;
                        available=true;
                        break;
                }

                // A failed park overrides the switch: a working, unreserved bike first marked
                // available is turned back to unavailable, and its description gets the
                // transparent error background while its icon tint stays.
                if(bike.getParkStatus() == ParkStatus.Fail){
                    txtDesc.setBackground(context.getDrawable(R.color.colorErrorTransparent));
                    available=false;
                }
            }

            // SRC_IN paints the chosen color over the icon's opaque pixels only.
            image.setColorFilter(ContextCompat.getColor(context, imgResource), PorterDuff.Mode.SRC_IN );
            // The name is hidden but keeps the bike id text, which the click listener still reads.
            txtName.setVisibility(View.INVISIBLE);
            txtDesc.setText("Park: " + String.valueOf(bike.getParkNo()));

        }

        @Override
        public void onClick(View view) {
        }

    }
    @Override
    public BikeListRecAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the card layout params from the
        // RecyclerView without adding it to the parent yet.
        View v = inflater.inflate(R.layout.layout_bike_list, parent, false);
        return new BikeListRecAdapterViewHolder(v);
    }



    @Override
    public void onBindViewHolder(BikeListRecAdapterViewHolder holder, int position){
        Bicycle bike = bikeList.get(position);
        holder.setData(bike);
    }

    @Override
    public int getItemCount() {
        return bikeList.size();
    }
}
