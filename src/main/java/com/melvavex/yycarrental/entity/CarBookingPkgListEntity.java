/*
 * Models the list of rental packages offered when booking a car. getData never returns null, and
 * getConfList replaces a null list with a new empty ArrayList. Each package carries the price and
 * original price, included time and mileage, non-deductible pricing, a time-limit code, validity
 * window strings and a description. It is Parcelable, so a package can travel inside an Intent or
 * Bundle.
 */
package com.melvavex.yycarrental.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;

/**
 * 用车配置列表（套餐）
 */

public class CarBookingPkgListEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private ArrayList<CarBookingPkgEntity> confList;

        public ArrayList<CarBookingPkgEntity> getConfList() {
            // The return type is ArrayList rather than List, so the result can go straight into
            // Bundle.putParcelableArrayList. A substituted empty list is not stored, so adding to
            // it does not change this Data.
            return confList == null ? new ArrayList<CarBookingPkgEntity>() : confList;
        }

        public static class CarBookingPkgEntity implements Parcelable {

            private int pkgId;//id
            private String pkgName;//套餐名称
            private double originalPrice;//原价
            private double amount;//套餐金额
            private double timeLong;//会员时长
            private int mileage;//会员里程
            private double noDeductiblesPrice;//非免赔价格
            private int noDeductiblesSuperpose;//无免赔是否是叠加优惠
            private int timeLimit;//时间限制类型：0:不限时间 1:工作日才能使用 2:周末才能使用
            /**
             * The validity times are kept as raw text. Nothing in this class parses them or checks
             * them against the current time.
             */
            private String validStartTime;//有效开始时间：yyyy-MM-dd HH:mm:ss
            private String validEndTime;//有效结束时间：yyyy-MM-dd HH:mm:ss
            private String detail;//套餐说明

            /**
             * Android looks up this static CREATOR by name. It may appear before the constructor
             * because it only calls the constructor when a Parcel is unmarshalled.
             */
            public static final Creator<CarBookingPkgEntity> CREATOR = new Creator<CarBookingPkgEntity>() {
                @Override
                public CarBookingPkgEntity createFromParcel(Parcel in) {
                    return new CarBookingPkgEntity(in);
                }

                @Override
                public CarBookingPkgEntity[] newArray(int size) {
                    return new CarBookingPkgEntity[size];
                }
            };

            /**
             * The read order must match writeToParcel exactly: int, string, three doubles, int,
             * double, two ints, three strings. timeLong is a double and mileage an int, so
             * swapping either one's read call or its position misaligns all later fields.
             */
            protected CarBookingPkgEntity(Parcel in) {
                pkgId = in.readInt();
                pkgName = in.readString();
                originalPrice = in.readDouble();
                amount = in.readDouble();
                timeLong = in.readDouble();
                mileage = in.readInt();
                noDeductiblesPrice = in.readDouble();
                noDeductiblesSuperpose = in.readInt();
                timeLimit = in.readInt();
                validStartTime = in.readString();
                validEndTime = in.readString();
                detail = in.readString();
            }

            public int getPkgId() {
                return pkgId;
            }

            public String getPkgName() {
                return pkgName;
            }

            public double getOriginalPrice() {
                return originalPrice;
            }

            public double getAmount() {
                return amount;
            }

            public double getTimeLong() {
                return timeLong;
            }

            public int getMileage() {
                return mileage;
            }

            public double getNoDeductiblesPrice() {
                return noDeductiblesPrice;
            }

            public int getNoDeductiblesSuperpose() {
                return noDeductiblesSuperpose;
            }

            public int getTimeLimit() {
                return timeLimit;
            }

            public String getValidStartTime() {
                return validStartTime;
            }

            public String getValidEndTime() {
                return validEndTime;
            }

            public String getDetail() {
                return detail;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The flags argument is not consulted, so every field is written in the same way
             * whatever the context.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(pkgId);
                dest.writeString(pkgName);
                dest.writeDouble(originalPrice);
                dest.writeDouble(amount);
                dest.writeDouble(timeLong);
                dest.writeInt(mileage);
                dest.writeDouble(noDeductiblesPrice);
                dest.writeInt(noDeductiblesSuperpose);
                dest.writeInt(timeLimit);
                dest.writeString(validStartTime);
                dest.writeString(validEndTime);
                dest.writeString(detail);
            }
        }
    }
}
