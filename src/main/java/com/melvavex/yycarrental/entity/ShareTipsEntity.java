package com.melvavex.yycarrental.entity;

/**
 * 网页传来的分享内容：{"title": ..., "descr": ..., "url": ...}. Not a BaseEntity.
 */
public class ShareTipsEntity {
    private String title;//分享标题
    private String descr;//分享描述
    private String url;//分享链接

    public String getTitle() {
        return title;
    }

    public String getDescr() {
        return descr;
    }

    public String getUrl() {
        return url;
    }
}
