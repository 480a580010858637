// Stand-in for the Umeng share SDK's UMShareAPI: no share or sign-in service here. Sign-in reports
// onCancel unless a test has set the platform's user info; whether a platform's app is installed
// is asked of the PackageManager. See README.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> platformInfo = new HashMap<>();
    private static boolean shareSucceeds;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** For tests: the user info getPlatformInfo answers for platform (null: it answers cancelled). */
    public static void setPlatformInfoForTest(SHARE_MEDIA platform, Map<String, String> info) {
        if (info == null) {
            platformInfo.remove(platform);
        } else {
            platformInfo.put(platform, info);
        }
    }

    /** For tests: whether a share answers success (true) or cancelled (false, the default). */
    public static void setShareSucceedsForTest(boolean succeeds) {
        shareSucceeds = succeeds;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String packageName;
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                packageName = "com.tencent.mm";
                break;
            case QQ:
            case QZONE:
                packageName = "com.tencent.mobileqq";
                break;
            case SINA:
                packageName = "com.sina.weibo";
                break;
            default:
                return true;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Calls onStart now, then onComplete with the test's info or onCancel on the main looper. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> info = platformInfo.get(platform);
        handler.post(() -> {
            if (info != null) {
                listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(info));
            } else {
                listener.onCancel(platform, ACTION_GET_PROFILE);
            }
        });
    }

    /** The stand-in keeps no sign-in on the device, so there is nothing to delete: completes. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        handler.post(() -> listener.onComplete(platform, ACTION_DELETE, new HashMap<>()));
    }

    /** The platform apps' answers would come back here; there are none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops the answers not yet delivered. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    void answerShare(SHARE_MEDIA platform, UMShareListener listener) {
        boolean succeeds = shareSucceeds;
        handler.post(() -> {
            if (succeeds) {
                listener.onResult(platform);
            } else {
                listener.onCancel(platform);
            }
        });
    }
}
