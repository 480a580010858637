/*
 * Entry point for network calls. Each postRequest overload fills missing arguments with null or 0
 * and ends in the full postRequest, which checks connectivity and the URL and then builds an
 * HttpPostRequest. postRequestCancle does the same with HttpPostRequestCancel and returns its
 * handle, and download builds an HttpDownloadFile. With no network the request is not sent, and
 * the user sees either the LoadingHelper's retry view or a short toast; the callback is not told.
 */
package com.melvavex.yycarrental.network;

import android.text.TextUtils;

import com.melvavex.yycarrental.utils.ToastUtil;

import java.io.File;
import java.util.Map;

import org.xutils.common.Callback;

public class HttpRequestManager {

    /**
     * An empty URL drops the request silently, with no feedback and no callback. A readTime of 0
     * or less keeps the 30 second default.
     */
    public static void postRequest(LoadingHelper loadingHelper, String url, Map<String, String> httpPostParams,
                                   Map<String, File> fileParams,
                                   Map<String, byte[]> byteArrParams,
                                   int readTime, Map<String, String> bodyParams, NetWorkCallBack callback) {
        if (NetworkInfoManager.isNetConnected()) {
            if (!TextUtils.isEmpty(url)) {
                HttpPostRequest.load(url)
                        .addHttpPostParams(httpPostParams)
                        .addHttpFileParams(fileParams)
                        .addHttpbytearrParams(byteArrParams)
                        .addReadTimeout(readTime)
                        .addHttpPostBodyMap(bodyParams)
                        .addCallback(callback)
                        .doRequest();
            }
        } else {
            // A page with a LoadingHelper shows its no-network view, which lets the user retry;
            // otherwise a centred toast appears.
            if (loadingHelper != null) {
                loadingHelper.showNoWifi();
            } else {
                ToastUtil.showShortCenter("网络未连接");
            }
        }
    }

    public static void postRequest(LoadingHelper loadingHelper, String url, Map<String, String> httpPostParams,
                                   NetWorkCallBack callback) {
        // Passes 0 for readTime, so the request uses HttpPostRequest's 30 second read timeout.
        postRequest(loadingHelper, url, httpPostParams, null, null, 0, null, callback);
    }

    public static void postRequest(String url, Map<String, String> httpPostParams,
                                   NetWorkCallBack callback) {
        postRequest(null, url, httpPostParams, callback);
    }

    public static void postRequest(String url, Map<String, String> httpPostParams,
                                   Map<String, File> fileParams,
                                   NetWorkCallBack callback) {
        postRequest(null, url, httpPostParams, fileParams, null, 0, null, callback);
    }

    public static void postRequest(String url,
                                   Map<String, String> httpPostParams,
                                   int readTime,
                                   NetWorkCallBack callback) {
        postRequest(null, url, httpPostParams, null, null, readTime, null, callback);
    }

    public static Callback.Cancelable postRequestCancle(LoadingHelper loadingHelper, String url, Map<String, String> httpPostParams,
                                                        NetWorkCallBack callback) {
        if (NetworkInfoManager.isNetConnected()) {
            if (!TextUtils.isEmpty(url)) {
                return HttpPostRequestCancel.load(url)
                        .addHttpPostParams(httpPostParams)
                        .addCallback(callback)
                        .doRequest();
            }
        } else {
            if (loadingHelper != null) {
                loadingHelper.showNoWifi();
            } else {
                ToastUtil.showShortCenter("网络未连接");
            }
        }
        // Null means nothing was sent, either because the device is offline or because the URL is
        // empty, so callers must check for null before cancelling.
        return null;
    }

    public static Callback.Cancelable postRequestCancle(String url, Map<String, String> httpPostParams,
                                                        NetWorkCallBack callback) {
        return postRequestCancle(null, url, httpPostParams, callback);
    }

    /**
     * Skips the connectivity check and keeps the defaults of resume on and rename off.
     */
    public static void download(String url, String savePath, NetworkDownloadCallback callback) {
        HttpDownloadFile.load(url)
                .save(savePath)
                .addCallback(callback)
                .download();
    }

}
