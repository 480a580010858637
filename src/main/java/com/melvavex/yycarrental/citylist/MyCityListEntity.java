/*
 * Holds a parsed list of cities, each with a name, a pinyin spelling and latitude and longitude
 * kept as strings.
 */
package com.melvavex.yycarrental.citylist;

import java.util.ArrayList;
import java.util.List;

public class MyCityListEntity {

    private List<MyCityEntity> cities;

    public List<MyCityEntity> getCities() {
        // A null list comes back as a new empty list that is not stored, so anything added to it
        // is lost.
        return cities == null ? new ArrayList<MyCityEntity>() : cities;
    }

    public static class MyCityEntity {
        private String name;
        private String pinyin;
        private String latitude;
        private String longitude;

        public String getName() {
            return name;
        }

        public String getPinyin() {
            return pinyin;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
