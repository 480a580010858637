/*
 * Holds the red packet details from a response and lets RedPocketInfo be passed between Android
 * components as a Parcelable. getData() and getRedBagInfo() return their fields as they are, so
 * either one may be null and callers must check both levels. RedPocketInfo writes its five fields
 * to a Parcel and reads them back in the same order. The platform uses CREATOR to rebuild it.
 */
package com.melvavex.yycarrental.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvavex.yycarrental.network.BaseEntity;

public class RedPocketInfoEntity extends BaseEntity {
        private Data data;

        /**
         * No empty fallback here: this returns null when the response has no payload.
         */
        public Data getData() {
                return data;
        }

        public static class Data {
                /*红包信息*/
                private RedPocketInfo redBagInfo;

                /**
                 * Also returned as is, so it is null when the response carries no red packet.
                 */
                public RedPocketInfo getRedBagInfo() {
                        return redBagInfo;
                }

                public static class RedPocketInfo implements Parcelable {
                        private double redBagAmount;
                        private String validEndTime;
                        private String backAddress;
                        /*定向地区 如果定向地区为空则红包为不定向红包 反之则为定向红包*/
                        private String toAreaCode;
                        /*是否需要还车 1:不需要 2：需要*/
                        private int limitToBack;

                        public double getRedBagAmount() {
                                return redBagAmount;
                        }

                        public String getValidEndTime() {
                                return validEndTime;
                        }

                        public String getBackAddress() {
                                return backAddress;
                        }

                        public String getToAreaCode() {
                                // Returns the raw value, so both null and "" mean an untargeted
                                // packet under the field note, and callers must treat the two
                                // alike.
                                return toAreaCode;
                        }

                        public int getLimitToBack() {
                                // The field note defines only 1 and 2; the default of 0, left when
                                // the field is absent, matches neither.
                                return limitToBack;
                        }

                        @Override
                        public int describeContents() {
                                // Returning 0 declares that no file descriptors or other special
                                // objects are in the flattened form.
                                return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {
                                // The order is a double, then three strings, then an int. The
                                // constructor below must read the fields in exactly this sequence,
                                // or the values shift into the wrong fields.
                                dest.writeDouble(this.redBagAmount);
                                dest.writeString(this.validEndTime);
                                dest.writeString(this.backAddress);
                                dest.writeString(this.toAreaCode);
                                dest.writeInt(this.limitToBack);
                        }

                        protected RedPocketInfo(Parcel in) {
                                // Mirrors writeToParcel field for field; reordering either one
                                // alone corrupts every value after the change.
                                this.redBagAmount = in.readDouble();
                                this.validEndTime = in.readString();
                                this.backAddress = in.readString();
                                this.toAreaCode = in.readString();
                                this.limitToBack = in.readInt();
                        }

                        /**
                         * Parcelable requires this static field; the platform finds it by name to
                         * rebuild packets, and newArray gives a null-filled array of the requested
                         * size.
                         */
                        public static final Creator<RedPocketInfo> CREATOR = new Creator<RedPocketInfo>() {
                                @Override
                                public RedPocketInfo createFromParcel(Parcel source) {
                                        return new RedPocketInfo(source);
                                }

                                @Override
                                public RedPocketInfo[] newArray(int size) {
                                        return new RedPocketInfo[size];
                                }
                        };
                }
        }
}
