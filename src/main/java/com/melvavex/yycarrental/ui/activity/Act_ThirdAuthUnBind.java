/*
 * Screen for removing a WeChat (authType 1) or QQ (authType 2) login binding from the current
 * account. onCreate reads the type, nickname and avatar URL from the launching extras and fills
 * the page; any other type hides the content and asks the user to retry. The unbind button posts
 * the user id and type to the server, and only on success also revokes the social SDK's local
 * authorization for that platform, shows the server's message and closes the screen.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.customview.CircleImageView;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * Describe：第三方解绑界面
 */

public class Act_ThirdAuthUnBind extends BaseActivity {

    private CircleImageView thirdHeadImgView;

    private LoadingDialog loadingDialog = null;

    /**
     * Keeps the value 0 when the screen is launched without extras, which leads to the
     * hidden-content path.
     */
    private int authType = 0;//0:其他，1:微信，2:QQ
    private String thirdNickName = "";
    private String thirdHeadUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_thirdauth_unbind);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing "authType" key reads as 0, and missing string keys replace the empty
            // defaults with null.
            authType = bundle.getInt("authType");
            thirdNickName = bundle.getString("thirdAuthNickName");
            thirdHeadUrl = bundle.getString("thirdAuthHeadUrl");
        }

        loadingDialog = new LoadingDialog(this);
        TextView titleTV = findViewById(R.id.titleBar_title);
        titleTV.setText("解除绑定");

        LinearLayout thirdAuthUnBindTotalBg = findViewById(R.id.thirdAuthUnBind_totalBg);

        TextView thirdAuthTypeTV = findViewById(R.id.thirdAuthUnBind_authType);

        thirdHeadImgView = findViewById(R.id.thirdAuthUnBind_thirdHeadImg);

        TextView thirdAuthNickNameTV = findViewById(R.id.thirdAuthUnBind_thirdNickName);

        TextView btnThirdAuthUnBind = findViewById(R.id.thirdAuthUnBind_unBindBtn);
        btnThirdAuthUnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getThirdAuthUnBindData();
            }
        });

        // Only types 1 and 2 are displayed; for anything else the container is hidden, although
        // the button listener is still attached.
        if (authType != 1 && authType != 2) {
            thirdAuthUnBindTotalBg.setVisibility(View.GONE);
            ToastUtil.showShortCenter("获取授权信息失败，请退出重试");
        } else {
            if (!TextUtils.isEmpty(thirdHeadUrl)) {
                // A failed load shows the default head image, scaled with CENTER_CROP like a
                // successful one.
                ImageOptions options = new ImageOptions.Builder()
                        .setFailureDrawableId(R.mipmap.login_head_img)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .build();
                // The stored URL passes through CommonUtils.picUrlConversion before loading. Only
                // onSuccess acts; errors, cancellation and completion are ignored.
                x.image().loadDrawable(CommonUtils.picUrlConversion(thirdHeadUrl), options, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable drawable) {
                        thirdHeadImgView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            thirdAuthNickNameTV.setText(thirdNickName);

            if (authType == 1) {
                thirdAuthTypeTV.setText(getResources().getString(R.string.wx_auth));
                btnThirdAuthUnBind.setText(getResources().getString(R.string.wx_auth_unbind));
            } else if (authType == 2) {
                thirdAuthTypeTV.setText(getResources().getString(R.string.qq_auth));
                btnThirdAuthUnBind.setText(getResources().getString(R.string.qq_auth_unbind));
            }
            thirdAuthUnBindTotalBg.setVisibility(View.VISIBLE);
        }
    }

    private void getThirdAuthUnBindData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        // The server receives the numeric type as text, for example "1" for WeChat.
        params.put("identityType", authType + "");

        HttpRequestManager.postRequest(URLConstant.THIRDAUTH_ACCOUNT_UNBIND, params, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorProt, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(BaseEntity result) {

                // Any authType other than 1 revokes the QQ authorization. The revocation result
                // goes only to umAuthListener.
                UMShareAPI umShareAPI = UMShareAPI.get(Act_ThirdAuthUnBind.this);
                if (authType == 1) {
                    umShareAPI.deleteOauth(Act_ThirdAuthUnBind.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                } else {
                    umShareAPI.deleteOauth(Act_ThirdAuthUnBind.this, SHARE_MEDIA.QQ, umAuthListener);
                }

                // The toast and finish happen right away, without waiting for deleteOauth to
                // report back.
                ToastUtil.showShortCenter(result.getErrorMessage());
                finish();
            }
        });
    }

    public void onTitleBackClick(View view){
        this.finish();
    }

    /**
     * Only onComplete acts, by logging the returned map; start, error and cancel are ignored.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {}

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            Log.w("bbbbbplatform","platform:" + map);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {}

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {

        }
    };

}
