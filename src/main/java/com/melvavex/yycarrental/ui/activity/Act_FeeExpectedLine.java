/*
 * Shows a precomputed driving route on an AMap map and keeps a location marker and accuracy circle
 * on the device's position, with a button that hands the trip to an installed map app. onCreate
 * reads the route, both endpoints and a summary text from the intent extras. initViews then builds
 * the views and a repeating task, and initmap creates the map. Only when the map reports loaded
 * does onMapLoaded start that task and draw the route. The task reads the shared
 * Constant.Location_* fields, so the position shown is whatever other code last stored there, and
 * the lifecycle methods forward each state change to the MapView and the sensor helper.
 */
package com.melvavex.yycarrental.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpMapControl;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.MapSelectDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.SensorEventHelper;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 车辆路线
 */

public class Act_FeeExpectedLine extends BaseActivity implements AMap.OnMapLoadedListener {
    /**
     * Used as the title of the location marker built in addMarker.
     */
    public static final String LOCATION_MARKER_FLAG = "myLocationMarkerFlag";

    private MapView mMapView = null;
    private AMap aMap = null;
    private Marker mLocMarker;
    private SensorEventHelper mSensorHelper;
    private Circle mCircle;
    /**
     * Stays false until the first timer run on the main thread creates mCircle and mLocMarker;
     * later runs move those two objects instead of adding new ones.
     */
    private boolean isFirstLoc = false;
    /**
     * Created in initViews, scheduled in onMapLoaded, cancelled and cleared in onDestroy.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;

    private TextView showInfoTopName, showInfoTopCalculationText;
    private LinearLayout showInfoTopbg, showInfoTopNaviBtn;

    /**
     * Route endpoints from the intent extras; a coordinate of exactly 0 counts as missing
     * everywhere below, since 0 is also the default when an extra is absent.
     */
    private double startLocationLat = 0, startLocationLng = 0;
    private String startLocationSec = "";
    private double endLocationLat = 0, endLocationLng = 0;
    private String endLocationSec = "";
    /**
     * When this is null, onMapLoaded only centres the camera on the current location and leaves
     * the top info bar as the layout set it.
     */
    private DrivePath drivePath = null;
    /**
     * Shown as is in the top bar; it is not computed here from drivePath.
     */
    private String timeAndDistanceSec = "";
    private BitmapDescriptor lineStartLocationImg = null, lineEndLocationImg = null;

    private void initViews() {
        TextView title = findViewById(R.id.titleBar_title);
        title.setText("车辆路线");

        // Loaded once here and reused by the start and end markers in onMapLoaded.
        lineStartLocationImg = BitmapDescriptorFactory.fromResource(R.mipmap.car_line_start_img);
        lineEndLocationImg = BitmapDescriptorFactory.fromResource(R.mipmap.car_line_end_img);

        // Registered here and again in each onResume, and unregistered in onPause; it receives the
        // marker to rotate only after the first timer run.
        mSensorHelper = new SensorEventHelper(this);
        mSensorHelper.registerSensorListener();

        showInfoTopbg = findViewById(R.id.feeExpected_carLine_TopView);
        showInfoTopName = findViewById(R.id.carInfoTop_placeName);
        showInfoTopCalculationText = findViewById(R.id.carInfoTop_calculationText);
        showInfoTopNaviBtn = findViewById(R.id.carInfoTop_naviBtn);
        showInfoTopNaviBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs a map app on the device and all four endpoint coordinates
                // non-zero; each failed check shows its own toast.
                if (JumpMapControl.isInstallMapAPP(Act_FeeExpectedLine.this)) {
                    if (startLocationLat != 0 && startLocationLng != 0 && endLocationLat != 0 && endLocationLng != 0) {
                        // Blank names fall back to fixed labels so each target app always gets a
                        // non-empty name.
                        final String startLocationStr = TextUtils.isEmpty(startLocationSec) ? "出发地" : startLocationSec;
                        final String endLocationStr = TextUtils.isEmpty(endLocationSec) ? "目的地" : endLocationSec;
                        MapSelectDialog mapSelectDialog = new MapSelectDialog(Act_FeeExpectedLine.this);
                        mapSelectDialog.setOnMapSelectClickListener(new MapSelectDialog.OnMapSelectClickListener() {
                            @Override
                            public void onGaodeNaviClick() {
                                // Each handler builds only the origin part of the query in that
                                // app's own parameter format; the destination is passed
                                // separately, longitude before latitude.
                                String params = "&slat=" + startLocationLat + "&slon=" + startLocationLng + "&sname=" + startLocationStr;
                                JumpMapControl.jumpGaodeMap(Act_FeeExpectedLine.this, params, "" + endLocationLng, "" + endLocationLat, endLocationStr, "0", false);
                            }

                            @Override
                            public void onBaiduNaviClick() {
                                // The origin is written as latitude,longitude with the name after
                                // a pipe character.
                                String params = "&origin=latlng:" + startLocationLat + "," + startLocationLng + "|name:" + startLocationStr;
                                JumpMapControl.jumpBaiduMap(Act_FeeExpectedLine.this, params, "" + endLocationLng, "" + endLocationLat, endLocationStr, "driving", false);
                            }

                            @Override
                            public void onTencentNaviClick() {
                                // Here the name comes before the coordinate pair, the reverse of
                                // the other two handlers.
                                String params = "&from=" + startLocationStr + "&fromcoord=" + startLocationLat + "," + startLocationLng;
                                JumpMapControl.jumpQQMap(Act_FeeExpectedLine.this, params, endLocationLng, endLocationLat, endLocationStr, "drive", false);
                            }
                        });
                        mapSelectDialog.show();
                    } else {
                        ToastUtil.showShortCenter("未获取到起始点");
                    }
                } else {
                    ToastUtil.showShortCenter("您的手机没有地图APP,暂无法进行导航！");
                }
            }
        });

        timer = new Timer();
        // The Timer's thread hands each run to the main thread, which draws on the map and re-reads
        // the shared location fields; a run that comes after onDestroy draws nothing.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        // Read fresh on each run, so each update shows the latest stored fix and
                        // accuracy radius.
                        LatLng latLng = new LatLng(Constant.Location_Lat, Constant.Location_Lng);
                        if (!isFirstLoc) {//首次定位并画圈
                            isFirstLoc = true;
                            addCircle(latLng, Constant.Location_Accuracy);//添加定位精度圆
                            addMarker(latLng);//添加定位图标
                            mSensorHelper.setCurrentMarker(mLocMarker);//定位图标旋转
                        } else {
                            // Relies on the first run having created mCircle and mLocMarker, so
                            // these objects are moved instead of being added again.
                            mCircle.setCenter(latLng);
                            mCircle.setRadius(Constant.Location_Accuracy);
                            mLocMarker.setPosition(latLng);
                        }
                    }
                });
            }
        };
    }

    private void initmap(Bundle savedInstanceState) {

        // Both privacy flags take the same stored setting and are set before the MapView is
        // created and its map is fetched.
        MapsInitializer.updatePrivacyShow(this, true, AccountManager.getInstance().isShowYInsi());
        MapsInitializer.updatePrivacyAgree(this, AccountManager.getInstance().isShowYInsi());
        mMapView = (MapView) findViewById(R.id.feeExpected_carLine_mapView);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写

        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Drawing waits for this callback, so no overlay or camera move happens before the map is
        // ready.
        aMap.setOnMapLoadedListener(this);
        // Zoom buttons, rotation and tilt are off, which keeps a flat view that only pans and
        // zooms by gesture.
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_fee_expected_line);

        // Missing extras leave every field at its declared default: null route, zero coordinates
        // and empty strings.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                drivePath = bundle.getParcelable("drivePath");
                startLocationLat = bundle.getDouble("startLocationLat", 0);
                startLocationLng = bundle.getDouble("startLocationLng", 0);
                startLocationSec = bundle.getString("startLocationSec", "");
                endLocationLat = bundle.getDouble("endLocationLat", 0);
                endLocationLng = bundle.getDouble("endLocationLng", 0);
                endLocationSec = bundle.getString("endLocationSec", "");
                timeAndDistanceSec = bundle.getString("timeAndDistanceSec", "");
            }
        }

        // initViews must run first: onMapLoaded uses the timer, task, icons and views that it
        // creates.
        initViews();
        initmap(savedInstanceState);
    }

    @Override
    public void onMapLoaded() {
        // The first run is immediate, then one every 8000 ms on the Timer thread.
        timer.schedule(timerTask, 0, 8000);

        if (drivePath != null) {
            // A blank name or summary shows as three dashes.
            showInfoTopName.setText(TextUtils.isEmpty(endLocationSec) ? "---" : endLocationSec);
            showInfoTopCalculationText.setText(!TextUtils.isEmpty(timeAndDistanceSec) ? timeAndDistanceSec : "---");

            // Each endpoint marker is added only when both of its coordinates are non-zero; the
            // anchor (0.5, 0.9) sets the point near the icon's bottom centre on the coordinate.
            if (startLocationLat != 0 && startLocationLng != 0) {
                MarkerOptions option_startOrEnd = new MarkerOptions();
                option_startOrEnd.position(new LatLng(startLocationLat, startLocationLng));
                option_startOrEnd.icon(lineStartLocationImg);
                option_startOrEnd.zIndex(0.1f);
                option_startOrEnd.anchor(0.5f, 0.9f);
                Marker marker_startOrEnd = aMap.addMarker(option_startOrEnd);
                marker_startOrEnd.setClickable(false);
            }

            if (endLocationLat != 0 && endLocationLng != 0) {
                MarkerOptions option_startOrEnd = new MarkerOptions();
                option_startOrEnd.position(new LatLng(endLocationLat, endLocationLng));
                option_startOrEnd.icon(lineEndLocationImg);
                option_startOrEnd.zIndex(0.1f);
                option_startOrEnd.anchor(0.5f, 0.9f);
                Marker marker_startOrEnd = aMap.addMarker(option_startOrEnd);
                marker_startOrEnd.setClickable(false);
            }

            /* 处理地图上实时路线 */
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(ContextCompat.getColor(this, R.color.themeblue)).width(CommonUtils.dp2px(this, 5));
            // Points from every step are appended in step order, giving one continuous line for
            // the whole path.
            for (int i = 0; i < drivePath.getSteps().size(); i++) {
                DriveStep driveStep = drivePath.getSteps().get(i);
                polylineOptions.addAll(CommonUtils.convertArrList(driveStep.getPolyline()));
            }
            aMap.addPolyline(polylineOptions);

            LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
            // The bounds cover the route's points only; the endpoint markers are not added to
            // them.
            for (int i = 0; i < polylineOptions.getPoints().size(); i++) {
                latLngBounds.include(polylineOptions.getPoints().get(i));
            }
            LatLngBounds bounds = latLngBounds.build();
            // Padding is left and right 30 dp, top the info bar's bottom edge plus 50 dp, bottom
            // 50 dp, so the route sits below the bar; for example a bar bottom of 200 px and a 50
            // dp value of 150 px give a top padding of 350 px.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, CommonUtils.dp2px(this, 30), CommonUtils.dp2px(this, 30), showInfoTopbg.getBottom() + CommonUtils.dp2px(this, 50), CommonUtils.dp2px(this, 50)));

            // The bar is revealed only when a route was drawn.
            showInfoTopbg.setVisibility(View.VISIBLE);
        } else {
            // Without a route the camera centres on the last stored location at zoom level 14.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Constant.Location_Lat, Constant.Location_Lng), 14));
        }
    }

    //添加定位图标
    private void addMarker(LatLng latlng) {
        // The early return means this method adds at most one location marker.
        if (mLocMarker != null) {
            return;
        }

        BitmapDescriptor ICON_MARK = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.mylocation_img));
        MarkerOptions options = new MarkerOptions();
        options.icon(ICON_MARK);
        options.anchor(0.5f, 0.5f);
        options.draggable(false);
        options.position(latlng);
        options.title(LOCATION_MARKER_FLAG);
        // No info window and not clickable, so taps on the marker do nothing.
        options.infoWindowEnable(false);
        mLocMarker = aMap.addMarker(options);
        mLocMarker.setClickable(false);

    }

    /**
     * 添加精度圆区域
     */
    private void addCircle(LatLng latlng, double radius) {
        // Called only from the first timer run; later runs move and resize the stored circle
        // instead of adding another.
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(ContextCompat.getColor(this, R.color.locaitonfillcolor));
        options.strokeColor(ContextCompat.getColor(this, R.color.locaitonstrokecolor));
        options.center(latlng);
        options.radius(radius);
        mCircle = aMap.addCircle(options);
    }

    /*
     * 返回按钮
     * */
    public void onTitleBackClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is released first, then the sensor helper drops its marker reference, then
        // the timer and its task are cancelled so no further runs are scheduled.
        mMapView.onDestroy();//销毁地图相关资源
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }

        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor listener follows the foreground state: registered on resume, unregistered on
        // pause.
        mMapView.onResume();//生命周期调用
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();//生命周期调用
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }
}
