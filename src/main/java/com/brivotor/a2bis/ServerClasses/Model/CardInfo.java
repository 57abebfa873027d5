package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

///Credit card submitted to server inside a PayRequest
public class CardInfo
{
    /**
     * The year has four digits ("2027") and the month two ("07"), as BalanceLoadActivity builds
     * them.
     */
    @Expose
    @SerializedName("CardNo")
    private String CardNo;

    @Expose
    @SerializedName("Cvv")
    private String Cvv;

    @Expose
    @SerializedName("ExpiryYear")
    private String ExpiryYear;

    @Expose
    @SerializedName("ExpiryMonth")
    private String ExpiryMonth;

    public CardInfo(String cardNo, String cvv, String expiryYear, String expiryMonth) {
        CardNo = cardNo;
        Cvv = cvv;
        ExpiryYear = expiryYear;
        ExpiryMonth = expiryMonth;
    }
}
