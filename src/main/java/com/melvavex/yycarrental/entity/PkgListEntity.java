/*
 * Carries a list of packages from a response and lets each package be passed between Android
 * components as a Parcelable. getData() and getConfList() supply empty objects for missing levels,
 * so callers can loop over the packages without null checks. Each PkgEntity writes its eleven
 * fields to a Parcel in a fixed order, and its Parcel constructor reads them back in exactly that
 * order. The platform rebuilds single instances and arrays through CREATOR.
 */
package com.melvavex.yycarrental.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;

/**
 * 功能：套餐列表数据
 */
public class PkgListEntity extends BaseEntity {

    private Data data;

    /**
     * A null payload gives a fresh empty Data on each call; it is not stored, so changes made to
     * it are lost.
     */
    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {

        private ArrayList<PkgEntity> confList;

        /**
         * A missing list yields a new empty list that is never assigned back, so adding to it does
         * not change this Data.
         */
        public ArrayList<PkgEntity> getConfList() {
            return confList == null ? new ArrayList<PkgEntity>() : confList;
        }

        public static class PkgEntity implements Parcelable {
            private int pkgId;
            private String pkgName;
            private double amount;
            private double timeLong;
            private int mileage;
            private String validStartTime;
            private String validEndTime;
            private String detail;
            private double saveAmount;
            private double pkgPayAmount;
            private String remindMsg;

            public int getPkgId() {
                return pkgId;
            }

            public String getPkgName() {
                return pkgName;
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

            public String getValidStartTime() {
                return validStartTime;
            }

            public String getValidEndTime() {
                return validEndTime;
            }

            public String getDetail() {
                return detail;
            }

            public double getSaveAmount() {
                return saveAmount;
            }

            public double getPkgPayAmount() {
                return pkgPayAmount;
            }

            /**
             * TextUtils.isEmpty treats null and "" alike, so both show as "---" and the result is
             * never empty. writeToParcel still writes the raw field, so a null reminder stays null
             * after a parcel round trip.
             */
            public String getRemindMsg() {
                if (TextUtils.isEmpty(remindMsg)) {
                    return "---";
                }
                return remindMsg;
            }

            /**
             * Returning 0 declares that the flattened form holds no special objects such as file
             * descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.pkgId);
                dest.writeString(this.pkgName);
                dest.writeDouble(this.amount);
                dest.writeDouble(this.timeLong);
                dest.writeInt(this.mileage);
                dest.writeString(this.validStartTime);
                dest.writeString(this.validEndTime);
                dest.writeString(this.detail);
                dest.writeDouble(this.saveAmount);
                dest.writeDouble(this.pkgPayAmount);
                dest.writeString(this.remindMsg);
            }

            /**
             * Reads the fields in the same order writeToParcel wrote them; being protected, it is
             * reached from outside the package only through CREATOR.
             */
            protected PkgEntity(Parcel in) {
                this.pkgId = in.readInt();
                this.pkgName = in.readString();
                this.amount = in.readDouble();
                this.timeLong = in.readDouble();
                this.mileage = in.readInt();
                this.validStartTime = in.readString();
                this.validEndTime = in.readString();
                this.detail = in.readString();
                this.saveAmount = in.readDouble();
                this.pkgPayAmount = in.readDouble();
                this.remindMsg = in.readString();
            }

            /**
             * Parcelable requires this static field; the platform looks it up by name to rebuild
             * PkgEntity objects, and newArray returns an array of the given size filled with
             * nulls.
             */
            public static final Creator<PkgEntity> CREATOR = new Creator<PkgEntity>() {
                @Override
                public PkgEntity createFromParcel(Parcel source) {
                    return new PkgEntity(source);
                }

                @Override
                public PkgEntity[] newArray(int size) {
                    return new PkgEntity[size];
                }
            };
        }
    }
}
