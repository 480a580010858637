/*
 * Sends a signed POST request with xUtils. A builder collects query parameters, an optional body,
 * files and byte arrays, a read timeout and a callback. doRequest then adds a timestamp, moves
 * userId and app_token into headers, adds version, model and app-type headers, signs the remaining
 * parameters and sends them. The map given to addHttpPostParams is the same object doRequest
 * edits, so the caller's map ends up with timestamp and sign added and userId and app_token
 * removed. The callback is required and is told the URL, timestamp and user.
 */
package com.melvavex.yycarrental.network;

import android.text.TextUtils;

import com.melvavex.yycarrental.YoYoApplication;
import com.melvavex.yycarrental.safe.DefaultKey;
import com.melvavex.yycarrental.safe.TokenUtil;
import com.melvavex.yycarrental.utils.Constant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpPostRequest {

    private String uri;

    private Map<String, String> httpPostParams;
    private Map<String, File> httpPostFileParams;
    private Map<String, String> httpPostBodyParams;
    private Map<String, byte[]> httpPostarrParams;

    private NetWorkCallBack callback;

    /**
     * Default of 30 seconds, kept when addReadTimeout receives zero or less.
     */
    private int readTimeout = 30 * 1000;
    private DefaultKey ikey;

    public HttpPostRequest(String url) {

        this.uri = url;

        ikey = new DefaultKey();
    }

    public static HttpPostRequest load(String url) {
        return new HttpPostRequest(url);
    }

    public HttpPostRequest addCallback(NetWorkCallBack callback) {
        this.callback = callback;
        return this;
    }

    public HttpPostRequest addHttpPostBodyMap(Map<String, String> params) {
        httpPostBodyParams = params;
        return this;
    }

    public HttpPostRequest addHttpFileParams(Map<String, File> params) {
        httpPostFileParams = params;
        return this;
    }

    public HttpPostRequest addHttpbytearrParams(Map<String, byte[]> params) {
        httpPostarrParams = params;
        return this;
    }

    public HttpPostRequest addHttpPostParams(Map<String, String> params) {

        httpPostParams = params;
        return this;
    }

    /**
     * Only positive values replace the default. addReadTimeout(0), which the manager passes for
     * most calls, keeps 30000 ms, while 60000 sets one minute.
     */
    public HttpPostRequest addReadTimeout(int timeout) {
        if (timeout > 0) {
            readTimeout = timeout;
        }
        return this;
    }

    public void doRequest() {

        RequestParams params = new RequestParams(uri);
        params.setConnectTimeout(30 * 1000);
        params.setReadTimeout(readTimeout);
        params.setMethod(HttpMethod.POST);

        // A null map is replaced so that timestamp and sign can still be added.
        if (httpPostParams == null) {
            httpPostParams = new HashMap<>();
        }

        String timestamp = UrlRequestStringUtils.getCurrentTimeStamp();
        httpPostParams.put("timestamp", timestamp);

        // userId moves to a header before signing, so it is neither signed nor sent as a query
        // parameter; the callback still receives it.
        if (httpPostParams.containsKey("userId")) {
            String userId = httpPostParams.get("userId");
            params.addHeader("userId", userId);
            httpPostParams.remove("userId");
            callback.setRequestUserId(userId);
        }

        if (httpPostParams.containsKey("app_token")) {
            String appToken = httpPostParams.get("app_token");
            params.addHeader("app_token", appToken);
            httpPostParams.remove("app_token");
        }

        // The header falls back from the cached constant to the application's version code, and to
        // an empty value when both are zero or less.
        if (Constant.CurVersionCode > 0) {
            params.addHeader("intelnalVersion", String.valueOf(Constant.CurVersionCode));
        } else {
            int versionCode = YoYoApplication.getVersionCode();
            if (versionCode > 0) {
                params.addHeader("intelnalVersion", String.valueOf(versionCode));
            } else {
                params.addHeader("intelnalVersion", "");
            }
        }

        if (!TextUtils.isEmpty(Constant.CurVersionName)) {
            params.addHeader("formalVersion", Constant.CurVersionName);
        } else {
            params.addHeader("formalVersion", YoYoApplication.getVersionName());
        }

        if (!TextUtils.isEmpty(Constant.CurPhoneModel)) {
            params.addHeader("mobileModel", Constant.CurPhoneModel);
        } else {
            params.addHeader("mobileModel", YoYoApplication.getDeviceModel());
        }

        params.addHeader("appType", "2");

        // 签名认证
        String key = TokenUtil.createSign(ikey, uri, httpPostParams);
        // The signature is computed after timestamp is added and the header fields are removed. It
        // therefore covers exactly the query parameters sent, apart from sign itself, and
        // reordering these steps changes the signed input.
        httpPostParams.put("sign", key);

        // The map always holds at least timestamp and sign here, so multipart and JSON content are
        // always switched on (JSON content off again below when files or bytes are attached).
        for (String k : httpPostParams.keySet()) {
            params.setMultipart(true);
            params.setAsJsonContent(true);
            params.addQueryStringParameter(k, httpPostParams.get(k));
        }

        // Each body value is handed to setBodyContent in turn; the keys themselves are not sent.
        if (httpPostBodyParams != null && !httpPostBodyParams.isEmpty()) {
            for (String k : httpPostBodyParams.keySet()) {
                params.setBodyContent(httpPostBodyParams.get(k));
            }
        }

        if (httpPostFileParams != null && !httpPostFileParams.isEmpty()) {
            // xUtils 3.8 turns every body part into one JSON text while JSON content is on, files too.
            params.setAsJsonContent(false);
            // Each file goes out as a JPEG part named after its key, whatever the file's real
            // type. For example, key avatar becomes avatar.jpg.
            for (String k : httpPostFileParams.keySet()) {
                params.addBodyParameter(k, httpPostFileParams.get(k), "image/jpeg", k + ".jpg");
            }
        }

        // Unlike the file branch, a non-null but empty map still switches multipart on and JSON
        // content off.
        if (httpPostarrParams != null) {
            params.setMultipart(true);
            params.setAsJsonContent(false);
            for (String k : httpPostarrParams.keySet()) {
                String fileName = k + ".jpg";
                params.addBodyParameter(k, httpPostarrParams.get(k), "image/jpeg", fileName);
            }
        }

        // callback
        callback.setRequestUrlAndTimestamp(uri, timestamp);

        // Asynchronous: results arrive through the callback. No Cancelable is kept, so this
        // request cannot be stopped from here.
        x.http().post(params, callback);
    }
}
