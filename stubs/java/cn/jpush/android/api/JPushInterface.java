// Stand-in for the JPush Android client's JPushInterface: whether push is stopped, kept in the client's
// own preferences so that it lasts across restarts, as the client keeps it. See README.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
    private static final String STOPPED = "push_stopped";

    public static void stopPush(Context context) {
        preferences(context).edit().putBoolean(STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        preferences(context).edit().putBoolean(STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return preferences(context).getBoolean(STOPPED, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_client", Context.MODE_PRIVATE);
    }
}
