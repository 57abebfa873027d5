package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

///One balance movement parsed from Json string
public class BalanceHistory
{
    /**
     * 2 is a ride's charge; any other code is a payment into the balance.
     */
    @Expose
    @SerializedName("MoveType")
    private int moveType;

    @Expose
    @SerializedName("Amount")
    private double amount;

    @Expose
    @SerializedName("Timestamp")
    private Date timestamp;

    public int getMoveType() {
        return moveType;
    }

    public double geAmount() {
        return amount;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
