/*
 * Carries one operations announcement with its reminder id, title, picture link and target link.
 * getData returns the field unchanged and may be null. remindId is a primitive int, so it reads as
 * 0 if it was never set.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

/**
 * 运营公告
 */

public class AnnouncementInfoEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int remindId;//公告提醒id
        private String title;//标题
        private String pictureUrl;//公告图片链接
        private String linkUrl;//公告链接


        public int getRemindId() {
            return remindId;
        }

        public String getTitle() {
            return title;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
