/*
 * Lists the stations of a running city, each with naming, district, type, fee flags, counts and a
 * location. getData() and getRunCityRegionList() put empty objects in place of anything the
 * response leaves out. getSiteCenterPoint joins the stored latitude and longitude into an AMap
 * LatLng. The other getters return the raw values.
 */
package com.melvavex.yycarrental.entity;

import com.amap.api.maps.model.LatLng;
import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点数据Entity
 */

public class SiteInfoListEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        // A null payload gives a fresh empty Data on each call; it is not stored.
        return data == null ? new Data() : data;
    }

    public static class Data {

        private List<SiteInfoEntity> runCityRegionList;

        public List<SiteInfoEntity> getRunCityRegionList() {
            // A missing list yields a new empty list that is not assigned back to the field.
            return runCityRegionList == null ? new ArrayList<SiteInfoEntity>() : runCityRegionList;
        }

        public static class SiteInfoEntity {
            private int regionId;
            /*站点名称*/
            private String regionName;
            /*所属区*/
            private String areaCode;
            /*所属区名称*/
            private String areaName;
            /*区域类型 1:套餐区域 2：自助区域*/
            private int regionType;
            /*停车是否收费 1:停车不收费 2：停车收费*/
            private int isFree;
            /*还车站点费用*/
            private double backFee;
            /*充电桩个数*/
            private int chargingPileNum;
            /*经度*/
            private double longitude;
            /*纬度*/
            private double latitude;
            /*详细地址*/
            private String address;
            /*车辆数量*/
            private int carNum;

            public int getRegionId() {
                return regionId;
            }

            public String getRegionName() {
                return regionName;
            }

            public String getAreaCode() {
                return areaCode;
            }

            public String getAreaName() {
                return areaName;
            }

            public int getRegionType() {
                // The field note defines 1 as a package area and 2 as a self-service area; the
                // default of 0, left when the field is absent, matches neither.
                return regionType;
            }

            public int getIsFree() {
                // Despite the name this is a coded int, not a boolean: 1 means parking is free and
                // 2 means it is charged, so test it against 1 or 2 rather than treating nonzero as
                // true.
                return isFree;
            }

            public double getBackFee() {
                // Returned as the raw double, with no string formatting here.
                return backFee;
            }

            public int getChargingPileNum() {
                return chargingPileNum;
            }

            public double getLongitude() {
                return longitude;
            }

            public double getLatitude() {
                return latitude;
            }

            public String getAddress() {
                return address;
            }

            public int getCarNum() {
                return carNum;
            }

            public LatLng getSiteCenterPoint() {
                // Creates a new LatLng on each call in latitude, longitude order; when both fields
                // are missing the point is 0, 0.
                return new LatLng(this.latitude, this.longitude);
            }

        }
    }

}
