// Stand-in for the Baidu OCR SDK's OCR: no OCR service and no licence check here. Getting a token
// answers onError. Recognition reads the words that a run has given through readNext for the next
// card; without them it answers onError saying the card could not be read. Answers come on the main
// looper. See README.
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
import com.google.gson.JsonObject;

import java.util.Map;

public class OCR {
    private static final int ERROR_NO_SERVICE = -1;

    private static OCR instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, String> nextCard;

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

    /**
     * Test-only: the words printed on the next card that is recognised, keyed by the service's field
     * names (an ID card's 公民身份号码, 姓名, 民族, 出生, 住址; a licence's 证号, 姓名, 准驾车型, 初次领证日期,
     * 有效期限 and 至, or 有效起始日期). They are read once.
     */
    public void readNext(Map<String, String> words) {
        nextCard = words;
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        Map<String, String> words = takeCard();
        if (words == null) {
            couldNotRead(listener);
        } else {
            handler.post(() -> listener.onResult(new IDCardResult(params.getIdCardSide(), words)));
        }
    }

    public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        Map<String, String> words = takeCard();
        if (words == null) {
            couldNotRead(listener);
            return;
        }
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, String> field : words.entrySet()) {
            JsonObject word = new JsonObject();
            word.addProperty("words", field.getValue());
            fields.add(field.getKey(), word);
        }
        JsonObject answer = new JsonObject();
        answer.add("words_result", fields);
        handler.post(() -> listener.onResult(new OcrResponseResult(answer.toString())));
    }

    private void couldNotRead(OnResultListener<?> listener) {
        handler.post(() -> listener.onError(new OCRError(ERROR_NO_SERVICE, "无法识别：本机没有OCR服务")));
    }

    private synchronized Map<String, String> takeCard() {
        Map<String, String> words = nextCard;
        nextCard = null;
        return words;
    }

    /** Drops the answers not yet delivered. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
