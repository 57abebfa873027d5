/*
 * One message in a ticket thread, decoded by Gson. Timestamp becomes a Date only if the server's
 * format matches the Gson date settings.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/// <T>Ticket message definition class which is parsed from Json string
public class TicketMessage
{
    @Expose
    @SerializedName("UserId")
    private int UserId=0;

    @Expose
    @SerializedName("UserName")
    public String UserName;

    @Expose
    @SerializedName("Message")
    public String Message;

    @Expose
    @SerializedName("Timestamp")
    public Date Timestamp;
}
