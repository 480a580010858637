/*
 * Shows charging stations on an AMap map around the device's location, lets the user pick one and
 * hands the trip off to an external map app for navigation. Once the map has loaded, a Timer posts
 * message 1321 every 8 seconds to MyHandler on the main thread. The first message draws the
 * location dot and accuracy circle, zooms in and requests stations; later messages only move the
 * dot and circle. A new station request goes out when a finished camera move lands 1000 m or more
 * from the last request's center, and the result is merged into recordMapMarkers by station id.
 * Selecting a station, by tapping it or through the nearest-station bubble, saves the camera,
 * pauses reloading through isChangeStateMap and shows the detail panel; a map tap, another marker
 * tap or Back animates back and restores that state.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.bubble.BubbleLayout;
import com.melvavex.yycarrental.controller.JumpMapControl;
import com.melvavex.yycarrental.entity.ChargingPileListEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.network.NetworkInfoManager;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.MapSelectDialog;
import com.melvavex.yycarrental.ui.widget.ShadowLayout;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.AnimationRemoveMarker;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.MyAnimationUtils;
import com.melvavex.yycarrental.utils.SensorEventHelper;
import com.melvavex.yycarrental.utils.ToastUtil;

import org.xutils.common.Callback;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 充电站地图界面
 */
public class Act_SeeChargePile extends BaseActivity implements AMap.OnMapLoadedListener, View.OnClickListener, AMap.OnMapClickListener,
        AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, MapSelectDialog.OnMapSelectClickListener {

    /**
     * Request code used when onTitleImgRightClick opens the place search; onActivityResult acts
     * only on this code together with result code 199.
     */
    private final int REQUEST_SEARCH_PLACE_LIST_CODE = 40002;
    private BubbleLayout bubbleSearch;
    private TextView bubbleSearchText;
    private BubbleLayout bubbleRefresh;
    private ImageView bubbleRefreshImg;
    private LinearLayout showChargeinfototalbg;
    private ShadowLayout mapLocationBtn, mapCustomerServiceBtn, mapRefreshBtn;
    private ImageView mapRefreshImg;
    private TextView showChargeName, showChargeDistance, showChargeAddress, showChargeFastnum, showChargeSlownum;
    private TextView showChargeGoto;

    /**
     * Icon for stations with at least one free AC or DC pile; chargePileImageUnUse is used when
     * both free counts are zero.
     */
    private BitmapDescriptor chargePileImageUse = null;
    private BitmapDescriptor chargePileImageUnUse = null;
    private MapView mMapView = null;
    /**
     * Taken once from mMapView in initMap; every map call goes through it, so nothing that uses it
     * may run before initMap.
     */
    private AMap aMap = null;
    /**
     * Created by addMarker on the first timer tick and afterwards only moved; its title
     * LOCATION_MARKER_FLAG lets searchMapNearestCar skip it.
     */
    private Marker mLocMarker;
    //导航目的地信息
    private double getNaviEndLat, getNaviEndLng;
    /**
     * Set from the selected station by chargePileDetailedInfoShow and reset to 0, 0 and an empty
     * string by chargePileDetailedInfoHide; the three navigation callbacks pass these values to
     * the external app.
     */
    private String getNaviEndPlace;
    //定位精度范围圈
    private Circle mCircle;
    // 传感器辅助类
    private SensorEventHelper mSensorHelper;
    //定位标记的标题标识
    public static final String LOCATION_MARKER_FLAG = "myLocationMarkerFlag";
    /**
     * Marker whose details fill the panel; null while no station is selected.
     */
    private Marker recordLastMarker = null;
    //上次请求充电站数据时的地图中心
    private LatLng recordLatLng = null;
    //记录当前界面地图图标集合
    private List<Marker> recordMapMarkers = new ArrayList<Marker>();
    /**
     * Handed to each station request through getDialog in the network callback.
     */
    private LoadingDialog loadingDialog = null;
    //动画相关
    private Animation operatingAnim = null;
    //定时查询定位信息
    private Timer timer = null;
    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves all map work to
     * myHandler on the main thread.
     */
    private TimerTask timerTask = null;
    //选中标记前的地图中心与缩放级别
    private LatLng clickMarkerPinLatlng = null;
    /**
     * A value of -1 means no camera is saved; together with a null clickMarkerPinLatlng it marks
     * the unselected state that selectedMarkerRoute checks before saving.
     */
    private float clickMarkerMapZoom = -1;
    //第一次定位标记
    private boolean isFirstLoc = false;
    //记录当前界面网络请求对象方便进行取消操作
    private Callback.Cancelable chargeCancelable = null;
    //地图移动后是否重新请求充电站数据
    private boolean isChangeStateMap = true;

    /**
     * Binds the widgets, registers the sensor helper, loads the icons and the rotate animation,
     * and builds the timer task; the task is scheduled only in onMapLoaded, so the first location
     * tick waits for the map.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.titleBarImg_title)).setText("可用充电站");
        ImageView titleSearchBtn = (ImageView) findViewById(R.id.titleBarImg_right);
        titleSearchBtn.setImageResource(R.mipmap.main_search_location_img);
        titleSearchBtn.setVisibility(View.VISIBLE);
        loadingDialog = new LoadingDialog(this);
        // 定位传感器
        mSensorHelper = new SensorEventHelper(this);
        // onResume registers again and onPause unregisters, so the helper follows the activity's
        // visibility.
        mSensorHelper.registerSensorListener();

        // 自定义图标
        chargePileImageUse = BitmapDescriptorFactory.fromResource(R.mipmap.map_chargepile_use_img);
        chargePileImageUnUse = BitmapDescriptorFactory.fromResource(R.mipmap.map_chargepile_unuse_img);

        //刷新按钮
        mapRefreshBtn = (ShadowLayout) findViewById(R.id.seeChargePile_map_refreshBtn);
        mapRefreshBtn.setOnClickListener(this);
        //刷新按钮转动效果
        mapRefreshImg = (ImageView) findViewById(R.id.seeChargePile_map_refreshImg);
        // One rotate animation is shared by the refresh button icon and the bubble refresh icon;
        // the linear interpolator keeps the spin at a constant speed.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.img_rotate_anim);
        operatingAnim.setInterpolator(new LinearInterpolator());
        //定位按钮
        mapLocationBtn = (ShadowLayout) findViewById(R.id.seeChargePile_map_locationBtn);
        mapLocationBtn.setOnClickListener(this);
        //客服按钮
        mapCustomerServiceBtn = (ShadowLayout) findViewById(R.id.seeChargePile_map_customerServiceBtn);
        mapCustomerServiceBtn.setOnClickListener(this);
        //搜索与刷新气泡提示按钮
        bubbleSearch = (BubbleLayout) findViewById(R.id.seeChargePile_bubbleSearch);
        bubbleSearchText = (TextView) findViewById(R.id.seeChargePile_bubbleSearchText);
        bubbleRefresh = (BubbleLayout) findViewById(R.id.seeChargePile_bubbleRefresh);
        // The search bubble starts shown; the gesture listener swaps in the refresh bubble while
        // the map is being dragged or long-pressed.
        bubbleSearch.setVisibility(View.VISIBLE);
        bubbleRefresh.setVisibility(View.GONE);
        bubbleSearch.setOnClickListener(this);
        bubbleRefreshImg = (ImageView) findViewById(R.id.seeChargePile_bubbleRefreshImg);
        //查看控件
        showChargeinfototalbg = (LinearLayout) findViewById(R.id.seeChargePile_chargePileInfoTotalBg);
        showChargeName = (TextView) findViewById(R.id.chargePileMapShow_name);
        showChargeDistance = (TextView) findViewById(R.id.chargePileMapShow_distance);
        showChargeAddress = (TextView) findViewById(R.id.chargePileMapShow_address);
        showChargeFastnum = (TextView) findViewById(R.id.chargePileMapShow_fastNum);
        showChargeSlownum = (TextView) findViewById(R.id.chargePileMapShow_slowNum);
        showChargeGoto = (TextView) findViewById(R.id.seeChargePile_goChargeBtn);
        showChargeGoto.setOnClickListener(this);
        //定时器设置
        timer = new Timer();
        // Each run posts a new message with what 1321, the only code MyHandler handles.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1321;
                myHandler.sendMessage(message);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // initMap because the gesture listener uses the bubble views and operatingAnim.
        setContentViewAndDarkTheme(R.layout.activity_see_chargepile);
        initViews();
        initMap(savedInstanceState);
    }

    private void initMap(Bundle savedInstanceState) {
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.seeChargePile_mapView);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        // The map is fetched only if it is not held already.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
        // Touch-down starts the bubble spin, scroll or long press swaps to the refresh bubble, and
        // lifting the finger restores the search bubble and stops the spin.
        aMap.setAMapGestureListener(new AMapGestureListener() {
            @Override
            public void onDoubleTap(float v, float v1) {

            }

            @Override
            public void onSingleTap(float v, float v1) {

            }

            @Override
            public void onFling(float v, float v1) {

            }

            @Override
            public void onScroll(float v, float v1) {
                bubbleSearch.setVisibility(View.GONE);
                bubbleRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLongPress(float v, float v1) {
                bubbleSearch.setVisibility(View.GONE);
                bubbleRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDown(float v, float v1) {
                // The spin starts on every touch-down, even though the refresh bubble becomes
                // visible only on scroll or long press.
                bubbleRefreshImg.startAnimation(operatingAnim);
            }

            @Override
            public void onUp(float v, float v1) {
                // Lifting the finger undoes the swap made by onScroll or onLongPress.
                bubbleSearch.setVisibility(View.VISIBLE);
                bubbleRefresh.setVisibility(View.GONE);
                bubbleRefreshImg.clearAnimation();
            }

            @Override
            public void onMapStable() {

            }
        });
        //关闭缩放控件、旋转和倾斜手势
        UiSettings mAMapUiSetting = aMap.getUiSettings();
        // Zoom buttons are hidden; turning off rotate and tilt gestures keeps the map north-up and
        // flat.
        mAMapUiSetting.setZoomControlsEnabled(false);
        mAMapUiSetting.setRotateGesturesEnabled(false);
        mAMapUiSetting.setTiltGesturesEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search list returns result code 199 with poiLat and poiLng; moving the camera leads
        // to onCameraChangeFinish, which reloads stations if the new center is at least 1000 m
        // away and no station is selected.
        if (requestCode == REQUEST_SEARCH_PLACE_LIST_CODE && resultCode == 199) {
            //获取数据然后将地图移动到该位置
            double showLat = data.getDoubleExtra("poiLat", 0.0d);
            double showLng = data.getDoubleExtra("poiLng", 0.0d);
            final LatLng poiLatlng = new LatLng(showLat, showLng);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(poiLatlng));
        }
    }

    /**
     * Posts userId and the center coordinates as strings, and keeps the Cancelable so
     * onCameraChangeFinish and onDestroy can cancel a pending request.
     */
    private void getChargeStationData(double centerLat, double centerLng) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        // Concatenating with an empty string turns a double such as 116.397 into "116.397".
        params.put("lng", centerLng + "");
        params.put("lat", centerLat + "");
        chargeCancelable = HttpRequestManager.postRequestCancle(URLConstant.CHARGESTATION_LIST_DATA, params, new NetWorkCallBack<ChargingPileListEntity>(ChargingPileListEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorNo, String errorMsg) {
                // The refresh spin is stopped 350 ms after the response arrives.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mapRefreshImg.clearAnimation();
                    }
                }, 350);
                // A failed request removes every station marker, so stations from an earlier
                // response are not left on the map.
                clearAmapOverlay();
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(ChargingPileListEntity chargingPileListEntity) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mapRefreshImg.clearAnimation();
                    }
                }, 350);
                // The station list from the response is merged into the markers already on the
                // map.
                List<ChargingPileListEntity.Data.ChargingPileEntity> chargingPileEntities = chargingPileListEntity.getData().getStations();
                addChargingPileMarkers(chargingPileEntities);
            }
        });
    }

    /**
     * 添加定位小蓝点
     */
    private void addMarker(LatLng latlng) {
        // Only one location marker is created; MyHandler moves it later with setPosition.
        if (mLocMarker != null) {
            return;
        }
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.mylocation_img));
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        // A centered anchor puts the middle of the dot on the coordinate.
        options.anchor(0.5f, 0.5f);
        options.draggable(false);
        options.position(latlng);
        options.title(LOCATION_MARKER_FLAG);
        options.infoWindowEnable(false);
        mLocMarker = aMap.addMarker(options);
        // A non-clickable dot keeps taps on it away from the station selection in onMarkerClick.
        mLocMarker.setClickable(false);
    }

    /**
     * 添加定位小蓝点区域覆盖物
     *
     * @param latlng      位置
     * @param accuracyStr 半径
     */
    private void addCircle(LatLng latlng, double accuracyStr) {
        // The radius is in meters and comes from Constant.Location_Accuracy; the circle is created
        // once, and MyHandler then updates its center and radius.
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(ContextCompat.getColor(this, R.color.locaitonfillcolor));
        options.strokeColor(ContextCompat.getColor(this, R.color.locaitonstrokecolor));
        options.center(latlng);
        options.radius(accuracyStr);
        mCircle = aMap.addCircle(options);
    }

    //根据请求结果更新地图上的充电站标记
    private void addChargingPileMarkers(List<ChargingPileListEntity.Data.ChargingPileEntity> list) {
        //首先进行遍历看那些是存在当前的请求中的进行数据更新
        Iterator iterator = recordMapMarkers.iterator();
        while (iterator.hasNext()) {
            boolean isChange = false;
            Marker markerItem = (Marker) iterator.next();
            ChargingPileListEntity.Data.ChargingPileEntity markerItemeEntity = (ChargingPileListEntity.Data.ChargingPileEntity) markerItem.getObject();
            for (ChargingPileListEntity.Data.ChargingPileEntity requestItemEntity : list) {
                // A marker and a response entry are matched by getStatId; a match replaces the
                // marker's icon, position and stored entity with the new data.
                if (markerItemeEntity.getStatId() == requestItemEntity.getStatId()) {
                    // Example: acAble 0 and dcAble 0 gives the unused icon; acAble 0 and dcAble 2
                    // gives the usable icon.
                    if (requestItemEntity.getAcAbleNum() == 0 && requestItemEntity.getDcAbleNum() == 0) {
                        markerItem.setIcon(chargePileImageUnUse);
                    } else {
                        markerItem.setIcon(chargePileImageUse);
                    }
                    markerItem.setPosition(requestItemEntity.getPosition());
                    markerItem.setObject(requestItemEntity);
                    isChange = true;
                }
            }
            if (!isChange) { //当前点不包含在内则移除掉
                // A station missing from the new response is removed with an animation and dropped
                // through iterator.remove, which is the only way to shrink the list while
                // iterating over it.
                AnimationRemoveMarker animationRemoveMarker = new AnimationRemoveMarker(markerItem);
                animationRemoveMarker.removeMarker();
                iterator.remove();
            }
        }
        //然后在去查看那些数据是没有添加到里面的依次进行添加操作
        for (ChargingPileListEntity.Data.ChargingPileEntity entityItem : list) {
            boolean isNoAdd = false;
            for (Marker markItem : recordMapMarkers) {
                ChargingPileListEntity.Data.ChargingPileEntity entityItem2 = (ChargingPileListEntity.Data.ChargingPileEntity) markItem.getObject();
                if (entityItem.getStatId() == entityItem2.getStatId()) {
                    isNoAdd = true;
                }
            }
            if (!isNoAdd) { //需要进行添加
                final MarkerOptions options = new MarkerOptions();
                options.position(entityItem.getPosition());
                if (entityItem.getAcAbleNum() == 0 && entityItem.getDcAbleNum() == 0) {
                    options.icon(chargePileImageUnUse);
                } else {
                    options.icon(chargePileImageUse);
                }
                // Anchor (0.5, 1.0) puts the bottom center of the pin on the station coordinate.
                options.anchor(0.5f, 1.0f);
                Marker stationMarker = aMap.addMarker(options);
                // The entity is stored on the marker so the merge and the detail panel can read it
                // back with getObject.
                stationMarker.setObject(entityItem);
                // Each new marker plays the grow animation once as it appears.
                stationMarker.setAnimation(MyAnimationUtils.growAnim());
                stationMarker.startAnimation();
                recordMapMarkers.add(stationMarker);
            }
        }
    }

    /**
     * 详细显示充电站数据
     */
    private void chargePileDetailedInfoShow(ChargingPileListEntity.Data.ChargingPileEntity entity) {
        // recordLastMarker must be set first, which selectedMarkerRoute does; the navigation
        // target is taken from the marker position.
        getNaviEndLat = recordLastMarker.getPosition().latitude;
        getNaviEndLng = recordLastMarker.getPosition().longitude;
        getNaviEndPlace = entity.getAddress();
        // Straight-line distance in meters from the last known location in Constant to the
        // station.
        float distance = AMapUtils.calculateLineDistance(new LatLng(Constant.Location_Lat, Constant.Location_Lng), entity.getPosition());
        // Example: 2350 m shows numConvertStr(2.35) followed by "km"; 850.6 m shows "851m" with
        // the "####" pattern; exactly 1000 m takes the meter branch and shows "1000m".
        if (distance > 1000) {
            showChargeDistance.setText(CommonUtils.numConvertStr(distance / 1000) + "km");
        } else {
            DecimalFormat df = new DecimalFormat("####");
            showChargeDistance.setText(df.format(distance) + "m");
        }
        showChargeName.setText(entity.getStationName());
        showChargeAddress.setText(entity.getAddress());
        // DC counts fill the fast line and AC counts the slow line, each as free and total pile
        // counts.
        showChargeFastnum.setText("空闲" + entity.getDcAbleNum() + "/共" + entity.getDcNum() + "个");
        showChargeSlownum.setText("空闲" + entity.getAcAbleNum() + "/共" + entity.getAcNum() + "个");
    }

    /**
     * 详细显示充电站数据屏蔽
     */
    private void chargePileDetailedInfoHide() {
        // Undoes what selectedMarkerRoute shows and hides.
        showChargeinfototalbg.setVisibility(View.GONE);
        //恢复一些控件
        mapRefreshBtn.setVisibility(View.VISIBLE);
        mapLocationBtn.setVisibility(View.VISIBLE);
        mapCustomerServiceBtn.setVisibility(View.VISIBLE);
        bubbleSearchText.setText("搜索附近充电站");
        // The selected marker is made visible and then forgotten.
        if (recordLastMarker != null) {
            recordLastMarker.setVisible(true);
            recordLastMarker = null;
        }
        //改变导航信息
        getNaviEndLat = 0;
        getNaviEndLng = 0;
        getNaviEndPlace = "";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.seeChargePile_map_refreshBtn: //进行刷新充电站数据操作
                // The spin starts only when the network is connected, but the request is sent
                // either way.
                if (NetworkInfoManager.isNetConnected()) {//请求
                    if (operatingAnim != null) {
                        mapRefreshImg.startAnimation(operatingAnim);
                    }
                }
                // The current camera center is the query point; unlike onCameraChangeFinish this
                // path leaves recordLatLng unchanged, so the 1000 m check still measures from the
                // last camera-driven request.
                getChargeStationData(aMap.getCameraPosition().target.latitude, aMap.getCameraPosition().target.longitude);
                break;
            case R.id.seeChargePile_map_locationBtn: //地图定位自己的坐标
                final LatLng targetLatlng = new LatLng(Constant.Location_Lat, Constant.Location_Lng);
                // changeLatLng keeps the current zoom and only recenters the camera, which can
                // trigger a reload through onCameraChangeFinish.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(targetLatlng));
                break;
            case R.id.seeChargePile_map_customerServiceBtn: //客服按钮事件
                CommonUtils.showCustomerServicePhoneDialog(this);
                break;
            case R.id.seeChargePile_bubbleSearch: //进行附近充电站的搜索和到达
                searchMapNearestCar();
                break;
            case R.id.seeChargePile_goChargeBtn://进行导航到目的地位置
                // The chooser appears only if a map app is installed; the user's choice returns
                // through the three navigation callbacks.
                if (JumpMapControl.isInstallMapAPP(this)) {
                    MapSelectDialog mapSelectDialog = new MapSelectDialog(this);
                    mapSelectDialog.setOnMapSelectClickListener(this);
                    mapSelectDialog.show();
                } else {
                    ToastUtil.showShortCenter("您的手机没有地图APP,暂无法进行导航！");
                }
                break;
        }
    }

    @Override
    public void onGaodeNaviClick() {
        // Longitude is passed before latitude, both as strings; the Tencent variant below passes
        // the raw doubles.
        JumpMapControl.jumpGaodeMap(this, "", getNaviEndLng + "", getNaviEndLat + "", getNaviEndPlace, "0", false);
    }

    @Override
    public void onBaiduNaviClick() {
        JumpMapControl.jumpBaiduMap(this, "", getNaviEndLng + "", getNaviEndLat + "", getNaviEndPlace, "driving", false);
    }

    @Override
    public void onTencentNaviClick() {
        JumpMapControl.jumpQQMap(this, "", getNaviEndLng, getNaviEndLat, getNaviEndPlace, "drive", false);
    }

    /**
     * 改变地图时的回调
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * 改变地图回调完成后
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Reloading is skipped while a station is selected, so the zoom to the station does not
        // fetch new data and replace markers.
        if (isChangeStateMap) {
            // Example: an 800 m pan keeps the old data; a 1200 m pan cancels any pending request
            // and fetches for the new center.
            if (AMapUtils.calculateLineDistance(recordLatLng, cameraPosition.target) >= 1000) {
                if (chargeCancelable != null) {
                    chargeCancelable.cancel();
                    chargeCancelable = null;
                }
                getChargeStationData(cameraPosition.target.latitude, cameraPosition.target.longitude);
                // The reference point moves only when a fetch is made, so small pans add up: two
                // 600 m pans in one direction trigger a fetch on the second.
                recordLatLng = cameraPosition.target;
            }
        }
    }

    /**
     * 地图点击事件回调
     */
    @Override
    public void onMapClick(LatLng latLng) {
        //如果点在了地图进行地图恢复原来的状态
        if (clickMarkerPinLatlng != null && clickMarkerMapZoom != -1) {
            //进行地图缩放进行过渡
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clickMarkerPinLatlng, clickMarkerMapZoom), 400, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // The state is restored only after the 400 ms animation finishes; if the
                    // animation is cancelled, onCancel does nothing and the selection stays.
                    cancleSelectedMarler();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void onMapLoaded() {
        // The first tick runs at once and then every 8000 ms.
        timer.schedule(timerTask, 0, 8000);
    }

    /**
     * 取消选中的标记进行后续操作
     */
    private void cancleSelectedMarler() {
        // Re-enables reloading, hides the panel and clears the saved camera so the next selection
        // saves a fresh one.
        isChangeStateMap = true;
        chargePileDetailedInfoHide();
        //恢复状态设置为默认状态
        clickMarkerMapZoom = -1;
        clickMarkerPinLatlng = null;
    }

    @Override
    public boolean onMarkerClick(final Marker finalMarker) {
        //如果当前选中的之前已经选择则还是需要进行退出掉面板然后再去入选择新的充电站信息
        if (clickMarkerMapZoom != -1 && clickMarkerPinLatlng != null) {
            //进行地图缩放进行过渡
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clickMarkerPinLatlng, clickMarkerMapZoom), 400, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // When switching stations, the camera first returns to the saved view and the
                    // state is cleared, so the view saved for the new station is the one from
                    // before any selection.
                    cancleSelectedMarler();
                    selectedMarkerRoute(finalMarker);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // With nothing selected, the tapped station is selected at once.
            selectedMarkerRoute(finalMarker);
        }
        // Returning true consumes the tap, so AMap's default marker handling does not run.
        return true;
    }

    /**
     * 响应点击点之后的选择点
     */
    private void selectedMarkerRoute(Marker selectedMarker) {
        // The camera is saved only when nothing is saved yet, so a chain of selections keeps the
        // original view to return to.
        if (clickMarkerMapZoom == -1 || clickMarkerPinLatlng == null) {
            //记录当前缩放尺寸
            clickMarkerMapZoom = aMap.getCameraPosition().zoom;
            //记录当前地图地点
            clickMarkerPinLatlng = aMap.getCameraPosition().target;
        }
        // Reloading is turned off before the zoom animation so the camera change it causes does
        // not trigger a fetch.
        isChangeStateMap = false;
        recordLastMarker = selectedMarker;
        showChargeinfototalbg.setVisibility(View.VISIBLE);
        mapRefreshBtn.setVisibility(View.GONE);
        mapLocationBtn.setVisibility(View.GONE);
        mapCustomerServiceBtn.setVisibility(View.GONE);
        selectedMarker.setVisible(true);
        bubbleSearchText.setText("当前充电站可用");
        // Zoom level 16 centered on the station.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedMarker.getPosition(), 16f));
        // The cast relies on every clickable marker carrying a station entity, which
        // addChargingPileMarkers stores; the location dot is not clickable.
        chargePileDetailedInfoShow((ChargingPileListEntity.Data.ChargingPileEntity) selectedMarker.getObject());
    }

    /**
     * 清理所有地图上的图标
     */
    private void clearAmapOverlay() {
        // Markers are removed at once, without the removal animation the merge uses.
        if (recordMapMarkers.size() > 0) {
            for (int i = 0; i < recordMapMarkers.size(); i++) {
                recordMapMarkers.get(i).remove();
            }
            recordMapMarkers.clear();
        }
    }

    /**
     * 框选中地图屏幕中的点进行定位最近的点
     */
    private void searchMapNearestCar() {
        // The screen markers include the location dot, which is removed by its title so it cannot
        // be picked as a station.
        List<Marker> chargingPileVisableMarker = aMap.getMapScreenMarkers();
        for (int i = 0; i < chargingPileVisableMarker.size(); i++) {
            String markerTitle = chargingPileVisableMarker.get(i).getTitle();
            if (!TextUtils.isEmpty(markerTitle) && markerTitle.equals(LOCATION_MARKER_FLAG)) {
                chargingPileVisableMarker.remove(i);
            }
        }
        if (chargingPileVisableMarker.size() > 0) {
            // The station nearest the camera center by straight-line distance is picked; because
            // the test is strict, a tie keeps the lower index, so distances 500, 300 and 300 pick
            // index 1.
            int recordDisIndex = 0;
            LatLng mapTargetLatlng = aMap.getCameraPosition().target;
            double minDistance = AMapUtils.calculateLineDistance(mapTargetLatlng, chargingPileVisableMarker.get(recordDisIndex).getPosition());
            for (int i = 0; i < chargingPileVisableMarker.size(); i++) {
                double calDis = AMapUtils.calculateLineDistance(mapTargetLatlng, chargingPileVisableMarker.get(i).getPosition());
                if (calDis < minDistance) {
                    minDistance = calDis;
                    recordDisIndex = i;
                }
            }
            Marker targetMarker = chargingPileVisableMarker.get(recordDisIndex);
            // selectedMarkerRoute sets these same two fields again.
            isChangeStateMap = false;
            recordLastMarker = targetMarker;
            selectedMarkerRoute(targetMarker);
        } else { //提示当前范围内没有可用的充电站
            // With no station on screen, reloading stays enabled and only a message is shown.
            isChangeStateMap = true;
            ToastUtil.showShortCenter("附近暂无充电站");
        }
    }

    /**
     * Opens the place search; the chosen point comes back through onActivityResult.
     */
    public void onTitleImgRightClick(View view) {
        Intent searPlaceIntent = new Intent(this, Act_SearchPoiList.class);
        startActivityForResult(searPlaceIntent, REQUEST_SEARCH_PLACE_LIST_CODE);
    }

    public void onTitleImgBackClick(View view) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // With the panel open and a saved camera, Back animates to the saved view, deselects and
        // is consumed; otherwise the activity handles it as usual.
        if (showChargeinfototalbg.getVisibility() == View.VISIBLE) {
            //如果点在了地图进行地图恢复原来的状态
            if (clickMarkerPinLatlng != null && clickMarkerMapZoom != -1) {
                //进行地图缩放进行过渡
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clickMarkerPinLatlng, clickMarkerMapZoom), 400, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        cancleSelectedMarler();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Teardown cancels the pending station request, stops the sensor helper and the timer, and
        // drops queued ticks so no tick touches the map after it is destroyed.
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy();
        if (chargeCancelable != null) {
            chargeCancelable.cancel();
            chargeCancelable = null;
        }
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            // Clearing the current marker drops the helper's reference to the location dot.
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Removes 1321 messages that the timer queued before it was cancelled.
        myHandler.removeMessages(1321);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mMapView.onResume();
        // The helper exists only until onDestroy sets it to null, hence the check.
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mMapView.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Created with the activity on the main thread, so the timer's messages are handled on the
     * main thread.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * A static class holding a WeakReference keeps queued messages from holding on to a finished
     * activity.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Act_SeeChargePile> mActivity;

        public MyHandler(Act_SeeChargePile activity) {
            mActivity = new WeakReference<Act_SeeChargePile>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Act_SeeChargePile aimActivity = mActivity.get();
            // If the activity has already been collected, the message is ignored.
            if (aimActivity == null) {
                return;
            } else {
                switch (msg.what) {
                    case 1321: //定时更新定位
                        final LatLng targetLatlng = new LatLng(Constant.Location_Lat, Constant.Location_Lng);
                        // On the first tick the flag is set at once, then the circle and dot are
                        // drawn, the dot is handed to the sensor helper, the camera zooms to 16,
                        // and stations are requested around the device.
                        if (!aimActivity.isFirstLoc) {
                            aimActivity.isFirstLoc = true;
                            aimActivity.addCircle(targetLatlng, Constant.Location_Accuracy);
                            aimActivity.addMarker(targetLatlng);
                            aimActivity.mSensorHelper.setCurrentMarker(aimActivity.mLocMarker);
                            aimActivity.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetLatlng, 16f));
                            //进行充电站数据下载
                            aimActivity.getChargeStationData(Constant.Location_Lat, Constant.Location_Lng);
                            // The reference point is set before the zoom animation ends, so the
                            // onCameraChangeFinish it triggers measures about 0 m and makes no
                            // second fetch.
                            aimActivity.recordLatLng = new LatLng(Constant.Location_Lat, Constant.Location_Lng);
                        } else {
                            // Later ticks move the circle and dot to the latest location in
                            // Constant and resize the circle to the latest accuracy.
                            aimActivity.mCircle.setCenter(targetLatlng);
                            aimActivity.mCircle.setRadius(Constant.Location_Accuracy);
                            aimActivity.mLocMarker.setPosition(targetLatlng);
                        }
                        break;
                }
            }
        }

    }
}
