/*
 * Static helpers shared across the app's screens. They cover preference names and request codes,
 * pixel and dp conversion, keyboard and permission handling, and shared preferences read and
 * written as plain strings or as Gson JSON. They also cover Base64 text and images, device
 * location lookup, bearing and distance between coordinates, and intents for email and dialling.
 * Several helpers reach MainActivity's static context or activity, so they rely on it being set.
 * The permission helpers report whether everything is already granted, and they may start a
 * request whose answer arrives later in the activity's permission callback under the given request
 * code.
 */
package com.brivotor.a2bis.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.brivotor.a2bis.BicycleTakeActivity;
import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.R;
import com.brivotor.a2bis.StationActivity;
import com.brivotor.a2bis.StationsTabActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class Functions {
    static public final String refTenant = "tenant";
    static public final String refToken = "token";
    static public final String refUser = "user";
    static public final String refIdentity = "id";
    static public final String refSetting = "Settings";
    static public final String refLang = "Language";
    static public final String refAlarm = "alarm";
    static public final String refFavourites = "fav";

    static public final String refAlarmOn = "AlarmOn";
    static public final String refAlarmMunite = "AlarmMunite";
    static public final String refAlarmDelayMinute = "AlarmDelayMinute";

    public static final String extraActionCardId = "actionCardId";
    public static final String extraBikeNo = "bikeNo";

    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 101;
    public static final int PERMISSIONS_REQUEST_WAKE_UP = 102, PERMISSIONS_REQUEST_CAMERA = 102;
    public static final int REQUEST_CODE_BARCODE_SCANNER = 201;
    public static final int REQUEST_CODE_TENANT_ACTIVITY = 202;
    public static final int REQUEST_CODE_LOCATION_SERVICES = 203;
    public static final int REQUEST_CODE_ALARM = 300;
    public static final int REQUEST_CODE_BALANCE_TYPE = 400;

    /**
     * Scales dp by the default display's density and rounds; 16 dp at density 2.75 gives 44 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return Math.round(dp * dm.density);
    }

    /**
     * The inverse of dpToPx, but it takes the density from MainActivity's context; 44 px at
     * density 2.75 gives 16 dp.
     */
    public static int pxToDp(int px) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) MainActivity.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return Math.round(px / dm.density);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Finishes whichever of the three screens currently has an instance recorded in its static
     * Form field, and skips those with none. The back stack then falls to whatever lies beneath
     * them.
     */
    public static void goMainScreen() {

        if(BicycleTakeActivity.Form != null) BicycleTakeActivity.Form.finish();
        if(StationActivity.Form != null) StationActivity.Form.finish();
        if(StationsTabActivity.Form != null) StationsTabActivity.Form.finish();
    }

    public static String trimEnd(String str) {
        // Removes trailing whitespace only, so "  a b  " becomes "  a b"; a null input passes
        // through as null.
        return str == null ? null : str.replaceFirst("\\s+$", "");
    }

    public static String trimStart(String str) {
        return str == null ? null : str.replaceFirst("^\\s+", "");
    }
    public static String trimStartAndEnd(String str)
    {
        // Applies both trims, so " a " becomes "a"; a null input stays null through both calls.
        return trimStart(trimEnd(str));
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Collects only the permissions not yet granted and, when getPermission is set, requests just
     * those from MainActivity's activity. The method returns true only when every listed
     * permission is already granted, and an empty list also gives true. A false result means the
     * answer comes later through the request callback, or never if getPermission is false.
     */
    public static boolean controlPermission(String[] permissonList, boolean getPermission, int requestCode) {
        ArrayList<String> list = new ArrayList<>();
        for (String p : permissonList)
            if (ContextCompat.checkSelfPermission(MainActivity.getContext(), p) != PackageManager.PERMISSION_GRANTED)
                list.add(p);

        if (list.size() > 0) {
            if(getPermission)
                ActivityCompat.requestPermissions(MainActivity.getActivity(),
                    list.toArray(new String[list.size()]),
                    requestCode);
            return false;
        }
        return true;
    }

    /**
     * This is an instance method, so it needs a Functions object, unlike the static helpers around
     * it.
     */
    private boolean hasDeviceFeature(Context _context, String name) {
        return _context.getPackageManager().hasSystemFeature(name);
    }

    static public void writeSharedReference(Activity activity, String ref, String key, String value) {
        // Mode 0 is MODE_PRIVATE. apply updates the in-memory copy at once and writes to disk in
        // the background, so a read right after sees the new value.
        SharedPreferences.Editor preferences = activity.getSharedPreferences(ref, 0).edit();
        preferences.putString(key, value);
        preferences.apply();
    }

    static public String readSharedReference(Activity activity, String ref, String key, String defValue) {
        SharedPreferences preferences = activity.getSharedPreferences(ref, 0);
        return preferences.getString(key, defValue);
    }

    /**
     * Serialises any object to JSON with Gson and stores it as a string. An argument whose static
     * type is String picks the String overload above instead, which stores the text without JSON
     * quoting.
     */
    static public void writeSharedReference(Activity activity, String ref, String key, Object value) {
        Gson gson = new Gson();
        String str = gson.toJson(value);
        writeSharedReference(activity, ref, key, str);
    }

    /**
     * The reverse of the Object overload: it parses the stored JSON into valueType. A missing key
     * gives null, because Gson returns null for null input.
     */
    static public <T> T readSharedReference(Activity activity, String ref, String key, Class<T> valueType) {
        SharedPreferences preferences = activity.getSharedPreferences(ref, 0);
        String str = preferences.getString(key, null);
        Gson gson = new Gson();
        return gson.fromJson(str, valueType);
    }

    static public String encodeBase64(String str) {
        // Uses the platform default charset and Base64.DEFAULT, which inserts line breaks into
        // long output; decodeBase64 reverses both steps.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    static public String decodeBase64(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT));
    }

    /**
     * Checks only fine location, but a request asks for fine and coarse together under
     * PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION. A false result means the permission is not granted
     * yet, not that the user denied it.
     */
    public static boolean getLocationPermission(Activity activity, Context context, boolean getPermission) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Permission to access the location is missing.
            if(getPermission)
                ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            return false;
        }
    }

    /**
     * Returns the best provider's last known fix, or null when a location permission is missing,
     * no fix is stored, or any step throws. The single fresh update requested below does not
     * change the value this call returns.
     */
    public static LatLng getCurrentPosition(Activity activity, Context context) {
        LocationManager locationManager;
        Criteria criteria;
        LatLng myCoordinates = null;

        try {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            criteria = new Criteria();

            // Requires both fine and coarse location, which is stricter than
            // getLocationPermission.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return myCoordinates;
            }

            boolean isGPSEnabled = false, isNetworkEnabled = false;

            try {
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ignored) {
            }

            try {
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ignored) {
            }

            // With both providers off, the user is offered the location settings, but the method
            // carries on and still reads the last known fix.
            if (!isGPSEnabled && !isNetworkEnabled) {
                new AlertDialog.Builder(activity)
                        .setIcon(R.drawable.info_icon)
                        .setTitle(R.string.information)
                        .setMessage(R.string.gps_network_not_enabled) // GPS not found
                        .setPositiveButton(R.string.open_location_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int choice) {
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(myIntent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }

            // With enabledOnly set to false, a provider is returned even when none is enabled.
            String provider = locationManager.getBestProvider(criteria, false);

            Location location = locationManager.getLastKnownLocation(provider);

            LocationListener loclistener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    new LatLng(location.getLatitude(), location.getLongitude());
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
            };

            // A null looper makes the update arrive on the calling thread's looper.
            locationManager.requestSingleUpdate(provider, loclistener, null);
            if (location != null)
                myCoordinates = new LatLng(location.getLatitude(), location.getLongitude());
        } catch (Exception ignored) {

        }

        return myCoordinates;
    }

    /**
     * Initial great-circle bearing from the first point to the second, in degrees clockwise from
     * north. atan2 yields -180 to 180 degrees, and the shift folds that into 0 to 360, so -90
     * becomes 270. For example, going from (0,0) to (0,1) gives y equal to sin(dLon) and x equal
     * to 0, so the bearing is 90.
     */
    public static double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {

        double PI = Math.PI;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        brng = (brng + 360) % 360;

        return brng;
    }

    public static float getLocationsDistance(LatLng latLng1, LatLng latLng2) {
        // A null point yields the fixed value 10000000 instead of a distance; real results are in
        // metres.
        if (latLng1 == null || latLng2 == null) return 10000000f;

        Location locationA = new Location("gps");
        locationA.setLatitude(latLng1.latitude);
        locationA.setLongitude(latLng1.longitude);
        Location locationB = new Location("gps");
        locationB.setLatitude(latLng2.latitude);
        locationB.setLongitude(latLng2.longitude);

        // distanceTo measures the distance between the two points in metres.
        return locationA.distanceTo(locationB);
    }

    /**
     * The recipient goes in as a one-element array because EXTRA_EMAIL takes a String array. The
     * chooser lets the user pick an app that handles the given MIME type.
     */
    public static void sendEmail(Activity activity, String recepient, String subject, String type) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recepient});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType(type);
        activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.choose_email_client)));
    }

    public static void dial(Activity activity, String number) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialler with the number filled in, so it places no call by
        // itself.
        callIntent.setData(Uri.parse("tel:" + number));
        activity.startActivity(callIntent);
    }

    /**
     * Writes sBody into sFileName in the app's private files directory and replaces any earlier
     * content. Errors are printed and not passed on to the caller.
     */
    public void writeFileOnInternalStorage(Context mcoContext, String sFileName, String sBody) {
        File file = new File(mcoContext.getFilesDir(), "");
        if (!file.exists())
            file.mkdir();

        try {
            File gpxfile = new File(file, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBase64Image(Context context, String imgData, ImageView iv)
    {
        // A null string becomes an empty byte array, and Glide is still asked to load that into
        // the view.
        byte[] data = imgData == null? new byte[0] : Base64.decode(imgData, Base64.DEFAULT);
        Glide.with(context)
                .asBitmap()
                .load(data)
                .into(iv);
    }
}
