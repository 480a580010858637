/*
 * Models an order-detail response as a tree of nested holders. The outer entity wraps Data, which
 * wraps one OrderInfo, which holds the car, position, bill, coupon and package parts. Most object
 * getters along that path return a fresh empty instance when their field is null, so callers can
 * chain calls such as getData().getOrder().getCarInfo().getPrice() without null checks. Coupon and
 * package are the exceptions and can return null, and several string getters swap a placeholder in
 * for null or empty text. CarInfo, its Price, CarModel and Device parts, and Bill implement
 * Parcelable, and each writes its fields in one fixed order that its Parcel constructor must read
 * back in the same order.
 */
package com.melvavex.yycarrental.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

/**
 * 订单信息实体
 */
public class OrderInfoEntity extends BaseEntity {

    /**
     * Holds the payload. No code in this class assigns it, so it stays null unless something
     * outside the class fills the private field.
     */
    private Data data;

    /**
     * Returns a new empty Data when the payload is null. That instance is not stored back, so
     * repeated calls return distinct objects and identity comparisons between them fail.
     */
    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {

        /**
         * Read only through getOrder, which returns an empty OrderInfo in place of null in the
         * same way getData does.
         */
        private OrderInfo order;

        public OrderInfo getOrder() {
            return order == null ? new OrderInfo() : order;
        }

        /**
         * Holds one order's details. Scalar fields are returned as stored, and nested objects go
         * through null-to-empty getters, except coupon and pkgVO.
         */
        public static class OrderInfo {

            private String      orderId;//订单id
            private String      createTime;//创建时间
            private int         isCancelable;//是否能取消
            private long        remainCancelTime;//剩余取消时间
            private String      canEndTime;//预计结束时间
            private String      cancelTime;//取消时间
            private String      cancelCause;//取消订单原因
            private String      useTime;//使用时间
            private String      endTime;//结束时间
            private int         status;//订单状态
            private String      boxPass;//一键开锁密钥
            private double      maxAmount;//可用余额最大金额
            private int         backChargeBatteryStatus;//否需要归还电池 1需要 0不需要
            private String      backAreaName;//当前还车区域名称
            private int         canUseCouponNum;//可用优惠券数量
            private boolean     shareShow;//是否显示分享按钮
            private int         openDoor;//开锁按钮 0显示 1不显示
            private boolean     canAllopatryBack;//是否可异地还车
            private int         redBagOrder;//是否微信红包订单
            private CarInfo     carInfo;//车辆实体类
            /**
             * Exposed by getPosition, whose spelling differs from this field's name.
             */
            private Position    postion;//位置类
            private Bill        bill;//账单类
            /**
             * Unlike carInfo, postion and bill, these two fields are returned unchanged by their
             * getters, so callers must handle null themselves.
             */
            private CouponListEntity.Data.CouponEntity coupon;//优惠券实体类
            private PkgListEntity.Data.PkgEntity pkgVO;//套餐实体类

            public String getOrderId() {
                return orderId;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getIsCancelable() {
                return isCancelable;
            }

            public long getRemainCancelTime() {
                return remainCancelTime;
            }

            public String getCanEndTime() {
                return canEndTime;
            }

            public String getCancelTime() {
                return cancelTime;
            }

            public String getCancelCause() {
                return cancelCause;
            }

            public String getUseTime() {
                return useTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public int getStatus() {
                return status;
            }

            public String getBoxPass() {
                return boxPass;
            }

            public double getMaxAmount() {
                return maxAmount;
            }

            public int getBackChargeBatteryStatus() {
                return backChargeBatteryStatus;
            }

            public int getCanUseCouponNum() {
                return canUseCouponNum;
            }

            public boolean getShareShow() {
                return shareShow;
            }

            public int getOpenDoor() {
                return openDoor;
            }

            public boolean getCanAllopatryBack() {
                return canAllopatryBack;
            }

            public int getRedBagOrder() {
                return redBagOrder;
            }

            /**
             * Null or empty text yields the placeholder "---". Otherwise leading and trailing
             * whitespace is trimmed, so " 东区 " becomes "东区". A value of only spaces passes the
             * empty check and comes back as an empty string after trimming.
             */
            public String getBackAreaName() {
                if (TextUtils.isEmpty(backAreaName)) {//判空置为"---"
                    return "---";
                }
                return backAreaName.trim();
            }

            /**
             * This getter, getPosition and getBill each return a new default object when their
             * field is null. For example, getCarInfo().getLpn() on an order without car data
             * returns null instead of throwing.
             */
            public CarInfo getCarInfo() {
                return carInfo == null ? new CarInfo() : carInfo;
            }

            public Position getPosition() {
                return postion == null ? new Position() : postion;
            }

            public Bill getBill() {
                return bill == null ? new Bill() : bill;
            }

            /**
             * Can return null, unlike the object getters just above.
             */
            public CouponListEntity.Data.CouponEntity getCoupon() {
                return coupon;
            }

            public PkgListEntity.Data.PkgEntity getPkgVO() {
                return pkgVO;
            }

            /**
             * Describes the car attached to the order. Its own fields and its nested Device,
             * CarModel and Price travel together through writeToParcel and the Parcel constructor.
             */
            public static class CarInfo implements android.os.Parcelable{

                private int         carId;//车辆id
                private String      lpn;//车牌号
                private int         isDiscount;//车辆是否有优惠折扣 0有 1 没有
                private double      range;//续航距离 公里数
                private String      vin;//车架号
                private String      color;//车身颜色
                private String      chargeMode;//充电方式 1-快充 2-慢充 3-快慢充
                private String      lastLocation;//车辆位置
                private String      lastLocationRemark;//车辆位置备注: 例如 车辆停放在电视塔的5号车位上
                private String      areaName;//区域名/车辆所在省市
                private Device      device;//设备实体类
                private CarModel    carModel;//车型实体类
                private Price       price;//价格实体类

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
                 * Falls back to "地面" for null or empty text. A non-empty value is returned without
                 * trimming, unlike getBackAreaName.
                 */
                public String getLastLocation() {
                    if (TextUtils.isEmpty(lastLocation)) {//判空置为"地面"
                        return "地面";
                    }
                    return lastLocation;
                }

                public String getLastLocationRemark() {
                    return lastLocationRemark;
                }

                /**
                 * Returns "---" for null or empty text, otherwise the raw value without trimming.
                 */
                public String getAreaName() {
                    if (TextUtils.isEmpty(areaName)) {//判空置为"---"
                        return "---";
                    }
                    return areaName;
                }

                /**
                 * Each of these three getters returns a fresh default object when its field is
                 * null. So getDevice().getRemainBattery() on a car without device data gives 0
                 * rather than throwing.
                 */
                public Device getDevice() {
                    return device == null ? new Device() : device;
                }

                public CarModel getCarModel() {
                    return carModel == null ? new CarModel() : carModel;
                }

                public Price getPrice() {
                    return price == null ? new Price() : price;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(this.carId);
                    dest.writeString(this.lpn);
                    dest.writeInt(this.isDiscount);
                    dest.writeDouble(this.range);
                    dest.writeString(this.vin);
                    dest.writeString(this.color);
                    dest.writeString(this.chargeMode);
                    dest.writeString(this.lastLocation);
                    dest.writeString(this.lastLocationRemark);
                    dest.writeString(this.areaName);
                    // writeParcelable records the class name ahead of the object's own fields.
                    // That name is what lets readParcelable choose the right CREATOR when reading
                    // back.
                    dest.writeParcelable(this.device, flags);
                    dest.writeParcelable(this.carModel, flags);
                    dest.writeParcelable(this.price, flags);
                }

                /**
                 * No-argument constructor used by OrderInfo.getCarInfo as its fallback; it leaves
                 * every field at its default, with the strings null and the numbers 0.
                 */
                public CarInfo() {
                }

                /**
                 * Rebuilds a CarInfo from a Parcel filled by writeToParcel, so each read must keep
                 * the same position and type as the matching write.
                 */
                protected CarInfo(Parcel in) {
                    this.carId = in.readInt();
                    this.lpn = in.readString();
                    this.isDiscount = in.readInt();
                    this.range = in.readDouble();
                    this.vin = in.readString();
                    this.color = in.readString();
                    this.chargeMode = in.readString();
                    this.lastLocation = in.readString();
                    this.lastLocationRemark = in.readString();
                    this.areaName = in.readString();
                    // The nested class's loader is passed so that readParcelable can resolve the
                    // class name written by writeParcelable.
                    this.device = in.readParcelable(Device.class.getClassLoader());
                    this.carModel = in.readParcelable(CarModel.class.getClassLoader());
                    this.price = in.readParcelable(Price.class.getClassLoader());
                }

                /**
                 * Android looks up this public static field by name to recreate CarInfo objects
                 * and arrays from a Parcel, for example when one is passed as an Intent extra.
                 */
                public static final Parcelable.Creator<OrderInfoEntity.Data.OrderInfo.CarInfo> CREATOR = new Creator<OrderInfoEntity.Data.OrderInfo.CarInfo>() {
                    @Override
                    public OrderInfoEntity.Data.OrderInfo.CarInfo createFromParcel(Parcel source) {
                        return new OrderInfoEntity.Data.OrderInfo.CarInfo(source);
                    }

                    @Override
                    public OrderInfoEntity.Data.OrderInfo.CarInfo[] newArray(int size) {
                        return new OrderInfoEntity.Data.OrderInfo.CarInfo[size];
                    }
                };


                /**
                 * Holds the tariff figures for the car, parcelled as a flat run of doubles and
                 * ints.
                 */
                public static class Price implements Parcelable {

                    private double      dayPrice;//日租金
                    private double      mileagePrice;//超公里收费
                    private double      noDeductibles;//不计免赔收费
                    private double      dayNoDeductibles;//日不计免赔
                    private double      lowAmount;//低耗油金额
                    private int         discountMileage;//折扣公里
                    private double      discountMileagePrice;//折扣租金
                    private int         shortDuration;//基础时长
                    private double      shortUnitPrice;//基础时长出租单价
                    private int         overdue;//超时费
                    private double      overdueFee;//超时费收费
                    private int         timeNoDeductiblesCycle;//不计免赔周期
                    private double      timeBasicInsurancePrice;//时间基础险单价
                    private int         timeBasicInsuranceCycle;//基础保险周期
                    private double      dayBasicInsurancePrice;//天基础保险

                    public double getDayPrice() {
                        return dayPrice;
                    }

                    public double getMileagePrice() {
                        return mileagePrice;
                    }

                    public double getNoDeductibles() {
                        return noDeductibles;
                    }

                    public double getDayNoDeductibles() {
                        return dayNoDeductibles;
                    }

                    /**
                     * Returns the raw number for arithmetic. getLowAmount passes the same field
                     * through CommonUtils.doubleAutoConverStr and returns a String.
                     */
                    public double getLowAmountDouble() {
                        return lowAmount;
                    }

                    public String getLowAmount() {
                        return CommonUtils.doubleAutoConverStr(lowAmount);
                    }

                    public int getDiscountMileage() {
                        return discountMileage;
                    }

                    public double getDiscountMileagePrice() {
                        return discountMileagePrice;
                    }

                    public int getShortDuration() {
                        return shortDuration;
                    }

                    public double getShortUnitPrice() {
                        return shortUnitPrice;
                    }

                    public int getOverdue() {
                        return overdue;
                    }

                    public double getOverdueFee() {
                        return overdueFee;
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


                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeDouble(this.dayPrice);
                        dest.writeDouble(this.mileagePrice);
                        dest.writeDouble(this.noDeductibles);
                        dest.writeDouble(this.dayNoDeductibles);
                        dest.writeDouble(this.lowAmount);
                        dest.writeInt(this.discountMileage);
                        dest.writeDouble(this.discountMileagePrice);
                        dest.writeInt(this.shortDuration);
                        dest.writeDouble(this.shortUnitPrice);
                        dest.writeInt(this.overdue);
                        dest.writeDouble(this.overdueFee);
                        dest.writeInt(this.timeNoDeductiblesCycle);
                        dest.writeDouble(this.timeBasicInsurancePrice);
                        dest.writeInt(this.timeBasicInsuranceCycle);
                        dest.writeDouble(this.dayBasicInsurancePrice);
                    }

                    /**
                     * Default instance returned by CarInfo.getPrice when no price is present, so
                     * every amount reads as 0.
                     */
                    public Price() {
                    }

                    protected Price(Parcel in) {
                        this.dayPrice = in.readDouble();
                        this.mileagePrice = in.readDouble();
                        this.noDeductibles = in.readDouble();
                        this.dayNoDeductibles = in.readDouble();
                        this.lowAmount = in.readDouble();
                        this.discountMileage = in.readInt();
                        this.discountMileagePrice = in.readDouble();
                        this.shortDuration = in.readInt();
                        this.shortUnitPrice = in.readDouble();
                        this.overdue = in.readInt();
                        this.overdueFee = in.readDouble();
                        this.timeNoDeductiblesCycle = in.readInt();
                        this.timeBasicInsurancePrice = in.readDouble();
                        this.timeBasicInsuranceCycle = in.readInt();
                        this.dayBasicInsurancePrice = in.readDouble();
                    }

                    /**
                     * Parcelable factory that CarInfo(Parcel) reaches through readParcelable using
                     * the class name written beside each Price.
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
                 * Holds the car model's description and its guide resources. Its string fields can
                 * be null and pass through the Parcel as written.
                 */
                public static class CarModel implements Parcelable {

                    private int    carModelId;//车型id
                    private String carModelName;//车型名称
                    private int    seat;//座位数
                    private String carModelImage;//车型图标
                    private String bodyType;//车型类型
                    private String keyPosImgage;//用车指南图片（停车位探索教程）
                    private String useCarGuide;//用车指南url

                    public int getCarModelId() {
                        return carModelId;
                    }

                    public String getCarModelName() {
                        return carModelName;
                    }

                    public int getSeat() {
                        return seat;
                    }

                    public String getCarModelImage() {
                        return carModelImage;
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


                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeInt(this.carModelId);
                        dest.writeString(this.carModelName);
                        dest.writeInt(this.seat);
                        dest.writeString(this.carModelImage);
                        dest.writeString(this.bodyType);
                        dest.writeString(this.keyPosImgage);
                        dest.writeString(this.useCarGuide);
                    }

                    /**
                     * Fallback instance from CarInfo.getCarModel, with every string null and
                     * carModelId and seat 0.
                     */
                    public CarModel() {
                    }

                    protected CarModel(Parcel in) {
                        this.carModelId = in.readInt();
                        this.carModelName = in.readString();
                        this.seat = in.readInt();
                        this.carModelImage = in.readString();
                        this.bodyType = in.readString();
                        this.keyPosImgage = in.readString();
                        this.useCarGuide = in.readString();
                    }

                    public static final Parcelable.Creator<CarModel> CREATOR = new Parcelable.Creator<CarModel>() {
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
                 * Holds the car device's readings: coordinates, battery, mileage and status codes.
                 */
                public static class Device implements Parcelable {

                    private double      lng;//经度
                    private double      lat;//纬度
                    /**
                     * A boxed Long, unlike the other numeric fields, so an absent value can be
                     * told apart from 0. Both getLifeMileage and the parcel code rely on that.
                     */
                    private Long        lifeMileage;//续航公里
                    private int         remainBattery;//电池电量
                    private long        totalMileage;//行程总里程
                    private int         online;//设备是否在线
                    private String      doorState;//车门状态
                    private int         chargeStatus;//充电状态
                    private int         engineStatus;//引擎状态

                    public double getLng() {
                        return lng;
                    }

                    public double getLat() {
                        return lat;
                    }

                    /**
                     * Returns "---" when the value is absent, otherwise the decimal text of the
                     * value converted to int. For example, 230 gives "230". A present 0 gives "0",
                     * not the placeholder.
                     */
                    public String getLifeMileage() {
                        return lifeMileage == null ? "---" : "" + lifeMileage.intValue();
                    }

                    public int getRemainBattery() {
                        return remainBattery;
                    }

                    public long getTotalMileage() {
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

                    public int getEngineStatus() {
                        return engineStatus;
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeDouble(this.lng);
                        dest.writeDouble(this.lat);
                        // A marker byte goes ahead of the nullable value: 0 means null and nothing
                        // follows it, and 1 means a long follows. For 230 the stream holds 1 and
                        // then 230; for null it holds only 0.
                        if (this.lifeMileage == null) {
                            dest.writeByte((byte) 0);
                        } else {
                            dest.writeByte((byte) 1);
                            dest.writeLong(this.lifeMileage);
                        }
                        dest.writeInt(this.remainBattery);
                        dest.writeLong(this.totalMileage);
                        dest.writeInt(this.online);
                        dest.writeString(this.doorState);
                        dest.writeInt(this.chargeStatus);
                        dest.writeInt(this.engineStatus);
                    }

                    /**
                     * Fallback instance from CarInfo.getDevice. Here lifeMileage starts as null,
                     * so getLifeMileage shows "---" and the other numbers read as 0.
                     */
                    public Device() {
                    }

                    protected Device(Parcel in) {
                        this.lng = in.readDouble();
                        this.lat = in.readDouble();
                        // Mirrors the marker written in writeToParcel. Reading the long without
                        // checking the marker would misalign every later field whenever the marker
                        // is 0.
                        if (in.readByte() == 0) {
                            this.lifeMileage = null;
                        } else {
                            this.lifeMileage = in.readLong();
                        }
                        this.remainBattery = in.readInt();
                        this.totalMileage = in.readLong();
                        this.online = in.readInt();
                        this.doorState = in.readString();
                        this.chargeStatus = in.readInt();
                        this.engineStatus = in.readInt();
                    }

                    /**
                     * Parcelable factory that CarInfo(Parcel) reaches through readParcelable.
                     */
                    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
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
            }

            /**
             * Holds the rental and return addresses with their coordinates. Unlike its sibling
             * holders, it does not implement Parcelable and has no Parcel code; it is reached
             * through OrderInfo.getPosition.
             */
            public static class Position {

                private String      rentAddr;//租车地址
                private double      rentLat;//租车纬度
                private double      rentLng;//租车经度
                private String      backAddr;//还车地址
                private double      backLat;//还车纬度
                private double      backLng;//还车经度

                public String getRentAddr() {
                    return rentAddr;
                }

                public double getRentLat() {
                    return rentLat;
                }

                public double getRentLng() {
                    return rentLng;
                }

                public String getBackAddr() {
                    return backAddr;
                }

                public double getBackLat() {
                    return backLat;
                }

                public double getBackLng() {
                    return backLng;
                }
            }

            /**
             * Holds the order's bill: usage totals, individual fees, discounts, the payment split
             * by channel, and package usage. It implements Parcelable on its own, so it can be
             * passed independently of the order.
             */
            public static class Bill implements Parcelable {

                private int         rentType;//租车方式 1-短租,2-长租
                private int         orderSumMileage;//总里程
                private int         orderSumTime;//总时间(分钟)
                private int         billTime;//计费时间(按分钟扣费)(如果总里程 < 基础里程、总时间 < 基础时间,或者使用了套餐,会以总时间和总里程为准)
                private double      mileageAmount;//当前里程费用
                private double      overMileageAmount;//当前时间费用
                private double      mileageTotalAmount;//总里程费用(超公里费用)
                private double      timeAmount;//总时间费用(超时费用)
                private double      overShortAmount;//超出短时租车的长时间租车费用
                private double      orderPrice;//行程费用
                private double      orderSumPrice;//订单总金额
                private double      noDeductibles;//全车保险(不计免赔)费用
                private double      basicInsurance;//基础保险费用
                private double      backFee;//跨区还车费
                private double      allopatryFee;//异地还车费
                private double      redBagAmount;//红包金额
                private double      derateAmount;//优惠券或折扣金额
                private long        couponId;//优惠券或折扣券id
                private double      payAmount;//实付金额 ypayAmount + cpayAmount-pkgPayAmount
                private double      ypayAmount;//余额
                private double      cpayAmount;//优惠券
                private double      alipayAmount;//支付宝支付
                private double      wxpayAmount;//微信支付
                private int         pkgId;//套餐id
                private double      pkgAmount;//套餐总金额
                private double      pkgPayAmount;//套餐费用
                private String      pkgName;//套餐描述
                private int         pkgNum;//使用套餐数量
                private double      pkgOverTimeFee;//套餐超时费
                private double      pkgOverMileageFee;//套餐超公里费
                private int         pkgOverTime;//超出套餐时间
                private int         pkgOverMileage;//超出套餐公里
                private String      payTime;//支付时间

                public int getRentType() {
                    return rentType;
                }

                public int getOrderSumMileage() {
                    return orderSumMileage;
                }

                public int getOrderSumTime() {
                    return orderSumTime;
                }

                public int getBillTime() {
                    return billTime;
                }

                public double getMileageAmount() {
                    return mileageAmount;
                }

                public double getOverMileageAmount() {
                    return overMileageAmount;
                }

                public double getMileageTotalAmount() {
                    return mileageTotalAmount;
                }

                public double getTimeAmount() {
                    return timeAmount;
                }

                public double getOverShortAmount() {
                    return overShortAmount;
                }

                public double getOrderPrice() {
                    return orderPrice;
                }

                public double getOrderSumPrice() {
                    return orderSumPrice;
                }

                public double getNoDeductibles() {
                    return noDeductibles;
                }

                public double getBasicInsurance() {
                    return basicInsurance;
                }

                public double getBackFee() {
                    return backFee;
                }

                public double getAllopatryFee() {
                    return allopatryFee;
                }

                public double getRedBagAmount() {
                    return redBagAmount;
                }

                public double getDerateAmount() {
                    return derateAmount;
                }

                public long getCouponId() {
                    return couponId;
                }

                public double getPayAmount() {
                    return payAmount;
                }

                public double getYpayAmount() {
                    return ypayAmount;
                }

                public double getCpayAmount() {
                    return cpayAmount;
                }

                public double getAlipayAmount() {
                    return alipayAmount;
                }

                public double getWxpayAmount() {
                    return wxpayAmount;
                }

                public int getPkgId() {
                    return pkgId;
                }

                public double getPkgAmount() {
                    return pkgAmount;
                }

                public double getPkgPayAmount() {
                    return pkgPayAmount;
                }

                public String getPkgName() {
                    return pkgName;
                }

                public int getPkgNum() {
                    return pkgNum;
                }

                public double getPkgOverTimeFee() {
                    return pkgOverTimeFee;
                }

                public double getPkgOverMileageFee() {
                    return pkgOverMileageFee;
                }

                public int getPkgOverTime() {
                    return pkgOverTime;
                }

                public int getPkgOverMileage() {
                    return pkgOverMileage;
                }

                public String getPayTime() {
                    return payTime;
                }


                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(this.rentType);
                    dest.writeInt(this.orderSumMileage);
                    dest.writeInt(this.orderSumTime);
                    dest.writeInt(this.billTime);
                    dest.writeDouble(this.mileageAmount);
                    dest.writeDouble(this.overMileageAmount);
                    dest.writeDouble(this.mileageTotalAmount);
                    dest.writeDouble(this.timeAmount);
                    dest.writeDouble(this.overShortAmount);
                    dest.writeDouble(this.orderPrice);
                    dest.writeDouble(this.orderSumPrice);
                    dest.writeDouble(this.noDeductibles);
                    dest.writeDouble(this.basicInsurance);
                    dest.writeDouble(this.backFee);
                    dest.writeDouble(this.allopatryFee);
                    dest.writeDouble(this.redBagAmount);
                    dest.writeDouble(this.derateAmount);
                    // couponId is the only long in this sequence, so it must be read back with
                    // readLong at exactly this position.
                    dest.writeLong(this.couponId);
                    dest.writeDouble(this.payAmount);
                    dest.writeDouble(this.ypayAmount);
                    dest.writeDouble(this.cpayAmount);
                    dest.writeDouble(this.alipayAmount);
                    dest.writeDouble(this.wxpayAmount);
                    dest.writeInt(this.pkgId);
                    dest.writeDouble(this.pkgAmount);
                    dest.writeDouble(this.pkgPayAmount);
                    dest.writeString(this.pkgName);
                    dest.writeInt(this.pkgNum);
                    dest.writeDouble(this.pkgOverTimeFee);
                    dest.writeDouble(this.pkgOverMileageFee);
                    dest.writeInt(this.pkgOverTime);
                    dest.writeInt(this.pkgOverMileage);
                    dest.writeString(this.payTime);
                }

                /**
                 * Used by OrderInfo.getBill when no bill is present, so every amount reads as 0
                 * and pkgName and payTime are null.
                 */
                public Bill() {
                }

                protected Bill(Parcel in) {
                    this.rentType = in.readInt();
                    this.orderSumMileage = in.readInt();
                    this.orderSumTime = in.readInt();
                    this.billTime = in.readInt();
                    this.mileageAmount = in.readDouble();
                    this.overMileageAmount = in.readDouble();
                    this.mileageTotalAmount = in.readDouble();
                    this.timeAmount = in.readDouble();
                    this.overShortAmount = in.readDouble();
                    this.orderPrice = in.readDouble();
                    this.orderSumPrice = in.readDouble();
                    this.noDeductibles = in.readDouble();
                    this.basicInsurance = in.readDouble();
                    this.backFee = in.readDouble();
                    this.allopatryFee = in.readDouble();
                    this.redBagAmount = in.readDouble();
                    this.derateAmount = in.readDouble();
                    this.couponId = in.readLong();
                    this.payAmount = in.readDouble();
                    this.ypayAmount = in.readDouble();
                    this.cpayAmount = in.readDouble();
                    this.alipayAmount = in.readDouble();
                    this.wxpayAmount = in.readDouble();
                    this.pkgId = in.readInt();
                    this.pkgAmount = in.readDouble();
                    this.pkgPayAmount = in.readDouble();
                    this.pkgName = in.readString();
                    this.pkgNum = in.readInt();
                    this.pkgOverTimeFee = in.readDouble();
                    this.pkgOverMileageFee = in.readDouble();
                    this.pkgOverTime = in.readInt();
                    this.pkgOverMileage = in.readInt();
                    this.payTime = in.readString();
                }

                /**
                 * Parcelable factory that Android finds by this field name to rebuild a Bill and
                 * Bill arrays.
                 */
                public static final Parcelable.Creator<OrderInfoEntity.Data.OrderInfo.Bill> CREATOR = new Creator<OrderInfoEntity.Data.OrderInfo.Bill>() {
                    @Override
                    public OrderInfoEntity.Data.OrderInfo.Bill createFromParcel(Parcel source) {
                        return new OrderInfoEntity.Data.OrderInfo.Bill(source);
                    }

                    @Override
                    public OrderInfoEntity.Data.OrderInfo.Bill[] newArray(int size) {
                        return new OrderInfoEntity.Data.OrderInfo.Bill[size];
                    }
                };
            }
        }
    }
}
