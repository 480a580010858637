// Stand-in for the Umeng share SDK's SHARE_MEDIA: the share and sign-in platforms. See README.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, SMS
}
