/*
 * Holds a response listing operation areas, with three area-setting strings next to the list. The
 * getters for the data, the region list and each border list return a fresh empty object or list
 * when the field is null, so callers can chain calls without null checks. Each area has a centre
 * point and a border of points. Both come from raw lng/lat doubles and are converted to LatLng for
 * the map.
 */
package com.melvavex.yycarrental.entity;

import com.amap.api.maps.model.LatLng;
import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class OperationAreaListEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        // The fallback Data is a new instance on each call and is not stored, so any change made
        // to it is lost.
        return data == null ? new Data() : data;
    }

    public static class Data {

        private String backAreaSetting;
        private String noBackAreaSetting;
        private String chargeAreaSetting;
        private List<OperationAreaEntity> runCityRegionList;

        public List<OperationAreaEntity> getRunCityRegionList() {
            // A new empty list comes back each time the field is null, so adding to it does not
            // fill the field.
            return runCityRegionList == null ? new ArrayList<>() : runCityRegionList;
        }

        public static class OperationAreaEntity {

            private String regionId;
            private String regionName;
            private String address;
            private String areaCode;
            private String areaName;
            private int regionType;
            private int isFree;
            private double backFee;
            private int chargingPileNum;
            private double longitude;
            private double latitude;
            private List<BorderEntity> regionBorder; //边界点

            public String getRegionId() {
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
                return regionType;
            }

            public int getIsFree() {
                return isFree;
            }

            public double getBackFee() {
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

            // null unless both coordinates are positive
            public LatLng getOperationAreaCenterPoint() {
                // Unset doubles stay 0, so a missing coordinate gives null. Negative values do
                // too: longitude -73.9 fails the test just like 0.
                if (longitude > 0 && latitude > 0) {
                    // LatLng takes latitude first, the reverse of the field order in this class.
                    return new LatLng(latitude, longitude);
                }
                return null;
            }

            public String getAddress() {
                return address;
            }

            public List<BorderEntity> getRegionBorder() {
                // This has the same non-stored fallback as the region list, so a region without
                // border points yields an empty list rather than null.
                return regionBorder == null ? new ArrayList<>() : regionBorder;
            }

            public static class BorderEntity {

                private double lng;
                private double lat;

                public LatLng getOperationLatLng() {
                    // The stored order is lng, lat, but LatLng is built as (lat, lng).
                    return new LatLng(lat, lng);
                }
            }

        }

        public String getBackAreaSetting() {
            return backAreaSetting;
        }

        public String getNoBackAreaSetting() {
            return noBackAreaSetting;
        }

        public String getChargeAreaSetting() {
            return chargeAreaSetting;
        }
    }
}
