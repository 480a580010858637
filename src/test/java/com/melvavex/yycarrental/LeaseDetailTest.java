/*
 * Exercises the order page of a trip, Act_LeaseDetail, against TestBackend. Orders are arranged by
 * real HTTP calls to the backend or by editing its JSON state under lock. Each page is then opened
 * through a tracked ActivityController, and its views, toasts, dialogs and started intents are
 * checked. Waiting goes through await, which moves the paused frame clock one frame per round, and
 * oneSecond lets a door dialog's result animation finish. Dialog lookups are bounded by the count
 * taken at the last tap, and every tracked page is destroyed after each test so its polling timer
 * stops.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvavex.yycarrental.ui.activity.Act_BleKey;
import com.melvavex.yycarrental.ui.activity.Act_LeaseDetail;
import com.melvavex.yycarrental.ui.activity.Act_LeaseWaitPay;
import com.melvavex.yycarrental.ui.activity.Act_MyTourList;
import com.melvavex.yycarrental.ui.dialog.MapSelectDialog;
import com.melvavex.yycarrental.ui.dialog.OpenCloseDoorDialog;
import com.melvavex.yycarrental.ui.dialog.UseBluetoothDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The order page of a trip in progress (Act_LeaseDetail) and its one-time guides. */
@RunWith(RobolectricTestRunner.class)
public class LeaseDetailTest {

    @Before
    public void setUp() {
        // dialogsBeforeTap is static, so it is reset here. A count left from an earlier test could
        // otherwise skip the dialogs a new test shows.
        freshSignedIn();
        dialogsBeforeTap = 0;
    }

    /** A fresh backend with the seed's verified user signed in, and the order page's statics as in a new process. */
    static void freshSignedIn() {
        TestBackend.fresh();
        TestBackend.signIn("13800138000");
        // These status fields are static and live on between tests in one JVM, so they are zeroed
        // before any page opens.
        Act_LeaseDetail.orderState = 0;
        Act_LeaseDetail.chargeState = 0;
        framesOnTheClock();
    }

    /** Some pages poll the backend on a timer that only onDestroy cancels, so no page outlives its test. */
    @After
    public void tearDown() {
        closePages();
    }

    /**
     * Every page opened through open is added here, and closePages destroys them. The list is
     * static, so tearDown must clear it or pages pile up across tests.
     */
    static final List<ActivityController<?>> openPages = new ArrayList<>();

    static void closePages() {
        for (ActivityController<?> page : openPages) {
            // Pages a test already destroyed itself are skipped, so each page is destroyed once.
            if (!page.get().isDestroyed()) {
                page.pause().stop().destroy();
            }
        }
        openPages.clear();
    }

    /** Calls the backend stand-in as the signed-in user would (to arrange an order), returns the answer. */
    static JsonObject api(String pathAndQuery) {
        try {
            // A raw POST carrying the signed-in user's id as the userId header. An error status
            // makes getInputStream throw, which surfaces as IllegalStateException.
            HttpURLConnection connection = (HttpURLConnection) new URL(TestBackend.get().baseUrl() + pathAndQuery).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("userId", AccountManager.getInstance().getUserId());
            try (InputStream in = connection.getInputStream()) {
                // The whole body is read and parsed, and a body that is not a JSON object throws.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Books the car as the booking page does and returns the new order's id; status 601. */
    static String book(int carId, String more) {
        // more is appended as it stands, so it must be empty or start with '&', as in
        // "&pkgId=1&pkgNum=2". Unless return_code is "0", the assertion fails with the backend's
        // whole answer as its message.
        JsonObject answer = api("/order/v4/rent?carId=" + carId + "&needNoDeductibles=0&isRedBag=0" + more);
        assertEquals(answer.toString(), "0", answer.get("return_code").getAsString());
        return answer.getAsJsonObject("data").get("orderId").getAsString();
    }

    /** A booked car that the user has started to use: status 602. */
    static String inUse(int carId, String more) {
        // The confirmUse answer is not checked; a refusal shows up only in later assertions.
        String orderId = book(carId, more);
        api("/order/confirmUse?orderId=" + orderId);
        return orderId;
    }

    static JsonObject carState(int carId) {
        // Returns the live object, so edits change what the backend serves next. Callers that edit
        // it hold the state lock.
        for (JsonElement car : TestBackend.get().state().getAsJsonArray("cars")) {
            if (car.getAsJsonObject().get("carId").getAsInt() == carId) {
                return car.getAsJsonObject();
            }
        }
        // An unknown id is a mistake in the test, so it throws rather than returning null.
        throw new IllegalArgumentException("no car " + carId);
    }

    static JsonObject orderState(String orderId) {
        for (JsonElement order : TestBackend.get().state().getAsJsonArray("orders")) {
            if (order.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
                return order.getAsJsonObject();
            }
        }
        // Same linear search over the orders, matched by the string form of orderId.
        throw new IllegalArgumentException("no order " + orderId);
    }

    /** Opens the order page with the extras its callers give (the trip list passes entryflag 1). */
    static ActivityController<Act_LeaseDetail> open(String orderId, int entryflag) {
        // Extras named orderId and entryflag. The first test opens with 1 and expects the trip
        // list's result code on back, while the rest pass 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_LeaseDetail.class)
                .putExtra("orderId", orderId).putExtra("entryflag", entryflag);
        // setup() drives the page to resumed. Adding it to openPages lets tearDown destroy it even
        // if the test fails first.
        ActivityController<Act_LeaseDetail> page = Robolectric.buildActivity(Act_LeaseDetail.class, intent).setup();
        openPages.add(page);
        return page;
    }

    static Act_LeaseDetail openAndLoad(String orderId) {
        Act_LeaseDetail page = open(orderId, 0).get();
        // The plate shows "---" until the order arrives, so a change from it marks the load as
        // done.
        assertTrue(await(() -> !"---".equals(text(page, R.id.leaseDetail_carLicensePlate))));
        return page;
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Frames follow the clock. A car command's progress dialog plays a 21 s ring that fails the command when it ends;
     * with frames running by themselves Robolectric plays it to the end within one idle, before the answer arrives.
     */
    static void framesOnTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** TestBackend.idleUntil, with the clock moving one frame each round so that layout and animations go on. */
    static boolean await(BooleanSupplier condition) {
        return TestBackend.idleUntil(() -> {
            // Each round moves the main looper on by one frame delay, so posted work and paused
            // frames advance together. idleUntil decides how many rounds to try.
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            return condition.getAsBoolean();
        });
    }

    /** Lets the door dialog's result animation run its second, after which it reports and closes. */
    static void oneSecond() {
        // 1100 ms covers the one-second result animation with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static int dialogsBeforeTap;

    /** Taps a button; awaitDialog then looks only at dialogs shown after this tap. */
    static void tap(View button) {
        // Records how many dialogs were shown before this click; awaitDialog searches only from
        // that index up.
        dialogsBeforeTap = ShadowDialog.getShownDialogs().size();
        button.performClick();
    }

    /** The newest showing dialog of that type shown since the last tap, once the app has shown it. */
    static <T extends Dialog> T awaitDialog(Class<T> type) {
        Dialog[] found = new Dialog[1];
        assertTrue(type.getSimpleName(), await(() -> {
            List<Dialog> all = ShadowDialog.getShownDialogs();
            // Walks from the newest dialog down to the first one after the tap and stops at the
            // first showing match. An older or dismissed dialog of the same type is never
            // returned.
            for (int i = all.size() - 1; i >= dialogsBeforeTap && found[0] == null; i--) {
                if (type.isInstance(all.get(i)) && all.get(i).isShowing()) {
                    found[0] = all.get(i);
                }
            }
            return found[0] != null;
        }));
        // On timeout the assertion above has already failed, naming the type, so the cast only
        // runs on a found dialog.
        return type.cast(found[0]);
    }

    static String dialogText(Dialog dialog, int id) {
        // Casts without a check, so the id must name a TextView inside that dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A map app (Gaode) on the device, so navigation is offered. */
    static void installGaode() {
        // A PackageInfo with just the package name is enough for the page to see a map app: after
        // this the navigation button offers a chooser instead of a toast.
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(gaode);
    }

    @Test
    public void orderPageShowsCarPackageAndUseThenReturnsResultToTripList() {
        // pkgId 1 and pkgNum 2 book the package twice, which the label below shows as a 4-hour
        // package ×2.
        String orderId = book(1004, "&pkgId=1&pkgNum=2"); // a car on charge, let by package only
        Act_LeaseDetail page = open(orderId, 1).get();
        // Waits for car 1004's own plate rather than any change from "---".
        assertTrue(await(() -> "粤B45678".equals(text(page, R.id.leaseDetail_carLicensePlate))));

        // The page asked for the order by its id and also loaded the user account.
        assertEquals(orderId, TestBackend.get().lastParams("/order/v4/get").get("orderId"));
        assertNotNull(TestBackend.get().lastParams("/account/user"));
        assertEquals("奇瑞eQ1", text(page, R.id.leaseDetail_carModelName));
        assertEquals("45%", text(page, R.id.leaseDetail_battaryNum));
        // At 45% on a charging car the battery icon is an animation rather than a still image.
        assertTrue(((ImageView) page.findViewById(R.id.leaseDetail_battaryNumImg)).getDrawable() instanceof AnimationDrawable);
        assertEquals("120km", text(page, R.id.leaseDetail_canKilo));
        assertEquals("2座", text(page, R.id.leaseDetail_seatNum));
        assertEquals("套餐(4小时套餐×2)", text(page, R.id.leaseDetail_leaseTypeText));
        assertEquals("1", text(page, R.id.leaseDetail_useMinuteNum));
        // A just-booked order shows 1 minute with the hour field hidden and 0 km.
        assertFalse(shown(page, R.id.leaseDetail_useHourNum));
        assertEquals("0", text(page, R.id.leaseDetail_useKiloNum));
        assertEquals("120.00", text(page, R.id.leaseDetail_useFee));
        // Before use starts, the title offers cancelling, and the pick-up layout shows in place of
        // the car controls.
        assertEquals("取消订单", text(page, R.id.titleBar_rightText));
        assertTrue(shown(page, R.id.leaseDetail_noGetCarBg));
        assertFalse(shown(page, R.id.leaseDetail_carControllBg));

        // Back first closes the guide over the page, then leaves with the trip list's result code.
        page.onBackPressed();
        // With entryflag 1 the first back only closes the guide over the page; the second finishes
        // with the trip list's result code.
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Act_MyTourList.LeaseDetailed_ResultCode, shadowOf(page).getResultCode());
    }

    @Test
    public void cancelledOrderShowsDialogUnpaidOrderGoesToPaymentUnknownOrderShowsMessage() {
        String orderId = book(1001, "");
        // Cancelled before the page opens, so the first load finds a cancelled order and shows an
        // alert whose positive button finishes the page.
        api("/order/cancel?orderId=" + orderId + "&cancelType=1");
        Act_LeaseDetail cancelled = open(orderId, 0).get();
        AlertDialog dialog = awaitDialog(AlertDialog.class);
        assertEquals("订单已被自动取消", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(await(cancelled::isFinishing));

        String unpaid = inUse(1002, "");
        synchronized (TestBackend.get().state()) {
            // Status 603 is set under the lock after use started. The page then hands over to the
            // payment page with the same orderId and entryflag 0, finishing itself.
            orderState(unpaid).addProperty("status", 603);
        }
        Act_LeaseDetail toPay = open(unpaid, 0).get();
        Intent[] next = new Intent[1];
        // The lambda stores the intent as it appears, so it can be checked after the wait.
        assertTrue(await(() -> (next[0] = shadowOf(toPay).getNextStartedActivity()) != null));
        assertEquals(Act_LeaseWaitPay.class.getName(), next[0].getComponent().getClassName());
        assertEquals(unpaid, next[0].getStringExtra("orderId"));
        assertEquals(0, next[0].getIntExtra("entryflag", -1));
        assertTrue(toPay.isFinishing());

        // An id the backend does not know produces its message as a toast; the page is still
        // tracked and closed in tearDown.
        open("999999", 0);
        assertTrue(await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void reservationCountdownIsCappedAndRefetchesTheOrderWhenItEnds() {
        // A null callback just loads the parameters; the wait makes sure the 15-minute cancel
        // limit is in place before the page computes its countdown.
        AccountManager.getInstance().getGlobalParamsData(null, null);
        assertTrue(await(() -> Constant.ORDER_CANCEL_MINUTE_INT == 15));
        Act_LeaseDetail page = openAndLoad(book(1001, ""));
        // 15 minutes left plus the page's 11 s margin rounds up to 16; the label stays at the cap.
        assertTrue(await(() -> "15分钟".equals(text(page, R.id.leaseDetail_reserveTime_countDown))));
        // The hidden count started at 16, so after 5 minutes it is 16 - 5 = 11, now below the cap
        // and shown as it is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("11分钟", text(page, R.id.leaseDetail_reserveTime_countDown));

        // The server cancels the reservation when the time is up; the page learns it when the count ends.
        String orderId = TestBackend.get().lastParams("/order/v4/get").get("orderId");
        synchronized (TestBackend.get().state()) {
            // Set before the count ends. The page sees it only when it refetches the order at
            // zero, and then shows the alert.
            orderState(orderId).addProperty("status", 600);
        }
        // 11 more minutes bring the count to 0, which triggers the refetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        awaitDialog(AlertDialog.class);
        assertEquals("0分钟", text(page, R.id.leaseDetail_reserveTime_countDown));
    }

    @Test
    public void confirmingUseStartsTheTripAndARefusalShowsTheMessage() {
        String gone = book(1002, "");
        Act_LeaseDetail stale = openAndLoad(gone);
        // Cancelled after the page loaded, so the page still offers to confirm use, and the
        // backend's refusal is shown as a toast.
        api("/order/cancel?orderId=" + gone + "&cancelType=1");
        stale.findViewById(R.id.leaseDetail_noGetCar_sureUseCarBtn).performClick();
        assertTrue(await(() -> "订单状态已变更".equals(ShadowToast.getTextOfLatestToast())));

        String orderId = book(1001, "");
        Act_LeaseDetail page = openAndLoad(orderId);
        // On success the page turns to the trip layout: return-car title, car controls, the
        // return-area link and the charge and Bluetooth block.
        page.findViewById(R.id.leaseDetail_noGetCar_sureUseCarBtn).performClick();
        assertTrue(await(() -> "确认还车".equals(text(page, R.id.titleBar_rightText))));
        assertEquals(orderId, TestBackend.get().lastParams("/order/confirmUse").get("orderId"));
        assertTrue(shown(page, R.id.leaseDetail_carControllBg));
        assertFalse(shown(page, R.id.leaseDetail_noGetCarBg));
        assertTrue(shown(page, R.id.leaseDetail_seeBackAreaBg));
        assertTrue(shown(page, R.id.leaseDetail_chargeAndOpenBluetoothBg));
    }

    @Test
    public void findCarReportsSuccessOrShowsTheFailureWithoutBluetoothOffer() {
        String orderId = book(1001, "");
        Act_LeaseDetail page = openAndLoad(orderId);
        // tap records the dialog count first, so the progress dialog found is the one this tap
        // opened.
        tap(page.findViewById(R.id.leaseDetail_noGetCarFindCarBtn));
        Dialog progress = awaitDialog(OpenCloseDoorDialog.class);
        assertTrue(await(() -> "寻车成功".equals(dialogText(progress, R.id.dialog_openCloseDoor_text))));
        Map<String, String> sent = TestBackend.get().lastParams("/iot/find");
        assertEquals(orderId, sent.get("orderId"));
        assertEquals("1001", sent.get("carId"));
        // After the result animation's second the progress dialog closes itself.
        oneSecond();
        assertFalse(progress.isShowing());

        synchronized (TestBackend.get().state()) {
            // An offline device makes the find command fail. For finding a car, the failure is an
            // AlertDialog with the server's message, not the Bluetooth offer.
            carState(1001).getAsJsonObject("device").addProperty("online", 0);
        }
        tap(page.findViewById(R.id.leaseDetail_noGetCarFindCarBtn));
        Dialog failing = awaitDialog(OpenCloseDoorDialog.class);
        assertTrue(await(() -> "寻车失败".equals(dialogText(failing, R.id.dialog_openCloseDoor_text))));
        oneSecond();
        Dialog shown = awaitDialog(AlertDialog.class);
        assertEquals("车辆信号弱，操作失败", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void remoteUnlockMarksPickupAndLockWorksFailuresOfferTheBluetoothKey() {
        String orderId = inUse(1001, "");
        Act_LeaseDetail page = openAndLoad(orderId);
        tap(page.findViewById(R.id.leaseDetail_openCarBtn));
        Dialog unlock = awaitDialog(OpenCloseDoorDialog.class);
        assertTrue(await(() -> "开锁成功".equals(dialogText(unlock, R.id.dialog_openCloseDoor_text))));
        Map<String, String> sent = TestBackend.get().lastParams("/iot/door");
        // type 0 opens and type 1 locks. No charge parameter is sent for a plain unlock.
        assertEquals("0", sent.get("type"));
        assertEquals("1001", sent.get("carId"));
        assertNull(sent.get("charge"));
        // A successful unlock records the order as picked up in AccountManager.
        assertTrue(AccountManager.getInstance().orderIsPickCar(orderId));

        tap(page.findViewById(R.id.leaseDetail_lockCarBtn));
        Dialog lock = awaitDialog(OpenCloseDoorDialog.class);
        assertTrue(await(() -> "锁车成功".equals(dialogText(lock, R.id.dialog_openCloseDoor_text))));
        assertEquals("1", TestBackend.get().lastParams("/iot/door").get("type"));

        // The car out of reach: the failure offers the Bluetooth key, which opens with this order.
        synchronized (TestBackend.get().state()) {
            // Offline again, so the unlock fails. After the animation the page offers the
            // Bluetooth key, with the hint appended to the server's message.
            carState(1001).getAsJsonObject("device").addProperty("online", 0);
        }
        tap(page.findViewById(R.id.leaseDetail_openCarBtn));
        Dialog failing = awaitDialog(OpenCloseDoorDialog.class);
        assertTrue(await(() -> "开锁失败".equals(dialogText(failing, R.id.dialog_openCloseDoor_text))));
        oneSecond();
        Dialog offer = awaitDialog(UseBluetoothDialog.class);
        assertEquals("车辆信号弱，操作失败,请使用蓝牙钥匙开关车门", dialogText(offer, R.id.dialog_useBle_tipsText));
        offer.findViewById(R.id.dialog_useBle_useBtn).performClick();
        Intent[] next = new Intent[1];
        // The key page is started for this same order.
        assertTrue(await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(Act_BleKey.class.getName(), next[0].getComponent().getClassName());
        assertEquals(orderId, next[0].getStringExtra("orderId"));

        // Code 6004 (here: the car is charging) shows the server's message without the Bluetooth hint.
        synchronized (TestBackend.get().state()) {
            // Back online but charging: the server refuses with its own message, and the dialog
            // shows it without the Bluetooth hint.
            JsonObject device = carState(1001).getAsJsonObject("device");
            device.addProperty("online", 1);
            device.addProperty("chargeStatus", 1);
        }
        tap(page.findViewById(R.id.leaseDetail_openCarBtn));
        Dialog refused = awaitDialog(OpenCloseDoorDialog.class);
        assertTrue(await(() -> "开锁失败".equals(dialogText(refused, R.id.dialog_openCloseDoor_text))));
        oneSecond();
        assertEquals("车辆正在充电，请确认结束充电后再开锁",
                dialogText(awaitDialog(UseBluetoothDialog.class), R.id.dialog_useBle_tipsText));
    }

    @Test
    public void navigationToPickUpOpensTheChosenMapAppAtTheCar() {
        String orderId = book(1003, "");
        // A car that opens remotely is beside the user: no navigation offered.
        assertFalse(shown(openAndLoad(orderId), R.id.leaseDetail_getCarPlaceNaviBtn));

        synchronized (TestBackend.get().state()) {
            // With openDoor 0 the page offers navigation to the car. A new page is opened because
            // the first one read the car before this change.
            carState(1003).addProperty("openDoor", 0);
        }
        Act_LeaseDetail page = openAndLoad(orderId);
        assertTrue(shown(page, R.id.leaseDetail_getCarPlaceNaviBtn));
        page.findViewById(R.id.leaseDetail_getCarPlaceNaviBtn).performClick();
        // No map app is installed yet, so the button only toasts and opens no dialog.
        assertEquals("您的手机没有地图APP,暂无法进行导航！", ShadowToast.getTextOfLatestToast());

        installGaode();
        page.findViewById(R.id.leaseDetail_getCarPlaceNaviBtn).performClick();
        // The chooser is read right after the click, with no await, since it opens without a
        // backend call.
        Dialog select = ShadowDialog.getLatestDialog();
        assertTrue(select instanceof MapSelectDialog);
        select.findViewById(R.id.dialog_mapSelect_gaodeBtn).performClick();
        Intent navi = shadowOf(page).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", navi.getPackage());
        JsonObject device = carState(1003).getAsJsonObject("device");
        // The navigation intent targets the car's stored map coordinates, dlat and dlon, as the
        // backend state holds them.
        assertEquals(device.get("amapLat").getAsString(), navi.getData().getQueryParameter("dlat"));
        assertEquals(device.get("amapLng").getAsString(), navi.getData().getQueryParameter("dlon"));
    }

    @Test
    public void eachTripGuideShowsOnlyOnce() {
        String orderId = book(1001, "");
        // The first visit of the pick-up layout shows a guide whose known button needs two taps
        // before it is gone.
        ActivityController<Act_LeaseDetail> first = open(orderId, 0);
        assertTrue(await(() -> guideButton(first.get()) != null));
        guideButton(first.get()).performClick();
        guideButton(first.get()).performClick();
        assertNull(guideButton(first.get()));
        // Destroyed here so the next page starts fresh; closePages skips it later.
        first.pause().stop().destroy();

        ActivityController<Act_LeaseDetail> second = open(orderId, 0);
        Act_LeaseDetail page = second.get();
        assertTrue(await(() -> !"---".equals(text(page, R.id.leaseDetail_carLicensePlate))));
        // Gives a guide shown after a delay time to appear, so the null check is not just early.
        oneSecond();
        assertNull(guideButton(page));
        // Confirming use turns the page to the trip layout, whose own guide shows this once too.
        page.findViewById(R.id.leaseDetail_noGetCar_sureUseCarBtn).performClick();
        assertTrue(await(() -> guideButton(page) != null));
        second.pause().stop().destroy();

        // The order is now in use, so the third page opens straight in the trip layout, and its
        // guide, already seen, stays hidden.
        Act_LeaseDetail third = openAndLoad(orderId);
        oneSecond();
        assertEquals("确认还车", text(third, R.id.titleBar_rightText));
        assertNull(guideButton(third));
    }

    private static View guideButton(Act_LeaseDetail page) {
        // Returns null whenever no guide is showing.
        return page.getWindow().getDecorView().findViewById(R.id.guide_known_btn);
    }
}
