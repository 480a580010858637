// Stand-in for the Umeng share SDK's ShareAction: no share service here, so a share reports
// onCancel unless a test has set success (UMShareAPI.setShareSucceedsForTest). See README.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Calls onStart now, then onResult or onCancel on the main looper. */
    public void share() {
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        UMShareAPI.get(activity).answerShare(platform, callback);
    }
}
