/*
 * Handles JPush broadcasts in three ways. On registration it stores the delivered registration ID.
 * On a received notification it turns the bussType from the notification's extras into a local
 * "com.intent.login" broadcast. On a tapped notification it opens a screen chosen by the Act_Main
 * check in CommonUtils, the bussType and the login state. Both notification paths read bussType
 * from the JSON string stored under "cn.jpush.android.EXTRA". Exceptions raised while handling are
 * caught and printed rather than thrown out of onReceive.
 */
package com.melvavex.yycarrental.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvavex.yycarrental.ui.activity.Act_FlashImg;
import com.melvavex.yycarrental.ui.activity.Act_Login;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_MsgCenter;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJGPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG_Push";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();

            // Intents that carry no extras are ignored entirely, whatever their action.
            if (null != bundle) {
                if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                    //用户注册成功的时候发送的广播
                    String jgId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                    Log.w(TAG, "jgId=>" + jgId);
                    if (!TextUtils.isEmpty(jgId)) {
                        // An empty or missing ID is skipped, so a previously stored ID is not
                        // overwritten with nothing.
                        AccountManager.getInstance().storeJgRegistrationId(jgId);
                    }
                } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                    //接收到推送下来的通知
                    processExtraMessage(context, bundle);
                } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                    //用户点击打开了通知
                    Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
                    // Defaults to the empty string so the equals check below cannot hit null.
                    // Missing extras, bad JSON or a missing "bussType" key (getString throws
                    // JSONException) all leave it empty, which routes to the non-offline branch.
                    String bussType = "";
                    String myExtras = bundle.getString("cn.jpush.android.EXTRA");
                    if (!TextUtils.isEmpty(myExtras))
                        try {
                            JSONObject jsonObject = new JSONObject(myExtras);
                            bussType = jsonObject.getString("bussType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    //打开自定义的Activity
                    if (CommonUtils.isExsitMianActivity(context, Act_Main.class)) {
                        //如果App已经启动，直接启动消息中心
                        Log.d(TAG, "当前App已经启动");
                        if (bussType.equals("OFFLINE_NOTICE")) {
                            //如果是下线通知，重启app
                            Intent i = new Intent(context, Act_FlashImg.class);  //自定义打开的界面
                            i.addCategory("android.intent.category.LAUNCHER");
                            i.setAction("android.intent.action.MAIN");
                            // NEW_TASK is needed because a receiver's context is not an Activity.
                            // RESET_TASK_IF_NEEDED brings an existing task to its start state, as
                            // a launcher tap would.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            context.startActivity(i);
                        } else {
                            //不是下线通知，启动消息中心界面（如果尚未登录，则启动登录界面）
                            if (AccountManager.getInstance().isLogined()) {
                                Intent i = new Intent(context, Act_MsgCenter.class);
                                // CLEAR_TOP removes any activities above an existing Act_MsgCenter
                                // in its task instead of stacking another copy.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            } else {
                                Intent i = new Intent(context, Act_Login.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        }
                    } else {
                        //如果App未启动
                        Log.d(TAG, "当前App未启动");
                        Intent i = new Intent(context, Act_FlashImg.class);  //自定义打开的界面
                        i.addCategory("android.intent.category.LAUNCHER");
                        i.setAction("android.intent.action.MAIN");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        // Only this cold-start path forwards bussType. The started activity must
                        // read it from the nested bundle under "bussTypeBundle", not from a
                        // top-level extra.
                        Bundle data = new Bundle();
                        data.putString("bussType", bussType);
                        i.putExtra("bussTypeBundle", data);
                        context.startActivity(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据推送过来的额外信息，决定发广播做一些提示和处理
    private void processExtraMessage(Context context, Bundle bundle) {
        // Nothing is broadcast unless the Act_Main check passes.
        if (CommonUtils.isExsitMianActivity(context, Act_Main.class)) {
            try {
                String extrasStr = bundle.getString("cn.jpush.android.EXTRA");
                // Only JSONException is caught here. Any other exception from parsing propagates
                // to the catch in onReceive.
                JSONObject jsonObject = new JSONObject(extrasStr);
                String bussType = jsonObject.getString("bussType");

                // Every case uses the same action and differs only in the "intflag" extra. If no
                // branch matches, the intent is built but never sent.
                Intent sendIntent = new Intent("com.intent.login");
                // The offline case broadcasts without the foreground check. USE_CAR_ALARM and
                // ORDER_SUCCESS broadcast only when the isForeground check for Act_Main also
                // passes.
                if (bussType.equals("OFFLINE_NOTICE")) {
                    //推送的是下线警告消息
                    sendIntent.putExtra("intflag", 4);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);
                } else if (bussType.equals("USE_CAR_ALARM") && CommonUtils.isForeground(context, Act_Main.class.getName())) {
                    //推送的是用车提醒消息，并且当前在Act_Main界面
                    sendIntent.putExtra("intflag", 2);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);
                } else if (bussType.equals("ORDER_SUCCESS") && CommonUtils.isForeground(context, Act_Main.class.getName())) {
                    //推送的是下单成功消息，并且当前在Act_Main界面
                    sendIntent.putExtra("intflag", 3);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
