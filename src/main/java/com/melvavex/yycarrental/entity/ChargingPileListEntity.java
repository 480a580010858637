/*
 * Holds the charging-station list response. The null-safe getData and getStations let callers
 * iterate without checks, and each station exposes its counts and distance as plain values.
 * getPosition packs a station's lat/lng into an AMap LatLng for the map.
 */
package com.melvavex.yycarrental.entity;

import com.amap.api.maps.model.LatLng;
import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class ChargingPileListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // A null data gives a new, unstored Data each call, so getData().getStations() is never
        // null.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<ChargingPileEntity> stations;

        public List<ChargingPileEntity> getStations() {
            // A missing list becomes a fresh empty ArrayList that is not kept, so adding to it
            // changes nothing here.
            return stations == null ? new ArrayList<ChargingPileEntity>() : stations;
        }

        /**
         * One station as deserialized from the response. It has getters only, and statId is a long
         * rather than an int.
         */
        public static class ChargingPileEntity {
            private long statId;
            private String stationName;
            private String address;
            private double lat;
            private double lng;
            private int acNum;
            private int dcNum;
            private int acAbleNum;
            private int dcAbleNum;
            private int distance;

            public long getStatId() {
                return statId;
            }

            public String getStationName() {
                return stationName;
            }

            public String getAddress() {
                return address;
            }

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }

            public int getAcNum() {
                return acNum;
            }

            public int getDcNum() {
                return dcNum;
            }

            public int getAcAbleNum() {
                return acAbleNum;
            }

            public int getDcAbleNum() {
                return dcAbleNum;
            }

            public int getDistance() {
                return distance;
            }

            /**
             * Built directly from lat and lng, in latitude-first order. Unlike Cars.getPosition,
             * there is no separate AMap coordinate pair.
             */
            public LatLng getPosition() {
                return new LatLng(lat, lng);
            }
        }
    }
}
