/*
 * Holds the activity centre list response. A Data wrapper holds a list of ActivityCenterEntity
 * items, and each item has an id, title, small picture URL and separate Android and iOS target
 * URLs. getData and getActiveCenterList both replace a null with a fresh empty object, so callers
 * can chain getData().getActiveCenterList() and loop over it without null checks.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动中心列表
 */
public class ActivityCenterListEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<ActivityCenterEntity> activeCenterList;

        public List<ActivityCenterEntity> getActiveCenterList() {
            // The substitute empty list is created on each call and never stored in the field, so
            // adding to it leaves this Data unchanged.
            return activeCenterList == null ? new ArrayList<ActivityCenterEntity>() : activeCenterList;
        }

        public static class ActivityCenterEntity {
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

            public String getIosUrl() {
                return iosUrl;
            }
        }
    }


}
