package com.brivotor.a2bis.ServerClasses.Model;

/// <T>Ticket message definition class  for posting directly  Json string without parsing
public class TicketMessageRequest
{
    /**
     * The public field names are the JSON keys. The empty constructor leaves TicketId 0 and
     * Message null.
     */
    public  int  TicketId;
    public  String Message;
    public  TicketMessageRequest( int ticketid, String message ) {

        TicketId=ticketid;
        Message=message;
    }
    public  TicketMessageRequest( ) {
    }
}
