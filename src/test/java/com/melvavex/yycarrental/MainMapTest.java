/*
 * Robolectric tests of Act_Main's map, run against TestBackend and the TestGeocoder shadow. Most
 * tests call startLocatedMain: grant location, build the activity, send a GPS fix through the
 * shadow LocationManager, then wait with TestBackend.idleUntil until site markers and site borders
 * are loaded. The map is read by reflection from AMap's "markers", "polygons" and "polylines"
 * fields. Markers are told apart by title (site, common car, red-pocket car) and by the entity in
 * getObject(). setCar changes backend cars under the state's lock. Screens opened for result are
 * built from Act_Main's intents, and their results go back through receiveResult.
 */
package com.melvavex.yycarrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvavex.yycarrental.controller.JumpMapControl;
import com.melvavex.yycarrental.entity.CarInfoListEntity;
import com.melvavex.yycarrental.entity.SiteInfoListEntity;
import com.melvavex.yycarrental.ui.activity.Act_CityListSwitch;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_SearchPoiList;
import com.melvavex.yycarrental.ui.activity.Act_SiteCarList;
import com.melvavex.yycarrental.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main map. A fix set on the platform's LocationManager reaches Act_Main.onLocationChanged through the
 * AMap location stand-in; sites, cars, the car card, navigation, city switch, place search and recentring follow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class MainMapTest {
    /**
     * Guangzhou's coordinates: where the camera must land once city code 440100 is picked.
     */
    private static final double GZ_LAT = 23.1291;
    private static final double GZ_LNG = 113.2644;

    private Act_Main main;
    private AMap map;
    /**
     * Number of fixes sent so far; locate stamps each new fix 20 s later in elapsed time than the
     * one before.
     */
    private int fixes;

    @Before
    public void setUp() {
        // The activity is not built here, because the permission test must build it before
        // location is granted.
        TestBackend.fresh();
    }

    @Test
    public void aFixShowsMyPositionAndTheNearbySitesOfMyCity() {
        startLocatedMain();

        // TestGeocoder maps the home fix to 深圳市, whose code 440300 is the gdCode sent for sites.
        assertEquals("深圳市", text(R.id.main_drawerBody_cityDropDownBtn));
        assertAt(TestGeocoder.HOME_LAT, TestGeocoder.HOME_LNG, map.getCameraPosition().target);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
        assertEquals(1, markers(Act_Main.LOCATION_MARKER_FLAG).size());
        assertAt(TestGeocoder.HOME_LAT, TestGeocoder.HOME_LNG, markers(Act_Main.LOCATION_MARKER_FLAG).get(0).getPosition());
        // The first site load after a fix goes to the v3 endpoint with first=true and the fix's
        // latitude.
        Map<String, String> asked = TestBackend.get().lastParams("/runCity/runArea/v3");
        assertEquals("440300", asked.get("gdCode"));
        assertEquals("true", asked.get("first"));
        assertEquals(String.valueOf(TestGeocoder.HOME_LAT), asked.get("lat"));
        // Three sites from the backend; car counts are 2 for site 101 and 1 for site 102.
        assertEquals(3, markers("siteMarkerFlag").size());
        assertAt(22.537, 114.06, siteMarker(102).getPosition());
        assertEquals(2, site(101).getCarNum());
        assertEquals(1, site(102).getCarNum());
    }

    @Test
    public void panningReloadsSitesOnlyPastTheSearchRangeAndRefreshMergesThemByRegion() {
        startLocatedMain();
        // Kept so assertSame can show that reloads update the existing marker rather than
        // replacing it.
        Marker site102 = siteMarker(102);

        // The seed's search range is 3000 m: a pan of 1.1 km, then one 3.3 km from where the sites were loaded
        // (2.2 km from the first pan); only the second reloads, and its answer is merged by region.
        assertTrue(TestBackend.idleUntil(() -> Constant.CAR_SEARCH_RANGE == 3000));
        pan(0.01);
        // Car 1003, site 102's only free car, is taken out with status 2 between the pans, so only
        // a reload can bring site 102's count to 0.
        setCar(1003, "statusForApp", 2);
        pan(0.03);
        assertTrue(TestBackend.idleUntil(() -> site(102).getCarNum() == 0));
        // A reload triggered by panning has no "first" parameter and keeps the city's gdCode.
        assertFalse(TestBackend.get().lastParams("/runCity/runArea/v3").containsKey("first"));
        assertEquals("440300", TestBackend.get().lastParams("/runCity/runArea/v3").get("gdCode"));
        assertSame(site102, siteMarker(102));

        // The car is made free again, and the refresh button alone must bring the count back to 1,
        // with the same marker and still three site markers.
        setCar(1003, "statusForApp", 1);
        main.findViewById(R.id.main_drawerBody_refreshBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> site(102).getCarNum() == 1));
        assertSame(site102, siteMarker(102));
        assertEquals(3, markers("siteMarkerFlag").size());
    }

    @Test
    public void tappingASiteShowsItsCarsItsBorderAndTheNearbyCarsChip() {
        startLocatedMain();
        map.performMarkerClick(siteMarker(101));

        assertTrue(TestBackend.idleUntil(() -> carMarker(1002) != null));
        // The car list is asked for by the tapped site's regionId.
        assertEquals("101", TestBackend.get().lastParams("/car/list/v2").get("regionId"));
        assertEquals(2, carMarkers().size());
        assertEquals("commonCarMarkerFlag", carMarker(1001).getTitle());
        assertAt(22.5432, 114.0578, carMarker(1001).getPosition());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawerBody_nearbyCarsBg).getVisibility());
        assertEquals("2", text(R.id.main_drawerBody_nearbyCarsNum));
        // One border is drawn, site 101's, which holds the home point but not site 102's point.
        List<Polygon> borders = onMap("polygons");
        assertEquals(1, borders.size());
        assertTrue(borders.get(0).contains(new LatLng(TestGeocoder.HOME_LAT, TestGeocoder.HOME_LNG)));
        assertFalse(borders.get(0).contains(new LatLng(22.537, 114.06)));
        assertTrue(map.getCameraPosition().zoom > 16);

        // A red-pocket car has its own marker.
        map.performMapClick(new LatLng(22.55, 114.05));
        // Tapping empty map removes the border before the next site is opened.
        assertTrue(TestBackend.idleUntil(() -> onMap("polygons").isEmpty()));
        map.performMarkerClick(siteMarker(102));
        assertTrue(TestBackend.idleUntil(() -> carMarker(1003) != null));
        assertEquals("redBagCarMarkerFlag", carMarker(1003).getTitle());
    }

    @Test
    public void aSiteWithoutFreeCarsOpensToItsBorderOnly() {
        // Made busy before the map loads, so site 102 starts with no free car.
        setCar(1003, "statusForApp", 2);
        startLocatedMain();
        map.performMarkerClick(siteMarker(102));
        assertTrue(TestBackend.idleUntil(() -> !onMap("polygons").isEmpty()));

        // No car list request is sent, no car markers appear and the nearby-cars chip stays
        // hidden.
        assertNull(TestBackend.get().lastParams("/car/list/v2"));
        assertTrue(carMarkers().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.main_drawerBody_nearbyCarsBg).getVisibility());
        assertTrue(((Polygon) onMap("polygons").get(0)).contains(new LatLng(22.537, 114.06)));
    }

    @Test
    public void theNearbyCarsChipListsTheSiteByRangeAndThePickedCarIsSelected() {
        // The "device" argument makes setCar write lifeMileage inside car 1002's device object,
        // giving it 300 km against car 1001's 260 km.
        setCar(1002, "lifeMileage", 300, "device");
        startLocatedMain();
        map.performMarkerClick(siteMarker(101));
        assertTrue(TestBackend.idleUntil(() -> carMarker(1002) != null));

        main.findViewById(R.id.main_drawerBody_nearbyCarsBg).performClick();
        ShadowActivity.IntentForResult chip = shadowOf(main).getNextStartedActivityForResult();
        // The chip opens Act_SiteCarList for result with request code 80.
        assertEquals(80, chip.requestCode);
        assertEquals(Act_SiteCarList.class.getName(), chip.intent.getComponent().getClassName());
        Act_SiteCarList list = Robolectric.buildActivity(Act_SiteCarList.class, chip.intent).setup().get();
        ListView rows = list.findViewById(R.id.siteCarList_listView);
        // Rows run from the longest range down: car 1002 (粤B23456, 300km) first, then 260km.
        assertEquals(2, rows.getCount());
        View first = rows.getChildAt(0);
        assertEquals("粤B23456", ((TextView) first.findViewById(R.id.adapter_siteCarList_carLicenseplate)).getText().toString());
        assertEquals("300km", ((TextView) first.findViewById(R.id.adapter_siteCarList_canKilo)).getText().toString());
        assertEquals("260km", ((TextView) rows.getChildAt(1).findViewById(R.id.adapter_siteCarList_canKilo)).getText().toString());
        // The address is filled in later than the row, so it is waited for.
        assertTrue(TestBackend.idleUntil(() -> "市民中心".contentEquals(((TextView) first.findViewById(R.id.adapter_siteCarList_address)).getText())));

        // Picking a row finishes the list with result 81; the result is handed to the main
        // activity, which opens that car's card.
        shadowOf(rows).performItemClick(0);
        assertTrue(list.isFinishing());
        assertEquals(81, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(chip.intent, 81, shadowOf(list).getResultIntent());
        assertTrue(TestBackend.idleUntil(() -> main.findViewById(R.id.main_drawerBody_carInfo_topShowView).getVisibility() == View.VISIBLE));
        assertEquals("粤B23456", text(R.id.carInfoMapShow_carLicensePlate));
    }

    @Test
    public void tappingACarShowsWhereItIsTheWalkToItAndItsCard() {
        startLocatedMain();
        openSiteAndTapCar(101, 1001);

        assertEquals("市民中心", text(R.id.carInfoTop_placeName));
        // A nearby car gives a walking estimate in metres, about one minute, and one route line on
        // the map.
        assertTrue(text(R.id.carInfoTop_calculationText), text(R.id.carInfoTop_calculationText).matches("距离[0-9.]+米，步行约1分钟"));
        assertEquals(1, onMap("polylines").size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawerBody_carInfoShowTotalBg).getVisibility());
        // The card fields come from car 1001 in the backend.
        assertEquals("86%", text(R.id.carInfoMapShow_battaryNum));
        assertEquals("260km", text(R.id.carInfoMapShow_canKilo));
        assertEquals("奇瑞eQ1", text(R.id.carInfoMapShow_carModelName));
        assertEquals("粤B12345", text(R.id.carInfoMapShow_carLicensePlate));
        assertEquals("深圳市", text(R.id.carInfoMapShow_carBelongTo));
        assertEquals("5.00", text(R.id.carInfoMapShow_timePrice));
        assertEquals("15", text(R.id.carInfoMapShow_timePriceCycle));
        assertEquals("1.00", text(R.id.carInfoMapShow_kiloPrice));
        assertEquals("2座", text(R.id.carInfoMapShow_seatNum));
        assertEquals("白色", text(R.id.carInfoMapShow_carColor));
        assertEquals("3", text(R.id.carInfoMapShow_chargeTypeName));
        assertEquals("福田中心站", text(R.id.carInfoMapShow_canBackCar_places));
        assertEquals(View.GONE, main.findViewById(R.id.carInfoMapShow_redPocketBtn).getVisibility());
        // The location button is hidden while a car card is open.
        assertEquals(View.GONE, main.findViewById(R.id.main_drawerBody_locationBtn).getVisibility());
    }

    @Test
    public void aCarTooFarToWalkIsRoutedByCarAndARedPocketCarShowsItsPocket() {
        startLocatedMain();
        locate(39.90923, 116.397428); // Beijing: far beyond a 100 km walk
        // Waits until the new fix reaches Constant.Location_Lat before a car is tapped.
        assertTrue(TestBackend.idleUntil(() -> Constant.Location_Lat > 39));
        openSiteAndTapCar(102, 1003);

        // A distance too long to walk switches to driving, with a toast and a kilometre estimate.
        assertEquals("距离过长，已为您自动切换为驾车模式", ShadowToast.getTextOfLatestToast());
        assertTrue(text(R.id.carInfoTop_calculationText), text(R.id.carInfoTop_calculationText).matches("距离[0-9.]+公里，驾车约.+"));
        // Car 1003 is a red-pocket car: its pocket button shows and the return-site section is
        // hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.carInfoMapShow_redPocketBtn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.carInfoMapShow_canBackCarBg).getVisibility());
    }

    @Test
    public void theNaviButtonOpensTheChosenMapAppWalkingToTheSite() {
        startLocatedMain();
        openSiteAndTapCar(101, 1001);

        main.findViewById(R.id.carInfoTop_naviBtn).performClick();
        // With no map app installed, navigation only shows a toast.
        assertEquals("您的手机没有地图APP,暂无法进行导航！", ShadowToast.getTextOfLatestToast());

        install(JumpMapControl.GAODE_MAP_PACKAGE);
        main.findViewById(R.id.carInfoTop_naviBtn).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // The chooser shows a button only for installed apps; here only Gaode is installed.
        assertEquals(View.VISIBLE, choice.findViewById(R.id.dialog_mapSelect_gaodeBtn).getVisibility());
        assertEquals(View.GONE, choice.findViewById(R.id.dialog_mapSelect_baiduBtn).getVisibility());
        choice.findViewById(R.id.dialog_mapSelect_gaodeBtn).performClick();

        // The intent is aimed at the Gaode package with an amapuri address whose destination is
        // the site's coordinates and name; the chooser closes.
        Intent navi = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        assertEquals(JumpMapControl.GAODE_MAP_PACKAGE, navi.getPackage());
        Uri uri = navi.getData();
        assertEquals("amapuri", uri.getScheme());
        LatLng site = siteMarker(101).getPosition(); // the car's site, where the app sends the walk
        assertEquals(String.valueOf(site.latitude), uri.getQueryParameter("dlat"));
        assertEquals(String.valueOf(site.longitude), uri.getQueryParameter("dlon"));
        assertEquals("市民中心", uri.getQueryParameter("dname"));
        assertEquals("2", uri.getQueryParameter("t"));
        assertFalse(choice.isShowing());
    }

    @Test
    public void pickingACityMovesTheMapThereAndLoadsItsSites() {
        startLocatedMain();
        main.findViewById(R.id.main_drawerBody_cityDropDownBtn).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The start is looked for inside idleUntil because it may not happen at once; the array
        // lets the lambda keep what it found.
        assertTrue(TestBackend.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivityForResult()) != null));
        // The city list is opened with request code 1922 and answers with result code 1923.
        assertEquals(1922, next[0].requestCode);
        assertEquals(Act_CityListSwitch.class.getName(), next[0].intent.getComponent().getClassName());

        Act_CityListSwitch cities = Robolectric.buildActivity(Act_CityListSwitch.class, next[0].intent).setup().get();
        // The city name is tapped as text, since clickText climbs to the row that takes the click.
        clickText(cities.getWindow().getDecorView(), "广州市");
        assertTrue(cities.isFinishing());
        assertEquals(1923, shadowOf(cities).getResultCode());
        Intent picked = shadowOf(cities).getResultIntent();
        assertEquals("440100", picked.getStringExtra("selectedCityGdCode"));

        // Receiving the pick relabels the city button, moves the camera to Guangzhou and loads
        // site 201 through v2 and reminders through remind/get, both with code 440100.
        shadowOf(main).receiveResult(next[0].intent, 1923, picked);
        assertEquals("广州市", text(R.id.main_drawerBody_cityDropDownBtn));
        assertAt(GZ_LAT, GZ_LNG, map.getCameraPosition().target);
        assertTrue(TestBackend.idleUntil(() -> siteMarker(201) != null));
        assertTrue(TestBackend.idleUntil(() -> "440100".equals(TestBackend.get().lastParams("/runCity/runArea/v2").get("gdCode"))
                && "440100".equals(TestBackend.get().lastParams("/remind/get").get("gdCode"))));
    }

    @Test
    public void aPlacePickedInSearchMovesTheMapThere() {
        startLocatedMain();
        main.findViewById(R.id.main_drawerBody_searchLocationBtn).performClick();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        // Place search opens with request code 198 and is given the current latitude.
        assertEquals(198, search.requestCode);
        assertEquals(Act_SearchPoiList.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(TestGeocoder.HOME_LAT, search.intent.getDoubleExtra("currentLat", 0), 0);

        Act_SearchPoiList places = Robolectric.buildActivity(Act_SearchPoiList.class, search.intent).setup().get();
        ListView rows = places.findViewById(R.id.searchPoiList_listView);
        // The row count is polled until it reaches 4; row 2 is the place picked below.
        assertTrue(TestBackend.idleUntil(() -> rows.getCount() == 1 + 3));
        assertEquals("会展中心", ((TextView) rows.getChildAt(2).findViewById(R.id.adapter_searchPoi_name)).getText().toString());
        shadowOf(rows).performItemClick(2);

        // The pick comes back with result code 199 and the place's name, address and area code;
        // the camera then moves to 22.537, 114.06.
        assertEquals(199, shadowOf(places).getResultCode());
        Intent picked = shadowOf(places).getResultIntent();
        assertEquals("会展中心", picked.getStringExtra("poiName"));
        assertEquals("深圳市福田区福华三路111号", picked.getStringExtra("poiAddress"));
        assertEquals("440300", picked.getStringExtra("poiAreaCode"));
        shadowOf(main).receiveResult(search.intent, 199, picked);
        assertAt(22.537, 114.06, map.getCameraPosition().target);
    }

    @Test
    public void theLocationButtonBringsTheMapBackToMeAndMyCity() {
        startLocatedMain();
        // Hand-built result with the extras a city pick returns, so the list screen is skipped.
        Intent guangzhou = new Intent().putExtra("selectedCityName", "广州市").putExtra("selectedCityLat", GZ_LAT)
                .putExtra("selectedCityLng", GZ_LNG).putExtra("selectedCityGdCode", "440100");
        main.findViewById(R.id.main_drawerBody_cityDropDownBtn).performClick();
        ShadowActivity.IntentForResult[] cities = new ShadowActivity.IntentForResult[1];
        assertTrue(TestBackend.idleUntil(() -> (cities[0] = shadowOf(main).getNextStartedActivityForResult()) != null));
        shadowOf(main).receiveResult(cities[0].intent, 1923, guangzhou);
        assertTrue(TestBackend.idleUntil(() -> siteMarker(201) != null));

        // The location button restores 深圳市 and the home camera, and requests sites (v3 and v2) and
        // reminders again with 440300.
        main.findViewById(R.id.main_drawerBody_locationBtn).performClick();
        assertEquals("深圳市", text(R.id.main_drawerBody_cityDropDownBtn));
        assertAt(TestGeocoder.HOME_LAT, TestGeocoder.HOME_LNG, map.getCameraPosition().target);
        assertTrue(TestBackend.idleUntil(() -> "440300".equals(TestBackend.get().lastParams("/runCity/runArea/v3").get("gdCode"))
                && "440300".equals(TestBackend.get().lastParams("/runCity/runArea/v2").get("gdCode"))
                && "440300".equals(TestBackend.get().lastParams("/remind/get").get("gdCode"))));
    }

    @Test
    public void withoutLocationPermissionTheLocationButtonAsksForIt() {
        // Built without grantLocation, so the location button must ask for permission.
        main = Robolectric.buildActivity(Act_Main.class).setup().get();
        map = ((MapView) main.findViewById(R.id.main_drawerBody_mapView)).getMap();
        main.findViewById(R.id.main_drawerBody_locationBtn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertNotNull(findText(ask.getWindow().getDecorView(), "权限申请"));
        grantLocation(); // as the system's permission dialog would
        ((android.app.AlertDialog) ask).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取定位权限成功", ShadowToast.getTextOfLatestToast());
        locate(TestGeocoder.HOME_LAT, TestGeocoder.HOME_LNG);
        assertTrue(TestBackend.idleUntil(() -> siteMarker(101) != null));
    }

    // ---- helpers ----

    private static void assertAt(double lat, double lng, LatLng point) {
        // A tolerance of 1e-6 degrees, which is about 0.1 m.
        assertEquals(lat, point.latitude, 1e-6);
        assertEquals(lng, point.longitude, 1e-6);
    }

    private void startLocatedMain() {
        grantLocation();
        main = Robolectric.buildActivity(Act_Main.class).setup().get();
        map = ((MapView) main.findViewById(R.id.main_drawerBody_mapView)).getMap();
        locate(TestGeocoder.HOME_LAT, TestGeocoder.HOME_LNG);
        // Waits for the first and last seeded sites and the borders, so taps in the tests behave
        // the same each time.
        assertTrue(TestBackend.idleUntil(() -> siteMarker(101) != null && siteMarker(103) != null && bordersLoaded()));
    }

    /** The site borders load beside the sites; a site tapped before they arrive is only zoomed to. */
    private boolean bordersLoaded() {
        try {
            // Reads Act_Main's siteBorderEntityList field by reflection; it is non-null once
            // borders have loaded.
            java.lang.reflect.Field field = Act_Main.class.getDeclaredField("siteBorderEntityList");
            field.setAccessible(true);
            return field.get(main) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A GPS fix on the platform, as the device would report it (each 20 s after the last). */
    private void locate(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        // Elapsed time is pushed forward by 20 s times the count: the first fix gets +0 s, the
        // second +20 s.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + 20_000_000_000L * fixes++);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private void pan(double latitudeDegrees) {
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(TestGeocoder.HOME_LAT + latitudeDegrees, TestGeocoder.HOME_LNG)));
        // Running the looper lets the camera-change handling, including any site reload, begin
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openSiteAndTapCar(int regionId, int carId) {
        map.performMarkerClick(siteMarker(regionId));
        assertTrue(TestBackend.idleUntil(() -> carMarker(carId) != null));
        map.performMarkerClick(carMarker(carId));
        assertTrue(TestBackend.idleUntil(() -> main.findViewById(R.id.main_drawerBody_carInfo_topShowView).getVisibility() == View.VISIBLE));
    }

    /**
     * Changes every car whose carId matches; with an inside name, the field is set in that nested
     * object (only the first name is used), and an unknown carId changes nothing.
     */
    private static void setCar(int carId, String field, int value, String... inside) {
        JsonObject state = TestBackend.get().state();
        synchronized (state) {
            for (JsonElement car : state.getAsJsonArray("cars")) {
                if (car.getAsJsonObject().get("carId").getAsInt() == carId) {
                    JsonObject target = inside.length > 0 ? car.getAsJsonObject().getAsJsonObject(inside[0]) : car.getAsJsonObject();
                    target.addProperty(field, value);
                }
            }
        }
    }

    private static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** What the map holds (the stand-in keeps it as data; the AMap SDK has no getter for all of it). */
    @SuppressWarnings("unchecked")
    private <T> List<T> onMap(String what) {
        try {
            java.lang.reflect.Field field = AMap.class.getDeclaredField(what);
            field.setAccessible(true);
            // The list is copied, so later map changes don't alter what the caller iterates over.
            return new ArrayList<>((List<T>) field.get(map));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Marker> markers(String title) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : this.<Marker>onMap("markers")) {
            // Markers are matched by exact title; the location, site and car markers each have
            // their own title.
            if (title.equals(marker.getTitle())) {
                found.add(marker);
            }
        }
        return found;
    }

    /**
     * Returns null when no site marker has that regionId, so it serves as a wait condition.
     */
    private Marker siteMarker(int regionId) {
        for (Marker marker : markers("siteMarkerFlag")) {
            if (((SiteInfoListEntity.Data.SiteInfoEntity) marker.getObject()).getRegionId() == regionId) {
                return marker;
            }
        }
        return null;
    }

    private SiteInfoListEntity.Data.SiteInfoEntity site(int regionId) {
        return (SiteInfoListEntity.Data.SiteInfoEntity) siteMarker(regionId).getObject();
    }

    private List<Marker> carMarkers() {
        // Common cars come first, then red-pocket cars.
        List<Marker> cars = markers("commonCarMarkerFlag");
        cars.addAll(markers("redBagCarMarkerFlag"));
        return cars;
    }

    private Marker carMarker(int carId) {
        for (Marker marker : carMarkers()) {
            if (((CarInfoListEntity.Data.Cars) marker.getObject()).getCarId() == carId) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the string, or null.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text as a finger would: the click goes to the nearest view holding a click listener. */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        // Climbs parents until a view with a click listener is found, as a touch on a row's label
        // reaches the row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
