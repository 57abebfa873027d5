/*
 * Maps the integer station codes 0–3 to enum constants and to localised labels. A static map
 * filled once, when the enum loads, gives valueOf(int) a lookup by code, and getDesc chooses a
 * string resource from that code.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.R;

import java.util.HashMap;
import java.util.Map;

public enum StationStatus
{
    Null(0),Fail(1),Close(2),Open(3);

    private static Map map = new HashMap<>();
    private int value;

    StationStatus(int value) {
        this.value = value;
    }

    static {
        for (StationStatus type : StationStatus.values()) {
            map.put(type.value, type);
        }

    }

    /**
     * Returns null for any code outside 0–3, because the map has no entry for it.
     */
    public static StationStatus valueOf(int type) {
        return (StationStatus) map.get(type);
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        switch (value) {
            case 0:
               return MainActivity.getActivity().getResources().getString(R.string.undefined);
            case 1:
                return MainActivity.getActivity().getResources().getString(R.string.faulty);
            case 2:
                return MainActivity.getActivity().getResources().getString(R.string.closed);
           // Of the constants, only Open (3) reaches this branch.
           default:
               return MainActivity.getActivity().getResources().getString(R.string.opened);
        }
    }
}
