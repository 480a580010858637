/*
 * Shows the return areas for one car on an AMap map, plus a pulsing-free user location dot, and a
 * detail panel for whichever area marker is tapped. onCreate reads the car id and builds views and
 * the map; once the map reports loaded, a Timer starts refreshing the location overlay every 8
 * seconds and, if a car id was given, a POST request fetches the areas. The success callback
 * clears the previously drawn polygons and markers, parses the two style settings, and sends each
 * qualifying region to the free or charge drawing method, which both record their overlays in the
 * shared lists. Marker taps fill the panel and swap out the floating buttons; map taps and the
 * back key close it again.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpMapControl;
import com.melvavex.yycarrental.entity.BackAreaSettingEntity;
import com.melvavex.yycarrental.entity.ChargeBackAreaMarkerObj;
import com.melvavex.yycarrental.entity.ChargeBackAreaSettingEntity;
import com.melvavex.yycarrental.entity.OperationAreaListEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.JsonUtils;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.network.NetworkInfoManager;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.MapSelectDialog;
import com.melvavex.yycarrental.ui.widget.ShadowLayout;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.MyAnimationUtils;
import com.melvavex.yycarrental.utils.SensorEventHelper;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.melvavex.yycarrental.network.URLConstant;

/*
 * 还车区域查看界面类
 */
public class Act_SeeBackArea extends BaseActivity implements AMap.OnMapLoadedListener, View.OnClickListener,
        AMap.OnMarkerClickListener, AMap.OnMapClickListener {
    /**
     * Used as the title of the location marker, which lets it be told apart from area markers by
     * title.
     */
    public static final String LOCATION_MARKER_FLAG = "myLocationMarkerFlag";
    /**
     * -1 means no car id arrived in the intent extras; with it, neither the initial load nor the
     * refresh button sends the area request.
     */
    private int carId = -1;
    private MapView mMapView = null;
    private AMap aMap = null;
    private SensorEventHelper mSensorHelper;
    /**
     * False until the first timer tick has created the circle and marker; later ticks only move
     * them, so they depend on that first tick having run.
     */
    private boolean isFirstLoc = false;
    private Marker mLocMarker;
    private Circle mCircle;
    private LoadingDialog loadingDialog = null;
    private ShadowLayout ivRefreshbtn;
    private ImageView ivRefreshimg;
    private ShadowLayout mylocationbtn;
    private ShadowLayout map_kefubtn;
    private Animation operatingAnim = null;
    private BitmapDescriptor noChargeBackAreaImage = null;
    private BitmapDescriptor chargeBackAreaImage = null;
    private LinearLayout showChargeBackAreaInfoTotalbg;
    private TextView showChargeBackAreaName;
    private TextView showChargeBackAreaNaviBtn;
    private TextView showChargeBackAreaModeText;
    private TextView showChargeBackAreaFeescale;
    private TextView showChargeBackAreaChargePileNum;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private BackAreaSettingEntity backAreaSettingEntity = null;
    private ChargeBackAreaSettingEntity chargeBackAreaSettingEntity = null;
    /**
     * Every polygon and marker drawn for the areas is kept here so the next successful response
     * can remove them before redrawing, instead of stacking duplicates on each refresh.
     */
    private List<Polygon> runAreaPolygonList = new ArrayList<>();
    private List<Marker> runAreaMarkerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_see_backarea);
        // Without extras carId keeps -1 and the screen shows only the map and location.
        if (getIntent() != null && getIntent().getExtras() != null) {
            carId = getIntent().getExtras().getInt("carId", -1);
        }
        initViews();
        initmap(savedInstanceState);
    }

    /* 初始化布局视图*/
    private void initViews() {
        TextView tvTitle = findViewById(R.id.titleBar_title);
        tvTitle.setText("查看还车区域");
        loadingDialog = new LoadingDialog(this);
        //还车区的图标
        noChargeBackAreaImage = BitmapDescriptorFactory.fromResource(R.mipmap.map_backarea_charge_img);
        chargeBackAreaImage = BitmapDescriptorFactory.fromResource(R.mipmap.map_backarea_charge_img);
        /*方向传感器初始化*/
        mSensorHelper = new SensorEventHelper(this);
        // Registered here once; onPause and onResume then unregister and re-register it as the
        // activity leaves and returns to the foreground.
        mSensorHelper.registerSensorListener();
        /*刷新等btn初始化*/
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.img_rotate_anim);
        operatingAnim.setInterpolator(new LinearInterpolator());

        ivRefreshbtn = findViewById(R.id.seeBackArea_map_refresh_btn);
        ivRefreshbtn.setOnClickListener(this);
        ivRefreshimg = findViewById(R.id.seeBackArea_map_refresh_img);
        mylocationbtn = findViewById(R.id.seeBackArea_map_location_btn);
        mylocationbtn.setOnClickListener(this);
        map_kefubtn = findViewById(R.id.seeBackArea_map_kefu_btn);
        map_kefubtn.setOnClickListener(this);
        /*订单还车区信息btn显示的initViews*/
        showChargeBackAreaInfoTotalbg = findViewById(R.id.seeBackArea_chargeBackAreaInfoShowTotalbg);
        showChargeBackAreaName = findViewById(R.id.chargeBackAreaInfo_name);
        showChargeBackAreaNaviBtn = findViewById(R.id.chargeBackAreaInfo_naviBtn);
        showChargeBackAreaModeText = findViewById(R.id.chargeBackAreaInfo_chargingModeText);
        showChargeBackAreaFeescale = findViewById(R.id.chargeBackAreaInfo_feeScale);
        showChargeBackAreaChargePileNum = findViewById(R.id.chargeBackAreaInfo_chargePileNum);
        // Created here but only scheduled from onMapLoaded, so aMap is ready before the task
        // touches it.
        timer = new Timer();
        /*定时来移动小蓝点*/
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick can already be queued when the activity is destroyed; this stops
                        // it touching a map that has been torn down.
                        if (isDestroyed()) {
                            return;
                        }
                        LatLng currentLatlng = new LatLng(Constant.Location_Lat, Constant.Location_Lng);
                        // First tick: creates the accuracy circle and the dot, hands the dot to
                        // the sensor helper so it can rotate it, and zooms to level 14 on the
                        // user.
                        if (!isFirstLoc) {
                            isFirstLoc = true;
                            addCircle(currentLatlng, Constant.Location_Accuracy);
                            addMarker(currentLatlng);
                            mSensorHelper.setCurrentMarker(mLocMarker);
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatlng, 14f));
                        } else {
                            // Later ticks reuse the objects made on the first tick and move them
                            // to the latest values in Constant.
                            mCircle.setCenter(currentLatlng);
                            mCircle.setRadius(Constant.Location_Accuracy);
                            mLocMarker.setPosition(currentLatlng);
                        }
                    }
                });
            }
        };
    }

    /* 初始化地图模块*/
    private void initmap(Bundle savedInstanceState) {
        // The consent flags from AccountManager are handed to the map SDK before the MapView is
        // created from the layout.
        MapsInitializer.updatePrivacyShow(this, true, AccountManager.getInstance().isShowYInsi());
        MapsInitializer.updatePrivacyAgree(this, AccountManager.getInstance().isShowYInsi());

        /*地图操作*/
        mMapView = findViewById(R.id.seeBackArea_mapView);
        // MapView needs the activity lifecycle forwarded to it; onCreate here is matched by
        // onResume, onPause, onSaveInstanceState and onDestroy below.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        UiSettings mUiSettings = aMap.getUiSettings();
        // Zoom buttons are hidden and rotate and tilt gestures are off, so the map stays flat and
        // north-up.
        mUiSettings.setZoomControlsEnabled(false);// 设置缩放按钮
        mUiSettings.setRotateGesturesEnabled(false);// 设置是否可以通过手势旋转地图
        mUiSettings.setTiltGesturesEnabled(false);// 设置是否可以通过手势倾斜地图
    }

    /*地图加载完成的回调*/
    @Override
    public void onMapLoaded() {
        // Delay 0 gives an immediate first tick that places the location overlay; after that it
        // repeats every 8000 ms.
        timer.schedule(timerTask, 0, 8000);
        if (carId != -1) {
            //请求网络获取并显示还车区域
            getOperationAreaData();
        }
    }

    /* 非收费还车区的绘制*/
    private void addCanReturnArea(OperationAreaListEntity.Data.OperationAreaEntity operEntity) {
        // Both the style settings and the region are required; the settings stay null until the
        // first successful response.
        if (backAreaSettingEntity == null || operEntity == null) {
            return;
        }
        PolygonOptions canRetPO = new PolygonOptions();
        canRetPO.strokeWidth(backAreaSettingEntity.getBorderWidth());
        int[] canRetnBorderClr = backAreaSettingEntity.getBorderColor();
        // Border colour array holds red, green and blue; alpha is fixed at 255 so borders are
        // fully opaque.
        canRetPO.strokeColor(Color.argb(255, canRetnBorderClr[0], canRetnBorderClr[1], canRetnBorderClr[2]));
        int[] canRetMaskClr = backAreaSettingEntity.getMaskColor();
        int canRetMaskOpacity = backAreaSettingEntity.getMaskOpacity();
        // Mask opacity becomes the alpha channel, so it is read on a 0-255 scale; for example 76
        // with colour {0,128,255} gives a fill at roughly 30% opacity.
        canRetPO.fillColor(Color.argb(canRetMaskOpacity, canRetMaskClr[0], canRetMaskClr[1], canRetMaskClr[2]));
        // Free areas sit at z-index 0, below charge areas at 2, so where the two overlap the
        // charge area is drawn on top.
        canRetPO.zIndex(0.0f);
        List<OperationAreaListEntity.Data.OperationAreaEntity.BorderEntity> canRetBorder = operEntity.getRegionBorder();
        for (int i = 0; i < canRetBorder.size(); i++) {
            canRetPO.add(canRetBorder.get(i).getOperationLatLng());
        }
        // The polygon is added first because its contains() is needed below to check the computed
        // center point.
        Polygon polygon = aMap.addPolygon(canRetPO);
        runAreaPolygonList.add(polygon);
        MarkerOptions canRetMO = new MarkerOptions();
        // A center point from the server wins; only when it is absent is a position computed from
        // the border.
        if (operEntity.getOperationAreaCenterPoint() != null) {
            canRetMO.position(operEntity.getOperationAreaCenterPoint());
        } else {
            LatLng canRetCenterLL = CommonUtils.getCenterOfGravityPoint(canRetBorder);
            // The centroid of a concave shape such as a U or L can fall outside the shape, so it
            // is used only when it lies inside the polygon.
            if (polygon.contains(canRetCenterLL)) {
                canRetMO.position(canRetCenterLL);
            } else {
                Log.w("calPointNoContains", "noFeeAreaName=>" + operEntity.getRegionName());
                // Fallback puts the marker on the first border vertex, which is always on the
                // area's edge; the log names the region for checking its data.
                canRetMO.position(canRetBorder.get(0).getOperationLatLng());
            }
        }
        canRetMO.icon(noChargeBackAreaImage);
        // Anchor 0.5, 0.9 places the point near the icon's bottom center on the position, so the
        // pin appears to stand on the spot.
        canRetMO.anchor(0.5f, 0.9f);
        Marker noFeeAreaMarker = aMap.addMarker(canRetMO);
        // The attached object carries name, fee flag, fee and pile count; backAreaDetailedInfoShow
        // later reads it back from the tapped marker.
        noFeeAreaMarker.setObject(new ChargeBackAreaMarkerObj(operEntity.getRegionName(), operEntity.getIsFree(), operEntity.getBackFee(), operEntity.getChargingPileNum()));
        noFeeAreaMarker.setAnimation(MyAnimationUtils.growAnim());
        noFeeAreaMarker.startAnimation();
        runAreaMarkerList.add(noFeeAreaMarker);
    }

    /* 收费还车区的绘制*/
    private void addChargeCanReturnAreaAndMarker(OperationAreaListEntity.Data.OperationAreaEntity operEntity) {
        // Same steps as addCanReturnArea but using the charge-area style settings, icon and a
        // higher z-index.
        if (chargeBackAreaSettingEntity == null || operEntity == null) {
            return;
        }
        PolygonOptions chargeRetPO = new PolygonOptions();
        chargeRetPO.strokeWidth(chargeBackAreaSettingEntity.getBorderWidth());
        int[] chargeRetnBorderClr = chargeBackAreaSettingEntity.getBorderColor();
        chargeRetPO.strokeColor(Color.argb(255, chargeRetnBorderClr[0], chargeRetnBorderClr[1], chargeRetnBorderClr[2]));
        int[] chargeRetMaskClr = chargeBackAreaSettingEntity.getMaskColor();
        int chargeRetMaskOpacity = chargeBackAreaSettingEntity.getMaskOpacity();
        chargeRetPO.fillColor(Color.argb(chargeRetMaskOpacity, chargeRetMaskClr[0], chargeRetMaskClr[1], chargeRetMaskClr[2]));
        // z-index 2 keeps charge areas above free areas (0).
        chargeRetPO.zIndex(2f);
        List<OperationAreaListEntity.Data.OperationAreaEntity.BorderEntity> borderList = operEntity.getRegionBorder();
        for (int i = 0; i < borderList.size(); i++) {
            chargeRetPO.add(borderList.get(i).getOperationLatLng());
        }
        Polygon polygon2 = aMap.addPolygon(chargeRetPO);
        runAreaPolygonList.add(polygon2);
        MarkerOptions chargeRetMO = new MarkerOptions();
        if (operEntity.getOperationAreaCenterPoint() != null) {
            chargeRetMO.position(operEntity.getOperationAreaCenterPoint());
        } else {
            LatLng canRetCenterLL = CommonUtils.getCenterOfGravityPoint(borderList);
            if (polygon2.contains(canRetCenterLL)) {
                chargeRetMO.position(canRetCenterLL);
            } else {
                Log.w("calPointNoContains", "feeAreaName=>" + operEntity.getRegionName());
                chargeRetMO.position(borderList.get(0).getOperationLatLng());
            }
        }
        chargeRetMO.icon(chargeBackAreaImage);
        chargeRetMO.anchor(0.5f, 0.9f);
        Marker feeAreaMarker = aMap.addMarker(chargeRetMO);
        feeAreaMarker.setObject(new ChargeBackAreaMarkerObj(operEntity.getRegionName(), operEntity.getIsFree(), operEntity.getBackFee(), operEntity.getChargingPileNum()));
        feeAreaMarker.setAnimation(MyAnimationUtils.growAnim());
        feeAreaMarker.startAnimation();
        runAreaMarkerList.add(feeAreaMarker);
    }
    // 当用户点击到还车区附近marker时要显示还车区名称和费用
    private void backAreaDetailedInfoShow(final Marker selectMarker) {
        // Returns early for a null marker and for markers with no attached object, such as the
        // location dot.
        if (selectMarker == null)
            return;
        // The cast assumes every object attached to a marker here is a ChargeBackAreaMarkerObj,
        // which holds for both drawing methods.
        final ChargeBackAreaMarkerObj chargeBackAreaMarkerObj = (ChargeBackAreaMarkerObj) selectMarker.getObject();
        if (chargeBackAreaMarkerObj == null)
            return;
        showChargeBackAreaNaviBtn.setVisibility(View.VISIBLE);//导航显示
        showChargeBackAreaName.setText(chargeBackAreaMarkerObj.getRegionName());
        // A fee flag of 1 shows the charged label, red badge and formatted fee; any other value
        // shows free and a fee of 0.
        if (chargeBackAreaMarkerObj.getIsFee() == 1) {
            showChargeBackAreaModeText.setText("收费");
            showChargeBackAreaModeText.setBackgroundResource(R.drawable.redsolid_corner3_shape);
            showChargeBackAreaFeescale.setText(CommonUtils.doubleAutoConverStr(chargeBackAreaMarkerObj.getBackFee()) + "元");
        } else {
            showChargeBackAreaModeText.setText("免费");
            showChargeBackAreaModeText.setBackgroundResource(R.drawable.greensolid_corner3_shape);
            showChargeBackAreaFeescale.setText("0元");
        }
        showChargeBackAreaChargePileNum.setText(chargeBackAreaMarkerObj.getChargingPileNum() + "个");
        showChargeBackAreaInfoTotalbg.setVisibility(View.VISIBLE);
        // The three floating buttons are hidden while the panel is open; backAreaDetailedInfoHide
        // restores them.
        ivRefreshbtn.setVisibility(View.GONE);
        mylocationbtn.setVisibility(View.GONE);
        map_kefubtn.setVisibility(View.GONE);
        // A new listener is set on every show, so the navigate button always targets the most
        // recently tapped marker.
        showChargeBackAreaNaviBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no supported map app is installed, a toast is shown instead of the selection
                // dialog.
                if (JumpMapControl.isInstallMapAPP(Act_SeeBackArea.this)) {
                    MapSelectDialog mapSelectDialog = new MapSelectDialog(Act_SeeBackArea.this);
                    mapSelectDialog.setOnMapSelectClickListener(new MapSelectDialog.OnMapSelectClickListener() {
                        @Override
                        public void onGaodeNaviClick() {
                            // Gaode and Baidu take longitude and latitude as strings, longitude
                            // first; the destination name is the region name.
                            JumpMapControl.jumpGaodeMap(Act_SeeBackArea.this, "", selectMarker.getPosition().longitude + "", selectMarker.getPosition().latitude + "", chargeBackAreaMarkerObj.getRegionName(), "0", false);
                        }

                        @Override
                        public void onBaiduNaviClick() {
                            JumpMapControl.jumpBaiduMap(Act_SeeBackArea.this, "", selectMarker.getPosition().longitude + "", selectMarker.getPosition().latitude + "", chargeBackAreaMarkerObj.getRegionName(), "driving", false);
                        }

                        @Override
                        public void onTencentNaviClick() {
                            // The Tencent call takes the same coordinates as doubles rather than
                            // strings.
                            JumpMapControl.jumpQQMap(Act_SeeBackArea.this, "", selectMarker.getPosition().longitude, selectMarker.getPosition().latitude, chargeBackAreaMarkerObj.getRegionName(), "drive", false);
                        }
                    });
                    mapSelectDialog.show();
                } else {
                    ToastUtil.showShortCenter("您的手机没有地图APP,暂无法进行导航！");
                }
            }
        });
    }

    // 信息小窗口的隐藏
    private void backAreaDetailedInfoHide() {
        // Reverses backAreaDetailedInfoShow: panel gone, floating buttons back.
        showChargeBackAreaInfoTotalbg.setVisibility(View.GONE);
        ivRefreshbtn.setVisibility(View.VISIBLE);
        mylocationbtn.setVisibility(View.VISIBLE);
        map_kefubtn.setVisibility(View.VISIBLE);
    }

    /*获取还车区域信息*/
    private void getOperationAreaData() {
        // The request sends the logged-in user id and the car id as a string; loadingDialog is
        // returned from getDialog for the callback to use.
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("userId", AccountManager.getInstance().getUserId());
        paramsMap.put("carId", carId + "");
        HttpRequestManager.postRequest(URLConstant.CARID_GET_BACEAREA, paramsMap, new NetWorkCallBack<OperationAreaListEntity>(OperationAreaListEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorNo, String errorMsg) {
                // Both callbacks stop the refresh spin 350 ms later rather than at once, so a fast
                // reply still shows a brief spin.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        ivRefreshimg.clearAnimation();
                    }
                }, 350);
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(OperationAreaListEntity returnObj) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        ivRefreshimg.clearAnimation();
                    }
                }, 350);
                // Old overlays are removed from the map and the lists emptied before anything new
                // is drawn.
                if (runAreaPolygonList != null && runAreaPolygonList.size() > 0) {
                    for (Polygon polygon : runAreaPolygonList) {
                        polygon.remove();
                    }
                    runAreaPolygonList.clear();
                }
                if (runAreaMarkerList != null && runAreaMarkerList.size() > 0) {
                    for (Marker marker : runAreaMarkerList) {
                        marker.remove();
                    }
                    runAreaMarkerList.clear();
                }
                // An empty settings string yields a default entity, so the drawing methods' null
                // checks pass and areas are still drawn with default styles.
                if (!TextUtils.isEmpty(returnObj.getData().getBackAreaSetting())) {
                    backAreaSettingEntity = JsonUtils.parseBackAreaBeanFromJson(returnObj.getData().getBackAreaSetting(), BackAreaSettingEntity.class);
                } else {
                    backAreaSettingEntity = new BackAreaSettingEntity();
                }
                if (!TextUtils.isEmpty(returnObj.getData().getChargeAreaSetting())) {
                    chargeBackAreaSettingEntity = JsonUtils.parseChargeBackAreaBeanFromJson(returnObj.getData().getChargeAreaSetting(), ChargeBackAreaSettingEntity.class);
                } else {
                    chargeBackAreaSettingEntity = new ChargeBackAreaSettingEntity();
                }
                List<OperationAreaListEntity.Data.OperationAreaEntity> runCityRegionList = returnObj.getData().getRunCityRegionList();
                // An empty region list produces a toast saying the area has no return zones;
                // nothing else is drawn.
                if (runCityRegionList.size() > 0) {
                    for (int i = 0; i < runCityRegionList.size(); i++) {
                        // Only regions of type 1 with at least three border points are drawn,
                        // since fewer points cannot form a polygon.
                        if (runCityRegionList.get(i).getRegionBorder().size() > 2 && runCityRegionList.get(i).getRegionType() == 1) {
                            // When getIsFree returns 1 the region is drawn as a charge area,
                            // otherwise as a free area.
                            if (runCityRegionList.get(i).getIsFree() == 1) {
                                //收费
                                addChargeCanReturnAreaAndMarker(runCityRegionList.get(i));
                            } else {
                                // 免费
                                addCanReturnArea(runCityRegionList.get(i));
                            }
                        }
                    }
                } else {
                    ToastUtil.showShortCenter("该地区暂无还车区域");
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seeBackArea_map_refresh_btn:
                // With no car id the refresh button does nothing.
                if (carId != -1) {
                    // The spin starts only when the network is up, but the request is sent either
                    // way; its callbacks clear the spin.
                    if (NetworkInfoManager.isNetConnected()) {
                        if (operatingAnim != null) {
                            ivRefreshimg.startAnimation(operatingAnim);
                        }
                    }
                    //重新获取网络数据
                    getOperationAreaData();
                }
                break;
            case R.id.seeBackArea_map_location_btn:
                // Pans to the last location in Constant while keeping the current zoom.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Constant.Location_Lat, Constant.Location_Lng)));
                break;
            case R.id.seeBackArea_map_kefu_btn:
                CommonUtils.showCustomerServicePhoneDialog(this);
                break;
        }
    }

    /**
     * 添加本地坐标marker
     */
    private void addMarker(LatLng latlng) {
        // Creates the dot only once; later moves go through setPosition in the timer task.
        if (mLocMarker != null)
            return;
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.mylocation_img));
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.anchor(0.5f, 0.5f);
        options.draggable(false);
        options.position(latlng);
        options.title(LOCATION_MARKER_FLAG);
        options.infoWindowEnable(false);//不显示信息窗口
        mLocMarker = aMap.addMarker(options);
        // Made unclickable so tapping the dot does not reach onMarkerClick.
        mLocMarker.setClickable(false);
    }

    /**
     * 添加本地圆
     */
    private void addCircle(LatLng latlng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        // Circle radius is the location accuracy in meters passed by the timer task.
        int chragePileLocationCircleClr = ContextCompat.getColor(this, R.color.locaitonfillcolor);
        options.fillColor(chragePileLocationCircleClr);
        options.strokeColor(ContextCompat.getColor(this, R.color.locaitonstrokecolor));
        options.center(latlng);
        options.radius(radius);
        mCircle = aMap.addCircle(options);
    }

    /**
     * 地图标题back按钮监听事件
     */
    public void onTitleBackClick(View view) {
        finish();
    }

    /**
     * 生命周期的方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks; a tick already posted is caught by the
        // isDestroyed check in the task.
        mMapView.onDestroy();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sensor listening resumes with the activity and stops in onPause, so the dot is rotated
        // only while visible.
        mMapView.onResume();
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map restore its state through the bundle passed to mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 地图点击的回调
     *
     * @param latLng
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map closes the panel if it is open.
        if (showChargeBackAreaInfoTotalbg.getVisibility() == View.VISIBLE) {
            backAreaDetailedInfoHide();
        }
    }

    /**
     * marker点击的回调
     *
     * @param marker
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The panel is closed first so its buttons and text are reset before the tapped marker's
        // data fills it.
        if (showChargeBackAreaInfoTotalbg.getVisibility() == View.VISIBLE) {
            backAreaDetailedInfoHide();
        }
        backAreaDetailedInfoShow(marker);
        // Zooms to level 18 on the marker, closer than the initial 14 used for the user location.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
        // Returning true consumes the tap so the map does not run its own default marker handling.
        return true;
    }

    /**
     * 物理返回键监听事件
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open panel; only when it is closed does it leave the screen.
        if (showChargeBackAreaInfoTotalbg.getVisibility() == View.VISIBLE) {
            backAreaDetailedInfoHide();
        } else {
            super.onBackPressed();
        }
    }
}
