package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

///Balance of one type (wallet, card, ...) parsed from Json string
public class Balance
{
    /**
     * Arrives as the raw BalanceType code; getBalanceType derives the enum from it.
     */
    @Expose
    @SerializedName("BalanceType")
    private int balanceType;

    @Expose
    @SerializedName("Amount")
    private double amount;

    /**
     * Null for a code with no constant.
     */
    public BalanceType getBalanceType() {
        return BalanceType.valueOf(balanceType);
    }

    public double getAmount() {
        return amount;
    }
}
