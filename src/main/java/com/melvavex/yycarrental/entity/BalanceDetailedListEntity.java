/*
 * Models one page of account detail records, covering balance and deposit changes. Data carries
 * the page number, page count and record list, and getData and getDetailList replace null with
 * empty objects. Each record is Parcelable, so it can be passed between Android components through
 * an Intent or Bundle.
 */
package com.melvavex.yycarrental.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户明细列表（包含余额、充值的逻辑）
 */

public class BalanceDetailedListEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private int pageNo;
        private int pageCount;
        private List<BalanceDetailedEntity> detailList;

        public int getPageNo() {
            return pageNo;
        }

        public int getPageCount() {
            return pageCount;
        }

        public List<BalanceDetailedEntity> getDetailList() {
            return detailList == null ? new ArrayList<BalanceDetailedEntity>() : detailList;
        }

        public static class BalanceDetailedEntity implements Parcelable {

            private long sn;//序号
            private String bussType;//业务类型
            private String bussTypeName;//业务类型名称
            private int amountType;//充值金额  0:余额充值 1:押金充值
            private int changeType;//0:支出  1:收入
            private double amount;//账户余额
            private double changeAmount;//变动金额
            private String createTime;//创建时间

            /**
             * Fields are read in the same order and with the same types that writeToParcel writes
             * them: a long, two strings, two ints, two doubles, then a string. A new field must be
             * added at the same position in both methods, or every later field is read from the
             * wrong bytes.
             */
            protected BalanceDetailedEntity(Parcel in) {
                sn = in.readLong();
                bussType = in.readString();
                bussTypeName = in.readString();
                amountType = in.readInt();
                changeType = in.readInt();
                amount = in.readDouble();
                changeAmount = in.readDouble();
                createTime = in.readString();
            }

            /**
             * The Parcelable contract requires this static field. Android looks it up by name to
             * rebuild single records and arrays of records from a Parcel.
             */
            public static final Creator<BalanceDetailedEntity> CREATOR = new Creator<BalanceDetailedEntity>() {
                @Override
                public BalanceDetailedEntity createFromParcel(Parcel in) {
                    return new BalanceDetailedEntity(in);
                }

                @Override
                public BalanceDetailedEntity[] newArray(int size) {
                    return new BalanceDetailedEntity[size];
                }
            };

            public long getSn() {
                return sn;
            }

            public String getBussType() {
                return bussType;
            }

            public String getBussTypeName() {
                return bussTypeName;
            }

            public int getAmountType() {
                return amountType;
            }

            public int getChangeType() {
                return changeType;
            }

            public double getAmount() {
                return amount;
            }

            public double getChangeAmount() {
                return changeAmount;
            }

            public String getCreateTime() {
                // TextUtils.isEmpty is true for both null and "", so both display as "---".
                // writeToParcel still writes the raw field, so a null time stays null after a
                // parcel round trip.
                if (TextUtils.isEmpty(createTime)) {
                    return "---";
                }
                return createTime;
            }

            @Override
            public int describeContents() {
                // 0 means the parcelled contents hold no special objects such as file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(sn);
                dest.writeString(bussType);
                dest.writeString(bussTypeName);
                dest.writeInt(amountType);
                dest.writeInt(changeType);
                dest.writeDouble(amount);
                dest.writeDouble(changeAmount);
                dest.writeString(createTime);
            }
        }
    }
}
