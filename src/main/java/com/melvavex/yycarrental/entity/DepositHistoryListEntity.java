/*
 * Models one page of deposit refund history. Data carries the page number, the server's page count
 * and a list of refund records, each with ids, amount, refund channel code, apply time and status.
 * getData and getDepositList return new empty objects when their fields are null, so a caller can
 * walk from the entity to the list without null checks.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DepositHistoryListEntity extends BaseEntity {
    /**
     * data(DepositPage): 钱包押金支付分页
     * depositList(array[DepositPayInfo{}]): 钱包押金支付列表
     * amount(Double): 支付金额 单位:元
     * backPayType(int): 支付方式 5:银联
     * applyTime(String): 申请时间
     * backStatus(Integer): 退还状态 -1:申请失败或重试，0:待审核，1:已审核，2:正在退还，3:已退还，4:异常
     * pageNo(int): 当前页数
     * pageCount(int): 服务端总页数
     */
    private Data data;

    public Data getData() {
        // A new Data is built on every call while the field is null, so anything set on it is not
        // kept.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private int pageNo;//当前页数
        private int pageCount;//服务端总页数
        private List<DepositHistoyEntity> depositList;

        public static class DepositHistoyEntity {

            private long depositBackId;//钱包押金退款id
            private long depositPayId;//钱包押金id
            private Double amount;//支付金额 单位:元
            private int backPayType;//支付方式 0:线下退款 1:原路返回 2:支付宝 3:微信 4:深圳通卡 5:银联
            private String applyTime;//申请时间
            /**
             * Boxed, so an absent status stays null. getBackStatus returns it unchanged, and
             * unboxing that null to int throws NullPointerException.
             */
            private Integer backStatus;//退还状态 -1:申请失败或重试，0:待审核，1:已审核，2:正在退还，3:已退还，4:异常

            public long getDepositBackId() {
                return depositBackId;
            }

            public long getDepositPayId() {
                return depositPayId;
            }

            public String getAmount() {
                // Null becomes "---"; any other amount is formatted by
                // CommonUtils.doubleAutoConverStr.
                if(amount==null){
                    return "---";
                }
                return CommonUtils.doubleAutoConverStr(amount);
            }

            public int getBackPayType() {
                return backPayType;
            }

            public String getApplyTime() {
                return applyTime;
            }

            public Integer getBackStatus() {
                return backStatus;
            }
        }

        public List<DepositHistoyEntity> getDepositList() {
            // A null list gives a new empty ArrayList on each call, so items added to it are not
            // stored.
            return depositList == null ? new ArrayList<>() : depositList;
        }

        public int getPageNo() {
            return pageNo;
        }

        public int getPageCount() {
            return pageCount;
        }
    }
}
