/*
 * Holds the label data for one return-area marker, set once through the constructor and read
 * through getters that have no setters. A blank region name displays as "---".
 */
package com.melvavex.yycarrental.entity;

import android.text.TextUtils;

public class ChargeBackAreaMarkerObj {

    private String regionName;//区域名
    private int isFee;//是否收费
    private double backFee;//费用
    private int chargingPileNum;//充电桩数量

    /**
     * Takes every value at construction; there are no setters, so a marker's data cannot change
     * after it is built.
     */
    public ChargeBackAreaMarkerObj(String regionName, int isFee, double backFee, int chargingPileNum) {
        this.regionName = regionName;
        this.isFee = isFee;
        this.backFee = backFee;
        this.chargingPileNum = chargingPileNum;
    }

    /**
     * Null or empty names show the placeholder "---".
     */
    public String getRegionName() {
        if (TextUtils.isEmpty(regionName)) {
            return "---";
        } else {
            return regionName;
        }
    }

    public int getIsFee() {
        return isFee;
    }

    public double getBackFee() {
        return backFee;
    }

    public int getChargingPileNum() {
        return chargingPileNum;
    }
}
