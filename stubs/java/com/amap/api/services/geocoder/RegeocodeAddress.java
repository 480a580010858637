// Stand-in for the AMap search SDK's RegeocodeAddress: the address found for a point. See README.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {

    String city = "";
    String district = "";
    /**
     * This stub's GeocodeSearch never sets the township, so it is always empty, unlike the SDK,
     * which reports one.
     */
    String township = "";
    StreetNumber streetNumber = new StreetNumber("", "");
    final List<AoiItem> aois = new ArrayList<>();
    final List<PoiItem> pois = new ArrayList<>();

    RegeocodeAddress() {
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }

    public List<AoiItem> getAois() {
        return aois;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
