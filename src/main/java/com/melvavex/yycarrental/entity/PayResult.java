package com.melvavex.yycarrental.entity;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果，由PayTask.payV2返回的Map解析而来
 */
public class PayResult {
    /*9000成功，8000处理中，4000失败，6001用户取消，6002网络错误*/
    private String resultStatus;
    /*支付结果串*/
    private String result;
    /*结果说明*/
    private String memo;

    /**
     * Reads the keys "resultStatus", "result" and "memo"; a null map or a missing key leaves that
     * value null.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
