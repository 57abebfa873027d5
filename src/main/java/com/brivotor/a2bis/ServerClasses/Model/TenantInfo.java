/*
 * Holds per-tenant rental settings decoded by Gson, read directly through public fields. The
 * explicit defaults on the boolean and distance fields survive when a key is absent, because the
 * implicit no-argument constructor runs their initialisers before Gson fills the fields.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TenantInfo implements Serializable
{
    @Expose
    @SerializedName("CityCardExist")
    public boolean CityCardExist=false;

    @Expose
    @SerializedName("MinBalanceAmountForRent")
    public double MinBalanceAmountForRent;

    @Expose
    @SerializedName("UnitPriceForProvision")
    public double UnitPriceForProvision;

    @Expose
    @SerializedName("PaymentApiPath")
    public String PaymentApiPath;

    @Expose
    @SerializedName("PermittedBikeCount")
    public int PermittedBikeCount;

    @Expose
    @SerializedName("ManualPath")
    public String ManualPath;

    @Expose
    @SerializedName("AgreementPath")
    public String AgreementPath;

    @Expose
    @SerializedName("PrivacyPath")
    public String PrivacyPath;

    @Expose
    @SerializedName("PricePath")
    public String PricePath;

    @Expose
    @SerializedName("OnlineSalesPath")
    public String OnlineSalesPath;

    @Expose
    @SerializedName("UseLocationForRent")
    public boolean UseLocationForRent = false;

    /**
     * Defaults to 0 when the key is missing. The unit is not fixed in this class.
     */
    @Expose
    @SerializedName("DistanceForRent")
    public int DistanceForRent = 0;

    @Expose
    @SerializedName("AllowSupervisorToTakeBike")
    public boolean AllowSupervisorToTakeBike = false;

    /**
     * Null when the key is missing, unlike the primitive fields, so check it before iterating.
     */
    @Expose
    @SerializedName("SupervisorRoleIds")
    public int[] SupervisorRoleIds;

}
