/*
 * Holds a car's Bluetooth LE connection details from the server: MAC address, name, PIN, key card
 * number, SN, vendor type, and the service and characteristic UUIDs used for reading and writing.
 * getData never returns null. Only getType normalises its value; every other getter may return
 * null.
 */
package com.melvavex.yycarrental.entity;

import android.text.TextUtils;

import com.melvavex.yycarrental.network.BaseEntity;

/**
 * 车辆ble信息
 */

public class CarBLEInfoEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private String cardNumber;//车钥匙卡号
        private String macAddress;//ble的mac地址
        private String pinCode;//4位PIN码
        private String securityCode;//充值密码
        private String sn;//ble的sn
        private String charReadUuid;//charReadUuid
        private String charWriteUuid;
        private String serviceReadUuid;
        private String serviceWriteUuid;
        private String type;//供应商类型
        private String name;//蓝牙名称

        public String getType() {
            // isEmpty is true for both null and "". The only real effect is that null becomes "",
            // so callers can call equals on the result directly.
            if (TextUtils.isEmpty(type)) {
                return "";
            }
            return type;
        }

        public String getPinCode() {
            return pinCode;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getSecurityCode() {
            return securityCode;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public String getSn() {
            return sn;
        }

        public String getCharReadUuid() {
            return charReadUuid;
        }

        public String getCharWriteUuid() {
            return charWriteUuid;
        }

        public String getServiceReadUuid() {
            return serviceReadUuid;
        }

        public String getServiceWriteUuid() {
            return serviceWriteUuid;
        }

        public String getName() {
            return name;
        }
    }
}
