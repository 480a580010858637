/*
 * Models the user record from a response: a register flag, the user's profile and account state,
 * and nested identity verification data. getData() builds a throwaway Data when the payload is
 * missing. getUser() stores the User it creates, so later calls on the same Data share that User.
 * User mixes raw getters, boolean helpers derived from counts and ids, money strings formatted by
 * CommonUtils.doubleConvertStr, and getters that replace empty text with "---" or "".
 * getAuthLicense, getAuthImage and getAuthImageMessage return null when those blocks are absent.
 */
package com.melvavex.yycarrental.entity;

import android.text.TextUtils;

import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

import java.io.Serializable;

/**
 * 用户基本信息Entity
 */

public class UserInfoEntity extends BaseEntity {
    /**
     * Response payload; nothing in this file assigns it.
     */
    private Data data;

    public Data getData() {
        // A new Data is built on every call while the payload is null. Its getUser() caches only
        // inside that throwaway instance, so two getData().getUser() calls on an empty response
        // return two different User objects.
        return data == null ? new Data() : data;
    }

    public static class Data {
        /*是否为新注册用户 0:不是 1：是*/
        private int register;
        /*用户信息*/
        private User userInfo;

        public User getUser() {
            // Creates an empty User and keeps it, so repeated calls on the same Data return one
            // instance, and a value set through setMessageCount on it persists.
            if (userInfo == null) {
                return userInfo = new User();
            }
            return userInfo;
        }

        public boolean isNewUser() {
            // Only 1 counts as new; 0, which is the default when the field is absent, and any
            // other value give false.
            return this.register == 1;
        }

        /**
         * Holds the profile, wallet, order and verification fields; setMessageCount is the only
         * method in this file that writes any of them.
         */
        public static class User implements Serializable {
            /*会话token*/
            private String token;
            /*用户ID*/
            private String userId;
            /*用户手机号*/
            private String mobile;
            /*状态(0,未认证，1，已认证)*/
            private int status;
            /*昵称*/
            private String nickName;
            /*邀请码*/
            private String inviteCode;
            /*极光推送ID*/
            private String jgRegId;
            /*电子邮箱*/
            private String email;
            /*性别*/
            private String sex;
            /*年龄*/
            private int age;
            /*头像URL*/
            private String portrait;
            /*钱包余额*/
            private double wallet;
            /*钱包累计账户赠送金额*/
            private double giveAmount;
            /*钱包累计账户充值金额*/
            private double rechargeAmount;

            /*是否绑定微信*/
            private boolean wxAuth;
            /*是否绑定QQ*/
            private boolean qqAuth;

            /*账户押金金额*/
            private double deposit;
            /*套餐ID*/
            private int pkgId;
            /*套餐结束时间*/
            private String pkgEndTime;
            /*用的状态(1:正常,2:冻结)*/
            private int business;
            /*用户状态名称 用户状态（1：正常，2：冻结）*/
            private String businessName;
            /*免费取消订单次数*/
            private int canFreeCancelCount;
            /*是否存在有费用 true:存在 false:不存在*/
            private boolean hasExtFee;
            /*冻结结束时间*/
            private String frozenEndDate;
            /*其他费用金额*/
            private double invoiceAmount;
            /*冻结原因*/
            private String frozenReason;
            /*可用优惠券数量*/
            private int couponCount;
            /*消息条数*/
            private int messageCount;
            /*违章数量*/
            private int illegalCount;
            /*免费取消订单次数*/
            private int freeCancelCount;
            /*职业类型*/
            private int job;
            /*职业名称*/
            private String jobName;
            /*待支付订单编号*/
            private long noPayOrderId;
            /*进行中订单编号*/
            private long progressOrderId;
            /*是否显示 会员卡购买 1：显示  2：不显示 */
            private int cardShow;
            /*是否显示 套餐购买 1：显示  2：不显示 */
            private int packageShow;
            /*用户是否有支付密码*/
            private boolean hasPayPwd;
            /*是否购买会员卡*/
            private boolean isBuyCard;
            /*进行中订单状态 1：还未打开租车界面 2：已打开租车界面*/
            private int progressOrderStatus;
            /*个人认证对象*/
            private AuthLicense authLicense;

            /**
             * True while freeCancelCount is below 2, so 0 or 1 gives true and 2 or more gives
             * false. It reads freeCancelCount, not the separate canFreeCancelCount field returned
             * by getCanFreeCancelCount().
             */
            public boolean canFreeCancelCount() {
                return freeCancelCount < 2;
            }

            /**
             * True only for a count above zero; a missing count is 0 and reads as no violations.
             */
            public boolean hasIllegal() {
                return illegalCount > 0;
            }

            /**
             * Same rule as hasIllegal: a count of 0, including a missing one, reads as no
             * messages.
             */
            public boolean hasMsg() {
                return messageCount > 0;
            }

            /**
             * An id of 0, the default when the field is absent, or any negative id means no order
             * in progress; progressOrderId 0 gives false.
             */
            public boolean hasProgressOrderId() {
                return progressOrderId > 0;
            }

            /**
             * Uses the same rule as hasProgressOrderId, applied to the unpaid order id.
             */
            public boolean hasNoPayId() {
                return noPayOrderId > 0;
            }

            public boolean isHasExtFee() {
                return hasExtFee;
            }

            public boolean isBuyCard() {
                return isBuyCard;
            }

            /**
             * Per the field note 1 shows the entry and 2 hides it. A missing value is 0, so a
             * check for == 1 treats it as hidden while a check for != 2 treats it as shown; the
             * package flag below works the same way.
             */
            public int getCardShow() {
                return cardShow;
            }

            public int getPackageShow() {
                return packageShow;
            }

            public boolean isWxAuth() {
                return wxAuth;
            }

            public boolean isQqAuth() {
                return qqAuth;
            }

            /**
             * The only setter on User. Because getUser() keeps its User, a count set here is seen
             * by later getMessageCount() and hasMsg() calls on the same Data.
             */
            public void setMessageCount(int messageCount) {
                this.messageCount = messageCount;
            }

            public String getToken() {
                return token;
            }

            public String getUserId() {
                return userId;
            }

            public String getMobile() {
                return mobile;
            }

            public String getJgRegId() {
                return jgRegId;
            }

            public String getInviteCode() {
                // TextUtils.isEmpty catches null and "", so a missing invite code comes back as ""
                // and never as null.
                if (TextUtils.isEmpty(inviteCode)) {
                    return "";
                } else {
                    return inviteCode;
                }
            }

            public String getName() {
                return name;
            }

            /**
             * Set by nothing in this file and separate from AuthLicense's own name field, so
             * getName() returns null unless the value is filled from outside.
             */
            private String name;

            public String getNickName() {
                return nickName;
            }

            public String getEmail() {
                return email;
            }

            public String getSex() {
                return sex;
            }

            public int getAge() {
                return age;
            }

            public String getPortrait() {
                return portrait;
            }

            public String getWallet() {
                // Wallet, recharge, gift and deposit amounts are returned as text from
                // CommonUtils.doubleConvertStr, not the doubleAutoConverStr formatter used in the
                // other entities.
                return CommonUtils.doubleConvertStr(wallet);
            }

            public String getRechargeAmount() {
                return CommonUtils.doubleConvertStr(rechargeAmount);
            }

            public String getGiveAmount() {
                return CommonUtils.doubleConvertStr(giveAmount);
            }

            public double getDepositDouble() {
                // Raw deposit for arithmetic or comparison; getDeposit() returns the formatted
                // text of the same field.
                return deposit;
            }

            public boolean getHasPayPwd() {
                return hasPayPwd;
            }

            public int getPkgId() {
                return pkgId;
            }

            public String getPkgEndTime() {
                return pkgEndTime;
            }

            public String getDeposit() {
                return CommonUtils.doubleConvertStr(deposit);
            }

            public int getCouponCount() {
                return couponCount;
            }

            public int getIllegalCount() {
                return illegalCount;
            }

            public int getMessageCount() {
                return messageCount;
            }

            public double getInvoiceAmount() {
                // Returned as the raw double, unlike the wallet amounts, which come back
                // formatted.
                return invoiceAmount;
            }

            public int getJob() {
                return job;
            }

            public String getJobName() {
                return jobName;
            }

            public int getBusiness() {
                // Per the field note 1 means normal and 2 frozen; getBusinessName() carries the
                // matching label as text.
                return business;
            }

            public String getBusinessName() {
                return businessName;
            }

            public int getFreeCancelCount() {
                return freeCancelCount;
            }

            public int getCanFreeCancelCount() {
                // Returns the raw canFreeCancelCount field; the boolean canFreeCancelCount() has
                // the same name but a different type and is computed from freeCancelCount.
                return canFreeCancelCount;
            }

            public long getNoPayOrderId() {
                return noPayOrderId;
            }

            public long getProgressOrderId() {
                return progressOrderId;
            }

            public int getProgressOrderStatus() {
                return progressOrderStatus;
            }

            public int getStatus() {
                // User-level status, 0 unverified and 1 verified per its note; AuthLicense keeps
                // its own status fields on a separate five-value scale.
                return status;
            }

            public String getFrozenEndDate() {
                // Null or empty becomes "---", so the result is never empty. getFrozenReason uses
                // the same rule.
                if (!TextUtils.isEmpty(frozenEndDate)) {
                    return frozenEndDate;
                }
                return "---";
            }

            public String getFrozenReason() {
                if (!TextUtils.isEmpty(frozenReason)) {
                    return frozenReason;
                }
                return "---";
            }

            public AuthLicense getAuthLicense() {
                // Returned as is, with no empty fallback unlike getUser(), so it is null when the
                // response has no verification block.
                return authLicense;
            }

            /**
             * Keeps three separate statuses, overall, licence and id card, that share the 0 to 4
             * scale in their notes; all three are 0 when absent, which reads as not yet verified.
             */
            public static class AuthLicense {
                /*认证状态 0 未认证 1 等待认证 2 认证一次失败  3 认证通过 4 认证失败*/
                private int status;
                /*驾驶证号*/
                private String documentNumber;
                /*身份证号*/
                private String idNumber;
                /*发证日期*/
                private String issueDate;
                /*姓名*/
                private String name;
                /*驾照类型*/
                private String drivingType;
                /*驾照有限期止*/
                private String validEndDate;
                /*驾照认证状态  0 未认证 1 等待认证 2 认证一次失败  3 认证通过 4 认证失败*/
                private int licenseStatus;
                /*身份证认证状态  0 未认证 1 等待认证 2 认证一次失败  3 认证通过 4 认证失败*/
                private int idStatus;
                /*错误描述*/
                private String message;
                /*人工联系电话*/
                private String mobileCallError;
                /*认证图片*/
                private AuthImage authImage;
                /*认证图片原因*/
                private AuthImageMessage authImageMessage;

                public String getDocumentNumber() {
                    // Returned raw and possibly null, unlike the other text getters in this class,
                    // which turn empty values into "---".
                    return documentNumber;
                }

                public String getIdNumber() {
                    // TextUtils.isEmpty catches null and "", so a missing id number shows as
                    // "---". The name, licence type, end date, issue date and message getters
                    // follow the same rule.
                    if (TextUtils.isEmpty(idNumber)) {
                        return "---";
                    } else {
                        return idNumber;
                    }
                }

                public String getName() {
                    if (TextUtils.isEmpty(name)) {
                        return "---";
                    } else {
                        return name;
                    }
                }

                public String getDrivingType() {
                    if (TextUtils.isEmpty(drivingType)) {
                        return "---";
                    } else {
                        return drivingType;
                    }
                }

                public String getValidEndDate() {
                    if (TextUtils.isEmpty(validEndDate)) {
                        return "---";
                    } else {
                        return validEndDate;
                    }
                }

                public String getIssueDate() {
                    if (TextUtils.isEmpty(issueDate)) {
                        return "---";
                    } else {
                        return issueDate;
                    }
                }

                public int getStatus() {
                    return status;
                }

                public int getLicenseStatus() {
                    return licenseStatus;
                }

                public int getIdStatus() {
                    return idStatus;
                }

                public String getMessage() {
                    if (TextUtils.isEmpty(message)) {
                        return "---";
                    } else {
                        return message;
                    }
                }

                public String getMobileCallError() {
                    // Returned raw and possibly null, with no "---" placeholder.
                    return mobileCallError;
                }

                public AuthImage getAuthImage() {
                    // Both this and getAuthImageMessage return null when the response omits the
                    // block, so check the holder before reading a path or an error text from it.
                    return authImage;
                }

                public AuthImageMessage getAuthImageMessage() {
                    return authImageMessage;
                }

                /**
                 * Pairs the licence and id card failure texts; both getters return the raw values,
                 * which may be null.
                 */
                public static class AuthImageMessage {
                    /*认证失败消息(驾驶证)*/
                    private String licenseAuthError;
                    /*认证失败消息(身份证)*/
                    private String idImageAuthError;

                    public String getIdImageAuthError() {
                        return idImageAuthError;
                    }

                    public String getLicenseAuthError() {
                        return licenseAuthError;
                    }
                }

                /**
                 * Stores the two image paths as they were given, with no fallback for missing
                 * values.
                 */
                public static class AuthImage {
                    /*驾驶证图片路径*/
                    private String licenseImage;
                    /*身份证图片路径*/
                    private String idImage;

                    public String getIdImage() {
                        return idImage;
                    }

                    public String getLicenseImage() {
                        return licenseImage;
                    }
                }
            }
        }
    }
}
