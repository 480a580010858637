// Stand-in for the Baidu OCR SDK's CameraThreadPool: runs tasks on a background thread. See README.
package com.baidu.ocr.ui.camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CameraThreadPool");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /** The SDK's camera view sets an auto-focus timer; nothing here does, so there is none to cancel. */
    public static void cancelAutoFocusTimer() {
    }
}
