/*
 * Holds a list of pending fees as a response that extends BaseEntity, with a nested Data that
 * wraps a list of WaitPaymentFeeEntity rows. Both getters return a new empty object instead of
 * null, so callers can chain getData().getExtFeeList() and loop without null checks. Those empty
 * fallbacks are never stored, so anything added to them is lost.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class WaitPaymentFeeListEntity extends BaseEntity {

    private Data data;

    /**
     * A missing data block yields a fresh Data on each call, never null. It is not assigned to the
     * field, so two calls return two different objects.
     */
    public Data getData() {
        if (null == data) {
            return new Data();
        }
        return data;
    }

    public static class Data {

        private List<WaitPaymentFeeEntity> extFeeList;

        /**
         * Same guard as getData: when the response has no list, a new empty ArrayList comes back,
         * so a loop over it runs zero times.
         */
        public List<WaitPaymentFeeEntity> getExtFeeList() {
            if (null == extFeeList) {
                return new ArrayList<>();
            }
            return extFeeList;
        }


        /**
         * One row of the list. Unlike the detail entity it carries payTime, and it has no penalty
         * flag or explanation texts.
         */
        public static class WaitPaymentFeeEntity {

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
             * 支付时间
             */
            private String payTime;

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

            public String getPayTime() {
                return payTime;
            }
        }
    }
}
