package com.melvavex.yycarrental.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时：start() ticks at once and then every countDownInterval on the main thread, passing the
 * time left, and calls onFinish when it runs out. Unlike android.os.CountDownTimer it also ticks
 * when less than one interval is left, so a 60 s count shows 1 before it finishes. cancel() may be
 * called from onTick.
 */
public abstract class CountDownTimerUtil {

    private static final int MSG = 1;

    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeInFuture;
    private boolean cancelled = false;

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (cancelled) {
                return true;
            }
            long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
                return true;
            }
            long tickStart = SystemClock.elapsedRealtime();
            onTick(millisLeft);
            if (cancelled) {
                return true;
            }
            // The next message comes one interval after this tick started, or when the time runs
            // out if that is sooner; a slow onTick skips to the next interval.
            long delay = Math.min(millisLeft, countDownInterval) - (SystemClock.elapsedRealtime() - tickStart);
            while (delay < 0) {
                delay += countDownInterval;
            }
            handler.sendMessageDelayed(handler.obtainMessage(MSG), delay);
            return true;
        }
    });

    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG);
    }

    /**
     * Starts, or restarts from the full time. A time of 0 or less finishes at once.
     */
    public final synchronized CountDownTimerUtil start() {
        cancelled = false;
        handler.removeMessages(MSG);
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(MSG));
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
