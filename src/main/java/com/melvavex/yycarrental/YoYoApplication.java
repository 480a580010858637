/*
 * Keeps a static handle to the running Application, set in onCreate, plus a weak handle to
 * whichever Activity last registered itself, and answers device model and version queries from
 * them.
 */
package com.melvavex.yycarrental;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.xutils.x;

import java.lang.ref.WeakReference;

/**
 * 应用入口：初始化xUtils，保存当前界面和版本信息
 */
public class YoYoApplication extends Application {

    private static YoYoApplication mInstance;
    /**
     * Weak so that a finished Activity can be collected; getCurActivity then gives null, as it
     * does before any setCurActivity call.
     */
    private static WeakReference<Activity> curActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        x.Ext.init(this);
    }

    public static YoYoApplication getInstance() {
        return mInstance;
    }

    public static void setCurActivity(Activity activity) {
        curActivity = new WeakReference<>(activity);
    }

    public static Activity getCurActivity() {
        return curActivity == null ? null : curActivity.get();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Before onCreate has run, mInstance is null and this call throws; the catch turns
            // that into null, so the version getters give 0 and "".
            return mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
