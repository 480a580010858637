// Stand-in for the WeChat open SDK's WXAPIFactory together with WeChat itself (billing): no payment
// is made. Each PayReq is answered "cancelled" (errCode -2), unless a test has set another code, by
// starting the app's <package>.wxapi.WXPayEntryActivity as WeChat does, with the answer in its
// intent for handleIntent. See README.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";
    private static final int CANCELLED = -2;
    private static volatile int payErrCode = CANCELLED;

    public static IWXAPI createWXAPI(Context context, String appId) {
        final Context appContext = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (req == null || TextUtils.isEmpty(req.prepayId)) {
                    return false;
                }
                String packageName = appContext.getPackageName();
                Intent intent = new Intent().setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, payErrCode);
                intent.putExtra(EXTRA_EXT_DATA, req.extData);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, CANCELLED);
                resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /**
     * For tests only: the errCode every later payment answers, 0 for paid, -1 for failed; -2
     * (cancelled) is the default.
     */
    public static void setPayErrCodeForTest(int errCode) {
        payErrCode = errCode;
    }
}
