/*
 * Holds, inside Data, the two picture address strings for a vehicle licence: the front page and
 * the second page.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

/**
 * Description:行驶证照片
 */
public class DrivingLicensePicEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        // No fallback here: when the response had no data, this returns null.
        return data;
    }

    public static class Data {

        private String vehiclePic; //vehiclePic(String): 行驶证正面照片地址
        private String vehicleSecondPic;//vehicleSecondPic(String): 行驶证副页地址

        public String getVehiclePic() {
            return vehiclePic;
        }

        public String getVehicleSecondPic() {
            return vehicleSecondPic;
        }
    }
}
