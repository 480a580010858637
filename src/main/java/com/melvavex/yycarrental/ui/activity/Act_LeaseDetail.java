/*
 * Shows one rental order and drives the remote car controls for it. The order id comes from the
 * launching intent. onStart, a repeating Timer and the reservation countdown each lead to
 * getOrderinfoData, the timer and countdown by posting a message that MyHandler turns into that
 * call on the main thread. The success callback branches on the order status: it shows a blocking
 * dialog for a cancelled order, hands off to the payment screen for one awaiting payment, and
 * otherwise stores the order and calls updateviews. updateviews fills the car card, starts a
 * reverse geocode whose callback fills the pickup place, and switches between the reserved panel
 * (cancel, find car, countdown) and the picked-up panel (door controls, bluetooth key, return
 * car). Find-car, door, confirm-use, bluetooth-info and red-pocket requests each run with a
 * progress or result dialog, and several of them refresh the order on success.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.app.hubert.guide.core.Controller;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.controller.JumpMapControl;
import com.melvavex.yycarrental.entity.CarBLEInfoEntity;
import com.melvavex.yycarrental.entity.OrderInfoEntity;
import com.melvavex.yycarrental.entity.RedPocketInfoEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.LoadingHelper;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.network.NetworkInfoManager;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.MapSelectDialog;
import com.melvavex.yycarrental.ui.dialog.OpenCloseDoorDialog;
import com.melvavex.yycarrental.ui.dialog.UseBluetoothDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.CountDownTimerUtil;
import com.melvavex.yycarrental.utils.GuideMaskUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.image.ImageOptions;
import org.xutils.x;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * Besides click handling, the screen is the AMap geocode listener, the map-app chooser's callback
 * target and the loading helper's retry listener, so those callbacks all land here on the main
 * thread.
 */
public class Act_LeaseDetail extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, MapSelectDialog.OnMapSelectClickListener, LoadingHelper.LoadingListener {
    /**
     * Sent as the "type" request parameter by opencloseDoor, and also used there to pick the
     * dialog title.
     */
    private static final int OPEN_DOOR_TYPE = 0;
    private static final int LOCK_DOOR_TYPE = 1;
    /**
     * Created as a field initializer while the activity is constructed, so it posts to the main
     * thread and lets the Timer's background thread trigger UI work.
     */
    private MyHandler myHandler = new MyHandler(Act_LeaseDetail.this);
    /**
     * Reservation countdown; created only on the first load of a reserved order, and cancelled
     * once the car is picked up or the screen is destroyed.
     */
    private TimeCount timeCount = null;
    /**
     * Periodic refresher; both it and its task are built in initViews and scheduled in onCreate,
     * so initViews must run first.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Rotation shown on the find-car icon while that request is in flight; the request callbacks
     * clear it.
     */
    private Animation operatingAnim = null;
    //  此租车订单为全局对象，用该对象中的订单状态来处理各阶段的画面显示
    private OrderInfoEntity.Data.OrderInfo orderInfo = null;
    /**
     * Kept as a string because it is only put into request maps; refreshed from each reserved or
     * picked-up response.
     */
    private String carId = "";
    //  开关车门/寻车弹框
    private OpenCloseDoorDialog openCloseDoorDialog = null;
    /**
     * Starts with the intent extra and is overwritten with the server's order id on every reserved
     * or picked-up response.
     */
    private String orderId = "";
    private LinearLayout titleRight;
    private ImageView titleRightImg;
    private TextView titleRightText;

    private LoadingDialog loadingDialog;
    private LoadingHelper loadingHelper;

    private ImageView leaseTypeImg;   //租赁方式图片（标准或套餐）
    private TextView leaseTypeText;   //租赁方式
    private ImageView redPocketDiscountBtn;    //红包打折按钮

    private TextView carModelName;   //车型名称
    private ImageView carImage;   //车辆图片
    private TextView carLicensePlate;   //车牌号
    private TextView carAreaName;   //车辆所属地区名称
    private ImageView battaryAnimImg;
    private TextView surplusBattaryNum; //剩余电池电量
    private TextView enduranceKilo;  //续航能力
    private TextView seatNum;  //座位数
    private TextView carColor; //车身颜色
    private TextView carChargeTypeName; //车辆充电方式名称

    private LinearLayout useCarTimeBg;     //用车时长的背景
    private TextView useCarDays;    //用车天数
    private TextView useCarDaysUnit;//用车天数单位
    private TextView useCarHours;  //用车小时数
    private TextView useCarHoursUnit;  //用车小时数单位
    private TextView useCarMinutes;  //用车分钟数
    private TextView useCarMinutesUnit;  //用车分钟数单位
    private TextView useKiloNum;  //行驶公里数
    private TextView useCarFee;  //已产生租车费用

    private LinearLayout priceDetailBtn;//计费规则按钮
    private LinearLayout canBackCarPlaceBg;  //可还车的背景
    private TextView canBackCarPlaces;  //可还车地点
    private TextView getCarPlace;   //取车位置
    private LinearLayout getCarPlaceNaviBtn;//拿车网点导航按钮

    private LinearLayout seeBackAreaBg;     //查看可还车区域的背景
    private LinearLayout seeBackAreaBtn;//查看可还车区域按钮

    private LinearLayout noGetCarFindCarBg;    //未取车时车辆控制（寻车）
    private TextView noGetCarFindCarBtn;

    private LinearLayout chargeAndOpenBleBg; //充电与蓝牙提示条的背景
    private LinearLayout bluetoothGuideBg; //蓝牙使用指南背景
    private TextView openBluetoothBtn;  //开启蓝牙车控按钮
    private ImageView bluetoothUseGuideBtn; //蓝牙使用指南按钮
    private LinearLayout noGetCarBg; //未取车蓝牙使用的背景

    private LinearLayout reserverTimeGuideBg;  //保留时间引导的背景
    private TextView reserveTimeCountDown; //保留时间倒计时
    private TextView sureUseCarBtn;   //确认启用车辆按钮

    private FrameLayout carControllBg;  //车辆控制(寻车 开关车门)所在的背景

    private ImageView findCarImg;   //寻车按钮的图标
    private LinearLayout findCarBtn;    //寻车
    private LinearLayout openCarBtn;    //开车
    private LinearLayout lockCarBtn;    //锁车

    private AlertDialog orderCancleDialog;

    /**
     * True until the first reserved or picked-up response has been applied; while true, order
     * requests show the loading dialog and updateviews may start the countdown.
     */
    private boolean isFirstLoading = true;  //是否为首次加载订单信息
    /**
     * Cleared only when a reverse geocode returns an address, so every refresh re-queries the
     * pickup address until one succeeds.
     */
    private boolean isFirstAddress = true;  //判断进入页面时是否请求的车辆位置的地址信息
    private GeocodeSearch geocodeSearch;
    /**
     * Pickup place name passed to the chosen map app; stays null until a reverse geocode succeeds.
     */
    private String getCarPlaceStr;
    /**
     * Entry flag from the intent; 1 makes both back paths set a result code for the tour list
     * before finishing.
     */
    private int myTourListEntryFlag = 0;
    private UseBluetoothDialog useBluetoothDialog = null;

    /**
     * Pickup coordinates used for navigation; each is copied only when the server value is
     * positive, so a zero or negative value keeps the previous one (initially 0.0).
     */
    private double getCarLat;
    private double getCarLng;
    /**
     * Public static copies written on each successful fetch, so other classes can read the last
     * known order and charge state without a reference to this screen.
     */
    public static int orderState;
    public static int chargeState;
    private MapSelectDialog mapselectdialog = null;
    private AlertDialog findCarFailedDialog = null;

    //  订单状态未取车时，寻车和蓝牙使用时进行的引导
    private Controller findCarAndReserveTimeController = null;
    //  订单状态为已取车时，充电与蓝牙使用指南以及还车时进行的引导
    private Controller chargeAndBleAndReturnCarController = null;

    //  接收关闭当前页面的广播
    private BroadcastReceiver finishCurrentActReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A finish broadcast can arrive after finish() was already called by another path; the
            // check avoids finishing twice.
            if (!Act_LeaseDetail.this.isFinishing()) {
                Act_LeaseDetail.this.finish();
            }
        }
    };

    //  注册关闭当前界面的广播
    private void registerFinishBroadcast() {
        // Uses the in-process LocalBroadcastManager, so only senders inside this app with the
        // exact action string "Act_LeaseDetail_Finish" close the screen; onDestroy unregisters it.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("Act_LeaseDetail_Finish");
        localBroadcastManager.registerReceiver(finishCurrentActReceiver, intentFilter);
    }

    //  初始化控件
    private void initViews() {
        // Must run after the layout is set in onCreate, since every lookup below assumes the views
        // exist.
        titleRight = (LinearLayout) findViewById(R.id.titleBar_right);
        titleRight.setOnClickListener(this);
        titleRightImg = (ImageView) findViewById(R.id.titleBar_rightImg);
        titleRightText = (TextView) findViewById(R.id.titleBar_rightText);

        loadingDialog = new LoadingDialog(this);
        // The loading helper wraps the content container; its refresh callback is
        // onLoadingHelperRefresh.
        loadingHelper = new LoadingHelper(findViewById(R.id.loadinghelper_containerView));
        loadingHelper.setOnRefreshListener(this);

        leaseTypeImg = (ImageView) findViewById(R.id.leaseDetail_leaseTypeImg);
        leaseTypeText = (TextView) findViewById(R.id.leaseDetail_leaseTypeText);
        redPocketDiscountBtn = (ImageView) findViewById(R.id.leaseDetail_redPocketBtn);//红包按钮
        redPocketDiscountBtn.setOnClickListener(this);

        carModelName = (TextView) findViewById(R.id.leaseDetail_carModelName);
        carImage = (ImageView) findViewById(R.id.leaseDetail_carImg);
        carLicensePlate = (TextView) findViewById(R.id.leaseDetail_carLicensePlate);
        carAreaName = (TextView) findViewById(R.id.leaseDetail_carBelongTo);
        battaryAnimImg = (ImageView) findViewById(R.id.leaseDetail_battaryNumImg);
        surplusBattaryNum = (TextView) findViewById(R.id.leaseDetail_battaryNum);
        enduranceKilo = (TextView) findViewById(R.id.leaseDetail_canKilo);
        seatNum = (TextView) findViewById(R.id.leaseDetail_seatNum);
        carColor = (TextView) findViewById(R.id.leaseDetail_carColor);
        carChargeTypeName = (TextView) findViewById(R.id.leaseDetail_chargeTypeName);
        useCarTimeBg = (LinearLayout) findViewById(R.id.leaseDetail_useCarTimeBg);
        useCarDays = (TextView) findViewById(R.id.leaseDetail_useDayNum);
        useCarDaysUnit = (TextView) findViewById(R.id.leaseDetail_useDayNumUnit);
        useCarHours = (TextView) findViewById(R.id.leaseDetail_useHourNum);
        useCarHoursUnit = (TextView) findViewById(R.id.leaseDetail_useHourNumUnit);
        useCarMinutes = (TextView) findViewById(R.id.leaseDetail_useMinuteNum);
        useCarMinutesUnit = (TextView) findViewById(R.id.leaseDetail_useMinuteNumUnit);

        useKiloNum = (TextView) findViewById(R.id.leaseDetail_useKiloNum);
        useCarFee = (TextView) findViewById(R.id.leaseDetail_useFee);

        priceDetailBtn = (LinearLayout) findViewById(R.id.leaseDetail_feeDetailBtn);
        priceDetailBtn.setOnClickListener(this);

        canBackCarPlaceBg = (LinearLayout) findViewById(R.id.leaseDetail_canBackCarPlacesBg);
        canBackCarPlaces = (TextView) findViewById(R.id.leaseDetail_canBackCarPlaces);
        getCarPlace = (TextView) findViewById(R.id.leaseDetail_getCarPlace);
        getCarPlaceNaviBtn = (LinearLayout) findViewById(R.id.leaseDetail_getCarPlaceNaviBtn);
        getCarPlaceNaviBtn.setOnClickListener(this);

        seeBackAreaBg = (LinearLayout) findViewById(R.id.leaseDetail_seeBackAreaBg);
        seeBackAreaBtn = (LinearLayout) findViewById(R.id.leaseDetail_seeBackAreaBtn);
        seeBackAreaBtn.setOnClickListener(this);

        noGetCarFindCarBg = (LinearLayout) findViewById(R.id.leaseDetail_notGetCarFindCarBg);
        noGetCarFindCarBtn = (TextView) findViewById(R.id.leaseDetail_noGetCarFindCarBtn);
        noGetCarFindCarBtn.setOnClickListener(this);

        chargeAndOpenBleBg = (LinearLayout) findViewById(R.id.leaseDetail_chargeAndOpenBluetoothBg);
        bluetoothGuideBg = (LinearLayout) findViewById(R.id.leaseDetail_openBluetooth_guideBg);
        openBluetoothBtn = (TextView) findViewById(R.id.leaseDetail_openBluetoothBtn);
        openBluetoothBtn.setOnClickListener(this);
        bluetoothUseGuideBtn = (ImageView) findViewById(R.id.leaseDetail_bluetoothUseGuideBtn);
        bluetoothUseGuideBtn.setOnClickListener(this);
        noGetCarBg = (LinearLayout) findViewById(R.id.leaseDetail_noGetCarBg);

        reserverTimeGuideBg = (LinearLayout) findViewById(R.id.leaseDetail_reserveTime_guideBg);
        reserveTimeCountDown = (TextView) findViewById(R.id.leaseDetail_reserveTime_countDown);
        sureUseCarBtn = (TextView) findViewById(R.id.leaseDetail_noGetCar_sureUseCarBtn);
        sureUseCarBtn.setOnClickListener(this);

        carControllBg = (FrameLayout) findViewById(R.id.leaseDetail_carControllBg);
        findCarImg = (ImageView) findViewById(R.id.leaseDetail_findCarImg);
        findCarBtn = (LinearLayout) findViewById(R.id.leaseDetail_findCarBtn);
        findCarBtn.setOnClickListener(this);
        openCarBtn = (LinearLayout) findViewById(R.id.leaseDetail_openCarBtn);
        openCarBtn.setOnClickListener(this);
        lockCarBtn = (LinearLayout) findViewById(R.id.leaseDetail_lockCarBtn);
        lockCarBtn.setOnClickListener(this);

        //  高德隐私合规设置，需在创建搜索服务之前调用
        ServiceSettings.updatePrivacyShow(this, true, AccountManager.getInstance().isShowYInsi());
        ServiceSettings.updatePrivacyAgree(this, AccountManager.getInstance().isShowYInsi());

        // If the constructor throws, geocodeSearch stays null and updateviews skips reverse
        // geocoding, leaving the pickup place text unset.
        try {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        // A linear interpolator keeps the rotation speed constant instead of easing in and out on
        // each cycle.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.img_rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // The dialog cannot be cancelled by back or outside taps, so its only button is the way
        // out, and it closes this screen.
        orderCancleDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage("订单已被自动取消").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                orderCancleDialog.dismiss();
                finish();
            }
        }).create();

        timer = new Timer();
        // Timer tasks run on the timer's own thread, which cannot touch views, so the task only
        // posts a message and MyHandler does the fetch on the main thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                //  定时刷新订单信息
                Message message = new Message();
                // 4660 is the only what code MyHandler acts on; TimeCount.onFinish posts the same
                // code.
                message.what = 4660;
                myHandler.sendMessage(message);
            }
        };
    }

    //获取订单信息
    private void getOrderinfoData(final boolean isShowLoading) {
        // isShowLoading forces the loading dialog for user-triggered refreshes; the periodic
        // refreshes pass false so they stay silent after the first load.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("orderId", orderId);
        HttpRequestManager.postRequest(loadingHelper, URLConstant.GET_ORDER_INFO_V4, map, new NetWorkCallBack<OrderInfoEntity>(OrderInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                // Returning null lets the network layer skip any dialog, which keeps the 50-second
                // background refreshes invisible.
                if (isFirstLoading || isShowLoading) {
                    return loadingDialog;
                } else {
                    return null;
                }
            }

            @Override
            public void doFailure(int errorCode, String errorCodeStr, String errorMsg) {
                // On failure the last shown order data stays on screen; only a toast is shown.
                loadingHelper.hide();
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(OrderInfoEntity entity) {
                loadingHelper.hide();
                // Recorded before the switch, so even statuses the switch does not handle update
                // the static field.
                orderState = entity.getData().getOrder().getStatus();
                switch (entity.getData().getOrder().getStatus()) {
                    // A cancelled order closes any open dialogs, zeroes the countdown text, clears
                    // the stored bluetooth key data, and shows the non-cancellable notice once;
                    // the isShowing check stops repeated refreshes from stacking it.
                    case 600: //已取消
                        dismissAllDialog();
                        reserveTimeCountDown.setText("0分钟");
                        AccountManager.getInstance().clearBleInfoAndOrderId();
                        if (orderCancleDialog != null && !orderCancleDialog.isShowing()) {
                            orderCancleDialog.show();
                        }
                        break;
                    // Has no body and falls through, so reserved and picked-up orders share the
                    // same store-and-render path.
                    case 601: //已预订

                    case 602: //取车
                        orderInfo = entity.getData().getOrder();
                        orderId = orderInfo.getOrderId();
                        carId = orderInfo.getCarInfo().getCarId() + "";
                        // Coordinates are kept only when positive; a missing or zero position
                        // leaves the last known pickup point for navigation.
                        if (orderInfo.getPosition().getRentLat() > 0) {
                            getCarLat = orderInfo.getPosition().getRentLat();
                        }
                        if (orderInfo.getPosition().getRentLng() > 0) {
                            getCarLng = orderInfo.getPosition().getRentLng();
                        }
                        // Charge status is taken from the device block before rendering, matching
                        // the value updateviews uses for the battery animation.
                        chargeState = entity.getData().getOrder().getCarInfo().getDevice().getChargeStatus();
                        updateviews(entity);
                        // Cleared only after updateviews, because updateviews checks
                        // isFirstLoading to decide whether to start the reservation countdown.
                        isFirstLoading = false;
                        break;
                    // Awaiting payment: hides the title action and, only while this screen is in
                    // the foreground, opens the payment screen with entryflag 0, clears the stored
                    // key data and finishes; in the background nothing else happens and later
                    // refreshes reach this branch again.
                    case 603: //待支付
                        titleRight.setVisibility(View.GONE);
                        if (CommonUtils.isForeground(Act_LeaseDetail.this, Act_LeaseDetail.class.getName())) {
                            dismissAllDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", entity.getData().getOrder().getOrderId());
                            bundle.putInt("entryflag", 0);
                            JumpActController.jumpActivity(Act_LeaseDetail.this, "LeaseWaitPayActivity", bundle);
                            AccountManager.getInstance().clearBleInfoAndOrderId();
                            finish();
                        }
                        break;
                }
            }
        });
    }

    //  更新界面信息
    private void updateviews(OrderInfoEntity entity) {
        // Renders one order response; called only from the reserved and picked-up branches of
        // getOrderinfoData, and relies on isFirstLoading still holding its pre-update value.
        OrderInfoEntity.Data.OrderInfo order = entity.getData().getOrder();

        // A positive package id marks a package lease. With name "A" and count 3 the label is
        // "套餐(A×3)", with count 0 it is "套餐(A)", and an empty name leaves just "套餐".
        if (order.getBill().getPkgId() > 0) {    //套餐
            leaseTypeImg.setImageResource(R.mipmap.leasedetail_pkg_type_img);
            String leaseTypeStr = "套餐";
            if (!TextUtils.isEmpty(order.getBill().getPkgName())) {
                String pkgNameStr = "套餐(" + order.getBill().getPkgName();
                if (order.getBill().getPkgNum() > 0) {
                    leaseTypeStr = pkgNameStr + "×" + order.getBill().getPkgNum() + ")";
                } else {
                    leaseTypeStr = pkgNameStr + ")";
                }
            }
            leaseTypeText.setText(leaseTypeStr);
        } else {      //标准
            leaseTypeImg.setImageResource(R.mipmap.leasedetail_normal_type_img);
            leaseTypeText.setText("标准");
        }
        // A red-bag order (flag 1) has no fixed return area, so the return-place row is cleared
        // and hidden and the discount button is shown instead.
        if (order.getRedBagOrder() == 1) {
            canBackCarPlaces.setText("");
            canBackCarPlaceBg.setVisibility(View.GONE);
            //  红包订单显示红包折扣按钮
            redPocketDiscountBtn.setVisibility(View.VISIBLE);
        } else {
            redPocketDiscountBtn.setVisibility(View.GONE);
            canBackCarPlaces.setText(order.getBackAreaName());
            canBackCarPlaceBg.setVisibility(View.VISIBLE);
        }

        // An empty model image URL falls back to the bundled default picture; otherwise xUtils
        // loads the converted URL with the default as its placeholder.
        if (!TextUtils.isEmpty(order.getCarInfo().getCarModel().getCarModelImage())) {

            ImageOptions options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.mipmap.car_default_img)
                    .setLoadingDrawableId(R.mipmap.car_default_img)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build();

            x.image().bind(carImage, CommonUtils.picUrlConversion(order.getCarInfo().getCarModel().getCarModelImage()), options);

        } else {
            carImage.setImageResource(R.mipmap.car_default_img);
        }

        carLicensePlate.setText(order.getCarInfo().getLpn());

        carAreaName.setText(order.getCarInfo().getAreaName());

        // Charge status 1 shows the charging frame animation. It is started only when no animation
        // exists or the current one has stopped, so the periodic refreshes don't restart it
        // mid-cycle.
        if (order.getCarInfo().getDevice().getChargeStatus() == 1) {
            if (animationDrawable != null) {
                if (!animationDrawable.isRunning()) {
                    battaryAnimImg.setImageResource(R.drawable.charging_list_anim);
                    animationDrawable = (AnimationDrawable) battaryAnimImg.getDrawable();
                    animationDrawable.start();
                }
            } else {
                battaryAnimImg.setImageResource(R.drawable.charging_list_anim);
                animationDrawable = (AnimationDrawable) battaryAnimImg.getDrawable();
                animationDrawable.start();
            }
        } else {
            //  如果充电动画正在播放,先停止动画,再变更图像
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable = (AnimationDrawable) battaryAnimImg.getDrawable();
                animationDrawable.stop();
                animationDrawable = null;
            }
            battaryAnimImg.setImageResource(R.mipmap.carinfo_battary_img);
        }
        surplusBattaryNum.setText(order.getCarInfo().getDevice().getRemainBattery() + "%");
        enduranceKilo.setText(order.getCarInfo().getDevice().getLifeMileage() + "km");

        carModelName.setText(order.getCarInfo().getCarModel().getCarModelName());

        seatNum.setText(order.getCarInfo().getCarModel().getSeat() + "座");

        carColor.setText(TextUtils.isEmpty(order.getCarInfo().getColor()) ? "---" : order.getCarInfo().getColor());

        carChargeTypeName.setText(!TextUtils.isEmpty(order.getCarInfo().getChargeMode()) ? order.getCarInfo().getChargeMode() : "---");

        // Reverse geocoding runs only while no address has been found yet, both coordinates are
        // positive and the search object was created; the query uses a 300 radius and GPS
        // coordinates, and the result arrives in onRegeocodeSearched.
        if (isFirstAddress && order.getPosition().getRentLat() > 0 && order.getPosition().getRentLng() > 0 && geocodeSearch != null) {
            LatLonPoint latLonPoint = new LatLonPoint(order.getPosition().getRentLat(), order.getPosition().getRentLng());
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 300, GeocodeSearch.GPS);
            geocodeSearch.getFromLocationAsyn(query);
        }

        // Open-door flag 1 means the car can be unlocked remotely, so the button for walking to
        // the pickup site is hidden.
        if (order.getOpenDoor() == 1) {//可以远程开门时隐藏前往拿车网点
            getCarPlaceNaviBtn.setVisibility(View.GONE);
        } else {
            getCarPlaceNaviBtn.setVisibility(View.VISIBLE);
        }

        // Switches the lower panel and title action between the reserved layout and the picked-up
        // layout.
        switch (order.getStatus()) {
            case 601: //已预订
                chargeAndOpenBleBg.setVisibility(View.GONE);
                noGetCarFindCarBg.setVisibility(View.VISIBLE);
                seeBackAreaBg.setVisibility(View.GONE);

                // A cancellable reservation shows a text-only "取消订单" action at 16sp, not bold;
                // otherwise the title action is cleared and hidden so onClick cannot reach it.
                if (order.getIsCancelable() == 1) {
                    titleRight.setVisibility(View.VISIBLE);
                    titleRightImg.setVisibility(View.GONE);
                    titleRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    titleRightText.getPaint().setFakeBoldText(false);
                    titleRightText.setText("取消订单");
                } else {
                    titleRightText.setText("");
                    titleRightImg.setVisibility(View.GONE);
                    titleRight.setVisibility(View.GONE);
                }
                noGetCarBg.setVisibility(View.VISIBLE);
                carControllBg.setVisibility(View.GONE);
                // Each guide mask is created once per screen instance; the null check keeps the
                // periodic refresh from showing it again.
                if (findCarAndReserveTimeController == null) {
                    findCarAndReserveTimeController = GuideMaskUtils.guideFindCarAndReseverTimeMask(this, noGetCarFindCarBtn, reserverTimeGuideBg);
                    findCarAndReserveTimeController.show();
                }

                // The countdown starts only on the first rendered load with time left. The value
                // is scaled by 1000 and passed with a 1000 step, so 300 becomes (300 + 11) * 1000
                // = 311000.
                if (isFirstLoading) {
                    if (order.getRemainCancelTime() > 0) {
                        timeCount = new TimeCount((order.getRemainCancelTime() + 11) * 1000, 1000);
                        timeCount.start();
                    }
                }
                break;
            case 602: //取车
                // On pickup, a reservation guide that is still up is removed so it doesn't cover
                // the new panel.
                if (findCarAndReserveTimeController != null && findCarAndReserveTimeController.isShowing()) {
                    findCarAndReserveTimeController.remove();
                }
                noGetCarFindCarBg.setVisibility(View.GONE);

                // Bluetooth key data is fetched silently when the stored data belongs to another
                // order or any of its three fields is empty; isShowTips false means no dialog,
                // toast or navigation.
                if (AccountManager.getInstance().isEqulBleOrderId(orderId)) {
                    String macAddress = AccountManager.getInstance().getMacAddress();
                    String securityCode = AccountManager.getInstance().getSecurityCode();
                    String pinCode = AccountManager.getInstance().getPinCode();
                    if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(securityCode) || TextUtils.isEmpty(pinCode)) {
                        getCarBleInfoData(false, orderId);
                    }
                } else {
                    getCarBleInfoData(false, orderId);
                }

                chargeAndOpenBleBg.setVisibility(View.VISIBLE);
                seeBackAreaBg.setVisibility(View.VISIBLE);
                // The title action turns into the return-car entry: icon shown, 17sp bold "确认还车".
                titleRightImg.setVisibility(View.VISIBLE);
                titleRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                titleRightText.getPaint().setFakeBoldText(true);
                titleRightText.setText("确认还车");
                titleRight.setVisibility(View.VISIBLE);

                // Once the car is picked up the reservation countdown no longer applies, so it is
                // cancelled and dropped.
                if (timeCount != null) {
                    timeCount.cancel(); //取消倒计时
                    timeCount = null;
                }
                noGetCarBg.setVisibility(View.GONE);
                carControllBg.setVisibility(View.VISIBLE);
                if (chargeAndBleAndReturnCarController == null) {
                    chargeAndBleAndReturnCarController = GuideMaskUtils.guideChargeAndBleAndReturnCarMask(this, openBluetoothBtn, titleRight);
                    chargeAndBleAndReturnCarController.show();
                }
                break;
            case 603://待支付
            // Any other status only hides the title action; the trip figures below are still
            // updated.
            default:
                titleRight.setVisibility(View.GONE);
                break;
        }

        // The bill's total time is treated as minutes, and mileage and price are rendered after
        // the status panel on every call.
        upDateUseCarTime(order.getBill().getOrderSumTime());

        useKiloNum.setText(String.valueOf(order.getBill().getOrderSumMileage()));

        useCarFee.setText(CommonUtils.doubleConvertStr(order.getBill().getOrderPrice()));
    }

    //  更新使用时长（参数为总分钟数）
    private void upDateUseCarTime(int totalMinutes) {

        // Splits the minutes into days, hours and minutes: 1565 gives 1 day (1440), 125 / 60 = 2
        // hours and 125 - 120 = 5 minutes.
        int useDays = totalMinutes / (60 * 24);
        int useHours = (totalMinutes - useDays * 60 * 24) / 60;
        int useMinutes = (totalMinutes - useDays * 60 * 24) - useHours * 60;

        // Zero parts are hidden, and fewer visible parts get larger text and a smaller top margin:
        // three parts 15/11sp with 6dp, two parts 17/13sp with 4dp, one part 18/14sp with 3dp.
        if (useDays > 0) {  //  如果天数大于0，显示天，并且显示小时，然后判断规则与小时一样

            if (useHours > 0) {    //  如果小时大于0，显示小时，并且判断分是否大于0

                if (useMinutes > 0) {  //  如果分大于0，直接都显示

                    useCarDays.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    useCarDaysUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    useCarHours.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    useCarHoursUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    useCarMinutes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    useCarMinutesUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    // The margin is changed on the existing layout params and set back, so the
                    // row's vertical position follows the font size chosen in each branch.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) useCarTimeBg.getLayoutParams();
                    layoutParams.setMargins(0, CommonUtils.dp2px(this, 6), 0, 0);
                    useCarTimeBg.setLayoutParams(layoutParams);

                    useCarDays.setText(String.valueOf(useDays));
                    useCarHours.setText(String.valueOf(useHours));
                    useCarMinutes.setText(String.valueOf(useMinutes));

                    useCarDays.setVisibility(View.VISIBLE);
                    useCarDaysUnit.setVisibility(View.VISIBLE);
                    useCarHours.setVisibility(View.VISIBLE);
                    useCarHoursUnit.setVisibility(View.VISIBLE);
                    useCarMinutes.setVisibility(View.VISIBLE);
                    useCarMinutesUnit.setVisibility(View.VISIBLE);

                } else {   //  如果分为0，隐藏分显示，天和小时显示

                    useCarMinutes.setVisibility(View.GONE);
                    useCarMinutesUnit.setVisibility(View.GONE);

                    useCarDays.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    useCarDaysUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    useCarHours.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    useCarHoursUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) useCarTimeBg.getLayoutParams();
                    layoutParams.setMargins(0, CommonUtils.dp2px(this, 4), 0, 0);
                    useCarTimeBg.setLayoutParams(layoutParams);

                    useCarDays.setText(String.valueOf(useDays));
                    useCarHours.setText(String.valueOf(useHours));
                    // Hidden parts also get empty text, so a part shown again later never flashes
                    // a stale number.
                    useCarMinutes.setText("");

                    useCarDays.setVisibility(View.VISIBLE);
                    useCarDaysUnit.setVisibility(View.VISIBLE);
                    useCarHours.setVisibility(View.VISIBLE);
                    useCarHoursUnit.setVisibility(View.VISIBLE);

                }

            } else {    //  如果小时为0，显示天，并且判断分是否大于0

                if (useMinutes > 0) {  //如果分大于0，加大字体显示，并且隐藏小时显示

                    useCarHours.setVisibility(View.GONE);
                    useCarHoursUnit.setVisibility(View.GONE);

                    useCarDays.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    useCarDaysUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    useCarMinutes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    useCarMinutesUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) useCarTimeBg.getLayoutParams();
                    layoutParams.setMargins(0, CommonUtils.dp2px(this, 4), 0, 0);
                    useCarTimeBg.setLayoutParams(layoutParams);

                    useCarDays.setText(String.valueOf(useDays));
                    useCarHours.setText("");
                    useCarMinutes.setText(String.valueOf(useMinutes));

                    useCarDays.setVisibility(View.VISIBLE);
                    useCarDaysUnit.setVisibility(View.VISIBLE);
                    useCarMinutes.setVisibility(View.VISIBLE);
                    useCarMinutesUnit.setVisibility(View.VISIBLE);

                } else {  //  如果分为0，加大天数字体显示，并且隐藏小时和分显示

                    useCarHours.setVisibility(View.GONE);
                    useCarHoursUnit.setVisibility(View.GONE);
                    useCarMinutes.setVisibility(View.GONE);
                    useCarMinutesUnit.setVisibility(View.GONE);

                    useCarDays.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    useCarDaysUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) useCarTimeBg.getLayoutParams();
                    layoutParams.setMargins(0, CommonUtils.dp2px(this, 3), 0, 0);
                    useCarTimeBg.setLayoutParams(layoutParams);

                    useCarDays.setText(String.valueOf(useDays));
                    useCarHours.setText("");
                    useCarMinutes.setText("");

                    useCarDays.setVisibility(View.VISIBLE);
                    useCarDaysUnit.setVisibility(View.VISIBLE);

                }

            }

        } else {  //  如果天数为0，判断小时是否大于0

            if (useHours > 0) {  //  如果小时大于0，显示小时，并且判断分是否大于0

                if (useMinutes > 0) {  //  如果分大于0，加大字体显示，并且隐藏天显示

                    useCarDays.setVisibility(View.GONE);
                    useCarDaysUnit.setVisibility(View.GONE);

                    useCarHours.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    useCarHoursUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    useCarMinutes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    useCarMinutesUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) useCarTimeBg.getLayoutParams();
                    layoutParams.setMargins(0, CommonUtils.dp2px(this, 4), 0, 0);
                    useCarTimeBg.setLayoutParams(layoutParams);

                    useCarDays.setText("");
                    useCarHours.setText(String.valueOf(useHours));
                    useCarMinutes.setText(String.valueOf(useMinutes));

                    useCarHours.setVisibility(View.VISIBLE);
                    useCarHoursUnit.setVisibility(View.VISIBLE);
                    useCarMinutes.setVisibility(View.VISIBLE);
                    useCarMinutesUnit.setVisibility(View.VISIBLE);

                } else {    //  如果分为0，加大字体显示，并且隐藏分显示和天显示

                    useCarDays.setVisibility(View.GONE);
                    useCarDaysUnit.setVisibility(View.GONE);

                    useCarMinutes.setVisibility(View.GONE);
                    useCarMinutesUnit.setVisibility(View.GONE);

                    useCarHours.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    useCarHoursUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) useCarTimeBg.getLayoutParams();
                    layoutParams.setMargins(0, CommonUtils.dp2px(this, 3), 0, 0);
                    useCarTimeBg.setLayoutParams(layoutParams);

                    useCarDays.setText("");
                    useCarHours.setText(String.valueOf(useHours));
                    useCarMinutes.setText("");

                    useCarHours.setVisibility(View.VISIBLE);
                    useCarHoursUnit.setVisibility(View.VISIBLE);

                }

            } else {  //  如果小时为0，加大显示分，并且隐藏小时显示和天显示

                useCarDays.setVisibility(View.GONE);
                useCarDaysUnit.setVisibility(View.GONE);
                useCarHours.setVisibility(View.GONE);
                useCarHoursUnit.setVisibility(View.GONE);

                useCarMinutes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                useCarMinutesUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) useCarTimeBg.getLayoutParams();
                layoutParams.setMargins(0, CommonUtils.dp2px(this, 3), 0, 0);
                useCarTimeBg.setLayoutParams(layoutParams);

                useCarDays.setText("");
                useCarHours.setText("");
                useCarMinutes.setText(String.valueOf(useMinutes));
                useCarMinutes.setVisibility(View.VISIBLE);
                useCarMinutesUnit.setVisibility(View.VISIBLE);

            }

        }

    }


    //显示charging动画
    private AnimationDrawable animationDrawable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentViewAndDarkTheme(R.layout.activity_lease_detail);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // If the intent carries no extras, orderId stays "" and the entry flag stays 0.
            orderId = intent.getExtras().getString("orderId");
            myTourListEntryFlag = intent.getExtras().getInt("entryflag", 0);
        }
        initViews();
        // First run is immediate, then every 50,000 ms until onDestroy cancels the timer.
        timer.schedule(timerTask, 0, 50 * 1000);
        registerFinishBroadcast();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AccountManager.getInstance().updateUserInfo(null);
        // Re-fetched on every return to the foreground; the loading dialog shows only while
        // isFirstLoading is still true.
        getOrderinfoData(false);
    }

    /**
     * Closes any of these dialogs that is showing; orderCancleDialog is left out so the
     * cancelled-order branch can still show it right after calling this.
     */
    private void dismissAllDialog() {
        if (openCloseDoorDialog != null && openCloseDoorDialog.isShowing()) {
            openCloseDoorDialog.dismiss();
        }
        if (useBluetoothDialog != null && useBluetoothDialog.isShowing()) {
            useBluetoothDialog.dismiss();
        }
        if (mapselectdialog != null && mapselectdialog.isShowing()) {
            mapselectdialog.dismiss();
        }
        if (findCarFailedDialog != null && findCarFailedDialog.isShowing()) {
            findCarFailedDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {

        // Cancelling the timer and task stops further refresh messages after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // The countdown would otherwise post its finish message to a destroyed screen.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
        dismissAllDialog();
        if(orderCancleDialog != null && orderCancleDialog.isShowing()){
            orderCancleDialog.dismiss();
        }
        // Pairs with registerFinishBroadcast; receivers are unregistered before the superclass
        // teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishCurrentActReceiver);
        super.onDestroy();
    }

    //显示倒计时时间
    class TimeCount extends CountDownTimerUtil {
        /**
         * Drives the reservation-time label; onTick updates the text and onFinish asks for a fresh
         * order so the server decides whether it was cancelled.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Remaining time is rounded up to whole minutes, so 61000 ms shows 2 and 1 ms still
            // shows 1. When Constant.ORDER_CANCEL_MINUTE_INT is positive the label is capped at
            // it: with a cap of 15, a computed 16 shows "15分钟".
            int min = (int) Math.ceil(((double) millisUntilFinished) / ((double) (60 * 1000)));
            if (Constant.ORDER_CANCEL_MINUTE_INT > 0) {
                if (min > Constant.ORDER_CANCEL_MINUTE_INT) {
                    reserveTimeCountDown.setText(Constant.ORDER_CANCEL_MINUTE_INT + "分钟");
                } else {
                    reserveTimeCountDown.setText(min + "分钟");
                }
            } else {
                reserveTimeCountDown.setText(min + "分钟");
            }
        }

        @Override
        public void onFinish() {
            //倒计时结束后刷新订单信息
            Message message = new Message();
            // Uses the same message code as the timer task, so expiry triggers one ordinary
            // refresh.
            message.what = 4660;
            myHandler.sendMessage(message);
        }
    }

    //  寻车
    private void findCar() {
        // A new dialog is built for each request; returning it from getDialog lets the network
        // layer show it while the 20-second request is pending.
        openCloseDoorDialog = new OpenCloseDoorDialog(Act_LeaseDetail.this, "寻车");
        openCloseDoorDialog.setOpenCloseDoorListener(openCloseDoorListener);
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("orderId", orderId);
        map.put("carId", carId);
        HttpRequestManager.postRequest(URLConstant.FIND_CAR, map, 20 * 1000, new NetWorkCallBack<BaseEntity>(BaseEntity.class, false) {
            @Override
            public Dialog getDialog() {
                return openCloseDoorDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorCodeStr, String errorMsg) {
                // The outcome is written into the dialog only if it is still on screen; false
                // marks a find-car failure, where the door requests pass true.
                if (openCloseDoorDialog != null && openCloseDoorDialog.isShowing()) {
                    openCloseDoorDialog.setFailState(false, errorCodeStr, errorMsg);
                }
                // Stops the icon rotation on both outcomes; onClick starts it only when the
                // network is up.
                findCarImg.clearAnimation();
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                if (openCloseDoorDialog != null && openCloseDoorDialog.isShowing()) {
                    openCloseDoorDialog.setSucState();
                }
                findCarImg.clearAnimation();
            }
        });
    }

    /*
       开关车门
        @param type 0/1 0(开启车门)，1（关闭车门）
        @param isShowSearchTips true时请求附带charge参数
    */
    private void opencloseDoor(final int type, final boolean isShowSearchTips) {
        // The dialog title follows the requested action: OPEN_DOOR_TYPE gets "开锁", anything else
        // "锁车".
        if (type == OPEN_DOOR_TYPE) {
            openCloseDoorDialog = new OpenCloseDoorDialog(Act_LeaseDetail.this, "开锁");
        } else {
            openCloseDoorDialog = new OpenCloseDoorDialog(Act_LeaseDetail.this, "锁车");
        }
        openCloseDoorDialog.setOpenCloseDoorListener(openCloseDoorListener);
        HashMap map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("orderId", orderId);
        map.put("carId", carId);
        map.put("type", type + "");
        // The "charge" parameter is added only on request; both callers in onClick pass false.
        if (isShowSearchTips) {
            map.put("charge", "yes");
        }
        HttpRequestManager.postRequest(URLConstant.OPEN_CLOSE_CARDOOR, map, 20 * 1000, new NetWorkCallBack<BaseEntity>(BaseEntity.class, false) {
            @Override
            public Dialog getDialog() {
                return openCloseDoorDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorCodeStr, String errorMsg) {
                // Open and lock failures are reported the same way, with true marking a door
                // failure.
                if (type == OPEN_DOOR_TYPE) {
                    if (openCloseDoorDialog != null && openCloseDoorDialog.isShowing()) {
                        openCloseDoorDialog.setFailState(true, errorCodeStr, errorMsg);
                    }
                } else if (type == LOCK_DOOR_TYPE) {
                    if (openCloseDoorDialog != null && openCloseDoorDialog.isShowing()) {
                        openCloseDoorDialog.setFailState(true, errorCodeStr, errorMsg);
                    }
                }
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                // After a successful unlock the pickup is recorded once per order locally and the
                // order is re-fetched, so the screen switches to the picked-up panel when the
                // server reports it.
                if (type == OPEN_DOOR_TYPE) {
                    if (openCloseDoorDialog != null && openCloseDoorDialog.isShowing()) {
                        openCloseDoorDialog.setSucState();
                    }
                    if (!AccountManager.getInstance().orderIsPickCar(orderId)) {
                        AccountManager.getInstance().storeIsPickCar(orderId);
                    }
                    getOrderinfoData(false);
                } else if (type == LOCK_DOOR_TYPE) {
                    if (openCloseDoorDialog != null && openCloseDoorDialog.isShowing()) {
                        openCloseDoorDialog.setSucState();
                    }
                }
            }
        });
    }

    //开关车门回调
    private OpenCloseDoorDialog.OpenCloseDoorListener openCloseDoorListener = new OpenCloseDoorDialog.OpenCloseDoorListener() {
        @Override
        public void openCloseDoorFailed(boolean isOpenCloseDoor, String errorCodeStr, String errorMsg) {
            // Ignored once the screen is finishing, so no dialog is attached to a closing
            // activity.
            if (!isFinishing()) {
                if (isOpenCloseDoor) {  //除6004外的错误均提示使用蓝牙钥匙
                    String tipMsg;
                    // Only error code "6004" shows the server message alone; an empty or any other
                    // code appends the hint to use the bluetooth key.
                    if (TextUtils.isEmpty(errorCodeStr) || !errorCodeStr.equals("6004")) {
                        tipMsg = errorMsg + ",请使用蓝牙钥匙开关车门";
                    } else {
                        tipMsg = errorMsg;
                    }
                    useBluetoothDialog = new UseBluetoothDialog(Act_LeaseDetail.this, tipMsg);
                    useBluetoothDialog.setUseBleClickListener(new UseBluetoothDialog.UseBleClickListener() {
                        @Override
                        public void useBleClick() {
                            // Same rule as the bluetooth button: complete stored key data for this
                            // order opens the key screen directly, otherwise the data is fetched
                            // with tips on, which opens the key screen on success.
                            if (AccountManager.getInstance().isEqulBleOrderId(orderId)) {
                                String macAddress = AccountManager.getInstance().getMacAddress();
                                String securityCode = AccountManager.getInstance().getSecurityCode();
                                String pinCode = AccountManager.getInstance().getPinCode();
                                if (TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(securityCode)) {
                                    getCarBleInfoData(true, orderId);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("orderId", orderId);
                                    JumpActController.jumpActivity(Act_LeaseDetail.this, "BleKeyActivity", bundle);
                                }
                            } else {
                                getCarBleInfoData(true, orderId);
                            }

                        }
                    });
                    useBluetoothDialog.show();
                } else {
                    // Find-car failures get a plain message dialog, kept in a field so
                    // dismissAllDialog can close it.
                    findCarFailedDialog = new AlertDialog.Builder(Act_LeaseDetail.this).setMessage(errorMsg).setPositiveButton("知道了", null).create();
                    findCarFailedDialog.show();
                }
            }
        }

        @Override
        public void openCloseDoorSuc() {

        }
    };

    //  确认启用车辆
    private void getSureUseCarData() {
        // Confirms the reserved car is taken into use; success re-fetches with the loading dialog
        // forced, so the new status renders right away.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("orderId", orderId);
        HttpRequestManager.postRequest(URLConstant.SURE_USE_CAR, map, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorCodeStr, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                getOrderinfoData(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leaseDetail_bluetoothUseGuideBtn://蓝牙使用指南
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_BLE_USEGUIDE);
                break;
            case R.id.leaseDetail_feeDetailBtn://计费规则
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_BILLRULES);
                break;
            // Needs a loaded order; the icon spins only when the network is connected, but the
            // request is sent either way and its callbacks clear the animation.
            case R.id.leaseDetail_findCarBtn:
                if (orderInfo != null) {
                    if (NetworkInfoManager.isNetConnected()) {
                        if (operatingAnim != null) {
                            findCarImg.startAnimation(operatingAnim);
                        }
                    }
                    findCar();
                }
                break;
            case R.id.leaseDetail_getCarPlaceNaviBtn://前往拿车网点
                // The navigation chooser is offered only when a map app is installed; the choice
                // returns through the three navi callbacks below.
                if (JumpMapControl.isInstallMapAPP(this)) {
                    mapselectdialog = new MapSelectDialog(this);
                    mapselectdialog.setOnMapSelectClickListener(this);
                    mapselectdialog.show();
                } else {
                    ToastUtil.showShortCenter("您的手机没有地图APP,暂无法进行导航！");
                }
                break;
            case R.id.leaseDetail_lockCarBtn:
                if (orderInfo != null) {
                    opencloseDoor(LOCK_DOOR_TYPE, false);
                }
                break;
            case R.id.leaseDetail_noGetCarFindCarBtn:
                // The reserved-panel button calls findCar without the order check or icon
                // animation; carId is still "" until an order has loaded.
                findCar();
                break;
            case R.id.leaseDetail_noGetCar_sureUseCarBtn://确认启用
                getSureUseCarData();
                break;
            case R.id.leaseDetail_openBluetoothBtn:
                if (orderInfo != null) {
                    if (AccountManager.getInstance().isEqulBleOrderId(orderId)) {
                        String macAddress = AccountManager.getInstance().getMacAddress();
                        String securityCode = AccountManager.getInstance().getSecurityCode();
                        String pinCode = AccountManager.getInstance().getPinCode();
                        if (TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(securityCode)) {
                            getCarBleInfoData(true, orderId);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", orderId);
                            JumpActController.jumpActivity(Act_LeaseDetail.this, "BleKeyActivity", bundle);
                        }
                    } else {
                        getCarBleInfoData(true, orderId);
                    }
                }
                break;
            case R.id.leaseDetail_openCarBtn:
                if (orderInfo != null) {
                    // Open-door flag 1 unlocks remotely; otherwise the user is sent to a separate
                    // open-door screen with the order and car ids.
                    if (orderInfo.getOpenDoor() == 1) {//1:可以远程开门
                        opencloseDoor(OPEN_DOOR_TYPE, false);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        bundle.putString("carId", carId);
                        JumpActController.jumpActivity(Act_LeaseDetail.this, "OpenDoorActivity", bundle);
                    }
                }
                break;
            case R.id.leaseDetail_redPocketBtn://查看红包折扣信息
                if (orderInfo != null) {
                    // The discount info is looked up by car id, not order id.
                    getRedPocketInfo(orderInfo.getCarInfo().getCarId());
                }
                break;
            case R.id.leaseDetail_seeBackAreaBtn://查看可还车区域
                if (orderInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("carId", orderInfo.getCarInfo().getCarId());
                    JumpActController.jumpActivity(Act_LeaseDetail.this, "SeeBackAreaActivity", bundle);
                }
                break;
            case R.id.titleBar_right://订单取消或者还车

                // The title action means cancel for a reserved order (only when cancellable) and
                // return car for a picked-up one; any other status does nothing.
                if (orderInfo != null) {

                    if (orderInfo.getStatus() == 601) {//已预订
                        if (orderInfo.getIsCancelable() == 1) {//是否可取消
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", orderId);
                            JumpActController.jumpActivity(Act_LeaseDetail.this, "CancleOrderActivity", bundle);
                        }
                    } else if (orderInfo.getStatus() == 602) {//取车
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        bundle.putInt("carId", orderInfo.getCarInfo().getCarId());
                        JumpActController.jumpActivity(Act_LeaseDetail.this, "ConfirmReturnCarActivity", bundle);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onTitleBackClick(View view) {
        // Flag 1 sets a result code so the tour list can react when this screen closes.
        if (myTourListEntryFlag == 1) {
            setResult(Act_MyTourList.LeaseDetailed_ResultCode);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses a showing guide mask, so leaving the screen takes a second press.
        if ((findCarAndReserveTimeController != null && findCarAndReserveTimeController.isShowing())) {
            findCarAndReserveTimeController.dismiss();
        } else if (chargeAndBleAndReturnCarController != null && chargeAndBleAndReturnCarController.isShowing()) {
            chargeAndBleAndReturnCarController.dismiss();
        } else {
            if (myTourListEntryFlag == 1) {
                setResult(Act_MyTourList.LeaseDetailed_ResultCode);
            }
            finish();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resCode) {
        // Success clears isFirstAddress even when no names come back, which stops further queries;
        // failure shows "---" and leaves the flag set so the next refresh tries again.
        if (resCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                isFirstAddress = false;
                List<AoiItem> aoiItemList = regeocodeResult.getRegeocodeAddress().getAois();
                List<PoiItem> poiItemList = regeocodeResult.getRegeocodeAddress().getPois();
                // The first AOI name is preferred; without AOIs the nearest POI is used, and
                // without either the address is built from its parts.
                if (aoiItemList.size() > 0) {
                    getCarPlace.setText(aoiItemList.get(0).getAoiName());
                    getCarPlaceStr = aoiItemList.get(0).getAoiName();
                } else if (poiItemList.size() > 0) {
                    Collections.sort(poiItemList, new Comparator<PoiItem>() {
                        @Override
                        public int compare(PoiItem poiItem, PoiItem otherPoiItem) {
                            // Integer.compare sorts ascending without the overflow risk of
                            // subtracting distances, so index 0 is the closest POI.
                            return Integer.compare(poiItem.getDistance(), otherPoiItem.getDistance());
                        }
                    });
                    getCarPlace.setText(poiItemList.get(0).getTitle());
                    getCarPlaceStr = poiItemList.get(0).getTitle();
                } else {

                    RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                    // District, township, street and number are joined with no separators, and the
                    // same string goes to both the label and the navigation name.
                    String address = regeocodeAddress.getDistrict() + regeocodeAddress.getTownship() + regeocodeAddress.getStreetNumber().getStreet() + regeocodeAddress.getStreetNumber().getNumber();
                    getCarPlace.setText(address);
                    getCarPlaceStr = regeocodeAddress.getDistrict() + regeocodeAddress.getTownship() + regeocodeAddress.getStreetNumber().getStreet() + regeocodeAddress.getStreetNumber().getNumber();

                }
            }
        } else {
            getCarPlace.setText("---");
        }
    }

    //  获取车辆蓝牙信息
    private void getCarBleInfoData(final boolean isShowTips, final String orderId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("orderId", orderId);
        HttpRequestManager.postRequest(URLConstant.GET_CAR_BLEINFO, map, new NetWorkCallBack<CarBLEInfoEntity>(CarBLEInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                if (isShowTips) {
                    return loadingDialog;
                } else {
                    return null;
                }
            }

            @Override
            public void doFailure(int errorCode, String errorCodeStr, String errorMsg) {
                if (isShowTips) {
                    ToastUtil.showShortCenter(errorMsg);
                }
            }

            @Override
            public void doSuccess(CarBLEInfoEntity entity) {
                String pinCode = entity.getData().getPinCode();
                String macAddress = entity.getData().getMacAddress();
                String securityCode = entity.getData().getSecurityCode();
                // Key data is stored only when pin, MAC address and security code are all
                // non-empty, so a partial response never overwrites the stored set.
                if (TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(securityCode)) {
                    if (isShowTips) {
                        ToastUtil.showShortCenter("未获取到蓝牙信息，蓝牙钥匙暂不可用");
                    }
                } else {
                    AccountManager.getInstance().storeOrderIdAndYwxBleInfo(orderId, pinCode, macAddress, securityCode);
                    if (isShowTips) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        JumpActController.jumpActivity(Act_LeaseDetail.this, "BleKeyActivity", bundle);
                    }
                }
            }
        });
    }

    //  获取红包信息
    private void getRedPocketInfo(final int carId) {
        // Success needs both the data block and its red-bag info before opening the map screen;
        // otherwise a toast is shown.
        HashMap map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("carId", carId + "");
        HttpRequestManager.postRequest(URLConstant.GET_REDPOCKET_INFO, map, new NetWorkCallBack<RedPocketInfoEntity>(RedPocketInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorCodeStr, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(RedPocketInfoEntity entity) {
                if (entity.getData() != null && entity.getData().getRedBagInfo() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("carId", carId);
                    // The red-bag info is passed as a Parcelable together with the car id for the
                    // map screen.
                    bundle.putParcelable("redPocketInfo", entity.getData().getRedBagInfo());
                    JumpActController.jumpActivity(Act_LeaseDetail.this, "RedPocketInfoMapActivity", bundle);
                } else {
                    ToastUtil.showShortCenter("未获取到红包信息");
                }
            }
        });
    }

    @Override
    public void onGaodeNaviClick() {
        // Longitude is passed before latitude, both as strings, with the geocoded place name,
        // which is null until a reverse geocode has succeeded.
        JumpMapControl.jumpGaodeMap(this, "", getCarLng + "", getCarLat + "", getCarPlaceStr, "2", true);
    }

    @Override
    public void onBaiduNaviClick() {
        JumpMapControl.jumpBaiduMap(this, "", getCarLng + "", getCarLat + "", getCarPlaceStr, "walking", true);
    }

    @Override
    public void onTencentNaviClick() {
        // Unlike the other two navigation calls, this one takes the coordinates as doubles.
        JumpMapControl.jumpQQMap(this, "", getCarLng, getCarLat, getCarPlaceStr, "walk", true);
    }

    @Override
    public void onLoadingHelperRefresh() {
        isFirstLoading = true;
        getOrderinfoData(false);
    }


    /**
     * Static with a weak reference, so pending timer messages don't keep a destroyed screen alive;
     * messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<Act_LeaseDetail> mActivity;

        public MyHandler(Act_LeaseDetail currentActivity) {
            mActivity = new WeakReference<>(currentActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            Act_LeaseDetail activity = mActivity.get();
            if (activity != null) {
                // Any other message code is ignored.
                if (msg.what == 4660) {
                    activity.getOrderinfoData(false);
                }
            }
        }
    }

}
