package com.brivotor.a2bis.ServerClasses.Model;

///Ticket definition class for posting directly  Json string without parsing

public class TicketRequest
{
    /**
     * The field names are the JSON keys. The empty constructor leaves Type 0 and both texts null.
     */
    public  int  Type;
    public  String Subject;
    public  String Message;
    public  TicketRequest( int type, String subject, String message ) {
        Type=type;
        Subject=subject;
        Message=message;
    }
    public  TicketRequest( ) {
    }
}
