/*
 * Describes the tenant the app works with, as decoded by Gson, together with a TenantInfo holder.
 * save stores the whole object through Functions.writeSharedReference under refSetting and
 * refTenant, and load reads it back from the same keys. Both methods catch any exception and show
 * its message in a long Toast on MainActivity's activity, not on the activity passed in.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.Utils.Functions;

public class Tenant{

    @Expose
    @SerializedName("Id")
    private int id=0;

    @Expose
    @SerializedName("ClientApiPath")
    public String ClientApiPath;

    @Expose
    @SerializedName("Definition")
    public String Definition;

    @Expose
    @SerializedName("Address")
    public String Address;

    @Expose
    @SerializedName("PhoneNumber")
    public String PhoneNumber;

    @Expose
    @SerializedName("Thumbnail")
    private String thumbnail;

    @Expose
    @SerializedName("DataVersion")
    private String version;

    @Expose
    @SerializedName("BaseUrl")
    private String baseUrl;

    @Expose
    @SerializedName("Logo")
    private String logo;

    @Expose
    @SerializedName("LogoBanner")
    private String logoBanner;

    @Expose
    @SerializedName("BannerBackColor")
    private String bannerBackColor;

    public TenantInfo tenantInfo;

    public String getDefinition() {
        return Definition;
    }


    public int getId() {
        return id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogoBanner() {
        return logoBanner;
    }

    public String getBannerBackColor() {
        return bannerBackColor;
    }


    /**
     * A failure is only shown to the user and then swallowed, so the caller cannot tell whether
     * the write happened.
     */
    public void save(Activity activity) {
        try {
            Functions.writeSharedReference(activity, Functions.refSetting, Functions.refTenant, this);
        }
        catch (Exception e) {
            Toast.makeText(MainActivity.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Has three outcomes: the stored tenant; a fresh Tenant with id 0 and null strings when the
     * read gives null; or null when the read throws.
     */
    public static Tenant load(Activity activity) {
        try {
            Tenant t = Functions.readSharedReference(activity, Functions.refSetting, Functions.refTenant, Tenant.class);
            if(t == null) return new Tenant();
            return t;
        }
        catch (Exception e) {
            Toast.makeText(MainActivity.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return null;
    }

}
