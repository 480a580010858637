/*
 * Describes a city's service-area boundaries as lists of points, plus three area-setting strings
 * from the response. getData(), getRunCityRegionList() and getRegionBorder() return empty objects
 * for missing levels, so walking from the response down to each point needs no null checks.
 * BorderEntity turns each stored point into an AMap LatLng.
 */
package com.melvavex.yycarrental.entity;

import com.amap.api.maps.model.LatLng;
import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市站点范围边界数据Entity
 */

public class SiteBorderListEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        // A null payload gives a new empty Data on every call, and that Data is not kept.
        return data == null ? new Data() : data;
    }

    public static class Data {
        /*城市站点边界集合*/
        private List<SiteBorderEntity> runCityRegionList;
        /*允许还车区域配置("{regionId}, {regionId2}")*/
        private String backAreaSetting;
        /*不允许还车区域配置("{regionId}, {regionId2}")*/
        private String noBackAreaSetting;
        /*加收远途费的区域配置("{regionId}, {regionId2}")*/
        private String chargeAreaSetting;

        public List<SiteBorderEntity> getRunCityRegionList() {
            return runCityRegionList == null ? new ArrayList<SiteBorderEntity>() : runCityRegionList;
        }

        public String getBackAreaSetting() {
            // Returned as the raw string with no parsing or fallback, so it is null when the
            // response omits it; the two getters after it behave the same way.
            return backAreaSetting;
        }

        public String getNoBackAreaSetting() {
            return noBackAreaSetting;
        }

        public String getChargeAreaSetting() {
            return chargeAreaSetting;
        }

        public static class SiteBorderEntity {
            private int regionId;
            /*城市站点区域边界集合*/
            private List<BorderEntity> regionBorder;

            public int getRegionId() {
                return regionId;
            }

            public List<BorderEntity> getRegionBorder() {
                return regionBorder == null ? new ArrayList<BorderEntity>() : regionBorder;
            }

            public static class BorderEntity {
                private double lng;
                private double lat;

                public LatLng getSiteLatLng() {
                    // Builds a new LatLng on every call, passing latitude first and longitude
                    // second as the LatLng constructor expects, although the fields are declared
                    // lng then lat.
                    return new LatLng(this.lat, this.lng);
                }
            }
        }

    }
}
