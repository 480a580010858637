// Stand-in for the Baidu OCR SDK's Word: one recognised field, kept as data. See README.
package com.baidu.ocr.sdk.model;

public class Word {
    private final String words;

    public Word(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }
}
