/*
 * Gives the current time as a decimal string of milliseconds since the epoch.
 */
package com.melvavex.yycarrental.network;

import java.util.Calendar;

/**
 * 访问URL路径的使用相关工具类
 */
public class UrlRequestStringUtils {

    /**
     * 获取系统当前的时间戳（毫秒）
     */
    public static String getCurrentTimeStamp() {
        // Time zone does not affect the millisecond value.
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.getTimeInMillis());
    }
}
