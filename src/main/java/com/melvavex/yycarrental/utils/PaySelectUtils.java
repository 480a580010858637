package com.melvavex.yycarrental.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.melvavex.yycarrental.entity.AliPayInfoEntity;
import com.melvavex.yycarrental.entity.PayResult;
import com.melvavex.yycarrental.entity.WeixinPayInfoEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 支付宝、微信支付。The Alipay result comes back to the listener's aliPayResult on the main thread;
 * the WeChat result comes to the paying screen as the local broadcast "com.wxCallback.&lt;screen&gt;"
 * with the int extra "wxErrCode" (0 paid, -1 failed, -2 cancelled).
 */
public class PaySelectUtils {

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PaySelectListener paySelectListener;

    public PaySelectUtils(Activity activity) {
        this.activity = activity;
    }

    public void setPaySelectListener(PaySelectListener paySelectListener) {
        this.paySelectListener = paySelectListener;
    }

    /**
     * Pays the server's Alipay order string. The SDK call blocks, so it runs on its own thread.
     */
    public void aliPay(AliPayInfoEntity aliPayInfoEntity) {
        final String orderInfo = aliPayInfoEntity.getData().getAlipayString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (paySelectListener != null) {
                            paySelectListener.aliPayResult(new PayResult(result));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Starts a WeChat payment with the server's parameters. payFlag names the screen that gets the
     * result: 1 Act_Recharge, 2 Act_Deposit, 3 Act_PeccancyDisposeDetail, 5 Act_WaitPaymentFee,
     * 6 Act_LeaseWaitPay.
     */
    public void weixinPay(WeixinPayInfoEntity.PayParas payParas, int payFlag) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, payParas.getAppid());
        api.registerApp(payParas.getAppid());
        PayReq req = new PayReq();
        req.appId = payParas.getAppid();
        req.partnerId = payParas.getPartnerid();
        req.prepayId = payParas.getPrepayid();
        req.packageValue = payParas.getMypackage();
        req.nonceStr = payParas.getNoncestr();
        req.timeStamp = payParas.getTimestamp();
        req.sign = payParas.getSign();
        // WeChat hands extData back with its answer; it names the broadcast to send.
        req.extData = getWxCallbackAction(payFlag);
        if (!api.sendReq(req)) {
            ToastUtil.showShortCenter("调起微信支付失败");
        }
    }

    private static String getWxCallbackAction(int payFlag) {
        switch (payFlag) {
            case 1:
                return "com.wxCallback.Act_Recharge";
            case 2:
                return "com.wxCallback.Act_Deposit";
            case 3:
                return "com.wxCallback.Act_PeccancyDisposeDetail";
            case 5:
                return "com.wxCallback.Act_WaitPaymentFee";
            case 6:
                return "com.wxCallback.Act_LeaseWaitPay";
            default:
                return "";
        }
    }

    public interface PaySelectListener {
        /**
         * resultStatus 9000 paid, 8000 being confirmed, 6001 cancelled, anything else failed.
         */
        void aliPayResult(PayResult payResult);
    }
}
