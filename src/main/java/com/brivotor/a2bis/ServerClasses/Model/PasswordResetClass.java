package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

///Forgotten password submitted to server: first the identity alone (the request that sends the
///SMS code), then with the new password and that code
public class PasswordResetClass
{
    @Expose
    @SerializedName("Identity")
    private String Identity;

    @Expose
    @SerializedName("Password")
    private String Password;

    @Expose
    @SerializedName("SmsCode")
    private String SmsCode;

    public PasswordResetClass(String identity, String password, String smsCode) {
        Identity = identity;
        Password = password;
        SmsCode = smsCode;
    }
}
