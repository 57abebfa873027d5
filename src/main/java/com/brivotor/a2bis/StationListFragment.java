/*
 * Shows a list of stations that the host passes in through setListStations; tapping a row opens
 * StationActivity for that station. onCreateView must run before setListStations, because it finds
 * the ListView the list is attached to. Activate is called by the host when this tab is shown: it
 * asks for location permission, starts location updates tied to StationsTabActivity, and refreshes
 * the adapter data.
 */
package com.brivotor.a2bis;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.brivotor.a2bis.ServerClasses.Model.Station;
import com.brivotor.a2bis.Utils.Adapters.StationListAdapter;
import com.brivotor.a2bis.Utils.Functions;

import java.util.ArrayList;

public class StationListFragment extends Fragment {

    // UI Elements
    ListView listStations;

    // Variables
    ArrayList<Station> stations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_station_list, container, false);
        initializeUI(view);
        return view;
    }

    /**
     * Factory with no arguments; any data arrives later through setListStations.
     */
    public static StationListFragment newInstance() {
        return new StationListFragment();
    }

    private void initializeUI(View view) {
        listStations=view.findViewById(R.id.listStations);
    }

    public void Activate(){
        // Check Location Permission
        Functions.getLocationPermission(MainActivity.getActivity(), getContext(), true);
        // Location updates are tied to StationsTabActivity and use MainActivity's context.
        MainActivity.listenLocationUpdate(StationsTabActivity.getActivity(), MainActivity.getContext(), true);

        // The refresh is a static call on the adapter class, not on the adapter instance built in
        // setListStations.
        StationListAdapter.refreshData();
    }

    public void setListStations(ArrayList<Station> aStations){
        // The list is kept so the click handler indexes the same list the adapter shows.
        stations=aStations;
        // A new adapter replaces any earlier one on each call.
        StationListAdapter adapter=new StationListAdapter(MainActivity.getContext(), R.layout.layout_station_list, stations);
        listStations.setAdapter(adapter);

        listStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row position maps directly to an index in stations, because the adapter
                    // was built from this list.
                    Station station = stations.get(position);
                    Intent intent = new Intent(StationListFragment.this.getActivity(), StationActivity.class);
                    // StationActivity reads this extra with getString and parses it as an integer,
                    // so the id must be put as a numeric String.
                    intent.putExtra(getResources().getString(R.string.var_stationid), station.getStationId());
                    intent.putExtra(getResources().getString(R.string.var_from), getResources().getString(R.string.stations));
                    // The Station itself is passed as a Serializable, so StationActivity can draw
                    // its details while the bike list reloads.
                    intent.putExtra(getResources().getString(R.string.var_station), station);
                    startActivity(intent);
                }
                catch (Exception ignored){ }
            }
        });
    }
}
