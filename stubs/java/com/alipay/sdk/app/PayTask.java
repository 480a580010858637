// Stand-in for the Alipay SDK's PayTask (billing): no payment is made; payV2 answers "cancelled"
// (resultStatus 6001) unless a test has set another status. See README.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String CANCELLED = "6001";
    private static volatile String resultStatus = CANCELLED;

    public PayTask(Activity activity) {
    }

    /**
     * Like the SDK, blocks and must run off the main thread. Answers the map the SDK gives:
     * resultStatus, result, memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = resultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", CANCELLED.equals(status) ? "用户中途取消" : "");
        return result;
    }

    /**
     * For tests only: the resultStatus every later payV2 answers, e.g. "9000" for paid; null
     * restores "6001" (cancelled).
     */
    public static void setResultStatusForTest(String status) {
        resultStatus = status == null ? CANCELLED : status;
    }
}
