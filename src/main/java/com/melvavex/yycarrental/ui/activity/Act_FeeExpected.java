/*
 * Estimates the cost of a rental trip for one car. The car passed in the launching intent supplies
 * the displayed unit price and the pricing rules. The user picks start and end points through a
 * place-search screen, and the current location is the default start. The estimate button sends an
 * asynchronous AMap driving-route query, whose listener turns the first path's duration and
 * distance into a time fee plus a mileage fee. Changing either endpoint resets the figures and the
 * stored path, so the route-view button only forwards a path matching the current endpoints.
 */
package com.melvavex.yycarrental.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.CarInfoListEntity;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.ToastUtil;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 费用预估
 */
public class Act_FeeExpected extends BaseActivity implements View.OnClickListener {

    /**
     * Both request codes launch the same place-search screen; onActivityResult uses them to decide
     * whether the picked place becomes the start or the end point.
     */
    private final int REQUEST_START_LOCATION_SEARCH_PLACE_CODE = 60001;//请求选择
    private final int REQUEST_END_LOCATION_SEARCH_PLACE_CODE = 60002;//请求选择

    private LoadingDialog loadingDialog = null;
    private RouteSearch routeSearch = null;

    private CarInfoListEntity.Data.Cars carInfo = null;
    /**
     * Coordinates of 0 and an empty description mean no point has been chosen yet; the estimate
     * button will not query until both endpoints have non-zero coordinates and a name.
     */
    private double startLocationLat = 0;
    private double startLocationLng = 0;
    private String startLocationSec = "";
    private double endLocationLat = 0;
    private double endLocationLng = 0;
    private String endLocationSec = "";
    /**
     * Holds the path from the last successful search and is cleared whenever a search fails or an
     * endpoint changes, so the route-view button can rely on it matching the figures on screen.
     */
    private DrivePath drivePath = null;
    /**
     * Summary text handed to the route-view screen, built together with drivePath and cleared with
     * it.
     */
    private String timeAndDistanceSec = "";

    private TextView startLocationText;
    private TextView endLocationText;
    private TextView timeNum;
    private TextView kiloNum;
    private TextView feeExpectedrice;

    private void initViews() {

        ((TextView) findViewById(R.id.titleBar_title)).setText("费用预估");
        loadingDialog = new LoadingDialog(this);


        startLocationText = (TextView) findViewById(R.id.feeExpected_startLocationText);
        startLocationText.setOnClickListener(this);
        endLocationText = (TextView) findViewById(R.id.feeExpected_endLocationText);
        endLocationText.setOnClickListener(this);
        ImageView feeExpectedBtn = (ImageView) findViewById(R.id.feeExpected_expectedBtn);
        feeExpectedBtn.setOnClickListener(this);

        ImageView carImg = (ImageView) findViewById(R.id.feeExpected_carImg);
        TextView carModelNameAndSeatNum = (TextView) findViewById(R.id.feeExpected_carModelNameAndSeatNum);
        TextView carUnitPrice = (TextView) findViewById(R.id.feeExpected_carUnitPrice);

        LinearLayout seeLineBtn = (LinearLayout) findViewById(R.id.feeExpected_seeLineBtn);
        seeLineBtn.setOnClickListener(this);
        timeNum = (TextView) findViewById(R.id.feeExpected_timeNum);
        kiloNum = (TextView) findViewById(R.id.feeExpected_kiloNum);
        feeExpectedrice = (TextView) findViewById(R.id.feeExpected_expectedPrice);

        // When no car arrived in the intent, a non-cancelable dialog offers only a button that
        // finishes the screen, since every price figure depends on the car.
        if (carInfo != null) {
            //车图片
            if (!TextUtils.isEmpty(carInfo.getCarModel().getCarModelImage())) {
                ImageOptions options = new ImageOptions.Builder()
                        .setLoadingDrawableId(R.mipmap.car_default_img)
                        .setFailureDrawableId(R.mipmap.car_default_img)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .build();
                x.image().bind(carImg, CommonUtils.picUrlConversion(carInfo.getCarModel().getCarModelImage()), options);
            } else {
                carImg.setImageResource(R.mipmap.car_default_img);
            }
            //车型号、座椅
            carModelNameAndSeatNum.setText(carInfo.getCarModel().getCarModelName() + " " + carInfo.getCarModel().getSeat() + "座");
            //价格
            StringBuilder sb = new StringBuilder();
            sb.append(CommonUtils.doubleConvertStr(carInfo.getPrice().getDayPrice()));//xx元/
            sb.append("元/");
            // A price period above one minute is written into the label, e.g. 30 gives the price
            // per 30 minutes; a period of 1 or less leaves just per minute.
            if (carInfo.getPrice().getPriceTime() > 1) {//xx分钟
                sb.append(carInfo.getPrice().getPriceTime());
            }
            sb.append("分钟");
            // The mileage part is appended only for a positive per-kilometre price.
            if (carInfo.getPrice().getMileagePrice() > 0) {//公里费
                sb.append("+");
                sb.append(CommonUtils.doubleConvertStr(carInfo.getPrice().getMileagePrice()));
                sb.append("元/公里");
            }
            carUnitPrice.setText(sb.toString());
        } else {
            new AlertDialog.Builder(this).setCancelable(false).setMessage("未获取到车辆信息，请退出重试。").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create().show();
        }

        // The privacy flags are passed to the AMap service settings before the RouteSearch is
        // built; if the constructor throws AMapException, routeSearch stays null and the estimate
        // button reports a failed plan instead of querying.
        try {
            ServiceSettings.updatePrivacyShow(Act_FeeExpected.this, true, AccountManager.getInstance().isShowYInsi());
            ServiceSettings.updatePrivacyAgree(Act_FeeExpected.this, AccountManager.getInstance().isShowYInsi());

            routeSearch = new RouteSearch(Act_FeeExpected.this);
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
                    // The loading dialog shown by the estimate button is dismissed on every
                    // outcome, success or failure.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Only a success code with at least one path counts, and the first path
                    // supplies all figures.
                    if (i == AMapException.CODE_AMAP_SUCCESS && driveRouteResult != null && driveRouteResult.getPaths() != null && driveRouteResult.getPaths().size() > 0) {
                        //路线规划路径
                        drivePath = driveRouteResult.getPaths().get(0);
                        // Duration arrives in seconds and is rounded up to whole minutes, e.g.
                        // 4500 s gives 75 minutes and 61 s gives 2; distance arrives in metres and
                        // is converted to kilometres.
                        double mCostTime = Math.ceil(drivePath.getDuration() / 60.0);//花费时间，最接近，分钟
                        double mDriverTime = drivePath.getDistance() / 1000d;//行驶距离，公里

                        String mDriverTimeStr = CommonUtils.doubleConvert1Str(mDriverTime);
                        //分钟格式
                        double timeFee = 0;
                        // With a price period above one minute, the minutes are rounded up to
                        // whole periods and the result is raised to the low amount if smaller: 75
                        // minutes at 10 per 30-minute period gives ceil(2.5) = 3 periods, a fee of
                        // 30. Otherwise the price is charged per minute, 75 × 10 = 750.
                        if (carInfo.getPrice().getPriceTime() > 1) {
                            timeFee = carInfo.getPrice().getDayPrice() * Math.ceil(mCostTime / carInfo.getPrice().getPriceTime());
                            timeFee = Math.max(timeFee, carInfo.getPrice().getLowAmountDouble());
                        } else {
                            timeFee = carInfo.getPrice().getDayPrice() * mCostTime;
                        }
                        // The mileage fee uses the unrounded kilometres, e.g. 12.345 km at 1.5 per
                        // km gives 18.5175, and CommonUtils.add then sums the two parts.
                        double kmFee = mDriverTime * carInfo.getPrice().getMileagePrice();
                        double feeExpected = CommonUtils.add(timeFee, kmFee);

                        timeNum.setText(CommonUtils.doubleAutoConverStr(mCostTime));
                        kiloNum.setText(mDriverTimeStr);
                        feeExpectedrice.setText(CommonUtils.doubleConvertStr(feeExpected));
                        // The same formatted distance and minutes shown in the fields are reused
                        // in the summary passed to the route-view screen.
                        timeAndDistanceSec = "距离"+mDriverTimeStr+"公里，驾车约"+CommonUtils.doubleAutoConverStr(mCostTime)+"分钟";
                    } else {
                        // On failure every figure returns to the dash placeholder and the stored
                        // path and summary are dropped, so no stale route can be opened.
                        timeNum.setText("---");
                        kiloNum.setText("---");
                        feeExpectedrice.setText("---");
                        drivePath = null;
                        timeAndDistanceSec = "";
                        ToastUtil.showShortCenter("路线规划失败，请重试");
                    }
                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
                }

                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
                }
            });
        } catch (AMapException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_fee_expected);

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                carInfo = getIntent().getExtras().getParcelable("carInfo");
            }
        }

        // initViews must run first because it assigns startLocationText, which the
        // default-location branch writes to.
        initViews();
        //默认以当前定位作为出发地
        if (Constant.Location_Lat > 0 && Constant.Location_Lng > 0 && !TextUtils.isEmpty(Constant.Location_Sec)) {
            // The shared location becomes the start only when both coordinates are positive and a
            // description exists; otherwise the start stays unset.
            startLocationLat = Constant.Location_Lat;
            startLocationLng = Constant.Location_Lng;
            startLocationSec = Constant.Location_Sec;
            startLocationText.setText(Constant.Location_Sec);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only results carrying data and code 199 are applied. A newly picked place first
            // resets the figures, path and summary, since they belonged to the previous endpoint.
            // Missing coordinates default to 0, which the estimate button treats as unset.
            if ((requestCode == REQUEST_START_LOCATION_SEARCH_PLACE_CODE) && resultCode == 199) {
                timeNum.setText("---");
                kiloNum.setText("---");
                feeExpectedrice.setText("---");
                drivePath = null;
                timeAndDistanceSec = "";
                startLocationLat = data.getDoubleExtra("poiLat", 0);
                startLocationLng = data.getDoubleExtra("poiLng", 0);
                startLocationSec = data.getStringExtra("poiName");
                startLocationText.setText(TextUtils.isEmpty(startLocationSec) ? "" : startLocationSec);
            }
            // The end-point branch mirrors the start-point one field for field.
            if ((requestCode == REQUEST_END_LOCATION_SEARCH_PLACE_CODE) && resultCode == 199) {
                timeNum.setText("---");
                kiloNum.setText("---");
                feeExpectedrice.setText("---");
                drivePath = null;
                timeAndDistanceSec = "";
                endLocationLat = data.getDoubleExtra("poiLat", 0);
                endLocationLng = data.getDoubleExtra("poiLng", 0);
                endLocationSec = data.getStringExtra("poiName");
                endLocationText.setText(TextUtils.isEmpty(endLocationSec) ? "" : endLocationSec);
            }
        }
    }

    public void onTitleBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.feeExpected_startLocationText:
                startActivityForResult(new Intent(this, Act_SearchPoiList.class), REQUEST_START_LOCATION_SEARCH_PLACE_CODE);
                break;
            case R.id.feeExpected_endLocationText:
                startActivityForResult(new Intent(this, Act_SearchPoiList.class), REQUEST_END_LOCATION_SEARCH_PLACE_CODE);
                break;
            case R.id.feeExpected_expectedBtn:
                // The start is checked before the end, so a user with neither set is asked for the
                // start point first.
                if ((startLocationLat == 0 || startLocationLng == 0 || TextUtils.isEmpty(startLocationSec))) {
                    ToastUtil.showShortCenter("请选择出发地");
                } else if ((endLocationLat == 0 || endLocationLng == 0 || TextUtils.isEmpty(endLocationSec))) {
                    ToastUtil.showShortCenter("请选择目的地");
                } else {
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    //起点、终点坐标
                    LatLonPoint mStartPoint = new LatLonPoint(startLocationLat, startLocationLng);
                    LatLonPoint mEndPoint = new LatLonPoint(endLocationLat, endLocationLng);
                    //起终点-驾车策略-途经点-避让区域-避让道路
                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
                    RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
                    if (routeSearch != null) {
                        routeSearch.calculateDriveRouteAsyn(query);//异步路径规划
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showShortCenter("路线规划失败，请重试");
                    }
                }
                break;
            case R.id.feeExpected_seeLineBtn:
                // drivePath is non-null only after a successful search for the current endpoints.
                // The bundle carries it, both endpoints and the summary to the screen named
                // FeeExpectedLineActivity.
                if (drivePath != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("drivePath", drivePath);
                    bundle.putDouble("startLocationLat", startLocationLat);
                    bundle.putDouble("startLocationLng", startLocationLng);
                    bundle.putString("startLocationSec", startLocationSec);
                    bundle.putDouble("endLocationLat", endLocationLat);
                    bundle.putDouble("endLocationLng", endLocationLng);
                    bundle.putString("endLocationSec", endLocationSec);
                    bundle.putString("timeAndDistanceSec", timeAndDistanceSec);
                    JumpActController.jumpActivity(this, "FeeExpectedLineActivity", bundle);//查看预估路径
                } else {
                    ToastUtil.showShortCenter("请先预估路线");
                }
                break;
        }
    }
}
