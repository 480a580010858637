// Stand-in for the Baidu OCR SDK's IDCardResult: the fields read off an ID card, kept as data.
// The stand-in never reads a card, so none is made. See README.
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private String idCardSide;
    private String riskType;
    private String imageStatus;
    private Word idNumber;
    private Word name;
    private Word ethnic;
    private Word birthday;
    private Word address;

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
