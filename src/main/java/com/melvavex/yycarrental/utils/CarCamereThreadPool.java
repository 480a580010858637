/*
 * Static threading shared by every caller of the car-photo camera. It keeps one repeating focus
 * timer, which each restart replaces, and a fixed thread pool for other background work.
 */
package com.melvavex.yycarrental.utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 车况拍照相机用的线程：一个定时自动对焦任务和一个执行拍照等耗时操作的线程池
 */
public class CarCamereThreadPool {

    /*自动对焦间隔，毫秒*/
    private static final long AUTO_FOCUS_INTERVAL = 2000;

    /**
     * One thread per available processor; extra tasks wait in the queue until a thread is free.
     */
    private static final ExecutorService THREAD_POOL = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    private static Timer timerFocus;

    /**
     * Runs the task now and then every 2 s on a timer thread, replacing any earlier focus timer.
     */
    public static synchronized void createAutoFocusTimerTask(final Runnable runnable) {
        // Cancelling first keeps at most one focus timer. Both methods are synchronized on the
        // class, so a restart and a cancel cannot interleave.
        cancelAutoFocusTimer();
        timerFocus = new Timer();
        timerFocus.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the UI thread.
                runnable.run();
            }
        }, 0, AUTO_FOCUS_INTERVAL);
    }

    public static synchronized void cancelAutoFocusTimer() {
        if (timerFocus != null) {
            timerFocus.cancel();
            timerFocus = null;
        }
    }

    public static void execute(Runnable runnable) {
        THREAD_POOL.execute(runnable);
    }
}
