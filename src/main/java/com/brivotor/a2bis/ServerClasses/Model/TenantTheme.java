/*
 * Holds a tenant's branding values decoded by Gson. Here id is read from the TenantId key, not
 * from Id.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TenantTheme
{
    @Expose
    @SerializedName("TenantId")
    private int id= 0;

    @Expose
    @SerializedName("Thumbnail")
    private String thumbnail;

    @Expose
    @SerializedName("Logo")
    private String logo;

    @Expose
    @SerializedName("LogoBanner")
    private String logoBanner;

    /**
     * Kept as the server's string; nothing here parses it as a colour.
     */
    @Expose
    @SerializedName("BannerBackColor")
    private String bannerBackColor;


    public String getLogo() {
        return logo;
    }

    public String getLogoBanner() {
        return logoBanner;
    }

    public String getBannerBackColor() {
        return bannerBackColor;
    }
}
