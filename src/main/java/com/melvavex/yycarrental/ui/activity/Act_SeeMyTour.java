/*
 * Shows the trip summary for one rental order, identified by an orderId taken from the launching
 * intent. onCreate binds the views and builds two reverse-geocoders, then posts one order-info
 * request; its success callback fills in the car, rent type, times, usage, amount paid, and
 * pick-up and return places. Each place shows the order's stored address when there is one.
 * Otherwise it is resolved asynchronously from the order's coordinates, and each geocoder's
 * listener writes only its own text view. The title-bar action opens a web page of inspection
 * photos, and the detail button opens the detailed trip screen.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.OrderInfoEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * desc: 查看订单行程
 **/
public class Act_SeeMyTour extends BaseActivity {

    private TextView carCard,carType,carBodySeat;
    private TextView getCarPlcaeText,returnCarPlaceText;
    private TextView orderRentType,orderTimeText,returnCarTimeText,useCarTimeText,useCarKiloText;

    /**
     * Two separate searches are kept so that each listener knows which text view its result
     * belongs to without inspecting the query. Both stay null if construction throws, and
     * updateViews checks for that.
     */
    private GeocodeSearch geocodeSearchgetcar,geocodeSearchreturncar;


    private LoadingDialog loadingDialog;

    private TextView reallyPayNum;

    /**
     * Defaults to empty when the intent has no extras or no "orderId" key. Both the request and
     * the title-bar action still run with that empty value, but the action refuses to open the
     * page.
     */
    private String orderId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_see_mytour);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                orderId = bundle.getString("orderId", "");
            }
        }
        // Must run before getOrderinfoData, because the request's success path writes into these
        // views and may start searches on the geocoders created here.
        initViews();
        getOrderinfoData();
    }

    public void onTitleBackClick(View view) {
        finish();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.titleBar_title)).setText("查看行程");
        TextView titleBar_right = findViewById(R.id.titleBar_right);
        titleBar_right.setText("查看验车照片");
        titleBar_right.setVisibility(View.VISIBLE);

        loadingDialog = new LoadingDialog(this);

        ((TextView)findViewById(R.id.first_name)).setText("车牌");
        carCard = findViewById(R.id.first_text);
        ((TextView)findViewById(R.id.second_name)).setText("车型");
        carType = findViewById(R.id.second_text);
        ((TextView)findViewById(R.id.third_name)).setText("结构/座位");
        carBodySeat = findViewById(R.id.third_text);
        getCarPlcaeText = findViewById(R.id.getCarPlcaeText);
        returnCarPlaceText = findViewById(R.id.returnCarPlaceText);
        orderRentType = findViewById(R.id.seeMyTour_orderRentTypeText);
        orderTimeText = findViewById(R.id.seeMyTour_orderTimeText);
        returnCarTimeText = findViewById(R.id.seeMyTour_returnCarTimeText);
        useCarTimeText = findViewById(R.id.seeMyTour_useCarTimeText);
        useCarKiloText = findViewById(R.id.seeMyTour_useCarKiloText);
        reallyPayNum = findViewById(R.id.seeMyTour_reallyPayNum);

        TextView seeMyTour_seeDetailBtn = findViewById(R.id.seeMyTour_seeDetailBtn);
        seeMyTour_seeDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId",orderId);
                // Hands the same orderId to the detail screen, which is launched by name through
                // JumpActController.
                JumpActController.jumpActivity(Act_SeeMyTour.this, "SeeTourDetailActivity", bundle);
            }
        });


        // The AMap privacy flags are set from the account's stored setting before any
        // GeocodeSearch is built, because the SDK's search constructors check privacy consent.
        ServiceSettings.updatePrivacyShow(this,true, AccountManager.getInstance().isShowYInsi());
        ServiceSettings.updatePrivacyAgree(this, AccountManager.getInstance().isShowYInsi());
        try{
            geocodeSearchgetcar = new GeocodeSearch(this);
            geocodeSearchreturncar = new GeocodeSearch(this);
            // This pick-up listener chooses the place label in priority order: the first AOI name,
            // then the nearest POI title, then a district, township and street string.
            geocodeSearchgetcar.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int r) {
                    // Any non-success code replaces the pick-up label with "---". A success with a
                    // null result or null address leaves the label unchanged.
                    if (r == AMapException.CODE_AMAP_SUCCESS) {
                        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                            List<AoiItem> aois = regeocodeResult.getRegeocodeAddress().getAois();
                            List<PoiItem> pois = regeocodeResult.getRegeocodeAddress().getPois();
                            if(aois.size() > 0){
                                getCarPlcaeText.setText(aois.get(0).getAoiName());
                            }else if(pois.size() > 0){
                                // Sorts the POIs in place so that the one with the smallest
                                // distance comes first. For example, distances 120, 35 and 80 give
                                // index 0 the POI at 35.
                                Collections.sort(pois, new Comparator<PoiItem>() {
                                    @Override
                                    public int compare(PoiItem leftTime, PoiItem rightTime) {
                                        return Integer.compare(leftTime.getDistance(), rightTime.getDistance());
                                    }
                                });
                                getCarPlcaeText.setText(pois.get(0).getTitle());
                            }else{
                                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                                // Concatenated with no separators. Used only when the search
                                // returned neither AOIs nor POIs.
                                String addrStr = regeocodeAddress.getDistrict()+regeocodeAddress.getTownship()+regeocodeAddress.getStreetNumber().getStreet()+regeocodeAddress.getStreetNumber().getNumber();
                                getCarPlcaeText.setText(addrStr);
                            }
                        }
                    } else {
                        getCarPlcaeText.setText("---");

                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                }
            });
            // Mirrors the pick-up listener exactly but writes the return-place label.
            geocodeSearchreturncar.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int r) {
                    if (r == AMapException.CODE_AMAP_SUCCESS) {
                        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                            List<AoiItem> aois = regeocodeResult.getRegeocodeAddress().getAois();
                            List<PoiItem> pois = regeocodeResult.getRegeocodeAddress().getPois();
                            if(aois.size() > 0){
                                returnCarPlaceText.setText(aois.get(0).getAoiName());
                            }else if(pois.size() > 0){
                                Collections.sort(pois, new Comparator<PoiItem>() {
                                    @Override
                                    public int compare(PoiItem leftTime, PoiItem rightTime) {
                                        return Integer.compare(leftTime.getDistance(), rightTime.getDistance());
                                    }
                                });
                                returnCarPlaceText.setText(pois.get(0).getTitle());
                            }else{
                                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                                String addrStr = regeocodeAddress.getDistrict()+regeocodeAddress.getTownship()+regeocodeAddress.getStreetNumber().getStreet()+regeocodeAddress.getStreetNumber().getNumber();
                                returnCarPlaceText.setText(addrStr);
                            }
                        }
                    } else {
                        returnCarPlaceText.setText("---");
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                }
            });
        }catch (AMapException exception){
            // On failure both geocoders stay null, so updateViews falls back to "---" for any
            // place that has no stored address.
            exception.printStackTrace();
        }

    }

    private void getOrderinfoData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("orderId", orderId);
        // Posts userId and orderId to the order-info endpoint and parses the reply as an
        // OrderInfoEntity. The loading dialog is passed to the callback through getDialog.
        HttpRequestManager.postRequest(URLConstant.GET_ORDER_INFO_V4, map, new NetWorkCallBack<OrderInfoEntity>(OrderInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorNo, String errorMsg) {
                // Failure only shows the server message as a toast, so every field keeps its
                // layout default.
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(OrderInfoEntity entity) {
                // Only the nested order object is passed on. The views are filled once, from this
                // single response.
                OrderInfoEntity.Data.OrderInfo orderInfo = entity.getData().getOrder();
                updateViews(orderInfo);
            }
        });
    }

    private void updateViews(OrderInfoEntity.Data.OrderInfo orderInfo) {
        carCard.setText(orderInfo.getCarInfo().getLpn());
        carType.setText(orderInfo.getCarInfo().getCarModel().getCarModelName());
        String carBody = orderInfo.getCarInfo().getCarModel().getBodyType();
        int carSeat = orderInfo.getCarInfo().getCarModel().getSeat();
        // Body type and seat count are joined directly. For example, a body type "SUV" and 5 seats
        // give "SUV5座".
        carBodySeat.setText(carBody+carSeat+"座");

        // Rent type 2 is shown as daily rent. Every other value is shown as time-share, optionally
        // followed by the package.
        if(orderInfo.getBill().getRentType() == 2){
            orderRentType.setText("日租");
        }else{
            String packageShowName = "分时";
            // Builds the package suffix. A name "A" with count 3 gives "分时(A×3)", a count of 0 or
            // less gives "分时(A)", and an empty name leaves plain "分时".
            if(!TextUtils.isEmpty(orderInfo.getBill().getPkgName())){
                packageShowName += "("+ orderInfo.getBill().getPkgName();
                if(orderInfo.getBill().getPkgNum() > 0){
                    packageShowName += "×"+ orderInfo.getBill().getPkgNum()+")";
                }else{
                    packageShowName +=")";
                }
            }
            orderRentType.setText(packageShowName);
        }

        orderTimeText.setText(orderInfo.getCreateTime());
        returnCarTimeText.setText(orderInfo.getEndTime());

        // The order's total time is turned into display text by CommonUtils.minuteToStr.
        useCarTimeText.setText(CommonUtils.minuteToStr(orderInfo.getBill().getOrderSumTime()));
        useCarKiloText.setText(orderInfo.getBill().getOrderSumMileage()+"公里");

        // The amount paid is the first positive amount in this order: Alipay, then Wxpay.
        // Otherwise the Ypay amount is shown, even when it is zero.
        if(orderInfo.getBill().getAlipayAmount() > 0d){
            reallyPayNum.setText(CommonUtils.doubleConvertStr(orderInfo.getBill().getAlipayAmount()));
        }else if(orderInfo.getBill().getWxpayAmount() > 0d){
            reallyPayNum.setText(CommonUtils.doubleConvertStr(orderInfo.getBill().getWxpayAmount()));

        }else{
            reallyPayNum.setText(CommonUtils.doubleConvertStr(orderInfo.getBill().getYpayAmount()));
        }

        // A stored rent address wins. Without one, the coordinates are reverse-geocoded only when
        // both are positive and the geocoder exists. Otherwise the place shows "---".
        if(!TextUtils.isEmpty(orderInfo.getPosition().getRentAddr())){
            getCarPlcaeText.setText(orderInfo.getPosition().getRentAddr());
        }else if(orderInfo.getPosition().getRentLat() > 0 && orderInfo.getPosition().getRentLng() > 0 && geocodeSearchgetcar != null){

            LatLonPoint latLonPoint = new LatLonPoint(orderInfo.getPosition().getRentLat(), orderInfo.getPosition().getRentLng());
            // Searches within a radius of 300 around the point, with the coordinates marked as
            // GPS. The result arrives later in the pick-up listener set up in initViews.
            RegeocodeQuery regeocodeRegeocodeQuery = new RegeocodeQuery(latLonPoint, 300, "gps");
            geocodeSearchgetcar.getFromLocationAsyn(regeocodeRegeocodeQuery);
        }else{
            getCarPlcaeText.setText("---");
        }
        // The return place follows the same three-way choice, using the back address and back
        // coordinates with the return geocoder.
        if(!TextUtils.isEmpty(orderInfo.getPosition().getBackAddr())){
            returnCarPlaceText.setText(orderInfo.getPosition().getBackAddr());
        }else if(orderInfo.getPosition().getBackLat() > 0 && orderInfo.getPosition().getBackLng() > 0 && geocodeSearchreturncar != null){
            LatLonPoint latLonPoint = new LatLonPoint(orderInfo.getPosition().getBackLat(), orderInfo.getPosition().getBackLng());
            RegeocodeQuery regeocodeRegeocodeQuery = new RegeocodeQuery(latLonPoint, 300, "gps");
            geocodeSearchreturncar.getFromLocationAsyn(regeocodeRegeocodeQuery);
        }else{
            returnCarPlaceText.setText("---");
        }
    }

    /**
     * Opens the inspection-photo page in the web view, using BASE_URL with the orderId as a query
     * parameter. Without an orderId it only shows a toast.
     */
    public void onTitleRightClick(View view) {
        if(!TextUtils.isEmpty(this.orderId)){
            JumpActController.jumpWebViewActivity(this,URLConstant.BASE_URL + "/pages/carImage.html?orderId="+this.orderId);
        }else{
            ToastUtil.showShortCenter("获取订单信息失败");
        }
    }
}
