/*
 * Builds a rent request for one park slot with a location and a balance type, and stamps it with
 * this device's Android ID at construction.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import android.provider.Settings;

import com.brivotor.a2bis.MainActivity;

public class RentRequest
{
    private int parkId;
    private double latitude;
    private double longitude;
    private String DeviceID;
    private int balanceType;


    public RentRequest(int parkId, int balanceType,  double latitude, double longitude) {
        this.parkId = parkId;
        this.balanceType = balanceType;

        this.latitude = latitude;
        this.longitude = longitude;

        // Needs MainActivity.getActivity() to return a live activity, or this call chain throws.
        DeviceID = Settings.Secure.getString(MainActivity.getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
