/*
 * Checks the server for a newer app build, shows a tips dialog matching the update type, then
 * downloads the package to external storage with a progress dialog and opens the system installer.
 * It is a lazily created shared instance, and one optional callback tells the caller when it may
 * carry on without updating. Call order matters: getInstance clears the callback, so
 * setUpdateCallBack must come after it and before ckeckUpdate. update runs again on retry, and the
 * update type and splash flag decide what cancelling does. Every dialog and intent uses
 * YoYoApplication.getCurActivity().
 */
package com.melvavex.yycarrental.controller;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.hjq.permissions.XXPermissions;
import com.melvavex.yycarrental.YoYoApplication;
import com.melvavex.yycarrental.entity.UpdateAppEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.network.NetworkDownloadCallback;
import com.melvavex.yycarrental.network.NetworkInfoManager;
import com.melvavex.yycarrental.ui.dialog.DownLoadUpdateDialog;
import com.melvavex.yycarrental.ui.dialog.UpdateTipsDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;

import java.io.File;
import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

public class AppUpdateController {
    private static AppUpdateController mInstance;
    /**
     * Set only through setUpdateCallBack and checked for null before each use, so having no
     * callback is allowed.
     */
    private AppUpdateCallBack callBack;

    public interface AppUpdateCallBack {
        void dontNeedUpdate();
    }


    public static AppUpdateController getInstance() {
        if (mInstance == null) {
            mInstance = new AppUpdateController();
        }
        // Each caller starts with no callback, so a listener left by an earlier caller is never
        // called for a new check.
        mInstance.callBack = null;
        return mInstance;
    }

    public AppUpdateController setUpdateCallBack(AppUpdateCallBack callBack) {
        this.callBack = callBack;
        return this;
    }


    /**
     * Downloads the package at downloadUrl and installs it. It does nothing at all, and never
     * calls the callback, when the URL is empty or CommonUtils.checkExternalStorageState() fails.
     * updateType and isFromSplash only matter when a download fails and the user cancels, or when
     * a download finishes.
     */
    public void update(final String downloadUrl, final int updateType, final boolean isFromSplash) {
        if (!TextUtils.isEmpty(downloadUrl) && CommonUtils.checkExternalStorageState()) {
            // A new progress dialog is made for each call, so a retry after failure gets a fresh
            // one rather than reusing the dismissed dialog.
            final DownLoadUpdateDialog downLoadUpdateDialog = new DownLoadUpdateDialog(YoYoApplication.getCurActivity());

            // Each download writes to the same fixed file under the external storage root, so a
            // later download replaces the earlier package.
            HttpRequestManager.download(downloadUrl, Environment.getExternalStorageDirectory().getPath() + "/melvaVex.apk", new NetworkDownloadCallback() {
                @Override
                public void doFailed() {
                    if (downLoadUpdateDialog.isShowing()) {
                        downLoadUpdateDialog.dismiss();
                    }
                    // The failure alert cannot be cancelled by back press or outside touch, so the
                    // user must choose between retrying and cancelling.
                    new AlertDialog.Builder(YoYoApplication.getCurActivity())
                            .setCancelable(false)
                            .setMessage("下载安装文件失败，请检查手机网络是否正常。")
                            .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Retrying calls update again with the same URL, type and
                                    // splash flag, which starts a new download and a new progress
                                    // dialog.
                                    update(downloadUrl, updateType, isFromSplash);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Cancelling only acts when started from the splash flow. For
                                    // example, type 3 finishes the current activity, while types 1
                                    // and 2 report dontNeedUpdate. With isFromSplash false,
                                    // cancelling just closes the alert.
                                    if (isFromSplash) {
                                        if (updateType == 3) {
                                            YoYoApplication.getCurActivity().finish();
                                        } else {
                                            if (callBack != null) {
                                                callBack.dontNeedUpdate();
                                            }
                                        }
                                    }
                                }
                            })
                            .create().show();

                }

                @Override
                public void doSuccess(File file) {
                    if (downLoadUpdateDialog.isShowing()) {
                        downLoadUpdateDialog.dismiss();
                    }
                    // The installer is launched before the splash activity is finished, so the
                    // install screen opens from a live activity.
                    checkInstallPermission(file);
                    if (isFromSplash) {
                        YoYoApplication.getCurActivity().finish();
                    }
                }

                // Progress reaches the dialog only while it is showing. Updates that arrive before
                // doStarted shows it, or after it is dismissed, are dropped.
                @Override
                public void doLoading(long total, long current, boolean isDownloading) {
                    if (downLoadUpdateDialog.isShowing()) {
                        downLoadUpdateDialog.setData(total, current);
                    }
                }

                // The progress dialog first appears when the download reports that it has started,
                // not when update is called.
                @Override
                public void doStarted() {
                    if (!downLoadUpdateDialog.isShowing()) {
                        downLoadUpdateDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Asks for REQUEST_INSTALL_PACKAGES, then opens the package installer on file. The callback
     * ignores allGranted, so the install intent is started in both outcomes.
     */
    private void checkInstallPermission(final File file) {
        XXPermissions.with(YoYoApplication.getCurActivity())
                .permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                .request((permissions, allGranted) -> {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    //7.0
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(YoYoApplication.getCurActivity(), "com.melvavex.yycarrental.fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // FLAG_ACTIVITY_NEW_TASK lets the installer start as its own task, apart from
                    // the activity that may be finished right after.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    YoYoApplication.getCurActivity().startActivity(intent);
                });
    }


    /**
     * Asks the server whether an update exists and branches on the returned update type. Every
     * path that does not show a tips dialog ends in dontNeedUpdate: no network, request failure,
     * no update, no app info, a suppressed type 1 or 2 prompt, or an unknown type.
     */
    public void ckeckUpdate() {
        if (NetworkInfoManager.isNetConnected()) {
            HashMap<String, String> map = new HashMap<String, String>();
            // The request sends the user id, a fixed appType of "2" and the installed version code
            // as buildVersion.
            map.put("userId", AccountManager.getInstance().getUserId());
            map.put("appType", "2");
            map.put("buildVersion", String.valueOf(YoYoApplication.getVersionCode()));
            HttpRequestManager.postRequest(URLConstant.CHECK_UPDATE, map, new NetWorkCallBack<UpdateAppEntity>(UpdateAppEntity.class) {

                @Override
                public void doSuccess(final UpdateAppEntity entity) {
                    // Stores the server's update flag in the shared Constant.IsNeedUpdate before
                    // any dialog is shown.
                    Constant.IsNeedUpdate = entity.getData().getIsUpdate();
                    if (entity.getData().getIsUpdate()) {
                        final UpdateAppEntity.Data.AppInfo appInfo = entity.getData().getApp();
                        // An update flag that comes without app info is treated as nothing to
                        // install.
                        if (appInfo != null) {
                            final String updateUrl = appInfo.getUrl();
                            int updateType = appInfo.getUpdateType();
                            switch (updateType) {
                                case 1:  //常规
                                    // Type 1 shows the prompt only when
                                    // AccountManager.isUpadateVersion accepts the server's scn
                                    // value. Cancelling stores that scn through
                                    // storeCommonUpdateVersion before letting the caller continue.
                                    if (AccountManager.getInstance().isUpadateVersion(appInfo.getScn())) {
                                        UpdateTipsDialog updateTipsDialog = new UpdateTipsDialog(YoYoApplication.getCurActivity(), appInfo);
                                        updateTipsDialog.setUpdateTipsDialogListener(new UpdateTipsDialog.UpdateTipsDialogListener() {
                                            @Override
                                            public void onConfirm() {
                                                update(updateUrl, 1, true);
                                            }

                                            @Override
                                            public void onCanceled() {
                                                AccountManager.getInstance().storeCommonUpdateVersion(appInfo.getScn());
                                                if (callBack != null) {
                                                    callBack.dontNeedUpdate();
                                                }
                                            }
                                        });
                                        updateTipsDialog.show();
                                    } else {
                                        if (callBack != null) {
                                            callBack.dontNeedUpdate();
                                        }
                                    }

                                    break;
                                case 2:   //重要
                                    // Type 2 shows the prompt only once the current time passes
                                    // the stored next-prompt time. Cancelling stores now as the
                                    // last prompt time, along with the server's interval and
                                    // interval unit.
                                    if (System.currentTimeMillis() > AccountManager.getInstance().getImportantUpdateNextTime()) {
                                        UpdateTipsDialog updateTipsDialog = new UpdateTipsDialog(YoYoApplication.getCurActivity(), appInfo);
                                        updateTipsDialog.setUpdateTipsDialogListener(new UpdateTipsDialog.UpdateTipsDialogListener() {
                                            @Override
                                            public void onConfirm() {
                                                update(updateUrl, 2, true);
                                            }

                                            @Override
                                            public void onCanceled() {
                                                AccountManager.getInstance().storeImportantLasttime(System.currentTimeMillis());
                                                AccountManager.getInstance().storeImportantUpdateInfo(appInfo.getInterVals(), appInfo.getIntervalUnit());
                                                if (callBack != null) {
                                                    callBack.dontNeedUpdate();
                                                }
                                            }
                                        });
                                        updateTipsDialog.show();
                                    } else {
                                        if (callBack != null) {
                                            callBack.dontNeedUpdate();
                                        }
                                    }
                                    break;
                                case 3:   //强制
                                    // Type 3 always prompts. Cancelling finishes the current
                                    // activity without calling dontNeedUpdate, so the caller never
                                    // continues past a forced update.
                                    UpdateTipsDialog updateTipsDialog = new UpdateTipsDialog(YoYoApplication.getCurActivity(), appInfo);
                                    updateTipsDialog.setUpdateTipsDialogListener(new UpdateTipsDialog.UpdateTipsDialogListener() {
                                        @Override
                                        public void onConfirm() {
                                            update(updateUrl, 3, true);
                                        }

                                        @Override
                                        public void onCanceled() {
                                            YoYoApplication.getCurActivity().finish();
                                        }
                                    });
                                    updateTipsDialog.show();
                                    break;
                                // Any type other than 1, 2 or 3 is treated as no update.
                                default:  //不更新
                                    if (callBack != null) {
                                        callBack.dontNeedUpdate();
                                    }
                                    break;
                            }
                        } else {
                            if (callBack != null) {
                                callBack.dontNeedUpdate();
                            }
                        }
                    } else {

                        if (callBack != null) {
                            callBack.dontNeedUpdate();
                        }
                    }
                }

                // A failed check does not block the caller: it reports dontNeedUpdate just like a
                // no-update answer.
                @Override
                public void doFailure(int statusCode, String errorNo, String msg) {

                    if (callBack != null) {
                        callBack.dontNeedUpdate();
                    }
                }

                // Returns null, so the request gets no dialog from this callback while it runs.
                @Override
                public Dialog getDialog() {
                    return null;
                }
            });
        } else {
            // With no network connection, no request is sent and the caller continues at once.
            if (callBack != null) {
                callBack.dontNeedUpdate();
            }
        }
    }
}
