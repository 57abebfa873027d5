/*
 * Request body for a password change that carries the old and new password. Both values are set
 * once in the constructor, and the class has no getters or setters.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

///Password change of the logged-in user submitted to server
public class PasswordChangeClass
{
    @Expose
    @SerializedName("OldPassword")
    private String OldPassword;

    @Expose
    @SerializedName("NewPassword")
    private String NewPassword;

    public PasswordChangeClass(String oldPassword, String newPassword) {
        OldPassword = oldPassword;
        NewPassword = newPassword;
    }
}
