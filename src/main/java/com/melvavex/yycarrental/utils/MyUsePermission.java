/*
 * Holds arrays of permission names that are requested together as one group.
 */
package com.melvavex.yycarrental.utils;

import android.Manifest;

/**
 * 应用申请的权限组
 */
public class MyUsePermission {

    public static final class Group {
        /*定位：精确与大致位置*/
        public static final String[] LOCATION = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
    }
}
