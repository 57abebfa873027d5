/*
 * Maps the integer BikeStatus code in station JSON to a constant and back: Bicycle.getBikeStatus
 * reads its stored code through valueOf, and Bicycle's constructor stores getValue.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import java.util.HashMap;
import java.util.Map;

public enum BikeStatus
{
    Normal(0),Fail(1);

    private static Map map = new HashMap<>();
    private int value;

    BikeStatus(int value) {
        this.value = value;
    }

    static {
        for (BikeStatus type : BikeStatus.values()) {
            map.put(type.value, type);
        }
    }

    /**
     * Returns null for a code with no constant.
     */
    public static BikeStatus valueOf(int type) {
        // A code with no constant, such as 2, finds no key and gives null.
        return (BikeStatus) map.get(type);
    }

    public int getValue() {
        return value;
    }
}
