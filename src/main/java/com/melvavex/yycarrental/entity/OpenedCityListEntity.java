/*
 * Lists the opened cities from a response. Data holds city records with an adcode, city name, area
 * code, pinyin, zip code and coordinates. getData and getCityList fall back to new empty objects,
 * and getPinyin and getZipCode turn missing text into fixed strings so callers always get a
 * non-null value.
 */
package com.melvavex.yycarrental.entity;

import android.text.TextUtils;

import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class OpenedCityListEntity extends BaseEntity {

    /**
     * data(CityPage): 返回数据
     * cityList(array[CityInfo{}]): 城市信息
     * adcode(String): 城市code
     * cityname(String): 城市名
     * areaCode(String): 区号
     */

    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {

        private List<OpenedCityEntity> cityList;

        public List<OpenedCityEntity> getCityList() {
            // A null list gives a new empty ArrayList on each call, so cities added to it are not
            // stored.
            return cityList == null ? new ArrayList<>() : cityList;
        }

        public static class OpenedCityEntity {
            /**
             * adcode : 130800
             * cityname : 承德
             * areaCode : 0314  例如北京就是010， 上海就是021
             * pinyin : #
             * longitude : 示例：116.371984
             * latitude : 示例：39.922480
             */

            private String adcode;
            private String cityname;
            private String areaCode;
            private String pinyin;
            private String zipCode;
            /**
             * Primitive doubles, so a city sent without coordinates reads as 0.0, 0.0.
             */
            private double longitude;
            private double latitude;

            public String getAdcode() {
                return adcode;
            }

            public String getCityname() {
                return cityname;
            }

            public String getAreaCode() {
                return areaCode;
            }

            public String getPinyin() {
                // Missing pinyin becomes "#"; otherwise it is upper-cased, so "chengde" gives
                // "CHENGDE".
                if(TextUtils.isEmpty(pinyin)){
                    return "#";
                }
                return pinyin.toUpperCase();
            }

            public String getZipCode(){
                // A null or empty zip code becomes "", never null.
                if(TextUtils.isEmpty(zipCode)){
                    return "";
                }
                return zipCode;
            }

            public double getLongitude() {
                return longitude;
            }

            public double getLatitude() {
                return latitude;
            }
        }
    }

}
