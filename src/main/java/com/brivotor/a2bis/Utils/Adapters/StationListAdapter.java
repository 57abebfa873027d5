/*
 * Lists Station objects in a ListView, inflating a fresh row per getView call that shows name,
 * bike count, free park count, distance and a favourite star. The star's tint reflects the
 * favourite flag. Tapping the star asks for confirmation through tMessage; if confirmed, it flips
 * the flag, redraws the list and saves favourites through MainActivity. The constructor stores the
 * newest instance in a static field so the static refreshData can reach it, and errors while
 * building a row are shown through tMessage.
 */
package com.brivotor.a2bis.Utils.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.R;
import com.brivotor.a2bis.ServerClasses.Model.Station;
import com.brivotor.a2bis.StationsTabActivity;
import com.brivotor.a2bis.Utils.tMessage;

import java.util.ArrayList;

public class StationListAdapter extends ArrayAdapter<Station> {
    Context context;
    ArrayList<Station> stationList;
    LayoutInflater inflater;
    /**
     * Holds only the most recently constructed adapter, so refreshData notifies that one and no
     * earlier instance.
     */
    static StationListAdapter adapter;

    public StationListAdapter(Context context, int resourceId
            , ArrayList<Station> _stationList)
    {
        super(context, resourceId, _stationList);
        this.context = context;
        this.stationList = _stationList;
        adapter = this;
    }

    @Override
    public int getCount()
    {
        return stationList.size();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        View viewToUse = convertView;

        try {

            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewToUse = mInflater.inflate(R.layout.layout_station_list, null);

                final TextView txtStationName = viewToUse.findViewById(R.id.txtStationName);
                final TextView txtBikeCount = viewToUse.findViewById(R.id.txtBikeCount);
                final TextView txtParkCount = viewToUse.findViewById(R.id.txtParkCount);
                final TextView txtStationDistance = viewToUse.findViewById(R.id.txtStationDistance);
                final ImageView imgFavourite = viewToUse.findViewById(R.id.imgFavourite);


                final Station station = stationList.get(position);

                txtStationName.setText(station.getDesc());
                txtBikeCount.setText(String.valueOf(station.getBikeCount()));
                // The free count comes straight from the station here rather than from capacity
                // minus bikes.
                txtParkCount.setText(String.valueOf(station.getFreeParkCount()));
                txtStationDistance.setText(station.getDistanceToString());

                //favori ise
                if(station.getFavourite())
                    imgFavourite.setColorFilter(MainActivity.getContext ().getResources().getColor(R.color.colorPrimary));
                else
                    imgFavourite.setColorFilter(MainActivity.getContext ().getResources().getColor(R.color.colorPrimaryBackTrasparent));


                // The station is stored as the star's tag and read back in the listener, so the
                // click acts on the station bound to this row.
                imgFavourite.setTag(station);
                imgFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Station selectedStation = (Station) imgFavourite.getTag();


                        String message;

                        // The wording depends on the flag at tap time: a favourite asks about
                        // removal, any other station about adding.
                        if(selectedStation.getFavourite())
                            message = MainActivity.getContext ().getResources().getString(R.string.msg_sure_sub_favourite);
                        else
                            message = MainActivity.getContext ().getResources().getString(R.string.msg_sure_add_favourite);

                        tMessage.show(StationsTabActivity.getActivity()
                                , message
                                , tMessage.MessageType.Warning
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs from the listener handed to tMessage.show. The flag
                                        // is flipped on the shared Station object before
                                        // refreshData and saveFavouriteStations, so the redrawn
                                        // star and the saved set both see the new value.
                                        selectedStation.setFavourite(!selectedStation.getFavourite());
                                        StationListAdapter.refreshData();
                                        MainActivity.saveFavouriteStations();

                                    }
                                }
                                ,null);


                    }
                });



            return viewToUse;


        } catch (Exception e) {
            tMessage.show(MainActivity.getActivity(),e.getMessage(), tMessage.MessageType.Error);
            return viewToUse;
        }
    }

    /**
     * Does nothing until an adapter has been constructed; after that it asks the latest one to
     * redraw from its list's current contents.
     */
    public static void refreshData(){
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

}
