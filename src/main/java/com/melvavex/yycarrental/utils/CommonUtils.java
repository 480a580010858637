package com.melvavex.yycarrental.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.YoYoApplication;
import com.melvavex.yycarrental.entity.OperationAreaListEntity;
import com.melvavex.yycarrental.network.URLConstant;
import com.melvavex.yycarrental.ui.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：金额与距离、时间的格式化，手机号校验，图片压缩，坐标换算，客服电话等
 */
public class CommonUtils {

    /*手机号：1开头，第二位3-9，共11位*/
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    /*压缩后图片的最大字节数*/
    private static final int MAX_COMPRESS_BYTES = 200 * 1024;

    /****************************** 金额计算（十进制，避免double误差） ******************************/

    /**
     * 0.1 + 0.2 gives 0.3, not 0.30000000000000004.
     */
    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * 0.85 × 10 gives 8.5, 99 × 2 gives 198.
     */
    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /****************************** 数字格式化（四舍五入） ******************************/

    /**
     * Two decimals: 21 gives "21.00", 2.675 gives "2.68".
     */
    public static String doubleConvertStr(double num) {
        return BigDecimal.valueOf(num).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * One decimal: 12.345 gives "12.3".
     */
    public static String doubleConvert1Str(double num) {
        return BigDecimal.valueOf(num).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * At most two decimals, no trailing zeros: 99 gives "99", 8.50 gives "8.5", 12.345 gives
     * "12.35".
     */
    public static String doubleAutoConverStr(double num) {
        return stripZeros(BigDecimal.valueOf(num).setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * Distances and sizes, at most two decimals, no trailing zeros: 850 gives "850", 2.35 gives
     * "2.35", 5.0 gives "5".
     */
    public static String numConvertStr(float num) {
        return stripZeros(new BigDecimal(Float.toString(num)).setScale(2, RoundingMode.HALF_UP));
    }

    private static String stripZeros(BigDecimal value) {
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }

    /****************************** 时间 ******************************/

    /**
     * Minutes as days, hours and minutes, leaving out zero parts: 45 gives "45分钟", 90 gives
     * "1小时30分钟", 1500 gives "1天1小时", 0 gives "0分钟".
     */
    public static String minuteToStr(int minutes) {
        if (minutes <= 0) {
            return "0分钟";
        }
        int day = minutes / (24 * 60);
        int hour = minutes % (24 * 60) / 60;
        int minute = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append("天");
        }
        if (hour > 0) {
            sb.append(hour).append("小时");
        }
        if (minute > 0) {
            sb.append(minute).append("分钟");
        }
        return sb.toString();
    }

    /**
     * Seconds rounded up to whole minutes, then as minuteToStr: 125 gives "3分钟", 3700 gives
     * "1小时2分钟".
     */
    public static String secondToStr(long seconds) {
        return minuteToStr((int) ((seconds + 59) / 60));
    }

    /**
     * 今天的日期，yyyy-MM-dd
     */
    public static String getCurrentDayDate() {
        return getNDayDate(0);
    }

    /**
     * n天后的日期，yyyy-MM-dd
     */
    public static String getNDayDate(int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, n);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * True when the date part of a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") text is today. Empty or
     * unreadable text gives false.
     */
    public static boolean isToday(String time) {
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date date = dayFormat.parse(time.trim());
            return date != null && dayFormat.format(date).equals(dayFormat.format(new Date()));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * True when now lies between startTime and endTime, both included, each "yyyy-MM-dd HH:mm:ss"
     * or "yyyy-MM-dd" (a bare end date counts to the end of that day). Unreadable times give false.
     */
    public static boolean curTimeIsBelongValidInterval(String startTime, String endTime) {
        Date start = parseTime(startTime, false);
        Date end = parseTime(endTime, true);
        if (start == null || end == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        return now >= start.getTime() && now <= end.getTime();
    }

    private static Date parseTime(String time, boolean endOfDay) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String text = time.trim();
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text);
        } catch (ParseException e) {
            try {
                Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text);
                return endOfDay ? new Date(day.getTime() + 24L * 60 * 60 * 1000 - 1) : day;
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    /****************************** 校验 ******************************/

    /**
     * 中国大陆手机号：11位，1开头，第二位3-9。"13800138000" is valid, "12800138000" and " 13800138000"
     * are not.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
    }

    /**
     * 外部存储是否可用（已挂载可读写）
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 下载安装包前检查外部存储是否可写
     */
    public static boolean checkExternalStorageState() {
        return hasSdcard();
    }

    /****************************** 尺寸 ******************************/

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /****************************** 图片 ******************************/

    /**
     * Writes the bitmap to path as a JPEG, lowering the quality from 90 in steps of 10 (not below
     * 10) until it is at most 200 KB, and returns path. A null bitmap or a failed write gives "".
     */
    public static String compressBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > MAX_COMPRESS_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The bitmap as JPEG bytes at full quality.
     */
    public static byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Image and link addresses from the server: an absolute http(s) address is kept, a path is
     * put under the backend's address (URLConstant.BASE_URL), e.g. "/img/a.png" gives
     * BASE_URL + "/img/a.png". Null or empty gives "".
     */
    public static String picUrlConversion(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return trimmed;
        }
        return URLConstant.BASE_URL + (trimmed.startsWith("/") ? "" : "/") + trimmed;
    }

    /**
     * Adds the app's parameters to a page address so the page knows it runs in the Android app:
     * appType=2 and formalVersion=the version name, joined with "&" if the address already has a
     * query and "?" otherwise, before any "#" fragment.
     */
    public static String getWebViewSpliceParamsUrl(String url) {
        if (url == null) {
            return "";
        }
        String versionName = !TextUtils.isEmpty(Constant.CurVersionName) ? Constant.CurVersionName : YoYoApplication.getVersionName();
        String params = "appType=2&formalVersion=" + Uri.encode(versionName == null ? "" : versionName);
        String fragment = "";
        int hash = url.indexOf('#');
        String base = url;
        if (hash >= 0) {
            fragment = url.substring(hash);
            base = url.substring(0, hash);
        }
        return base + (base.contains("?") ? "&" : "?") + params + fragment;
    }

    /**
     * explain1 + blueText + explain2 with blueText in the app's blue (R.color.textblue).
     */
    public static SpannableStringBuilder hintToBlueColorExplain(String explain1, String blueText, String explain2) {
        String first = explain1 == null ? "" : explain1;
        String middle = blueText == null ? "" : blueText;
        String last = explain2 == null ? "" : explain2;
        SpannableStringBuilder builder = new SpannableStringBuilder(first + middle + last);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(YoYoApplication.getInstance(), R.color.textblue)),
                first.length(), first.length() + middle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /****************************** 地图坐标 ******************************/

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> points) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        if (points != null) {
            for (LatLonPoint point : points) {
                latLngs.add(convertToLatLng(point));
            }
        }
        return latLngs;
    }

    /**
     * The centroid (centre of gravity) of the polygon formed by the border points, treating
     * latitude and longitude as plane coordinates. For a concave shape it can lie outside the
     * polygon. With no area (fewer than 3 points, or all on one line) it is the mean of the
     * points; an empty list gives (0, 0).
     */
    public static LatLng getCenterOfGravityPoint(List<OperationAreaListEntity.Data.OperationAreaEntity.BorderEntity> border) {
        if (border == null || border.isEmpty()) {
            return new LatLng(0, 0);
        }
        int n = border.size();
        double area = 0;
        double gx = 0;
        double gy = 0;
        double sumLat = 0;
        double sumLng = 0;
        for (int i = 0; i < n; i++) {
            LatLng p = border.get(i).getOperationLatLng();
            LatLng q = border.get((i + 1) % n).getOperationLatLng();
            sumLat += p.latitude;
            sumLng += p.longitude;
            double cross = p.latitude * q.longitude - q.latitude * p.longitude;
            area += cross;
            gx += (p.latitude + q.latitude) * cross;
            gy += (p.longitude + q.longitude) * cross;
        }
        if (Math.abs(area) < 1e-12) {
            return new LatLng(sumLat / n, sumLng / n);
        }
        // area is twice the signed area, so the centroid is sum / (3 * area).
        return new LatLng(gx / (3 * area), gy / (3 * area));
    }

    /****************************** 界面状态 ******************************/

    /**
     * True when the activity of className is the one the user sees now: the app's current screen
     * (YoYoApplication.getCurActivity, set on resume) is of that class and, for the app's own
     * screens, between onResume and onPause.
     */
    public static boolean isForeground(Context context, String className) {
        Activity current = YoYoApplication.getCurActivity();
        if (current == null || TextUtils.isEmpty(className) || current.isFinishing()) {
            return false;
        }
        if (!className.equals(current.getClass().getName())) {
            return false;
        }
        return !(current instanceof BaseActivity) || ((BaseActivity) current).isActive();
    }

    /**
     * True when one of the app's tasks holds the activity cls, at its root or on top, as the
     * platform's ActivityManager reports them.
     */
    public static boolean isExsitMianActivity(Context context, Class<?> cls) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        ComponentName component = new ComponentName(context, cls);
        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
            try {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (component.equals(info.baseActivity) || component.equals(info.topActivity)) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                // The task went away while the list was read.
            }
        }
        return false;
    }

    /**
     * 客服电话对话框：shows the area's service phone (or the global one when the area has none);
     * "拨打" opens the phone's dialer with the number filled in.
     */
    public static void showCustomerServicePhoneDialog(final Activity activity) {
        // Until /dict/phone has answered, AREA_CUSTOMER_SERVICE_PHONE still holds the built-in default.
        final String phone = Constant.IS_GET_CUSTOMER_SERVICE_PHONE_SUC && !TextUtils.isEmpty(Constant.AREA_CUSTOMER_SERVICE_PHONE)
                ? Constant.AREA_CUSTOMER_SERVICE_PHONE : Constant.CUSTOMER_SERVICE_PHONE;
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShortCenter("暂无客服电话");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("联系客服")
                .setMessage("客服电话：" + phone)
                .setNegativeButton("取消", null)
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showShortCenter("无法拨打电话");
                        }
                    }
                })
                .show();
    }
}
