/*
 * Shows bike stations as markers on a Google map and lets the user zoom, recenter and open a
 * station's detail screen. onCreate wires the buttons, asks for location permission and requests
 * the map. onMapReady sets a fixed start camera and, only when location permission is held,
 * registers the load callback, the info window adapter and the marker click handler. Once the map
 * has loaded, loadMapMarkers redraws every station from the shared StationsTabActivity.stations
 * list and refits the camera. loadStations fetches the list from the server into
 * MainActivity.stations. Both methods do nothing until isMapLoaded is true, and they share the
 * static MainActivity.currentPosition.
 */
package com.brivotor.a2bis;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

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
import com.google.android.material.snackbar.Snackbar;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.Station;
import com.brivotor.a2bis.Utils.Adapters.CustomMarkerInfoWindowAdapter;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tMessage;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StationsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final long MIN_TIME = 400;
    private static final float MIN_DISTANCE = 1000;

    /**
     * Set each time onMapReady runs.
     */
    private GoogleMap map;
    SupportMapFragment mapFragment;

    FloatingActionButton btnLocation;
    FloatingActionButton btnZoomUp;
    FloatingActionButton btnZoomDown;
    CoordinatorLayout pnlSnackbar;
    Snackbar snackbar;

    /**
     * Zoom step for each tap of the zoom buttons, one zoom level.
     */
    private final float zoomChangeValue = 1;
    /**
     * Becomes true only inside the onMapLoaded callback, which is registered only when location
     * permission is held; nothing shown here sets it back to false.
     */
    boolean isMapLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stations);
        initializeUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
            // Markers are redrawn on every resume; before the map has loaded this returns at once
            // because isMapLoaded is still false.
            loadMapMarkers();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initializeUI() {

        // The fragment is kept in a field so onRequestPermissionsResult can request the map again
        // later.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_frgMap);
        btnLocation = findViewById(R.id.sta_btnLocation);
        btnZoomUp = findViewById(R.id.sta_btnZoomUp);
        btnZoomDown = findViewById(R.id.sta_btnZoomDown);
        FloatingActionButton btnPrev = findViewById(R.id.sta_btnPrev);

        pnlSnackbar = findViewById(R.id.sta_pnlSnackbar);
        // Asked from this screen, so the answer comes back to its onRequestPermissionsResult.
        Functions.getLocationPermission(this, this, true);
        // The map arrives later through onMapReady; until then the map field is null, which the
        // zoom handlers check for.
        mapFragment.getMapAsync(this);

        btnZoomUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (map == null)
                    return;

                // If one step would pass the maximum, the current zoom is kept and the camera
                // animates to where it already is. For example, with zoom 20.5 and a maximum of
                // 21, 21.5 is too high, so the zoom stays at 20.5 and exactly 21 is never reached
                // this way.
                float size =  map.getCameraPosition().zoom + zoomChangeValue;
                if (size > map.getMaxZoomLevel())
                    size = map.getCameraPosition().zoom;

                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, size);
                map.animateCamera(cu);
            }
        });

        btnZoomDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (map == null)
                    return;

                // Same rule at the low end: with zoom 2.5 and a minimum of 2, 1.5 is too low, so
                // the zoom stays at 2.5.
                float size =  map.getCameraPosition().zoom - zoomChangeValue;
                if (size < map.getMinZoomLevel())
                    size = map.getCameraPosition().zoom;

                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, size);
                map.animateCamera(cu);
            }
        });

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked through MainActivity's static activity and context rather
                // than this screen. When it is missing, an error snackbar is shown and the markers
                // are not reloaded.
                if (!Functions.getLocationPermission(MainActivity.getActivity(), MainActivity.getContext(), true)) {
                    tMessage.snack(StationsActivity.this, btnLocation, getResources().getString(R.string.gps_network_not_enabled), tMessage.MessageType.Error);
                    return;
                }

                // Reloading also fetches the current position again and refits the camera around
                // it.
                loadMapMarkers();
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        // The built-in location button is hidden; btnLocation takes its place.
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // Fixed start position at zoom 10, shown before any location or station bounds are known.
        LatLng startPosition = new LatLng(38.73836, 35.367115);
        CameraPosition cameraPosition = CameraPosition.builder().target(startPosition).zoom(10).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Without fine or coarse permission the method stops here. The location layer, load
        // callback, info window adapter and click handler are then never set, so markers stay off
        // until a granted permission reruns onMapReady.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        map.setMyLocationEnabled(true);
        // Marker loading waits for this callback because newLatLngBounds in loadMapMarkers needs
        // the map to have been laid out.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                isMapLoaded = true;
                loadMapMarkers();
            }
        });

        map.setInfoWindowAdapter(new CustomMarkerInfoWindowAdapter(this));

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The tag is the Station stored on the marker in loadMapMarkers.
                Station station = (Station) marker.getTag();
                Intent intent = new Intent(getApplicationContext(), StationActivity.class);
                intent.putExtra(getResources().getString(R.string.var_stationid), station.getStationId());
                // var_from tells the detail screen that it was opened from the stations screen.
                intent.putExtra(getResources().getString(R.string.var_from), getResources().getString(R.string.stations));
                intent.putExtra(getResources().getString(R.string.var_station), station);
                startActivity(intent);
            }
        });
    }

    /**
     * Does nothing if no snackbar has been made yet.
     */
    private void hideSnackBar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Builds an indefinite snackbar, 50 dp high and full width, that shows a custom station
     * summary and opens the station screen when its panel is tapped. It stays up until
     * hideSnackBar dismisses it.
     */
    private void showSnackbar(final Station aStation) {

        snackbar = Snackbar.make(pnlSnackbar, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snack_view = (Snackbar.SnackbarLayout) snackbar.getView();
        ViewGroup.LayoutParams params = snack_view.getLayoutParams();
        params.height = Functions.dpToPx(MainActivity.getContext(), 50);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        snack_view.setLayoutParams(params);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent; it is attached to the snackbar's own view
        // further down.
        View snackbarView = inflater.inflate(R.layout.layout_snackbar, null);

        TextView txtStationName = snackbarView.findViewById(R.id.snc_txtStationName);
        TextView txtStationDetail = snackbarView.findViewById(R.id.snc_txtStationDetail);
        TextView txtDetail = snackbarView.findViewById(R.id.snc_txtDetail);
        LinearLayout pnlStationPage = snackbarView.findViewById(R.id.snc_pnlStationPage);

        txtStationName.setText(aStation.getDesc());
        // Summary text filled with capacity, bike count and distance text, in that order; the same
        // string is passed on as the detail extra.
        final String detail = getResources().getString(R.string.msg_station_info,
                String.valueOf(aStation.getCapacity()), String.valueOf(aStation.getBikeCount()), aStation.getDistanceToString());
        txtStationDetail.setText(detail);
        txtDetail.setText(getResources().getString(R.string.detail));

        pnlStationPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), StationActivity.class);
                // Unlike the info window path, this sends each value as a string, together with
                // the detail text and the Station object.
                intent.putExtra(getResources().getString(R.string.var_stationid), String.valueOf(aStation.getStationId()));
                intent.putExtra(getResources().getString(R.string.var_stationname), String.valueOf(aStation.getDesc()));
                intent.putExtra(getResources().getString(R.string.var_slot_count), String.valueOf(aStation.getCapacity()));
                intent.putExtra(getResources().getString(R.string.var_bike_count), String.valueOf(aStation.getBikeCount()));
                intent.putExtra(getResources().getString(R.string.var_distance), String.valueOf(aStation.getDistanceToString()));
                intent.putExtra(getResources().getString(R.string.var_stationdetail), detail);
                intent.putExtra(getResources().getString(R.string.var_station), aStation);
                startActivity(intent);
            }
        });

        // Padding is cleared and the custom view is put at index 0, ahead of the snackbar's own
        // child views.
        snack_view.setPadding(0, 0, 0, 0);
        snack_view.addView(snackbarView, 0);
        snackbar.show();
    }

    /**
     * Renders the marker layout, with the bike count text, into a bitmap used as a map marker
     * icon. The context is cast to Activity to read display metrics, so passing a non-Activity
     * context throws ClassCastException. The bitmap takes the view's measured width and height.
     */
    public static Bitmap createCustomMarker(Context context, String bikeCount) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View marker = mInflater.inflate(R.layout.layout_custom_marker, null);

        TextView txt_name = marker.findViewById(R.id.mar_txtBikeCount);
        txt_name.setText(bikeCount);

        ImageView imgEmpty = marker.findViewById(R.id.mar_imgEmpty);

        // Exact string comparison, so a count of 0 becomes "0" and shows the empty image; any
        // other text hides it but keeps its space, since INVISIBLE is used instead of GONE.
        if (bikeCount.equals("0"))
            imgEmpty.setVisibility(View.VISIBLE);
        else
            imgEmpty.setVisibility(View.INVISIBLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        marker.setLayoutParams(new ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The view is measured and laid out against the display's pixel size before it is drawn,
        // because an inflated view that is not attached to a window has no size yet.
        marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);

        return bitmap;
    }

    /**
     * Returns the last known device position, or null when permission is missing, no fix is
     * cached, or any exception is thrown. When both GPS and network providers are off, a dialog
     * offering location settings is shown, but the method still goes on to read the last known
     * location.
     */
    private LatLng getCurrentPosition() {

        LatLng currentPosition = null;
        try {
            LocationManager locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);
            Criteria criteria = new Criteria();

            if (!Functions.getLocationPermission(MainActivity.getActivity(), MainActivity.getContext(), true))
                return null;

            // Each provider check is wrapped separately, so a failure counts as that provider
            // being disabled.
            boolean GpsEnabled = false;
            try {
                GpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            boolean NetworkEnabled = false;
            try {
                NetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            // The dialog does not block; the code below runs right after it is shown.
            if (!GpsEnabled && !NetworkEnabled) {
                new android.app.AlertDialog.Builder(this)
                        .setIcon(R.drawable.info_icon)
                        .setTitle(R.string.information)
                        .setMessage(R.string.gps_network_not_enabled)
                        .setPositiveButton(R.string.open_location_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                StationsActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            // With enabledOnly set to false, the best provider is chosen from all providers,
            // including disabled ones.
            Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

            if (location != null) {
                currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
            }
        }catch (Exception ex){}

        return currentPosition;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request code with the first permission granted is handled. Requesting
        // the map again reruns onMapReady, which now passes the permission check and registers the
        // load callback.
        if (requestCode == Functions.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission is checked again through MainActivity's static activity and context.
            Functions.getLocationPermission(MainActivity.getActivity(), MainActivity.getContext(), true);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Needs the map to be loaded. Fetches the station list from the tenant's ClientApiPath plus
     * "/station/list". On success, stores the payload in MainActivity.stations and redraws the
     * markers. An API-level failure shows the server's error message. An HTTP error shows its
     * code, and a 401-style UnAuthorized code also logs out and closes this screen. A network
     * failure shows a connection error.
     */
    public void loadStations() {

        if (!isMapLoaded)
            return;

        MainActivity.restInterface.getStationList(MainActivity.tenant.ClientApiPath + "/station/list").enqueue(new Callback<ApiResponse<List<Station>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Station>>> call, Response<ApiResponse<List<Station>>> response) {

                if (response.isSuccessful()) {

                    ApiResponse<List<Station>> apiResponse = response.body();
                    if (apiResponse.success) {
                        MainActivity.stations = apiResponse.payload;
                        loadMapMarkers();
                    }
                    else
                        tMessage.show(StationsActivity.this, apiResponse.error.getErrorMessage(), tMessage.MessageType.Error);
                } else {
                    tMessage.showErrorCode(StationsActivity.this, response.code());
                    // After logout this screen is finished, so the user is not left on a page that
                    // needs a session.
                    if (response.code() == ErrorCodes.UnAuthorized){
                        MainActivity.logOut();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Station>>> call, Throwable t) {
                tMessage.show(StationsActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
            }
        });
    }

    @SuppressLint("MissingPermission")
    public void loadMapMarkers() {

        if (!isMapLoaded)
            return;

        CameraUpdate cameraUpdate;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Overwrites the shared position on every call, with null when it cannot be read;
        // getCurrentPosition may also pop up the location settings dialog.
        MainActivity.currentPosition = getCurrentPosition();
        // All earlier markers are removed first, so a reload does not stack duplicates.
        map.clear();
        for (Station station : StationsTabActivity.stations) {

            MarkerOptions markerOptions = new MarkerOptions().position(station.getPosition()).icon(
                    BitmapDescriptorFactory.fromBitmap(createCustomMarker(
                            StationsActivity.this, String.valueOf(station.getBikeCount()))));

            if (MainActivity.currentPosition != null) {
                // When the position is unknown, each station keeps whatever distance it had
                // before.
                station.setDistance(Functions.getLocationsDistance(MainActivity.currentPosition, station.getPosition()));
            }

            Marker marker = map.addMarker(markerOptions);
            marker.setTitle(station.getDesc());
            // The Station tag is what the info window click handler reads back.
            marker.setTag(station);
        }

        if (MainActivity.currentPosition != null) {
            builder.include(MainActivity.currentPosition);
        }

        // Fit the camera to the current position and the three nearest stations
        Collections.sort(StationsTabActivity.stations);
        // Takes at most the first three stations after sorting, so a list of fewer than three
        // still works. With no current position and no stations, the builder holds no points, so
        // the camera stays where it is.
        for (int i = 0; i < 3; i++) {
            if (StationsTabActivity.stations.size() > i)
                builder.include(StationsTabActivity.stations.get(i).getPosition());
        }
        if (MainActivity.currentPosition == null && StationsTabActivity.stations.isEmpty())
            return;

        // The bounds are padded by 200 pixels. With one point, for example only the current
        // position, the bounds are that single point.
        cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
        map.animateCamera(cameraUpdate);
    }

}
