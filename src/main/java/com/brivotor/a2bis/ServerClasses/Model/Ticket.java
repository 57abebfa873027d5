/*
 * A support ticket decoded by Gson, with its type and status kept as raw integers. getStatus and
 * getType turn those integers into enums on every call and store the result in the fields that
 * have no annotations.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

///Ticket definition class which is parsed from Json string

public class Ticket implements Serializable
{
    @Expose
    @SerializedName("Id")
    int Id=0;

    @Expose
    @SerializedName("Subject")
    public String Subject;

    @Expose
    @SerializedName("Type")
     int typeInt;

    @Expose
    @SerializedName("Status")
     int statusInt;

    @Expose
    @SerializedName("OpenTime")
    public Date OpenTime;

    @Expose
    @SerializedName("OpenByName")
    public String OpenByName;

    @Expose
    @SerializedName("CloseByName")
    public String CloseByName;

    TicketStatus ticketStatus;
    TicketType ticketType;



    public int getId() {
        return Id;
    }


    /**
     * Looks the value up anew on each call. For a code with no constant, e.g. 9,
     * TicketStatus.valueOf returns null and that null is returned.
     */
    public TicketStatus getStatus() {
        try {
            this.ticketStatus = TicketStatus.valueOf(statusInt);
        } catch (Exception E) {
            this.ticketStatus = TicketStatus.Undefined;
        }

        return ticketStatus;
    }

    /**
     * Works like getStatus: an unknown code such as 7 gives null from TicketType.valueOf.
     */
    public TicketType getType() {
        try {
            this.ticketType = TicketType.valueOf(typeInt);
        } catch (Exception E) {
            this.ticketType = TicketType.Undefined;
        }

        return ticketType;
    }
}
