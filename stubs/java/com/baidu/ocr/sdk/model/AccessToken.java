// Stand-in for the Baidu OCR SDK's AccessToken: the token its licence check yields. No check passes
// here, so none is ever made. See README.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
