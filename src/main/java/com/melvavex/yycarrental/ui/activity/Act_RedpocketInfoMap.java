/*
 * Shows the return areas and the RedPocketInfo details for one car on an AMap map. onCreate reads
 * carId and redPocketInfo from the intent, binds the views and sets up the map. Once the map
 * finishes loading, onMapLoaded posts carId and the user id to fetch return areas; the success
 * callback stores three style settings, moves the camera, draws a polygon per region and fills the
 * red-pocket panel. Tapping a charge marker swaps that panel for the area's fee panel and saves
 * the prior camera, and tapping the map restores the camera and swaps the panels back. MapView
 * lifecycle calls are forwarded from the activity's own lifecycle.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.lxj.xpopup.XPopup;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpMapControl;
import com.melvavex.yycarrental.entity.BackAreaSettingEntity;
import com.melvavex.yycarrental.entity.ChargeBackAreaMarkerObj;
import com.melvavex.yycarrental.entity.ChargeBackAreaSettingEntity;
import com.melvavex.yycarrental.entity.NoBackAreaSettingEntity;
import com.melvavex.yycarrental.entity.OpenedCityListEntity;
import com.melvavex.yycarrental.entity.OperationAreaListEntity;
import com.melvavex.yycarrental.entity.RedPocketInfoEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.JsonUtils;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.MapSelectDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.MyAnimationUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 描述：查看具体某个还车的红包信息地图
 */
public class Act_RedpocketInfoMap extends BaseActivity implements AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, MapSelectDialog.OnMapSelectClickListener {

    //待还车,传进来的参数
    private int carId = -1;//待还车的carId
    /**
     * Required extra: onMapLoaded refuses to fetch without it, and the multi-region branch and the
     * navigation callbacks dereference it.
     */
    private RedPocketInfoEntity.Data.RedPocketInfo redPocketInfo = null;//待还车的红包信息

    /**
     * Set only when the response holds exactly one region; stays null otherwise, and the
     * navigation button then shows a toast instead of the map chooser.
     */
    private LatLng singleBackAreaLatLng = null;//单个待还车的还车区域中心坐标点
    private LinearLayout showRedPocketInfoTotalbg;//显示具体还车区域下的红包详细信息
    private ImageView showRedPocketNaviBtn;//显示具体还车区域下的红包导航地图
    private TextView showRedPocketPrice;//显示具体还车区域下的红包金额
    private TextView showRedPocketBackTime;//显示具体还车区域下的红包还车时间
    private TextView showRedPocketBackPlace;//显示具体还车区域下的红包还车地点
    private LinearLayout showChargeBackAreaInfoTotalbg;//显示单个具体还车区域下的其他还车区域详细信息
    private TextView showChargeBackAreaName;//显示单个具体还车区域下的其他还车区域名
    private TextView showChargeBackAreaNaviBtn;//显示单个具体还车区域的还车区域导航地图
    private TextView showChargeBackAreaModeText;//显示单个具体还车区域的还车区域计费模式
    private TextView showChargeBackAreaFeescale;//显示单个具体还车区域的还车区域费用
    private TextView showChargeBackAreaChargePileNum;//显示单个具体还车区域的还车区域充电桩数量
    private BitmapDescriptor chargeBackAreaImage = null;//指针的图标
    private LoadingDialog loadingDialog = null;

    /**
     * Together with clickMarkerMapZoom, a null here means no marker view is open; both are set on
     * a marker tap and cleared together in chargeBackAreaDetailedInfoHide.
     */
    private LatLng clickMarkerPinLatlng = null;//点击标注点前的地图中心坐标,用来还原地图状态
    private float clickMarkerMapZoom = -1f;//点击标注点前的地图缩放级别,用来还原地图状态

    private MapView mMapView = null;//地图容器
    private AMap aMap = null;//地图控制器

    //还车区域样式配置
    private BackAreaSettingEntity backAreaSettingEntity = null;//普通可还车区域的APP样式信息
    /**
     * Each style entity stays null until the fetch succeeds, and while null its draw method skips
     * drawing entirely.
     */
    private NoBackAreaSettingEntity noBackAreaSettingEntity = null;//禁止还车区域的APP样式信息
    private ChargeBackAreaSettingEntity chargeBackAreaSettingEntity = null;//收费还车点坐标APP样式信息

    /**
     * Uses findViewById, so it must run after onCreate sets the content view.
     */
    private void initViews() {
        ((TextView) (findViewById(R.id.titleBar_title))).setText("红包信息");
        // Handed to the network callback through getDialog during the fetch.
        loadingDialog = new LoadingDialog(this);
        //获取标注图标
        chargeBackAreaImage = BitmapDescriptorFactory.fromResource(R.mipmap.map_backarea_charge_img);

        //具体还车区域下的红包详细信息
        showRedPocketInfoTotalbg = findViewById(R.id.redpocketInfoMap_redPocketInfoShowTotalBg);
        // Only this button opens navigation; the fee panel's own navigation button is always
        // hidden.
        showRedPocketNaviBtn = findViewById(R.id.redpocketInfo_naviBtn);
        showRedPocketPrice = findViewById(R.id.redpocketInfo_redPocPrice);
        showRedPocketBackTime = findViewById(R.id.redpocketInfo_backCarTime);
        showRedPocketBackPlace = findViewById(R.id.redpocketInfo_backCarPlace);

        //单个具体还车区域下的其他还车区域详细信息
        showChargeBackAreaInfoTotalbg = findViewById(R.id.redpocketInfoMap_chargeBackAreaInfoShowTotalBg);
        showChargeBackAreaName = findViewById(R.id.chargeBackAreaInfo_name);
        showChargeBackAreaNaviBtn = findViewById(R.id.chargeBackAreaInfo_naviBtn);
        showChargeBackAreaModeText = findViewById(R.id.chargeBackAreaInfo_chargingModeText);
        showChargeBackAreaFeescale = findViewById(R.id.chargeBackAreaInfo_feeScale);
        showChargeBackAreaChargePileNum = findViewById(R.id.chargeBackAreaInfo_chargePileNum);

        //显示导航
        showRedPocketNaviBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No single target exists before the response arrives, or when it holds zero or
                // several regions.
                if (singleBackAreaLatLng != null) {
                    // The chooser reports the picked app back through onGaodeNaviClick,
                    // onBaiduNaviClick or onTencentNaviClick on this activity.
                    if (JumpMapControl.isInstallMapAPP(Act_RedpocketInfoMap.this)) {
                        MapSelectDialog mapSelectDialog = new MapSelectDialog(Act_RedpocketInfoMap.this);
                        mapSelectDialog.setOnMapSelectClickListener(Act_RedpocketInfoMap.this);
                        mapSelectDialog.show();
                    } else {
                        ToastUtil.showShortCenter("您的手机没有地图APP,暂无法进行导航");
                    }
                } else {
                    ToastUtil.showShortCenter("暂无法进行导航");
                }
            }
        });
    }

    private void initMap(Bundle savedInstanceState) {
        // Privacy flags are pushed to the SDK before the MapView is looked up and created.
        MapsInitializer.updatePrivacyShow(this, true, AccountManager.getInstance().isShowYInsi());
        MapsInitializer.updatePrivacyAgree(this, AccountManager.getInstance().isShowYInsi());
        mMapView = (MapView) findViewById(R.id.redpocketInfoMap_mapView);
        // The MapView must receive onCreate with the saved state; later lifecycle calls are
        // forwarded in onResume, onPause and onDestroy.
        mMapView.onCreate(savedInstanceState);
        //初始化地图控制器
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Registering this listener is what starts the data fetch, so the request never runs
        // before the map has loaded.
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        //隐藏缩放键和关闭旋转、倾斜手势
        UiSettings uiSettings = aMap.getUiSettings();
        // Zoom buttons are hidden and rotate and tilt are disabled, so the map stays flat and
        // north-up.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and initMap look up their views.
        setContentViewAndDarkTheme(R.layout.activity_redpocket_info_map);
        if (getIntent() != null) {
            Bundle mBundle = getIntent().getExtras();
            if (mBundle != null) {
                // The -1 default marks a missing car id, which onMapLoaded rejects.
                carId = mBundle.getInt("carId", -1);
                redPocketInfo = mBundle.getParcelable("redPocketInfo");
            }
        }
        initViews();
        initMap(savedInstanceState);
    }

    /**
     * 添加可还车区域
     *
     * @param regionBorder 注意:添加还车区域,必须是border数组的点大于2个点,绘制的是一个面
     */
    private void addCanReturnArea(List<OperationAreaListEntity.Data.OperationAreaEntity.BorderEntity> regionBorder) {
        // Without style settings the area is not drawn at all.
        if (backAreaSettingEntity != null) {
            //提供通用的设置样式（线宽、线颜色、填充色）接口
            PolygonOptions polygonOptions = new PolygonOptions();
            //描绘线宽
            polygonOptions.strokeWidth(backAreaSettingEntity.getBorderWidth());
            //描绘颜色，此方法接受一个 int 值，设置透明度。
            // 为了使用方便，提供 android.graphics.Color 中的 alpha和填充颜色合起来的int值
            int[] borderColor = backAreaSettingEntity.getBorderColor();
            // Border alpha is fixed at 255 (opaque), while fill alpha comes from settings, e.g.
            // opacity 80 with color [0,128,255] gives a translucent blue fill.
            polygonOptions.strokeColor(Color.argb(255, borderColor[0], borderColor[1], borderColor[2]));
            //填充颜色，此方法接受一个 int 值，设置透明度。为了使用方便，提供 android.graphics.Color 中的 alpha和填充颜色值合起来的int值
            int[] fillColor = backAreaSettingEntity.getMaskColor();
            polygonOptions.fillColor(Color.argb(backAreaSettingEntity.getMaskOpacity(),
                    fillColor[0], fillColor[1], fillColor[2]));
            //控制多边形覆盖物的前后关系，可还车区域层级设置为0
            polygonOptions.zIndex(0);
            //将每个坐标点自定义多边形
            for (int i = 0; i < regionBorder.size(); i++) {
                // Vertices are added in list order, and the polygon closes from the last point
                // back to the first.
                polygonOptions.add(regionBorder.get(i).getOperationLatLng());
            }
            //添加一个多边形
            aMap.addPolygon(polygonOptions);
        }
    }

    /**
     * 添加不可还车区域
     *
     * @param regionBorder 注意:添加还车区域,必须是border数组的点大于2个点,绘制的是一个面
     */
    private void addNoReturnArea(List<OperationAreaListEntity.Data.OperationAreaEntity.BorderEntity> regionBorder) {
        // Same drawing as addCanReturnArea, but with the no-return style and zIndex 1, so it
        // covers ordinary return areas where they overlap.
        if (noBackAreaSettingEntity != null) {
            //提供通用的设置样式（线宽、线颜色、填充色）接口
            PolygonOptions polygonOptions = new PolygonOptions();
            //描绘线宽
            polygonOptions.strokeWidth(noBackAreaSettingEntity.getBorderWidth());
            //描绘颜色，此方法接受一个 int 值，设置透明度。
            // 为了使用方便，提供 android.graphics.Color 中的 alpha和填充颜色合起来的int值
            int[] borderColor = noBackAreaSettingEntity.getBorderColor();
            polygonOptions.strokeColor(Color.argb(255, borderColor[0], borderColor[1], borderColor[2]));
            //填充颜色，此方法接受一个 int 值，设置透明度。为了使用方便，提供 android.graphics.Color 中的 alpha和填充颜色值合起来的int值
            int[] fillColor = noBackAreaSettingEntity.getMaskColor();
            polygonOptions.fillColor(Color.argb(noBackAreaSettingEntity.getMaskOpacity(),
                    fillColor[0], fillColor[1], fillColor[2]));
            //控制多边形覆盖物的前后关系，禁止还车区域层级设置为1
            polygonOptions.zIndex(1);
            //将每个坐标点自定义多边形
            for (int i = 0; i < regionBorder.size(); i++) {
                polygonOptions.add(regionBorder.get(i).getOperationLatLng());
            }
            //添加一个多边形
            aMap.addPolygon(polygonOptions);
        }
    }

    /**
     * 添加可还车区域以及收费还车点坐标
     *
     * @param operationAreaEntity 注意:添加还车区域,必须是border数组的点大于2个点,绘制的是一个面
     */
    private void addChargeCanReturnAreaAndMarker(OperationAreaListEntity.Data.OperationAreaEntity operationAreaEntity) {
        // Both the style settings and the region are required, and the caller's size check
        // guarantees more than two border points.
        if (chargeBackAreaSettingEntity != null && operationAreaEntity != null) {
            //提供通用的设置样式（线宽、线颜色、填充色）接口
            PolygonOptions polygonOptions = new PolygonOptions();
            //描绘线宽
            polygonOptions.strokeWidth(chargeBackAreaSettingEntity.getBorderWidth());
            //描绘颜色，此方法接受一个 int 值，设置透明度。
            // 为了使用方便，提供 android.graphics.Color 中的 alpha和填充颜色合起来的int值
            int[] borderColor = chargeBackAreaSettingEntity.getBorderColor();
            polygonOptions.strokeColor(Color.argb(255, borderColor[0], borderColor[1], borderColor[2]));
            //填充颜色，此方法接受一个 int 值，设置透明度。为了使用方便，提供 android.graphics.Color 中的 alpha和填充颜色值合起来的int值
            int[] fillColor = chargeBackAreaSettingEntity.getMaskColor();
            // zIndex 2 puts charge areas above both other kinds where polygons overlap.
            polygonOptions.fillColor(Color.argb(chargeBackAreaSettingEntity.getMaskOpacity(), fillColor[0], fillColor[1],
                    fillColor[2]));
            //控制多边形覆盖物的前后关系，收费还车区域层级设置为2
            polygonOptions.zIndex(2);
            //获取多边形的点集合
            List<OperationAreaListEntity.Data.OperationAreaEntity.BorderEntity> regionBorder = operationAreaEntity.getRegionBorder();
            //将每个坐标点自定义多边形
            for (int i = 0; i < regionBorder.size(); i++) {
                polygonOptions.add(regionBorder.get(i).getOperationLatLng());
            }
            //添加一个多边形
            Polygon polygon = aMap.addPolygon(polygonOptions);
            //自定义标注点
            MarkerOptions markerOptions = new MarkerOptions();
            //有指定的多边形坐标点就使用指定的多边形坐标点为中心,没有的话,就根据多边形中心点计算的算法结果为中心
            if (operationAreaEntity.getOperationAreaCenterPoint() != null) {
                markerOptions.position(operationAreaEntity.getOperationAreaCenterPoint());
            } else {
                //根据多边形的坐标点集合，获取中心点坐标,如果该点在多边形内,就用该中心点作为指针坐标,如果该中心点是V字形区域,位于多边形外,那么就用第一个点作为中心点
                LatLng polygonCenterPoint = CommonUtils.getCenterOfGravityPoint(regionBorder);
                if (polygon.contains(polygonCenterPoint)) {
                    markerOptions.position(polygonCenterPoint);
                } else {
                    //使用第一个点作为中心点
                    markerOptions.position(regionBorder.get(0).getOperationLatLng());
                }
            }
            markerOptions.icon(chargeBackAreaImage);
            // The anchor sits at the horizontal center and 90% down the icon, so the icon's lower
            // tip points at the position.
            markerOptions.anchor(0.5f, 0.9f);
            //标记中心点的指针
            Marker marker = aMap.addMarker(markerOptions);
            //设置marker点上携带的信息
            marker.setObject(new ChargeBackAreaMarkerObj(operationAreaEntity.getRegionName(), operationAreaEntity.getIsFree(),
                    operationAreaEntity.getBackFee(), operationAreaEntity.getChargingPileNum()));
            //设置Maker动画效果
            marker.setAnimation(MyAnimationUtils.growAnim());
            // Each marker plays the grow animation once as it is added.
            marker.startAnimation();
        }
    }


    /**
     * 获取还车区域的数据接口
     */
    private void getBackAreaData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        // carId is sent as a string; onMapLoaded only calls this when carId is not -1.
        params.put("carId", "" + carId);

        // The callback type parses the response body into OperationAreaListEntity before doSuccess
        // runs.
        HttpRequestManager.postRequest(URLConstant.CARID_GET_BACEAREA, params, new NetWorkCallBack<OperationAreaListEntity>(OperationAreaListEntity.class) {

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int error_code, String show_msg, String server_msg) {
                // On failure, nothing is drawn and redPocketInfoDetailedInfoShow is not called.
                ToastUtil.showShortCenter(server_msg);
            }

            @Override
            public void doSuccess(OperationAreaListEntity operationAreaListEntity) {
                //获取普通可还车区域的APP样式信息
                if (!TextUtils.isEmpty(operationAreaListEntity.getData().getBackAreaSetting())) {
                    backAreaSettingEntity = JsonUtils.parseBackAreaBeanFromJson(operationAreaListEntity.getData().getBackAreaSetting(),
                            BackAreaSettingEntity.class);
                } else {
                    backAreaSettingEntity = new BackAreaSettingEntity();
                }
                //获取禁止还车区域的APP样式信息
                if (!TextUtils.isEmpty(operationAreaListEntity.getData().getNoBackAreaSetting())) {
                    noBackAreaSettingEntity = JsonUtils.parseNoBackAreaBeanFromJson(operationAreaListEntity.getData().getNoBackAreaSetting(),
                            NoBackAreaSettingEntity.class);
                } else {
                    noBackAreaSettingEntity = new NoBackAreaSettingEntity();
                }
                //获取收费还车点坐标APP样式信息
                if (!TextUtils.isEmpty(operationAreaListEntity.getData().getChargeAreaSetting())) {
                    chargeBackAreaSettingEntity = JsonUtils.parseChargeBackAreaBeanFromJson(operationAreaListEntity.getData().getChargeAreaSetting(),
                            ChargeBackAreaSettingEntity.class);
                } else {
                    chargeBackAreaSettingEntity = new ChargeBackAreaSettingEntity();
                }

                // This list is used without a null check; an empty list goes to the else branch
                // below.
                List<OperationAreaListEntity.Data.OperationAreaEntity> runCityRegionList = operationAreaListEntity.getData().getRunCityRegionList();
                if (runCityRegionList.size() > 0) {

                    // With exactly one region, its center is the navigation target, using the
                    // given center point or else the border centroid.
                    if (runCityRegionList.size() == 1) {
                        //只有唯一一个区域，就显示唯一的详细区域导航
                        if (runCityRegionList.get(0).getOperationAreaCenterPoint() != null) {
                            //如果有指定的多边形坐标点就使用指定的多边形坐标点
                            singleBackAreaLatLng = runCityRegionList.get(0).getOperationAreaCenterPoint();
                        } else {
                            //根据多边形中心点计算的算法结果
                            singleBackAreaLatLng = CommonUtils.getCenterOfGravityPoint(runCityRegionList.get(0).getRegionBorder());
                        }
                        //更改地图显示位置,和缩放级别
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(singleBackAreaLatLng, 12f));
                        showRedPocketNaviBtn.setVisibility(View.VISIBLE);
                    } else {
                        // With several regions there is no single target, so navigation is hidden
                        // and the camera is placed by city instead.
                        showRedPocketNaviBtn.setVisibility(View.GONE);
                        //根据红包的目的城市定位地图,没有城市信息时使用第一个区域的中心点
                        boolean cityFound = false;
                        // The shared opened-city list is matched by adcode against the red
                        // pocket's destination area code. The loop does not break, so if several
                        // cities match, the last one sets the camera.
                        if (Constant.openedCityList != null && !TextUtils.isEmpty(redPocketInfo.getToAreaCode())) {
                            for (OpenedCityListEntity.Data.OpenedCityEntity openedCityEntity : Constant.openedCityList) {
                                if (redPocketInfo.getToAreaCode().equals(openedCityEntity.getAdcode())) {
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                            new LatLng(openedCityEntity.getLatitude(), openedCityEntity.getLongitude()), 12f));
                                    cityFound = true;
                                }
                            }
                        }
                        // This fallback uses the first region's centroid without checking that it
                        // lies inside the region.
                        if (!cityFound) {
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CommonUtils.getCenterOfGravityPoint(
                                    runCityRegionList.get(0).getRegionBorder()), 12f));
                        }
                    }
                    //遍历区域,按区域类型绘制地图区域
                    for (int i = 0; i < runCityRegionList.size(); i++) {
                        //注意:添加还车区域,必须是border数组的点大于2个点,绘制的是一个面
                        if (runCityRegionList.get(i).getRegionBorder().size() > 2) {
                            //绘制多边形
                            if (runCityRegionList.get(i).getRegionType() == 1) {
                                //绘制可还车区域以及收费还车点坐标
                                if (runCityRegionList.get(i).getIsFree() == 1) {
                                    addChargeCanReturnAreaAndMarker(runCityRegionList.get(i));
                                } else {
                                    //绘制普通可还车区域
                                    addCanReturnArea(runCityRegionList.get(i).getRegionBorder());
                                }
                            } else {
                                //地图上绘制禁止还车区域
                                addNoReturnArea(runCityRegionList.get(i).getRegionBorder());
                            }
                        }
                    }
                } else {
                    //隐藏导航按钮
                    showRedPocketNaviBtn.setVisibility(View.GONE);
                    //没有可还车区域,提示用户
                    ToastUtil.showShortCenter("暂无还车区域");
                }

                // The red-pocket panel is filled after drawing, even when no regions came back.
                redPocketInfoDetailedInfoShow();
            }
        });
    }

    /**
     * 显示具体还车区域下的红包详细信息
     */
    private void redPocketInfoDetailedInfoShow() {
        // A null redPocketInfo hides the panel instead of showing empty fields.
        if (redPocketInfo != null) {
            //具体还车区域下的红包详细信息
            showRedPocketPrice.setText(hintToOrangeColorExplain(
                    "本单红包金额", CommonUtils.doubleAutoConverStr(redPocketInfo.getRedBagAmount()) + "元"));
            // Built by the shared three-part helper from a prefix, the valid end time and a
            // suffix.
            showRedPocketBackTime.setText(CommonUtils.hintToBlueColorExplain(
                    "1.在", redPocketInfo.getValidEndTime(), "之前还车"));
            showRedPocketBackPlace.setText("2.还车地：" + redPocketInfo.getBackAddress());
            showRedPocketInfoTotalbg.setVisibility(View.VISIBLE);
        } else {
            showRedPocketInfoTotalbg.setVisibility(View.GONE);
        }
    }

    /**
     * Called on every marker tap, so only one of the two panels is visible at a time.
     */
    private void redPocketInfoDetailedInfoHide() {
        //隐藏具体还车区域下的红包详细信息
        showRedPocketInfoTotalbg.setVisibility(View.GONE);
    }

    /**
     * 显示单个具体还车区域下的其他还车区域详细信息
     */
    private void chargeBackAreaDetailedInfoShow(ChargeBackAreaMarkerObj chargeBackAreaMarkerObj) {
        //保存点击标注点前的地图状态,用来还原地图
        clickMarkerMapZoom = aMap.getCameraPosition().zoom;
        clickMarkerPinLatlng = aMap.getCameraPosition().target;
        //显示单个具体还车区域下的其他还车区域详细信息
        showChargeBackAreaNaviBtn.setVisibility(View.GONE);
        showChargeBackAreaName.setText(chargeBackAreaMarkerObj.getRegionName());
        // isFee 1 shows 收费 on red with the converted fee; any other value shows 免费 on green with
        // 0元.
        if (chargeBackAreaMarkerObj.getIsFee() == 1) {
            showChargeBackAreaModeText.setText("收费");
            showChargeBackAreaModeText.setBackgroundResource(R.drawable.redsolid_corner3_shape);
            showChargeBackAreaFeescale.setText(CommonUtils.doubleAutoConverStr(chargeBackAreaMarkerObj.getBackFee()) + "元");
        } else {
            showChargeBackAreaModeText.setText("免费");
            showChargeBackAreaModeText.setBackgroundResource(R.drawable.greensolid_corner3_shape);
            showChargeBackAreaFeescale.setText("0元");
        }
        // The pile count is shown as given, followed by 个.
        showChargeBackAreaChargePileNum.setText(chargeBackAreaMarkerObj.getChargingPileNum() + "个");
        showChargeBackAreaInfoTotalbg.setVisibility(View.VISIBLE);
    }

    private void chargeBackAreaDetailedInfoHide() {
        //隐藏收费还车区域的详细信息
        showChargeBackAreaInfoTotalbg.setVisibility(View.GONE);
        //清除保存的点击标注点前的地图状态
        clickMarkerMapZoom = -1f;
        clickMarkerPinLatlng = null;
    }

    /**
     * 给用户提示：获取基础数据失败的弹窗
     */
    private void showNoGetBaseInfoDialog() {
        // The dialog's confirm action finishes the activity, so the screen cannot stay open
        // without its required extras.
        new XPopup.Builder(this)
                .asConfirm("温馨提示", "获取红包信息失败，请重试", () -> finish())
                .show();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        //判断是否有缓存的Marker，如果为true,就还原点击Marker前的状态
        if (clickMarkerMapZoom != -1 && clickMarkerPinLatlng != null) {
            // The panels swap only in onFinish after the 400 ms animation; if the animation is
            // cancelled, the fee panel and the saved state remain.
            aMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(clickMarkerPinLatlng, clickMarkerMapZoom),
                    400,
                    new AMap.CancelableCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onFinish() {
                            //隐藏收费还车区域详情,显示红包详情
                            chargeBackAreaDetailedInfoHide();
                            redPocketInfoDetailedInfoShow();
                        }
                    });
        }
    }

    @Override
    public void onMapLoaded() {
        // Both extras must be present; otherwise the fetch is skipped and the failure dialog is
        // shown.
        if (carId != -1 && redPocketInfo != null) {
            getBackAreaData();
        } else {
            showNoGetBaseInfoDialog();
        }
    }

    /**
     * Example: at zoom 12 the user taps marker A, which saves (center, 12) and zooms to 14 on A.
     * Tapping marker B then animates back to (center, 12), clears and re-saves that view, and
     * zooms to B. The saved state therefore always stays the original overview.
     */
    @Override
    public boolean onMarkerClick(Marker clickMaker) {
        // 隐藏具体还车区域下的红包详细信息
        redPocketInfoDetailedInfoHide();
        // 已经有点击之前的Marker点坐标数据了
        if (clickMarkerPinLatlng != null && clickMarkerMapZoom != -1) {
            // Restores the pre-marker view first, so the next save records the overview rather
            // than the previous marker's close-up.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clickMarkerPinLatlng, clickMarkerMapZoom), 400, new AMap.CancelableCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    //隐藏所有详情
                    chargeBackAreaDetailedInfoHide();
                    //显示点击Marker的详情
                    chargeBackAreaDetailedInfoShow((ChargeBackAreaMarkerObj) clickMaker.getObject());
                    //定位到Marker点
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clickMaker.getPosition(), 14f));
                }
            });
        } else {
            //显示点击Marker的详情
            chargeBackAreaDetailedInfoShow((ChargeBackAreaMarkerObj) clickMaker.getObject());
            //定位到Marker点
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clickMaker.getPosition(), 14f));
        }
        //返回true,拦截地图默认的点击处理
        return true;
    }

    public void onTitleBackClick(View v) {
        // Closes the screen; the map is torn down in onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the MapView, which was created in initMap.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps map rendering in step with the activity's resume state.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses map rendering while the activity is paused.
        mMapView.onPause();
    }

    @Override
    public void onGaodeNaviClick() {
        //定位到具体的点
        JumpMapControl.jumpGaodeMap(this, "", singleBackAreaLatLng.longitude + "", singleBackAreaLatLng.latitude + "", redPocketInfo.getBackAddress(), "0", false);
    }

    @Override
    public void onBaiduNaviClick() {
        //定位到具体的点
        JumpMapControl.jumpBaiduMap(this, "", singleBackAreaLatLng.longitude + "", singleBackAreaLatLng.latitude + "", redPocketInfo.getBackAddress(), "driving", false);
    }

    @Override
    public void onTencentNaviClick() {
        //定位到具体的点
        JumpMapControl.jumpQQMap(this, "", singleBackAreaLatLng.longitude, singleBackAreaLatLng.latitude, redPocketInfo.getBackAddress(), "drive", false);
    }

    /**
     * 功能描述：用橙色突出显示第二段文字
     *
     * @return 带橙色文字的字符串
     */
    private SpannableStringBuilder hintToOrangeColorExplain(String explain1, String waringString) {
        // The highlighted part starts where explain1 ends. For example, explain1 "abc" (length 3)
        // with waringString "de" (length 2) colors indices 3 to 5.
        SpannableStringBuilder spannableStringBuilder
                = new SpannableStringBuilder(explain1 + waringString);
        // SPAN_EXCLUSIVE_INCLUSIVE means text later inserted at the end of the span also takes the
        // orange color.
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.myorange)),
                explain1.length(),
                explain1.length() + waringString.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }
}
