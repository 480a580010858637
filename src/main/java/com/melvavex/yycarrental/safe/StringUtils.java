package com.melvavex.yycarrental.safe;

/**
 * 字符串判断工具
 */
public class StringUtils {

    /**
     * True when the text has at least one character that is not whitespace. For example, "k1"
     * gives true; null, "" and "  " give false.
     */
    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }
}
