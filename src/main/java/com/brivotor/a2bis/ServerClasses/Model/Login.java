package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

///Login submitted to server: a password grant, or a refresh_token grant when renewing the token
public class Login
{
    @Expose
    @SerializedName("Identity")
    private String Identity;

    @Expose
    @SerializedName("Password")
    private String Password;

    @Expose
    @SerializedName("RefreshToken")
    private String RefreshToken;

    /**
     * "password" unless setGrantType changes it (ApiClient sets "refresh_token").
     */
    @Expose
    @SerializedName("GrantType")
    private String GrantType = "password";

    public Login(String identity, String password) {
        Identity = identity;
        Password = password;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }

    public void setGrantType(String grantType) {
        GrantType = grantType;
    }
}
