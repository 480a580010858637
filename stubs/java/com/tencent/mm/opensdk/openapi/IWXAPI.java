// Stand-in for the WeChat open SDK's IWXAPI (billing): the calls the app makes to start a payment
// and to read WeChat's answer. See WXAPIFactory and README.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands the request to WeChat; true when it was sent. */
    boolean sendReq(PayReq req);

    /** Reads WeChat's answer from the intent that started the app's entry screen; false when it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
