/*
 * Carries the single home-page activity: id, title, picture and platform-specific target URLs.
 * Unlike the list entity, getData returns the field as it is, so it is null when the response had
 * no data and callers must check before using it.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

/**
 * 首页活动
 */
public class ActivityMainShowEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Integer activeId;//活动id
        private String androidUrl;//跳转地址
        private String iosUrl;//ios地址
        private String smallPicUrl;//小图地址
        private String title;//标题

        public Integer getActiveId() {
            return activeId;
        }

        public String getTitle() {
            return title;
        }

        public String getSmallPicUrl() {
            return smallPicUrl;
        }

        public String getAndroidUrl() {
            return androidUrl;
        }

    }
}
