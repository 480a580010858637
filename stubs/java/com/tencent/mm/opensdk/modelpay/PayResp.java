// Stand-in for the WeChat open SDK's PayResp (billing): a payment's answer. See README.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    /** The request's extData, handed back unchanged. */
    public String extData;
}
