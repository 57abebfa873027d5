/*
 * A user profile decoded by Gson and stored through Functions under refSetting and refUser. It
 * also holds a list of active actions, which has no @Expose. Unlike Token.load, User.load can
 * return null: both when the read fails and when nothing is stored, if the read yields null. Code
 * that calls it must check.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import android.app.Activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class User
{
    @Expose
    @SerializedName("UserId")
    private int id;
    @Expose
    @SerializedName("Name")
    private String userName;
    @Expose
    @SerializedName("FirstName")
    private String firstName;
    @Expose
    @SerializedName("LastName")
    private String lastName;
    @Expose
    @SerializedName("PhoneNumber")
    private String phoneNumber;
    @Expose
    @SerializedName("Email")
    public String Email;
    @Expose
    @SerializedName("IdentityNo")
    private String identityNo;
    /**
     * Starts at 2 and keeps that value when the JSON lacks Gender; the meaning of 2 is not defined
     * here.
     */
    @Expose
    @SerializedName("Gender")
    private int gender = 2;
    @Expose
    @SerializedName("Address")
    public String Address;
    @Expose
    @SerializedName("BirthDate")
    public Date Birthdate;

    @Expose
    @SerializedName("UserRoleId")
    public int UserRoleId;

    private List<Action> activeActions;


    public void save(Activity activity) {
        try {
            Functions.writeSharedReference(activity, Functions.refSetting, Functions.refUser, this);
        }
        catch (Exception e) {
            tMessage.show(MainActivity.getActivity(), e.getMessage(), tMessage.MessageType.Error);
        }
    }

    public static User load(Activity activity) {
        try {
            return Functions.readSharedReference(activity, Functions.refSetting, Functions.refUser, User.class);
        }
        catch (Exception e) {
            tMessage.show(MainActivity.getActivity(), e.getMessage(), tMessage.MessageType.Error);
        }
        return null;
    }

    public int getId() { return id; }

    public void setId(int userID) {
        this.id = userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    /**
     * Creates the list on first use, so this getter never returns null; the list it returns can be
     * changed by the caller.
     */
    public List<Action> getActiveActions() {
        if (activeActions == null)
            activeActions = new ArrayList<>();
        return activeActions;
    }

    public Action getActiveAction(int index) {
        // Returns null when the list is missing or index >= size. A negative index passes the size
        // check, and get then throws.
        return (activeActions != null && activeActions.size()>index) ? activeActions.get(index):null;

    }

    public void setActiveActions(List<Action> activeActions) {
        this.activeActions = activeActions;
    }

    /**
     * Each call adds one to every action's counter before reading the counter at index. With two
     * actions and index 1, both advance and the second one's count is returned. Two calls in a row
     * therefore add two to each counter.
     */
    public long getAndCountCalcSeconds(int index) {
        if (activeActions == null) return 0;
        for (Action action : activeActions) action.incCalcElapsedSecond();
       return (activeActions.size()>index) ? activeActions.get(index).getCalcElapsedSecond():0;
    }

}
