/*
 * Holds a parsed car-list response: a BaseEntity wrapper whose Data carries a list of Cars, each
 * with nested Device, CarModel and Price objects. Getters shield callers from absent data by
 * handing back fresh empty objects, or the placeholder "---" for blank text, and some amounts are
 * formatted through CommonUtils. Cars and its three nested types implement Parcelable so a car can
 * be passed between Android components. Each writeToParcel must write its fields in exactly the
 * order its Parcel constructor reads them, and Cars hands its nested objects to their own
 * CREATORs. getPosition turns the device's AMap coordinates into a LatLng for map use.
 */
package com.melvavex.yycarrental.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

import java.util.ArrayList;

public class CarInfoListEntity extends BaseEntity {

    /**
     * Filled by deserialization of the response; may be null when the response carries no data
     * object.
     */
    private Data data;

    /**
     * A null data yields a new empty Data on every call, and that instance is never stored back,
     * so changes made to it are lost. Callers can chain getData().getCars() without a null check.
     */
    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {

        private ArrayList<Cars> cars;

        /**
         * Same pattern as getData: a missing list becomes a fresh empty ArrayList that is not
         * kept, so adding to it does not change this Data.
         */
        public ArrayList<Cars> getCars() {
            return cars == null ? new ArrayList<Cars>() : cars;
        }

        /**
         * One car entry. It is Parcelable, and most getters return the raw field, so nested
         * objects such as device, carModel and price can be null here.
         */
        public static class Cars implements Parcelable {
            private int carId;
            private String lpn;
            private int isDiscount;
            private double range;
            private Device device;
            private CarModel carModel;
            private Price price;
            private String vin;
            private String color;
            private String chargeMode;
            private String areaName;
            private int statusForApp;
            private String statusMsg;
            private int redBagCar;
            private boolean canAllopatryBack;
            private String backAreaName;

            public int getCarId() {
                return carId;
            }

            public String getLpn() {
                return lpn;
            }

            public int getIsDiscount() {
                return isDiscount;
            }

            public double getRange() {
                return range;
            }

            public Device getDevice() {
                return device;
            }

            public CarModel getCarModel() {
                return carModel;
            }

            public Price getPrice() {
                return price;
            }

            public String getVin() {
                return vin;
            }

            public String getColor() {
                return color;
            }

            public String getChargeMode() {
                return chargeMode;
            }

            /**
             * Blank or null area names display as "---" rather than an empty label.
             */
            public String getAreaName() {
                if (TextUtils.isEmpty(areaName)) {
                    return "---";
                } else {
                    return areaName;
                }
            }

            public int getStatusForApp() {
                return statusForApp;
            }

            public String getStatusMsg() {
                return statusMsg;
            }

            public int getRedBagCar() {
                return redBagCar;
            }

            public boolean getCanAllopatryBack() {
                return canAllopatryBack;
            }

            /**
             * Unlike getAreaName, a non-empty value is trimmed before it is returned, so " A "
             * comes back as "A". Null or empty gives "---".
             */
            public String getBackAreaName() {
                if (TextUtils.isEmpty(backAreaName)) {
                    return "---";
                } else {
                    return backAreaName.trim();
                }
            }

            /**
             * Builds the point from amapLat/amapLng, not from the device's plain lat/lng fields.
             * It needs a non-null device, because getDevice() returns the field unchanged. Note
             * that LatLng takes latitude first.
             */
            public LatLng getPosition() {
                return new LatLng(getDevice().getAmapLat(), getDevice().getAmapLng());
            }

            /**
             * Pricing for the car, parcelled field by field. Only detail and lowRentTime have
             * setters; every other field is set only by deserialization or the Parcel constructor.
             */
            public static class Price implements Parcelable {

                private String dayStartTime;
                private String dayEndTime;
                private double dayPrice;
                private String nightStartTime;
                private String nightEndTime;
                private double nightPrice;
                private double mileagePrice;
                private double lowAmount;
                private double dayMaxFee;
                private int priceTime;
                private double noDeductibles;
                private int discountMileage;
                private double discountMileagePrice;
                private int priceConfigId;
                private double shortUnitPrice;
                private double dayNoDeductibles;
                private int overdue;
                private double overdueFee;
                private int maxDays;
                private int timeNoDeductiblesCycle;
                private double timeBasicInsurancePrice;
                private int timeBasicInsuranceCycle;
                private double dayBasicInsurancePrice;
                private int enabled;
                private String detail;
                private int lowRentTime;//最低租用时长

                public void setDetail(String detail) {
                    this.detail = detail;
                }

                public String getDayStartTime() {
                    return dayStartTime;
                }

                public String getDayEndTime() {
                    return dayEndTime;
                }

                public double getDayPrice() {
                    return dayPrice;
                }

                public String getNightStartTime() {
                    return nightStartTime;
                }

                public String getNightEndTime() {
                    return nightEndTime;
                }

                public double getNightPrice() {
                    return nightPrice;
                }

                public double getMileagePrice() {
                    return mileagePrice;
                }

                /**
                 * Raw value for arithmetic; getLowAmount below returns the same number as display
                 * text.
                 */
                public double getLowAmountDouble() {
                    return lowAmount;
                }

                /**
                 * Display form of lowAmount, produced by CommonUtils.doubleAutoConverStr. Use
                 * getLowAmountDouble when a number is needed.
                 */
                public String getLowAmount() {
                    return CommonUtils.doubleAutoConverStr(lowAmount);
                }

                /**
                 * Only a strictly positive fee is formatted. A value of 0, including the default
                 * when the field is absent, or any negative value shows "---".
                 */
                public String getDayMaxFee() {
                    if (dayMaxFee > 0) {
                        return CommonUtils.doubleAutoConverStr(dayMaxFee);
                    } else {
                        return "---";
                    }
                }

                public int getPriceTime() {
                    return priceTime;
                }

                public double getNoDeductibles() {
                    return noDeductibles;
                }

                public int getDiscountMileage() {
                    return discountMileage;
                }

                public double getDiscountMileagePrice() {
                    return discountMileagePrice;
                }

                public int getPriceConfigId() {
                    return priceConfigId;
                }

                public double getShortUnitPrice() {
                    return shortUnitPrice;
                }

                public double getDayNoDeductibles() {
                    return dayNoDeductibles;
                }

                public int getOverdue() {
                    return overdue;
                }

                public double getOverdueFee() {
                    return overdueFee;
                }

                public int getMaxDays() {
                    return maxDays;
                }

                public int getTimeNoDeductiblesCycle() {
                    return timeNoDeductiblesCycle;
                }

                public double getTimeBasicInsurancePrice() {
                    return timeBasicInsurancePrice;
                }

                public int getTimeBasicInsuranceCycle() {
                    return timeBasicInsuranceCycle;
                }

                public double getDayBasicInsurancePrice() {
                    return dayBasicInsurancePrice;
                }

                public int getEnabled() {
                    return enabled;
                }

                public String getDetail() {
                    return detail;
                }

                public int getLowRentTime() {
                    return lowRentTime;
                }

                public void setLowRentTime(int lowRentTime) {
                    this.lowRentTime = lowRentTime;
                }

                /**
                 * No file descriptors are written, so the contents flag is 0.
                 */
                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * The write order here is the wire format. It must match the Price(Parcel)
                 * constructor one for one, or every later field is read from the wrong bytes.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.dayStartTime);
                    dest.writeString(this.dayEndTime);
                    dest.writeDouble(this.dayPrice);
                    dest.writeString(this.nightStartTime);
                    dest.writeString(this.nightEndTime);
                    dest.writeDouble(this.nightPrice);
                    dest.writeDouble(this.mileagePrice);
                    dest.writeDouble(this.lowAmount);
                    dest.writeDouble(this.dayMaxFee);
                    dest.writeInt(this.priceTime);
                    dest.writeDouble(this.noDeductibles);
                    dest.writeInt(this.discountMileage);
                    dest.writeDouble(this.discountMileagePrice);
                    dest.writeInt(this.priceConfigId);
                    dest.writeDouble(this.shortUnitPrice);
                    dest.writeDouble(this.dayNoDeductibles);
                    dest.writeInt(this.overdue);
                    dest.writeDouble(this.overdueFee);
                    dest.writeInt(this.maxDays);
                    dest.writeInt(this.timeNoDeductiblesCycle);
                    dest.writeDouble(this.timeBasicInsurancePrice);
                    dest.writeInt(this.timeBasicInsuranceCycle);
                    dest.writeDouble(this.dayBasicInsurancePrice);
                    dest.writeInt(this.enabled);
                    // lowRentTime goes out before detail even though detail is declared first. The
                    // constructor reads them in this same order, so both places must change
                    // together.
                    dest.writeInt(this.lowRentTime);
                    dest.writeString(this.detail);
                }

                /**
                 * Reads fields back in the exact sequence writeToParcel wrote them. Adding a field
                 * means adding it at the same position in both methods.
                 */
                protected Price(Parcel in) {
                    this.dayStartTime = in.readString();
                    this.dayEndTime = in.readString();
                    this.dayPrice = in.readDouble();
                    this.nightStartTime = in.readString();
                    this.nightEndTime = in.readString();
                    this.nightPrice = in.readDouble();
                    this.mileagePrice = in.readDouble();
                    this.lowAmount = in.readDouble();
                    this.dayMaxFee = in.readDouble();
                    this.priceTime = in.readInt();
                    this.noDeductibles = in.readDouble();
                    this.discountMileage = in.readInt();
                    this.discountMileagePrice = in.readDouble();
                    this.priceConfigId = in.readInt();
                    this.shortUnitPrice = in.readDouble();
                    this.dayNoDeductibles = in.readDouble();
                    this.overdue = in.readInt();
                    this.overdueFee = in.readDouble();
                    this.maxDays = in.readInt();
                    this.timeNoDeductiblesCycle = in.readInt();
                    this.timeBasicInsurancePrice = in.readDouble();
                    this.timeBasicInsuranceCycle = in.readInt();
                    this.dayBasicInsurancePrice = in.readDouble();
                    this.enabled = in.readInt();
                    this.lowRentTime = in.readInt();
                    this.detail = in.readString();
                }

                /**
                 * Used by Parcel.readParcelable in Cars(Parcel) and by any component that
                 * unparcels a Price directly.
                 */
                public static final Creator<Price> CREATOR = new Creator<Price>() {
                    @Override
                    public Price createFromParcel(Parcel source) {
                        return new Price(source);
                    }

                    @Override
                    public Price[] newArray(int size) {
                        return new Price[size];
                    }
                };
            }

            /**
             * The car's model data. Its Parcel layout is carModelId, then the strings and ints in
             * declaration order, ending with mileage.
             */
            public static class CarModel implements Parcelable {

                private int carModelId;
                private String carModelName;
                private String carModelImage;
                private int seat;
                private String bodyType;
                private String keyPosImgage;
                private String useCarGuide;
                private int mileage;

                public int getCarModelId() {
                    return carModelId;
                }

                public String getCarModelName() {
                    return carModelName;
                }

                public String getCarModelImage() {
                    return carModelImage;
                }

                public int getSeat() {
                    return seat;
                }

                public String getBodyType() {
                    return bodyType;
                }

                public String getKeyPosImgage() {
                    return keyPosImgage;
                }

                public String getUseCarGuide() {
                    return useCarGuide;
                }

                /**
                 * Any non-zero value is formatted, negatives included. For example, 400 gives
                 * "满电续航400km", while 0 (also the value when the field is absent) gives "---".
                 */
                public String getMileage() {
                    if (mileage != 0) {
                        return "满电续航" + mileage + "km";
                    } else {
                        return "---";
                    }
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Must mirror CarModel(Parcel) field for field; the order is the same as the field
                 * declarations.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(this.carModelId);
                    dest.writeString(this.carModelName);
                    dest.writeString(this.carModelImage);
                    dest.writeInt(this.seat);
                    dest.writeString(this.bodyType);
                    dest.writeString(this.keyPosImgage);
                    dest.writeString(this.useCarGuide);
                    dest.writeInt(this.mileage);
                }

                protected CarModel(Parcel in) {
                    this.carModelId = in.readInt();
                    this.carModelName = in.readString();
                    this.carModelImage = in.readString();
                    this.seat = in.readInt();
                    this.bodyType = in.readString();
                    this.keyPosImgage = in.readString();
                    this.useCarGuide = in.readString();
                    this.mileage = in.readInt();
                }

                public static final Creator<CarModel> CREATOR = new Creator<CarModel>() {
                    @Override
                    public CarModel createFromParcel(Parcel source) {
                        return new CarModel(source);
                    }

                    @Override
                    public CarModel[] newArray(int size) {
                        return new CarModel[size];
                    }
                };
            }

            /**
             * Live state reported for the car. It carries two coordinate pairs: lng/lat and
             * amapLng/amapLat.
             */
            public static class Device implements Parcelable {

                private double lng;
                private double lat;
                private int lifeMileage;
                private int remainBattery;
                private int totalMileage;
                private int online;
                private String doorState;
                private int chargeStatus;
                private double amapLng;
                private double amapLat;

                public double getLng() {
                    return lng;
                }

                public double getLat() {
                    return lat;
                }

                public int getLifeMileage() {
                    return lifeMileage;
                }

                public int getRemainBattery() {
                    return remainBattery;
                }

                public int getTotalMileage() {
                    return totalMileage;
                }

                public int getOnline() {
                    return online;
                }

                public String getDoorState() {
                    return doorState;
                }

                public int getChargeStatus() {
                    return chargeStatus;
                }

                /**
                 * One half of the AMap coordinate pair that Cars.getPosition uses for the map
                 * marker.
                 */
                public double getAmapLng() {
                    return amapLng;
                }

                public double getAmapLat() {
                    return amapLat;
                }


                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Writes both coordinate pairs and the status ints in declaration order.
                 * Device(Parcel) reads them back in the same sequence.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeDouble(this.lng);
                    dest.writeDouble(this.lat);
                    dest.writeInt(this.lifeMileage);
                    dest.writeInt(this.remainBattery);
                    dest.writeInt(this.totalMileage);
                    dest.writeInt(this.online);
                    dest.writeString(this.doorState);
                    dest.writeInt(this.chargeStatus);
                    dest.writeDouble(this.amapLng);
                    dest.writeDouble(this.amapLat);
                }

                protected Device(Parcel in) {
                    this.lng = in.readDouble();
                    this.lat = in.readDouble();
                    this.lifeMileage = in.readInt();
                    this.remainBattery = in.readInt();
                    this.totalMileage = in.readInt();
                    this.online = in.readInt();
                    this.doorState = in.readString();
                    this.chargeStatus = in.readInt();
                    this.amapLng = in.readDouble();
                    this.amapLat = in.readDouble();
                }

                public static final Creator<Device> CREATOR = new Creator<Device>() {
                    @Override
                    public Device createFromParcel(Parcel source) {
                        return new Device(source);
                    }

                    @Override
                    public Device[] newArray(int size) {
                        return new Device[size];
                    }
                };
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Nested objects are written with writeParcelable, which records their class before
             * their contents. That is why the constructor passes a class loader for each one. A
             * null nested object is written as null and read back as null.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.carId);
                dest.writeString(this.lpn);
                dest.writeInt(this.isDiscount);
                dest.writeDouble(this.range);
                dest.writeParcelable(this.device, flags);
                dest.writeParcelable(this.carModel, flags);
                dest.writeParcelable(this.price, flags);
                dest.writeString(this.vin);
                dest.writeString(this.color);
                dest.writeString(this.chargeMode);
                dest.writeString(this.areaName);
                dest.writeInt(this.statusForApp);
                dest.writeString(this.statusMsg);
                dest.writeInt(this.redBagCar);
                // A Parcel has no plain boolean write here, so the flag travels as one byte: 1 for
                // true, 0 for false.
                dest.writeByte(this.canAllopatryBack ? (byte) 1 : (byte) 0);
                dest.writeString(this.backAreaName);
            }

            /**
             * Reads in the same sequence writeToParcel used. The Device, CarModel and Price class
             * loaders let readParcelable find each nested CREATOR.
             */
            protected Cars(Parcel in) {
                this.carId = in.readInt();
                this.lpn = in.readString();
                this.isDiscount = in.readInt();
                this.range = in.readDouble();
                this.device = in.readParcelable(Device.class.getClassLoader());
                this.carModel = in.readParcelable(CarModel.class.getClassLoader());
                this.price = in.readParcelable(Price.class.getClassLoader());
                this.vin = in.readString();
                this.color = in.readString();
                this.chargeMode = in.readString();
                this.areaName = in.readString();
                this.statusForApp = in.readInt();
                this.statusMsg = in.readString();
                this.redBagCar = in.readInt();
                // Any non-zero byte is read as true, matching the 1/0 written above.
                this.canAllopatryBack = in.readByte() != 0;
                this.backAreaName = in.readString();
            }

            /**
             * Lets a Cars instance, or an array of them, be rebuilt from a Parcel, for example
             * when a car is put in an Intent extra.
             */
            public static final Parcelable.Creator<Cars> CREATOR = new Parcelable.Creator<Cars>() {
                @Override
                public Cars createFromParcel(Parcel source) {
                    return new Cars(source);
                }

                @Override
                public Cars[] newArray(int size) {
                    return new Cars[size];
                }
            };
        }
    }
}
