package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

///Balance history filter submitted to server
public class BalanceHistoryRequest
{
    /**
     * Codes of BalanceType and HistoryFilterType. The dates are "yyyy-MM-dd", empty unless a
     * month is picked.
     */
    @Expose
    @SerializedName("BalanceType")
    private int BalanceType;

    @Expose
    @SerializedName("FilterType")
    private int FilterType;

    @Expose
    @SerializedName("StartDate")
    private String StartDate;

    @Expose
    @SerializedName("EndDate")
    private String EndDate;

    public BalanceHistoryRequest(int balanceType, int filterType, String startDate, String endDate) {
        BalanceType = balanceType;
        FilterType = filterType;
        StartDate = startDate;
        EndDate = endDate;
    }
}
