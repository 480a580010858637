/*
 * Carries the result of an app version check: whether an update is needed and the details of the
 * offered version. getData() never returns null. getApp() returns its field as is, so it can be
 * null even when getData() succeeds.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

/**
 * 功能：软件更新检测版本请求数据
 */

public class UpdateAppEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // A null payload gives a new empty Data on each call, where isUpdate is false and app is
        // null.
        return data == null ? new Data() : data;
    }

    public static class Data {
        /* 是否需要更新 */
        private boolean isUpdate;
        /*版本信息*/
        private AppInfo app;

        public boolean getIsUpdate() {
            // False when the field is absent, so a missing answer reads the same as no update
            // needed.
            return this.isUpdate;
        }

        public AppInfo getApp() {
            // No fallback: the result is null when the response has no version block, so check it
            // before reading any AppInfo field.
            return this.app;
        }

        public static class AppInfo {

            private String versionName;
            private int scn;
            private int updateType;
            private String prompt;
            private String url;
            private int interVals;
            private String intervalUnit;

            public String getVersionName() {
                return versionName;
            }

            public int getScn() {
                return scn;
            }

            public int getUpdateType() {
                return updateType;
            }

            public String getPrompt() {
                return prompt;
            }

            public String getUrl() {
                return url;
            }

            public int getInterVals() {
                return interVals;
            }

            public String getIntervalUnit() {
                return intervalUnit;
            }
        }
    }
}
