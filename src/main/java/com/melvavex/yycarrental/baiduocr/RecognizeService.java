/*
 * Sends a driving-licence image file to the Baidu OCR SDK and hands either the raw JSON reply or
 * the SDK's error to the caller's ServiceListener.
 */
package com.melvavex.yycarrental.baiduocr;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import java.io.File;

/**
 * 百度OCR识别服务：识别驾驶证图片，结果为百度返回的JSON字符串
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);

        void onError(OCRError error);
    }

    public static void recDrivingLicense(Context ctx, String filePath, final ServiceListener listener) {
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));
        // The reply comes back through this anonymous listener, and each SDK callback goes
        // straight to the caller's listener. onResult passes on only the JSON text, not the
        // response object.
        OCR.getInstance(ctx).recognizeDrivingLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                listener.onError(error);
            }
        });
    }
}
