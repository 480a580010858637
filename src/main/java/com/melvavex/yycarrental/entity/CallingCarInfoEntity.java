/*
 * Wraps the car-call request that is currently active. getData replaces null with an empty Data,
 * but getCallCar returns its field as it is. That result is null when the response carried no
 * call, and always null on a substituted Data. The nested CallingCarEntity holds the pickup time
 * text, address name and address, pickup coordinates and a status code. It is Parcelable, so it
 * can be handed to other Android components.
 */
package com.melvavex.yycarrental.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvavex.yycarrental.network.BaseEntity;

/**
 * 车辆正在有效呼叫信息
 */

public class CallingCarInfoEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private CallingCarEntity callCar;

        public static class CallingCarEntity implements Parcelable {
            private String useCarTimeStr;//取车时间
            private String useCarAddressName;//取车地址
            private String useCarAddress;//取车地址
            private double useCarLat;//取车纬度
            private double useCarLng;//取车经度
            private int status;//当前状态 0:呼叫申请中 1呼车成功:停车位停车 2:呼车成功:自动挪车移动中 3:呼车成功:自动挪车停车 VAR_CALL_CAR_APPLY=0; VAR_CALL_CAR_PARKING_PLACE=1; VAR_CALL_CAR_START=2; VAR_CALL_CAR_END=3;

            /**
             * Reads three strings, two doubles and an int, in exactly the order writeToParcel
             * writes them. Reordering or adding a field in only one of the two methods corrupts
             * every value read after it.
             */
            protected CallingCarEntity(Parcel in) {
                useCarTimeStr = in.readString();
                useCarAddressName = in.readString();
                useCarAddress = in.readString();
                useCarLat = in.readDouble();
                useCarLng = in.readDouble();
                status = in.readInt();
            }

            /**
             * Android uses this static CREATOR to rebuild CallingCarEntity objects and arrays from
             * a Parcel.
             */
            public static final Creator<CallingCarEntity> CREATOR = new Creator<CallingCarEntity>() {
                @Override
                public CallingCarEntity createFromParcel(Parcel in) {
                    return new CallingCarEntity(in);
                }

                @Override
                public CallingCarEntity[] newArray(int size) {
                    return new CallingCarEntity[size];
                }
            };

            public String getUseCarTimeStr() {
                return useCarTimeStr;
            }

            public String getUseCarAddressName() {
                return useCarAddressName;
            }

            public String getUseCarAddress() {
                return useCarAddress;
            }

            public double getUseCarLat() {
                return useCarLat;
            }

            public double getUseCarLng() {
                return useCarLng;
            }

            public int getStatus() {
                return status;
            }

            /**
             * 0 means none of the parcelled fields are file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(useCarTimeStr);
                dest.writeString(useCarAddressName);
                dest.writeString(useCarAddress);
                dest.writeDouble(useCarLat);
                dest.writeDouble(useCarLng);
                dest.writeInt(status);
            }
        }

        public CallingCarEntity getCallCar() {
            return callCar;
        }
    }
}
