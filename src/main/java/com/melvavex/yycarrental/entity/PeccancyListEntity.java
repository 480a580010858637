/*
 * Holds one page of traffic violation records from a response, nested as the response payload,
 * then a page holder, then one object per record. Callers reach the records through getData() and
 * getViolationList(). Both of those getters put an empty object in place of a missing one, so
 * neither step of the chain returns null. Each record hands back its fields through plain getters;
 * only the fine fee is returned as text, formatted by CommonUtils.doubleAutoConverStr.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 违章列表Entity
 */

public class PeccancyListEntity extends BaseEntity {
    /**
     * Response payload; nothing in this file assigns it, so it stays null unless it is filled from
     * outside.
     */
    private Data data;

    /**
     * When the payload is null this builds a fresh empty Data on every call instead of storing
     * one, so two calls return different objects and anything set on the returned instance is
     * lost.
     */
    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        /*违章列表*/
        private ArrayList<PeccancyEntity> violationList;
        /*当前页*/
        private int pageNo;
        /*总页数*/
        private int pageCount;

        /**
         * A missing list yields a new empty list that is not stored, so items added to it never
         * reach this Data.
         */
        public ArrayList<PeccancyEntity> getViolationList() {
            return violationList == null ? new ArrayList<PeccancyEntity>() : violationList;
        }

        /**
         * Both paging values are 0 when the response omits them, so a check such as pageNo <
         * pageCount gives 0 < 0, which is false for an empty response.
         */
        public int getPageNo() {
            return this.pageNo;
        }

        public int getPageCount() {
            return this.pageCount;
        }

        /**
         * Serializable, and every field is a primitive or a String, so the record can be written
         * out whole with default serialization.
         */
        public static class PeccancyEntity implements Serializable {

            private long violId;
            /*车辆id*/
            private int carId;
            /*违章时间*/
            private String violDate;
            /*违章代码*/
            private String violCode;
            /*违章描述*/
            private String violDesc;
            /*违章地点*/
            private String violAddr;
            /*罚款*/
            private double fineFee;
            /*违章积分*/
            private double pointFee;
            /*违章积分扣分*/
            private int decDriverPoint;
            /*其他费用*/
            private double otherFee;
            /*服务费*/
            private double dealFee;
            /*是否代办  1:是  2：否*/
            private int isAgent;
            /*是否支付 1:是  2：否*/
            private int isPay;
            /*处理状态 枚举：1、未处理 2、处置中 3、已处置*/
            private int disposeStatus;
            /*罚没时长*/
            private int breakDays;
            /*是否可以继续租车*/
            private boolean canRent;
            /*停租说明*/
            private String stopRentTime;
            /*赔偿金额*/
            private double payAmount;
            /*罚没费用*/
            private double breakFee;

            public long getViolId() {
                return violId;
            }

            public int getCarId() {
                return carId;
            }

            public double getPointFee() {
                return pointFee;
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


            public String getViolDate() {
                return violDate;
            }

            public String getViolCode() {
                return violCode;
            }

            /**
             * Unlike the other money getters, which return the raw double, the fine comes back as
             * the string produced by CommonUtils.doubleAutoConverStr, so callers cannot do
             * arithmetic on it directly.
             */
            public String getFineFee() {
                return CommonUtils.doubleAutoConverStr(fineFee);
            }

            public int getDecDriverPoint() {
                return decDriverPoint;
            }

            public String getViolDesc() {
                return violDesc;
            }

            public String getViolAddr() {
                return violAddr;
            }

            /**
             * Per the field note, 1 means unprocessed, 2 being processed and 3 processed; the Java
             * default of 0, left when the field is never set, matches none of these.
             */
            public int getDisposeStatus() {
                return disposeStatus;
            }

            public boolean getCanRent() {
                return canRent;
            }

            public String getStopRentTime() {
                return stopRentTime;
            }


            public double getPayAmount() {
                return payAmount;
            }
        }

    }
}
