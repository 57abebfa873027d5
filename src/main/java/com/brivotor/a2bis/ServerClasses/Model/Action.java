package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

///Rental action (a ride) parsed from Json string
public class Action
{
    @Expose
    @SerializedName("BikeId")
    private String bikeId;

    @Expose
    @SerializedName("TakeStationDefinition")
    private String takeStationDefinition;

    @Expose
    @SerializedName("ReleaseStationDefinition")
    private String releaseStationDefinition;

    @Expose
    @SerializedName("Debit")
    private double debit;

    @Expose
    @SerializedName("StartTime")
    private Date startTime;

    /**
     * Null while the ride is still running.
     */
    @Expose
    @SerializedName("EndTime")
    private Date endTime;

    @Expose
    @SerializedName("ElapsedSecond")
    private int elapsedSecond;

    /**
     * Local count the main screen's one-second timer raises. Null until first used, then it starts
     * at the server's elapsed seconds. Transient, so it is neither sent nor saved.
     */
    private transient Long calcElapsedSecond;

    public String getBikeId() {
        return bikeId;
    }

    public String getTakeStationDefinition() {
        return takeStationDefinition;
    }

    public String getReleaseStationDefinition() {
        return releaseStationDefinition;
    }

    public double getDebit() {
        return debit;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * The end time's day at local midnight, so actions of one day group under one key and
     * DayAxisValueFormatter.getValue gives that day's whole tick. Null when there is no end time.
     */
    public Date getEndTimeDay() {
        if (endTime == null) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(endTime);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public int getElapsedSecond() {
        return elapsedSecond;
    }

    /**
     * Whole minutes of the server's elapsed seconds, e.g. 150 gives 2.
     */
    public int getElapsedMinute() {
        return elapsedSecond / 60;
    }

    public long getCalcElapsedSecond() {
        if (calcElapsedSecond == null) calcElapsedSecond = (long) getElapsedSecond();
        return calcElapsedSecond;
    }

    public void incCalcElapsedSecond() {
        calcElapsedSecond = getCalcElapsedSecond() + 1;
    }
}
