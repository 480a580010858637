// Stand-in for the Baidu OCR SDK's OCR: no OCR service and no licence check here. Getting a token
// answers onError, and recognition answers onError saying the card could not be read, so the
// app takes its could-not-read paths. Answers come on the main looper. See README.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

public class OCR {
    private static final int ERROR_NO_SERVICE = -1;

    private static OCR instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        handler.post(() -> listener.onError(new OCRError(ERROR_NO_SERVICE, "无法获取OCR授权：本机没有OCR服务")));
    }

    /** No licence check has passed, so there is no token. */
    public AccessToken getAccessToken() {
        return null;
    }

    /** No licence check has passed, so there is no licence. */
    public String getLicense() {
        return null;
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        handler.post(() -> listener.onError(new OCRError(ERROR_NO_SERVICE, "无法识别：本机没有OCR服务")));
    }

    public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        handler.post(() -> listener.onError(new OCRError(ERROR_NO_SERVICE, "无法识别：本机没有OCR服务")));
    }

    /** Drops the answers not yet delivered. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
