/*
 * Sends a signed POST like HttpPostRequest but returns the xUtils Cancelable so the caller can
 * abort it. It takes only query parameters: there is no body, no files, no byte arrays and no
 * adjustable timeout. Connect and read timeouts are both fixed at 12 seconds, with fast
 * cancellation on. The caller's map is edited in place, gaining timestamp and sign and losing
 * userId, and the callback must be set before doRequest.
 */
package com.melvavex.yycarrental.network;

import android.text.TextUtils;

import com.melvavex.yycarrental.YoYoApplication;
import com.melvavex.yycarrental.safe.DefaultKey;
import com.melvavex.yycarrental.safe.TokenUtil;
import com.melvavex.yycarrental.utils.Constant;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpPostRequestCancel {

    private String uri;
    private DefaultKey ikey;

    private Map<String, String> httpPostParams;
    private NetWorkCallBack callback;

    public HttpPostRequestCancel(String url) {

        this.uri = url;
        ikey = new DefaultKey();
    }

    public static HttpPostRequestCancel load(String url) {
        return new HttpPostRequestCancel(url);
    }

    public HttpPostRequestCancel addCallback(NetWorkCallBack callback) {
        this.callback = callback;
        return this;
    }

    public HttpPostRequestCancel addHttpPostParams(Map<String, String> params) {

        httpPostParams = params;
        return this;
    }

    public Callback.Cancelable doRequest() {
        RequestParams params = new RequestParams(uri);
        params.setConnectTimeout(12 * 1000);
        params.setReadTimeout(12 * 1000);
        params.setCancelFast(true);
        params.setMethod(HttpMethod.POST);

        if (httpPostParams == null) {
            httpPostParams = new HashMap<>();
        }

        String timestamp = UrlRequestStringUtils.getCurrentTimeStamp();
        httpPostParams.put("timestamp", timestamp);

        // Only userId moves to a header here. An app_token entry stays in the map, is signed, and
        // goes out as a query parameter.
        if (httpPostParams.containsKey("userId")) {
            String userId = httpPostParams.get("userId");
            params.addHeader("userId", userId);
            httpPostParams.remove("userId");
            callback.setRequestUserId(userId);
        }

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
        // Signed after the timestamp is added and userId removed, so the signature covers exactly
        // the query parameters sent, apart from sign.
        httpPostParams.put("sign", key);

        // JSON content is never switched on here, so every parameter goes out as a query string
        // with multipart set.
        for (String k : httpPostParams.keySet()) {
            params.setMultipart(true);
            params.addQueryStringParameter(k, httpPostParams.get(k));
        }

        // callback
        callback.setRequestUrlAndTimestamp(uri, timestamp);

        // The returned handle can stop the request, and cancel-fast lets that abort the connection
        // promptly.
        return x.http().post(params, callback);
    }

}
