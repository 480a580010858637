// Stand-in for the Umeng share SDK's UMImage: a share thumbnail, kept as data. See README.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
