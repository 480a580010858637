/*
 * Drives the booking, red-pocket, billing-rule and car-calling screens under Robolectric against
 * TestBackend, then checks what the app sent and where it went. Every read or edit of the
 * backend's shared JSON state is done inside a synchronized block on that state object. setUp
 * resets the backend before each test. The private helpers build the booking screen from the
 * backend's own packages, tap through book-then-remind, check the package guide and read the
 * newest order. Assertions compare the parameters TestBackend recorded per endpoint, the latest
 * toast or dialog and the next started activity, and TestBackend.idleUntil waits wherever a result
 * shows only after backend answers are handled.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.FindCarTest.car;
import static com.melvavex.yycarrental.FindCarTest.next;
import static com.melvavex.yycarrental.FindCarTest.seedUser;
import static com.melvavex.yycarrental.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.melvavex.yycarrental.entity.CarBookingPkgListEntity.Data.CarBookingPkgEntity;
import com.melvavex.yycarrental.entity.CallingCarInfoEntity;
import com.melvavex.yycarrental.network.URLConstant;
import com.melvavex.yycarrental.ui.activity.Act_CallingCarSetting;
import com.melvavex.yycarrental.ui.activity.Act_CarBooking;
import com.melvavex.yycarrental.ui.activity.Act_Deposit;
import com.melvavex.yycarrental.ui.activity.Act_LeaseDetail;
import com.melvavex.yycarrental.ui.activity.Act_Login;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_RealNameAuth;
import com.melvavex.yycarrental.ui.activity.Act_Recharge;
import com.melvavex.yycarrental.ui.activity.Act_SearchPoiList;
import com.melvavex.yycarrental.ui.activity.Act_WebView;
import com.melvavex.yycarrental.ui.dialog.BookingRemindDialog;
import com.melvavex.yycarrental.ui.dialog.LessBalanceDialog;
import com.melvavex.yycarrental.ui.dialog.RedpocketBookingCarDialog;
import com.melvavex.yycarrental.utils.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

/** Booking a car (packages, backend refusals), a red-pocket car, the billing-rule pages, calling a car. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Before
    public void setUp() {
        // Runs before every test, so balances, deposits, car status and orders changed by one test
        // start out the same in the next.
        TestBackend.fresh();
    }

    /** The booking screen as the car card opens it after /car/pkg/show/v2. */
    private static Act_CarBooking booking(int carId) {
        // Builds the same intent the car card produces (the first test checks that its
        // carBookingPkgList holds two packages), without going through the main screen.
        ArrayList<CarBookingPkgEntity> pkgs;
        JsonObject state = TestBackend.get().state();
        // The state is shared with the backend, so it is read under the same lock the backend and
        // the other tests use.
        synchronized (state) {
            // The anonymous TypeToken subclass keeps the generic list type, so Gson builds
            // CarBookingPkgEntity items rather than plain maps.
            pkgs = new Gson().fromJson(state.get("pkgs"), new TypeToken<ArrayList<CarBookingPkgEntity>>() { }.getType());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_CarBooking.class)
                .putExtra("carInfo", car(carId)).putParcelableArrayListExtra("carBookingPkgList", pkgs);
        // setup() takes the screen through create, start and resume, so its views and listeners
        // are ready to click.
        return Robolectric.buildActivity(Act_CarBooking.class, intent).setup().get();
    }

    /** Taps book and confirms the reminder that follows. */
    private static void bookAndConfirm(Act_CarBooking booking) {
        // Every booking starts with this button, whether it ends in an order, a refusal or a
        // dialog.
        booking.findViewById(R.id.carBooking_atOnceBookingBtn).performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        // The message carries the latest toast, so a failure caused by a refusal toast in place of
        // the reminder shows the refusal's text.
        assertTrue("no reminder; last toast: " + ShadowToast.getTextOfLatestToast(), remind instanceof BookingRemindDialog);
        remind.findViewById(R.id.dialog_bookingRemind_confirmBtn).performClick();
    }

    private static boolean guideShown(Act_CarBooking booking) {
        // Idling first runs the work posted during setup, so an overlay added after the first
        // layout is already in place.
        shadowOf(Looper.getMainLooper()).idle();
        // Searches the whole decor view, not just the activity layout, so a view placed on top of
        // the layout is found too.
        return booking.getWindow().getDecorView().findViewById(R.id.guide_known_btn) != null;
    }

    /**
     * Returns the id of the newest order, the one the rent call just created, so it can be
     * compared with the id handed to the lease screen.
     */
    private static String lastOrderId() {
        JsonObject state = TestBackend.get().state();
        synchronized (state) {
            JsonArray orders = state.getAsJsonArray("orders");
            // Needs at least one order: an empty array makes get(-1) throw.
            return orders.get(orders.size() - 1).getAsJsonObject().get("orderId").getAsString();
        }
    }

    @Test
    public void carCardBookingOpensBookingWithPackagesAndConfirmedDayBillingCreatesTheOrder() {
        // The car card's booking button needs a signed-in user before it fetches the packages.
        TestBackend.signIn("13800138000");
        ActivityController<Act_Main> mainController = Robolectric.buildActivity(Act_Main.class).setup();
        Act_Main main = mainController.get();
        // A new intent carrying a scanned car puts car 1001 on the map card, the same as returning
        // from a plate or VIN scan.
        mainController.newIntent(new Intent(main, Act_Main.class).putExtra("isScanLpnReturn", true).putExtra("lpnVinCarInfo", car(1001)));
        main.findViewById(R.id.carInfoMapShow_bookingBtn).performClick();
        Intent bookingIntent = next(main, Act_CarBooking.class);
        assertEquals("1001", TestBackend.get().lastParams("/car/pkg/show/v2").get("carId"));
        assertEquals(2, bookingIntent.getParcelableArrayListExtra("carBookingPkgList").size());

        Act_CarBooking booking = Robolectric.buildActivity(Act_CarBooking.class, bookingIntent).setup().get();
        assertEquals("粤B12345", text(booking, R.id.carBooking_carLicensePlate));
        // Day billing is the default, so the no-deductible price is shown per day.
        assertTrue(text(booking, R.id.carBooking_noCompensateText).startsWith("不计免赔(2元/"));
        booking.findViewById(R.id.carBooking_atOnceBookingBtn).performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind instanceof BookingRemindDialog);
        // The reminder's text ends with the backend's limit on free cancellations per day.
        assertTrue(text(remind, R.id.dialog_bookingRemind_text).endsWith("每天可免费取消3次"));
        remind.findViewById(R.id.dialog_bookingRemind_confirmBtn).performClick();

        Intent lease = next(booking, Act_LeaseDetail.class);
        assertEquals(lastOrderId(), lease.getStringExtra("orderId"));
        // The booking screen finishes once the order exists, so Back does not return to it.
        assertTrue(booking.isFinishing());
        Map<String, String> sent = TestBackend.get().lastParams("/order/v4/rent");
        assertEquals("1001", sent.get("carId"));
        assertEquals("1", sent.get("needNoDeductibles"));
        assertEquals("0", sent.get("isRedBag"));
        // With no package chosen, the rent call carries no pkgId, and no-deductible stays on by
        // default.
        assertFalse(sent.containsKey("pkgId"));
    }

    @Test
    public void chosenPackageAndCountAreBookedWithoutNoDeductibleAndThePackageGuideShowsOnce() {
        JsonObject state = TestBackend.get().state();
        synchronized (state) {
            // The balance is raised so the rent call is not refused for low balance: two weekend
            // packages at 150 each cost 300, below 400.
            seedUser().addProperty("rechargeAmount", 400); // two weekend packages cost 300
        }
        TestBackend.signIn("13800138000");
        Act_CarBooking booking = booking(1001);
        // The guide shows on the first visit to the booking screen, and the known button dismisses
        // it.
        assertTrue(guideShown(booking));
        booking.getWindow().getDecorView().findViewById(R.id.guide_known_btn).performClick();
        assertFalse(guideShown(booking));

        ListView list = booking.findViewById(R.id.carBooking_pkgListView);
        // Row 0 is the day-billing header, so position 2 selects the second package, which the
        // rent call later sends as pkgId 2.
        list.performItemClick(null, 2, 0); // row 0 is the day-billing header
        shadowOf(Looper.getMainLooper()).idle();
        View row = null;
        // Only the chosen row shows its count badge, so the loop keeps the last visible child
        // whose badge is visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View count = child.findViewById(R.id.adapter_carBooking_pkgSelectedNumBg);
            if (count != null && count.getVisibility() == View.VISIBLE) {
                row = child;
            }
        }
        assertNotNull("the chosen package shows its count", row);
        assertEquals("周末日租 150元", ((TextView) row.findViewById(R.id.adapter_carBooking_pkgNameAndPrice)).getText().toString());
        // The add button raises the count from 1 to 2. The no-deductible price then shows a total
        // (20元) rather than a per-day rate.
        row.findViewById(R.id.adapter_carBooking_pkgAddBtn).performClick();
        assertEquals("不计免赔(20元)", text(booking, R.id.carBooking_noCompensateText));
        ((CheckBox) booking.findViewById(R.id.carBooking_noCompensateCheckbox)).performClick();

        // The no-deductible checkbox was clicked on the previous line, turning it off, so the rent
        // call sends needNoDeductibles 0.
        bookAndConfirm(booking);
        next(booking, Act_LeaseDetail.class);
        Map<String, String> sent = TestBackend.get().lastParams("/order/v4/rent");
        assertEquals("2", sent.get("pkgId"));
        assertEquals("2", sent.get("pkgNum"));
        assertEquals("0", sent.get("needNoDeductibles"));

        // A second booking screen, for another car, does not show the guide again, so dismissing
        // it is remembered beyond one screen.
        assertFalse(guideShown(booking(1002)));
    }

    @Test
    public void backendRefusalsLeadToRealNameDepositOrRechargeAndOthersOnlyShowTheirMessage() {
        TestBackend.signIn("13800138000");
        // One booking screen is reused for every refusal, because none of them finish it. Each
        // block edits the user, and the next tap meets the next rule.
        Act_CarBooking booking = booking(1001);
        JsonObject user = seedUser();
        JsonObject state = TestBackend.get().state();

        synchronized (state) {
            // Authentication status 100 is refused with a toast and sends the user to real-name
            // authentication.
            user.getAsJsonObject("authLicense").addProperty("status", 100);
        }
        bookAndConfirm(booking);
        next(booking, Act_RealNameAuth.class);
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());

        synchronized (state) {
            // Status 199 gets past the real-name check. With deposit 0, the backend's refusal
            // leads to the deposit screen instead.
            user.getAsJsonObject("authLicense").addProperty("status", 199);
            user.addProperty("deposit", 0);
        }
        bookAndConfirm(booking);
        next(booking, Act_Deposit.class);
        assertEquals("请先缴纳用车押金", ShadowToast.getTextOfLatestToast());

        synchronized (state) {
            user.addProperty("deposit", 500);
            // With deposit paid and only 5 in gift balance, the balance is below the 10元 in the
            // dialog's text, so the low-balance dialog opens.
            user.addProperty("rechargeAmount", 0);
            user.addProperty("giveAmount", 5);
        }
        bookAndConfirm(booking);
        // The dialog appears only after the backend answers, so the test waits for it instead of
        // reading it at once.
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LessBalanceDialog));
        Dialog lessBalance = ShadowDialog.getLatestDialog();
        assertEquals("您的账户余额不足10元，请充值后再用车", text(lessBalance, R.id.dialog_lessBalance_tipsText));
        lessBalance.findViewById(R.id.dialog_lessBalance_goRechargeBtn).performClick();
        // The recharge screen is opened with rechargeAmount entry flag 1, and the dialog closes on
        // the way.
        assertEquals(1, next(booking, Act_Recharge.class).getIntExtra("rechargeEntryFlag", 0));
        assertFalse(lessBalance.isShowing());

        synchronized (state) {
            user.addProperty("rechargeAmount", 100);
            // Balance is now enough, but car status 2 makes the backend refuse. The app only shows
            // the message, starts nothing and keeps the screen open.
            state.getAsJsonArray("cars").get(0).getAsJsonObject().addProperty("statusForApp", 2);
        }
        bookAndConfirm(booking);
        assertTrue(TestBackend.idleUntil(() -> "该车辆已被预订或暂不可用".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(booking).getNextStartedActivity());
        assertFalse(booking.isFinishing());
    }

    @Test
    public void redPocketCarIsBookedAfterTheOfferAndTheReminderAreConfirmed() {
        TestBackend.signIn("13800138000");
        // Car 1003 is a red-pocket car, so the booking screen shows the red-pocket button.
        Act_CarBooking booking = booking(1003);
        assertEquals(View.VISIBLE, booking.findViewById(R.id.carBooking_redPocketBtn).getVisibility());

        // For this car, booking first asks /car/getRedBagInfo and shows the offer; the reminder
        // comes only after the offer is accepted.
        booking.findViewById(R.id.carBooking_atOnceBookingBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RedpocketBookingCarDialog));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("1003", TestBackend.get().lastParams("/car/getRedBagInfo").get("carId"));
        // The offer dialog shows the return deadline, return station and amount from the backend's
        // red-bag answer.
        assertEquals("2099-12-31 23:59:59之前", text(offer, R.id.dialog_redpocket_backTime));
        assertEquals("还到福田中心站", text(offer, R.id.dialog_redpocket_backAddress));
        assertEquals("10元", text(offer, R.id.dialog_redpocket_amount));
        assertEquals("当前车辆必须在", text(offer, R.id.dialog_redpocket_firstText));
        offer.findViewById(R.id.dialog_redpocket_sureUseCarBtn).performClick();
        assertFalse(offer.isShowing());

        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind instanceof BookingRemindDialog);
        remind.findViewById(R.id.dialog_bookingRemind_confirmBtn).performClick();
        Intent lease = next(booking, Act_LeaseDetail.class);
        assertEquals(lastOrderId(), lease.getStringExtra("orderId"));
        // Accepting the offer makes the rent call send isRedBag 1, and the backend stores the
        // order as a red-bag order.
        assertEquals("1", TestBackend.get().lastParams("/order/v4/rent").get("isRedBag"));
        JsonObject state = TestBackend.get().state();
        synchronized (state) {
            JsonArray orders = state.getAsJsonArray("orders");
            assertEquals(1, orders.get(orders.size() - 1).getAsJsonObject().get("redBagOrder").getAsInt());
        }
    }

    @Test
    public void billingAndNoDeductibleRulesOpenTheirPagesInTheWebView() {
        Act_CarBooking booking = booking(1001);
        // The view ids are kept as strings so that each id and its expected page fit in one
        // String[][].
        String[][] links = {
                {String.valueOf(R.id.carBooking_seeBillingAndPkgRulesBtn), URLConstant.BASE_URL + "/pages/billingRules.html"},
                {String.valueOf(R.id.carBooking_noCompensateRulesBtn), URLConstant.BASE_URL + "/pages/noCompensate.html"}};
        for (String[] link : links) {
            booking.findViewById(Integer.parseInt(link[0])).performClick();
            Intent page = next(booking, Act_WebView.class);
            assertEquals(link[1], page.getStringExtra("key_url"));
            Act_WebView web = Robolectric.buildActivity(Act_WebView.class, page).setup().get();
            String loaded = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            // The web view loads the page with the app-type query appended, so only the start of
            // the loaded URL is compared.
            assertTrue(loaded, loaded.startsWith(link[1] + "?appType=2"));
        }

        // The rule pages opened without signing in; booking does need a signed-in user.
        TestBackend.signIn("13800138000");
        bookAndConfirm(booking);
        ActivityController<Act_LeaseDetail> leaseController =
                Robolectric.buildActivity(Act_LeaseDetail.class, next(booking, Act_LeaseDetail.class)).setup();
        // On the lease screen, the fee-detail button opens the same billing-rules page as on the
        // booking screen.
        leaseController.get().findViewById(R.id.leaseDetail_feeDetailBtn).performClick();
        assertEquals(links[0][1], next(leaseController.get(), Act_WebView.class).getStringExtra("key_url"));
        // The page's own loads (user info, order) land before it closes, so that none reaches the next test.
        assertTrue(TestBackend.idleUntil(() -> AccountManager.getInstance().getUserInfo().hasProgressOrderId()
                && !"---".equals(text(leaseController.get(), R.id.leaseDetail_carLicensePlate))));
        // Destroying the lease screen stops it from reacting to later backend answers.
        leaseController.pause().stop().destroy();
    }

    @Test
    public void callingACarNeedsLoginAndAnOpenCityThenSubmitsHighlightsTheMapButtonAndCancels() {
        ActivityController<Act_Main> mainController = Robolectric.buildActivity(Act_Main.class).setup();
        Act_Main main = mainController.get();
        View callButton = main.findViewById(R.id.main_drawerBody_callingCarBtn);
        TextView callText = main.findViewById(R.id.main_drawerBody_callingCarText);
        // Calling a car while signed out shows a toast and opens login instead of the setting
        // screen.
        callButton.performClick();
        assertEquals("亲,请您先登录！", ShadowToast.getTextOfLatestToast());
        next(main, Act_Login.class);

        TestBackend.signIn("13800138000");
        callButton.performClick();
        Intent settingIntent = next(main, Act_CallingCarSetting.class);
        // With no callingCarEntity extra, the setting screen opens in submit mode (button text
        // 提交).
        assertFalse(settingIntent.hasExtra("callingCarEntity"));
        Act_CallingCarSetting setting = Robolectric.buildActivity(Act_CallingCarSetting.class, settingIntent).setup().get();
        TextView submit = setting.findViewById(R.id.callingCarSetting_submitOrCancleBtn);
        assertEquals("提交", submit.getText().toString());
        submit.performClick();
        // Submitting with no location chosen is refused locally with a toast.
        assertEquals("请选择用车位置", ShadowToast.getTextOfLatestToast());

        // Each place is name, area code, latitude, longitude. The first city (110101) is refused
        // by the backend and the second (440300) succeeds.
        for (String[] place : new String[][]{{"天安门", "110101", "39.9087", "116.3975"}, {"市民中心", "440300", "22.5431", "114.0579"}}) {
            setting.findViewById(R.id.callingCarSetting_useCarLocationBtn).performClick();
            IntentForResult search = shadowOf(setting).getNextStartedActivityForResult();
            assertEquals(Act_SearchPoiList.class.getName(), search.intent.getComponent().getClassName());
            assertEquals(0xc4, search.requestCode);
            // Feeds the POI search's answer straight back with result code 199. The location text
            // updating on the next line shows the screen accepts it.
            shadowOf(setting).receiveResult(search.intent, 199, new Intent().putExtra("poiName", place[0])
                    .putExtra("poiAddress", place[0] + "附近").putExtra("poiAreaCode", place[1])
                    .putExtra("poiLat", Double.parseDouble(place[2])).putExtra("poiLng", Double.parseDouble(place[3])));
            assertEquals(place[0], text(setting, R.id.callingCarSetting_useCarLocation));
            submit.performClick();
            // Submitting asks for confirmation in a plain AlertDialog, and only the positive
            // button sends /call/car/set.
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("您确定使用叫车服务？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits until the call has been sent and a toast other than the earlier
            // missing-location one has appeared.
            assertTrue(TestBackend.idleUntil(() -> TestBackend.get().lastParams("/call/car/set") != null
                    && ShadowToast.getTextOfLatestToast() != null && !"请选择用车位置".equals(ShadowToast.getTextOfLatestToast())));
            if (place[1].equals("110101")) {
                assertEquals("该城市暂未开通呼叫用车服务", ShadowToast.getTextOfLatestToast());
                // The refused city keeps the screen open, so the loop can pick the second place on
                // the same screen.
                assertFalse(setting.isFinishing());
            }
        }
        assertTrue(TestBackend.idleUntil(setting::isFinishing));
        assertEquals("呼叫成功，客服将尽快为您安排车辆", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = TestBackend.get().lastParams("/call/car/set");
        assertEquals("440300", sent.get("areaCode"));
        assertEquals("市民中心附近", sent.get("useCarAddress"));
        assertEquals("22.5431", sent.get("useCarLat"));
        // The use-car time is sent as yyyy-MM-dd HH:mm:ss, and the cancel screen later shows that
        // same string.
        assertTrue(sent.get("useCarTime"), sent.get("useCarTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Taking the main screen through pause, stop, start and resume makes it load the call
        // status again. The call text turns opaque white (0xFFFFFFFF) once a call is active.
        mainController.pause().stop().start().resume();
        assertTrue(TestBackend.idleUntil(() -> callText.getCurrentTextColor() == 0xFFFFFFFF));
        callButton.performClick();
        // Now the same button passes the active call to the setting screen, which opens in cancel
        // mode.
        Intent activeIntent = next(main, Act_CallingCarSetting.class);
        CallingCarInfoEntity.Data.CallingCarEntity active = activeIntent.getParcelableExtra("callingCarEntity");
        assertEquals("市民中心", active.getUseCarAddressName());
        Act_CallingCarSetting cancel = Robolectric.buildActivity(Act_CallingCarSetting.class, activeIntent).setup().get();
        assertEquals("市民中心", text(cancel, R.id.callingCarSetting_useCarLocation));
        assertEquals(sent.get("useCarTime"), text(cancel, R.id.callingCarSetting_useCarTime));
        // In cancel mode the location can't be changed, and the button reads 取消.
        assertFalse(cancel.findViewById(R.id.callingCarSetting_useCarLocationBtn).isEnabled());
        TextView cancelButton = cancel.findViewById(R.id.callingCarSetting_submitOrCancleBtn);
        assertEquals("取消", cancelButton.getText().toString());
        cancelButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定取消叫车服务？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestBackend.idleUntil(cancel::isFinishing));
        assertEquals("已取消呼叫用车", ShadowToast.getTextOfLatestToast());
        // Cancelling sends the signed-in user's id, 10001 as held by the backend, to
        // /call/car/cancel.
        assertEquals("10001", TestBackend.get().lastParams("/call/car/cancel").get("userId"));
    }
}
