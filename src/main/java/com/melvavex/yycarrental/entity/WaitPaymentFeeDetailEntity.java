/*
 * Holds the detail of one pending fee as a response body that extends BaseEntity, adding a nested
 * Data record to the result code and message. Nothing here writes the fields, since they have only
 * getters. Their values come from whatever fills the object when a response is read, and they stay
 * null or zero when absent.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

public class WaitPaymentFeeDetailEntity extends BaseEntity {
    private Data data;

    /**
     * Returns the field as it is, so callers get null when the response carried no data block.
     * Check isResultOk and null before reading from it.
     */
    public Data getData() {
        return data;
    }

    /**
     * Mirrors one fee entry. Numeric fields stay 0 and text fields stay null when not filled, so a
     * fee missing from the response reads as 0.0 rather than failing.
     */
    public static class Data {

        /**
         * 费用ID
         */
        private long feeId;
        /**
         * 费用分类
         */
        private int feeType;
        /**
         * 费用名称
         */
        private String feeName;
        /**
         * 费用金额
         */
        private double fee;
        /**
         * 违约金
         */
        private double breakFee;
        /**
         * 备注
         */
        private String feeRemark;
        /**
         * 状态
         */
        private int status;
        /**
         * 创建时间
         */
        private String createTime;
        /**
         * 是否有违约金
         */
        private int isBreak;
        /**
         * 费用说明
         */
        private String feeContent;
        /**
         * 违约金说明
         */
        private String breakFeeContent;


        public long getFeeId() {
            return feeId;
        }

        public int getFeeType() {
            return feeType;
        }

        public String getFeeName() {
            return feeName;
        }

        public double getFee() {
            return fee;
        }

        public double getBreakFee() {
            return breakFee;
        }

        public String getFeeRemark() {
            return feeRemark;
        }

        public int getStatus() {
            return status;
        }

        public String getCreateTime() {
            return createTime;
        }

        /**
         * Returns the raw integer flag. This class defines no meaning for its values, so callers
         * must compare it against the codes they expect.
         */
        public int getIsBreak() {
            return isBreak;
        }

        public String getFeeContent() {
            return feeContent;
        }

        public String getBreakFeeContent() {
            return breakFeeContent;
        }

    }
}
