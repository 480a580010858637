/*
 * Carries the identity that a third-party login returns: user identifier, avatar path, nickname
 * and provider type. The nickname and avatar getters turn null or empty values into "". getData()
 * and the other two getters return raw values that may be null.
 */
package com.melvavex.yycarrental.entity;

import android.text.TextUtils;

import com.melvavex.yycarrental.network.BaseEntity;

/**
 * 第三方登录授权信息数据Entity
 */

public class ThirdAuthInfoEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /*第三方用户标识*/
        private String identifier;
        /*头像地址*/
        private String headPicPath;
        /*昵称*/
        private String nickName;
        /*标记 第三方类型 枚举：qq/weixin*/
        private String identityType;

        public String getNickName() {
            // TextUtils.isEmpty covers both null and "", so this never returns null; a missing
            // nickname yields "". The avatar getter below follows the same rule.
            if (TextUtils.isEmpty(nickName)) {
                return "";
            } else {
                return nickName;
            }
        }

        public String getHeadPicPath() {
            if (TextUtils.isEmpty(headPicPath)) {
                return "";
            } else {
                return headPicPath;
            }
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getIdentityType() {
            return identityType;
        }
    }
}
