/*
 * Carries the fields of a sign-up request for Gson, with each JSON key fixed by @SerializedName,
 * so renaming a Java field leaves the wire format unchanged. The constructor fills every field at
 * once. Afterward only the SMS password can change, through SetSmsPassword, and no field has a
 * getter.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

///Model for user registration submitted to server

public class Registration
{
    @Expose
    @SerializedName("IdentityNo") private String IdentityNo;

    @Expose
    @SerializedName("FirstName") private String FirstName;

    @Expose
    @SerializedName("LastName") private String LastName;

    /**
     * Sent as a plain integer; no range for it is checked here.
     */
    @Expose
    @SerializedName("Gender") private int Gender;

    @Expose
    @SerializedName("PhoneNumber") private String PhoneNumber;

    @Expose
    @SerializedName("Email") private String Email;

    /**
     * Kept as a String, so the date format is whatever the caller passes; nothing here parses it.
     */
    @Expose
    @SerializedName("BirthDate") private String BirthDate;

    @Expose
    @SerializedName("Address") private String Address;

    @Expose
    @SerializedName("Password") private String Password;

    @Expose
    @SerializedName("SmsPassword") private String SmsPassword;

    @Expose
    @SerializedName("DeviceID") private String DeviceID;

    @Expose
    @SerializedName("LicenceAgreement") private boolean LicenceAgreement;

    @Expose
    @SerializedName("DataProcessPermission")   private boolean DataProcessPermission;

    public Registration(String identityNo, String firstName, String lastName, int gender, String phoneNumber, String email, String birthDate, String address, String password, String smsPassword, String deviceID, boolean licenceAgreement, boolean dataProcessPermission) {
        IdentityNo = identityNo;
        FirstName = firstName;
        LastName = lastName;
        Gender = gender;
        PhoneNumber = phoneNumber;
        Email = email;
        BirthDate = birthDate;
        Address = address;
        Password = password;
        SmsPassword = smsPassword;
        DeviceID = deviceID;
        LicenceAgreement = licenceAgreement;
        DataProcessPermission = dataProcessPermission;
    }

    /**
     * The only mutator. It replaces the value the constructor set and leaves every other field as
     * built.
     */
    public void SetSmsPassword(String smsPassword) {
        SmsPassword = smsPassword;
    }
}
