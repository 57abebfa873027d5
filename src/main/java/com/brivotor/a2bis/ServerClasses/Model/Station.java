package com.brivotor.a2bis.ServerClasses.Model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.R;
import com.brivotor.a2bis.Utils.tMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class Station implements Comparable, Serializable {

    @Expose
    @SerializedName("Id")
    String stationId;
    String name;

    @Expose
    @SerializedName("Definition")
    String description;

    @Expose
    @SerializedName("Status")
    boolean status;

    @Expose
    @SerializedName("Latitude")
    double latitude;

    @Expose
    @SerializedName("Longitude")
    double longitude;

    @Expose
    @SerializedName("Capacity")
    int capacity;

    @Expose
    @SerializedName("BikeCount")
    int bikeCount;

    @Expose
    @SerializedName("FreeParkCount")
    int freeParkCount;

    @Expose
    @SerializedName("BrokenBikeCount")
    int brokenBikeCount;

    @Expose
    @SerializedName("BrokenParkCount")
    int brokenParkCount;

    @Expose
    @SerializedName("TotalBrokenCount")
    int totalBrokenCount;

    @Expose
    @SerializedName("StationBikes")
    ArrayList<Bicycle> bikes;

    boolean favourite;


    /**
     * Stays 0 until setDistance runs, so sorting and the distance text treat an unmeasured station
     * as 0 m away.
     */
    float distance =0;

    public Station(String stationId, String name, String description, double latitude, double longitude, int capacity, int bikeCount) {
        this.stationId = stationId;
        this.name = name;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.capacity = capacity;
        this.bikeCount = bikeCount;
    }

    public void setBikeCount(int bikeCount) {
        this.bikeCount = bikeCount;
    }

    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    public int getCapacity() {
        return capacity;
    }

    public String getDesc() {
        return description;
    }

    public int getBikeCount() {
        return bikeCount;
    }

    public int getFreeParkCount() {
        return freeParkCount;
    }

    public float getDistance() {
        return distance;
    }
    /**
     * Distance is in metres: 850 gives "850 m" and 1234 gives "1.23 km". The default locale sets
     * the decimal mark, which may be a comma.
     */
    public String getDistanceToString() {
        if (distance<1000)
            return String.format("%.0f",distance) + " m";
        else
            return String.format("%.2f",distance/1000.0) + " km";
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
    public String getStationId() {
        return stationId;
    }

    public String getName() {
        return name;
    }

    public boolean getStatus() {
        return status;
    }

    public ArrayList<Bicycle> getBikes() {
        return bikes;
    }

    public void setBikes(ArrayList<Bicycle> bikes) {
        this.bikes = bikes;
    }

    /**
     * Pads bikes so every park number from 1 to capacity has one entry. An empty park gets a
     * Bicycle with id -1.
     */
    public void addFreeSlots() {

        //add empty Bicycle objects to be displayed  at station window
        try {
            // Example: capacity 3 with bikes at parks 1 and 3 gives [1, 3]. Park 2 is missing, so
            // a placeholder goes to index 1, giving [1, 2, 3].
            for (int count =0; count < capacity; count++)
            {
                // This call also drops extra bikes for the same park, keeping the first one found.
                if(!findBikeRemoveIfMore(count+1)) // if bike for the park no does not exist
                {
                    Bicycle bike = new Bicycle(-1, BikeStatus.Normal, count+1);
                    //ParkNo starts with 1, list index starts with 0
                    //so put new bike to requested parkno -1  index
                    bikes.add(count,bike);
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception, such as a null bike list or an index past the list end, stops the
            // padding and is shown as an error.
            tMessage.show(MainActivity.getActivity(), ex.getMessage(),tMessage.MessageType.Error);
        }
    }

    /// Find bike for the given park no, if found more than one, delete the second onward from the list
    private boolean findBikeRemoveIfMore(int parkno)
    {
        // Only the first match counts, and later matches are removed during the same scan.
        boolean found = false;
        for(int b =0; b<bikes.size(); b++) {

            if (bikes.get(b).getParkNo() == parkno) // get bike
            {
                if (found) ///a second bike found
                {
                    bikes.remove(b); //delete from bike list
                    b--; // the next bike has moved to this index
                    continue;
                }
                found = true;
            }
        }
        return found;
    }


    public String getStationInfo() {

        return MainActivity.getContext().getResources().getString(R.string.msg_station_info,
                String.valueOf(capacity),
                String.valueOf(bikeCount),
                getDistanceToString());
    }

    public boolean getFavourite() {
        return favourite;
    }
    public void setFavourite(boolean fav) {
        favourite = fav;
    }

    /**
     * Sorts by ascending distance, fractions of a metre included. The cast throws for an object
     * that is not a Station.
     */
    @Override
    public int compareTo(Object obj) {
        Station c = (Station)  obj;
        return Float.compare(this.getDistance(), c.getDistance());
    }
}
