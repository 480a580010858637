/*
 * Handles JPush events: it stores the registration id, turns arriving notifications into local
 * broadcasts, and routes notification taps to a screen. The arrival path and the tap path both
 * read "bussType" from the notification's JSON extras. Both also branch on whether
 * CommonUtils.isExsitMianActivity finds Act_Main. On arrival, a running app gets a
 * "com.intent.login" broadcast with an "intflag" code. On a tap, a running app opens the splash,
 * message center or login screen, while a cold start goes through Act_FlashImg with the type
 * passed in a bundle.
 */
package com.melvavex.yycarrental.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.melvavex.yycarrental.ui.activity.Act_FlashImg;
import com.melvavex.yycarrental.ui.activity.Act_Login;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_MsgCenter;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Jpush通知接收器
 */

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    private static final String TAG = "JIGUANG_Push";

    @Override
    public void onRegister(Context context, String registerID) {
        super.onRegister(context, registerID);
        Log.w(TAG, "jgId=>" + registerID);
        // Only a non-empty id reaches AccountManager, so a blank callback stores nothing.
        if (!TextUtils.isEmpty(registerID)) {
            AccountManager.getInstance().storeJgRegistrationId(registerID);
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        super.onNotifyMessageArrived(context, message);
        processExtraMessage(context, message);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        super.onNotifyMessageOpened(context, message);
        Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

        // Starts empty so the equals checks below never meet null. It stays empty when the message
        // is null, when the extras are empty, or when the JSON lacks "bussType", because getString
        // then throws.
        String bussType = "";
        String notificationExtras = (message == null) ? "" : message.notificationExtras;
        if (!TextUtils.isEmpty(notificationExtras)) {
            try {
                JSONObject jsonObject = new JSONObject(notificationExtras);
                bussType = jsonObject.getString("bussType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //查看当前App是否已经启动
        if (CommonUtils.isExsitMianActivity(context, Act_Main.class)) {
            Log.d(TAG, "当前App已经启动");
            // OFFLINE_NOTICE goes back to the splash screen even though the app is running. Every
            // other type, including an empty one, goes to the message center or to login.
            if (bussType.equals("OFFLINE_NOTICE")) {
                Intent newIntent = new Intent(context, Act_FlashImg.class);
                // The MAIN action with the LAUNCHER category and RESET_TASK_IF_NEEDED makes
                // Android treat this like a launcher tap, so an existing task can be brought
                // forward.
                newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                newIntent.setAction(Intent.ACTION_MAIN);
                // NEW_TASK is needed because a receiver's Context is not an Activity, and
                // startActivity from such a context throws without it.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(newIntent);
            } else {
                //已登录跳转消息中心，未登录跳转登录界面
                if (AccountManager.getInstance().isLogined()) {
                    Intent newIntent = new Intent(context, Act_MsgCenter.class);
                    // CLEAR_TOP removes the activities above an existing Act_MsgCenter in its task
                    // instead of stacking another copy.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(newIntent);
                } else {
                    Intent newIntent = new Intent(context, Act_Login.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(newIntent);
                }
            }
        } else {
            Log.d(TAG, "当前App未启动");
            // On a cold start the splash gets the tapped type in "bussTypeBundle" under
            // "bussType". An unparsable payload passes an empty string.
            Intent intent = new Intent(context, Act_FlashImg.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Bundle bunble = new Bundle();
            bunble.putString("bussType", bussType);
            intent.putExtra("bussTypeBundle", bunble);
            context.startActivity(intent);
        }

    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        super.onNotifyMessageDismiss(context, message);
        Log.w(TAG, "onNotifyMessageDismiss=>关闭");
    }

    /**
     * Example: extras {"bussType":"ORDER_SUCCESS"} send intflag 3 only while Act_Main is in the
     * foreground. OFFLINE_NOTICE sends intflag 4 whether or not Act_Main is in the foreground.
     * Unknown types and empty extras send nothing. A missing key throws JSONException, which is
     * caught and printed.
     */
    private void processExtraMessage(Context context, NotificationMessage message) {
        //查看当前App是否已经启动
        if (CommonUtils.isExsitMianActivity(context, Act_Main.class)) {
            try {
                String notificationExtras = message.notificationExtras;
                Log.w(TAG, "notificationExtras=>" + notificationExtras);
                if (TextUtils.isEmpty(notificationExtras)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(notificationExtras);
                String type = jsonObject.getString("bussType");

                //发广播
                Intent intent = new Intent("com.intent.login");
                if (type.equals("OFFLINE_NOTICE")) {
                    //下线弹窗
                    intent.putExtra("intflag", 4);
                    // LocalBroadcastManager keeps the intent inside this app's process.
                    LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
                    mLocalBroadcastManager.sendBroadcast(intent);
                } else if (type.equals("USE_CAR_ALARM") && CommonUtils.isForeground(context, Act_Main.class.getName())) {
                    //还车提醒
                    intent.putExtra("intflag", 2);
                    LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
                    mLocalBroadcastManager.sendBroadcast(intent);
                } else if (type.equals("ORDER_SUCCESS") && CommonUtils.isForeground(context, Act_Main.class.getName())) {
                    //刷新订单详情
                    intent.putExtra("intflag", 3);
                    LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
                    mLocalBroadcastManager.sendBroadcast(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
