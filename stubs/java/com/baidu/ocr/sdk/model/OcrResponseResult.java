// Stand-in for the Baidu OCR SDK's OcrResponseResult: the service's answer as JSON text, kept as
// data. The stand-in never reads a card, so none is made. See README.
package com.baidu.ocr.sdk.model;

public class OcrResponseResult {
    private String jsonRes;

    public String getJsonRes() {
        return jsonRes;
    }
}
