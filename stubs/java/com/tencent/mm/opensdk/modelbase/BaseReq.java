// Stand-in for the WeChat open SDK's BaseReq (billing): a request WeChat hands to the app. See README.
package com.tencent.mm.opensdk.modelbase;

public class BaseReq {
}
