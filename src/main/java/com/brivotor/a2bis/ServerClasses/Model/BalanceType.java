/*
 * Translates between the integer BalanceType codes in server JSON and enum constants:
 * Balance.getBalanceType looks a stored code up through valueOf, and getValue gives the code back
 * for BalanceHistoryRequest.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import java.util.HashMap;
import java.util.Map;

public enum BalanceType
{
    Null(0),Account(1),CCard(2),CityCard(3),Transport(4);

    /**
     * Filled in the static block below because an enum constructor may not touch a non-constant
     * static field.
     */
    private static Map map = new HashMap<>();
    private int value;

    BalanceType(int value) {
        this.value = value;
    }

    static {
        for (BalanceType type : BalanceType.values()) {
            map.put(type.value, type);
        }
    }

    /**
     * Returns null for a code with no constant.
     */
    public static BalanceType valueOf(int type) {
        return (BalanceType) map.get(type);
    }

    public int getValue() {
        return value;
    }
}
