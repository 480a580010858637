// Stand-in for the AMap search SDK's AMapException: the checked exception its search objects declare. See README.
package com.amap.api.services.core;

public class AMapException extends Exception {

    /** The result code a search reports on success. */
    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException(String message) {
        super(message);
    }
}
