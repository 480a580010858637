/*
 * Holds a city's customer service phone number. getData never returns null, but getPhone can.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

/**
 * 城市客服电话
 */

public class AreaCustomerServicePhoneEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private String phone;

        public String getPhone() {
            return phone;
        }
    }
}
