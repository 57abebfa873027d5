/*
 * Names the filter codes that HistoryRequest and BalanceHistoryRequest carry. getValue supplies
 * the code sent, and valueOf(int) turns a code back into its constant through the lookup map built
 * once at class load.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import java.util.HashMap;
import java.util.Map;

public enum HistoryFilterType
{
    LastWeek(0),LastMonth(1),SelectedMonth(2);

    private static Map map = new HashMap<>();
    private int value;

    HistoryFilterType(int value) {
        this.value = value;
    }

    static {
        // The keys are the codes 0 to 2, so valueOf(3) or valueOf(-1) finds nothing and returns
        // null.
        for (HistoryFilterType type : HistoryFilterType.values()) {
            map.put(type.value, type);
        }
    }

    /**
     * Returns null for a code with no constant.
     */
    public static HistoryFilterType valueOf(int type) {
        return (HistoryFilterType) map.get(type);
    }

    public int getValue() {
        return value;
    }
}
