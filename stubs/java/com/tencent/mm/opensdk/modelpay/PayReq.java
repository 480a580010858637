// Stand-in for the WeChat open SDK's PayReq (billing): the fields of a WeChat app-pay request.
// See README.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    /** Handed back unchanged with the payment's answer. */
    public String extData;
}
