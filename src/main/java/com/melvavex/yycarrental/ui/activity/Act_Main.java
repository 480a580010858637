/*
 * Runs the main map screen: it tracks the device location, shows the current area's sites as
 * markers, opens a site into car markers and a boundary polygon, and turns a tapped car into a
 * detail panel with an address and a route. A car tap starts a reverse-geocode and a walk-route
 * search, and each callback decrements showCarInfoState; the one that reaches 0 calls
 * showMapSelectedCar. The clickMarker and clickCarMarker zoom/target pairs save the camera before
 * each level opens, so map taps, back presses and refreshes can step back. The first location fix
 * sets the area code that later site, border and announcement requests use.
 */
package com.melvavex.yycarrental.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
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
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.app.hubert.guide.core.Controller;
import com.flyco.tablayout.NewSlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.bubble.BubbleLayout;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.controller.JumpMapControl;
import com.melvavex.yycarrental.customview.CircleImageView;
import com.melvavex.yycarrental.entity.ActivityMainShowEntity;
import com.melvavex.yycarrental.entity.AnnouncementInfoEntity;
import com.melvavex.yycarrental.entity.BackAreaSettingEntity;
import com.melvavex.yycarrental.entity.CallingCarInfoEntity;
import com.melvavex.yycarrental.entity.CarBookingPkgListEntity;
import com.melvavex.yycarrental.entity.CarInfoListEntity;
import com.melvavex.yycarrental.entity.OpenedCityListEntity;
import com.melvavex.yycarrental.entity.RedPocketInfoEntity;
import com.melvavex.yycarrental.entity.ShareTipsEntity;
import com.melvavex.yycarrental.entity.SiteBorderListEntity;
import com.melvavex.yycarrental.entity.SiteInfoListEntity;
import com.melvavex.yycarrental.entity.UserInfoEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.JsonUtils;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.network.NetworkInfoManager;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.AnnouncementImgDialog;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.LpnCarStateDialog;
import com.melvavex.yycarrental.ui.dialog.MainActivityShowDialog;
import com.melvavex.yycarrental.ui.dialog.MapSelectDialog;
import com.melvavex.yycarrental.ui.dialog.ShareBoardDialog;
import com.melvavex.yycarrental.ui.widget.ShadowLayout;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.AnimationRemoveMarker;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.GuideMaskUtils;
import com.melvavex.yycarrental.utils.MyAnimationUtils;
import com.melvavex.yycarrental.utils.MyFileUtils;
import com.melvavex.yycarrental.utils.MyUsePermission;
import com.melvavex.yycarrental.utils.SensorEventHelper;
import com.melvavex.yycarrental.utils.ToastUtil;
import com.melvavex.yycarrental.network.URLConstant;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import static com.melvavex.yycarrental.controller.JumpActController.jumpActivity;
import static com.melvavex.yycarrental.network.JsonUtils.parseShareTipsEntityFromJson;
import static com.melvavex.yycarrental.network.NetworkInfoManager.isNetConnected;
import static com.melvavex.yycarrental.utils.CommonUtils.convertArrList;
import static com.melvavex.yycarrental.utils.CommonUtils.convertToLatLng;
import static com.melvavex.yycarrental.utils.CommonUtils.doubleConvertStr;
import static com.melvavex.yycarrental.utils.CommonUtils.dp2px;
import static com.melvavex.yycarrental.utils.CommonUtils.getWebViewSpliceParamsUrl;
import static com.melvavex.yycarrental.utils.CommonUtils.isToday;
import static com.melvavex.yycarrental.utils.CommonUtils.numConvertStr;
import static com.melvavex.yycarrental.utils.CommonUtils.picUrlConversion;
import static com.melvavex.yycarrental.utils.CommonUtils.secondToStr;

public class Act_Main extends BaseActivity implements View.OnClickListener, AMapLocationListener, ShareBoardDialog.OnShareClickListener, AMap.OnMapLoadedListener, LocationSource, AMap.OnMapClickListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, MapSelectDialog.OnMapSelectClickListener {
    private ImageView authStateImg, searchLocationBtn, showCarTypeImage, mapAnnouncementRightRow;
    private CircleImageView headImgBtn;
    private FrameLayout personCenterBtn, newsCenterBtn;
    private View personCenterRedDot, newsCenterRedDot, walletRedDot, peccancyRedDot, settingRedDot;
    private ImageView mapRefreshImg, bubbleRefreshImg, showCarBookingBtn, showCarRedPocketBtn;
    private TextView userReminds_text, mainTourReminds_text, cityDropDownBtn, mapCallingCarText, mapAnnouncementContent, webViewRefreshBtn, loginBtn, nickName, balanceNum, depositNum, showCarBattaryNum, showCarEndurance, showCarTypeName, showCarCard, showCarAreaName, dayTimePrice, timePriceCycle, kiloPrice, showCarSeatnum, showCarColor, showCarChargeTypeName, showCarCanBackCarPlaces, showInfoTopName, showInfoTopCalculationText, activityCenterBtn, nearbyCarsNum, helpBtn, recommonedBtn;
    private ShadowLayout mapCallingCarBtn, mapScanBtn, mapRefreshBtn, mapCustomerServiceBtn, mapLocationBtn, mapAnnouncementBg, feeExpectedBtn;
    private LinearLayout nearbyCarsBg, nearbyCarHasBg, kiloPriceBg, showCarCanBackCarBg, showInfoTopbg, webviewLoadFailedBg, showCarinfototalbg, showInfoTopNaviBtn, pinTotalBg, drawerMemuInfoBg;
    private RelativeLayout drawerMemu, mapCallingCarBg, buyCarTotalBg, balanceBtn, depositBtn, tourBtn, walletBtn, peccancyBtn, customerServiceBtn, settingBtn;
    private BubbleLayout bubbleRefresh, bubbleSearch;
    private Controller mainPinController = null, carBookingController = null;
    private NewSlidingTabLayout slidingTabLayout;
    private DrawerLayout drawerLayout;
    private FrameLayout userStateRemindBtn, tourRemindBtn;
    private ProgressBar webViewProgressBar;
    private WebView webView;
    private Animation operatingAnim;
    /**
     * Countdown of async results still needed before the car panel can open. selectedMarkerRoute
     * sets it to 2, and the geocode callback and the walk or drive route callback each take one,
     * so the second reply to arrive sees 0 and calls showMapSelectedCar. carDetailedInfoHide
     * resets it to 2.
     */
    private int showCarInfoState = 2;
    /**
     * Route summary text and place name built by the route and geocode callbacks. Both start
     * empty, and showMapSelectedCar opens the panel only when neither is empty.
     */
    private String showCarInfoLineSec = "", showCarInfoLocationSec = "";
    /**
     * Route line built by a successful walk or drive search and held here until the other async
     * result arrives; null means there is no drawable route.
     */
    private PolylineOptions showCarinfoPolyLineOptions = null;
    /**
     * Navigation target for the map-app buttons. carDetailedInfoShow copies it from
     * recordLastMarker when one is set, and carDetailedInfoHide resets it to 0 and an empty place.
     */
    private double getNaviEndLng, getNaviEndLat;
    private String getNaviEndPlace;
    /**
     * Non-null while the server reports an active car call for the user. callingCarBtnClick passes
     * it on as a parcelable, and getCalingCarInfoData styles the call button from it.
     */
    private CallingCarInfoEntity.Data.CallingCarEntity callingCarEntity = null;
    /**
     * Handle of the in-flight announcement request. It is cancelled when another area is
     * requested, so an older reply cannot overwrite a newer one.
     */
    private Callback.Cancelable announcementCancleable = null;
    private AnnouncementInfoEntity announcementInfo = null;
    /**
     * Tab titles. onTabSelect treats index 0 as the map and index 1 as the WebView pane.
     */
    private String[] mTitles = {"租车", "商盟"};

    /**
     * Where the user-state reminder bar leads when tapped. updateTips assigns it together with the
     * bar text, and userStateRemindsBtnJumpAct reads it. No shown branch assigns UnKown, and the
     * switch has no case for it, so it would open nothing.
     */
    public enum TipsJumpActivityState {
        JumpRealNameAuth, JumpDeposit, JumpWaitPaymentFee, JumpLogin, UnKown,
    }

    /**
     * Holds this default until updateTips first picks a state.
     */
    private TipsJumpActivityState tipsJumpActivityState = TipsJumpActivityState.JumpRealNameAuth;
    private LoadingDialog loadingDialog;
    private ShareBoardDialog sharedialog;
    private SensorEventHelper mSensorHelper;
    private UMImage umImage = null;
    private ShareTipsEntity shareRewardEntity = null;
    private GeocodeSearch geocodeSearchcar;
    private Circle mCircle;
    /**
     * Car markers of the currently opened site. siteInfoHide and clearAmapOverlay remove them from
     * the map and empty the list.
     */
    private List<Marker> recordMapCarMarkers = new ArrayList<>();
    /**
     * Cars of the opened site as last returned by the server. It is null when no site is open or
     * the request failed. It feeds the nearby-car count and is handed to the car list screen.
     */
    private ArrayList<CarInfoListEntity.Data.Cars> siteCarList = null;
    /**
     * Cleared when a car is picked from the car list screen, so the next onStart skips its site
     * reload. onStart sets it back to true after each check.
     */
    private boolean isRefreshFromNearbyCar = true;
    /**
     * The loading dialog is attached only to site list requests made before the first success.
     * Camera-driven reloads after that run without it.
     */
    private boolean isFirstShowLoading = true;
    /**
     * When true, a camera move farther than the search radius reloads the site list. It is false
     * while a site or car selection is shown, so zooming into a site does not replace its markers.
     */
    private boolean isChangeStateMap = true;
    private MapView mMapView = null;
    private AMap aMap = null;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private LocationSource.OnLocationChangedListener mListener = null;
    /**
     * Site markers on the map. Each marker's object is its SiteInfoEntity, and addSiteMarkers
     * matches them to fresh data by region id.
     */
    private List<Marker> recordMapMarkers = new ArrayList<>();
    private BitmapDescriptor carImage = null;
    private BitmapDescriptor carRedPocketImage = null;
    /**
     * False until the first successful fix. onLocationChanged runs its one-time setup at that
     * point, and onStart skips site reloads before it.
     */
    private boolean isFirstLoc = false;
    /**
     * Camera target at the last site list request. onCameraChangeFinish measures each new target
     * against it.
     */
    private LatLng recordLatLng = null;
    /**
     * Boundaries per region from getSiteBorderData, searched by region id when a site opens. Null
     * until that request succeeds.
     */
    private List<SiteBorderListEntity.Data.SiteBorderEntity> siteBorderEntityList = null;
    /**
     * Border and mask style for site polygons. addSiteBorder draws nothing while this is null.
     */
    private BackAreaSettingEntity backAreaSettingEntity = null;
    /**
     * Polygons drawn for the opened site, kept so siteInfoHide and clearAmapOverlay can remove
     * them.
     */
    private List<Polygon> sitePolygonList = new ArrayList<>();
    /**
     * Handles of the in-flight site list and boundary requests. Each is cancelled before a
     * replacement request is sent.
     */
    private Callback.Cancelable siteCancelable = null;
    private Callback.Cancelable siteBorderCancelable = null;

    /**
     * Builds the marker icons, dialogs and sensor helper, and binds each view with its click
     * handler. It also registers the geocode and route listeners that feed the car panel. Those
     * listeners draw on aMap, which initMap sets up before this in onCreate.
     */
    private void initViews() {
        carImage = BitmapDescriptorFactory.fromResource(R.mipmap.map_car_common_img);
        carRedPocketImage = BitmapDescriptorFactory.fromResource(R.mipmap.map_car_redpocket_img);
        mSensorHelper = new SensorEventHelper(this);
        mSensorHelper.registerSensorListener();
        umImage = new UMImage(this, R.mipmap.share_logo_img);
        sharedialog = new ShareBoardDialog(this);
        sharedialog.setOnShareClickListener(this);
        loadingDialog = new LoadingDialog(this);
        shareWaitDialog = new LoadingDialog(this);
        personCenterBtn = (FrameLayout) findViewById(R.id.main_drawerBody_personCenterBtn);
        personCenterBtn.setOnClickListener(this);
        personCenterRedDot = findViewById(R.id.main_drawerBody_personCenterRedDot);
        cityDropDownBtn = (TextView) findViewById(R.id.main_drawerBody_cityDropDownBtn);
        cityDropDownBtn.setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawerLayout);
        drawerMemu = (RelativeLayout) findViewById(R.id.main_drawerMemu);
        newsCenterBtn = (FrameLayout) findViewById(R.id.main_drawerBody_newsCenterBtn);
        newsCenterBtn.setOnClickListener(this);
        newsCenterRedDot = findViewById(R.id.main_drawerBody_newsCenterRedDot);
        searchLocationBtn = (ImageView) findViewById(R.id.main_drawerBody_searchLocationBtn);
        searchLocationBtn.setOnClickListener(this);
        // The drawer starts locked closed, so an edge swipe cannot open it; only personCenterBtn
        // opens it, through openDrawer. The opened callback unlocks it so it can be swiped shut,
        // and the closed callback locks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // A linear interpolator keeps the rotation at constant speed, so the spinning refresh
        // icons turn evenly rather than easing on each cycle.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.img_rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        pinTotalBg = (LinearLayout) findViewById(R.id.main_drawerBody_pinTotalBg);
        bubbleSearch = (BubbleLayout) findViewById(R.id.main_drawerBody_searchBubble);
        bubbleRefresh = (BubbleLayout) findViewById(R.id.main_drawerBody_refreshBubble);
        // At rest the search bubble shows. The gesture listener in initMap swaps in the refresh
        // bubble while the map is dragged or long-pressed, and swaps back on release.
        bubbleSearch.setVisibility(View.VISIBLE);
        bubbleRefresh.setVisibility(View.GONE);
        bubbleRefreshImg = (ImageView) findViewById(R.id.main_drawerBody_refreshBubbleImg);
        buyCarTotalBg = (RelativeLayout) findViewById(R.id.main_drawerBody_buyCar_totalBg);
        webViewProgressBar = (ProgressBar) findViewById(R.id.main_drawerBody_buyCar_progressBar);
        webView = (WebView) findViewById(R.id.main_drawerBody_buyCar_webView);
        webviewLoadFailedBg = (LinearLayout) findViewById(R.id.main_drawerBody_buyCar_loadFailedBg);
        webViewRefreshBtn = (TextView) findViewById(R.id.main_drawerBody_buyCar_refreshBtn);
        webViewRefreshBtn.setOnClickListener(this);
        mapLocationBtn = (ShadowLayout) findViewById(R.id.main_drawerBody_locationBtn);
        mapLocationBtn.setOnClickListener(this);
        mapRefreshBtn = (ShadowLayout) findViewById(R.id.main_drawerBody_refreshBtn);
        mapRefreshImg = (ImageView) findViewById(R.id.main_drawerBody_refreshImg);
        mapRefreshBtn.setOnClickListener(this);
        mapCustomerServiceBtn = (ShadowLayout) findViewById(R.id.main_drawerBody_customerServiceBtn);
        mapCustomerServiceBtn.setOnClickListener(this);
        mapScanBtn = (ShadowLayout) findViewById(R.id.main_drawerBody_scanBtn);
        mapScanBtn.setOnClickListener(this);
        mapCallingCarBtn = (ShadowLayout) findViewById(R.id.main_drawerBody_callingCarBtn);
        mapCallingCarBtn.setOnClickListener(this);
        mapCallingCarBg = (RelativeLayout) findViewById(R.id.main_drawerBody_callingCarBg);
        mapCallingCarText = (TextView) findViewById(R.id.main_drawerBody_callingCarText);
        mapAnnouncementBg = (ShadowLayout) findViewById(R.id.main_drawerBody_announcementBg);
        mapAnnouncementBg.setOnClickListener(this);
        mapAnnouncementContent = (TextView) findViewById(R.id.main_drawerBody_announcement_content);
        mapAnnouncementRightRow = (ImageView) findViewById(R.id.main_drawerBody_announcement_rightArrow);
        tourRemindBtn = (FrameLayout) findViewById(R.id.main_drawerBody_tour_remindsBtn);
        tourRemindBtn.setOnClickListener(this);
        mainTourReminds_text = (TextView) findViewById(R.id.mainTourReminds_text);
        userStateRemindBtn = (FrameLayout) findViewById(R.id.main_drawerBody_user_remindBtn);
        userStateRemindBtn.setOnClickListener(this);
        userReminds_text = (TextView) findViewById(R.id.userReminds_text);
        nearbyCarsBg = (LinearLayout) findViewById(R.id.main_drawerBody_nearbyCarsBg);
        nearbyCarsBg.setOnClickListener(this);
        nearbyCarHasBg = (LinearLayout) findViewById(R.id.main_drawerBody_nearbyCars_hasCarBg);
        nearbyCarsNum = (TextView) findViewById(R.id.main_drawerBody_nearbyCarsNum);
        slidingTabLayout = findViewById(R.id.main_drawerBody_selectTypeTabLayout);
        slidingTabLayout.setTabTitles(mTitles);
        // Tab 1 reveals the WebView pane over the map. The page is loaded again only when the last
        // load did not finish cleanly (isSuccess false), so switching tabs back and forth keeps a
        // loaded page. Tab 0 just hides the pane.
        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        buyCarTotalBg.setVisibility(View.GONE);
                        break;
                    case 1:
                        if (!isSuccess) {
                            webView.loadUrl(getWebViewSpliceParamsUrl(URLConstant.URL_BUYCAR_VIEW));
                        }
                        webView.setVisibility(View.VISIBLE);
                        buyCarTotalBg.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        drawerMemuInfoBg = (LinearLayout) findViewById(R.id.main_drawerMemu_infoBg);
        headImgBtn = (CircleImageView) findViewById(R.id.main_drawerMemu_headImg);
        headImgBtn.setOnClickListener(this);
        loginBtn = (TextView) findViewById(R.id.main_drawerMemu_loginBtn);
        loginBtn.setOnClickListener(this);
        nickName = (TextView) findViewById(R.id.main_drawerMemu_nickName);
        authStateImg = (ImageView) findViewById(R.id.main_drawerMemu_authStateImg);
        authStateImg.setOnClickListener(this);
        balanceBtn = (RelativeLayout) findViewById(R.id.main_drawerMemu_balanceBtn);
        balanceBtn.setOnClickListener(this);
        balanceNum = (TextView) findViewById(R.id.main_drawerMemu_balanceNum);
        depositBtn = (RelativeLayout) findViewById(R.id.main_drawerMemu_depositBtn);
        depositBtn.setOnClickListener(this);
        depositNum = (TextView) findViewById(R.id.main_drawerMemu_depositNum);
        tourBtn = (RelativeLayout) findViewById(R.id.main_drawerMemu_tourBtn);
        tourBtn.setOnClickListener(this);
        walletBtn = (RelativeLayout) findViewById(R.id.main_drawerMemu_walletBtn);
        walletBtn.setOnClickListener(this);
        walletRedDot = findViewById(R.id.main_drawerMemu_walletRedDot);
        peccancyBtn = (RelativeLayout) findViewById(R.id.main_drawerMemu_peccancyBtn);
        peccancyBtn.setOnClickListener(this);
        peccancyRedDot = findViewById(R.id.main_drawerMemu_peccancyRedDot);
        customerServiceBtn = (RelativeLayout) findViewById(R.id.main_drawerMemu_customerServiceBtn);
        customerServiceBtn.setOnClickListener(this);
        settingBtn = (RelativeLayout) findViewById(R.id.main_drawerMemu_settingBtn);
        settingBtn.setOnClickListener(this);
        settingRedDot = findViewById(R.id.main_drawerMemu_settingRedDot);
        activityCenterBtn = (TextView) findViewById(R.id.main_drawerMemu_activityCenterBtn);
        activityCenterBtn.setOnClickListener(this);
        helpBtn = (TextView) findViewById(R.id.main_drawerMemu_helpBtn);
        helpBtn.setOnClickListener(this);
        recommonedBtn = (TextView) findViewById(R.id.main_drawerMemu_recommonedBtn);
        recommonedBtn.setOnClickListener(this);
        showCarinfototalbg = (LinearLayout) findViewById(R.id.main_drawerBody_carInfoShowTotalBg);
        feeExpectedBtn = (ShadowLayout) findViewById(R.id.carInfoMapShow_feeExpectedBtn);
        showCarBattaryNum = (TextView) findViewById(R.id.carInfoMapShow_battaryNum);
        showCarEndurance = (TextView) findViewById(R.id.carInfoMapShow_canKilo);
        showCarRedPocketBtn = (ImageView) findViewById(R.id.carInfoMapShow_redPocketBtn);
        showCarTypeName = (TextView) findViewById(R.id.carInfoMapShow_carModelName);
        showCarTypeImage = (ImageView) findViewById(R.id.carInfoMapShow_carImg);
        showCarCard = (TextView) findViewById(R.id.carInfoMapShow_carLicensePlate);
        showCarAreaName = (TextView) findViewById(R.id.carInfoMapShow_carBelongTo);
        dayTimePrice = (TextView) findViewById(R.id.carInfoMapShow_timePrice);
        timePriceCycle = (TextView) findViewById(R.id.carInfoMapShow_timePriceCycle);
        kiloPriceBg = (LinearLayout) findViewById(R.id.carInfoMapShow_kiloPriceBg);
        kiloPrice = (TextView) findViewById(R.id.carInfoMapShow_kiloPrice);
        showCarSeatnum = (TextView) findViewById(R.id.carInfoMapShow_seatNum);
        showCarColor = (TextView) findViewById(R.id.carInfoMapShow_carColor);
        showCarChargeTypeName = (TextView) findViewById(R.id.carInfoMapShow_chargeTypeName);
        showCarCanBackCarBg = (LinearLayout) findViewById(R.id.carInfoMapShow_canBackCarBg);
        showCarCanBackCarPlaces = (TextView) findViewById(R.id.carInfoMapShow_canBackCar_places);
        showCarBookingBtn = (ImageView) findViewById(R.id.carInfoMapShow_bookingBtn);
        showInfoTopbg = (LinearLayout) findViewById(R.id.main_drawerBody_carInfo_topShowView);
        showInfoTopName = (TextView) findViewById(R.id.carInfoTop_placeName);
        showInfoTopCalculationText = (TextView) findViewById(R.id.carInfoTop_calculationText);
        showInfoTopNaviBtn = (LinearLayout) findViewById(R.id.carInfoTop_naviBtn);
        showInfoTopNaviBtn.setOnClickListener(this);
        // Privacy flags are applied before the GeocodeSearch and RouteSearch objects are created
        // below. Each constructor sits in its own try because it can throw AMapException. A
        // failure leaves that search field null, and the callers check for null before querying.
        ServiceSettings.updatePrivacyShow(this, true, AccountManager.getInstance().isShowYInsi());
        ServiceSettings.updatePrivacyAgree(this, AccountManager.getInstance().isShowYInsi());
        try {
            geocodeSearchcar = new GeocodeSearch(this);
            geocodeSearchcar.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                // Reverse geocode of the tapped car's position. The counter is decremented first
                // on every outcome, so a failed geocode still lets the panel logic run. The place
                // name is the first AOI, else the nearest POI, else district, township, street and
                // number joined; it is empty on failure. Example: the counter is 2 at the tap. If
                // this reply arrives first it leaves 1 and nothing shows; the route reply later
                // reaches 0.
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                    showCarInfoState--;
                    if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                            List<AoiItem> aoiItems = regeocodeResult.getRegeocodeAddress().getAois();
                            List<PoiItem> poiItems = regeocodeResult.getRegeocodeAddress().getPois();
                            if (aoiItems.size() > 0) {
                                showCarInfoLocationSec = aoiItems.get(0).getAoiName();
                            } else if (poiItems.size() > 0) {
                                // Sorting by the distance each POI reports from the query point
                                // puts the nearest one at index 0, and that one becomes the place
                                // name.
                                Collections.sort(poiItems, new Comparator<PoiItem>() {
                                    @Override
                                    public int compare(PoiItem o1, PoiItem o2) {
                                        return Integer.compare(o1.getDistance(), o2.getDistance());
                                    }
                                });
                                showCarInfoLocationSec = poiItems.get(0).getTitle();
                            } else {
                                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                                // With no AOI or POI, the address parts are joined with no
                                // separator into one label.
                                showCarInfoLocationSec = regeocodeAddress.getDistrict() + regeocodeAddress.getTownship() + regeocodeAddress.getStreetNumber().getStreet() + regeocodeAddress.getStreetNumber().getNumber();
                            }
                        } else {
                            showCarInfoLocationSec = "";
                        }
                    } else {
                        showCarInfoLocationSec = "";
                    }

                    // Only the later of the two replies sees 0 here, so the panel opens once, with
                    // both pieces in place.
                    if (showCarInfoState == 0) {
                        showMapSelectedCar(showCarInfoLocationSec, showCarInfoLineSec, showCarinfoPolyLineOptions);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

                }
            });
        } catch (AMapException e) {
            e.printStackTrace();
        }
        try {
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, int resultCode) {

                }

                // Drive route, requested only by the walk callback when it returns 3003. It takes
                // the decrement that the walk reply skipped, so the counter still reaches 0 after
                // geocode plus drive. The first path's step polylines are joined into one line
                // drawn at zIndex 1, above every marker layer (0.1 to 0.4).
                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int resultCode) {
                    showCarInfoState--;
                    if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                        if (driveRouteResult != null && driveRouteResult.getPaths() != null && driveRouteResult.getPaths().size() > 0) {
                            DrivePath drivePath = driveRouteResult.getPaths().get(0);
                            PolylineOptions polylineOptions = new PolylineOptions();
                            polylineOptions.color(ContextCompat.getColor(Act_Main.this, R.color.themeblue)).width(dp2px(Act_Main.this, 5));
                            polylineOptions.zIndex(1f);
                            for (int i = 0; i < drivePath.getSteps().size(); i++) {
                                polylineOptions.addAll(convertArrList(drivePath.getSteps().get(i).getPolyline()));
                            }
                            String distanceStr = "";
                            // Distances below 1000 m are shown in metres; longer ones are divided
                            // by 1000 and shown in kilometres. For example, 850 gives 850 metres
                            // and 2400 gives 2.4 kilometres, both formatted by numConvertStr.
                            if (drivePath.getDistance() < 1000) {
                                distanceStr = numConvertStr(drivePath.getDistance()) + "米";
                            } else {
                                distanceStr = numConvertStr(drivePath.getDistance() / 1000) + "公里";
                            }
                            showCarInfoLineSec = "距离" + distanceStr + "，驾车约" + secondToStr(drivePath.getDuration());
                            showCarinfoPolyLineOptions = polylineOptions;
                        } else {
                            showCarInfoLineSec = "";
                            showCarinfoPolyLineOptions = null;
                        }
                    } else {
                        // On a failed drive search, the car-click camera is cleared and area
                        // refresh is turned back on. A later map tap then does not try to animate
                        // back to a car view that never opened.
                        isChangeStateMap = true;
                        clickCarMarkerMapZoom = -1;
                        clickCarMarkerPinLatLng = null;
                        showCarInfoLineSec = "";
                        showCarinfoPolyLineOptions = null;
                    }

                    if (showCarInfoState == 0) {
                        showMapSelectedCar(showCarInfoLocationSec, showCarInfoLineSec, showCarinfoPolyLineOptions);
                    }
                }

                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int resultCode) {

                }

                // Walk route from the last stored fix to the car. A success decrements the
                // counter. The route's own start and target points are added around the step
                // polylines, so the line touches both ends.
                @Override
                public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int resultCode) {
                    Log.w("walkRoute_err", "walkRoute_err:" + resultCode);
                    if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                        showCarInfoState--;
                        if (walkRouteResult != null && walkRouteResult.getPaths() != null && walkRouteResult.getPaths().size() > 0) {
                            WalkPath walkPath = walkRouteResult.getPaths().get(0);
                            PolylineOptions polylineOptions = new PolylineOptions();
                            polylineOptions.color(ContextCompat.getColor(Act_Main.this, R.color.themeblue)).width(dp2px(Act_Main.this, 5));
                            polylineOptions.zIndex(1f);
                            polylineOptions.add(convertToLatLng(walkRouteResult.getStartPos()));
                            for (int i = 0; i < walkPath.getSteps().size(); i++) {
                                polylineOptions.addAll(convertArrList(walkPath.getSteps().get(i).getPolyline()));
                            }
                            polylineOptions.add(convertToLatLng(walkRouteResult.getTargetPos()));
                            String distanceStr = "";
                            if (walkPath.getDistance() < 1000) {
                                distanceStr = numConvertStr(walkPath.getDistance()) + "米";
                            } else {
                                distanceStr = numConvertStr(walkPath.getDistance() / 1000) + "公里";
                            }
                            showCarInfoLineSec = "距离" + distanceStr + "，步行约" + secondToStr(walkPath.getDuration());
                            showCarinfoPolyLineOptions = polylineOptions;
                        } else {
                            showCarInfoLineSec = "";
                            showCarinfoPolyLineOptions = null;
                        }
                        if (showCarInfoState == 0) {
                            showMapSelectedCar(showCarInfoLocationSec, showCarInfoLineSec, showCarinfoPolyLineOptions);
                        }
                    } else if (resultCode == 3003) {
                        ToastUtil.showShortCenter("距离过长，已为您自动切换为驾车模式");
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        LatLonPoint startLatLonPoint = new LatLonPoint(Constant.Location_Lat, Constant.Location_Lng);
                        LatLonPoint endLatLonPoint = new LatLonPoint(recordCarLastMarker.getPosition().latitude, recordCarLastMarker.getPosition().longitude);
                        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startLatLonPoint, endLatLonPoint);
                        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
                        if (routeSearch != null) {
                            routeSearch.calculateDriveRouteAsyn(query);
                        }
                    } else {
                        // Any other failure decrements the counter, clears the route and the
                        // car-click camera, and passes a null line. If the geocode has already
                        // arrived, showMapSelectedCar then dismisses the loading dialog and shows
                        // its failure toast.
                        showCarInfoState--;
                        showCarInfoLineSec = "";
                        showCarinfoPolyLineOptions = null;
                        isChangeStateMap = true;
                        clickCarMarkerMapZoom = -1;
                        clickCarMarkerPinLatLng = null;
                        if (showCarInfoState == 0) {
                            showMapSelectedCar(showCarInfoLocationSec, showCarInfoLineSec, null);
                        }
                    }
                }
            });
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Final step of a car selection, called once both async results are in. It always dismisses
     * the loading dialog. Unless it has a route line, a route summary and a place name, it only
     * shows a failure toast, so an empty geocode also blocks the panel. Otherwise it hides the
     * reminder bars, opens the panels through selectedMarker, and draws the route, keeping it in
     * routePolyline for later removal.
     */
    private void showMapSelectedCar(String locationSec, String lineSec, PolylineOptions polylineOptions) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (polylineOptions != null && !TextUtils.isEmpty(lineSec) && !TextUtils.isEmpty(locationSec)) {
            userStateRemindBtn.setVisibility(View.GONE);
            tourRemindBtn.setVisibility(View.GONE);
            selectedMarker();
            showInfoTopName.setText(locationSec);
            showInfoTopCalculationText.setText(lineSec);
            routePolyline = aMap.addPolyline(polylineOptions);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < polylineOptions.getPoints().size(); i++) {
                builder.include(polylineOptions.getPoints().get(i));
            }
            LatLngBounds latLngBounds = builder.build();
            // The camera fits every route point with padding: 30 dp at each side, the top panel's
            // bottom edge plus 50 dp at the top, and the car panel's height plus 20 dp at the
            // bottom. This places the route between the two panels. These sizes are read from
            // layout; carDetailedInfoHide uses INVISIBLE rather than GONE, which keeps the panels
            // measured.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, dp2px(Act_Main.this, 30), dp2px(Act_Main.this, 30), showInfoTopbg.getBottom() + dp2px(Act_Main.this, 50), (showCarinfototalbg.getBottom() - showCarinfototalbg.getTop()) + dp2px(Act_Main.this, 20)));
        } else {
            ToastUtil.showShortCenter("路线规划失败");
        }
    }

    private void initMap() {
        // Runs once, guarded by the null check. It applies the custom style from two asset files
        // and makes this activity the map's load, marker, click and camera listener. It turns off
        // zoom controls, rotation and tilt. It also registers this as the location source, so the
        // map calls activate, whose listener onLocationChanged needs before it does anything.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setCustomMapStyle(new CustomMapStyleOptions()
                    .setEnable(true)
                    .setStyleData(MyFileUtils.getAssets(this, "style.data"))
                    .setStyleExtraData(MyFileUtils.getAssets(this, "style_extra.data")));
            aMap.setOnMapLoadedListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            aMap.setOnCameraChangeListener(this);
            // Only scroll, long press, down and up react. Scrolling or long pressing shows the
            // refresh bubble. Down attaches the rotating animation to the bubble's icon. Up
            // restores the search bubble and stops the spin.
            aMap.setAMapGestureListener(new AMapGestureListener() {
                @Override
                public void onDoubleTap(float x, float y) {

                }

                @Override
                public void onSingleTap(float x, float y) {

                }

                @Override
                public void onFling(float x, float y) {

                }

                @Override
                public void onScroll(float x, float y) {
                    bubbleSearch.setVisibility(View.GONE);
                    bubbleRefresh.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLongPress(float x, float y) {
                    bubbleSearch.setVisibility(View.GONE);
                    bubbleRefresh.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDown(float x, float y) {
                    bubbleRefreshImg.setAnimation(operatingAnim);
                }

                @Override
                public void onUp(float x, float y) {
                    bubbleSearch.setVisibility(View.VISIBLE);
                    bubbleRefresh.setVisibility(View.GONE);
                    bubbleRefreshImg.clearAnimation();
                }

                @Override
                public void onMapStable() {

                }
            });
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            aMap.setLocationSource(this);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            aMap.setMyLocationEnabled(true);
        }
    }

    private void initWebView() {
        // JavaScript is on and this activity is exposed as JSInterface, so page script can call
        // the three @JavascriptInterface methods near the end of this class. Caching is off, so
        // each load goes to the network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(Act_Main.this, "JSInterface");
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // http images still load inside https pages; http scripts and frames do not.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {

            // Navigation rule: tel: links open the dialer, and links whose scheme and host match
            // the app's pages (isAppPageUrl) stay in this WebView. Everything else opens in
            // Act_WebViewOther. Every branch returns true, so the WebView never follows a link on
            // its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (isAppPageUrl(url)) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Act_Main.this, Act_WebViewOther.class);
                    intent.putExtra("key_url", url);
                    startActivity(intent);
                }
                return true;
            }

            // isError is set by onReceivedError during this load, and only for main-frame
            // failures. A finish without one marks the page loaded (isSuccess), which stops tab 1
            // from reloading it. isError is then reset so the next load starts clean.
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (!isError) {
                    isSuccess = true;
                    webviewLoadFailedBg.setVisibility(View.GONE);
                    Act_Main.this.webView.setVisibility(View.VISIBLE);
                }
                isError = false;
            }

            // Certificate errors cancel the request rather than letting it proceed.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Sub-resource failures, such as one image, are ignored. Only a main-frame failure
                // swaps the page for the retry view and clears isSuccess, so the next switch to
                // tab 1 reloads.
                if (!request.isForMainFrame()) {
                    return;
                }
                isError = true;
                isSuccess = false;
                webView.setVisibility(View.GONE);
                webviewLoadFailedBg.setVisibility(View.VISIBLE);
            }

        });
        // This second chrome client replaces the plain one set earlier, since a WebView keeps a
        // single chrome client. The bar hides at 100 and otherwise shows the current percentage.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    webViewProgressBar.setVisibility(View.GONE);
                } else {
                    webViewProgressBar.setVisibility(View.VISIBLE);
                    webViewProgressBar.setProgress(progress);
                }
            }
        });
    }

    /**
     * True only for the scheme and exactly the host of the app's pages (URLConstant.BASE_URL),
     * compared case-insensitively. Other schemes, subdomains and other hosts give false.
     */
    static boolean isAppPageUrl(String url) {
        Uri uri = Uri.parse(url);
        Uri appUri = Uri.parse(URLConstant.BASE_URL);
        return appUri.getScheme().equalsIgnoreCase(uri.getScheme()) && appUri.getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * Starts continuous fixes in high-accuracy mode every 10000 ms. Addresses are requested, so
     * each fix carries the adCode and city names that onLocationChanged uses, and mock locations
     * are refused. Any exception is only printed, which leaves location off.
     */
    private void startLocation() {
        try {
            mLocationClient = new AMapLocationClient(this);
            mLocationClient.setLocationListener(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setNeedAddress(true);
            mLocationOption.setOnceLocation(false);
            mLocationOption.setWifiScan(true);
            mLocationOption.setMockEnable(false);
            mLocationOption.setInterval(10000);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every fix, but only after activate has supplied mListener. The first successful fix
     * does the one-time setup: area code, daily activity popup, city name, accuracy circle and
     * location marker, zoom 14 on the user, and the first site, border and announcement requests.
     * Later fixes move the circle and marker and refresh Location_CityName when the area changes.
     * Every successful fix then syncs the user's area to the server and stores the
     * Constant.Location_* values.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.w("locationerror", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
        if (mListener != null) {
            if (amapLocation.getErrorCode() == 0) {
                LatLng mPosition = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (!isFirstLoc) {
                    isFirstLoc = true;
                    Constant.Switch_AreaCode = amapLocation.getAdCode();
                    // The activity popup is fetched at most once a day: a stored date that isToday
                    // accepts skips the fetch, while an empty or older date fetches.
                    // getActivityData stores the date only after its dialog shows, so a failed
                    // image load is retried on the next first fix.
                    if (!TextUtils.isEmpty(AccountManager.getInstance().getCurrentDate())) {
                        if (!isToday(AccountManager.getInstance().getCurrentDate())) {
                            getActivityData(amapLocation.getAdCode());
                        }
                    } else {
                        getActivityData(amapLocation.getAdCode());
                    }
                    // The city label comes from the opened-city list when an entry's adcode
                    // matches the fix; otherwise it is the SDK's city name. The loop has no break,
                    // so if two entries share an adcode the last one wins.
                    boolean isOpen = false;
                    if (Constant.openedCityList != null && Constant.openedCityList.size() > 0) {
                        for (OpenedCityListEntity.Data.OpenedCityEntity openedCityEntity : Constant.openedCityList) {
                            if (amapLocation.getAdCode().equals(openedCityEntity.getAdcode())) {
                                cityDropDownBtn.setText(openedCityEntity.getCityname());
                                Constant.Location_CityName = openedCityEntity.getCityname();
                                Constant.Switch_CityName = openedCityEntity.getCityname();
                                isOpen = true;
                            }
                        }
                        if (!isOpen) {
                            cityDropDownBtn.setText(amapLocation.getCity());
                            Constant.Location_CityName = amapLocation.getCity();
                            Constant.Switch_CityName = amapLocation.getCity();
                        }
                    } else {
                        cityDropDownBtn.setText(amapLocation.getCity());
                        Constant.Location_CityName = amapLocation.getCity();
                        Constant.Switch_CityName = amapLocation.getCity();
                    }
                    // The circle and marker are created only here, and later fixes move them. The
                    // circle's radius is the fix's accuracy in metres.
                    addCircle(mPosition, amapLocation.getAccuracy());
                    addMarker(mPosition);
                    mSensorHelper.setCurrentMarker(mLocMarker);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPosition, 14));
                    //记录当前地图位置信息，作为刷新依据
                    recordLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // The first site request passes "true" with the user's coordinates. Later
                    // reloads pass an empty flag, which getSiteInfoListData treats as no first,
                    // lat or lng parameters.
                    getSiteInfoListData(amapLocation.getAdCode(), "true", amapLocation.getLatitude() + "", amapLocation.getLongitude() + "");
                    getSiteBorderData(amapLocation.getAdCode());
                    getAnnouncementInfoData(amapLocation.getAdCode());
                    AccountManager.getInstance().getFlashImgData(amapLocation.getAdCode());
                    AccountManager.getInstance().getAreaCustomerServicePhone(amapLocation.getAdCode());
                } else {
                    // Later fixes move the existing circle and marker instead of adding new ones.
                    mCircle.setCenter(mPosition);
                    mCircle.setRadius(amapLocation.getAccuracy());
                    mLocMarker.setPosition(mPosition);
                    // Only Location_CityName follows a change of area here; Switch_CityName and
                    // the label keep the city the user picked. This comparison reads
                    // Location_AreaCode before it is overwritten below, so it sees the previous
                    // fix's code.
                    if (!amapLocation.getAdCode().equals(Constant.Location_AreaCode)) {
                        boolean isOpen = false;
                        if (Constant.openedCityList != null && Constant.openedCityList.size() > 0) {
                            for (OpenedCityListEntity.Data.OpenedCityEntity openedCityEntity : Constant.openedCityList) {
                                if (amapLocation.getAdCode().equals(openedCityEntity.getAdcode())) {
                                    Constant.Location_CityName = openedCityEntity.getCityname();
                                    isOpen = true;
                                }
                            }
                            if (!isOpen) {
                                Constant.Location_CityName = amapLocation.getCity();
                            }
                        } else {
                            Constant.Location_CityName = amapLocation.getCity();
                        }
                    }
                }
                // For a logged-in user, the area is sent when the stored area is empty or differs
                // from the fix. The stored value changes only when the server succeeds, so a
                // failed report is retried on the next fix.
                if (AccountManager.getInstance().isLogined()) {
                    if (AccountManager.getInstance().getUserInfo() != null) {
                        if (!TextUtils.isEmpty(AccountManager.getInstance().getUserLocationAreaCode())) {
                            if (!TextUtils.isEmpty(amapLocation.getAdCode()) && !AccountManager.getInstance().getUserLocationAreaCode().equals(amapLocation.getAdCode())) {
                                updateLocationAreaCode(amapLocation.getAdCode());
                            }
                        } else {
                            if (!TextUtils.isEmpty(amapLocation.getAdCode())) {
                                updateLocationAreaCode(amapLocation.getAdCode());
                            }
                        }
                    }
                }
                // Written after the area comparison above, which needs the previous code. Car
                // selection, the drive fallback and the location button read these values as the
                // route start and the recenter point.
                Constant.Location_Lat = amapLocation.getLatitude();
                Constant.Location_Lng = amapLocation.getLongitude();
                Constant.Location_AreaCode = amapLocation.getAdCode();
                Constant.Location_Accuracy = amapLocation.getAccuracy();
                Constant.Location_CityCode = amapLocation.getCityCode();
                // Location_Sec prefers the POI name, then the AOI name, then district, street and
                // number joined. If even that is empty, it is cleared.
                if (!TextUtils.isEmpty(amapLocation.getPoiName())) {
                    Constant.Location_Sec = amapLocation.getPoiName();
                } else if (!TextUtils.isEmpty(amapLocation.getAoiName())) {
                    Constant.Location_Sec = amapLocation.getAoiName();
                } else {
                    String secStr = amapLocation.getDistrict() + amapLocation.getStreet() + amapLocation.getStreetNum();
                    if (!TextUtils.isEmpty(secStr)) {
                        Constant.Location_Sec = secStr;
                    } else {
                        Constant.Location_Sec = "";
                    }
                }
            } else {
                Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                // Error code 12 leads to a permission check. If location was denied with
                // do-not-ask-again, only a toast is shown; otherwise the permission popup opens.
                // Other error codes are only logged.
                if (amapLocation.getErrorCode() == 12) {
                    if (XXPermissions.isDoNotAskAgainPermissions(this, MyUsePermission.Group.LOCATION)) {
                        ToastUtil.showShortCenter("缺少定位权限，请到设置中开启");
                    } else {
                        getPermission();
                    }
                }
            }
        }
    }

    /**
     * Called by the map after setLocationSource in initMap. The listener stored here is the gate
     * that onLocationChanged checks.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    /**
     * Stops and destroys the client and drops both references. After this, onLocationChanged
     * ignores fixes until activate runs again.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * Adds the location marker once; later calls return early. Its title, LOCATION_MARKER_FLAG,
     * matches none of the titles onMarkerClick reacts to, and the marker is also made unclickable.
     * The centre anchor puts the icon on the exact position.
     */
    private void addMarker(LatLng latlng) {
        if (mLocMarker != null) {
            return;
        }
        BitmapDescriptor descriptor = BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.mylocation_img));
        MarkerOptions options = new MarkerOptions();
        options.icon(descriptor);
        options.anchor(0.5f, 0.5f);
        options.draggable(false);
        options.position(latlng);
        options.title(LOCATION_MARKER_FLAG);
        options.infoWindowEnable(false);
        mLocMarker = aMap.addMarker(options);
        mLocMarker.setClickable(false);
    }

    /**
     * Each call adds a new circle and replaces mCircle. Only the first fix calls it; later fixes
     * move mCircle.
     */
    private void addCircle(LatLng latlng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(ContextCompat.getColor(this, R.color.locaitonfillcolor));
        options.strokeColor(ContextCompat.getColor(this, R.color.locaitonstrokecolor));
        options.center(latlng);
        options.radius(radius);
        mCircle = aMap.addCircle(options);
    }

    private void registerBroadcast() {
        // Listens on the local broadcast action com.intent.login. loginReceievr is unregistered in
        // onDestroy.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("com.intent.login");
        broadcastManager.registerReceiver(loginReceievr, intentFilter);
    }

    private BroadcastReceiver loginReceievr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intflag extra picks the action. 0, which is also the value when the extra is
            // missing, redraws the drawer. 1 recenters on the last fix. 2 reloads the car call
            // state. 3 refreshes the user from the server, then redraws the drawer and reminders
            // and reloads the call state. 4 does the same refresh without the call state. Flags 3
            // and 4 do nothing when logged out, and other values are ignored.
            int flag = intent.getIntExtra("intflag", 0);
            if (flag == 0) {
                setUserInfoViews();
            } else if (flag == 1) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Constant.Location_Lat, Constant.Location_Lng)));
            } else if (flag == 2) {
                getCalingCarInfoData();
            } else if (flag == 3) {
                if (AccountManager.getInstance().isLogined()) {
                    AccountManager.getInstance().updateUserInfo(new AccountManager.AccountCommonCallBack() {
                        @Override
                        public void doSuccess() {
                            setUserInfoViews();
                            updateTips();
                        }

                        @Override
                        public void doFailure() {

                        }
                    });
                    getCalingCarInfoData();
                }
            } else if (flag == 4) {
                Log.w("JIGUANG_Push", "收到下线通知");
                if (AccountManager.getInstance().isLogined()) {
                    AccountManager.getInstance().updateUserInfo(new AccountManager.AccountCommonCallBack() {
                        @Override
                        public void doSuccess() {
                            setUserInfoViews();
                            updateTips();
                        }

                        @Override
                        public void doFailure() {

                        }
                    });
                }
            }
        }
    };

    /**
     * Marker titles act as type tags. A site tap closes any open car panel and the previously
     * opened site before opening the new one. A car tap turns off area refresh, closes an open car
     * panel, and redraws the nearby-car bar from siteCarList. Every case returns true, which
     * consumes the tap so the map's default marker handling does not run; untagged markers are
     * ignored.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        String title = marker.getTitle();
        if (!TextUtils.isEmpty(title)) {
            if (title.equals(SITE_MARKER_FLAG)) {
                isChangeStateMap = true;
                if (showCarinfototalbg.getVisibility() == View.VISIBLE || showInfoTopbg.getVisibility() == View.VISIBLE) {
                    carDetailedInfoHide();
                }
                siteInfoHide();
                selectedMarkerRoute(marker);
            } else if (title.equals(COMMON_CAR_MARKER_FLAG) || title.equals(REDBAG_CAR_MARKER_FLAG)) {
                isChangeStateMap = false;
                if (showCarinfototalbg.getVisibility() == View.VISIBLE || showInfoTopbg.getVisibility() == View.VISIBLE) {
                    carDetailedInfoHide();
                }
                if (siteCarList != null && siteCarList.size() > 0) {
                    nearbyCarsNum.setText(String.valueOf(siteCarList.size()));
                    nearbyCarHasBg.setVisibility(View.VISIBLE);
                    nearbyCarsBg.setVisibility(View.VISIBLE);
                } else {
                    nearbyCarsNum.setText("-");
                    nearbyCarsBg.setVisibility(View.GONE);
                }
                selectedMarkerRoute(marker);
            }
        }
        return true;
    }

    private void selectedMarkerRoute(Marker marker) {
        String title = marker.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // Opening a site first saves the camera zoom and target, so refresh, back and map taps
            // can return to this view. recordLastMarker keeps the site marker, which stays hidden
            // while its cars are shown and is made visible again by siteInfoHide.
            if (title.equals(SITE_MARKER_FLAG)) {
                SiteInfoListEntity.Data.SiteInfoEntity siteInfoEntity = (SiteInfoListEntity.Data.SiteInfoEntity) marker.getObject();
                if (siteInfoEntity != null) {
                    clickMarkerMapZoom = aMap.getCameraPosition().zoom;
                    clickMarkerPinLatlng = aMap.getCameraPosition().target;
                    isChangeStateMap = false;
                    recordLastMarker = marker;
                    pinTotalBg.setVisibility(View.GONE);
                    // A site with cars loads them, and getSiteCarListData then hides the marker
                    // and frames the site. An empty site is handled here directly.
                    if (siteInfoEntity.getCarNum() > 0) {
                        getSiteCarListData(siteInfoEntity.getRegionId(), marker);
                    } else {
                        // The marker is hidden before the site is framed, the same way
                        // getSiteCarListData handles a site with cars.
                        marker.setVisible(false);
                        nearbyCarsNum.setText("-");
                        nearbyCarsBg.setVisibility(View.GONE);
                        if (siteBorderEntityList != null && siteBorderEntityList.size() > 0) {
                            boolean isFind = false;
                            for (SiteBorderListEntity.Data.SiteBorderEntity siteBorderEntity : siteBorderEntityList) {
                                if (siteBorderEntity.getRegionId() == siteInfoEntity.getRegionId()) {
                                    isFind = true;
                                    // A boundary needs more than two points to form a polygon.
                                    // With fewer points, or with no boundary for this region id,
                                    // the camera zooms to level 18 on the marker instead.
                                    if (siteBorderEntity.getRegionBorder().size() > 2) {
                                        addSiteBorder(siteBorderEntity.getRegionBorder());
                                    } else {
                                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
                                    }
                                    break;
                                }
                            }
                            if (!isFind) {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
                            }
                        } else {
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
                        }
                    }
                }
            } else if (title.equals(COMMON_CAR_MARKER_FLAG) || title.equals(REDBAG_CAR_MARKER_FLAG)) {
                // Selecting a car saves the camera for one step back. It lifts the marker to
                // zIndex 0.4, above red-bag cars at 0.3, common cars at 0.2 and sites at 0.1. It
                // resets the shared counter and texts before the two searches start.
                isChangeStateMap = false;
                clickCarMarkerMapZoom = aMap.getCameraPosition().zoom;
                clickCarMarkerPinLatLng = aMap.getCameraPosition().target;
                recordCarLastMarker = marker;
                recordCarLastMarker.setZIndex(0.4f);
                showCarInfoState = 2;
                showCarInfoLineSec = "";
                showCarinfoPolyLineOptions = null;
                showCarInfoLocationSec = "";
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                LatLonPoint point = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
                // Reverse geocode with a 300 m search radius around the car. The reply goes to the
                // listener set in initViews.
                RegeocodeQuery query = new RegeocodeQuery(point, 300, GeocodeSearch.AMAP);
                if (geocodeSearchcar != null) {
                    geocodeSearchcar.getFromLocationAsyn(query);
                }

                // The walk route starts at the last stored fix, not at the camera target, and ends
                // at the car.
                LatLonPoint startLatLonPoint = new LatLonPoint(Constant.Location_Lat, Constant.Location_Lng);
                LatLonPoint endLatLonPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startLatLonPoint, endLatLonPoint);
                RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(fromAndTo);
                if (routeSearch != null) {
                    routeSearch.calculateWalkRouteAsyn(walkRouteQuery);
                }
            }
        }
    }

    /**
     * Called by showMapSelectedCar. It shows both panels, hides the floating buttons, fills the
     * car panel from the car stored on recordCarLastMarker, and shows the booking guide each time.
     */
    private void selectedMarker() {
        showCarinfototalbg.setVisibility(View.VISIBLE);
        showInfoTopbg.setVisibility(View.VISIBLE);
        mapAnnouncementBg.setVisibility(View.GONE);
        mapLocationBtn.setVisibility(View.GONE);
        mapCustomerServiceBtn.setVisibility(View.GONE);
        mapRefreshBtn.setVisibility(View.GONE);
        mapScanBtn.setVisibility(View.GONE);
        mapCallingCarBtn.setVisibility(View.GONE);
        pinTotalBg.setVisibility(View.GONE);
        nearbyCarsBg.setVisibility(View.GONE);
        carDetailedInfoShow((CarInfoListEntity.Data.Cars) recordCarLastMarker.getObject());
        carBookingController = GuideMaskUtils.guideCarBookingMask(this, showCarBookingBtn);
        carBookingController.show();
    }

    /**
     * Privacy flags are set before the MapView is looked up and created. The MapView receives each
     * lifecycle event this activity gets: onCreate here, then onResume, onPause,
     * onSaveInstanceState and onDestroy below. initMap runs before startLocation, so the location
     * source is registered before the client starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_main);
        MapsInitializer.updatePrivacyShow(this, true, AccountManager.getInstance().isShowYInsi());
        MapsInitializer.updatePrivacyAgree(this, AccountManager.getInstance().isShowYInsi());
        mMapView = (MapView) findViewById(R.id.main_drawerBody_mapView);
        mMapView.onCreate(savedInstanceState);
        initMap();
        initViews();
        initWebView();
        startLocation();
        clickMarkerMapZoom = -1f;
        clickMarkerPinLatlng = null;
        setUserInfoViews();
        registerBroadcast();
        // Shared lists are requested only when they have not already been loaded.
        if (Constant.openedCityList == null) {
            AccountManager.getInstance().getOpenedCityData();
        }
        if (Constant.carLpnPrefixList == null) {
            AccountManager.getInstance().getCarLpnPrefixData();
        }
        if (Constant.tourShareMsgEntity == null) {
            AccountManager.getInstance().getTourShareMsgData();
        }
        // A launch carrying bussTypeBundle with any bussType other than OFFLINE_NOTICE opens the
        // message centre, or the login page when logged out.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bussTypeBundle");
            if (bundle != null) {
                String msg_source = bundle.getString("bussType");
                if (msg_source != null && !msg_source.equals("OFFLINE_NOTICE")) {
                    if (AccountManager.getInstance().isLogined()) {
                        jumpActivity(Act_Main.this, "MsgCenterActivity", null);
                    } else {
                        jumpActivity(Act_Main.this, "LoginActivity", null);
                    }
                }
            }
        }
    }

    /**
     * Redraws the drawer from the cached user: avatar loaded asynchronously, nickname, auth icon
     * by license status, balance and deposit. When logged out, it shows the login button and
     * placeholders. The red dots are set either way. The person-centre dot combines
     * Constant.IsNeedUpdate, isHasExtFee and isHasIllegal, which the setting, wallet and peccancy
     * dots each show separately.
     */
    public void setUserInfoViews() {
        if (AccountManager.getInstance().getUserInfo() != null) {
            String headUrl = AccountManager.getInstance().getUserInfo().getPortrait();
            if (!TextUtils.isEmpty(headUrl)) {
                x.image().loadDrawable(picUrlConversion(headUrl), null, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        headImgBtn.setImageDrawable(result);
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
                });
            }
            loginBtn.setVisibility(View.GONE);
            drawerMemuInfoBg.setVisibility(View.VISIBLE);
            nickName.setText(AccountManager.getInstance().getUserInfo().getNickName());
            // Statuses 199, 101, 100 and 102 each pick an icon. Any other status falls back to the
            // same icon as 100.
            switch (AccountManager.getInstance().getUserInfo().getAuthLicense().getStatus()) {
                case 199:
                    authStateImg.setImageResource(R.mipmap.main_authsuc_img);
                    break;
                case 101:
                    authStateImg.setImageResource(R.mipmap.main_authing_img);
                    break;
                case 100:
                    authStateImg.setImageResource(R.mipmap.main_authnone_img);
                    break;
                case 102:
                    authStateImg.setImageResource(R.mipmap.main_authfailed_img);
                    break;
                default:
                    authStateImg.setImageResource(R.mipmap.main_authnone_img);
                    break;
            }
            balanceNum.setText(AccountManager.getInstance().getWalletMoney());
            depositNum.setText(AccountManager.getInstance().getDeposit());
        } else {
            headImgBtn.setImageResource(R.mipmap.default_head_img);
            loginBtn.setVisibility(View.VISIBLE);
            drawerMemuInfoBg.setVisibility(View.GONE);
            balanceNum.setText("---");
            depositNum.setText("---");
        }

        if (Constant.IsNeedUpdate || AccountManager.getInstance().isHasExtFee() || AccountManager.getInstance().isHasIllegal()) {
            personCenterRedDot.setVisibility(View.VISIBLE);
        } else {
            personCenterRedDot.setVisibility(View.GONE);
        }

        if (AccountManager.getInstance().isHasMsg()) {
            newsCenterRedDot.setVisibility(View.VISIBLE);
        } else {
            newsCenterRedDot.setVisibility(View.GONE);
        }

        if (AccountManager.getInstance().isHasExtFee()) {
            walletRedDot.setVisibility(View.VISIBLE);
        } else {
            walletRedDot.setVisibility(View.GONE);
        }

        if (AccountManager.getInstance().isHasIllegal()) {
            peccancyRedDot.setVisibility(View.VISIBLE);
        } else {
            peccancyRedDot.setVisibility(View.GONE);
        }

        if (Constant.IsNeedUpdate) {
            settingRedDot.setVisibility(View.VISIBLE);
        } else {
            settingRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Gate for scanning a car. It returns true only when the user is logged in, the license status
     * is 199, the deposit is above 0, and there is neither an unpaid nor an in-progress order.
     * Each failure shows a toast, and most also open the screen that resolves it. Example: status
     * 199 with deposit 0 shows a toast, opens DepositActivity and returns false; status 101 only
     * shows a toast.
     */
    private boolean isCanUseCar() {
        boolean result = false;
        UserInfoEntity.Data.User userInfo = AccountManager.getInstance().getUserInfo();
        if (AccountManager.getInstance().isLogined() && userInfo != null) {
            if (userInfo.getAuthLicense() != null) {
                switch (userInfo.getAuthLicense().getStatus()) {
                    case 199:
                        if (userInfo.getDepositDouble() > 0) {
                            if (userInfo.hasNoPayId() || userInfo.hasProgressOrderId()) {
                                // Status 603 on the current order picks the unpaid-order message;
                                // any other status picks the ongoing-trip message.
                                if (userInfo.getProgressOrderStatus() == 603) {
                                    ToastUtil.showShortCenter("当前您有一个未支付的订单。");
                                } else {
                                    ToastUtil.showShortCenter("当前您有一个正在进行的行程。");
                                }
                                result = false;
                            } else {
                                result = true;
                            }
                        } else {
                            ToastUtil.showShortCenter("亲,您没有可用保证金,请先缴纳保证金！");
                            jumpActivity(Act_Main.this, "DepositActivity", null);
                            result = false;
                        }
                        break;
                    case 101:
                        ToastUtil.showShortCenter("亲,您的认证资料正在审核中,暂不能用车！");
                        result = false;
                        break;
                    case 100:
                        ToastUtil.showShortCenter("亲,请您先完善您的认证资料！");
                        jumpActivity(Act_Main.this, "RealNameActivity", null);
                        result = false;
                        break;
                    case 102:
                        ToastUtil.showShortCenter("亲,您的认证资料审核失败,需重新认证！");
                        jumpActivity(Act_Main.this, "RealNameActivity", null);
                        result = false;
                        break;
                    default:
                        ToastUtil.showShortCenter("亲,请您先完善您的认证资料！");
                        jumpActivity(Act_Main.this, "RealNameActivity", null);
                        result = false;
                        break;
                }
            } else {
                ToastUtil.showShortCenter("亲,请您先完善您的认证资料！");
                jumpActivity(Act_Main.this, "RealNameActivity", null);
                result = false;
            }
        } else {
            ToastUtil.showShortCenter("亲,请您先登录！");
            jumpActivity(Act_Main.this, "LoginActivity", null);
            result = false;
        }
        return result;
    }

    /**
     * Runs the same account checks as isCanUseCar, minus the order check. When they pass, the call
     * settings screen opens, carrying the current call when getCalingCarInfoData found one.
     */
    private void callingCarBtnClick() {
        UserInfoEntity.Data.User userInfo = AccountManager.getInstance().getUserInfo();
        if (!AccountManager.getInstance().isLogined() || userInfo == null) {
            ToastUtil.showShortCenter("亲,请您先登录！");
            jumpActivity(Act_Main.this, "LoginActivity", null);
        } else {
            if (userInfo.getAuthLicense() != null) {
                switch (userInfo.getAuthLicense().getStatus()) {
                    case 199:
                        if (userInfo.getDepositDouble() > 0) {
                            Bundle bundle = null;
                            if (callingCarEntity != null) {
                                bundle = new Bundle();
                                bundle.putParcelable("callingCarEntity", callingCarEntity);
                            }
                            jumpActivity(Act_Main.this, "CallingCarSettingActivity", bundle);
                        } else {
                            ToastUtil.showShortCenter("亲,您没有可用保证金,请先缴纳保证金！");
                            jumpActivity(Act_Main.this, "DepositActivity", null);
                        }
                        break;
                    case 101:
                        ToastUtil.showShortCenter("亲,您的认证资料正在审核中,暂不能叫车！");
                        break;
                    case 100:
                        ToastUtil.showShortCenter("亲,请您先完善您的认证资料！");
                        jumpActivity(Act_Main.this, "RealNameActivity", null);
                        break;
                    case 102:
                        ToastUtil.showShortCenter("亲,您的认证资料审核失败,需重新认证！");
                        jumpActivity(Act_Main.this, "RealNameActivity", null);
                        break;
                    default:
                        ToastUtil.showShortCenter("亲,请您先完善您的认证资料！");
                        jumpActivity(Act_Main.this, "RealNameActivity", null);
                        break;
                }
            } else {
                ToastUtil.showShortCenter("亲,请您先完善您的认证资料！");
                jumpActivity(Act_Main.this, "RealNameActivity", null);
            }
        }
    }


    /**
     * The three map-app callbacks hand the same stored destination and place name to
     * JumpMapControl, each with its own mode string. The coordinates come from recordLastMarker in
     * carDetailedInfoShow, and they are 0 after carDetailedInfoHide.
     */
    @Override
    public void onGaodeNaviClick() {
        JumpMapControl.jumpGaodeMap(this, "", getNaviEndLng + "", getNaviEndLat + "", getNaviEndPlace, "2", false);
    }

    @Override
    public void onBaiduNaviClick() {
        JumpMapControl.jumpBaiduMap(this, "", getNaviEndLng + "", getNaviEndLat + "", getNaviEndPlace, "walking", false);
    }

    @Override
    public void onTencentNaviClick() {
        JumpMapControl.jumpQQMap(this, "", getNaviEndLng, getNaviEndLat, getNaviEndPlace, "walk", false);
    }

    /**
     * Chooses which reminder bar shows, following the same branches as isCanUseCar. Logged out
     * leads to login. Status 199 with a deposit shows the trip bar when an order exists, or else
     * the fee bar when extra fees are due. 199 without a deposit leads to the deposit page, and
     * 100, 101 and 102 lead to real-name auth. Both bars hide while the car panel is open, for
     * unknown statuses, and when there is no license.
     */
    public void updateTips() {
        if (showCarinfototalbg.getVisibility() == View.VISIBLE) {
            tourRemindBtn.setVisibility(View.GONE);
            userStateRemindBtn.setVisibility(View.GONE);
        } else {
            UserInfoEntity.Data.User userInfo = AccountManager.getInstance().getUserInfo();
            if (!AccountManager.getInstance().isLogined() || userInfo == null) {
                tourRemindBtn.setVisibility(View.GONE);
                userReminds_text.setText("您尚未登录，请点击前往");
                userStateRemindBtn.setVisibility(View.VISIBLE);
                tipsJumpActivityState = TipsJumpActivityState.JumpLogin;
            } else {
                if (userInfo.getAuthLicense() != null) {
                    switch (userInfo.getAuthLicense().getStatus()) {
                        case 199:
                            if (userInfo.getDepositDouble() > 0) {
                                if (userInfo.hasNoPayId() || userInfo.hasProgressOrderId()) {
                                    if (userInfo.getProgressOrderStatus() == 603) {
                                        mainTourReminds_text.setText("当前您有一个未支付的订单。");
                                    } else {
                                        mainTourReminds_text.setText("当前您有一个正在进行的行程。");
                                    }
                                    tourRemindBtn.setVisibility(View.VISIBLE);
                                    userStateRemindBtn.setVisibility(View.GONE);
                                } else {
                                    tourRemindBtn.setVisibility(View.GONE);
                                    if (userInfo.isHasExtFee()) {
                                        userReminds_text.setText(getResources().getString(R.string.waitpaymentfee_remind_str));
                                        userStateRemindBtn.setVisibility(View.VISIBLE);
                                        tipsJumpActivityState = TipsJumpActivityState.JumpWaitPaymentFee;
                                    } else {
                                        userStateRemindBtn.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                tourRemindBtn.setVisibility(View.GONE);
                                userReminds_text.setText("您尚未缴纳保证金，缴纳请点击前往");
                                userStateRemindBtn.setVisibility(View.VISIBLE);
                                tipsJumpActivityState = TipsJumpActivityState.JumpDeposit;
                            }
                            break;
                        case 101:
                            tourRemindBtn.setVisibility(View.GONE);
                            userReminds_text.setText("您的认证信息正在审核中，请耐心等待");
                            userStateRemindBtn.setVisibility(View.VISIBLE);
                            tipsJumpActivityState = TipsJumpActivityState.JumpRealNameAuth;
                            break;
                        case 100:
                            tourRemindBtn.setVisibility(View.GONE);
                            userReminds_text.setText("您暂未进行实名认证，认证请点击前往");
                            userStateRemindBtn.setVisibility(View.VISIBLE);
                            tipsJumpActivityState = TipsJumpActivityState.JumpRealNameAuth;
                            break;
                        case 102:
                            tourRemindBtn.setVisibility(View.GONE);
                            userReminds_text.setText("您的认证信息审核失败，请重新认证");
                            userStateRemindBtn.setVisibility(View.VISIBLE);
                            tipsJumpActivityState = TipsJumpActivityState.JumpRealNameAuth;
                            break;
                        default:
                            tourRemindBtn.setVisibility(View.GONE);
                            userStateRemindBtn.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    tourRemindBtn.setVisibility(View.GONE);
                    userStateRemindBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens the page picked by updateTips. UnKown matches no case and opens nothing.
     */
    private void userStateRemindsBtnJumpAct() {
        switch (tipsJumpActivityState) {
            case JumpRealNameAuth:
                jumpActivity(Act_Main.this, "RealNameActivity", null);
                break;
            case JumpDeposit:
                jumpActivity(Act_Main.this, "DepositActivity", null);
                break;
            case JumpWaitPaymentFee:
                jumpActivity(Act_Main.this, "WaitPaymentFeeActivity", null);
                break;
            case JumpLogin:
                jumpActivity(Act_Main.this, "LoginActivity", null);
                break;
        }
    }

    /**
     * Tapping the trip bar opens the current order. Statuses 601 and 602 open its detail page, and
     * 603 opens the payment page with entryflag 0. Any other status, or an id of 0 or less, does
     * nothing. The id is passed as a string.
     */
    private void tourRemindsBtnJumpAct() {
        UserInfoEntity.Data.User userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            long progressOrderId = userInfo.getProgressOrderId();
            if (progressOrderId > 0) {
                switch (userInfo.getProgressOrderStatus()) {
                    case 601:
                    case 602:
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", progressOrderId + "");
                        jumpActivity(Act_Main.this, "LeaseDetailActivity", bundle);
                        break;
                    case 603:
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("orderId", progressOrderId + "");
                        bundle2.putInt("entryflag", 0);
                        jumpActivity(Act_Main.this, "LeaseWaitPayActivity", bundle2);
                        break;
                }
            }
        }
    }

    /**
     * Draws the opened site's boundary and frames it with 30 dp at the sides and 60 dp at top and
     * bottom. The stroke is opaque, with RGB from the first three border colour entries. The fill
     * alpha is the mask opacity: opacity 80 with mask [10, 20, 30] gives Color.argb(80, 10, 20,
     * 30). Nothing is drawn until backAreaSettingEntity is loaded.
     */
    private void addSiteBorder(List<SiteBorderListEntity.Data.SiteBorderEntity.BorderEntity> borderList) {
        if (backAreaSettingEntity != null) {
            PolygonOptions options = new PolygonOptions();
            options.strokeWidth(backAreaSettingEntity.getBorderWidth());
            int[] borderColor = backAreaSettingEntity.getBorderColor();
            options.strokeColor(Color.argb(255, borderColor[0], borderColor[1], borderColor[2]));
            int[] maskColor = backAreaSettingEntity.getMaskColor();
            options.fillColor(Color.argb(backAreaSettingEntity.getMaskOpacity(), maskColor[0], maskColor[1], maskColor[2]));
            options.zIndex(0);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < borderList.size(); i++) {
                options.add(borderList.get(i).getSiteLatLng());
                builder.include(borderList.get(i).getSiteLatLng());
            }
            LatLngBounds latLngBounds = builder.build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, dp2px(Act_Main.this, 30), dp2px(Act_Main.this, 30), dp2px(Act_Main.this, 60), dp2px(Act_Main.this, 60)));
            sitePolygonList.add(aMap.addPolygon(options));
        }
    }

    private void getSiteBorderData(String areaCode) {
        // A new area cancels the previous boundary request. On success, both the style and the
        // region list are replaced; the style is parsed from its JSON string, or defaulted when
        // that string is empty. A failure keeps the previous area's values.
        if (siteBorderCancelable != null) {
            siteBorderCancelable.cancel();
            siteBorderCancelable = null;
        }
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("userId", AccountManager.getInstance().getUserId());
        requestParams.put("gdCode", areaCode);
        siteBorderCancelable = HttpRequestManager.postRequestCancle(URLConstant.OPERATION_AREA_LIST_V2, requestParams, new NetWorkCallBack<SiteBorderListEntity>(SiteBorderListEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doSuccess(SiteBorderListEntity result) {
                if (!TextUtils.isEmpty(result.getData().getBackAreaSetting())) {
                    backAreaSettingEntity = JsonUtils.parseBackAreaBeanFromJson(result.getData().getBackAreaSetting(), BackAreaSettingEntity.class);
                } else {
                    backAreaSettingEntity = new BackAreaSettingEntity();
                }
                siteBorderEntityList = result.getData().getRunCityRegionList();
            }

            @Override
            public void doFailure(int code, String title, String detailMsg) {

            }
        });
    }

    /**
     * Fetches the per-area activity popup without a dialog. The popup appears only when an image
     * URL exists and the image loads. Showing it stores the current time, which onLocationChanged
     * checks with isToday to skip the fetch for the rest of the day.
     */
    private void getActivityData(String adCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("gdCode", adCode);
        HttpRequestManager.postRequest(URLConstant.ACTIVITY_MAIN_SHOW, map, new NetWorkCallBack<ActivityMainShowEntity>(ActivityMainShowEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doSuccess(ActivityMainShowEntity result) {
                if (result.getData() != null && !TextUtils.isEmpty(result.getData().getSmallPicUrl())) {
                    String jumpUrl = result.getData().getAndroidUrl();
                    ImageOptions options = new ImageOptions.Builder()
                            .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                            .setRadius(6)
                            .build();
                    x.image().loadDrawable(picUrlConversion(result.getData().getSmallPicUrl()), options, new Callback.CommonCallback<Drawable>() {
                        @Override
                        public void onSuccess(Drawable result) {
                            MainActivityShowDialog dialog = new MainActivityShowDialog(Act_Main.this, result, jumpUrl);
                            dialog.show();
                            // The time is stored with a seconds-precision pattern in the CHINA
                            // locale and read back by isToday on later first fixes.
                            AccountManager.getInstance().storeCurrentDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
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
                    });
                }
            }

            @Override
            public void doFailure(int code, String title, String detailMsg) {
                ToastUtil.showShortCenter(detailMsg);
            }
        });
    }

    /**
     * Requests the sites of an area. When isFirst is non-empty, it also sends first, lat and lng;
     * refreshes pass empty strings and send only userId and gdCode. The handle goes to
     * siteCancelable so onCameraChangeFinish can cancel it. The loading dialog is shown only until
     * the first success.
     */
    private void getSiteInfoListData(String adCode, String isFirst, String myLat, String myLng) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("userId", AccountManager.getInstance().getUserId());
        requestParams.put("gdCode", adCode);
        if (!TextUtils.isEmpty(isFirst)) {
            requestParams.put("first", isFirst);
            requestParams.put("lat", myLat);
            requestParams.put("lng", myLng);
        }
        siteCancelable = HttpRequestManager.postRequestCancle(URLConstant.SITE_INFO_LIST_V3, requestParams, new NetWorkCallBack<SiteInfoListEntity>(SiteInfoListEntity.class) {
            @Override
            public Dialog getDialog() {
                if (isFirstShowLoading) {
                    return loadingDialog;
                }
                return null;
            }

            @Override
            public void doSuccess(SiteInfoListEntity result) {
                isFirstShowLoading = false;
                // Both outcomes stop the refresh icon 350 ms later through a Handler on the main
                // thread. A success then diffs the site markers against the reply.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapRefreshImg.clearAnimation();
                    }
                }, 350);
                addSiteMarkers(result.getData().getRunCityRegionList());
            }

            @Override
            public void doFailure(int code, String title, String detailMsg) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapRefreshImg.clearAnimation();
                    }
                }, 350);
                // A failed site request removes every site, car, polygon and route overlay,
                // leaving only the location marker and circle.
                clearAmapOverlay();
                ToastUtil.showShortCenter(detailMsg);
            }
        });
    }

    /**
     * Loads a site's cars. Success and failure both hide the site marker, then frame the site with
     * the same region lookup as selectedMarkerRoute: a polygon of more than two points, or else
     * zoom 18 on the marker. Success replaces siteCarList and draws the car markers; failure
     * clears siteCarList and shows a toast.
     */
    private void getSiteCarListData(int regionId, Marker marker) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("userId", AccountManager.getInstance().getUserId());
        requestParams.put("regionId", regionId + "");
        HttpRequestManager.postRequest(URLConstant.SITE_CAR_LIST_V2, requestParams, new NetWorkCallBack<CarInfoListEntity>(CarInfoListEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doSuccess(CarInfoListEntity result) {
                // Hiding the site marker leaves the car markers and the boundary as the site's
                // only overlays while it is open.
                marker.setVisible(false);
                ArrayList<CarInfoListEntity.Data.Cars> carsList = result.getData().getCars();
                siteCarList = carsList;
                if (carsList.size() > 0) {
                    nearbyCarsNum.setText(String.valueOf(carsList.size()));
                    nearbyCarHasBg.setVisibility(View.VISIBLE);
                    nearbyCarsBg.setVisibility(View.VISIBLE);
                    addCarMarkers(carsList);
                } else {
                    nearbyCarsNum.setText("-");
                    nearbyCarsBg.setVisibility(View.GONE);
                }
                if (siteBorderEntityList != null && siteBorderEntityList.size() > 0) {
                    boolean isFind = false;
                    for (SiteBorderListEntity.Data.SiteBorderEntity siteBorderEntity : siteBorderEntityList) {
                        if (siteBorderEntity.getRegionId() == regionId) {
                            isFind = true;
                            if (siteBorderEntity.getRegionBorder().size() > 2) {
                                addSiteBorder(siteBorderEntity.getRegionBorder());
                            } else {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
                            }
                            break;
                        }
                    }
                    if (!isFind) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
                    }
                } else {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
                }
            }

            @Override
            public void doFailure(int code, String title, String detailMsg) {
                marker.setVisible(false);
                nearbyCarsNum.setText("-");
                nearbyCarsBg.setVisibility(View.GONE);
                siteCarList = null;
                ToastUtil.showShortCenter("获取车辆数据失败");
                if (siteBorderEntityList != null && siteBorderEntityList.size() > 0) {
                    boolean isFind = false;
                    for (SiteBorderListEntity.Data.SiteBorderEntity siteBorderEntity : siteBorderEntityList) {
                        if (siteBorderEntity.getRegionId() == regionId) {
                            isFind = true;
                            if (siteBorderEntity.getRegionBorder().size() > 2) {
                                addSiteBorder(siteBorderEntity.getRegionBorder());
                            } else {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
                            }
                            break;
                        }
                    }
                    if (!isFind) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
                    }
                } else {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
                }
            }
        });
    }

    /**
     * Loads the opened-city list for the first time, and only then opens the city picker with
     * request code 1922. onActivityResult handles its result code 1923.
     */
    private void getOpenedCitysData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        HttpRequestManager.postRequest(URLConstant.OPENED_CITY_LIST, map, new NetWorkCallBack<OpenedCityListEntity>(OpenedCityListEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doSuccess(OpenedCityListEntity result) {
                Constant.openedCityList = result.getData().getCityList();
                Intent intent = new Intent(Act_Main.this, Act_CityListSwitch.class);
                startActivityForResult(intent, 1922);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_bottom);
            }

            @Override
            public void doFailure(int code, String title, String detailMsg) {
                ToastUtil.showShortCenter(detailMsg);
            }
        });
    }

    /**
     * Routes every bound button. Most drawer items open their page when logged in and the login
     * page otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_drawerBody_scanBtn:
                jumpScanQrCodeAct();
                break;
            // The refresh icon spins only when online. With a site open, the camera jumps back to
            // the view saved before the site opened and the site closes. The sites of the switched
            // area are then reloaded without the first flag.
            case R.id.main_drawerBody_refreshBtn:
                if (isNetConnected() && operatingAnim != null) {
                    mapRefreshImg.startAnimation(operatingAnim);
                }
                if (clickMarkerMapZoom != -1 && clickMarkerPinLatlng != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(clickMarkerPinLatlng, clickMarkerMapZoom));
                    siteInfoHide();
                    isChangeStateMap = true;
                }
                getSiteInfoListData(Constant.Switch_AreaCode, "", "", "");
                break;
            // The search screen receives the camera target. A result code of 199 under request 198
            // moves the camera to the chosen place in onActivityResult.
            case R.id.main_drawerBody_searchLocationBtn:
                Intent intent = new Intent(this, Act_SearchPoiList.class);
                intent.putExtra("currentLat", aMap.getCameraPosition().target.latitude);
                intent.putExtra("currentLng", aMap.getCameraPosition().target.longitude);
                startActivityForResult(intent, 198);
                break;
            case R.id.main_drawerBody_callingCarBtn:
                callingCarBtnClick();
                break;
            case R.id.main_drawerBody_customerServiceBtn:
                CommonUtils.showCustomerServicePhoneDialog(Act_Main.this);
                break;
            // With the city list cached, the picker opens at once. Otherwise getOpenedCitysData
            // loads the list first and then opens the picker.
            case R.id.main_drawerBody_cityDropDownBtn:
                if (Constant.openedCityList != null) {
                    startActivityForResult(new Intent(Act_Main.this, Act_CityListSwitch.class), 1922);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_bottom);
                } else {
                    getOpenedCitysData();
                }
                break;
            case R.id.main_drawerBody_personCenterBtn:
                drawerLayout.openDrawer(drawerMemu);
                break;
            case R.id.main_drawerBody_newsCenterBtn:
                if (AccountManager.getInstance().isLogined()) {
                    jumpActivity(Act_Main.this, "MsgCenterActivity", null);
                } else {
                    jumpActivity(Act_Main.this, "LoginActivity", null);
                }
                break;
            // The WebView is shown again before the reload finishes. A main-frame error in
            // onReceivedError swaps it back to the retry view.
            case R.id.main_drawerBody_buyCar_refreshBtn:
                webView.reload();
                webviewLoadFailedBg.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                break;
            case R.id.main_drawerBody_announcementBg:
                if (announcementInfo != null && announcementInfo.getData() != null && !TextUtils.isEmpty(announcementInfo.getData().getPictureUrl())) {
                    new AnnouncementImgDialog(Act_Main.this, announcementInfo).show();
                }
                break;
            case R.id.main_drawerBody_tour_remindsBtn:
                tourRemindsBtnJumpAct();
                break;
            case R.id.main_drawerBody_user_remindBtn:
                userStateRemindsBtnJumpAct();
                break;
            // With location permission, a switched city that differs from the located one is
            // switched back, and borders and the announcement reload for it. The camera then
            // recenters on the last fix at the current zoom. Site markers are not requested here;
            // they follow from onCameraChangeFinish when the move passes the search radius and
            // isChangeStateMap is true.
            case R.id.main_drawerBody_locationBtn:
                if (XXPermissions.isGranted(Act_Main.this, MyUsePermission.Group.LOCATION)) {
                    if (!TextUtils.isEmpty(Constant.Switch_AreaCode) && !TextUtils.isEmpty(Constant.Location_CityName)) {
                        if (!Constant.Switch_CityName.equals(Constant.Location_CityName)) {
                            Constant.Switch_AreaCode = Constant.Location_AreaCode;
                            Constant.Switch_CityName = Constant.Location_CityName;
                            cityDropDownBtn.setText(Constant.Location_CityName);
                            getSiteBorderData(Constant.Switch_AreaCode);
                            getAnnouncementInfoData(Constant.Switch_AreaCode);
                        }
                    }
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Constant.Location_Lat, Constant.Location_Lng)));
                } else {
                    getPermission();
                }
                break;
            // Opens the list of the opened site's cars with request code 80. A returning result of
            // 81 with a carId selects that car in onActivityResult.
            case R.id.main_drawerBody_nearbyCarsBg:
                if (siteCarList != null && siteCarList.size() > 0) {
                    Intent mintent = new Intent(Act_Main.this, Act_SiteCarList.class);
                    mintent.putParcelableArrayListExtra("siteCarList", siteCarList);
                    startActivityForResult(mintent, 80);
                }
                break;
            case R.id.main_drawerMemu_headImg:
                if (AccountManager.getInstance().isLogined()) {
                    jumpActivity(Act_Main.this, "PersonalInfoActivity", null);
                } else {
                    jumpActivity(Act_Main.this, "LoginActivity", null);
                }
                break;
            case R.id.main_drawerMemu_authStateImg:
                if (AccountManager.getInstance().isLogined()) {
                    jumpActivity(Act_Main.this, "RealNameActivity", null);
                } else {
                    jumpActivity(Act_Main.this, "LoginActivity", null);
                }
                break;
            case R.id.main_drawerMemu_loginBtn:
                jumpActivity(Act_Main.this, "LoginActivity", null);
                break;
            case R.id.main_drawerMemu_balanceBtn:
                if (AccountManager.getInstance().isLogined()) {
                    jumpActivity(Act_Main.this, "WalletActivity", null);
                } else {
                    jumpActivity(Act_Main.this, "LoginActivity", null);
                }
                break;
            case R.id.main_drawerMemu_depositBtn:
                if (AccountManager.getInstance().isLogined()) {
                    jumpActivity(Act_Main.this, "DepositActivity", null);
                } else {
                    jumpActivity(Act_Main.this, "LoginActivity", null);
                }
                break;
            case R.id.main_drawerMemu_walletBtn:
                if (AccountManager.getInstance().isLogined()) {
                    jumpActivity(Act_Main.this, "WalletActivity", null);
                } else {
                    jumpActivity(Act_Main.this, "LoginActivity", null);
                }
                break;
            case R.id.main_drawerMemu_tourBtn:
                if (AccountManager.getInstance().isLogined()) {
                    jumpActivity(Act_Main.this, "MyTourListActivity", null);
                } else {
                    jumpActivity(Act_Main.this, "LoginActivity", null);
                }
                break;
            case R.id.main_drawerMemu_peccancyBtn:
                if (AccountManager.getInstance().isLogined()) {
                    jumpActivity(Act_Main.this, "PeccancyListActivity", null);
                } else {
                    jumpActivity(Act_Main.this, "LoginActivity", null);
                }
                break;
            case R.id.main_drawerMemu_customerServiceBtn:
                CommonUtils.showCustomerServicePhoneDialog(Act_Main.this);
                break;
            case R.id.main_drawerMemu_settingBtn:
                jumpActivity(Act_Main.this, "SettingActivity", null);
                break;
            case R.id.main_drawerMemu_activityCenterBtn:
                jumpActivity(Act_Main.this, "ActivityCenterListActivity", null);
                break;
            case R.id.main_drawerMemu_helpBtn:
                if (AccountManager.getInstance().isLogined()) {
                    jumpActivity(Act_Main.this, "HelpActivity", null);
                } else {
                    jumpActivity(Act_Main.this, "LoginActivity", null);
                }
                break;
            case R.id.main_drawerMemu_recommonedBtn:
                JumpActController.jumpWebViewActivity(this, URLConstant.URL_RECOMMONEDREWARD_VIEW);
                break;
            // The place name comes from the top panel unless the panel still holds the ---
            // placeholder that carDetailedInfoHide sets; in that case a fixed label is used. The
            // app picker opens only when a map app is installed.
            case R.id.carInfoTop_naviBtn:
                if (!showInfoTopName.getText().toString().equals("---")) {
                    getNaviEndPlace = showInfoTopName.getText().toString();
                } else {
                    getNaviEndPlace = "车辆位置";
                }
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

    /**
     * Steps the selection back one level. If both a site view and a car view are saved, it
     * animates over 350 ms to the view saved at the car tap and closes the car panel, keeping the
     * site open. If only a site view is saved, it closes an open car panel, or otherwise animates
     * to the view saved at the site tap and closes the site. If nothing is saved, it closes an
     * open car panel and the site together.
     */
    private void cancleSelectedMarker() {
        // Example: the user taps a site at zoom 14, the camera goes to 18, and the user taps a
        // car. The first map tap returns to zoom 18 with the cars still shown; the second returns
        // to zoom 14 with the site closed.
        if (clickMarkerPinLatlng != null && clickMarkerMapZoom != -1 && clickCarMarkerPinLatLng != null && clickCarMarkerMapZoom != -1) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clickCarMarkerPinLatLng, clickCarMarkerMapZoom), 350, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    isChangeStateMap = false;
                    if (showCarinfototalbg.getVisibility() == View.VISIBLE || showInfoTopbg.getVisibility() == View.VISIBLE) {
                        carDetailedInfoHide();
                    }
                    if (siteCarList != null && siteCarList.size() > 0) {
                        nearbyCarsNum.setText(String.valueOf(siteCarList.size()));
                        nearbyCarHasBg.setVisibility(View.VISIBLE);
                        nearbyCarsBg.setVisibility(View.VISIBLE);
                    } else {
                        nearbyCarsNum.setText("-");
                        nearbyCarsBg.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // This branch runs when a site view is saved but no car view, for instance after a
            // failed route search or a scan opened while a site was open.
            if (clickMarkerPinLatlng != null && clickMarkerMapZoom != -1) {
                if (showCarinfototalbg.getVisibility() == View.VISIBLE) {
                    isChangeStateMap = false;
                    carDetailedInfoHide();
                    if (siteCarList != null && siteCarList.size() > 0) {
                        nearbyCarsNum.setText(String.valueOf(siteCarList.size()));
                        nearbyCarHasBg.setVisibility(View.VISIBLE);
                        nearbyCarsBg.setVisibility(View.VISIBLE);
                    } else {
                        nearbyCarsNum.setText("-");
                        nearbyCarsBg.setVisibility(View.GONE);
                    }
                } else {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clickMarkerPinLatlng, clickMarkerMapZoom), 350, new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            isChangeStateMap = true;
                            if (showCarinfototalbg.getVisibility() == View.VISIBLE || showInfoTopbg.getVisibility() == View.VISIBLE) {
                                carDetailedInfoHide();
                            }
                            siteInfoHide();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            } else {
                // With no saved views, as after a scan result opens the car panel directly, both
                // panels and any site state are closed in place.
                if (showCarinfototalbg.getVisibility() == View.VISIBLE) {
                    isChangeStateMap = true;
                    carDetailedInfoHide();
                    siteInfoHide();
                }
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        cancleSelectedMarker();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Fills the car panel from one car and rebinds the fee, red-pocket and booking buttons to it,
     * so each selection replaces the previous car's handlers. It does not change panel visibility;
     * callers do that.
     */
    private void carDetailedInfoShow(CarInfoListEntity.Data.Cars car) {
        showCarBattaryNum.setText(car.getDevice().getRemainBattery() + "%");
        showCarEndurance.setText(car.getDevice().getLifeMileage() + "km");
        showCarTypeName.setText(car.getCarModel().getCarModelName());
        if (!TextUtils.isEmpty(car.getCarModel().getCarModelImage())) {
            ImageOptions options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.mipmap.car_default_img)
                    .setFailureDrawableId(R.mipmap.car_default_img)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build();
            x.image().bind(showCarTypeImage, picUrlConversion(car.getCarModel().getCarModelImage()), options);
        } else {
            showCarTypeImage.setImageResource(R.mipmap.car_default_img);
        }
        showCarCard.setText(car.getLpn());
        showCarAreaName.setText(car.getAreaName());
        dayTimePrice.setText(doubleConvertStr(car.getPrice().getDayPrice()));
        // The price cycle is shown only when it is above 1, and the mileage price only when it is
        // above 0. Each clears its text when hidden.
        if (car.getPrice().getPriceTime() > 1) {
            timePriceCycle.setText(String.valueOf(car.getPrice().getPriceTime()));
            timePriceCycle.setVisibility(View.VISIBLE);
        } else {
            timePriceCycle.setText("");
            timePriceCycle.setVisibility(View.GONE);
        }
        if (car.getPrice().getMileagePrice() > 0) {
            kiloPrice.setText(doubleConvertStr(car.getPrice().getMileagePrice()));
            kiloPriceBg.setVisibility(View.VISIBLE);
        } else {
            kiloPrice.setText("");
            kiloPriceBg.setVisibility(View.GONE);
        }
        showCarSeatnum.setText(car.getCarModel().getSeat() + "座");
        showCarColor.setText(TextUtils.isEmpty(car.getColor()) ? "---" : car.getColor());
        showCarChargeTypeName.setText(TextUtils.isEmpty(car.getChargeMode()) ? "---" : car.getChargeMode());
        // Red-bag cars (value 1) show the red-pocket button in place of the return-area row. Other
        // cars show the return-area name.
        if (car.getRedBagCar() == 1) {
            showCarCanBackCarPlaces.setText("");
            showCarCanBackCarBg.setVisibility(View.GONE);
            showCarRedPocketBtn.setVisibility(View.VISIBLE);
        } else {
            showCarRedPocketBtn.setVisibility(View.GONE);
            showCarCanBackCarPlaces.setText(car.getBackAreaName());
            showCarCanBackCarBg.setVisibility(View.VISIBLE);
        }
        // The navigation target is the opened site's marker when one is set. Otherwise the
        // previous values stay.
        if (recordLastMarker != null) {
            getNaviEndLat = recordLastMarker.getPosition().latitude;
            getNaviEndLng = recordLastMarker.getPosition().longitude;
        }
        feeExpectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("carInfo", car);
                jumpActivity(Act_Main.this, "FeeExpectedActivity", bundle);
            }
        });
        showCarRedPocketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRedPocketInfo(car);
            }
        });
        showCarBookingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPkgListData(car);
            }
        });
    }

    /**
     * Fetches the booking packages for the car and opens the booking page with them. Success also
     * resets the map: area refresh goes back on, the camera returns to the view saved before the
     * site opened, and both panels close, so the map is plain on return.
     */
    private void getPkgListData(CarInfoListEntity.Data.Cars car) {
        if (car != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", AccountManager.getInstance().getUserId());
            params.put("carId", car.getCarId() + "");
            HttpRequestManager.postRequest(URLConstant.CAR_CANSELECT_PKG_INFO, params, new NetWorkCallBack<CarBookingPkgListEntity>(CarBookingPkgListEntity.class) {
                @Override
                public Dialog getDialog() {
                    return loadingDialog;
                }

                @Override
                public void doSuccess(CarBookingPkgListEntity result) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("carInfo", car);
                    bundle.putParcelableArrayList("carBookingPkgList", result.getData().getConfList());
                    jumpActivity(Act_Main.this, "CarBookingActivity", bundle);
                    isChangeStateMap = true;
                    if (clickMarkerPinLatlng != null && clickMarkerMapZoom != -1) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(clickMarkerPinLatlng, clickMarkerMapZoom));
                    }
                    carDetailedInfoHide();
                    siteInfoHide();
                }

                @Override
                public void doFailure(int code, String title, String detailMsg) {
                    ToastUtil.showShortCenter(detailMsg);
                }
            });
        }
    }

    /**
     * Opens the red-pocket map page when the server returns red-bag info for the car. An empty
     * reply only shows a toast.
     */
    private void getRedPocketInfo(CarInfoListEntity.Data.Cars car) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("carId", car.getCarId() + "");
        HttpRequestManager.postRequest(URLConstant.GET_REDPOCKET_INFO, params, new NetWorkCallBack<RedPocketInfoEntity>(RedPocketInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doSuccess(RedPocketInfoEntity result) {
                if (result.getData() != null && result.getData().getRedBagInfo() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("carId", car.getCarId());
                    bundle.putParcelable("redPocketInfo", result.getData().getRedBagInfo());
                    jumpActivity(Act_Main.this, "RedPocketInfoMapActivity", bundle);
                } else {
                    ToastUtil.showShortCenter("未获取到红包信息");
                }
            }

            @Override
            public void doFailure(int code, String title, String detailMsg) {
                ToastUtil.showShortCenter(detailMsg);
            }
        });
    }

    /**
     * Closes the opened site. It clears the saved view, shows the pin again, drops the car list,
     * removes car markers and polygons from the map, and makes the hidden site marker visible with
     * its animation.
     */
    private void siteInfoHide() {
        clickMarkerMapZoom = -1f;
        clickMarkerPinLatlng = null;
        pinTotalBg.setVisibility(View.VISIBLE);
        siteCarList = null;
        nearbyCarsNum.setText("-");
        nearbyCarsBg.setVisibility(View.GONE);
        if (recordMapCarMarkers != null) {
            for (Marker marker : recordMapCarMarkers) {
                marker.remove();
            }
            recordMapCarMarkers.clear();
        }
        if (sitePolygonList != null) {
            for (Polygon polygon : sitePolygonList) {
                polygon.remove();
            }
            sitePolygonList.clear();
        }
        if (recordLastMarker != null) {
            recordLastMarker.setVisible(true);
            recordLastMarker.startAnimation();
            recordLastMarker = null;
        }
    }

    /**
     * Closes the car panel and undoes the selection. The panels go INVISIBLE, keeping their layout
     * size for showMapSelectedCar's padding, and the floating buttons return. The announcement bar
     * reappears if there is a title. The route line is removed, the reminders are recomputed, and
     * the navigation target and car counter are reset.
     */
    private void carDetailedInfoHide() {
        clickCarMarkerMapZoom = -1F;
        clickCarMarkerPinLatLng = null;
        showCarinfototalbg.setVisibility(View.INVISIBLE);
        showInfoTopName.setText("---");
        showInfoTopCalculationText.setText("---");
        showInfoTopbg.setVisibility(View.INVISIBLE);
        mapRefreshBtn.setVisibility(View.VISIBLE);
        mapLocationBtn.setVisibility(View.VISIBLE);
        mapCustomerServiceBtn.setVisibility(View.VISIBLE);
        mapScanBtn.setVisibility(View.VISIBLE);
        mapCallingCarBtn.setVisibility(View.VISIBLE);
        if (announcementInfo != null && announcementInfo.getData() != null && !TextUtils.isEmpty(announcementInfo.getData().getTitle())) {
            showAnnouncementViewUpdateView(announcementInfo);
        } else {
            hideAnnouncementViewUpdateView();
        }
        // Red-bag cars return to zIndex 0.3 and common cars to 0.2, the values addCarMarkers gave
        // them, undoing the 0.4 set on selection.
        if (recordCarLastMarker != null) {
            String title = recordCarLastMarker.getTitle();
            if (!TextUtils.isEmpty(title) && title.equals(REDBAG_CAR_MARKER_FLAG)) {
                recordCarLastMarker.setZIndex(0.3f);
            } else {
                recordCarLastMarker.setZIndex(0.2f);
            }
            recordCarLastMarker = null;
        }
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
        updateTips();
        getNaviEndLat = 0d;
        getNaviEndLng = 0d;
        getNaviEndPlace = "";
        showCarInfoState = 2;
        showCarInfoLineSec = "";
        showCarinfoPolyLineOptions = null;
        showCarInfoLocationSec = "";
    }

    /**
     * Shows the pin guide once the map has loaded.
     */
    @Override
    public void onMapLoaded() {
        mainPinController = GuideMaskUtils.guidePinMask(this, pinTotalBg);
        mainPinController.show();
    }

    /**
     * Reloads sites only while isChangeStateMap is true and the camera has moved at least the
     * search radius from the last request point. The radius is Constant.CAR_SEARCH_RANGE when
     * positive, else 200 m. Example: with the default, a 150 m pan does nothing. A 250 m pan
     * cancels any pending request, sends a new one, and makes the new target the reference point.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (isChangeStateMap) {
            float searchRedius = 200f;
            if (Constant.CAR_SEARCH_RANGE > 0) {
                searchRedius = Constant.CAR_SEARCH_RANGE;
            }
            if (AMapUtils.calculateLineDistance(recordLatLng, cameraPosition.target) >= searchRedius) {
                if (siteCancelable != null) {
                    siteCancelable.cancel();
                    siteCancelable = null;
                }
                getSiteInfoListData(Constant.Switch_AreaCode, "", "", "");
                recordLatLng = cameraPosition.target;
            }
        }
    }

    /**
     * The share SDK receives every result first. The request/result pairs are: 198/199 recenters
     * on a searched place, 1922/1923 switches the city, and 80/81 selects a car from the site
     * list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 198 && resultCode == 199) {
            double poiLat = data.getDoubleExtra("poiLat", 0);
            double poiLng = data.getDoubleExtra("poiLng", 0);
            LatLng latLng = new LatLng(poiLat, poiLng);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
        // City switch: the area code comes from the picker, any selection is closed, and area
        // refresh is turned back on. Borders and the announcement reload only when the city name
        // changed or none was set. The camera goes to the last fix if the chosen city is where the
        // user is, or else to the city's coordinates; that move then reloads sites through
        // onCameraChangeFinish when it is far enough.
        if (requestCode == 1922 && resultCode == 1923) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String selectedCityName = bundle.getString("selectedCityName", "");
                double selectedCityLat = bundle.getDouble("selectedCityLat", 0);
                double selectedCityLng = bundle.getDouble("selectedCityLng", 0);
                Constant.Switch_AreaCode = bundle.getString("selectedCityGdCode", "");
                cityDropDownBtn.setText(selectedCityName);
                if (showCarinfototalbg.getVisibility() == View.VISIBLE || showInfoTopbg.getVisibility() == View.VISIBLE) {
                    carDetailedInfoHide();
                }
                siteInfoHide();
                isChangeStateMap = true;
                if (!TextUtils.isEmpty(Constant.Switch_CityName)) {
                    if (!selectedCityName.equals(Constant.Switch_CityName)) {
                        Constant.Switch_CityName = selectedCityName;
                        getSiteBorderData(Constant.Switch_AreaCode);
                        getAnnouncementInfoData(Constant.Switch_AreaCode);
                    }
                } else {
                    Constant.Switch_CityName = selectedCityName;
                    getSiteBorderData(Constant.Switch_AreaCode);
                    getAnnouncementInfoData(Constant.Switch_AreaCode);
                }
                if (!TextUtils.isEmpty(Constant.Location_CityName)) {
                    if (Constant.Switch_CityName.equals(Constant.Location_CityName)) {
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Constant.Location_Lat, Constant.Location_Lng)));
                    } else {
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(selectedCityLat, selectedCityLng)));
                    }
                } else {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(selectedCityLat, selectedCityLng)));
                }
            }
        }
        // Every car marker whose car id matches is selected. isRefreshFromNearbyCar is cleared, so
        // the next onStart skips its site reload.
        if (requestCode == 80 && resultCode == 81) {
            isRefreshFromNearbyCar = false;
            int carId = data.getIntExtra("carId", -1);
            for (Marker marker : recordMapCarMarkers) {
                CarInfoListEntity.Data.Cars car = (CarInfoListEntity.Data.Cars) marker.getObject();
                if (carId == car.getCarId()) {
                    selectedMarkerRoute(marker);
                }
            }
        }
    }

    /**
     * Handles re-entry. A scan return with status 1 opens the car panel directly, without a route
     * or top panel, and clears the car view so a back press closes it in place. Other statuses
     * show LpnCarStateDialog. isAtOnceUsecar only closes the drawer. Any other intent clears both
     * saved views and both panels, redraws the user state, and can open the customer service
     * dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("isScanLpnReturn", false)) {
            CarInfoListEntity.Data.Cars car = intent.getParcelableExtra("lpnVinCarInfo");
            if (car != null) {
                switch (car.getStatusForApp()) {
                    case 1:
                        clickCarMarkerPinLatLng = null;
                        clickCarMarkerMapZoom = -1f;
                        isChangeStateMap = false;
                        userStateRemindBtn.setVisibility(View.GONE);
                        tourRemindBtn.setVisibility(View.GONE);
                        showInfoTopbg.setVisibility(View.INVISIBLE);
                        mapAnnouncementBg.setVisibility(View.GONE);
                        mapLocationBtn.setVisibility(View.GONE);
                        mapCustomerServiceBtn.setVisibility(View.GONE);
                        mapRefreshBtn.setVisibility(View.GONE);
                        mapScanBtn.setVisibility(View.GONE);
                        mapCallingCarBtn.setVisibility(View.GONE);
                        pinTotalBg.setVisibility(View.GONE);
                        nearbyCarsBg.setVisibility(View.GONE);
                        carDetailedInfoShow(car);
                        showCarinfototalbg.setVisibility(View.VISIBLE);
                        break;
                    default:
                        new LpnCarStateDialog(this, car.getStatusForApp(), car.getStatusMsg()).show();
                        break;
                }
            }
        } else if (intent.getBooleanExtra("isAtOnceUsecar", false)) {
            if (drawerLayout.isDrawerOpen(drawerMemu)) {
                drawerLayout.closeDrawer(drawerMemu);
            }
        } else {
            clickMarkerMapZoom = -1f;
            clickMarkerPinLatlng = null;
            clickCarMarkerPinLatLng = null;
            clickCarMarkerMapZoom = -1f;
            if (showCarinfototalbg.getVisibility() == View.VISIBLE || showInfoTopbg.getVisibility() == View.VISIBLE) {
                carDetailedInfoHide();
            }
            siteInfoHide();
            setUserInfoViews();
            updateTips();
            if (intent.getBooleanExtra("isCallPhone", false)) {
                CommonUtils.showCustomerServicePhoneDialog(Act_Main.this);
            }
        }
    }

    /**
     * On each start, reloads the sites unless no fix has arrived yet, the car panel is open, or a
     * car was just picked from the list. It then refreshes the user, loads global parameters while
     * they are not yet loaded, and reloads the car call state.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (isFirstLoc && showCarinfototalbg.getVisibility() != View.VISIBLE && isRefreshFromNearbyCar) {
            getSiteInfoListData(Constant.Switch_AreaCode, "", "", "");
        }
        isRefreshFromNearbyCar = true;

        if (AccountManager.getInstance().isLogined()) {
            AccountManager.getInstance().updateUserInfo(new AccountManager.AccountCommonCallBack() {
                @Override
                public void doSuccess() {
                    setUserInfoViews();
                    updateTips();
                }

                @Override
                public void doFailure() {
                    // A failed refresh for a logged-in user clears the cached user and search
                    // history before the drawer and reminders are redrawn.
                    AccountManager.getInstance().clearUserInfo();
                    AccountManager.getInstance().clearSearchHistory();
                    setUserInfoViews();
                    updateTips();
                }
            });
        } else {
            updateTips();
        }

        if (!Constant.IS_GLOBAL_SUC) {
            AccountManager.getInstance().getGlobalParamsData();
        }
        getCalingCarInfoData();
    }

    /**
     * Releases the map view, the location client, the sensor helper and its marker, the broadcast
     * receiver, the share SDK, any showing dialogs, and the WebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mMapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceievr);
        UMShareAPI.get(this).release();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (sharedialog != null && sharedialog.isShowing()) {
            sharedialog.dismiss();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Re-registers the sensor listener dropped in onPause, and dismisses a share wait dialog that
     * is still showing on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mMapView.onResume();
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        if (shareWaitDialog.isShowing()) {
            shareWaitDialog.dismiss();
        }
    }

    /**
     * Stops the sensor listener while paused; onResume registers it again.
     */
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

        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Diffs the site markers against a new reply by region id. The first pass updates each
     * existing marker whose region is still present (icon, title, position and object) and
     * animates the rest away. The second pass adds a marker, with a grow animation, for each
     * region not yet shown. Example: shown regions {1, 2} and reply {2, 3}: 1 is removed, 2 is
     * updated, and 3 is added.
     */
    private void addSiteMarkers(List<SiteInfoListEntity.Data.SiteInfoEntity> siteInfoList) {
        Iterator<Marker> markerIterator = recordMapMarkers.iterator();
        //两个for循环删除不在siteInfolist里面的marker
        while (markerIterator.hasNext()) {
            Marker localMarker = markerIterator.next();
            SiteInfoListEntity.Data.SiteInfoEntity recordSiteInfoEntity = (SiteInfoListEntity.Data.SiteInfoEntity) localMarker.getObject();
            boolean result = false;
            for (SiteInfoListEntity.Data.SiteInfoEntity siteinfoEntity : siteInfoList) {
                if (siteinfoEntity.getRegionId() == recordSiteInfoEntity.getRegionId()) {
                    result = true;
                    //更新图标
                    View view = null;
                    int carNum = siteinfoEntity.getCarNum();
                    // Icon choice: a site with charging piles uses the charge layouts, and other
                    // sites use the plain ones. A site with cars gets the blue layout with its car
                    // count; an empty site gets the gray layout.
                    boolean isHasChargingPile = siteinfoEntity.getChargingPileNum() > 0 ? true : false;
                    if (isHasChargingPile) {
                        if (carNum > 0) {
                            view = LayoutInflater.from(Act_Main.this).inflate(R.layout.site_blue_charge_view, null);
                            TextView nameText = (TextView) view.findViewById(R.id.siteBlueChargeView_carNum);
                            nameText.setText(String.valueOf(carNum));
                        } else {
                            view = LayoutInflater.from(Act_Main.this).inflate(R.layout.site_gray_charge_view, null);
                        }
                    } else {
                        if (carNum > 0) {
                            view = LayoutInflater.from(Act_Main.this).inflate(R.layout.site_blue_view, null);
                            TextView nameText = (TextView) view.findViewById(R.id.siteBlueView_carNum);
                            nameText.setText(String.valueOf(carNum));
                        } else {
                            view = LayoutInflater.from(Act_Main.this).inflate(R.layout.site_gray_view, null);
                        }
                    }
                    localMarker.setIcon(BitmapDescriptorFactory.fromView(view));
                    localMarker.setTitle(SITE_MARKER_FLAG);
                    localMarker.setPosition(siteinfoEntity.getSiteCenterPoint());
                    localMarker.setObject(siteinfoEntity);
                    break;
                }
            }
            // Removal goes through the iterator, which keeps the loop valid while the marker
            // animates out.
            if (!result) {
                AnimationRemoveMarker animationRemoveMarker = new AnimationRemoveMarker(localMarker);
                animationRemoveMarker.removeMarker();
                markerIterator.remove();
            }
        }
        //增加在recordMapMarkers里面没有的marker
        List<Marker> localMarkerList = recordMapMarkers;
        // This pass sees the list already pruned by the first pass, so only region ids absent from
        // it get new markers.
        for (SiteInfoListEntity.Data.SiteInfoEntity siteinfoEntity : siteInfoList) {
            boolean result = false;
            for (Marker localMarker : localMarkerList) {
                SiteInfoListEntity.Data.SiteInfoEntity recordSiteInfoEntity = (SiteInfoListEntity.Data.SiteInfoEntity) localMarker.getObject();
                if (siteinfoEntity.getRegionId() == recordSiteInfoEntity.getRegionId()) {
                    result = true;
                }
            }
            if (!result) {
                MarkerOptions options = new MarkerOptions();
                options.position(siteinfoEntity.getSiteCenterPoint());
                View view = null;
                int carNum = siteinfoEntity.getCarNum();
                boolean isHasChargingPile = siteinfoEntity.getChargingPileNum() > 0 ? true : false;
                if (isHasChargingPile) {
                    if (carNum > 0) {
                        view = LayoutInflater.from(Act_Main.this).inflate(R.layout.site_blue_charge_view, null);
                        TextView nameText = (TextView) view.findViewById(R.id.siteBlueChargeView_carNum);
                        nameText.setText(String.valueOf(carNum));
                    } else {
                        view = LayoutInflater.from(Act_Main.this).inflate(R.layout.site_gray_charge_view, null);
                    }
                } else {
                    if (carNum > 0) {
                        view = LayoutInflater.from(Act_Main.this).inflate(R.layout.site_blue_view, null);
                        TextView nameText = (TextView) view.findViewById(R.id.siteBlueView_carNum);
                        nameText.setText(String.valueOf(carNum));
                    } else {
                        view = LayoutInflater.from(Act_Main.this).inflate(R.layout.site_gray_view, null);
                    }
                }
                options.icon(BitmapDescriptorFactory.fromView(view));
                options.title(SITE_MARKER_FLAG);
                // Sites sit at zIndex 0.1, below every car marker. The 0.9 anchor puts the
                // marker's point near the icon's bottom edge.
                options.zIndex(0.1f);
                options.anchor(0.5f, 0.9f);
                Marker marker = aMap.addMarker(options);
                marker.setInfoWindowEnable(false);
                marker.setObject(siteinfoEntity);
                marker.setAnimation(MyAnimationUtils.growAnim());
                marker.startAnimation();
                recordMapMarkers.add(marker);
            }
        }
    }

    /**
     * Adds one marker per car, with the car as the marker's object. The list is emptied first
     * without removing markers; onMarkerClick runs siteInfoHide, which removes the previous car
     * markers from the map, before a new site opens.
     */
    private void addCarMarkers(ArrayList<CarInfoListEntity.Data.Cars> carsList) {
        if (recordMapCarMarkers != null && recordMapCarMarkers.size() > 0) {
            recordMapCarMarkers.clear();
        }
        for (CarInfoListEntity.Data.Cars car : carsList) {
            MarkerOptions options = new MarkerOptions();
            options.position(car.getPosition());
            // Red-bag cars get their own icon and title and zIndex 0.3, so they draw above common
            // cars at 0.2. The bottom-centre anchor puts the icon's tip on the car's position.
            if (car.getRedBagCar() == 1) {
                options.icon(carRedPocketImage);
                options.title(REDBAG_CAR_MARKER_FLAG);
                options.zIndex(0.3f);
            } else {
                options.icon(carImage);
                options.title(COMMON_CAR_MARKER_FLAG);
                options.zIndex(0.2f);
            }
            options.anchor(0.5f, 1.0f);
            Marker marker = aMap.addMarker(options);
            marker.setInfoWindowEnable(false);
            marker.setObject(car);
            marker.setAnimation(MyAnimationUtils.growAnim());
            marker.startAnimation();
            recordMapCarMarkers.add(marker);
        }
    }

    /**
     * Removes every overlay this class tracks except the location marker and circle. It is used
     * when the site request fails.
     */
    private void clearAmapOverlay() {
        if (recordMapMarkers.size() > 0) {
            for (int i = 0; i < recordMapMarkers.size(); i++) {
                recordMapMarkers.get(i).remove();
            }
            recordMapMarkers.clear();
        }
        if (recordMapCarMarkers != null) {
            for (Marker marker : recordMapCarMarkers) {
                marker.remove();
            }
            recordMapCarMarkers.clear();
        }
        if (sitePolygonList != null) {
            for (Polygon polygon : sitePolygonList) {
                polygon.remove();
            }
            sitePolygonList.clear();
        }
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
    }

    /**
     * Reports the user's area to the server and stores it locally only on success.
     * onLocationChanged compares later fixes against that stored value.
     */
    private void updateLocationAreaCode(String areaCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("areaCode", areaCode);
        HttpRequestManager.postRequest(URLConstant.UPDATE_LOCATION_AREA, map, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doSuccess(BaseEntity result) {
                AccountManager.getInstance().storeUserLocationAreaCode(areaCode);
            }

            @Override
            public void doFailure(int code, String title, String detailMsg) {

            }
        });
    }

    /**
     * 获取正在呼叫的车辆信息
     */
    private void getCalingCarInfoData() {
        // For a logged-in user, fetches the active call. A non-null call switches the call button
        // to the dark yellow style with white text. No call, a failure, or a logged-out user
        // restores the white style with black text and clears callingCarEntity.
        if (AccountManager.getInstance().isLogined()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", AccountManager.getInstance().getUserId());
            HttpRequestManager.postRequest(URLConstant.CALLINGCAR_INFO, params, new NetWorkCallBack<CallingCarInfoEntity>(CallingCarInfoEntity.class) {
                @Override
                public Dialog getDialog() {
                    return null;
                }

                @Override
                public void doSuccess(CallingCarInfoEntity result) {
                    callingCarEntity = result.getData().getCallCar();
                    if (callingCarEntity != null) {
                        mapCallingCarBg.setBackgroundResource(R.drawable.darkyellowsolid_graystroke_circle_shape);
                        mapCallingCarText.setTextColor(ContextCompat.getColor(Act_Main.this, R.color.white));
                    } else {
                        mapCallingCarBg.setBackgroundResource(R.drawable.whitesolid_graystroke_circle_shape);
                        mapCallingCarText.setTextColor(ContextCompat.getColor(Act_Main.this, R.color.textblack));
                    }
                }

                @Override
                public void doFailure(int code, String title, String detailMsg) {
                    callingCarEntity = null;
                    mapCallingCarBg.setBackgroundResource(R.drawable.whitesolid_graystroke_circle_shape);
                    mapCallingCarText.setTextColor(ContextCompat.getColor(Act_Main.this, R.color.textblack));
                }
            });
        } else {
            callingCarEntity = null;
            mapCallingCarBg.setBackgroundResource(R.drawable.whitesolid_graystroke_circle_shape);
            mapCallingCarText.setTextColor(ContextCompat.getColor(Act_Main.this, R.color.textblack));
        }
    }

    /**
     * Shows the announcement bar only when the data has a title. The arrow appears only when there
     * is a picture, matching the click handler, which opens AnnouncementImgDialog only in that
     * case.
     */
    private void showAnnouncementViewUpdateView(AnnouncementInfoEntity announcementInfo) {
        if (announcementInfo.getData() != null && !TextUtils.isEmpty(announcementInfo.getData().getTitle())) {
            mapAnnouncementContent.setText(announcementInfo.getData().getTitle());
            if (!TextUtils.isEmpty(announcementInfo.getData().getPictureUrl())) {
                mapAnnouncementRightRow.setVisibility(View.VISIBLE);
            } else {
                mapAnnouncementRightRow.setVisibility(View.GONE);
            }
            mapAnnouncementBg.setVisibility(View.VISIBLE);
        }
    }

    private void hideAnnouncementViewUpdateView() {
        mapAnnouncementContent.setText("---");
        mapAnnouncementRightRow.setVisibility(View.GONE);
        mapAnnouncementBg.setVisibility(View.GONE);
    }

    /**
     * Loads the area's announcement. The previous request is cancelled and announcementInfo
     * cleared first, so another area's announcement cannot linger; when offline it just hides the
     * bar. On a reply, the bar shows unless the car panel is open. The picture dialog opens
     * automatically while the map tab is selected and the activity is not finishing.
     */
    private void getAnnouncementInfoData(String adCode) {
        if (announcementCancleable != null) {
            announcementCancleable.cancel();
            announcementCancleable = null;
        }
        announcementInfo = null;
        if (NetworkInfoManager.isNetConnected()) {
            HashMap<String, String> requestStrings = new HashMap<>();
            requestStrings.put("userId", AccountManager.getInstance().getUserId());
            requestStrings.put("gdCode", adCode);
            announcementCancleable = HttpRequestManager.postRequestCancle(URLConstant.GET_ANNOUNCEMENT_INFO, requestStrings, new NetWorkCallBack<AnnouncementInfoEntity>(AnnouncementInfoEntity.class) {
                @Override
                public Dialog getDialog() {
                    return null;
                }

                @Override
                public void doSuccess(AnnouncementInfoEntity result) {
                    announcementInfo = result;
                    if (result != null) {
                        if (result.getData() != null) {
                            if (!TextUtils.isEmpty(result.getData().getTitle()) && showCarinfototalbg.getVisibility() != View.VISIBLE) {
                                showAnnouncementViewUpdateView(result);
                            } else {
                                hideAnnouncementViewUpdateView();
                            }
                            if (slidingTabLayout.getCurrentTab() == 0 && !TextUtils.isEmpty(result.getData().getPictureUrl())) {
                                if (!isFinishing()) {
                                    new AnnouncementImgDialog(Act_Main.this, announcementInfo).show();
                                }
                            }
                        } else {
                            hideAnnouncementViewUpdateView();
                        }
                    } else {
                        hideAnnouncementViewUpdateView();
                    }
                }

                @Override
                public void doFailure(int code, String title, String detailMsg) {
                    hideAnnouncementViewUpdateView();
                }
            });
        } else {
            hideAnnouncementViewUpdateView();
        }
    }

    /**
     * Opens the scanner only after isCanUseCar passes. Its failures have already shown a toast or
     * redirected.
     */
    private void jumpScanQrCodeAct() {
        if (isCanUseCar()) {
            jumpActivity(Act_Main.this, "CarQrcodeScanActivity", null);
        }
    }

    /**
     * Back key priority: first the pin guide, then the booking guide, then a site or car
     * selection, which steps back one level unless the WebView pane is open. Otherwise two presses
     * within 2000 ms exit: the first shows a toast and stores the time, and the second finishes,
     * notifies the analytics SDK and ends the process. Example: presses at 0 and 1500 ms exit; at
     * 0 and 2500 ms the second only shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mainPinController != null && mainPinController.isShowing()) {
                mainPinController.dismiss();
            } else if (carBookingController != null && carBookingController.isShowing()) {
                carBookingController.dismiss();
            } else if ((clickMarkerPinLatlng != null && clickMarkerMapZoom != -1) || showCarinfototalbg.getVisibility() == View.VISIBLE) {
                if (buyCarTotalBg.getVisibility() != View.VISIBLE) {
                    cancleSelectedMarker();
                } else {
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        ToastUtil.showShortCenter("再按一次退出程序");
                        exitTime = System.currentTimeMillis();
                    } else {
                        finish();
                        MobclickAgent.onKillProcess(this);
                        System.exit(0);
                    }
                }
            } else {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    ToastUtil.showShortCenter("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    MobclickAgent.onKillProcess(this);
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each restart runs the page's refreshCurrentPage() script in the WebView.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        webView.loadUrl("javascript:refreshCurrentPage()");
    }

    /**
     * Maps the share board choice to a share SDK platform. shareMethod does the install checks.
     */
    @Override
    public void onShareClick(ShareBoardDialog.SHARE_TYPE share_type) {
        switch (share_type) {
            case WX:
                shareMethod(SHARE_MEDIA.WEIXIN);
                break;
            case WXCIRCLE:
                shareMethod(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case QQ:
                shareMethod(SHARE_MEDIA.QQ);
                break;
            case QQZONE:
                shareMethod(SHARE_MEDIA.QZONE);
                break;
            case WB:
                shareMethod(SHARE_MEDIA.SINA);
                break;
            case SMS:
                shareMethod(SHARE_MEDIA.SMS);
                break;
        }
    }

    /**
     * Called from page script, which the WebView runs off the main thread. Flag 3 opens recharge,
     * or login when logged out. 6 opens login. 4 opens the recommend page in a separate WebView
     * activity. 5 passes the JSON to myHandler, so parsing and the share dialog happen on the main
     * thread. Other flags are ignored.
     */
    @JavascriptInterface
    public void activityToNativePageAndJsonString(int nativeFlag, String jsonString) {
        if (nativeFlag == 3) {
            if (AccountManager.getInstance().isLogined()) {
                JumpActController.jumpActivity(this, "RechargeActivity", null);
            } else {
                JumpActController.jumpActivity(this, "LoginActivity", null);
            }
        } else if (nativeFlag == 6) {
            JumpActController.jumpActivity(this, "LoginActivity", null);
        } else if (nativeFlag == 5) {
            Message message = new Message();
            message.what = 264;
            message.obj = jsonString;
            myHandler.sendMessage(message);
        } else if (nativeFlag == 4) {
            JumpActController.jumpWebViewOtherActivity(this, URLConstant.URL_RECOMMONEDREWARD_VIEW);
        }
    }

    /**
     * Returns a small JSON object with userId and inviteCode for the page. Both values are empty
     * when logged out or when no user is cached.
     */
    @JavascriptInterface
    public String getUserInfo() {
        if (AccountManager.getInstance().isLogined() && AccountManager.getInstance().getUserInfo() != null) {
            return "{\"userId\":\"" + AccountManager.getInstance().getUserInfo().getUserId() + "\",\"inviteCode\":\"" + AccountManager.getInstance().getUserInfo().getInviteCode() + "\"}";
        } else {
            return "{\"userId\": \"\",\"inviteCode\": \"\"}";
        }
    }

    /**
     * Opens the given URL in Act_WebViewOther; an empty URL is ignored.
     */
    @JavascriptInterface
    public void openNewPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, Act_WebViewOther.class);
            intent.putExtra("key_url", url);
            startActivity(intent);
        }
    }

    /**
     * Checks that the target app is installed: WEIXIN for both WEIXIN and WEIXIN_CIRCLE, and QQ
     * for both QQ and QZONE. It then shares a web link built from shareRewardEntity, with the
     * share logo as thumbnail. Without a parsed entity it shows a failure toast. Results arrive at
     * umShareListener.
     */
    private void shareMethod(SHARE_MEDIA platform) {
        boolean isInstall = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN);
        if ((platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) && !isInstall) {
            ToastUtil.showShortCenter("您没有微信客户端，暂无法分享");
            return;
        }
        boolean isInstallQQ = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ);
        if ((platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) && !isInstallQQ) {
            ToastUtil.showShortCenter("您没有QQ客户端，暂无法分享");
            return;
        }
        if (shareRewardEntity != null) {
            UMWeb web = new UMWeb(shareRewardEntity.getUrl());
            web.setTitle(shareRewardEntity.getTitle());
            web.setThumb(umImage);
            web.setDescription(shareRewardEntity.getDescr());
            new ShareAction(Act_Main.this).setPlatform(platform).withMedia(web).setCallback(umShareListener).share();
        } else {
            ToastUtil.showShortCenter("分享失败");
        }
    }

    /**
     * Created when the activity is constructed, so its Handler is bound to the main thread's
     * looper.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Holds the activity weakly, so a queued message does not keep a finished activity alive.
     * Messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Act_Main> mActivity;

        public MyHandler(Act_Main activity) {
            mActivity = new WeakReference<Act_Main>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Act_Main activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // The what value 264 matches the one activityToNativePageAndJsonString sends.
                    // The share board opens only when the parsed entity has a title, description
                    // and URL. Every other case shows a failure toast, and the parsed entity is
                    // kept either way.
                    case 264:
                        String jsonStr = (String) msg.obj;
                        if (!TextUtils.isEmpty(jsonStr)) {
                            activity.shareRewardEntity = parseShareTipsEntityFromJson(jsonStr, ShareTipsEntity.class);
                            if (activity.shareRewardEntity != null) {
                                if (!TextUtils.isEmpty(activity.shareRewardEntity.getTitle()) && !TextUtils.isEmpty(activity.shareRewardEntity.getDescr()) && !TextUtils.isEmpty(activity.shareRewardEntity.getUrl())) {
                                    activity.sharedialog.show();
                                } else {
                                    ToastUtil.showShortCenter("获取分享内容失败");
                                }
                            } else {
                                ToastUtil.showShortCenter("获取分享内容失败");
                            }
                        } else {
                            ToastUtil.showShortCenter("获取分享内容失败");
                        }

                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Wait dialog for shares. umShareListener shows it, and it is dismissed on any share result or
     * in onResume.
     */
    private LoadingDialog shareWaitDialog = null;
    /**
     * True once the last WebView main-frame load finished without error. onReceivedError clears
     * it, and tab 1 reloads the page while it is false.
     */
    private boolean isSuccess = false;
    /**
     * Set by a main-frame error during the current load, and reset in onPageFinished.
     */
    private boolean isError = false;
    /**
     * The wait dialog is skipped for WEIXIN and WEIXIN_CIRCLE. Every result callback dismisses it
     * if showing and shows a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            if (!(share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE)) {
                shareWaitDialog.show();
            }
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (shareWaitDialog.isShowing()) {
                shareWaitDialog.dismiss();
            }
            ToastUtil.showShortCenter("您已取消操作");
        }
    };

    /**
     * 退出时的时间
     */
    private long exitTime = 0;
    /**
     * Marker titles used as type tags. onMarkerClick and selectedMarkerRoute compare against them,
     * and carDetailedInfoHide uses the red-bag tag to restore the zIndex.
     */
    public static final String LOCATION_MARKER_FLAG = "myLocationMarkerFlag";
    private static final String SITE_MARKER_FLAG = "siteMarkerFlag";
    private static final String COMMON_CAR_MARKER_FLAG = "commonCarMarkerFlag";
    private static final String REDBAG_CAR_MARKER_FLAG = "redBagCarMarkerFlag";
    /**
     * mLocMarker is the user's position. recordLastMarker is the opened site's marker, hidden
     * while the site is open. recordCarLastMarker is the selected car's marker, whose position the
     * drive fallback routes to.
     */
    private Marker mLocMarker, recordLastMarker, recordCarLastMarker;

    /**
     * Created in initViews. It stays null if its constructor threw, and the route calls check for
     * that.
     */
    private RouteSearch routeSearch = null;
    /**
     * Route line on the map for the selected car, removed by carDetailedInfoHide and
     * clearAmapOverlay.
     */
    private Polyline routePolyline = null;

    //记录地图点击的坐标和缩放级别
    private LatLng clickMarkerPinLatlng = null;
    /**
     * A zoom of -1 with a null target means no saved view. The site pair is saved on a site tap
     * and the car pair on a car tap. cancleSelectedMarker, the refresh button and the back key
     * look at them to decide how far to step back.
     */
    private float clickMarkerMapZoom = -1f;
    private LatLng clickCarMarkerPinLatLng = null;
    private float clickCarMarkerMapZoom = -1f;
    /**
     * The current permission popup, checked so that only one shows at a time.
     */
    private BasePopupView permissionPopup = null;

    /**
     * Runs only while fine and coarse location are not both granted. Confirming requests the
     * location group. When all are granted, the existing location client is started again;
     * otherwise a toast reports the partial grant. The cancel callback does nothing.
     */
    private void getPermission() {
        if (!XXPermissions.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (permissionPopup != null && permissionPopup.isShow()) {
                return;
            }
            permissionPopup = new XPopup.Builder(this)
                    .asConfirm("权限申请", "授予定位权限，为确保您的车辆租赁功能正常使用请授予权限！", null, "去设置", () -> {
                        XXPermissions.with(this)
                                .permission(MyUsePermission.Group.LOCATION)
                                .request((permissions, all) -> {
                                    if (all) {
                                        mLocationClient.startLocation();
                                        ToastUtil.showShortCenter("获取定位权限成功");
                                    } else {
                                        ToastUtil.showShortCenter("获取部分权限成功，但部分权限未正常授予");
                                    }
                                });
                    }, () -> {

                    }, false)
                    .show();
        }
    }
}
