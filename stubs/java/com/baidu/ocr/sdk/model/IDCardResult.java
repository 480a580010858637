// Stand-in for the Baidu OCR SDK's IDCardResult: the fields read off an ID card, kept as data. See README.
package com.baidu.ocr.sdk.model;

import java.util.Map;

public class IDCardResult {
    private final String idCardSide;
    private final String riskType = "normal";
    private final String imageStatus = "normal";
    private final Word idNumber;
    private final Word name;
    private final Word ethnic;
    private final Word birthday;
    private final Word address;

    /** The card's words, keyed by the service's field names; a field not on the card stays null. */
    public IDCardResult(String idCardSide, Map<String, String> words) {
        this.idCardSide = idCardSide;
        idNumber = word(words, "公民身份号码");
        name = word(words, "姓名");
        ethnic = word(words, "民族");
        birthday = word(words, "出生");
        address = word(words, "住址");
    }

    private static Word word(Map<String, String> words, String field) {
        return words.containsKey(field) ? new Word(words.get(field)) : null;
    }

    public String getIdCardSide() {
        return idCardSide;
    }

    public String getRiskType() {
        return riskType;
    }

    public String getImageStatus() {
        return imageStatus;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    public Word getName() {
        return name;
    }

    public Word getEthnic() {
        return ethnic;
    }

    public Word getBirthday() {
        return birthday;
    }

    public Word getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "IDCardResult{side=" + idCardSide + ", imageStatus=" + imageStatus + "}";
    }
}
