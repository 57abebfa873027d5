/*
 * Maps the integer ticket status codes 0–5 to enum constants and to localised labels. A static map
 * filled when the enum loads backs valueOf(int), and getDesc chooses a string resource by code.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.R;

import java.util.HashMap;
import java.util.Map;

///Enum Ticket Status
public enum TicketStatus
{
    /**
     * Codes run from 0 to 5 in declaration order; each one is a key in the map below.
     */
    Undefined(0),NewTicket(1),WaitingResponse(2),Answered(3),Completed(4),AutoClosed(5);

    private static Map map = new HashMap<>();
    private int value;

    TicketStatus(int value) {
        this.value = value;
    }

    static {
        for (TicketStatus Sts : TicketStatus.values()) {
            map.put(Sts.value, Sts);
        }

    }

    /**
     * Returns null, without throwing, for a code that has no constant, e.g. 6 or -1.
     */
    public static TicketStatus valueOf(int Sts) {
        return (TicketStatus) map.get(Sts);
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        switch (value) {
            case 0:
                return MainActivity.getActivity().getResources().getString(R.string.undefined);
            case 1:
                return MainActivity.getActivity().getResources().getString(R.string.new_ticket);
            case 2:
                return MainActivity.getActivity().getResources().getString(R.string.waiting_response);
            case 3:
                return MainActivity.getActivity().getResources().getString(R.string.answered);
            case 4:
                return MainActivity.getActivity().getResources().getString(R.string.completed);
            case 5:
                return MainActivity.getActivity().getResources().getString(R.string.auto_closed);
            // Codes 0–5 each have a case above; this branch labels any other value as a new
            // ticket.
            default:
                return MainActivity.getActivity().getResources().getString(R.string.new_ticket);
        }
    }
}
