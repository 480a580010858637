/*
 * Forwards xUtils file-download callbacks to the abstract do* methods and also acts as a
 * Cancelable for the request. Cancel requests go to the handle passed to setCancelable. onSuccess
 * and onError hold a lock on the class object, so doSuccess and doFailed of different instances
 * never overlap. Cancellation calls no subclass method.
 */
package com.melvavex.yycarrental.network;

import java.io.File;

import org.xutils.common.Callback;

/** 下载文件的通用实现类 */
public abstract class NetworkDownloadCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>,
        Callback.Cancelable {
    /** 取消请求 */
    private Callback.Cancelable cancelable;
    /** 是否取消 */
    private boolean cancelled = false;

    /**
     * Must be given the request's handle before cancel can stop the transfer; without it, cancel
     * only sets the flag.
     */
    public void setCancelable(final Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
        doStarted();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        doLoading(total, current, isDownloading);//调用子类方法
    }

    @Override
    public void onSuccess(File result) {
        synchronized (NetworkDownloadCallback.class) {
            doSuccess(result);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        synchronized (NetworkDownloadCallback.class) {
            doFailed();
        }
    }

    /**
     * 用户取消调用
     *
     * @param cex
     */
    @Override
    public void onCancelled(Callback.CancelledException cex) {
        synchronized (NetworkDownloadCallback.class) {
        }
    }

    @Override
    public void onFinished() {
        // Resets the flag at the end of every request, so isCancelled reports false afterwards
        // even if the request was cancelled.
        this.cancelled = false;
    }

    @Override
    public void cancel() {
        // Set before forwarding, so isCancelled is true even when no handle was supplied.
        this.cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();//【重要】调用原先方法实现真正的关闭
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public abstract void doStarted();

    public abstract void doLoading(long total, long current, boolean isDownloading);

    public abstract void doSuccess(File result);

    public abstract void doFailed();
}
