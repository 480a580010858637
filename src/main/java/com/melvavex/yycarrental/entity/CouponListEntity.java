/*
 * Holds one page of the coupon list response: pageNo, pageCount and the coupons on that page. The
 * null-safe getData and getCoupons let callers read an absent page as empty. Each CouponEntity
 * converts some values for display: amounts are formatted with CommonUtils, the discount is scaled
 * by ten first, blank dates become "---", and a missing lowAmount becomes 0.
 */
package com.melvavex.yycarrental.entity;

import android.text.TextUtils;

import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // A missing data object gives a new empty Data each call, so its page numbers read as 0
        // and its list is empty.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private int pageNo;
        private int pageCount;
        private List<CouponEntity> coupons;

        public int getPageNo() {
            return pageNo;
        }

        public int getPageCount() {
            return pageCount;
        }

        public List<CouponEntity> getCoupons() {
            // A missing list becomes a fresh empty list that is not stored back.
            return coupons == null ? new ArrayList<CouponEntity>() : coupons;
        }

        public static class CouponEntity {
            private long couponId;
            private int couponType;
            private String name;
            private double amount;
            private double discount;
            private double maxDiscountAmount;
            private String city;
            private String carModel;
            /**
             * Boxed Integer, so an absent value deserializes as null instead of 0; getLowAmount
             * handles that case.
             */
            private Integer lowAmount;
            private String validStartDate;
            private String validDate;
            private int validStatus;
            private boolean canUse;

            public long getCouponId() {
                return couponId;
            }

            public int getCouponType() {
                return couponType;
            }

            public String getName() {
                return name;
            }

            public String getAmount() {
                // Returns display text, not a number. Code that needs the raw amount has no getter
                // for it.
                return CommonUtils.doubleAutoConverStr(amount);
            }

            public String getDiscount() {
                // A stored discount of 0.85 becomes 8.5 after the multiply, then
                // CommonUtils.doubleAutoConverStr formats it as text.
                return CommonUtils.doubleAutoConverStr(CommonUtils.mul(discount, 10));//放大十倍
            }

            public double getMaxDiscountAmount() {
                return maxDiscountAmount;
            }

            public String getCity() {
                return city;
            }

            public String getCarModel() {
                return carModel;
            }

            public int getLowAmount() {
                // Unboxes null to 0, so callers never meet a NullPointerException from an absent
                // value.
                return lowAmount == null ? 0 : lowAmount;
            }


            /**
             * Null or empty dates show "---". getValidDate below follows the same rule.
             */
            public String getValidStartDate() {
                if (TextUtils.isEmpty(validStartDate)) {
                    return "---";
                } else {
                    return validStartDate;
                }
            }

            public String getValidDate() {
                if (TextUtils.isEmpty(validDate)) {
                    return "---";
                } else {
                    return validDate;
                }
            }

            public int getValidStatus() {
                return validStatus;
            }

            public boolean getCanUse() {
                return canUse;
            }
        }
    }
}
