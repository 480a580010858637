/*
 * Plain holder for one failed network request: URL, timestamp, message and user id, readable only
 * through getters. Unlike the response wrappers, it does not extend BaseEntity.
 */
package com.melvavex.yycarrental.entity;

public class NetWorkUploadErrEntity {

    /**
     * message : The request timed out.
     */

    private String url;
    private long timestemp;
    private String message;
    private String userId;

    public String getUrl() {
        return url;
    }

    public long getTimestemp() {
        return timestemp;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }
}
