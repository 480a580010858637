// Stand-in for the Baidu OCR SDK's OcrResponseResult: the service's answer as JSON text, kept as
// data. See README.
package com.baidu.ocr.sdk.model;

public class OcrResponseResult {
    private final String jsonRes;

    public OcrResponseResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
