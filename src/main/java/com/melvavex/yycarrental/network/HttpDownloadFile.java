/*
 * Downloads a URL to a file with xUtils through a small builder. load sets the URL, the add and
 * save calls set options, and download starts an asynchronous GET. Resume is on and renaming is
 * off unless changed. The Cancelable that xUtils returns is handed to the callback, so that object
 * is the only handle for stopping the transfer.
 */
package com.melvavex.yycarrental.network;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpDownloadFile {

    private String path;
    private String mUrl;

    private boolean isAutoResume = true;
    private boolean isAutoRename = false;

    private NetworkDownloadCallback callback;

    public HttpDownloadFile(String mUrl) {
        this.mUrl = mUrl;
    }

    public static HttpDownloadFile load(String mUrl) {
        return new HttpDownloadFile(mUrl);
    }

    public HttpDownloadFile addAutoResume(boolean isAutoResume) {
        this.isAutoResume = isAutoResume;
        return this;
    }

    public HttpDownloadFile addAutoRename(boolean isAutoRename) {
        this.isAutoRename = isAutoRename;
        return this;
    }

    public HttpDownloadFile save(String path) {
        this.path = path;
        return this;
    }

    public HttpDownloadFile addCallback(NetworkDownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * addCallback must be called first. The callback is used without a null check, both as the
     * listener and to receive the Cancelable.
     */
    public void download() {

        RequestParams params = new RequestParams(mUrl);
        params.setAutoResume(isAutoResume);
        params.setAutoRename(isAutoRename);
        params.setSaveFilePath(path);
        params.setCancelFast(true);

        // Asks the server to close the connection after the transfer instead of keeping it open.
        params.addHeader("Connection", "close");

        Callback.Cancelable cancelable = x.http().get(params, callback);
        callback.setCancelable(cancelable);
    }
}
