package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

///Park of a station with the bike locked in it, parsed from Json string
public class Bicycle implements Serializable
{
    /**
     * 0 when the park holds no bike; Station.addFreeSlots uses -1 for parks the server did not
     * send.
     */
    @Expose
    @SerializedName("BikeId")
    private int bikeId;

    @Expose
    @SerializedName("ParkId")
    private int parkId;

    /**
     * Position of the park in its station, starting at 1.
     */
    @Expose
    @SerializedName("ParkNo")
    private int parkNo;

    /**
     * BikeStatus and ParkStatus arrive as raw codes, and the getters derive the enums from them.
     */
    @Expose
    @SerializedName("BikeStatus")
    private int bikeStatus;

    @Expose
    @SerializedName("ParkReserved")
    private boolean parkReserved;

    @Expose
    @SerializedName("ParkStatus")
    private int parkStatus;

    public Bicycle(int bikeId, BikeStatus bikeStatus, int parkNo) {
        this.bikeId = bikeId;
        this.bikeStatus = bikeStatus.getValue();
        this.parkNo = parkNo;
    }

    public int getBikeId() {
        return bikeId;
    }

    public int getParkId() {
        return parkId;
    }

    public int getParkNo() {
        return parkNo;
    }

    public BikeStatus getBikeStatus() {
        return BikeStatus.valueOf(bikeStatus);
    }

    public boolean getParkReserved() {
        return parkReserved;
    }

    public ParkStatus getParkStatus() {
        return ParkStatus.valueOf(parkStatus);
    }
}
