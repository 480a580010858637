/*
 * Builds route-planning deep-link URIs for three external map apps and starts them, with helpers
 * that report whether those apps are installed and read this app's label. Each jump method appends
 * the destination, travel mode and coordinate type to a StringBuilder in a fixed order, wraps the
 * result in an intent and swallows any exception from building or starting it. The jump methods do
 * not test installation themselves; isAppInstalled and isInstallMapAPP answer that separately.
 */
package com.melvavex.yycarrental.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：跳转第三方地图导航的处理类
 */
public class JumpMapControl {
    /**
     * These package names serve both to pin the first jump's intent to one app and to test
     * installation.
     */
    public static final String GAODE_MAP_PACKAGE = "com.autonavi.minimap";
    public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    public static final String TENCENT_MAP_PACKAGE = "com.tencent.map";

    /**
     * 高德地图
     *
     * @param importParams 导入参数
     * @param lat          写入dlon的值
     * @param lon          写入dlat的值
     * @param dna          终点名称
     * @param route        路线规划方式（t参数）
     * @param showTypeGD   true时dev=1，false时dev=0
     */
    public static void jumpGaodeMap(Context mContext, String importParams, String lat, String lon, String dna, String route, boolean showTypeGD) {
        //处理闪退的问题
        try {
            StringBuilder uri = new StringBuilder();
            uri.append("amapuri://route/plan?sourceApplication=");
            uri.append(getAPPName(mContext));
            // importParams is appended verbatim right after the app name, so it must carry its own
            // leading "&" and encoding for the query to stay well formed.
            if (!TextUtils.isEmpty(importParams)) {
                uri.append(importParams);
            }
            uri.append("&dlat=").append(lon);
            uri.append("&dlon=").append(lat);
            uri.append("&dname=").append(dna);

            if (showTypeGD) {
                uri.append("&dev=1");
            } else {
                uri.append("&dev=0");
            }
            uri.append("&t=").append(route);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));

            // setPackage limits resolution to that one app; if it is absent, startActivity throws
            // ActivityNotFoundException, which the catch absorbs.
            mIntent.setPackage(GAODE_MAP_PACKAGE);
            mContext.startActivity(mIntent);
        } catch (Exception e) {
            // The exception is only printed and the method returns normally, so the caller gets no
            // signal that the map did not open.
            e.printStackTrace();
        }
    }

    /**
     * 百度地图
     *
     * @param importParams 导入参数
     * @param lat          写在latlng中逗号之后的值
     * @param lon          写在latlng中逗号之前的值
     * @param dna          终点名称
     * @param route        出行方式（mode参数）
     * @param wgs84        是否是wgs84型坐标 true：为wgs84；false：为gcj02型坐标
     */
    public static void jumpBaiduMap(final Context mContext, String importParams, String lat, String lon, String dna, String route, boolean wgs84) {
        //处理闪退的问题
        try {
            StringBuilder uri = new StringBuilder();
            uri.append("baidumap://map/direction?destination=latlng:");
            uri.append(lon).append(",");
            uri.append(lat).append("|name:");
            uri.append(dna);

            if(!TextUtils.isEmpty(importParams)){
                uri.append(importParams);
            }
            uri.append("&mode=");
            uri.append(route);

            if(wgs84){
                uri.append("&coord_type=wgs84");
            }else {
                uri.append("&coord_type=gcj02");
            }
            // Unlike the other two jumps, no action and no package are set, so the target is found
            // from the URI alone.
            Intent intent = new Intent();
            intent.setData(Uri.parse(uri.toString()));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 腾讯地图
     *
     * @param importParams 导入参数
     * @param lat          写在tocoord中逗号之后的值
     * @param lon          写在tocoord中逗号之前的值
     * @param dna          终点名称
     * @param route        出行类型（type参数）
     * @param wgs84        true时coord_type=1，false时coord_type=2
     */
    public static void jumpQQMap(final Context mContext, String importParams, double lat, double lon, String dna, String route, boolean wgs84) {
        try {
            StringBuilder uri = new StringBuilder();
            uri.append("qqmap://map/routeplan?type=");
            uri.append(route);

            if (!TextUtils.isEmpty(importParams)) {
                uri.append(importParams);
            }

            uri.append("&to=").append(dna);
            uri.append("&tocoord=");
            // Joining a double with "" uses Double.toString, so 116.4 becomes "116.4" and 39.0
            // becomes "39.0".
            uri.append(lon + "").append(",");
            uri.append(lat + "");
            if (wgs84) {//是否是wgs84型坐标 true：为wgs84；false：为gcj02型坐标
                uri.append("&coord_type=1");
            } else {
                uri.append("&coord_type=2");
            }
            // referer gets the same label that the first jump sends as sourceApplication.
            uri.append("&referer=").append(getAPPName(mContext));

            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
            mContext.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 单一App地图是否安装
     */
    public static boolean isAppInstalled(Context mContext, String packageName) {
        PackageManager pm = mContext.getPackageManager();
        // Reads the installed package list and tests for an exact, case-sensitive name match.
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        List<String> installedPackagesName = new ArrayList<>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String packageName1 = installedPackages.get(i).packageName;
                installedPackagesName.add(packageName1);
            }
        }
        return installedPackagesName.contains(packageName);
    }

    /**
     * 获取应用名称
     */
    public static String getAPPName(Context mContext) {
        // Looks up this app's own ApplicationInfo by its package name and returns its display
        // label.
        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String appName = (String) pm.getApplicationLabel(applicationInfo);
        return appName;
    }

    /**
     * 判断是否安装地图APP
     */
    public static boolean isInstallMapAPP(Context mContext) {
        // Stops at the first package found, so the installed list may be fetched up to three
        // times.
        return isAppInstalled(mContext, GAODE_MAP_PACKAGE) || isAppInstalled(mContext, BAIDU_MAP_PACKAGE) || isAppInstalled(mContext, TENCENT_MAP_PACKAGE);
    }
}
