/*
 * Maps the integer ticket type codes 0–2 to enum constants and to localised labels. Its static map
 * and getDesc work the same way as in TicketStatus.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.R;

import java.util.HashMap;
import java.util.Map;

public enum TicketType
{
    Undefined(0),FailureReport(1),Other(2);

    private static Map map = new HashMap<>();
    private int value;

    TicketType(int value) {
        this.value = value;
    }

    static {
        for (TicketType Typ : TicketType.values()) {
            map.put(Typ.value, Typ);
        }

    }

    /**
     * Returns null for any code other than 0, 1 or 2, e.g. 3.
     */
    public static TicketType valueOf(int Typ) {
        return (TicketType) map.get(Typ);
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        switch (value) {
            case 0:
                return MainActivity.getActivity().getResources().getString(R.string.undefined);
            case 1:
                return MainActivity.getActivity().getResources().getString(R.string.failure_report);
            case 2:
                return MainActivity.getActivity().getResources().getString(R.string.other);
            // Gives the same label as case 2, so any value outside 0–2 reads as Other.
            default:
                return MainActivity.getActivity().getResources().getString(R.string.other);
        }
    }
}
