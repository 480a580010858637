/*
 * Wraps a picture URL and an end time, both plain strings, inside Data. When the field is null,
 * getData supplies a new empty Data, whose getters then return null.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

public class FlashImgEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private String picUrl;
        private String endTime;

        public String getPicUrl() {
            return picUrl;
        }

        public String getEndTime() {
            return endTime;
        }
    }

}
