// Stand-in for the Baidu OCR SDK's OcrRequestParams: what to recognise, kept as data. See README.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class OcrRequestParams {
    private File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }
}
