/*
 * Turns xUtils string responses into typed success or failure callbacks and shows a progress
 * dialog while a request runs. The subclass supplies the dialog. onStarted shows it. onSuccess
 * renames "package" keys, parses the body into the class given at construction, and calls
 * doSuccess or doFailure depending on isResultOk. onError sorts exceptions into a user message,
 * calls doFailure and appends a record through NetWorkUploadErrorFileUtil. That record uses the
 * URL, timestamp and user id from the setters, so call the setters before the request fires. Every
 * terminal callback closes the dialog only when auto-dismiss is on.
 */
package com.melvavex.yycarrental.network;

import android.app.Dialog;
import android.util.Log;

import com.melvavex.yycarrental.utils.NetWorkUploadErrorFileUtil;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

/**
 * classOfEntity should be T's class: the cast to T in onSuccess is unchecked.
 */
public abstract class NetWorkCallBack<T extends BaseEntity>  implements Callback.ProgressCallback<String> {
    /**
     * Handed to JsonUtils to pick the class the response body is parsed into.
     */
    private Class<?> classOfEntity;
    /**
     * When false, no callback closes the dialog, and the subclass must dismiss it itself.
     */
    private boolean isAutoDismissDialog = true;
    /**
     * Used only to build error-log records in onError; they stay null if the setters are never
     * called.
     */
    private String requestUrl, requestUserId;
    private long requestTimestamp;

    /**
     * Defaults to closing the dialog automatically.
     */
    public NetWorkCallBack(Class<?> clazz) {
        this.classOfEntity = clazz;
        this.isAutoDismissDialog = true;
    }

    public NetWorkCallBack(Class<?> clazz, boolean isAutoDismiss) {
        this.classOfEntity = clazz;
        this.isAutoDismissDialog = isAutoDismiss;
    }

    public abstract void doSuccess(T result);

    /**
     * errorCode is 1 for transport errors and 2 for failures reported in a parsed response;
     * errorNo is the server or HTTP code, or null when there is none.
     */
    public abstract void doFailure(int errorCode, String errorNo, String errorMsg);

    /**
     * May return null, which makes showing and dismissing do nothing; it is called up to three
     * times per check, so it should return the same instance each time.
     */
    public abstract Dialog getDialog();

    /**
     * The isShowing check makes repeated calls harmless; onSuccess, onError and onFinished may
     * each run it for one request.
     */
    private void dismissProgress() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    private void showProgress() {
        if (getDialog() != null && !getDialog().isShowing()) {
            getDialog().show();
        }
    }

    /**
     * Never returns null: a null body gives a BaseEntity with code "3" and a fetch-error message,
     * and a null parse result gives code "3" with a parse-error message; these fallbacks are plain
     * BaseEntity objects, not instances of clazz.
     */
    public BaseEntity getEntity(String result, Class<?> clazz) {
        BaseEntity entity;
        if (result != null) {
            entity = JsonUtils.parseMainBeanFromJson(result, clazz);
            if (entity != null) {
                return entity;
            } else {
                return new BaseEntity(String.valueOf(3), "解析错误");
            }
        } else {
            entity = new BaseEntity(String.valueOf(3), "获取数据错误");
            return entity;
        }
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
        showProgress();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {

    }

    @Override
    public void onSuccess(String result) {
        Log.w("bbbbbbbb_networksuccess", "result:" + result);
        // Only the "package" key is rewritten; string values are left as they are. Entity classes must
        // therefore name the field "mypackage" to receive it.
        if (result.contains("package")) {
            // Group 1 keeps the spacing, so {"package" : 1} becomes {"mypackage" : 1}.
            result = result.replaceAll("\"package\"(\\s*):", "\"mypackage\"$1:");// 将package换成其他的
        }
        // Dismissed before doSuccess or doFailure, so those run with the dialog already closed.
        if (this.isAutoDismissDialog) {
            dismissProgress();
        }
        T entity = (T) getEntity(result, classOfEntity);
        // The parsed entity decides success; on failure, its own error code and message go to
        // doFailure.
        if (entity.isResultOk()) {
            doSuccess(entity);
        } else {
            doFailure(2, entity.getErrorCode(), entity.getErrorMessage());
        }
    }

    /**
     * Http请求失败的回调
     */
    @Override
    public void onError(Throwable error, boolean isOnCallback) {
        String errorNo;
        if (error instanceof HttpException) {
            HttpException httpException = (HttpException) error;
            // The HTTP status as text, e.g. 404 gives "404"; the user always sees the same generic
            // message whatever the status.
            errorNo = httpException.getCode() + "";
            String errorMsg = httpException.getMessage();
            Log.w("bbbb_http_network", "requestUrl:" + requestUrl + ",error:" + errorNo + errorMsg);
            if (this.isAutoDismissDialog) {
                dismissProgress();
            }
            doFailure(1, errorNo + "", "访问服务器失败");
            // Records are written after doFailure, as the error code and message joined by a
            // comma.
            NetWorkUploadErrorFileUtil.writeTxtToFile(requestUrl, requestTimestamp, errorNo + "," + "访问服务器失败", requestUserId);
        } else if (error instanceof SocketTimeoutException) {
            Log.w("bbbb_http_timeout", "requestUrl:" + requestUrl + ",error:" + error.getMessage());
            if (this.isAutoDismissDialog) {
                dismissProgress();
            }
            doFailure(1, null, "请求超时");
            // The file record gets the code 408, while doFailure receives a null errorNo.
            NetWorkUploadErrorFileUtil.writeTxtToFile(requestUrl, requestTimestamp, "408,请求超时", requestUserId);
        } else if (error instanceof InterruptedIOException) {
            Log.w("bbbb_http_connection", "requestUrl:" + requestUrl + ",error:" + error.getMessage());
            if (this.isAutoDismissDialog) {
                dismissProgress();
            }
            doFailure(1, null, "网络连接失败");
            NetWorkUploadErrorFileUtil.writeTxtToFile(requestUrl, requestTimestamp, "222222,网络连接失败", requestUserId);
        } else if (error instanceof UnknownHostException) {
            Log.w("bbbb_http_connection", "requestUrl:" + requestUrl + ",error:" + error.getMessage());
            if (this.isAutoDismissDialog) {
                dismissProgress();
            }
            doFailure(1, null, "网络连接失败");
            NetWorkUploadErrorFileUtil.writeTxtToFile(requestUrl, requestTimestamp, "222222,网络连接失败", requestUserId);
        } else {
            if (this.isAutoDismissDialog) {
                dismissProgress();
            }
            Log.w("bbbb_http_request", "requestUrl:" + requestUrl + ",error:" + error.getMessage());
            doFailure(1, null, "网络出错");
            NetWorkUploadErrorFileUtil.writeTxtToFile(requestUrl, requestTimestamp, "111111,网络出错", requestUserId);
        }
    }

    /**
     * Cancellation calls neither doSuccess nor doFailure; only the dialog is closed.
     */
    @Override
    public void onCancelled(Callback.CancelledException cex) {
        if (this.isAutoDismissDialog) {
            dismissProgress();
        }
    }

    @Override
    public void onFinished() {
        if (this.isAutoDismissDialog) {
            dismissProgress();
        }
    }

    public void setRequestUserId(String requestUserId) {
        this.requestUserId = requestUserId;
    }

    /**
     * A null or non-numeric timestamp makes parseLong throw, and the catch stores 0; for example,
     * "abc" gives 0.
     */
    public void setRequestUrlAndTimestamp(String requestUrl, String requestTimestamp) {
        this.requestUrl = requestUrl;
        try {
            this.requestTimestamp = Long.parseLong(requestTimestamp);
        } catch (Exception e) {
            this.requestTimestamp = 0;
        }

    }
}
