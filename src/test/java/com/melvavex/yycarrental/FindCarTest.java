/*
 * Covers finding a car under Robolectric against TestBackend. The tests walk the checks the main
 * screen's scan button makes before the scanner opens, and plate entry and QR scans that call
 * /car/get and hand the car back to Act_Main. They also cover the fee estimate with its route
 * screen, and the red-pocket map's return areas. Screens are chained by hand: a test takes the
 * intent one activity started, through next or a shadow, and builds the next activity from it or
 * feeds it to Act_Main with newIntent. car and seedUser read the shared JSON state under its lock,
 * and pick answers the place search with a result directly.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.bertsir.zbar.view.ZBarView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvavex.yycarrental.entity.CarInfoListEntity;
import com.melvavex.yycarrental.ui.activity.Act_CarBooking;
import com.melvavex.yycarrental.ui.activity.Act_CarQrcodeScan;
import com.melvavex.yycarrental.ui.activity.Act_Deposit;
import com.melvavex.yycarrental.ui.activity.Act_FeeExpected;
import com.melvavex.yycarrental.ui.activity.Act_FeeExpectedLine;
import com.melvavex.yycarrental.ui.activity.Act_InputLpn;
import com.melvavex.yycarrental.ui.activity.Act_Login;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_RealNameAuth;
import com.melvavex.yycarrental.ui.activity.Act_RedpocketInfoMap;
import com.melvavex.yycarrental.ui.activity.Act_SearchPoiList;
import com.melvavex.yycarrental.ui.dialog.LpnCarStateDialog;
import com.melvavex.yycarrental.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The use-car gate, finding a car by plate or QR code, the fee estimate and its route, the red-pocket map. */
@RunWith(RobolectricTestRunner.class)
public class FindCarTest {
    /**
     * Prefix a scanned code must carry; the text after cjh= is sent to /car/get as number with
     * type 1, and codes on any other address are refused as malformed.
     */
    private static final String QR = "http://a.app.qq.com/o/simple.jsp?pkgname=com.melvavex.yycarrental&cjh=";

    @Before
    public void setUp() {
        // Resets the backend state before each test, so edits to cars, users and orders do not
        // leak between tests.
        TestBackend.fresh();
    }

    /** A car as /car/list/v2 and /car/get hand it to the app: the seed's car without its private parts. */
    static CarInfoListEntity.Data.Cars car(int carId) {
        JsonObject state = TestBackend.get().state();
        // Reads under the state's lock. Gson fills only the fields the entity declares, and
        // fromJson builds new objects, so later edits to the state leave the returned car
        // unchanged.
        synchronized (state) {
            for (JsonElement e : state.getAsJsonArray("cars")) {
                JsonObject car = e.getAsJsonObject();
                if (car.get("carId").getAsInt() == carId) {
                    return new Gson().fromJson(car, CarInfoListEntity.Data.Cars.class);
                }
            }
        }
        // An id missing from the state is a setup error in the test, not a case under test.
        throw new IllegalArgumentException("no car " + carId);
    }

    static JsonObject seedUser() {
        JsonObject state = TestBackend.get().state();
        synchronized (state) {
            // The lock covers only the lookup; the returned object is live, so callers writing
            // through it lock again.
            return state.getAsJsonArray("users").get(0).getAsJsonObject();
        }
    }

    /** Waits for the next screen the activity starts and checks its class. */
    static Intent next(Activity from, Class<? extends Activity> expected) {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the popped intent out.
        Intent[] next = new Intent[1];
        assertTrue("no screen started, expected " + expected.getSimpleName(),
                TestBackend.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void scanButtonAsksForLoginRealNameDepositAndNoOpenOrderThenOpensTheScanner() {
        // Nobody is signed in, so the first click must toast and open the login screen.
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        View scan = main.findViewById(R.id.main_drawerBody_scanBtn);

        scan.performClick();
        assertEquals("亲,请您先登录！", ShadowToast.getTextOfLatestToast());
        next(main, Act_Login.class);

        // This account lacks verified papers, so the click goes to real-name verification.
        TestBackend.signIn("13900000001");
        scan.performClick();
        assertEquals("亲,请您先完善您的认证资料！", ShadowToast.getTextOfLatestToast());
        next(main, Act_RealNameAuth.class);

        JsonObject user = seedUser();
        JsonObject state = TestBackend.get().state();
        synchronized (state) {
            // A zero deposit sends the click to the deposit screen; the test signs in again after
            // every state change before clicking.
            user.addProperty("deposit", 0);
        }
        TestBackend.signIn("13800138000");
        scan.performClick();
        assertEquals("亲,您没有可用保证金,请先缴纳保证金！", ShadowToast.getTextOfLatestToast());
        next(main, Act_Deposit.class);

        JsonObject unpaid = new JsonObject();
        unpaid.addProperty("orderId", "90001");
        unpaid.addProperty("userId", "10001");
        // An order with status 603 for the seed user counts as unpaid. The click only toasts, and
        // idling the main looper shows no screen starts afterwards.
        unpaid.addProperty("status", 603);
        synchronized (state) {
            user.addProperty("deposit", 500);
            state.getAsJsonArray("orders").add(unpaid);
        }
        TestBackend.signIn("13800138000");
        scan.performClick();
        assertEquals("当前您有一个未支付的订单。", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        synchronized (state) {
            // Removing that order clears the last check, and the click opens the scanner.
            state.getAsJsonArray("orders").remove(unpaid);
        }
        TestBackend.signIn("13800138000");
        scan.performClick();
        next(main, Act_CarQrcodeScan.class);
    }

    @Test
    public void typedPlateWithPickedPrefixFindsTheCarAndTheMapShowsItsCard() {
        TestBackend.signIn("13800138000");
        ActivityController<Act_Main> mainController = Robolectric.buildActivity(Act_Main.class).setup();
        Act_Main main = mainController.get();
        // The prefix popup below lists three prefixes, so the test waits until
        // Constant.carLpnPrefixList has been loaded after the main screen started.
        assertTrue(TestBackend.idleUntil(() -> Constant.carLpnPrefixList != null));
        Act_CarQrcodeScan scanner = Robolectric.buildActivity(Act_CarQrcodeScan.class).setup().get();
        scanner.findViewById(R.id.carQrcodeScan_inputLpnBtn).performClick();
        Act_InputLpn input = Robolectric.buildActivity(Act_InputLpn.class, next(scanner, Act_InputLpn.class)).setup().get();

        TextView prefix = input.findViewById(R.id.inputLpn_prefixBtn);
        assertEquals("粤B", prefix.getText().toString());
        prefix.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals(3, list.getAdapter().getCount());
        // Picking row 1 replaces the default 粤B with 粤A and closes the popup.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("粤A", prefix.getText().toString());
        assertFalse(popup.isShowing());

        ((EditText) input.findViewById(R.id.inputLpn_numberEdit)).setText("67890");
        // The confirm button has no id used here and is found by its text.
        TestBackend.withText(input.getWindow().getDecorView(), "确定").performClick();
        Intent found = next(input, Act_Main.class);
        assertTrue(scanner.isFinishing());
        Map<String, String> sent = TestBackend.get().lastParams("/car/get");
        assertEquals("2", sent.get("type"));
        // A plate lookup sends type 2 with prefix and digits joined, 粤A plus 67890, and the
        // scanner finishes once the car is found.
        assertEquals("粤A67890", sent.get("number"));
        assertTrue(found.getBooleanExtra("isScanLpnReturn", false));

        // newIntent delivers the found car to the running main screen, which then shows the car
        // card with its plate.
        mainController.newIntent(found);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawerBody_carInfoShowTotalBg).getVisibility());
        assertEquals("粤A67890", text(main, R.id.carInfoMapShow_carLicensePlate));
    }

    @Test
    public void plateInputRefusesAnEmptyPlateShowsAnUnknownOneAndMapShowsAnUnavailableCarsState() {
        TestBackend.signIn("13800138000");
        ActivityController<Act_Main> mainController = Robolectric.buildActivity(Act_Main.class).setup();
        assertTrue(TestBackend.idleUntil(() -> Constant.carLpnPrefixList != null));
        Act_InputLpn input = Robolectric.buildActivity(Act_InputLpn.class).setup().get();
        EditText number = input.findViewById(R.id.inputLpn_numberEdit);
        View sure = TestBackend.withText(input.getWindow().getDecorView(), "确定");

        // An empty plate is refused locally with a toast and no /car/get call.
        sure.performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.get().lastParams("/car/get"));

        // 00000 reaches the backend and comes back unknown, shown as a toast.
        number.setText("00000");
        sure.performClick();
        assertTrue(TestBackend.idleUntil(() -> "未找到该车辆".equals(ShadowToast.getTextOfLatestToast())));

        // 56789 is a car the backend returns but in a state that blocks renting. Act_Main shows an
        // LpnCarStateDialog with that state instead of the car card.
        number.setText("56789");
        sure.performClick();
        mainController.newIntent(next(input, Act_Main.class));
        Dialog state = ShadowDialog.getLatestDialog();
        assertTrue(state instanceof LpnCarStateDialog);
        assertEquals("车辆维护中", text(state, R.id.dialog_lpnCar_stateMsg));
        assertNotEquals(View.VISIBLE, mainController.get().findViewById(R.id.main_drawerBody_carInfoShowTotalBg).getVisibility());
    }

    @Test
    public void scannedCarCodeIsLookedUpByVinAndForeignOrUnknownCodesAreRefused() {
        TestBackend.signIn("13800138000");
        ActivityController<Act_CarQrcodeScan> controller = Robolectric.buildActivity(Act_CarQrcodeScan.class).setup();
        Act_CarQrcodeScan scanner = controller.get();
        ZBarView zbar = scanner.findViewById(R.id.carQrcodeScan_zBarView);

        // A code without the QR prefix is refused in an alert before any request is sent; its
        // positive button dismisses it.
        zbar.decodeResult("https://example.com/car?cjh=LMVX0000000001001");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("二维码格式有误", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestBackend.idleUntil(() -> !error.isShowing()));
        assertNull(TestBackend.get().lastParams("/car/get"));

        // A well-formed code returns to Act_Main with the car as the lpnVinCarInfo parcelable and
        // the isScanLpnReturn flag.
        zbar.decodeResult(QR + "LMVX0000000001001");
        Intent found = next(scanner, Act_Main.class);
        assertEquals("1", TestBackend.get().lastParams("/car/get").get("type"));
        assertEquals("LMVX0000000001001", TestBackend.get().lastParams("/car/get").get("number"));
        assertTrue(found.getBooleanExtra("isScanLpnReturn", false));
        CarInfoListEntity.Data.Cars car = found.getParcelableExtra("lpnVinCarInfo");
        assertEquals("粤B12345", car.getLpn());
        assertEquals(1, car.getStatusForApp());

        Act_CarQrcodeScan again = Robolectric.buildActivity(Act_CarQrcodeScan.class).setup().get();
        ((ZBarView) again.findViewById(R.id.carQrcodeScan_zBarView)).decodeResult(QR + "LMVX9999999999999");
        assertTrue(TestBackend.idleUntil(again::isFinishing));
        assertEquals("未找到该车辆", ShadowToast.getTextOfLatestToast());
    }

    /** Picks a place on the search screen the fee screen opened for the given request. */
    private static void pick(Act_FeeExpected fee, int viewId, String name, double lat, double lng) {
        // Each location field starts the search screen for a result.
        fee.findViewById(viewId).performClick();
        Intent search = shadowOf(fee).getNextStartedActivityForResult().intent;
        assertEquals(Act_SearchPoiList.class.getName(), search.getComponent().getClassName());
        // Answers that request with result code 199 and the poiLat, poiLng and poiName extras.
        shadowOf(fee).receiveResult(search, 199,
                new Intent().putExtra("poiLat", lat).putExtra("poiLng", lng).putExtra("poiName", name));
    }

    @Test
    public void feeEstimateChargesStartedBlocksWithTheLowAmountFloorPlusMileage() {
        ActivityController<Act_Main> mainController = Robolectric.buildActivity(Act_Main.class).setup();
        Act_Main main = mainController.get();
        CarInfoListEntity.Data.Cars car = car(1001);
        // No sign-in is needed here; the car reaches the main screen through the same extras a
        // scan uses.
        mainController.newIntent(new Intent(main, Act_Main.class).putExtra("isScanLpnReturn", true).putExtra("lpnVinCarInfo", car));
        main.findViewById(R.id.carInfoMapShow_feeExpectedBtn).performClick();
        Act_FeeExpected fee = Robolectric.buildActivity(Act_FeeExpected.class, next(main, Act_FeeExpected.class)).setup().get();
        // Car 1001's rates, 5 per started 15 minutes plus 1 per kilometre, are what both expected
        // prices below are built from.
        assertEquals("5.00元/15分钟+1.00元/公里", text(fee, R.id.feeExpected_carUnitPrice));
        View estimate = fee.findViewById(R.id.feeExpected_expectedBtn);

        // The estimate asks for the start, then the end, before sending anything.
        estimate.performClick();
        assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast());
        pick(fee, R.id.feeExpected_startLocationText, "市民中心", 22.5431, 114.0579);
        assertEquals("市民中心", text(fee, R.id.feeExpected_startLocationText));
        estimate.performClick();
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());

        // About 1 km, 2 minutes: one 15-minute block of 5 is raised to the low amount 10, plus 1 元/km.
        pick(fee, R.id.feeExpected_endLocationText, "莲花山", 22.5521, 114.0579);
        estimate.performClick();
        // The price reads --- until an estimate arrives, so waiting for a change marks the reply.
        assertTrue(TestBackend.idleUntil(() -> !"---".equals(text(fee, R.id.feeExpected_expectedPrice))));
        assertEquals("2", text(fee, R.id.feeExpected_timeNum));
        assertEquals("1.0", text(fee, R.id.feeExpected_kiloNum));
        assertEquals("11.00", text(fee, R.id.feeExpected_expectedPrice));

        // About 25 km at 40 km/h, 38 minutes: three started blocks of 5, plus 1 元/km; a new end clears the old estimate.
        pick(fee, R.id.feeExpected_endLocationText, "宝安机场", 22.7688, 114.0579);
        assertEquals("---", text(fee, R.id.feeExpected_expectedPrice));
        estimate.performClick();
        assertTrue(TestBackend.idleUntil(() -> !"---".equals(text(fee, R.id.feeExpected_expectedPrice))));
        float[] metres = new float[1];
        // Works out the straight-line distance between the two places, which share one longitude
        // and are 0.2257 degrees of latitude apart, about 25 km.
        Location.distanceBetween(22.5431, 114.0579, 22.7688, 114.0579, metres);
        assertEquals("38", text(fee, R.id.feeExpected_timeNum));
        // Three blocks give 15, plus one per kilometre; the 0.006 tolerance covers the price being
        // shown rounded to two decimals.
        assertEquals(15 + metres[0] / 1000, Double.parseDouble(text(fee, R.id.feeExpected_expectedPrice)), 0.006);
    }

    @Test
    public void estimatedRouteIsShownWithItsSummaryAndNavigatesWithTheChosenMapApp() throws InterruptedException {
        Intent withCar = new Intent(RuntimeEnvironment.getApplication(), Act_FeeExpected.class).putExtra("carInfo", car(1001));
        Act_FeeExpected fee = Robolectric.buildActivity(Act_FeeExpected.class, withCar).setup().get();
        // Asking for the route before any estimate only toasts, and no screen starts.
        fee.findViewById(R.id.feeExpected_seeLineBtn).performClick();
        assertEquals("请先预估路线", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fee).getNextStartedActivity());
        pick(fee, R.id.feeExpected_startLocationText, "市民中心", 22.5431, 114.0579);
        pick(fee, R.id.feeExpected_endLocationText, "宝安机场", 22.7688, 114.0579);
        fee.findViewById(R.id.feeExpected_expectedBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> !"---".equals(text(fee, R.id.feeExpected_kiloNum))));
        fee.findViewById(R.id.feeExpected_seeLineBtn).performClick();
        Intent lineIntent = next(fee, Act_FeeExpectedLine.class);
        // The route screen receives the estimate's drive path as the drivePath parcelable.
        assertNotNull(lineIntent.getParcelableExtra("drivePath"));

        Constant.Location_Lat = 22.5431; // the user stands at the start
        Constant.Location_Lng = 114.0579;
        ActivityController<Act_FeeExpectedLine> controller = Robolectric.buildActivity(Act_FeeExpectedLine.class, lineIntent).setup();
        Act_FeeExpectedLine line = controller.get();
        // Waits for the top panel and for a marker titled with LOCATION_MARKER_FLAG before reading
        // the summary.
        assertTrue(TestBackend.idleUntil(() -> line.findViewById(R.id.feeExpected_carLine_TopView).getVisibility() == View.VISIBLE));
        assertTrue(TestBackend.idleUntil(() -> ((MapView) line.findViewById(R.id.feeExpected_carLine_mapView)).getMap()
                .getMapScreenMarkers().stream().anyMatch(m -> Act_FeeExpectedLine.LOCATION_MARKER_FLAG.equals(m.getTitle()))));
        assertEquals("宝安机场", text(line, R.id.carInfoTop_placeName));
        // The summary gives the distance to one decimal and the same 38 minutes the estimate
        // showed.
        assertEquals("距离25.0公里，驾车约38分钟", text(line, R.id.carInfoTop_calculationText));

        // With no map app installed, the navigate button only toasts.
        line.findViewById(R.id.carInfoTop_naviBtn).performClick();
        assertEquals("您的手机没有地图APP,暂无法进行导航！", ShadowToast.getTextOfLatestToast());
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Once a package named com.autonavi.minimap is installed, the button opens a map choice
        // dialog. Its button sends a route-plan URI to that package with the picked start and end.
        shadowOf(line.getPackageManager()).installPackage(gaode);
        line.findViewById(R.id.carInfoTop_naviBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mapSelect_gaodeBtn).performClick();
        Intent navigate = shadowOf(line).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", navigate.getPackage());
        String uri = navigate.getData().toString();
        assertTrue(uri, uri.startsWith("amapuri://route/plan?"));
        assertTrue(uri, uri.contains("&slat=22.5431&slon=114.0579&sname=市民中心"));
        assertTrue(uri, uri.contains("&dlat=22.7688&dlon=114.0579&dname=宝安机场"));
        controller.destroy();

        // The timer's first run is due as soon as the map has loaded; it waits for the main thread, and
        // draws nothing once the page is destroyed.
        ActivityController<Act_FeeExpectedLine> destroyed = Robolectric.buildActivity(Act_FeeExpectedLine.class).create();
        // The page is only created, never resumed, and onMapLoaded is called by hand.
        destroyed.get().onMapLoaded();
        // The pause lets that first run happen off the main thread before destroy; idling
        // afterwards runs whatever it posted, on a destroyed page.
        Thread.sleep(300);
        destroyed.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty marker list shows that nothing was drawn.
        assertTrue(((MapView) destroyed.get().findViewById(R.id.feeExpected_carLine_mapView)).getMap().getMapScreenMarkers().isEmpty());
    }

    @Test
    public void redPocketMapShowsTheOfferAndTheReturnAreasWithTheChargedOnesDetails() {
        TestBackend.signIn("13800138000");
        // The booking screen is built with car 1003 read from the state.
        Intent withCar = new Intent(RuntimeEnvironment.getApplication(), Act_CarBooking.class).putExtra("carInfo", car(1003));
        Act_CarBooking booking = Robolectric.buildActivity(Act_CarBooking.class, withCar).setup().get();
        booking.findViewById(R.id.carBooking_redPocketBtn).performClick();
        Intent mapIntent = next(booking, Act_RedpocketInfoMap.class);
        // Only the car id is passed on; the map screen loads the offer and the return areas
        // itself.
        assertEquals(1003, mapIntent.getIntExtra("carId", -1));

        Act_RedpocketInfoMap map = Robolectric.buildActivity(Act_RedpocketInfoMap.class, mapIntent).setup().get();
        assertTrue(TestBackend.idleUntil(() -> map.findViewById(R.id.redpocketInfoMap_redPocketInfoShowTotalBg).getVisibility() == View.VISIBLE));
        // The back-area request carries that same id, as a string parameter.
        assertEquals("1003", TestBackend.get().lastParams("/car/getBackArea").get("carId"));
        assertEquals("本单红包金额10元", text(map, R.id.redpocketInfo_redPocPrice));
        assertEquals("1.在2099-12-31 23:59:59之前还车", text(map, R.id.redpocketInfo_backCarTime));
        assertEquals("2.还车地：福田中心站", text(map, R.id.redpocketInfo_backCarPlace));
        // Several areas in the city: no single area to navigate to.
        assertEquals(View.GONE, map.findViewById(R.id.redpocketInfo_naviBtn).getVisibility());

        // Of the city's four areas only 会展中心站 is charged (isFree 1) and gets a marker.
        MapView mapView = map.findViewById(R.id.redpocketInfoMap_mapView);
        List<Marker> markers = mapView.getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        // Clicking the one marker swaps the offer panel for the charged area's panel with its
        // name, mode and fee.
        mapView.getMap().performMarkerClick(markers.get(0));
        assertEquals(View.GONE, map.findViewById(R.id.redpocketInfoMap_redPocketInfoShowTotalBg).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.redpocketInfoMap_chargeBackAreaInfoShowTotalBg).getVisibility());
        assertEquals("会展中心站", text(map, R.id.chargeBackAreaInfo_name));
        assertEquals("收费", text(map, R.id.chargeBackAreaInfo_chargingModeText));
        assertEquals("5元", text(map, R.id.chargeBackAreaInfo_feeScale));

        // Built without a carId extra, the map gets no offer. It shows a failure alert, and its
        // positive button finishes the screen.
        Act_RedpocketInfoMap empty = Robolectric.buildActivity(Act_RedpocketInfoMap.class).setup().get();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog failed = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("获取红包信息失败，请重试", ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestBackend.idleUntil(empty::isFinishing));
    }
}
