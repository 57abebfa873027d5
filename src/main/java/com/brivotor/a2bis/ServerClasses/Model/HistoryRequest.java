package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

///History filter (rides, tickets) submitted to server
public class HistoryRequest
{
    /**
     * The HistoryFilterType code. The dates are "yyyy-MM-dd", empty unless a month is picked.
     */
    @Expose
    @SerializedName("FilterType")
    private int FilterType;

    @Expose
    @SerializedName("StartDate")
    private String StartDate;

    @Expose
    @SerializedName("EndDate")
    private String EndDate;

    public HistoryRequest(int filterType, String startDate, String endDate) {
        FilterType = filterType;
        StartDate = startDate;
        EndDate = endDate;
    }
}
