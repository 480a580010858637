/*
 * Turns a string flag into the launch of one of the app's screens, so callers can open any page by
 * name without importing its activity class. jumpActivity checks its inputs, maps the flag to an
 * explicit Intent through one switch, copies the caller's Bundle into it and starts it from the
 * given Context. The public FLAG_ constants are the only strings the switch recognises, and any
 * other string is dropped without error. The two web view helpers skip the switch and build their
 * intent directly, carrying only a URL.
 */
package com.melvavex.yycarrental.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvavex.yycarrental.ui.activity.Act_AboutUs;
import com.melvavex.yycarrental.ui.activity.Act_AccountInfo;
import com.melvavex.yycarrental.ui.activity.Act_ActivityCenterList;
import com.melvavex.yycarrental.ui.activity.Act_BalanceDetail;
import com.melvavex.yycarrental.ui.activity.Act_BalanceDetailList;
import com.melvavex.yycarrental.ui.activity.Act_BleKey;
import com.melvavex.yycarrental.ui.activity.Act_CallingCarSetting;
import com.melvavex.yycarrental.ui.activity.Act_CancleOrder;
import com.melvavex.yycarrental.ui.activity.Act_CarBooking;
import com.melvavex.yycarrental.ui.activity.Act_CarConditionReport;
import com.melvavex.yycarrental.ui.activity.Act_CarQrcodeScan;
import com.melvavex.yycarrental.ui.activity.Act_ConfirmReturnCar;
import com.melvavex.yycarrental.ui.activity.Act_CouponList;
import com.melvavex.yycarrental.ui.activity.Act_CouponListHistory;
import com.melvavex.yycarrental.ui.activity.Act_Deposit;
import com.melvavex.yycarrental.ui.activity.Act_DepositReturnReason;
import com.melvavex.yycarrental.ui.activity.Act_DepositReturnState;
import com.melvavex.yycarrental.ui.activity.Act_DrivingLicense;
import com.melvavex.yycarrental.ui.activity.Act_FeeExpected;
import com.melvavex.yycarrental.ui.activity.Act_FeeExpectedLine;
import com.melvavex.yycarrental.ui.activity.Act_FeedBack;
import com.melvavex.yycarrental.ui.activity.Act_Help;
import com.melvavex.yycarrental.ui.activity.Act_InputLpn;
import com.melvavex.yycarrental.ui.activity.Act_InvoiceHistoryDetail;
import com.melvavex.yycarrental.ui.activity.Act_LeaseDetail;
import com.melvavex.yycarrental.ui.activity.Act_LeaseWaitPay;
import com.melvavex.yycarrental.ui.activity.Act_LogOffAccount;
import com.melvavex.yycarrental.ui.activity.Act_LogOffAccountSec;
import com.melvavex.yycarrental.ui.activity.Act_Login;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_ModifyIndustryProfession;
import com.melvavex.yycarrental.ui.activity.Act_ModifyNickNameAndEmail;
import com.melvavex.yycarrental.ui.activity.Act_ModifyPhoneNum;
import com.melvavex.yycarrental.ui.activity.Act_ModifyPhoneNumTips;
import com.melvavex.yycarrental.ui.activity.Act_MsgCenter;
import com.melvavex.yycarrental.ui.activity.Act_MyTourList;
import com.melvavex.yycarrental.ui.activity.Act_OpenDoor;
import com.melvavex.yycarrental.ui.activity.Act_OpenInvoice;
import com.melvavex.yycarrental.ui.activity.Act_PeccancyDisposeDetail;
import com.melvavex.yycarrental.ui.activity.Act_PeccancyList;
import com.melvavex.yycarrental.ui.activity.Act_PersonalInfo;
import com.melvavex.yycarrental.ui.activity.Act_RealNameAuth;
import com.melvavex.yycarrental.ui.activity.Act_Recharge;
import com.melvavex.yycarrental.ui.activity.Act_RedpocketInfoMap;
import com.melvavex.yycarrental.ui.activity.Act_SeeBackArea;
import com.melvavex.yycarrental.ui.activity.Act_SeeChargePile;
import com.melvavex.yycarrental.ui.activity.Act_SeeMyTour;
import com.melvavex.yycarrental.ui.activity.Act_SeeTourDetail;
import com.melvavex.yycarrental.ui.activity.Act_Setting;
import com.melvavex.yycarrental.ui.activity.Act_ThirdAuthUnBind;
import com.melvavex.yycarrental.ui.activity.Act_WaitPaymentFee;
import com.melvavex.yycarrental.ui.activity.Act_Wallet;
import com.melvavex.yycarrental.ui.activity.Act_WebView;
import com.melvavex.yycarrental.ui.activity.Act_WebViewOther;

/**
 * 类描述：页面跳转的公共类
 */
public class JumpActController {


    /**
     * Each FLAG_ constant is a compile-time String used as a case label in jumpActivity, so it
     * must stay static final and hold a literal; a non-final or computed value would stop the
     * switch from compiling. Matching is exact and case-sensitive, so "loginactivity" opens
     * nothing.
     */
    public static final String FLAG_LOGIN_ACTIVITY = "LoginActivity";//登录页面
    public static final String FLAG_MIAN_ACTIVITY = "MainActivity"; //首页
    public static final String FLAG_REALNAMEAUTH_ACTIVITY = "RealNameActivity";            //实名认证
    public static final String FLAG_DRIVINGLICENSE_ACTIVITY = "DrivingLicenseActivity";    //驾驶证信息
    public static final String FLAG_ACCOUNTINFO_ACTIVITY = "AccountInfoActivity";    //账户信息
    public static final String FLAG_THIRDAUTH_UNBIND_ACTIVITY = "ThirdAuthUnBindActivity";   //取消授权
    public static final String FLAG_WALLET_ACTIVITY = "WalletActivity";   //我的钱包
    public static final String FLAG_DEPOSIT_ACTIVITY = "DepositActivity";   //缴纳押金
    public static final String FLAG_RECHARGE_ACTIVITY = "RechargeActivity";  //充值
    public static final String FLAG_BALANCE_DETAIL_ACTIVITY = "BalanceDetailActivity";   //余额明细
    public static final String FLAG_BALANCE_DETAIL_LIST_ACTIVITY = "BalanceDetailListActivity";   //余额明细列表
    public static final String FLAG_BLEKEY_ACTIVITY = "BleKeyActivity";   //蓝牙钥匙
    public static final String FLAG_CARQRCODESCAN_ACTIVITY = "CarQrcodeScanActivity";   //扫描车辆二维码
    public static final String FLAG_INPUTLPN_ACTIVITY = "InputLpnActivity";   //输入车牌
    public static final String FLAG_LEASEWAITPAY_ACTIVITY = "LeaseWaitPayActivity";   //待缴费
    public static final String FLAG_SEETOURDETAIL_ACTIVITY = "SeeTourDetailActivity";   //查看租赁行程详情
    public static final String FLAG_CANCLEORDER_ACTIVITY = "CancleOrderActivity";   //取消订单
    public static final String FLAG_CALLINGCARSETTING_ACTIVITY = "CallingCarSettingActivity";   //叫车设置
    public static final String FLAG_SEECHARGEPILE_ACTIVITY = "SeeChargePileActivity";   //查看充电桩
    public static final String FLAG_CARCONDITIONREPORT_ACTIVITY = "CarConditionReportActivity";   //车况报告
    public static final String FLAG_MYTOURLIST_ACTIVITY = "MyTourListActivity";   //我的行程列表
    /**
     * Like every flag, each of these values opens only the activity named in its own case; the
     * string is never turned into a class name, so renaming an activity class does not change what
     * callers pass.
     */
    public static final String FLAG_SEEMYTOUR_ACTIVITY = "SeeMyTourActivity";
    public static final String FLAG_CONFIRMRETURNCAR_ACTIVITY = "ConfirmReturnCarActivity";
    public static final String FLAG_WAITPAYMENTFEE_ACTIVITY = "WaitPaymentFeeActivity";
    public static final String FLAG_OPENDOOR_ACTIVITY = "OpenDoorActivity";
    public static final String FLAG_SEEBACKAREA_ACTIVITY = "SeeBackAreaActivity";
    public static final String FLAG_MSGCENTER_ACTIVITY = "MsgCenterActivity";                               //消息中心
    /**
     * The value is spelt "RedPocket" while the target class is Act_RedpocketInfoMap; callers must
     * pass the constant's own spelling, not one derived from the class.
     */
    public static final String FLAG_REDPOCKETINFOMAP_ACTIVITY = "RedPocketInfoMapActivity";               //抢红包界面
    public static final String FLAG_DEPOSITRETURNSTATE_ACTIVITY = "DepositReturnStateActivity";               //押金退还状态
    public static final String FLAG_DEPOSITRETURNREASON_ACTIVITY = "DepositReturnReasonActivity";               //押金退还原因
    public static final String FLAG_PECCANCYLIST_ACTIVITY = "PeccancyListActivity";                               //违章处理
    public static final String FLAG_PECCANCYDISPOSEDETAIL_ACTIVITY = "PeccancyDisposeDetailActivity";                               //违章办理详情
    public static final String FLAG_OPENINVOICE_ACTIVITY = "OpenInvoiceActivity";                               //开具发票
    public static final String FLAG_INVOICEHISTORYDETAIL_ACTIVITY = "InvoiceHistoryDetailActivity";                               //历史发票
    public static final String FLAG_FEEEXPECTED_ACTIVITY = "FeeExpectedActivity";                               //预估费用
    public static final String FLAG_FEEEXPECTEDLINE_ACTIVITY = "FeeExpectedLineActivity";                               //预估费用折线图
    public static final String FLAG_LEASEDETAIL_ACTIVITY = "LeaseDetailActivity";                               //租赁详情
    public static final String FLAG_PERSONALINFO_ACTIVITY = "PersonalInfoActivity";                               //个人信息
    public static final String FLAG_MODIFY_NICKNAME_EMAIL_ACTIVITY = "ModifyNickNameAndEmailActivity";                               //修改昵称，邮箱信息
    /**
     * The value contains "AndProfession" though the target is Act_ModifyIndustryProfession,
     * another case where the flag string and the class name differ.
     */
    public static final String FLAG_MODIFY_INDUSTRY_PROFESSION_ACTIVITY = "ModifyIndustryAndProfessionActivity";                               //修改所属行业，职位信息
    public static final String FLAG_ABOUTUS_ACTIVITY = "AboutUsActivity";                               //关于我们
    public static final String FLAG_MODIFY_PHONENUM_ACTIVITY = "ModifyPhoneNumActivity";                                 //修改手机信息页面
    public static final String FLAG_MODIFY_PHONENUM_TIPS_ACTIVITY = "ModifyPhoneNumTipsActivity";                                 //修改手机信息提示页面
    public static final String FLAG_COUPON_LIST_ACTIVITY = "CouponListActivity";                                 //优惠券页面
    public static final String FLAG_ACTIVITYCENTERLIST_ACTIVITY = "ActivityCenterListActivity";                                 //活动中心页面
    public static final String FLAG_LOGOFFACCOUNTSEC_ACTIVITY = "LogOffAccountSecActivity";                                 //注销账户第二页面
    public static final String FLAG_LOGOFFACCOUNT_ACTIVITY = "LogOffAccountActivity";                                 //注销账户第一页面
    public static final String FLAG_SETTING_ACTIVITY = "SettingActivity";                                 //设置页面
    public static final String FLAG_HELP_ACTIVITY = "HelpActivity";                                 //使用帮助页面
    public static final String FLAG_COUPON_LIST_HISTORY_ACTIVITY = "CouponListHistoryActivity";                                 //历史优惠券页面
    public static final String FLAG_CARBOOKING_ACTIVITY = "CarBookingActivity";                                 //预定车辆页面
    /**
     * Adding a screen takes three steps: a constant here, an import, and a case in jumpActivity. A
     * constant with no case passes the guard but opens nothing. Two constants with the same value
     * cannot both be case labels, because switch labels must be distinct at compile time.
     */
    public static final String FLAG_FEEDBACK_ACTIVITY = "FeedBackActivity";                                 //意见反馈页面

    /**
     * 跳转页面
     *
     * @param context    上下文
     * @param actionFlag 动作标识
     * @param extras     传递的参数
     */

    public static void jumpActivity(Context context, String actionFlag, Bundle extras) {
        // A null context or a null or empty flag returns before anything is built; otherwise a
        // null context would throw in the Intent constructor and a null flag would throw in the
        // string switch.
        if (context == null || TextUtils.isEmpty(actionFlag)) {
            return;
        }

        // Replacing a null Bundle with an empty one lets putExtras below run without a check; an
        // empty Bundle adds no extras to the intent.
        if (extras == null) extras = new Bundle();

        // Stays null unless a case matches, and the check after the switch uses that to tell a
        // known flag from an unknown one.
        Intent it = null;
        // A String switch compares by content, so the caller's string need not be the same object
        // as the constant. Example: jumpActivity(ctx, "WalletActivity", null) gets an empty
        // Bundle, matches FLAG_WALLET_ACTIVITY, builds an intent for Act_Wallet and starts it with
        // no extras.
        switch (actionFlag) {
            case FLAG_LOGIN_ACTIVITY:
                // Every case builds an explicit intent from the context and a class, so the target
                // is resolved by class and no intent filter is consulted.
                it = new Intent(context, Act_Login.class);
                break;
            case FLAG_MIAN_ACTIVITY:
                it = new Intent(context, Act_Main.class);
                break;
            case FLAG_REALNAMEAUTH_ACTIVITY:
                it = new Intent(context, Act_RealNameAuth.class);
                break;
            case FLAG_DRIVINGLICENSE_ACTIVITY:
                it = new Intent(context, Act_DrivingLicense.class);
                break;
            case FLAG_ACCOUNTINFO_ACTIVITY:
                it = new Intent(context, Act_AccountInfo.class);
                break;
            case FLAG_THIRDAUTH_UNBIND_ACTIVITY:
                it = new Intent(context, Act_ThirdAuthUnBind.class);
                break;
            case FLAG_WALLET_ACTIVITY:
                it = new Intent(context, Act_Wallet.class);
                break;
            // Deposit, recharge and balance screens have separate flags; each opens its own class,
            // and nothing here leads from one to the next.
            case FLAG_DEPOSIT_ACTIVITY:
                it = new Intent(context, Act_Deposit.class);
                break;
            case FLAG_RECHARGE_ACTIVITY:
                it = new Intent(context, Act_Recharge.class);
                break;
            case FLAG_BALANCE_DETAIL_ACTIVITY:
                it = new Intent(context, Act_BalanceDetail.class);
                break;
            // The detail and list variants are distinct flags with distinct targets. Every case
            // ends in break, so passing the list flag never falls through to another page.
            case FLAG_BALANCE_DETAIL_LIST_ACTIVITY:
                it = new Intent(context, Act_BalanceDetailList.class);
                break;
            case FLAG_BLEKEY_ACTIVITY:
                it = new Intent(context, Act_BleKey.class);
                break;
            case FLAG_CARQRCODESCAN_ACTIVITY:
                it = new Intent(context, Act_CarQrcodeScan.class);
                break;
            case FLAG_INPUTLPN_ACTIVITY:
                it = new Intent(context, Act_InputLpn.class);
                break;
            case FLAG_LEASEWAITPAY_ACTIVITY:
                it = new Intent(context, Act_LeaseWaitPay.class);
                break;
            case FLAG_SEETOURDETAIL_ACTIVITY:
                it = new Intent(context, Act_SeeTourDetail.class);
                break;
            case FLAG_CANCLEORDER_ACTIVITY:
                it = new Intent(context, Act_CancleOrder.class);
                break;
            case FLAG_CALLINGCARSETTING_ACTIVITY:
                it = new Intent(context, Act_CallingCarSetting.class);
                break;
            case FLAG_SEECHARGEPILE_ACTIVITY:
                it = new Intent(context, Act_SeeChargePile.class);
                break;
            case FLAG_CARCONDITIONREPORT_ACTIVITY:
                it = new Intent(context, Act_CarConditionReport.class);
                break;
            case FLAG_MYTOURLIST_ACTIVITY:
                it = new Intent(context, Act_MyTourList.class);
                break;
            case FLAG_SEEMYTOUR_ACTIVITY:
                it = new Intent(context, Act_SeeMyTour.class);
                break;
            case FLAG_CONFIRMRETURNCAR_ACTIVITY:
                it = new Intent(context, Act_ConfirmReturnCar.class);
                break;
            case FLAG_WAITPAYMENTFEE_ACTIVITY:
                it = new Intent(context, Act_WaitPaymentFee.class);
                break;
            case FLAG_OPENDOOR_ACTIVITY:
                it = new Intent(context, Act_OpenDoor.class);
                break;
            case FLAG_SEEBACKAREA_ACTIVITY:
                it = new Intent(context, Act_SeeBackArea.class);
                break;
            case FLAG_MSGCENTER_ACTIVITY:
                it = new Intent(context, Act_MsgCenter.class);
                break;
            case FLAG_REDPOCKETINFOMAP_ACTIVITY:
                it = new Intent(context, Act_RedpocketInfoMap.class);
                break;
            case FLAG_DEPOSITRETURNSTATE_ACTIVITY:
                it = new Intent(context, Act_DepositReturnState.class);
                break;
            case FLAG_DEPOSITRETURNREASON_ACTIVITY:
                it = new Intent(context, Act_DepositReturnReason.class);
                break;
            case FLAG_PECCANCYLIST_ACTIVITY:
                it = new Intent(context, Act_PeccancyList.class);
                break;
            case FLAG_PECCANCYDISPOSEDETAIL_ACTIVITY:
                it = new Intent(context, Act_PeccancyDisposeDetail.class);
                break;
            case FLAG_OPENINVOICE_ACTIVITY:
                it = new Intent(context, Act_OpenInvoice.class);
                break;
            case FLAG_INVOICEHISTORYDETAIL_ACTIVITY:
                it = new Intent(context, Act_InvoiceHistoryDetail.class);
                break;
            case FLAG_FEEEXPECTED_ACTIVITY:
                it = new Intent(context, Act_FeeExpected.class);
                break;
            case FLAG_FEEEXPECTEDLINE_ACTIVITY:
                it = new Intent(context, Act_FeeExpectedLine.class);
                break;
            case FLAG_LEASEDETAIL_ACTIVITY:
                it = new Intent(context, Act_LeaseDetail.class);
                break;
            case FLAG_PERSONALINFO_ACTIVITY:
                it = new Intent(context, Act_PersonalInfo.class);
                break;
            case FLAG_MODIFY_NICKNAME_EMAIL_ACTIVITY:
                it = new Intent(context, Act_ModifyNickNameAndEmail.class);
                break;
            case FLAG_MODIFY_INDUSTRY_PROFESSION_ACTIVITY:
                it = new Intent(context, Act_ModifyIndustryProfession.class);
                break;
            case FLAG_ABOUTUS_ACTIVITY:
                it = new Intent(context, Act_AboutUs.class);
                break;
            case FLAG_MODIFY_PHONENUM_ACTIVITY:
                it = new Intent(context, Act_ModifyPhoneNum.class);
                break;
            case FLAG_MODIFY_PHONENUM_TIPS_ACTIVITY:
                it = new Intent(context, Act_ModifyPhoneNumTips.class);
                break;
            case FLAG_COUPON_LIST_ACTIVITY:
                it = new Intent(context, Act_CouponList.class);
                break;
            // This case is not in the order the constants are declared; case order has no effect
            // on matching, so a new case can go anywhere before default.
            case FLAG_COUPON_LIST_HISTORY_ACTIVITY:
                it = new Intent(context, Act_CouponListHistory.class);
                break;
            case FLAG_CARBOOKING_ACTIVITY:
                it = new Intent(context, Act_CarBooking.class);
                break;
            case FLAG_ACTIVITYCENTERLIST_ACTIVITY:
                it = new Intent(context, Act_ActivityCenterList.class);
                break;
            // The two log-off pages each have a flag, so either can be opened directly; this
            // method imposes no order between them.
            case FLAG_LOGOFFACCOUNTSEC_ACTIVITY:
                it = new Intent(context, Act_LogOffAccountSec.class);
                break;
            case FLAG_LOGOFFACCOUNT_ACTIVITY:
                it = new Intent(context, Act_LogOffAccount.class);
                break;
            case FLAG_SETTING_ACTIVITY:
                it = new Intent(context, Act_Setting.class);
                break;
            case FLAG_HELP_ACTIVITY:
                it = new Intent(context, Act_Help.class);
                break;
            case FLAG_FEEDBACK_ACTIVITY:
                it = new Intent(context, Act_FeedBack.class);
                break;
            // An unknown flag leaves the intent null, so the call ends quietly with no exception
            // and no log; a misspelt flag shows up only as a screen that does not open.
            default:
                break;
        }

        // Reached only for a recognised flag. This is the single place where extras are attached
        // and the activity is started, so every screen opened through jumpActivity is launched the
        // same way.
        if (it != null) {
            // putExtras merges every key of the Bundle into the intent, so the keys the caller
            // chose are the keys the target screen receives.
            it.putExtras(extras);
            // No intent flags are set, so the screen is launched as this context launches it, for
            // example on top of the calling activity when the context is an Activity.
            context.startActivity(it);
        }

    }


    /**
     * 普通打开网页
     *
     * @param context 上下文
     * @param url     webview访问的url
     */
    public static void jumpWebViewActivity(Context context, String url) {

        // A null or empty URL returns before any intent is built; the URL's form is not checked,
        // so any non-empty string is passed on.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Explicit intent for the in-app web view; jumpWebViewOtherActivity differs only in its
        // target class.
        Intent it = new Intent(context, Act_WebView.class);
        // Both web view methods send the address under "key_url". The URL is the only extra,
        // unlike jumpActivity, which forwards a whole Bundle.
        it.putExtra("key_url", url);
        context.startActivity(it);

    }

    /**
     * 以另一网页页面打开网页
     *
     * @param context 上下文
     * @param url     webview访问的url
     */
    public static void jumpWebViewOtherActivity(Context context, String url) {

        // Same guard as jumpWebViewActivity: with a null or empty URL nothing is started.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent it = new Intent(context, Act_WebViewOther.class);
        it.putExtra("key_url", url);
        // Started without a Bundle or intent flags.
        context.startActivity(it);

    }

}
