/*
 * Models one page of trip history. Data carries the paging numbers, the total trip count, the
 * mileage sum and a list of MyTourEntity trips. Each trip holds its order id and status, creation
 * time, pick-up and return coordinates and addresses, plate, seats, model name, package name, body
 * type and rental type, all returned unchanged by their getters. Only getData and getOrders
 * replace null with empty objects.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class MyTourListEntity extends BaseEntity {


    /**
     * data(TripPage): 行程分页
     * orders(array[TripInfo{}]): 行程列表
     * orderId(long): 订单id 有订单id：进入订单详情 无订单id：进入租车页
     * status(int): 订单状态
     * pkgName(String): 套餐名
     * rentAddr(String): 取车点地址
     * backAddr(String): 还车点地址
     * modelName(String): 车型名
     * orderNum(int): 多少次行程
     * mileageCount(int): 里程总和  单位:公里
     * pageNo(int): 当前页数
     * pageCount(int): 服务端总页数
     */
    private Data data;

    public Data getData() {
        // Returns a new Data on each call when the field is null, so the page, mileage and trip
        // counts all read 0.
        return data == null ? new Data() : data;
    }


    public static class Data {

        private int pageNo;//当前页数
        private int pageCount;//服务端总页数
        private int mileageCount;//里程总和  单位:公里
        private int orderNum;//多少次行程
        private List<MyTourEntity> orders;

        public int getPageCount() {
            return pageCount;
        }

        public int getPageNo() {
            return pageNo;
        }

        public int getMileageCount() {
            return mileageCount;
        }

        public int getOrderNum() {
            return orderNum;
        }

        public List<MyTourEntity> getOrders() {
            // A null list gives a new empty ArrayList on each call, so items added to it are not
            // stored.
            return orders == null ? new ArrayList<>() : orders;
        }

        public static class MyTourEntity {
            /**
             * Primitive long, so a trip sent without an order id reads as 0. The field comment's
             * two cases, with an id and without one, therefore come down to non-zero versus 0.
             */
            private long orderId;//订单id 有订单id：进入订单详情 无订单id：进入租车页
            private int status;//订单状态
            private String createTime;//订单日期
            /**
             * Coordinates are primitive doubles, so missing values read as 0.0 rather than null.
             */
            private double rentLng;//取车点经度
            private double rentLat;//取车点纬度
            private String rentAddr;//取车点地址
            private double backLng;//还车点经度
            private double backLat;//还车点纬度
            private String backAddr;//还车点地址

            private String lpn;//车牌号
            private int seat;//坐位数
            private String modelName;//车型名
            private String pkgName;//套餐名
            /**
             * Kept as a string even though the sample value is numeric, so compare it as text.
             */
            private String bodyType;//车型 4:中型车
            private int rentType;//套餐类型 0:小时租 1:日租


            public String getBodyType() {
                return bodyType;
            }

            public int getSeat() {
                return seat;
            }

            public String getModelName() {
                return modelName;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getLpn() {
                return lpn;
            }

            public int getStatus() {
                return status;
            }

            public long getOrderId() {
                return orderId;
            }

            public double getRentLng() {
                return rentLng;
            }

            public double getRentLat() {
                return rentLat;
            }

            public String getRentAddr() {
                return rentAddr;
            }

            public double getBackLng() {
                return backLng;
            }

            public double getBackLat() {
                return backLat;
            }

            public String getBackAddr() {
                return backAddr;
            }

            public int getRentType() {
                return rentType;
            }

            public String getPkgName() {
                return pkgName;
            }
        }
    }
}
