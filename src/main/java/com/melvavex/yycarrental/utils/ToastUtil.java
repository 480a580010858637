package com.melvavex.yycarrental.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.melvavex.yycarrental.YoYoApplication;

/**
 * 短时提示。Shown with the application context, so a toast outlives the screen that showed it.
 * Callable from any thread: off the main thread the toast is posted to it. Empty text shows nothing.
 */
public class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 屏幕中间显示
     */
    public static void showShortCenter(String msg) {
        show(msg, Gravity.CENTER);
    }

    /**
     * 屏幕底部显示（系统默认位置）
     */
    public static void showShortBottom(String msg) {
        show(msg, -1);
    }

    private static void show(final String msg, final int gravity) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    show(msg, gravity);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(YoYoApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
