// Stand-in for the WeChat open SDK's BaseResp (billing): the answer WeChat hands back. See README.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    /** 0 paid, -1 failed, -2 cancelled. */
    public int errCode;
}
