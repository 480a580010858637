/*
 * Receives WeChat's answer to a payment, turns it into a local broadcast, and closes straight
 * away. handleIntent decodes the launch intent and calls onResp, which uses the extData string set
 * when the payment was started as the broadcast action and puts the result code in the int extra
 * wxErrCode.
 */
package com.melvavex.yycarrental.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把结果码以本地广播 extData（com.wxCallback.界面名）发给发起支付的界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No app id is passed here, only the handler that gets the decoded response.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses that name a target are forwarded; an empty extData means the
        // result is dropped without any notice.
        if (resp instanceof PayResp && !TextUtils.isEmpty(((PayResp) resp).extData)) {
            Intent intent = new Intent(((PayResp) resp).extData);
            intent.putExtra("wxErrCode", resp.errCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
