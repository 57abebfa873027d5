/*
 * Holds the access and refresh tokens decoded by Gson from the server and stores them through
 * Functions under refSetting and refToken. load never returns null: if nothing is stored, or the
 * read fails, it falls back to an empty Token.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import android.app.Activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tMessage;

public class Token
{
    @Expose
    @SerializedName("AccessToken")
    private String accessToken;
    @Expose
    @SerializedName("TokenType")
    private String tokenType;
    @Expose
    @SerializedName("RefreshToken")
    private String refreshToken;
    @Expose
    @SerializedName("ValidFor")
    private int ValidFor;


    public void save(Activity activity) {
        try {
            Functions.writeSharedReference(activity, Functions.refSetting, Functions.refToken, this);
        }
        catch (Exception e) {
            tMessage.show(MainActivity.getActivity(), e.getMessage(), tMessage.MessageType.Error);
        }
    }

    public static Token load(Activity activity) {
        try {
            Token t = Functions.readSharedReference(activity, Functions.refSetting, Functions.refToken, Token.class);
            if(t == null) return new Token();
            return t;
        }
        catch (Exception e) {
            tMessage.show(MainActivity.getActivity(), e.getMessage(), tMessage.MessageType.Error);
        }
        return new Token();
    }

    /**
     * Writes "0" to both tokens and saves, so a later load also sees a logged-out state.
     */
    public void logOut(Activity activity )
    {
        accessToken = "0";
        refreshToken = "0";
        save(activity);
    }
    public boolean hasValidToken()
    {
        // Requires a non-null token longer than two characters. The "0" that logOut writes has
        // length 1, so it fails the length test, and so does the null token of a fresh Token.
        return  (accessToken != null && accessToken != "0" && accessToken.length()>2);
    }
    public  String getToken()
    {
        return accessToken;
    }
    public  String getRefreshToken()
    {
        return refreshToken;
    }
}
