/*
 * Reports whether Wi-Fi or mobile data is connected, using the ConnectivityManager from the
 * application singleton. Wi-Fi is checked first, then mobile. The result is false when the manager
 * is missing or when neither network info is present and connected.
 */
package com.melvavex.yycarrental.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvavex.yycarrental.YoYoApplication;

/**
 * 网络连接状态的管理类
 */
public class NetworkInfoManager {

    /**
     * 判断网络是否连接
     */
    public static boolean isNetConnected() {
        // Uses the application instance, so callers need no Context of their own.
        ConnectivityManager manager = (ConnectivityManager) YoYoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager != null) {
            NetworkInfo wifaNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A null info means that network type is unavailable, so only the other type is
            // checked.
            if (wifaNetInfo != null) {
                //判断wifi是否连接
                if (wifaNetInfo.isConnected())
                    return true;
                else if (mobileNetInfo != null)
                    //判断手机网络是否连接
                    return mobileNetInfo.isConnected();
                else
                    return false;
            } else if (mobileNetInfo != null) {
                //判断手机网络是否连接
                return mobileNetInfo.isConnected();
            } else
                return false;
        } else {
            return false;
        }
    }

}
