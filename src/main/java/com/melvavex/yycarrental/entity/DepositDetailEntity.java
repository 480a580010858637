/*
 * Holds the deposit detail payload of a response. The outer class only wraps a Data object, and
 * Data exposes one deposit payment's amount, pay time, lock flags, deadline figures and refund
 * status through getters. The text getters for amount, pay time, manual lock reason and lock
 * remark replace a missing value with the placeholder "---". Every other getter returns its field
 * unchanged. There are no setters, so the fields are only read here.
 */
package com.melvavex.yycarrental.entity;

import android.text.TextUtils;

import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

public class DepositDetailEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        // Returns the field unchanged, with no empty fallback, so callers must handle null when
        // the response carried no data.
        return data;
    }

    public static class Data {

        private long depositPayId;//押金id

        private int payType;//支付方式
        private String payTime;//押金支付时间
        /**
         * Boxed so that an absent amount stays null instead of reading as 0.0; getPayAmount
         * depends on that to show "---".
         */
        private Double payAmount;//押金金额 单位：元
        private int illegalLock;//违章锁定 0:否 1:是
        private int extFeeLock;//扣款锁定 0:否 1:是
        private int manualLock;//人工锁定 0:否 1:是
        private String manualLockReason;//人工锁定原因
        private int progressLock;//进度锁定 0:否 1:是:确认金额
        private int timeLock;//到期锁定 0:否 1:是
        private int deadline;//超期时限  距退款期限天数
        private int daysLater;//超期x日
        private String endTime;//押金转换获取为优惠券获取结束时间
        private String canBackTime;//押金获取为优惠券可使用时间
        private int backStatus;//退款状态 0:未退款 1:正在退款 2:退款完成
        private int minTimeLock; //是否开启30分钟的订单对账时长（0为关闭1为开启）
        private String lockMinRemark; //提示性描述信息

        public long getDepositPayId() {
            return depositPayId;
        }

        public String getPayAmount() {
            // Only null becomes "---". Every other value, including 0, is passed to
            // CommonUtils.doubleAutoConverStr.
            if(payAmount==null){
                return "---";
            }
            return CommonUtils.doubleAutoConverStr(payAmount);
        }

        public int getPayType() {
            return payType;
        }

        public String getPayTime() {
            // TextUtils.isEmpty treats both null and "" as missing, so either one becomes "---".
            if(TextUtils.isEmpty(payTime)){
                return "---";
            }
            return payTime;
        }

        public int getIllegalLock() {
            return illegalLock;
        }

        public int getExtFeeLock() {
            return extFeeLock;
        }

        public int getManualLock() {
            return manualLock;
        }

        public String getManualLockReason() {
            if(TextUtils.isEmpty(manualLockReason)){
                return "---";
            }
            return manualLockReason;
        }

        public int getProgressLock() {
            return progressLock;
        }

        public int getTimeLock() {
            return timeLock;
        }

        public int getDeadline() {
            return deadline;
        }

        public int getDaysLater() {
            return daysLater;
        }

        public String getEndTime() {
            // Unlike getPayTime, no placeholder is applied here, so null or an empty string is
            // returned as is.
            return endTime;
        }

        public String getCanBackTime() {
            return canBackTime;
        }

        public int getBackStatus() {
            return backStatus;
        }
        public int getMinTimeLock() {
            return minTimeLock;
        }

        public String getLockMinRemark() {
            if(TextUtils.isEmpty(lockMinRemark)){
                return "---";
            }
            return lockMinRemark;
        }
    }
}
