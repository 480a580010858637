package com.melvavex.yycarrental.safe;

import java.util.Map;
import java.util.TreeMap;

/**
 * 参数Map工具
 */
public class MapUtil {

    /**
     * Returns a copy ordered by key in ascending (String.compareTo) order, which is the order the
     * parameters are signed in. For example {timestamp=1, orderId=2} gives {orderId=2, timestamp=1}.
     */
    public static Map<String, String> sortAsc(Map<String, String> map) {
        Map<String, String> sorted = new TreeMap<>();
        if (map != null) {
            sorted.putAll(map);
        }
        return sorted;
    }
}
