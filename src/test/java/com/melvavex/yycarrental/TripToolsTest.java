package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.LeaseDetailTest.api;
import static com.melvavex.yycarrental.LeaseDetailTest.await;
import static com.melvavex.yycarrental.LeaseDetailTest.awaitDialog;
import static com.melvavex.yycarrental.LeaseDetailTest.book;
import static com.melvavex.yycarrental.LeaseDetailTest.dialogText;
import static com.melvavex.yycarrental.LeaseDetailTest.inUse;
import static com.melvavex.yycarrental.LeaseDetailTest.installGaode;
import static com.melvavex.yycarrental.LeaseDetailTest.oneSecond;
import static com.melvavex.yycarrental.LeaseDetailTest.openAndLoad;
import static com.melvavex.yycarrental.LeaseDetailTest.orderState;
import static com.melvavex.yycarrental.LeaseDetailTest.shown;
import static com.melvavex.yycarrental.LeaseDetailTest.tap;
import static com.melvavex.yycarrental.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.melvavex.yycarrental.entity.ChargeBackAreaMarkerObj;
import com.melvavex.yycarrental.entity.ChargingPileListEntity.Data.ChargingPileEntity;
import com.melvavex.yycarrental.ui.activity.Act_BleKey;
import com.melvavex.yycarrental.ui.activity.Act_CancleOrder;
import com.melvavex.yycarrental.ui.activity.Act_CarConditionCamera;
import com.melvavex.yycarrental.ui.activity.Act_CarConditionReport;
import com.melvavex.yycarrental.ui.activity.Act_LeaseDetail;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_OpenDoor;
import com.melvavex.yycarrental.ui.activity.Act_SearchPoiList;
import com.melvavex.yycarrental.ui.activity.Act_SeeBackArea;
import com.melvavex.yycarrental.ui.activity.Act_SeeChargePile;
import com.melvavex.yycarrental.ui.dialog.MapSelectDialog;
import com.melvavex.yycarrental.ui.dialog.OpenCloseDoorDialog;
import com.melvavex.yycarrental.ui.dialog.OpenDoorChargingDialog;
import com.melvavex.yycarrental.ui.dialog.UseBluetoothDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;

import cn.feezu.ble_control.event.BLEEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** Cancelling, the confirm-open page, the Bluetooth key, car-condition photos and the maps. */
@RunWith(RobolectricTestRunner.class)
public class TripToolsTest {

    @Before
    public void setUp() {
        // Each test starts from the signed-in state LeaseDetailTest.freshSignedIn builds, not from
        // what a former test left in the shared process.
        LeaseDetailTest.freshSignedIn();
    }

    @After
    public void tearDown() {
        // Closes the pages gathered in LeaseDetailTest.openPages, including those follow and the
        // charging-station test add.
        LeaseDetailTest.closePages();
    }

    /** Taps a button on the page and builds the screen it starts, with the intent it started. */
    private static <T extends Activity> T follow(Activity page, int buttonId, Class<T> type) {
        // Robolectric only records the started intent and builds nothing, so the next screen is
        // built here from that intent and sees the extras the page put in it.
        page.findViewById(buttonId).performClick();
        Intent[] next = new Intent[1];
        // The start can follow an asynchronous server answer, so it is polled with await; the
        // one-element array carries the intent out of the lambda, which cannot assign a local.
        assertTrue(await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its layout and first
        // requests exist before the test looks at it.
        ActivityController<T> screen = Robolectric.buildActivity(type, next[0]).setup();
        // Registering the controller lets tearDown close this screen after the test.
        LeaseDetailTest.openPages.add(screen);
        return screen.get();
    }

    /**
     * The same wait as in follow, but without building the screen; it is used where only the
     * intent's target or data is checked, such as the main screen or a navigation link.
     */
    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return next[0];
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ------------------------------------------------------------------ cancelling

    private static Act_CancleOrder cancelPage(String orderId) {
        // The cancel page is reached through the detail page's title-bar right button.
        Act_LeaseDetail page = openAndLoad(orderId);
        Act_CancleOrder cancel = follow(page, R.id.titleBar_right, Act_CancleOrder.class);
        ListView reasons = cancel.findViewById(R.id.cancleOrder_myListView);
        // The reasons come from the /dict/list answer, so the list stays empty until it arrives;
        // the seed gives four rows.
        assertTrue(await(() -> reasons.getChildCount() == 4));
        return cancel;
    }

    private static void pick(Act_CancleOrder cancel, int row) {
        ListView reasons = cancel.findViewById(R.id.cancleOrder_myListView);
        // performItemClick with the row's own view fires the list's item listener as a tap would;
        // rows count from 0, so row 3 is the last reason, "其他原因".
        reasons.performItemClick(reasons.getChildAt(row), row, 0);
    }

    @Test
    public void cancellingWithTheLastReasonSendsItsTextAndReturnsToMain() {
        // The empty package string books the car without a package.
        String orderId = book(1001, "");
        Act_CancleOrder cancel = cancelPage(orderId);
        assertEquals("CancelOrderOptions", TestBackend.get().lastParams("/dict/list").get("type"));
        ListView reasons = cancel.findViewById(R.id.cancleOrder_myListView);
        assertEquals("行程有变，暂不用车", text(reasons.getChildAt(0), R.id.adapter_cancleOrder_name));
        assertEquals("其他原因", text(reasons.getChildAt(3), R.id.adapter_cancleOrder_name));

        EditText other = cancel.findViewById(R.id.cancleOrder_editText);
        assertFalse(other.isEnabled());
        // Only the last reason enables the free-text box.
        pick(cancel, 3);
        assertTrue(other.isEnabled());
        // The spaces around the text are sent trimmed, as the cancelCause check below shows.
        other.setText("  临时有事  ");
        cancel.findViewById(R.id.cancleOrder_submitBtn).performClick();
        assertTrue(await(() -> "订单已取消".equals(toast())));
        Map<String, String> sent = TestBackend.get().lastParams("/order/cancel");
        assertEquals(orderId, sent.get("orderId"));
        // cancelType is the row index plus one: row 3 gives "4" here, and row 1 gives "2" in the
        // next test.
        assertEquals("4", sent.get("cancelType"));
        assertEquals("临时有事", sent.get("cancelCause"));
        // On success the page starts the main screen and finishes itself.
        assertEquals(Act_Main.class.getName(), nextStarted(cancel).getComponent().getClassName());
        assertTrue(cancel.isFinishing());
        assertEquals(600, orderState(orderId).get("status").getAsInt());
    }

    @Test
    public void cancellingNeedsAReasonAndAFixedReasonDropsTheText() {
        String orderId = book(1001, "");
        Act_CancleOrder cancel = cancelPage(orderId);
        cancel.findViewById(R.id.cancleOrder_submitBtn).performClick();
        // Without a reason the page refuses locally: a toast and no /order/cancel request at all.
        assertEquals("请选择取消订单原因", toast());
        assertNull(TestBackend.get().lastParams("/order/cancel"));

        EditText other = cancel.findViewById(R.id.cancleOrder_editText);
        pick(cancel, 3);
        other.setText("临时有事");
        // Choosing a fixed reason after typing disables the box and clears what was typed.
        pick(cancel, 1);
        assertFalse(other.isEnabled());
        assertEquals("", other.getText().toString());
        // Meanwhile the reservation ended on the server: its refusal is shown.
        api("/order/cancel?orderId=" + orderId + "&cancelType=3");
        cancel.findViewById(R.id.cancleOrder_submitBtn).performClick();
        assertTrue(await(() -> "订单当前状态不可取消".equals(toast())));
        Map<String, String> sent = TestBackend.get().lastParams("/order/cancel");
        assertEquals("2", sent.get("cancelType"));
        // A fixed reason sends only its type, with no cancelCause.
        assertFalse(sent.containsKey("cancelCause"));
    }

    // ------------------------------------------------------------------ confirm-open page

    @Test
    public void confirmOpenAsksAboutChargingThenUnlocksAndAFailureOffersTheKey() {
        String orderId = inUse(1004, "&pkgId=1"); // on charge, opens only through the confirm page
        Act_LeaseDetail page = openAndLoad(orderId);
        Act_OpenDoor open = follow(page, R.id.leaseDetail_openCarBtn, Act_OpenDoor.class);
        // The detail page passes carId as a string extra.
        assertEquals("1004", open.getIntent().getStringExtra("carId"));

        tap(open.findViewById(R.id.openDoor_confirmOpenBtn));
        // The charging question comes before any door request, so nothing has reached /iot/door
        // yet.
        Dialog charging = awaitDialog(OpenDoorChargingDialog.class);
        assertNull(TestBackend.get().lastParams("/iot/door"));
        // Confirming the question sends the unlock with charge=yes.
        tap(charging.findViewById(R.id.dialog_openDoorCharging_button));
        Dialog unlock = awaitDialog(OpenCloseDoorDialog.class);
        assertTrue(await(() -> "开锁成功".equals(dialogText(unlock, R.id.dialog_openCloseDoor_text))));
        Map<String, String> sent = TestBackend.get().lastParams("/iot/door");
        assertEquals("0", sent.get("type"));
        assertEquals("yes", sent.get("charge"));
        assertEquals("1004", sent.get("carId"));
        // A successful open marks the order as picked up in AccountManager.
        assertTrue(AccountManager.getInstance().orderIsPickCar(orderId));
        oneSecond();
        // The page finishes only after the success text has been shown, which is why a second
        // passes first.
        assertTrue(open.isFinishing());

        // Again, out of reach: no second charging question; the failure offers the Bluetooth key.
        synchronized (TestBackend.get().state()) {
            // online = 0 makes the car unreachable, so the next unlock fails.
            LeaseDetailTest.carState(1004).getAsJsonObject("device").addProperty("online", 0);
        }
        Act_OpenDoor again = follow(page, R.id.leaseDetail_openCarBtn, Act_OpenDoor.class);
        tap(again.findViewById(R.id.openDoor_confirmOpenBtn));
        Dialog failing = awaitDialog(OpenCloseDoorDialog.class);
        assertTrue(await(() -> "开锁失败".equals(dialogText(failing, R.id.dialog_openCloseDoor_text))));
        // The charging question was already answered for this order, so the second request carries
        // no charge parameter.
        assertFalse(TestBackend.get().lastParams("/iot/door").containsKey("charge"));
        oneSecond();
        // The Bluetooth offer appears only after the failure text, one second later.
        Dialog offer = awaitDialog(UseBluetoothDialog.class);
        assertEquals("车辆信号弱，操作失败,请使用蓝牙钥匙开关车门", dialogText(offer, R.id.dialog_useBle_tipsText));
        offer.findViewById(R.id.dialog_useBle_useBtn).performClick();
        Intent key = nextStarted(again);
        assertEquals(Act_BleKey.class.getName(), key.getComponent().getClassName());
        assertEquals(orderId, key.getStringExtra("orderId"));
        // Accepting the offer starts the key screen for the same order and closes the confirm
        // page.
        assertTrue(again.isFinishing());
    }

    // ------------------------------------------------------------------ Bluetooth key

    private static void bluetooth(boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow adapter's enabled flag is what the key screen reads as Bluetooth on or off.
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
    }

    @Test
    public void bluetoothKeyFirstOpenReportsMileageAndALockTheCarDoesNotAnswerFails() {
        String orderId = inUse(1001, "");
        bluetooth(true);
        Act_LeaseDetail page = openAndLoad(orderId);
        Act_BleKey key = follow(page, R.id.leaseDetail_openBluetoothBtn, Act_BleKey.class);
        assertEquals(orderId, key.getIntent().getStringExtra("orderId"));

        // tap, a LeaseDetailTest helper, is used where the dialog must be awaited afterwards,
        // unlike performClick.
        tap(key.findViewById(R.id.bleKey_openDoorBtn));
        Dialog opening = awaitDialog(OpenCloseDoorDialog.class);
        assertEquals("开锁中", dialogText(opening, R.id.dialog_openCloseDoor_text));
        // The car answers the first open ("empty car" command) with its odometer.
        EventBus.getDefault().post(new BLEEvent.ControlResponseBean(true, 0, "成功", new BLEEvent.ControlResponseBean.CarInfo(12888.6)));
        assertEquals("开锁成功", dialogText(opening, R.id.dialog_openCloseDoor_text));
        assertTrue(AccountManager.getInstance().orderIsPickCar(orderId));
        assertTrue(await(() -> TestBackend.get().lastParams("/iot/bluetoothOperation") != null));
        Map<String, String> sent = TestBackend.get().lastParams("/iot/bluetoothOperation");
        assertEquals(orderId, sent.get("orderId"));
        assertEquals("0", sent.get("operationType"));
        // The mileage is sent without its fraction: 12888.6 becomes "12888".
        assertEquals("12888", sent.get("obdMileage"));
        oneSecond();

        // No car within reach: the key reports the failure when its scan times out (5 s).
        tap(key.findViewById(R.id.bleKey_lockDoorBtn));
        Dialog locking = awaitDialog(OpenCloseDoorDialog.class);
        assertEquals("锁车中", dialogText(locking, R.id.dialog_openCloseDoor_text));
        // Five one-second steps cover the key's 5 s scan timeout; no EventBus reply is posted, so
        // the scan finds no car.
        for (int i = 0; i < 5; i++) {
            oneSecond();
        }
        assertEquals("锁车失败", dialogText(locking, R.id.dialog_openCloseDoor_text));
    }

    @Test
    public void bluetoothKeyAsksToSwitchBluetoothOnAndRefusesWhenTheTripIsOver() {
        String orderId = inUse(1001, "");
        bluetooth(false);
        Act_LeaseDetail page = openAndLoad(orderId);
        Act_BleKey key = follow(page, R.id.leaseDetail_openBluetoothBtn, Act_BleKey.class);
        key.findViewById(R.id.bleKey_openDoorBtn).performClick();
        // With Bluetooth off the key asks the system to enable it, through a start for result.
        ShadowActivity.IntentForResult ask = shadowOf(key).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // Declining that request leaves the operation refused with a toast.
        shadowOf(key).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("蓝牙关闭，无法操作", toast());

        // The order page's latest fetch found the trip returned.
        Act_LeaseDetail.orderState = 603;
        key.findViewById(R.id.bleKey_lockDoorBtn).performClick();
        assertEquals("当前行程已结束，无法操控车辆", toast());
    }

    // ------------------------------------------------------------------ car-condition photos

    /** A picture file as the camera page leaves it (a small PNG image does for the decoder). */
    private static String photo(String name) throws IOException {
        // The photo is written into the app's cache folder, and its absolute path stands for the
        // camera's output file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOQ"
                + "mvyFJMQwqmFUw/DVAADWY6EQ20BSugAAAABJRU5ErkJggg=="));
        return file.getAbsolutePath();
    }

    /** Taps a grid cell and returns the camera's picture to the report as Act_CarConditionCamera does. */
    private static void takePhoto(Act_CarConditionReport report, int cell, int requestCode, String path) {
        GridView grid = report.findViewById(R.id.carCondition_picGridView);
        // Tapping a cell's image opens the camera page for result; the request code tells the
        // report which cell the picture fills.
        grid.getChildAt(cell).findViewById(R.id.adapter_carCondition_carImg).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(Act_CarConditionCamera.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(requestCode, camera.requestCode);
        // The picture's path returns under takeImgFilePath, the extra the report reads.
        shadowOf(report).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("takeImgFilePath", path));
    }

    @Test
    public void carConditionPhotosFromTheConfirmOpenPageAreUploaded() throws IOException {
        String orderId = inUse(1001, "");
        // The confirm-open page is built directly with the extras the detail page would give it.
        Intent openIntent = new Intent(RuntimeEnvironment.getApplication(), Act_OpenDoor.class)
                .putExtra("orderId", orderId).putExtra("carId", "1001");
        Act_OpenDoor open = Robolectric.buildActivity(Act_OpenDoor.class, openIntent).setup().get();
        Act_CarConditionReport report = follow(open, R.id.openDoor_carConditionBtn, Act_CarConditionReport.class);
        // The report opened from the confirm-open page is of state 1, and it later sends
        // reportType 1.
        assertEquals(1, report.getIntent().getIntExtra("carConditionState", 0));
        GridView grid = report.findViewById(R.id.carCondition_picGridView);
        // The cells load asynchronously, so the test waits for all four.
        assertTrue(await(() -> grid.getChildCount() == 4)); // three guided photos and the free one

        report.findViewById(R.id.carCondition_submitBtn).performClick();
        // Submitting with no picture is refused locally.
        assertEquals("至少拍摄1张车况照片", toast());
        // Storage and camera permissions are granted before the cell taps, since the taps below
        // must reach the camera page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Cell 0, a guided photo, uses request code 2001; cell 3, the free photo, uses 2000.
        takePhoto(report, 0, 2001, photo("MelvaVex_side.jpg"));
        takePhoto(report, 3, 2000, photo("MelvaVex_free.jpg"));
        // "2/6" reads as pictures taken over the total allowed.
        assertEquals("2/6", text(report, R.id.carCondition_picNumAndTotalNum));

        report.findViewById(R.id.carCondition_submitBtn).performClick();
        assertTrue(await(() -> "车况上报成功".equals(toast())));
        assertEquals("1", TestBackend.get().lastParams("/carPic/report").get("reportType"));
        JsonArray reports = orderState(orderId).getAsJsonArray("carReports");
        assertEquals(1, reports.size());
        assertEquals(2, reports.get(0).getAsJsonObject().get("pics").getAsInt());
        assertTrue(report.isFinishing());
    }

    // ------------------------------------------------------------------ return areas

    private static AMap mapOf(Activity activity, int mapViewId) {
        return ((MapView) activity.findViewById(mapViewId)).getMap();
    }

    private static List<Marker> places(AMap map) {
        // Only markers carrying an object are counted as places; other markers on the map have
        // none and are skipped.
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getObject() != null) {
                found.add(marker);
            }
        }
        return found;
    }

    private static Marker area(AMap map, String name) {
        // Returns the return-area marker with that region name, or null when none is drawn.
        for (Marker marker : places(map)) {
            if (marker.getObject() instanceof ChargeBackAreaMarkerObj
                    && name.equals(((ChargeBackAreaMarkerObj) marker.getObject()).getRegionName())) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void returnAreasShowFreeAndChargedAreasWithFeesAndNavigateThere() throws InterruptedException {
        // Constant's location fields are process-wide; TestBackend.fresh restores them before the
        // next test.
        Constant.Location_Lat = 22.5431; // the user stands by the pick-up site
        Constant.Location_Lng = 114.0579;
        Act_LeaseDetail page = openAndLoad(inUse(1001, ""));
        Act_SeeBackArea areas = follow(page, R.id.leaseDetail_seeBackAreaBtn, Act_SeeBackArea.class);
        assertEquals(1001, areas.getIntent().getIntExtra("carId", -1));
        AMap map = mapOf(areas, R.id.seeBackArea_mapView);
        // Both areas are drawn from the /car/getBackArea answer, which arrives asynchronously.
        assertTrue(await(() -> area(map, "会展中心站") != null && area(map, "福田中心站") != null));
        assertEquals("1001", TestBackend.get().lastParams("/car/getBackArea").get("carId"));
        // The no-parking area is in the answer but gets no place marker.
        assertNull(area(map, "莲花山公园禁停区"));

        Marker charged = area(map, "会展中心站");
        Marker free = area(map, "福田中心站"); // tapping a marker zooms to it, so both are taken first
        // Tapping a marker fills the info panel with that area's name, mode, fee and pile count.
        map.performMarkerClick(charged);
        assertEquals("会展中心站", text(areas, R.id.chargeBackAreaInfo_name));
        assertEquals("收费", text(areas, R.id.chargeBackAreaInfo_chargingModeText));
        assertEquals("5元", text(areas, R.id.chargeBackAreaInfo_feeScale));
        assertEquals("0个", text(areas, R.id.chargeBackAreaInfo_chargePileNum));
        map.performMarkerClick(free);
        assertEquals("免费", text(areas, R.id.chargeBackAreaInfo_chargingModeText));
        assertEquals("0元", text(areas, R.id.chargeBackAreaInfo_feeScale));
        assertEquals("2个", text(areas, R.id.chargeBackAreaInfo_chargePileNum));

        // installGaode, from LeaseDetailTest, runs before the tap so that the Gaode choice can
        // start navigation.
        installGaode();
        areas.findViewById(R.id.chargeBackAreaInfo_naviBtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MapSelectDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mapSelect_gaodeBtn).performClick();
        Intent navi = nextStarted(areas);
        // The destination is the last area tapped, 福田中心站, whose coordinates equal the user's.
        assertEquals("22.5431", navi.getData().getQueryParameter("dlat"));
        assertEquals("114.0579", navi.getData().getQueryParameter("dlon"));
        assertEquals("福田中心站", navi.getData().getQueryParameter("dname"));

        // Refreshing redraws the areas instead of adding a second set.
        map.performMapClick(free.getPosition());
        assertFalse(shown(areas, R.id.seeBackArea_chargeBackAreaInfoShowTotalbg));
        // The timestamp parameter tells one /car/getBackArea request from the next.
        String firstAsked = TestBackend.get().lastParams("/car/getBackArea").get("timestamp");
        areas.findViewById(R.id.seeBackArea_map_refresh_btn).performClick();
        assertTrue(await(() -> !firstAsked.equals(TestBackend.get().lastParams("/car/getBackArea").get("timestamp"))));
        // After the refresh the area is drawn as a new marker object, not the earlier one.
        assertTrue(await(() -> area(map, "福田中心站") != null && area(map, "福田中心站") != free));
        // The old marker no longer responds, since performMarkerClick reports nothing handled.
        assertFalse(map.performMarkerClick(free));
        // Exactly one 福田中心站 marker remains, so the refresh replaced the old set and did not add to
        // it.
        assertEquals(1, places(map).stream()
                .filter(m -> "福田中心站".equals(((ChargeBackAreaMarkerObj) m.getObject()).getRegionName())).count());

        // The timer's first run is due as soon as the map has loaded; it waits for the main thread, and
        // draws nothing once the page is destroyed.
        ActivityController<Act_SeeBackArea> destroyed = Robolectric.buildActivity(Act_SeeBackArea.class).create();
        // onMapLoaded is called directly on a page that was only created, which schedules the
        // timer's first run.
        destroyed.get().onMapLoaded();
        // The pause lets the timer's background run reach the point where it posts its drawing to
        // the main thread.
        Thread.sleep(300);
        destroyed.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper ran after destroy, and the destroyed page's map still shows no markers.
        assertTrue(mapOf(destroyed.get(), R.id.seeBackArea_mapView).getMapScreenMarkers().isEmpty());
    }

    // ------------------------------------------------------------------ charging stations

    private static Marker station(AMap map, String name) {
        // Returns the charging-station marker with that station name, or null when none is drawn.
        for (Marker marker : places(map)) {
            if (marker.getObject() instanceof ChargingPileEntity
                    && name.equals(((ChargingPileEntity) marker.getObject()).getStationName())) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void chargeStationsNearTheMapCentreShowFreePilesAndNavigate() {
        Constant.Location_Lat = 22.5431;
        Constant.Location_Lng = 114.0579;
        JsonArray stations;
        synchronized (TestBackend.get().state()) {
            // The seed's stations are taken out and an empty list is put in their place, so the
            // first load finds none; the removed list is kept to restore later.
            stations = TestBackend.get().state().remove("chargeStations").getAsJsonArray();
            TestBackend.get().state().add("chargeStations", new JsonArray());
        }
        ActivityController<Act_SeeChargePile> pilesPage = Robolectric.buildActivity(Act_SeeChargePile.class).setup();
        LeaseDetailTest.openPages.add(pilesPage);
        Act_SeeChargePile piles = pilesPage.get();
        // The first load is asked around the user's position.
        assertTrue(await(() -> TestBackend.get().lastParams("/charge/chargeStation/list") != null));
        assertEquals("22.5431", TestBackend.get().lastParams("/charge/chargeStation/list").get("lat"));
        piles.findViewById(R.id.seeChargePile_bubbleSearch).performClick();
        // With no station loaded, the bubble search answers with a toast.
        assertEquals("附近暂无充电站", toast());

        // Searching a place far enough away moves the map there and loads its stations.
        synchronized (TestBackend.get().state()) {
            TestBackend.get().state().add("chargeStations", stations);
        }
        piles.findViewById(R.id.titleBarImg_right).performClick();
        // The title bar's right image opens the place search page for result, with request code
        // 40002.
        ShadowActivity.IntentForResult search = shadowOf(piles).getNextStartedActivityForResult();
        assertEquals(Act_SearchPoiList.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(40002, search.requestCode);
        // Result code 199 returns the chosen place, 22.547/114.085, about three kilometres from
        // the user and near the 华强北 station.
        shadowOf(piles).receiveResult(search.intent, 199, new Intent().putExtra("poiLat", 22.547).putExtra("poiLng", 114.085));
        AMap map = mapOf(piles, R.id.seeChargePile_mapView);
        assertTrue(await(() -> station(map, "华强北充电站") != null));
        // The stations are reloaded around the chosen place, not around the user.
        assertEquals("22.547", TestBackend.get().lastParams("/charge/chargeStation/list").get("lat"));

        piles.findViewById(R.id.seeChargePile_bubbleSearch).performClick();
        // The bubble search now opens the info panel of the station shown, with free and total
        // counts for fast and slow piles.
        assertTrue(shown(piles, R.id.seeChargePile_chargePileInfoTotalBg));
        assertEquals("华强北充电站", text(piles, R.id.chargePileMapShow_name));
        assertEquals("空闲1/共2个", text(piles, R.id.chargePileMapShow_fastNum));
        assertEquals("空闲3/共4个", text(piles, R.id.chargePileMapShow_slowNum));

        installGaode();
        piles.findViewById(R.id.seeChargePile_goChargeBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mapSelect_gaodeBtn).performClick();
        Intent navi = nextStarted(piles);
        assertEquals("22.547", navi.getData().getQueryParameter("dlat"));
        assertEquals("114.085", navi.getData().getQueryParameter("dlon"));
        // The navigation target is named by the station's address text, not by its station name.
        assertEquals("深圳市福田区华强北路", navi.getData().getQueryParameter("dname"));
    }
}
