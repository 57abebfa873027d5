/*
 * Shows stations as markers on a Google map inside the stations tab. Activate checks location
 * permission, starts location updates and asks for the map; onMapReady keeps the map, sets a
 * default camera, and once the map has loaded passes StationsTabActivity.filteredStations to
 * setListStations. setListStations stores the list and calls loadMapMarkers, which redraws every
 * marker, updates distances, sorts the list, refreshes the list adapter and fits the camera. The
 * zoom methods return early while the map is null, but loadMapMarkers expects it to be set.
 * Tapping a marker's info window opens StationActivity for that marker's station.
 */
package com.brivotor.a2bis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.ui.IconGenerator;
import com.brivotor.a2bis.ServerClasses.Model.Station;
import com.brivotor.a2bis.Utils.Adapters.CustomMarkerInfoWindowAdapter;
import com.brivotor.a2bis.Utils.Adapters.StationListAdapter;
import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tMessage;

import java.util.ArrayList;
import java.util.Collections;

public class StationMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    /**
     * Both parameters are ignored; a new fragment with default state is returned.
     */
    public static StationMapFragment newInstance(String param1, String param2) {
        return new StationMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void Activate() {

        // A failed permission check only shows an error snackbar; the code below still starts
        // location updates.
        if (!Functions.getLocationPermission(MainActivity.getActivity(), MainActivity.getContext(), true))
            tMessage.snack(MainActivity.getActivity(), getView(), getResources().getString(R.string.gps_network_not_enabled), tMessage.MessageType.Error);
        MainActivity.listenLocationUpdate(StationsTabActivity.getActivity(), MainActivity.getContext(), true);
        // The map is assigned only in onMapReady, so later calls skip this request once the map
        // exists.
        if (map == null)
            getMapAsync(this::onMapReady);
    }

    private boolean active = false;
    /**
     * Replaced by reference in setListStations and sorted in place by loadMapMarkers, so the list
     * shared with the caller is reordered too.
     */
    ArrayList<Station> stations = new ArrayList<>();

    private GoogleMap map;

    /**
     * One zoom level per step, used by both zoomUp and zoomDown.
     */
    private final float zoomChangeValue = 1;

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Any failure during setup is shown as an error message prefixed "onMapReady:" and is not
        // rethrown.
        try
        {
            map = googleMap;

            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            // Default camera position before stations are loaded
            LatLng latLng = new LatLng(38.738360, 35.367115);
            CameraPosition camPos = CameraPosition.builder()
                    .target(latLng)
                    .zoom(10)
                    .build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));

            // The my-location layer is turned on only when permission is already held; a later
            // grant reaches it through onRequestPermissionsResult.
            boolean hasPermission = Functions.getLocationPermission(MainActivity.getActivity(), MainActivity.getContext(), false);

            if (hasPermission)
                map.setMyLocationEnabled(true);

            // Markers wait until the map has loaded, because loadMapMarkers moves the camera with
            // newLatLngBounds, which needs a laid-out map.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // This cast requires filteredStations to be an ArrayList at runtime.
                    setListStations((ArrayList<Station>) StationsTabActivity.filteredStations);
                }
            });

            googleMap.setInfoWindowAdapter(new CustomMarkerInfoWindowAdapter(StationsTabActivity.getActivity()));
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // loadMapMarkers tags each marker with its Station, so this gives the tapped
                    // station; the intent carries its id, the origin label and the station itself.
                    Station obj = (Station)marker.getTag();
                    Intent intent = new Intent(StationsTabActivity.getContext(), StationActivity.class);
                    intent.putExtra(getResources().getString(R.string.var_stationid), obj.getStationId() );
                    intent.putExtra(getResources().getString(R.string.var_from), getResources().getString(R.string.stations));
                    intent.putExtra(getResources().getString(R.string.var_station), obj);
                    startActivity(intent);
                }
            });
        }
        catch (Exception ex)
        {
            tMessage.show(MainActivity.getActivity(), "onMapReady:" + ex.getMessage(), tMessage.MessageType.Error);
        }
    }

    private void initializeUI(View view) {

        FloatingActionButton sta_btnLocation = view.findViewById(R.id.sta_btnLocation);
        FloatingActionButton sta_btnZoomUp = view.findViewById(R.id.sta_btnZoomUp);
        FloatingActionButton sta_btnZoomDown = view.findViewById(R.id.sta_btnZoomDown);
    }

    /**
     * Redraws markers only when permission is held, which also recomputes distances and refits the
     * camera; without permission nothing happens.
     */
    public void locateLocation() {
        if (!Functions.getLocationPermission(MainActivity.getActivity(), MainActivity.getContext(), false))
            return;
        loadMapMarkers();
    }

    public void zoomUp() {
        if (map == null)
            return;
        float currZoom = map.getCameraPosition().zoom;
        float newZoom = currZoom + zoomChangeValue;

        // The zoom is left unchanged rather than capped: at zoom 20.5 with a maximum of 21, the
        // new value 21.5 is too high, so the camera stays at 20.5.
        if (newZoom > map.getMaxZoomLevel())
            newZoom = currZoom;

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, newZoom);
        map.animateCamera(update);
    }

    public void zoomDown() {
        if (map == null)
            return;

        float currZoom = map.getCameraPosition().zoom;
        float newZoom = currZoom - zoomChangeValue;

        // Same rule at the lower end: with a minimum of 2 and zoom 2.5, the new value 1.5 is too
        // low, so the zoom stays at 2.5.
        if (newZoom < map.getMinZoomLevel())
            newZoom = currZoom;

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, newZoom);
        map.animateCamera(update);

    }

    public void Deactived() {
        this.active = false;
    }


    /**
     * Renders the marker layout into a bitmap. The context must be an Activity because of the cast
     * below; on failure an error is shown and null is returned.
     */
    public static Bitmap createCustomMarker(Context context, String text) {


        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View marker = inflater.inflate(R.layout.layout_custom_marker, null);

            TextView txtText = marker.findViewById(R.id.mar_txtBikeCount);
            txtText.setText(text);

            ImageView imgEmpty = marker.findViewById(R.id.mar_imgEmpty);

            // The empty image shows only for the exact text "0". Otherwise it is INVISIBLE, which
            // keeps its space, unlike the GONE used in loadMapMarkers.
            imgEmpty.setVisibility(text.equals("0") ? View.VISIBLE : View.INVISIBLE);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            marker.setLayoutParams(new ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Measuring and laying out against the screen size gives the view a size, which then
            // sets the bitmap's dimensions.
            marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            marker.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(),
                    marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            marker.draw(canvas);

            return bitmap;


        } catch (Exception ex) {
            tMessage.show(MainActivity.getActivity(), "createCMarker: " + ex.getMessage(), tMessage.MessageType.Error);
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Functions.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // Only the first grant result is checked. On a grant the map is requested again,
                // so onMapReady can enable the my-location layer.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Functions.getLocationPermission(MainActivity.getActivity(), MainActivity.getContext(), true);
                    getMapAsync(this);
                }
            }
        }
    }


    /**
     * The map must already be set: a null map throws here, and the error is shown with the
     * "loadMapMarker:" prefix.
     */
    public void loadMapMarkers() {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            MainActivity.listenLocationUpdate(StationsTabActivity.getActivity(), MainActivity.getContext(), false);
            // Clearing first keeps repeated calls from stacking duplicate markers.
            map.clear();

            for (Station s : stations) {

                // A new generator and inflated view are made for each station. The null background
                // means only the custom layout is drawn, and the generator's anchor places the
                // icon at the station position.
                IconGenerator factory = new IconGenerator(StationsTabActivity.getContext());
                View markerView = getLayoutInflater().inflate(R.layout.layout_custom_marker, null);

                TextView txtText = markerView.findViewById(R.id.mar_txtBikeCount);
                txtText.setText(String.valueOf(s.getBikeCount()));

                ImageView imgEmpty = markerView.findViewById(R.id.mar_imgEmpty);
                imgEmpty.setVisibility(s.getBikeCount() == 0 ? View.VISIBLE : View.GONE);

                factory.setContentView(markerView);
                factory.setBackground(null);

                MarkerOptions markerOptions = new MarkerOptions().position(s.getPosition())
                        .icon(BitmapDescriptorFactory.fromBitmap(factory.makeIcon()))
                        .anchor(factory.getAnchorU(), factory.getAnchorV());

                // Distances are updated only when a current position is known; otherwise each
                // station keeps whatever distance it already had.
                if (MainActivity.currentPosition != null)
                {
                    s.setDistance(Functions.getLocationsDistance(MainActivity.currentPosition, s.getPosition()));
                }

                Marker marker = map.addMarker(markerOptions);
                marker.setTitle(s.getDesc());
                marker.setTag(s);

            }

            if (MainActivity.currentPosition != null)
                builder.include(MainActivity.currentPosition);

            // Sorting happens after the distance updates so the order uses them; Station's own
            // ordering decides the order.
            Collections.sort(stations);
            StationListAdapter.refreshData();
            // With no stations the camera is not moved, even when a current position was added to
            // the bounds.
            if (stations.size() == 0)
                return;

            // Fit the camera to the current position and the first three stations after sorting
            for (int i = 0; i < 3 ;i ++)
            {
                // This guard handles short lists: with two stations the loop adds stations 0 and 1
                // and skips index 2.
                if (stations.size() > i)
                    builder.include(stations.get(i).getPosition());
            }


            // The bounds always hold at least one station here, so building them cannot fail for
            // lack of points; 100 pixels of padding surround them.
            LatLngBounds bounds = builder.build();
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,100));
        } catch (Exception ex) {
            tMessage.show(MainActivity.getActivity(), "loadMapMarker:" + ex.getMessage(), tMessage.MessageType.Error);
        }
    }

    /**
     * Keeps the caller's list rather than a copy, then redraws the markers from it right away.
     */
    public void setListStations(ArrayList<Station> stations) {
        this.stations = stations;
        loadMapMarkers();
    }
}
