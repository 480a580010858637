/*
 * Models the response for a single traffic-violation record. The entity wraps one Data holding the
 * car and model, the pick-up and return times, the violation details, the fees and the
 * rental-block state. Data offers only getters, and just getFineFee converts its value: it returns
 * the String from CommonUtils.doubleAutoConverStr, while the other fees stay doubles. Unlike the
 * order entity, getData returns its field unchanged, so callers must check for null.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

public class PeccancyDetailedEntity extends BaseEntity {


    /**
     * data : {"violId":0,"carId":0,"lpn":"string","carModelName":"string","seat":0,"bodyType":"string","pickTime":"string","backTime":"string","violDate":"string","violCode":"string","fineFee":0,"decDriverPoint":0,"pointFee":0,"violDesc":"string","violAddr":"string","disposeStatus":0,"isAgent":0,"otherFee":0,"dealFee":0,"breakDays":0,"breakFee":0,"isPay":0,"stopRentTime":"string","canRent":true,"occrBreakDays":0}
     */

    private Data data;

    /**
     * Returns null when the response carried no data, because no empty fallback is created here.
     */
    public Data getData() {
        return data;
    }




    /**
     * Its fields use the key names listed in the sample above, and no code in this class assigns
     * them.
     */
    public static class Data {
        /**
         * violId : 0
         * carId : 0
         * lpn : string
         * carModelName : string
         * seat : 0
         * bodyType : string
         * pickTime : string
         * backTime : string
         * violDate : string
         * violCode : string
         * fineFee : 0
         * decDriverPoint : 0
         * pointFee : 0
         * violDesc : string
         * violAddr : string
         * disposeStatus : 0
         * isAgent : 0
         * otherFee : 0
         * dealFee : 0
         * breakDays : 0
         * breakFee : 0
         * isPay : 0
         * stopRentTime : string
         * canRent : true
         * occrBreakDays : 0
         */

        private long violId;
        private int carId;
        private String lpn;
        private String carModelName;
        private int seat;
        private String bodyType;
        private String pickTime;
        private String backTime;
        private String violDate;
        private String violCode;
        private double fineFee;
        private int decDriverPoint;
        private double pointFee;
        private String violDesc;
        private String violAddr;
        private int disposeStatus;
        private int isAgent;
        private double otherFee;
        private double dealFee;
        private int breakDays;
        private double breakFee;
        private int isPay;
        private String stopRentTime;
        private boolean canRent;
        private int occrBreakDays;

        public long getViolId() {
            return violId;
        }

        public int getCarId() {
            return carId;
        }

        public String getLpn() {
            return lpn;
        }

        public String getCarModelName() {
            return carModelName;
        }

        public int getSeat() {
            return seat;
        }

        public String getBodyType() {
            return bodyType;
        }

        public String getPickTime() {
            return pickTime;
        }

        public String getBackTime() {
            return backTime;
        }

        public String getViolDate() {
            return violDate;
        }

        public String getViolCode() {
            return violCode;
        }

        /**
         * Returns display text rather than the number. The raw double fine has no getter, so
         * arithmetic on it would have to parse this string.
         */
        public String getFineFee() {
            return CommonUtils.doubleAutoConverStr(fineFee);
        }

        public int getDecDriverPoint() {
            return decDriverPoint;
        }

        public double getPointFee() {
            return pointFee;
        }

        public String getViolDesc() {
            return violDesc;
        }

        public String getViolAddr() {
            return violAddr;
        }

        public int getDisposeStatus() {
            return disposeStatus;
        }

        public int getIsAgent() {
            return isAgent;
        }

        public double getOtherFee() {
            return otherFee;
        }

        public double getDealFee() {
            return dealFee;
        }

        public int getBreakDays() {
            return breakDays;
        }

        public double getBreakFee() {
            return breakFee;
        }

        public int getIsPay() {
            return isPay;
        }

        public String getStopRentTime() {
            return stopRentTime;
        }

        /**
         * Exposes the boolean through a get-prefixed name rather than is-prefixed, matching the
         * other getters.
         */
        public boolean getCanRent() {
            return canRent;
        }

        public int getOccrBreakDays() {
            return occrBreakDays;
        }
    }
}
