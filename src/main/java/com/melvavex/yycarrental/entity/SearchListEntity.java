/*
 * Stores one place search result: the constructor sets latitude, longitude, address, place name
 * and area code once. The class has only getters and no setters, so its values never change after
 * construction. It does not extend BaseEntity.
 */
package com.melvavex.yycarrental.entity;

public class SearchListEntity {

    private double latitue;
    private double longitude;
    private String address;
    private String poiname;
    private String adCode;

    public SearchListEntity(double latitue, double longitude, String address, String poiname, String adCode) {
        this.latitue = latitue;
        this.longitude = longitude;
        this.address = address;
        this.poiname = poiname;
        this.adCode = adCode;
    }

    public double getLatitue() {
        return latitue;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiname() {
        return poiname;
    }

    public String getAdCode() {
        return adCode;
    }
}
