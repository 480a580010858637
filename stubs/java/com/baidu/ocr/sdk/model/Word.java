// Stand-in for the Baidu OCR SDK's Word: one recognised field, kept as data. See README.
package com.baidu.ocr.sdk.model;

public class Word {
    private String words;

    public String getWords() {
        return words;
    }
}
