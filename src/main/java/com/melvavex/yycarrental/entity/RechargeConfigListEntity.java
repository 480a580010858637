/*
 * Models the wallet top-up options from a response: an array of amount configurations plus one
 * recharge type shared by all of them. getData() and getConfigs() replace missing levels with
 * empty objects. Each option exposes its amounts both as raw doubles for arithmetic and as strings
 * formatted by CommonUtils.doubleAutoConverStr for display.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

/**
 * 首页我的钱包->充值 数据Entity
 */
public class RechargeConfigListEntity extends BaseEntity {
    private Data data;

    /**
     * A null payload gives a new empty Data on each call, and that Data is not stored.
     */
    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        /*配置列表*/
        private RechargeConfigEntity[] configs;
        /*充值类型 1:充值送 2：打折*/
        private int rechargeType;

        /**
         * A missing array becomes a zero-length array, so length checks and loops work without
         * null tests.
         */
        public RechargeConfigEntity[] getConfigs() {
            return configs == null ? new RechargeConfigEntity[0] : configs;
        }

        public int getRechargeType() {
            return rechargeType;
        }

        /**
         * 充值Config
         */
        public static class RechargeConfigEntity {
            /*配置id*/
            private int confId;
            /*支付金额*/
            private double payAmount;
            /*赠送金额*/
            private double giftAmount;
            /*打折后金额*/
            private double discountAmount;
            /*显示顺序*/
            private int index;
            /*是否默认选中 1:默认选中*/
            private int defaultChecked;

            public int getConfId() {
                return confId;
            }

            /**
             * 支付金额
             */
            public String getPayAmount() {
                return CommonUtils.doubleAutoConverStr(payAmount);
            }

            public double getPayAmountDouble() {
                return payAmount;
            }

            /**
             * 赠送金额
             */
            public double getGiftAmountDouble() {
                return giftAmount;
            }


            /**
             * 赠送金额
             */
            public String getGiftAmount() {
                return CommonUtils.doubleAutoConverStr(giftAmount);
            }

            /**
             * 总金额
             */
            public String getTotalAmount() {
                // Adds gift and pay before formatting, so payAmount 100 with giftAmount 20 returns
                // the formatted form of 120.0; no getter exposes the raw sum.
                return CommonUtils.doubleAutoConverStr(giftAmount + payAmount);
            }

            /**
             * 打折后的金额
             */
            public double getDiscountAmount() {
                // Returned only as the raw double; unlike the pay and gift amounts it has no
                // formatted string form.
                return discountAmount;
            }

            public int getIndex() {
                return index;
            }

            public int getDefaultChecked() {
                // Per the field note 1 marks the default choice; 0, which is left when the field
                // is absent, and any other value do not.
                return defaultChecked;
            }
        }
    }
}
