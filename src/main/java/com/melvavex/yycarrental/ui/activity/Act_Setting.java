/*
 * Settings screen that links to agreements, feedback, about, message settings and account log-off,
 * and shows the cache size, the current version and an update badge. onStart refreshes the logout
 * and log-off rows whenever the screen returns, so they follow the current login state. Checking
 * for updates and logging out each post to the server and react in their callbacks. Clearing the
 * cache runs on a worker thread that reports success or failure through MyHandler, which then
 * recalculates the displayed size on the thread the handler is bound to.
 */
package com.melvavex.yycarrental.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lxj.xpopup.XPopup;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.YoYoApplication;
import com.melvavex.yycarrental.controller.AppUpdateController;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.UpdateAppEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.DataCleanManager;
import com.melvavex.yycarrental.utils.MyFileUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_Setting extends BaseActivity implements View.OnClickListener {

    /**
     * Created during field initialisation, on the thread that builds the activity, so
     * clearAppCache's worker thread can hand its result back here instead of touching views
     * itself.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Values for Message.what, exchanged between clearAppCache and MyHandler.handleMessage.
     */
    private static final int CLEAN_SUC = 8001;
    private static final int CLEAN_FAIL = 8002;
    private TextView cacheNum;
    private LinearLayout logOffAccountBg;
    private LinearLayout logoutBtn;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_setting);

        initViews();
    }

    /**
     * This runs in onStart rather than onCreate so the two account rows are re-evaluated after the
     * user logs in, logs out or deletes the account on another screen and comes back.
     */
    @Override
    public void onStart(){
        super.onStart();

        if (AccountManager.getInstance().isLogined()) {
            logOffAccountBg.setVisibility(View.VISIBLE);
            logoutBtn.setVisibility(View.VISIBLE);
        } else {
            logOffAccountBg.setVisibility(View.GONE);
            logoutBtn.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        TextView titleTV = findViewById(R.id.titleBar_title);
        titleTV.setText("设置");
        loadingDialog = new LoadingDialog(this);

        RelativeLayout yhxyBtn = findViewById(R.id.setting_userAgreementBtn);
        yhxyBtn.setOnClickListener(this);

        RelativeLayout yszcBtn = findViewById(R.id.setting_yinsiBtn);
        yszcBtn.setOnClickListener(this);

        RelativeLayout feedBackBtn = findViewById(R.id.setting_feedBackBtn);
        feedBackBtn.setOnClickListener(this);

        RelativeLayout jcgxBtn = findViewById(R.id.setting_checkUpdateBtn);
        jcgxBtn.setOnClickListener(this);

        View jcgxRedDot = findViewById(R.id.setting_checkUpdateRedDot);
        TextView jcgxVname = findViewById(R.id.setting_checkUpdate_versionName);

        RelativeLayout qchcBtn = findViewById(R.id.setting_clearCacheBtn);
        qchcBtn.setOnClickListener(this);
        cacheNum = findViewById(R.id.setting_cacheNum);

        logOffAccountBg = findViewById(R.id.setting_logOffAccountBg);
        RelativeLayout btnLogOffAccount = findViewById(R.id.setting_logOffAccountBtn);
        btnLogOffAccount.setOnClickListener(this);

        RelativeLayout guanyuBtn = findViewById(R.id.setting_aboutUsBtn);
        guanyuBtn.setOnClickListener(this);


        RelativeLayout settingMessage=findViewById(R.id.setting_message_set);
        settingMessage.setOnClickListener(this);
        //退出
        logoutBtn = findViewById(R.id.setting_logoutBtn);
        logoutBtn.setOnClickListener(this);

        // Shows the initial size, computed synchronously on the calling thread when the screen is
        // built.
        cacheNum.setText(caculateCacheSize());

        // The red dot depends only on the shared Constant.IsNeedUpdate flag; this screen never
        // sets it, even after checkUpdate finds a new version.
        if (Constant.IsNeedUpdate) {
            jcgxRedDot.setVisibility(View.VISIBLE);
        } else {
            jcgxRedDot.setVisibility(View.GONE);
        }

        // Fallback order: Constant.CurVersionName, then the installed app's version name, then
        // "---". For example, an empty constant and an app version "2.3.0" display "v2.3.0".
        if (!TextUtils.isEmpty(Constant.CurVersionName)) {
            jcgxVname.setText("v" + Constant.CurVersionName);
        } else {
            String vname = YoYoApplication.getVersionName();
            if (!TextUtils.isEmpty(vname)) {
                jcgxVname.setText("v" + vname);
            } else {
                jcgxVname.setText("---");
            }
        }
    }

    /**
     * Sends appType "2" and the installed version code, and leaves the update decision to the
     * server's isUpdate flag.
     */
    private void checkUpdate() {

        HashMap<String, String> params = new HashMap<>();
        params.put("appType", "2");
        params.put("buildVersion", String.valueOf(YoYoApplication.getVersionCode()));

        HttpRequestManager.postRequest(URLConstant.CHECK_UPDATE, params, new NetWorkCallBack<UpdateAppEntity>(UpdateAppEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorProt, String errorMsg) {
                ToastUtil.showShortCenter("检查更新失败");
            }

            @Override
            public void doSuccess(UpdateAppEntity entity) {

                // With no update, a single-button dialog says the version is already the latest.
                if (!entity.getData().getIsUpdate()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(Act_Setting.this)
                            .setMessage("该版本已是最新版本。")
                            .setPositiveButton("确定", null)
                            .create();
                    alertDialog.show();

                } else {
                    UpdateAppEntity.Data.AppInfo appInfo = entity.getData().getApp();
                    // If the server reports an update but sends no app info, nothing is shown and
                    // the user gets no feedback.
                    if (appInfo == null) {
                        return;
                    }

                    String versionName = appInfo.getVersionName();
                    String description = appInfo.getPrompt();

                    StringBuilder stringBuilder = new StringBuilder();
                    // Each empty part becomes "---". The builder joins the parts with a literal
                    // backslash-n, and the replace below turns every such sequence, including any
                    // inside the server's prompt, into a real line break. For example, version
                    // "2.1" with an empty prompt displays "新版本：2.1", a newline, then "---".
                    stringBuilder.append("新版本：").append(TextUtils.isEmpty(versionName) ? "---" : versionName)
                            .append("\\n").append(TextUtils.isEmpty(description) ? "---" : description);

                    AlertDialog alertDialog = new AlertDialog.Builder(Act_Setting.this)
                            .setTitle("发现新版本")
                            .setMessage(stringBuilder.toString().replace("\\n", "\n"))
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hands the download URL and the server's update type to
                                    // AppUpdateController, always passing false as the third
                                    // argument.
                                    AppUpdateController.getInstance().update(appInfo.getUrl(), appInfo.getUpdateType(), false);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create();
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Without a stored user id nothing is sent, and the click has no visible effect.
     */
    public void logout() {
        String userId = AccountManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);

        HttpRequestManager.postRequest(URLConstant.ACCOUNT_LOGOUT, params, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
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
                // Local account data and search history are cleared only after the server
                // confirms. Act_Main is then started and the server's message is shown; this
                // activity is not finished here.
                AccountManager.getInstance().clearUserInfo();
                AccountManager.getInstance().clearSearchHistory();
                Intent intent = new Intent(Act_Setting.this, Act_Main.class);
                startActivity(intent);
                ToastUtil.showShortCenter(result.getErrorMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Feedback goes to the login screen when nobody is logged in. Clearing the cache waits for
        // the confirmation popup, while the other rows act at once.
        switch (v.getId()) {
            case R.id.setting_logoutBtn:
                logout();
                break;
            case R.id.setting_userAgreementBtn:
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_USER_PROTOCOL);
                break;
            case R.id.setting_yinsiBtn:
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_YINSI_PROTOCOL);
                break;
            case R.id.setting_feedBackBtn:
                if (AccountManager.getInstance().isLogined()) {
                    JumpActController.jumpActivity(this, "FeedBackActivity", null);
                } else {
                    JumpActController.jumpActivity(this, "LoginActivity", null);
                }
                break;
            case R.id.setting_checkUpdateBtn:
                checkUpdate();
                break;
            case R.id.setting_logOffAccountBtn:
                JumpActController.jumpActivity(this, "LogOffAccountSecActivity", null);
                break;
            case R.id.setting_aboutUsBtn:
                JumpActController.jumpActivity(this, "AboutUsActivity", null);
                break;

            case R.id.setting_message_set:
                startActivity(new Intent(this, ActMessageSetActivity.class));
                break;
            case R.id.setting_clearCacheBtn:
                new XPopup.Builder(this)
                        .asConfirm("温馨提示", "确定清除本地缓存",
                                () -> clearAppCache())
                        .show();
                break;
        }
    }


    public void onTitleBackClick(View view) {
        this.finish();
    }


    /**
     * Adds the sizes of the internal and external cache directories. A total of zero returns "0M"
     * without calling the formatter, so an empty cache always reads "0M".
     */
    private String caculateCacheSize() {
        long fileSize = 0;

        String cacheSize = "0M";

        fileSize += MyFileUtils.getDirSize(getCacheDir());
        fileSize += MyFileUtils.getDirSize(getExternalCacheDir());
        if (fileSize > 0)
            cacheSize = MyFileUtils.formatFileSize(fileSize);
        return cacheSize;
    }

    // !清空缓存
    public void clearAppCache() {
        // File deletion runs off the UI thread. Any exception from either clean call is caught and
        // turned into CLEAN_FAIL, so exactly one message is sent per run.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // 清除内部缓存
                    DataCleanManager.cleanInternalCache(Act_Setting.this);
                    // 清除外部缓存
                    DataCleanManager.cleanExternalCache(Act_Setting.this);
                    msg.what = CLEAN_SUC;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = CLEAN_FAIL;
                }
                myHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * A static nested class holding the activity through a WeakReference, so a pending message
     * does not keep a destroyed screen alive. If the activity has been collected, the message is
     * dropped.
     */
    @SuppressLint("HandlerLeak")
    static private class MyHandler extends Handler {

        private final WeakReference<Act_Setting> mActivity;

        private MyHandler(Act_Setting activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Act_Setting set = mActivity.get();
            if (set != null) {
                switch (msg.what) {
                    case CLEAN_SUC: {
                        // Recomputes the size rather than writing "0M", so any files that could
                        // not be removed still show up.
                        set.cacheNum.setText(set.caculateCacheSize());
                        ToastUtil.showShortCenter("清理成功");
                    }
                    break;
                    case CLEAN_FAIL: {
                        ToastUtil.showShortCenter("清理失败");
                    }
                    break;
                }
            }
        }
    }
}
