/*
 * Holds the five identity fields sent to the server for a registration check, serialised by Gson
 * under the keys named in @SerializedName. The values are fixed by the constructor.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

///Model for registration check submitted to server

public class RegistrationCheck
{
    @Expose
    @SerializedName("IdentityNo") private String IdentityNo;

    @Expose
    @SerializedName("PhoneNumber") private String PhoneNumber;

    @Expose
    @SerializedName("BirthDate") private String BirthDate;

    @Expose
    @SerializedName("FirstName") private String FirstName;

    @Expose
    @SerializedName("LastName") private String LastName;

    /**
     * Takes identity number, phone, birth date, then the names. Swapping two String arguments
     * still compiles but sends wrong values.
     */
    public RegistrationCheck(String identityNo, String phoneNumber, String birthDate, String firstName, String lastName) {
        IdentityNo = identityNo;
        PhoneNumber = phoneNumber;
        BirthDate = birthDate;
        FirstName = firstName;
        LastName = lastName;
    }
}
