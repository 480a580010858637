/*
 * Shows a stored splash picture while its saved expiry time lies ahead and requires the privacy
 * dialog to be accepted once. It then asks AppUpdateController for an update check and, when none
 * is needed, opens Act_Main after a pause. Declining the dialog finishes this screen without going
 * further.
 */
package com.melvavex.yycarrental.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.AppUpdateController;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.YinsiDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 启动页：显示有效期内的闪屏图，首次启动显示隐私许可，检测更新后进入首页
 */
public class Act_FlashImg extends BaseActivity implements AppUpdateController.AppUpdateCallBack {

    /**
     * This is set only when the splash picture is shown, and it decides the 2-second delay in
     * dontNeedUpdate.
     */
    private boolean isShowFlashImg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 启动页本身就是重启的目标，进入后不再需要重启
        Constant.isNeedRestart = false;
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_flash_img);
        File flashImg = new File(Constant.FLASH_IMG_PATH_NAME);
        if (flashImg.exists() && isFlashImgValid()) {
            ((ImageView) findViewById(R.id.flashImg_img)).setImageBitmap(BitmapFactory.decodeFile(flashImg.getAbsolutePath()));
            isShowFlashImg = true;
        }
        // True means the dialog was accepted earlier, so the check starts at once; storeYinsiShow
        // in useClick makes that hold on later launches.
        if (AccountManager.getInstance().isShowYInsi()) {
            checkUpdate();
        } else {
            YinsiDialog yinsiDialog = new YinsiDialog(this);
            yinsiDialog.setYinsiDialogClickListener(new YinsiDialog.YinsiDialogClickListener() {
                @Override
                public void useClick() {
                    AccountManager.getInstance().storeYinsiShow();
                    checkUpdate();
                }

                @Override
                public void noUseClick() {
                    finish();
                }
            });
            yinsiDialog.show();
        }
    }

    private boolean isFlashImgValid() {
        String validDate = AccountManager.getInstance().getFlashValidDate();
        if (TextUtils.isEmpty(validDate)) {
            return false;
        }
        try {
            // The stored text must match "yyyy-MM-dd HH:mm:ss"; an empty, unparseable or past
            // value hides the picture.
            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(validDate);
            return endTime != null && endTime.getTime() > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    private void checkUpdate() {
        // The callback is registered before the check starts, so that dontNeedUpdate can reach
        // this screen.
        AppUpdateController.getInstance().setUpdateCallBack(this).ckeckUpdate();
    }

    @Override
    public void dontNeedUpdate() {
        // 有闪屏图时停留2秒再进入首页
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips opening Act_Main if this screen was closed during the delay.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(Act_FlashImg.this, Act_Main.class);
                // Any bussTypeBundle the launcher passed is forwarded unchanged to Act_Main.
                Bundle bussTypeBundle = getIntent().getBundleExtra("bussTypeBundle");
                if (bussTypeBundle != null) {
                    intent.putExtra("bussTypeBundle", bussTypeBundle);
                }
                startActivity(intent);
                // Finishing removes the splash screen from the back stack, so Back in Act_Main
                // does not return here.
                finish();
            }
        }, isShowFlashImg ? 2000 : 0);
    }
}
