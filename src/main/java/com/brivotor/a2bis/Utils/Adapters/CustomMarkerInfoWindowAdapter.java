/*
 * Supplies the info window for Google Map markers tagged with a Station. One view is inflated once
 * in the constructor and reused, refilled on each request with the station name, bike count, free
 * park count and distance. Both getInfoWindow and getInfoContents return that same filled view.
 */
package com.brivotor.a2bis.Utils.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.brivotor.a2bis.R;
import com.brivotor.a2bis.ServerClasses.Model.Station;

public class CustomMarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;
    private final View window;

    public CustomMarkerInfoWindowAdapter(Context context) {
        this.context = context;
        window= LayoutInflater.from(context).inflate(R.layout.layout_custom_marker_info, null);
    }

    private void rendowWindowText(Marker marker, View view){
        // Precondition: every marker using this adapter carries a Station tag; otherwise the cast
        // fails or station is null and the next lines throw.
        Station station = (Station) marker.getTag();

        TextView txtStationName = view.findViewById(R.id.txtStationName);
        TextView txtBikeCount = view.findViewById(R.id.txtBikeCount);
        TextView txtParkCount = view.findViewById(R.id.txtParkCount);
        TextView txtStationDistance = view.findViewById(R.id.txtStationDistance);
        Button btnDetail = view.findViewById(R.id.btnDetail);
        txtStationName.setText(station.getDesc());
        txtBikeCount.setText(String.valueOf(station.getBikeCount()));
        // Free parks are derived as capacity minus bikes, e.g. capacity 12 with 9 bikes shows 3.
        txtParkCount.setText(String.valueOf(station.getCapacity() - station.getBikeCount()));
        txtStationDistance.setText(station.getDistanceToString());
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }



    @Override
    public View getInfoWindow(Marker marker) {
        // Refilling the shared view each time means it always shows the marker most recently asked
        // for.
        rendowWindowText(marker, window);
        return window;
    }

    @Override
    public View getInfoContents(Marker marker) {
        rendowWindowText(marker, window);
        return window;
    }
}
