/*
 * Shows a home-page promotion image that the back key and outside taps cannot close, and routes
 * taps on the image by androidUrl. A value starting with "http" opens the web view. The value "3"
 * opens recharge when logged in and login otherwise. The value "4" opens the referral web page.
 * The close button and every route except login dismiss the dialog, so it stays on screen while
 * the user goes to log in.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 首页活动展示
 */
public class MainActivityShowDialog extends Dialog {


    private Context context;
    private Drawable drawable;
    /**
     * Routing key for image taps: either an address beginning with "http" or a code string. Null
     * or empty makes taps on the image do nothing.
     */
    private String androidUrl;

    public MainActivityShowDialog(Context context, Drawable drawable,String androidUrl) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.drawable = drawable;
        this.androidUrl = androidUrl;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_activity_show);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews() {
        ImageView closeBtn = (ImageView) findViewById(R.id.dialog_mainActivityShow_closeBtn);
        ImageView img = (ImageView) findViewById(R.id.dialog_mainActivityShow_img);

        // The drawable is set as given; a null drawable leaves the image empty.
        img.setImageDrawable(drawable);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(androidUrl)) {
                    // This checks only the prefix, so both http and https addresses take the web
                    // route.
                    if (androidUrl.startsWith("http")) {
                        //网页地址
                        JumpActController.jumpWebViewActivity(context, androidUrl);
                        dismiss();
                    } else {
                        // Code values other than "3" and "4" fall to default, and the tap does
                        // nothing, not even dismiss.
                        switch (androidUrl) {
                            case "3":
                                //充值
                                if (AccountManager.getInstance().isLogined()) {
                                    JumpActController.jumpActivity(context, "RechargeActivity", null);
                                    dismiss();
                                } else {
                                    // No dismiss here, unlike the other branches, so the promotion
                                    // is still showing after login returns.
                                    JumpActController.jumpActivity(context, "LoginActivity", null);
                                }
                                break;
                            case "4":
                                //邀请好友
                                JumpActController.jumpWebViewActivity(context, URLConstant.URL_RECOMMONEDREWARD_VIEW);
                                dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }


}
