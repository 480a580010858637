/*
 * Holds process-wide static values that many screens read and write: build and device info for
 * request headers, global parameters from the backend, customer service phone numbers, the last
 * location, the city being browsed, and lists and texts loaded from the backend. Nothing here is
 * synchronized or saved, so when the process is recreated every field starts again from the
 * initial value written below. FLASH_IMG_PATH_NAME is the only final field, and it is built from
 * the external storage root when the class loads.
 */
package com.melvavex.yycarrental.utils;

import android.os.Environment;

import com.melvavex.yycarrental.entity.ChangePhoneNumTipsEntity;
import com.melvavex.yycarrental.entity.DictListEntity;
import com.melvavex.yycarrental.entity.OpenedCityListEntity;
import com.melvavex.yycarrental.entity.TourShareMsgEntity;

import java.util.List;

/**
 * 全局常量与运行时共享数据。Everything but FLASH_IMG_PATH_NAME is filled while the app runs (global
 * params, location, city switch) and lives only as long as the process.
 */
public class Constant {

    /*进程重建标记：进程被系统回收后重建时为true，BaseActivity据此回到闪屏页；Act_FlashImg置为false*/
    public static boolean isNeedRestart = true;

    /*闪屏图缓存文件*/
    public static final String FLASH_IMG_PATH_NAME = Environment.getExternalStorageDirectory().getPath() + "/MelvaVexPic/flashImg.jpg";

    /*请求头用的版本号、版本名、机型；为空时由YoYoApplication读取*/
    public static int CurVersionCode = 0;
    /**
     * Empty until filled at run time, so code that builds a request before then sends an empty
     * value.
     */
    public static String CurVersionName = "";
    public static String CurPhoneModel = "";

    /*是否需要更新*/
    public static boolean IsNeedUpdate = false;

    /*全局参数（/dict/globalParam）*/
    public static boolean IS_GLOBAL_SUC = false;
    /**
     * Kept next to ORDER_CANCEL_MINUTE_INT, and both start empty or 0, so whichever form a caller
     * reads has to be the one that was set.
     */
    public static String ORDER_CANCEL_MINUTE = "";//订单自动取消时间，分钟
    public static int ORDER_CANCEL_MINUTE_INT = 0;
    /**
     * Compared against 0 by readers to decide whether to fall back to their own default range.
     */
    public static float CAR_SEARCH_RANGE = 0;//查车范围，米；0用默认值
    public static String CUSTOMER_SERVICE_PHONE = "400-000-0000";//全局客服电话
    public static String FREE_EXPRESS_LOW_INVOICE_AMOUNT = "";//低于该金额发票包邮
    public static String INVOICE_EXPRESS_FEE = "";//发票邮寄费
    public static String LOW_INVOICE_AMOUNT = "";//最低开票金额
    public static String ANDROID_DOWNLOAD_URL = "";//强制升级时的下载地址

    /*地区客服电话（/dict/phone）；未取到时为全局客服电话*/
    public static boolean IS_GET_CUSTOMER_SERVICE_PHONE_SUC = false;
    /**
     * Copies the value CUSTOMER_SERVICE_PHONE has when the class initialises, and only then; a
     * later assignment to CUSTOMER_SERVICE_PHONE does not reach this field, so it has to be set on
     * its own.
     */
    public static String AREA_CUSTOMER_SERVICE_PHONE = CUSTOMER_SERVICE_PHONE;

    /*定位信息*/
    public static double Location_Lat = 0;
    /**
     * Lat and lng start at 0, which is a real point on the equator, so the value alone can't tell
     * "no fix yet" apart from an actual fix.
     */
    public static double Location_Lng = 0;
    public static double Location_Accuracy = 0;//定位精度，米
    /**
     * The Location_* fields describe where the device is, while Switch_* below describe the city
     * the user is browsing, which can differ.
     */
    public static String Location_AreaCode = "";
    public static String Location_CityCode = "";
    public static String Location_CityName = "";
    public static String Location_Sec = "";//定位点的名称

    /*当前浏览（切换到）的城市*/
    public static String Switch_AreaCode = "";
    /**
     * Stays empty until a city has been switched to.
     */
    public static String Switch_CityName = "";

    /*开通城市列表*/
    public static List<OpenedCityListEntity.Data.OpenedCityEntity> openedCityList;
    /*车牌前缀列表*/
    public static List<DictListEntity.Data.DictEntity> carLpnPrefixList;
    /*更换手机号的提示信息*/
    public static ChangePhoneNumTipsEntity.Data changePhoneNumTipsData;
    /*行程分享信息*/
    public static TourShareMsgEntity tourShareMsgEntity;
}
