/*
 * Keeps the signed-in user's account state and assorted app settings in one SharedPreferences
 * file, and fetches server data that it parks in Constant fields. A lazily created shared instance
 * owns one preferences handle and one Editor. The store and clear methods write through that
 * Editor and commit straight away, while the matching getters read the file with empty-string,
 * zero or false defaults. The full user entity lives only in the static mUserInfo, which
 * storeUserInfo fills; the file keeps just the user id and token, so the getters built on
 * getUserInfo return placeholders until storeUserInfo has run in this process. The network methods
 * post through HttpRequestManager and report back through the two callback interfaces at the end.
 */
package com.melvavex.yycarrental.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;
import com.melvavex.yycarrental.YoYoApplication;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.AreaCustomerServicePhoneEntity;
import com.melvavex.yycarrental.entity.ChangePhoneNumTipsEntity;
import com.melvavex.yycarrental.entity.DictListEntity;
import com.melvavex.yycarrental.entity.FlashImgEntity;
import com.melvavex.yycarrental.entity.GlobalParamsEntity;
import com.melvavex.yycarrental.entity.OpenedCityListEntity;
import com.melvavex.yycarrental.entity.SearchListEntity;
import com.melvavex.yycarrental.entity.TourShareMsgEntity;
import com.melvavex.yycarrental.entity.UserInfoEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.JsonUtils;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.network.NetworkDownloadCallback;
import com.melvavex.yycarrental.network.NetworkInfoManager;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.dialog.BlockAccountDialog;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import com.melvavex.yycarrental.network.URLConstant;

/*
 用户账户信息管理
*/
public class AccountManager {
    /**
     * Keys within the one preferences file. Several other keys, for the message flag, order ids,
     * dates, area code and Bluetooth data, are written as string literals inside the methods that
     * use them.
     */
    private static final String USER_INFO_KEY = "UserInfo";
    private static final String USER_TOKEN_KEY = "UserToken";
    private static final String FEED_BACK_KEY = "FeedBack";
    private static final String SEARCH_HISTORY_KEY = "SearchHistory";
    private static final String COMMON_UPDATE_VERSION_KEY = "CommonUpdateVersion";
    private static final String IMPORTANT_UPDATE_LAST_TIME_KEY = "ImportantUpdateLastTime";
    /**
     * Paired with IMPORTANT_UPDATE_INTERVAL_UNIT_KEY and IMPORTANT_UPDATE_LAST_TIME_KEY;
     * getImportantUpdateNextTime reads all three together.
     */
    private static final String IMPORTAMT_UPDATE_INTERVALS_KEY = "ImportantUpdateIntervals";
    private static final String IMPORTANT_UPDATE_INTERVAL_UNIT_KEY = "ImportantUpdateIntervalUnit";
    private static final String VERSION_CODE_KEY = "VersionCode";
    private static final String JG_REGISTRATION_ID_KEY = "jgRegistrationId";
    private static final String IS_SHOW_YINSI = "isShowYinsi";
    /**
     * Opened once in the constructor. All getters read it directly, so a committed write is
     * visible to the next read.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * One Editor is shared by every write method, and pending changes accumulate on it. Each
     * commit therefore also flushes anything another method had put but not yet committed.
     * commit() writes synchronously, and its boolean result is ignored here.
     */
    private SharedPreferences.Editor editor;
    /**
     * Static, so every AccountManager instance sees the same user. It is not persisted: after a
     * process restart it stays null until storeUserInfo runs again, even though isLogined may
     * already report true from the stored id.
     */
    private static UserInfoEntity mUserInfo;
    private static AccountManager mAccountManager;
    /**
     * Held so updateUserInfo can tell whether its sign-out dialog is already on screen and avoid
     * stacking a second one.
     */
    private AlertDialog otherLoginDialog = null;

    /**
     * Mode 0 is Context.MODE_PRIVATE. This relies on YoYoApplication.getInstance() being available
     * when the first AccountManager is built.
     */
    public AccountManager() {
        mSharedPreferences = YoYoApplication.getInstance().getSharedPreferences("melvaVexCache", 0);
        editor = mSharedPreferences.edit();
    }

    /**
     * Signs the user out locally. It drops the in-memory entity and removes the stored id and
     * token in one commit, then blanks the feedback in a second commit. Search history is left
     * alone, which is why the sign-out dialog buttons in updateUserInfo also call
     * clearSearchHistory.
     */
    public void clearUserInfo() {
        mUserInfo = null;
        editor.remove(USER_INFO_KEY);
        editor.remove(USER_TOKEN_KEY);
        editor.commit();
        clearFeedback();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards. The public
     * constructor still allows separate instances, which share mUserInfo but not the Editor.
     */
    public static AccountManager getInstance() {
        if (null == mAccountManager)
            mAccountManager = new AccountManager();
        return mAccountManager;
    }

    /*
    清空反馈信息
     */
    public void clearFeedback() {
        // Writes an empty string rather than removing the key, so getFeedback returns "" either
        // way.
        try {
            editor.putString(FEED_BACK_KEY, "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    清空搜索记录
     */
    public void clearSearchHistory() {
        // Blanking the value makes hasSearchHistory false and makes getSearchHistory return a
        // fresh empty list.
        try {
            editor.putString(SEARCH_HISTORY_KEY, "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    是否和之前存储的versionCode相同
     */
    public boolean equalsVersionCode(int versionCode) {
        // Reads the old code before overwriting it, so the comparison reflects what was stored
        // earlier. For example, a stored 0 (never set) and versionCode 12 gives false and stores
        // 12; a second call with 12 then gives true. Two calls in a row therefore report a match
        // the second time.
        int preVersionCode = mSharedPreferences.getInt(VERSION_CODE_KEY, 0);
        storeVersionCode(versionCode);
        return preVersionCode == versionCode;
    }

    /**
     * 获得反馈信息
     */
    public String getFeedback() {
        // Returns "" when nothing was stored or after clearFeedback.
        return mSharedPreferences.getString(FEED_BACK_KEY, "");
    }

    /*
        存储用户token
     */
    public void storeUserToken(UserInfoEntity mUserInfo) {
        try {
            // The whole getter chain sits inside the try. A null anywhere along it, including a
            // null argument, is caught and printed, and nothing is committed.
            editor.putString(USER_TOKEN_KEY, mUserInfo.getData().getUser().getToken());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    存储更新的versionCode
     */
    public void storeVersionCode(int versionCode) {
        try {
            // Also called by equalsVersionCode, which overwrites the stored code every time it
            // compares.
            editor.putInt(VERSION_CODE_KEY, versionCode);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 储存当前显示过隐私许可
     */
    public void storeYinsiShow() {
        try {
            // Only ever set to true here, and nothing in this class resets it. After the first
            // call, isShowYInsi returns true for as long as the preferences file survives.
            editor.putBoolean(IS_SHOW_YINSI, true);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断软件启动时是否已经显示过一次隐私许可
     */
    public boolean isShowYInsi() {
        boolean isShowYInsi = mSharedPreferences.getBoolean(IS_SHOW_YINSI, false);
        return isShowYInsi;
    }

    /*
    获取当前的用户信息
     */
    public UserInfoEntity.Data.User getUserInfo() {
        if (mUserInfo != null) {
            // Reads the in-memory entity only, never the preferences file, so it returns null
            // before storeUserInfo has run in this process.
            return mUserInfo.getData().getUser();
        }
        return null;
    }

    /*
    获取当前账户余额
     */
    public String getWalletMoney() {
        // "---" is the display placeholder when no user entity is loaded. The recharge,
        // give-amount and deposit getters follow the same convention.
        if (getUserInfo() != null) {
            return getUserInfo().getWallet();
        } else {
            return "---";
        }
    }

    /*
        获取当前钱包充值余额
     */
    public String getWalletRechargeAmount() {
        if (getUserInfo() != null) {
            return getUserInfo().getRechargeAmount();
        } else {
            return "---";
        }
    }

    /*
    获取当前钱包赠送余额
     */
    public String getWalletGiveAmount() {
        if (getUserInfo() != null) {
            return getUserInfo().getGiveAmount();
        } else {
            return "---";
        }
    }

    /*
   获取押金是否显示
    */
    public boolean isShowDeposit() {
        // True only when a user is loaded and getDepositDouble is above zero. A deposit of 0 or a
        // missing user both hide it.
        return getUserInfo() != null &&
                getUserInfo().getDepositDouble() > 0;
    }

    /*
    获取押金余额
     */
    public String getDeposit() {
        if (getUserInfo() != null) {
            return getUserInfo().getDeposit();
        } else {
            return "---";
        }
    }

    /*
    获取优惠劵个数
     */
    public int getCouponCount() {
        // Falls back to 0 coupons, not to the "---" placeholder, when no user is loaded.
        if (getUserInfo() != null) {
            return getUserInfo().getCouponCount();
        } else {
            return 0;
        }
    }

    /*
    返回是否有违章
     */
    public boolean isHasIllegal() {
        // This and the following flag getters return false when no user entity is loaded, so an
        // absent user reads as nothing pending.
        return getUserInfo() != null &&
                getUserInfo().hasIllegal();
    }

    /*
    返回是否有消息
     */
    public boolean isHasMsg() {
        return getUserInfo() != null && getUserInfo().hasMsg();
    }

    /*
        返回是否欠费
     */
    public boolean isHasExtFee() {
        return getUserInfo() != null && getUserInfo().isHasExtFee();
    }

    /*
        是否显示出行卡
    */
    public boolean isTripCardShow() {
        // The server sends a numeric flag. Only exactly 1 shows the card; any other value hides
        // it, and isPackageShow follows the same rule.
        return getUserInfo() != null && getUserInfo().getCardShow() == 1;
    }

    /*
        获取套餐显示
     */
    public boolean isPackageShow() {
        return getUserInfo() != null && getUserInfo().getPackageShow() == 1;
    }

    /**
     * 获取当前的用户id
     *
     * @return Empty if user has not logined
     */
    public String getUserId() {
        // The USER_INFO_KEY entry holds only the user id string written by storeUserInfo, not the
        // serialized entity. The network calls in this class send it as "userId", and it is empty
        // when signed out.
        return mSharedPreferences.getString(USER_INFO_KEY, "");
    }

    /**
     * 获取当前的用户token
     *
     * @return Empty if user has not has token
     */
    public String getUserToken() {
        // Empty after clearUserInfo, which removes the token key together with the id.
        return mSharedPreferences.getString(USER_TOKEN_KEY, "");
    }

    /**
     * 获取当前的用户极光id
     *
     * @return Empty if no registration id is stored
     */
    public String getJgRegistrationId() {
        // Written by storeJgRegistrationId; updateUserInfo compares it with the value the server
        // holds.
        return mSharedPreferences.getString(JG_REGISTRATION_ID_KEY, "");
    }

    /**
     * 是否有搜索历史
     */
    public boolean hasSearchHistory() {
        // Checks only that the raw stored string is non-empty, without parsing it.
        return !TextUtils.isEmpty(mSharedPreferences.getString(SEARCH_HISTORY_KEY, ""));
    }

    /*
    判断用户是否登陆
     */
    public boolean isLogined() {
        // Based on the stored id rather than on mUserInfo, so it survives restarts and becomes
        // false after clearUserInfo.
        return !TextUtils.isEmpty(mSharedPreferences.getString(USER_INFO_KEY, ""));
    }

    /*
   是否有更新
    */
    public boolean isUpadateVersion(int newVersionCode) {
        // Compares against the last stored common update version, which defaults to 0. Any nonzero
        // code counts as new until storeCommonUpdateVersion records it. clearCommonUpdateVersion
        // resets the stored value to 0, so the same code counts as new again.
        return newVersionCode != mSharedPreferences.getInt(COMMON_UPDATE_VERSION_KEY, 0);
    }

    public void setMessage(Boolean isMessage) {
        try {
            editor.putBoolean("message", isMessage);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean getMessage() {
        // Defaults to true when setMessage has never been called.
        return mSharedPreferences.getBoolean("message", true);
    }

    /**
     * 存储普通更新版本
     */
    public void storeCommonUpdateVersion(int commonUpdateVersion) {
        try {
            editor.putInt(COMMON_UPDATE_VERSION_KEY, commonUpdateVersion);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCommonUpdateVersion() {
        try {
            editor.putInt(COMMON_UPDATE_VERSION_KEY, 0);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储重要更新首次操作的时间
     */
    public void storeImportantLasttime(long currentTime) {
        try {
            // Supplies the base time that getImportantUpdateNextTime adds the interval to.
            editor.putLong(IMPORTANT_UPDATE_LAST_TIME_KEY, currentTime);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储重要更新间隔信息
     */
    public void storeImportantUpdateInfo(int intervals, String intervalsUnit) {
        try {
            // The interval and its unit go in one commit, so getImportantUpdateNextTime sees both or
            // neither from this call.
            editor.putInt(IMPORTAMT_UPDATE_INTERVALS_KEY, intervals);
            editor.putString(IMPORTANT_UPDATE_INTERVAL_UNIT_KEY, intervalsUnit);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取到指定的未来时间
     */
    public long getImportantUpdateNextTime() {
        // Whether a unit is stored decides the result: an empty unit yields 0 regardless of the
        // stored interval and time.
        String intervalsUnit = mSharedPreferences.getString(IMPORTANT_UPDATE_INTERVAL_UNIT_KEY, "");
        int intervals = mSharedPreferences.getInt(IMPORTAMT_UPDATE_INTERVALS_KEY, 0);
        long preTime = mSharedPreferences.getLong(IMPORTANT_UPDATE_LAST_TIME_KEY, 0);
        // For a unit other than "m", "h" or "d", intervalTime stays 0, and the method returns the
        // stored last time unchanged.
        long intervalTime = 0;
        if (!TextUtils.isEmpty(intervalsUnit)) {
            switch (intervalsUnit) {
                case "m":
                    // Multiplying by long literals promotes the int interval to long before the
                    // product grows. For example, 30 days is 30*24*60*60*1000 = 2,592,000,000 ms,
                    // which is beyond the int range.
                    intervalTime = intervals * 60L * 1000L;        //间隔分钟换算成毫秒
                    break;
                case "h":
                    intervalTime = intervals * 60L * 60L * 1000L;   //间隔小时换算成毫秒
                    break;
                case "d":
                    intervalTime = intervals * 24L * 60L * 60L * 1000L;  //间隔天数换算成毫秒
                    break;
            }
            // Example: last time 1,000,000 ms, interval 2 and unit "h" give 1,000,000 + 7,200,000
            // = 8,200,000. preTime defaults to 0 if storeImportantLasttime never ran, so the
            // result is then just the interval.
            return preTime + intervalTime;   //未来时间戳
        }
        return 0;
    }

    /*
   存储充值订单id
    */
    public void storeChargeingOrderId(String orderId) {
        try {
            // Overwrites any earlier id; only one charging order id is kept at a time.
            editor.putString("chargingOrderId", orderId);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    获取当次充值的订单号
    */
    public String getChargingOrderId() {
        return mSharedPreferences.getString("chargingOrderId", "");
    }

    /*
    存储取车时生成的订单id
     */
    public void storeIsPickCar(String orderId) {
        try {
            // Empty or null ids are ignored, so a previously stored pick-up id survives such a
            // call.
            if (!TextUtils.isEmpty(orderId)) {
                editor.putString("pickCarOrderId", orderId);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    判断用户是否取车
     */
    public boolean orderIsPickCar(String orderId) {
        String pickCarId = mSharedPreferences.getString("pickCarOrderId", "");
        // Returns false when either side is empty, so two empty values never count as a match.
        if (!TextUtils.isEmpty(pickCarId) && !TextUtils.isEmpty(orderId)) {
            return pickCarId.equals(orderId);
        }
        return false;
    }

    /*
    删除取车id
     */
    public void removePickCarOrderId() {
        try {
            // Removes the key rather than blanking it; orderIsPickCar treats a missing key and an
            // empty value the same way.
            editor.remove("pickCarOrderId");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    存储有用的反馈信息
     */
    public void storeFeedBack(String feedBack) {
        try {
            editor.putString(FEED_BACK_KEY, feedBack);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
   存储用户信息
    */
    public void storeUserInfo(UserInfoEntity userInfoEntity) {
        try {
            // mUserInfo is assigned before the getter chain runs. If the chain throws, the entity
            // is already in memory while the stored id keeps its old value.
            mUserInfo = userInfoEntity;
            editor.putString(USER_INFO_KEY, userInfoEntity.getData().getUser().getUserId());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
   存储极光推送的Id
    */
    public void storeJgRegistrationId(String jgRegistrationId) {
        try {
            editor.putString(JG_REGISTRATION_ID_KEY, jgRegistrationId);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    存储搜索记录
     */
    public void storeSerchHistory(SearchListEntity searchListEntity) {
        // Reads and rewrites the whole list on each call. The new entry goes at the end, so the
        // stored order is oldest first.
        List<SearchListEntity> searchHistoryList = getSearchHistory();
        for (SearchListEntity entity : searchHistoryList) {
            // Duplicates are judged by poiname alone. A match returns before anything is written,
            // leaving the list and the file untouched.
            if (searchListEntity.getPoiname().equals(entity.getPoiname())) {
                return;
            }
        }
        searchHistoryList.add(searchListEntity);
        try {
            // The full list is serialized to one JSON string under SEARCH_HISTORY_KEY, and
            // getSearchHistory parses it back.
            editor.putString(SEARCH_HISTORY_KEY, JsonUtils.jsonStringFromObj(searchHistoryList));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储当前的日期
     */
    public void storeCurrentDate(String currentDate) {
        try {
            editor.putString("currentDate", currentDate);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储闪屏图到期日
     */
    public void storeFlashValidDate(String validDate) {
        try {
            editor.putString("flashValidDate", validDate);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取闪屏图到期日
     */
    public String getFlashValidDate() {
        return mSharedPreferences.getString("flashValidDate", "");
    }

    /**
     * 获取当前的日期
     */
    public String getCurrentDate() {
        return mSharedPreferences.getString("currentDate", "");
    }

    /*
    获取搜索的历史记录
     */
    public List<SearchListEntity> getSearchHistory() {
        // Returns a fresh ArrayList when nothing is stored, so storeSerchHistory can append to the
        // empty case.
        List<SearchListEntity> historyList = new ArrayList<>();
        String json = mSharedPreferences.getString(SEARCH_HISTORY_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return historyList;
        } else {
            // The anonymous TypeToken subclass captures the element type List<SearchListEntity>,
            // which a plain class literal could not carry through erasure.
            historyList = (List<SearchListEntity>) JsonUtils.parseBeanFromJson(json, new TypeToken<List<SearchListEntity>>() {
            }.getType());
            return historyList;
        }
    }

    /**
     * 存储当前用户所在城市的地区编号
     */
    public void storeUserLocationAreaCode(String areaCode) {
        try {
            editor.putString("userLocationAreaCode", areaCode);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前用户所在城市的地区编号
     */
    public String getUserLocationAreaCode() {
        return mSharedPreferences.getString("userLocationAreaCode", "");
    }

    /*
    存储订单id与蓝牙信息
     */
    public void storeOrderIdAndYwxBleInfo(String orderId, String pinCode,
                                          String macAddress, String securityCode) {
        // All four values go into one commit, so a reader sees either the whole new set or the old
        // one.
        try {
            editor.putString("bleOrderId", orderId);
            editor.putString("blePinCode", pinCode);
            editor.putString("bleMacAddress", macAddress);
            editor.putString("bleSecurityCode", securityCode);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    是否是与上次连接一样
     */
    public boolean isEqulBleOrderId(String orderId) {
        String bleOrderId = mSharedPreferences.getString("bleOrderId", "");
        if (!TextUtils.isEmpty(bleOrderId)) {
            // orderId is compared only when something was stored; with nothing stored, the result
            // is false.
            return orderId.equals(bleOrderId);
        }
        return false;
    }

    /*
    获取蓝牙pinCode
     */
    public String getPinCode() {
        return mSharedPreferences.getString("blePinCode", "");
    }

    /*
    获取蓝牙MacAddress
     */
    public String getMacAddress() {
        return mSharedPreferences.getString("bleMacAddress", "");
    }

    /*
    获取蓝牙SecurityCode
     */
    public String getSecurityCode() {
        return mSharedPreferences.getString("bleSecurityCode", "");
    }

    /*
   清空当前连接的存储信息
    */
    public void clearBleInfoAndOrderId() {
        try {
            // Clears the same four keys that storeOrderIdAndYwxBleInfo writes, in one commit.
            editor.remove("bleOrderId");
            editor.remove("blePinCode");
            editor.remove("bleMacAddress");
            editor.remove("bleSecurityCode");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取闪屏数据
     *
     * @param areaCode 地区编号
     */
    public void getFlashImgData(String areaCode) {
        // Sends the stored user id, which is empty when signed out, together with the area code.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("areaCode", areaCode);
        HttpRequestManager.postRequest(URLConstant.FLASH_IMG_DATA, map, new NetWorkCallBack<FlashImgEntity>
                (FlashImgEntity.class) {

            @Override
            public void doSuccess(FlashImgEntity flashImgEntity) {
                String picUrl = flashImgEntity.getData().getPicUrl();
                String endTime = flashImgEntity.getData().getEndTime();
                // Both a picture URL and an end time are required. The end time is stored before
                // the download starts, so getFlashValidDate already reports it even if the
                // download later fails.
                if (!TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(endTime)) {
                    storeFlashValidDate(endTime);
                    String convertedPicUrl = CommonUtils.picUrlConversion(picUrl);
                    // Downloads to the same path, Constant.FLASH_IMG_PATH_NAME, on every call;
                    // both failure paths in this method delete that path.
                    HttpRequestManager.download(convertedPicUrl, Constant.FLASH_IMG_PATH_NAME, new NetworkDownloadCallback() {
                        @Override
                        public void doFailed() {
                            Log.w("dddddoFailed", "doFailed");
                            //下载失败把源图片文件删除
                            DataCleanManager.deleteFileOrDir(new File(Constant.FLASH_IMG_PATH_NAME));
                        }

                        @Override
                        public void doSuccess(File file) {
                            Log.w("dddddoSuccess", "doSuccess");
                        }

                        @Override
                        public void doLoading(long total, long current, boolean isDownloading) {

                        }

                        @Override
                        public void doStarted() {
                        }
                    });
                } else {
                    /*
                    没有数据，有效时间也赋为空字符串, 并把源图片删除
                     */
                    storeFlashValidDate("");
                    DataCleanManager.deleteFileOrDir(new File(Constant.FLASH_IMG_PATH_NAME));
                }
            }

            // A failed request changes nothing: the stored valid date and any downloaded image
            // stay as they were.
            @Override
            public void doFailure(int loadState, String code, String msg) {
            }

            @Override
            public Dialog getDialog() {
                // No dialog is handed to the request, unlike the methods that take a
                // LoadingDialog.
                return null;
            }
        });
    }

    /*
    获取开通城市列表数据
     */
    public void getOpenedCityData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", getUserId());
        HttpRequestManager.postRequest(URLConstant.OPENED_CITY_LIST, map,
                new NetWorkCallBack<OpenedCityListEntity>(OpenedCityListEntity.class) {
                    @Override
                    public void doSuccess(OpenedCityListEntity openedCityListEntity) {
                        // Replaces the shared list wholesale on success; on failure the previous
                        // list stays.
                        Constant.openedCityList = openedCityListEntity.getData().getCityList();
                    }

                    @Override
                    public void doFailure(int loadState, String code, String msg) {

                    }

                    @Override
                    public Dialog getDialog() {
                        return null;
                    }
                });
    }

    /**
     * 获取当前地区客服电话
     */
    public void getAreaCustomerServicePhone(String areaCode, final LoadingDialog loadingDialog, final AccountCommonCallBack accountCommonCallBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("areaCode", areaCode);
        HttpRequestManager.postRequest(URLConstant.AREA_CUSTOMER_SERVICE_PHONE, map,
                new NetWorkCallBack<AreaCustomerServicePhoneEntity>(AreaCustomerServicePhoneEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        // The caller's dialog, which is null when the one-argument overload is
                        // used.
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int loadState, String code, String msg) {
                        if (accountCommonCallBack != null) {
                            accountCommonCallBack.doFailure();
                        }
                    }

                    @Override
                    public void doSuccess(AreaCustomerServicePhoneEntity areaCustomerServicePhoneEntity) {
                        // The success flag is set even when the phone is empty. The phone itself
                        // is overwritten only with a non-empty value, so an empty reply keeps the
                        // previous number.
                        Constant.IS_GET_CUSTOMER_SERVICE_PHONE_SUC = true;
                        if (!TextUtils.isEmpty(areaCustomerServicePhoneEntity.getData().getPhone())) {
                            Constant.AREA_CUSTOMER_SERVICE_PHONE = areaCustomerServicePhoneEntity.getData().getPhone();
                        }
                        if (accountCommonCallBack != null) {
                            accountCommonCallBack.doSuccess();
                        }
                    }
                });
    }

    /**
     * 获取当前地区客服电话
     */
    public void getAreaCustomerServicePhone(String areaCode) {
        // Passes a null dialog and callback; both callback branches check for null before calling.
        getAreaCustomerServicePhone(areaCode, null, null);
    }

    /**
     * 获取全局参数
     */
    public void getGlobalParamsData(final LoadingDialog loadingDialog, final AccountCommonCallBack accountCommonCallBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", getUserId());
        HttpRequestManager.postRequest(URLConstant.GLOBAL_CONFIG_PARAMS, map,
                new NetWorkCallBack<GlobalParamsEntity>(GlobalParamsEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int loadState, String code, String msg) {
                        Log.w("globalparams", "globalparamsErr:" + code + msg);
                        if (accountCommonCallBack != null) {
                            accountCommonCallBack.doFailure();
                        }
                    }

                    @Override
                    public void doSuccess(GlobalParamsEntity globalParamsEntity) {
                        // Set before the loop, so it marks that the request succeeded, not that
                        // any given parameter was present.
                        Constant.IS_GLOBAL_SUC = true;
                        List<GlobalParamsEntity.Data.GlobalParamList> globalParamList = globalParamsEntity.getData().getGlobalParamList();
                        for (int i = 0; i < globalParamList.size(); i++) {
                            // Each entry is matched by its type string, and unknown types are
                            // skipped. If a type appears twice, the later entry wins.
                            switch (globalParamList.get(i).getType()) {
                                case "ORDER_CANCEL_MINUTE"://订单取消时间
                                    Constant.ORDER_CANCEL_MINUTE = globalParamList.get(i).getValue();
                                    if (!TextUtils.isEmpty(Constant.ORDER_CANCEL_MINUTE)) {
                                        try {
                                            // Keeps both forms, the raw string and its int. For
                                            // example, "15" gives 15, while "abc" or an empty
                                            // value gives 0.
                                            Constant.ORDER_CANCEL_MINUTE_INT = Integer.parseInt(Constant.ORDER_CANCEL_MINUTE);
                                        } catch (Exception e) {
                                            Constant.ORDER_CANCEL_MINUTE_INT = 0;
                                        }
                                    } else {
                                        Constant.ORDER_CANCEL_MINUTE_INT = 0;
                                    }
                                    break;
                                case "CAR_SEARCH_RANGE"://查询范围
                                    String searchRange = globalParamList.get(i).getValue();
                                    if (!TextUtils.isEmpty(searchRange)) {
                                        try {
                                            // Parsed as a float: "2.5" gives 2.5f, while an
                                            // unparsable or empty value gives 0.
                                            Constant.CAR_SEARCH_RANGE = Float.parseFloat(searchRange);
                                        } catch (Exception e) {
                                            Constant.CAR_SEARCH_RANGE = 0;
                                        }
                                    } else {
                                        Constant.CAR_SEARCH_RANGE = 0;
                                    }
                                    break;
                                case "CUST_SERVICE_PHONE"://全局客服电话
                                    String globalPhone = globalParamList.get(i).getValue();
                                    if (!TextUtils.isEmpty(globalPhone)) {
                                        // Only a non-empty value replaces the current global
                                        // phone, so a blank entry keeps the earlier number.
                                        Constant.CUSTOMER_SERVICE_PHONE = globalPhone;
                                    }
                                    break;
                                case "FREE_EXPRESS_LOW_INVOICE_AMOUNT"://低于该金额发送包邮
                                    // These invoice values and the download URL are copied raw,
                                    // with no emptiness check, so an empty server value overwrites
                                    // the previous one.
                                    Constant.FREE_EXPRESS_LOW_INVOICE_AMOUNT = globalParamList.get(i).getValue();
                                    break;
                                case "INVOICE_EXPRESS_FEE"://邮寄发票金额
                                    Constant.INVOICE_EXPRESS_FEE = globalParamList.get(i).getValue();
                                    break;
                                case "LOW_INVOICE_AMOUNT"://最低开票金额
                                    Constant.LOW_INVOICE_AMOUNT = globalParamList.get(i).getValue();
                                    break;
                                case "ANDROID_DOWNLOAD_URL":
                                    Constant.ANDROID_DOWNLOAD_URL = globalParamList.get(i).getValue();
                                    break;
                            }
                        }
                        if (accountCommonCallBack != null) {
                            accountCommonCallBack.doSuccess();
                        }
                    }
                });
    }

    /**
     * 获取全局参数
     */
    public void getGlobalParamsData() {
        getGlobalParamsData(null, null);
    }

    /*
    更新用户极光id
     */
    private void uploadJgRegistrationId(String jgRegistrationId) {
        // Both outcomes are ignored. A failed upload is attempted again only when a later
        // updateUserInfo sees the mismatch again.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("jgRegId", jgRegistrationId);
        HttpRequestManager.postRequest(URLConstant.UPDATE_JG_REGISTRATION_ID, map, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doSuccess(BaseEntity baseEntity) {

            }

            @Override
            public void doFailure(int loadState, String code, String msg) {
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
    }

    /*
    更新用户信息
     */
    public void updateUserInfo(final LoadingDialog loadingDialog, final AccountCommonCallBack accountCommonCallBack) {
        // Without a stored user id no request is sent and the callback is never called, so callers
        // get no answer in the signed-out case.
        String userId = getUserId();
        String userToken = getUserToken();
        if (!TextUtils.isEmpty(userId)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            // The stored token goes as "app_token" beside the id; it is empty if storeUserToken
            // never succeeded.
            map.put("app_token", userToken);
            HttpRequestManager.postRequest(URLConstant.ACCOUNT_USER, map, new NetWorkCallBack<UserInfoEntity>(UserInfoEntity.class) {
                @Override
                public void doSuccess(UserInfoEntity userInfoEntity) {
                    // Stores first, so even a blocked account's entity reaches mUserInfo and the
                    // preferences before the status check.
                    storeUserInfo(userInfoEntity);
                    // Status 0 shows BlockAccountDialog over the current activity. It then skips
                    // both the registration-id sync and the success callback.
                    if (userInfoEntity.getData().getUser().getStatus() == 0) {
                        //拉黑用户可以获取到信息，给其弹窗
                        BlockAccountDialog dialog = new BlockAccountDialog(YoYoApplication.getCurActivity());
                        dialog.show();
                    } else {
                        String jgRegistrationId = getJgRegistrationId();
                        // Uploads the local registration id when one exists and the server holds
                        // none or a different one. For example, local "A" with server "" or "B"
                        // uploads, while server "A" does not.
                        if (!TextUtils.isEmpty(jgRegistrationId)) {
                            String jgRegId = userInfoEntity.getData().getUser().getJgRegId();
                            if (TextUtils.isEmpty(jgRegId)) { //未上传
                                uploadJgRegistrationId(jgRegistrationId);
                            } else { //上传过
                                if (!jgRegId.equals(jgRegistrationId)) { //上传的和这个不同
                                    uploadJgRegistrationId(jgRegistrationId);
                                }
                            }
                        }
                        if (accountCommonCallBack != null) {
                            accountCommonCallBack.doSuccess();
                        }
                    }
                }

                @Override
                public void doFailure(int loadState, final String code, final String msg) {
                    // These two server codes skip the failure callback. Instead, a non-cancelable
                    // dialog shows the server message, and the caller hears nothing back.
                    if (!TextUtils.isEmpty(code) && (code.equals("0019")
                            || code.equals("0023"))) {
                        // Skips building a new dialog while the earlier one is still showing, so
                        // repeated failures do not stack dialogs.
                        if (otherLoginDialog == null || !otherLoginDialog.isShowing()) {
                            otherLoginDialog = new AlertDialog.Builder(YoYoApplication.getCurActivity()).setCancelable(false).setTitle("下线通知")
                                    .setMessage(msg)
                                    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Both buttons clear the user data and search history
                                            // first. This button then opens "LoginActivity" with
                                            // the "loginJumpToMain" entry set to "MainActivity".
                                            clearUserInfo();
                                            clearSearchHistory();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("loginJumpToMain", "MainActivity");
                                            JumpActController.jumpActivity(YoYoApplication.getCurActivity(), "LoginActivity", bundle);
                                        }
                                    }).setNegativeButton("退出登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            clearUserInfo();
                                            clearSearchHistory();
                                            // The other button starts Act_Main with the user
                                            // already signed out, instead of opening the login
                                            // screen.
                                            Intent intent = new Intent(YoYoApplication.getCurActivity(), Act_Main.class);
                                            YoYoApplication.getCurActivity().startActivity(intent);
                                        }
                                    }).create();
                            otherLoginDialog.show();
                        }
                    } else {
                        // Any other failure, including one with an empty code, goes to the
                        // caller's doFailure.
                        if (accountCommonCallBack != null) {
                            accountCommonCallBack.doFailure();
                        }
                    }
                }

                @Override
                public Dialog getDialog() {
                    return loadingDialog;
                }
            });
        }
    }

    /*
    更新用户信息
     */
    public void updateUserInfo(AccountCommonCallBack accountCommonCallBack) {
        // Runs without a loading dialog.
        updateUserInfo(null, accountCommonCallBack);
    }

    /*
    获取车牌前缀
     */
    public void getCarLpnPrefixData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", getUserId());
        // The "type" value selects which dictionary the DICT_LIST request returns.
        map.put("type", "lpnPre");
        HttpRequestManager.postRequest(URLConstant.DICT_LIST, map, new NetWorkCallBack<DictListEntity>(DictListEntity.class) {
            @Override
            public void doSuccess(DictListEntity dictListEntity) {
                DictListEntity.Data.DictEntity[] carLpnPrefixList = dictListEntity.getData().getDicts();
                // An empty array leaves the previous prefix list in place. Arrays.asList gives a
                // fixed-size list backed by the array, so items cannot be added or removed through
                // it.
                if (carLpnPrefixList.length > 0) {
                    Constant.carLpnPrefixList = Arrays.asList(carLpnPrefixList);
                }
            }

            @Override
            public void doFailure(int loadState, String code, String msg) {

            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
    }

    /*
    获取修改手机号弹窗提示的数据
     */
    public void getChangePhoneNumTipsData(final LoadingDialog loadingDialog, final AccountChangePhoneTipsCallBack accountChangePhoneTipsCallBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", getUserId());
        HttpRequestManager.postRequest(URLConstant.CHANGE_PHONE_NUM_TIPS, map, new NetWorkCallBack<ChangePhoneNumTipsEntity>(ChangePhoneNumTipsEntity.class) {
            @Override
            public void doSuccess(ChangePhoneNumTipsEntity changePhoneNumTipsEntity) {
                // The data is cached in Constant before the callback runs, so later code can reuse
                // it without another request.
                Constant.changePhoneNumTipsData = changePhoneNumTipsEntity.getData();
                if (accountChangePhoneTipsCallBack != null) {
                    accountChangePhoneTipsCallBack.doSuccess(changePhoneNumTipsEntity.getData());
                }
            }

            @Override
            public void doFailure(int loadState, String code, String msg) {
                if (accountChangePhoneTipsCallBack != null) {
                    // The raw code and message are passed on, unlike AccountCommonCallBack, whose
                    // doFailure carries nothing.
                    accountChangePhoneTipsCallBack.doFailure(code, msg);
                }
            }

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }
        });
    }

    /*
        获取行程分享的相关数据
     */
    public void getTourShareMsgData() {
        // With no connection the request is skipped entirely, and Constant.tourShareMsgEntity
        // keeps its old value.
        boolean isNetConnected = NetworkInfoManager.isNetConnected();
        if (isNetConnected) {
            // Issues a parameterless GET directly through xUtils, bypassing HttpRequestManager and
            // the userId parameter the other requests send.
            RequestParams params = new RequestParams(URLConstant.GET_TOURSHARE_MSG);
            x.http().get(params, new Callback.ProgressCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.w("bbbb_tourShareMsg", "tourShareMsg:" + result);
                    // Only a non-empty body is parsed. Errors, cancellation and the progress hooks
                    // are all ignored.
                    if (!TextUtils.isEmpty(result)) {
                        Constant.tourShareMsgEntity = JsonUtils.parseTourShareMsgBeanFromJson(result, TourShareMsgEntity.class);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                }
            });
        }
    }

    /*
    上传错误日志文本
    */
    public void uploadErrorLog(String requestBody) {
        // The user id goes in the header map, while the log text goes as the "requestBody"
        // parameter.
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("userId", getUserId());
        HashMap<String, String> pMap = new HashMap<>();
        pMap.put("requestBody", requestBody);
        HttpRequestManager.postRequest(null, URLConstant.UPLOAD_ERROR_LOG, headMap, null, null,
                0, pMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                    @Override
                    public void doSuccess(BaseEntity baseEntity) {
                        // The local error file is deleted only after a successful upload, and the
                        // result of the deletion is just logged. On failure the file is left in
                        // place.
                        Log.w("UploadError", "删除结果：" + NetWorkUploadErrorFileUtil.deleteTextFile());
                    }

                    @Override
                    public void doFailure(int loadState, String code, String msg) {

                    }

                    @Override
                    public Dialog getDialog() {
                        return null;
                    }
                });
    }

    /**
     * Callback without data, used by the customer-service phone, global parameter and user-info
     * requests; each of those methods accepts null for it.
     */
    public interface AccountCommonCallBack {
        void doSuccess();

        void doFailure();
    }

    /**
     * Carries the fetched tips data on success, and the server's code and message on failure.
     */
    public interface AccountChangePhoneTipsCallBack {
        void doSuccess(ChangePhoneNumTipsEntity.Data data);

        void doFailure(String code, String msg);
    }
}
