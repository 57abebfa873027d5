/*
 * Maps the integer ParkStatus code in station JSON to a constant: Bicycle.getParkStatus looks its
 * stored code up through valueOf, and getValue gives the code back.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import java.util.HashMap;
import java.util.Map;

public enum ParkStatus
{
    Normal(0),Fail(1);

    /**
     * A raw Map, so valueOf casts what it finds; the int argument boxes to the same Integer keys
     * put here.
     */
    private static Map map = new HashMap<>();
    private int value;

    ParkStatus(int value) {
        this.value = value;
    }

    static {
        for (ParkStatus type : ParkStatus.values()) {
            map.put(type.value, type);
        }
    }

    /**
     * Returns null for a code with no constant.
     */
    public static ParkStatus valueOf(int type) {
        return (ParkStatus) map.get(type);
    }

    public int getValue() {
        return value;
    }
}
