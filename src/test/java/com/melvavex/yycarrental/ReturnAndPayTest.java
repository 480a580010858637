/*
 * Tests the end of a trip: returning the car in Act_ConfirmReturnCar, paying in Act_LeaseWaitPay
 * through its pay-type dialog, picking a coupon in Act_OrderCouponList, the bill in
 * Act_LeaseWaitPayDetail, and the promo, share and finish buttons. Each test starts from a fresh
 * backend signed in as "13800138000". It builds orders with TestOrders and places cars with
 * moveCar, then checks the parameters each screen sent by reading lastParams. The payment and
 * share SDK classes carry test switches that some tests change and tearDown restores. Coupon tests
 * share the field asked: openCoupons stores the intent the pay screen started, and the same intent
 * is handed back through receiveResult so the pay screen sees its own request. listen gathers
 * local broadcasts, and started polls for the next started activity.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.melvavex.yycarrental.ui.activity.Act_ConfirmReturnCar;
import com.melvavex.yycarrental.ui.activity.Act_LeaseWaitPay;
import com.melvavex.yycarrental.ui.activity.Act_LeaseWaitPayDetail;
import com.melvavex.yycarrental.ui.activity.Act_MyTourList;
import com.melvavex.yycarrental.ui.activity.Act_OrderCouponList;
import com.melvavex.yycarrental.ui.activity.Act_SeeBackArea;
import com.melvavex.yycarrental.ui.activity.Act_SeeChargePile;
import com.melvavex.yycarrental.ui.activity.Act_WebView;
import com.melvavex.yycarrental.ui.dialog.ChargeBackAreaRemindDialog;
import com.melvavex.yycarrental.ui.dialog.LowPowerRemindDialog;
import com.melvavex.yycarrental.ui.dialog.NoBackAreaRemindDialog;
import com.melvavex.yycarrental.ui.dialog.RentPayTypeSelectDialog;
import com.melvavex.yycarrental.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Returning the car, paying the trip (balance, Alipay, WeChat), coupon pick, bill, promo, share or finish. */
@RunWith(RobolectricTestRunner.class)
public class ReturnAndPayTest {
    /**
     * The application is used for intents, the package manager and the local broadcast manager.
     */
    private Application app;
    /** The coupon list's start as the pay screen asked for it, to answer. */
    private Intent asked;

    @Before
    public void setUp() {
        TestBackend.fresh();
        TestBackend.signIn("13800138000");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Restores the WeChat, Alipay and share switches after every test, so a success answer set
        // in one test does not carry into the next.
        WXAPIFactory.setPayErrCodeForTest(-2);
        PayTask.setResultStatusForTest(null);
        UMShareAPI.setShareSucceedsForTest(false);
    }

    // ------------------------------------------------------------------ return the car

    @Test
    public void returningTheCarOpensItsPaymentAndClosesTheLease() {
        // TestOrders.inUse creates an in-use order for car 1001 and returns its id.
        String orderId = TestOrders.inUse(1001);
        // The receiver is registered before the screen exists, so the finish broadcast sent on
        // return is captured.
        List<Intent> heard = listen("Act_LeaseDetail_Finish");
        Act_ConfirmReturnCar screen = Robolectric.buildActivity(Act_ConfirmReturnCar.class,
                returnIntent(orderId)).setup().get();

        screen.findViewById(R.id.confirmReturnCar_returnBtn).performClick();

        // The end request is answered asynchronously, so started polls until the pay screen's
        // intent appears.
        Intent next = started(screen);
        assertEquals(Act_LeaseWaitPay.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("orderId"));
        // The return flow opens payment with entryflag 0. Paid trips below are opened with
        // entryflag 1.
        assertEquals(0, next.getIntExtra("entryflag", -1));
        assertTrue(screen.isFinishing());
        // Exactly one broadcast of that action is heard for one return.
        assertEquals(1, heard.size());
        Map<String, String> sent = TestBackend.get().lastParams("/order/v4/end");
        assertEquals(orderId, sent.get("orderId"));
        // With no dialog confirmed, both force flags are sent as "1". After the low-battery and
        // parking-fee confirmations they become "2".
        assertEquals("1", sent.get("isForce"));
        assertEquals("1", sent.get("isParkingFeeForce"));
        synchronized (TestBackend.get().state()) {
            // The order moves to status 603. An order whose return is refused stays at 602, as
            // checked below.
            assertEquals(603, TestOrders.order(orderId).get("status").getAsInt());
        }
    }

    @Test
    public void aReturnOutsideTheAreaOrOnAChargeOnlySpotIsRefusedWithItsReason() {
        // Without the order the screen says so and its button closes it.
        Act_ConfirmReturnCar bare = Robolectric.buildActivity(Act_ConfirmReturnCar.class,
                new Intent(app, Act_ConfirmReturnCar.class)).setup().get();
        // A missing orderId shows an appcompat AlertDialog, so the latest dialog is cast to that
        // type to reach its message view and button.
        androidx.appcompat.app.AlertDialog error = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("获取信息出错，请重试", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The button click reaches its listener through the main looper, so it is idled before
        // checking that the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bare.isFinishing());

        String orderId = TestOrders.inUse(1001);
        // With the battery at 86 no low-battery dialog appears, so the area check is the first
        // refusal.
        moveCar(1001, 22.60, 114.00, 86);
        Act_ConfirmReturnCar screen = Robolectric.buildActivity(Act_ConfirmReturnCar.class,
                returnIntent(orderId)).setup().get();
        screen.findViewById(R.id.confirmReturnCar_returnBtn).performClick();
        // The refusal arrives after a backend reply, so the test polls for the dialog type.
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NoBackAreaRemindDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_noBackAreaRemind_seeBtn).performClick();
        // The see-area button opens Act_SeeBackArea for the carId from the return intent, 1001.
        Intent area = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_SeeBackArea.class.getName(), area.getComponent().getClassName());
        assertEquals(1001, area.getIntExtra("carId", -1));

        // 华强北充电站 takes a car back only while it charges.
        moveCar(1001, 22.5470, 114.0850, 86);
        // The same screen is reused, and the next press checks the car's new position.
        screen.findViewById(R.id.confirmReturnCar_returnBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("此车位需要充电才能还车",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused return leaves the screen open and the order unchanged.
        assertFalse(screen.isFinishing());
        synchronized (TestBackend.get().state()) {
            assertEquals(602, TestOrders.order(orderId).get("status").getAsInt());
        }
    }

    @Test
    public void lowBatteryAndAParkingFeeAreConfirmedBeforeTheReturnIsForced() {
        String orderId = TestOrders.inUse(1001);
        moveCar(1001, 22.5371, 114.0601, 15); // 会展中心站 charges 5 元 parking; battery under 20 %
        Act_ConfirmReturnCar screen = Robolectric.buildActivity(Act_ConfirmReturnCar.class,
                returnIntent(orderId)).setup().get();
        // The button is kept because it is pressed again after the charge-pile detour.
        View returnBtn = screen.findViewById(R.id.confirmReturnCar_returnBtn);

        returnBtn.performClick();
        // A battery of 15 is under 20, so the low-battery dialog comes before the parking-fee
        // question.
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LowPowerRemindDialog));
        Dialog lowPower = ShadowDialog.getLatestDialog();
        assertEquals("车辆电量低于20%，继续还车将收取低电量服务费30元",
                ((TextView) lowPower.findViewById(R.id.dialog_lowPower_msg)).getText().toString());
        // Finding a charge pile opens Act_SeeChargePile and leaves the order open.
        lowPower.findViewById(R.id.dialog_lowPower_findChargePileBtn).performClick();
        assertEquals(Act_SeeChargePile.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        returnBtn.performClick();
        // A second press shows a new dialog, and the extra identity check keeps the first dialog
        // from satisfying the wait.
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LowPowerRemindDialog
                && ShadowDialog.getLatestDialog() != lowPower));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lowPower_continueBtn).performClick();
        // Continuing resends the end request with isForce "2", and the parking-fee question
        // follows only after that reply.
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ChargeBackAreaRemindDialog));
        assertEquals("2", TestBackend.get().lastParams("/order/v4/end").get("isForce"));
        Dialog parking = ShadowDialog.getLatestDialog();
        assertEquals("该区域为收费停车区域，还车需支付停车费5元，是否继续还车？",
                ((TextView) parking.findViewById(R.id.dialog_chargeBackArea_tips)).getText().toString());
        // Confirming the fee sends the end request a third time, now with both force flags at "2".
        parking.findViewById(R.id.dialog_chargeBackArea_confirmBtn).performClick();

        Intent next = started(screen);
        assertEquals(Act_LeaseWaitPay.class.getName(), next.getComponent().getClassName());
        Map<String, String> sent = TestBackend.get().lastParams("/order/v4/end");
        assertEquals("2", sent.get("isForce"));
        assertEquals("2", sent.get("isParkingFeeForce"));

        // A screen left open for the returned order (3007) fetches it again and opens its payment.
        Act_ConfirmReturnCar stale = Robolectric.buildActivity(Act_ConfirmReturnCar.class,
                returnIntent(orderId)).setup().get();
        stale.findViewById(R.id.confirmReturnCar_returnBtn).performClick();
        Intent pay = started(stale);
        assertEquals(Act_LeaseWaitPay.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderId, pay.getStringExtra("orderId"));
        // The stale screen reads the order again through /order/v4/get and goes to payment instead
        // of ending it twice.
        assertEquals(orderId, TestBackend.get().lastParams("/order/v4/get").get("orderId"));
        assertTrue(stale.isFinishing());
    }

    // ------------------------------------------------------------------ pay a finished trip

    @Test
    public void payingFromTheBalanceCompletesTheTrip() {
        // TestOrders.returned creates a returned but unpaid order for car 1001.
        String orderId = TestOrders.returned(1001);
        Act_LeaseWaitPay screen = openPay(orderId, 0);
        // The first price request is sent with isFirst "true". After a coupon pick it is sent with
        // "false".
        assertEquals("true", TestBackend.get().lastParams("/order/v4/prePay").get("isFirst"));
        assertEquals("粤B12345", text(screen, R.id.leaseWaitPay_carLicensePlate));
        assertEquals("10.00元", text(screen, R.id.leaseWaitPay_orderPriceNum));
        // 10.00 at 8.5 tenths is 8.50, so the cut shown is 10.00 − 8.50 = 1.50.
        assertEquals("-1.50元", text(screen, R.id.leaseWaitPay_couponSelectText)); // best coupon: 8.5折
        assertEquals("折", text(screen, R.id.leaseWaitPay_couponSelectCouponType));
        assertEquals("应付8.50元", text(screen, R.id.leaseWaitPay_needPayFee));

        screen.findViewById(R.id.leaseWaitPay_payBtn).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose instanceof RentPayTypeSelectDialog);
        assertEquals("8.50元", ((TextView) choose.findViewById(R.id.dialog_rentPayTypeSelect_payPrice)).getText().toString());
        assertEquals("可用余额 (120.00元)",
                ((TextView) choose.findViewById(R.id.dialog_rentPayTypeSelect_balanceNameAndNum)).getText().toString());
        // The balance row is selected before pay is pressed, since pay acts on the selected type.
        choose.findViewById(R.id.dialog_rentPayTypeSelect_balancePayBtn).performClick();
        choose.findViewById(R.id.dialog_rentPayTypeSelect_payBtn).performClick();

        assertTrue(TestBackend.idleUntil(() -> "订单完成".equals(text(screen, R.id.titleBar_title))));
        Map<String, String> sent = TestBackend.get().lastParams("/order/v4/confirmPay");
        // The amount is sent as "8.5" with coupon 3002, the coupon applied on the first price
        // request.
        assertEquals("8.5", sent.get("amount"));
        assertEquals("3002", sent.get("couponId"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("8.50元", text(screen, R.id.leaseWaitPay_pay_realPrice));
        assertEquals("-1.50元", text(screen, R.id.leaseWaitPay_completePay_couponOfferPrice));
        // After payment the pay bar is hidden and the share-or-complete button is shown in its
        // place.
        assertEquals(View.GONE, screen.findViewById(R.id.leaseWaitPay_payBtnBg).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.leaseWaitPay_shareOrCompleteBtn).getVisibility());
    }

    @Test
    public void onlinePaymentsAnswerThroughTheirChannelsAndALowBalanceCannotPay() {
        String orderId = TestOrders.returned(1001);
        synchronized (TestBackend.get().state()) {
            // Edits the first user in the backend's users array while holding the state lock.
            JsonObject user = TestBackend.get().state().getAsJsonArray("users").get(0).getAsJsonObject();
            user.addProperty("rechargeAmount", 0);
            user.addProperty("giveAmount", 5);
        }
        Act_LeaseWaitPay screen = openPay(orderId, 0);

        // Balance 5 元 under 8.50 元: the balance row is shown short and can't be chosen.
        Dialog choose = choosePay(screen);
        // The balance rows show 5.00, from giveAmount 5 with rechargeAmount 0. That is under 8.50,
        // so the row is marked short and disabled.
        assertEquals("余额不足 (5.00元)",
                ((TextView) choose.findViewById(R.id.dialog_rentPayTypeSelect_balanceNameAndNum)).getText().toString());
        assertFalse(choose.findViewById(R.id.dialog_rentPayTypeSelect_balancePayBtn).isEnabled());

        // Alipay's stand-in answers that the user cancelled: the trip stays unpaid.
        choose.findViewById(R.id.dialog_rentPayTypeSelect_aliPayBtn).performClick();
        choose.findViewById(R.id.dialog_rentPayTypeSelect_payBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> "您已取消支付".equals(ShadowToast.getTextOfLatestToast())));
        // Alipay goes through /order/v4/onlinePay/v2 with payType "1". WeChat, below, goes through
        // /order/v4/onlinePay with "2".
        Map<String, String> ali = TestBackend.get().lastParams("/order/v4/onlinePay/v2");
        assertEquals("1", ali.get("payType"));
        assertEquals("8.5", ali.get("amount"));
        // After a cancelled payment the title still asks for payment, so the order is still open.
        assertEquals("确认支付", text(screen, R.id.titleBar_title));

        // WeChat set to answer paid: WeChat opens the app's WXPayEntryActivity, which tells the pay screen.
        WXAPIFactory.setPayErrCodeForTest(0);
        choose = choosePay(screen);
        choose.findViewById(R.id.dialog_rentPayTypeSelect_wxPayBtn).performClick();
        choose.findViewById(R.id.dialog_rentPayTypeSelect_payBtn).performClick();
        // A one-element array lets the lambda keep the intent it polled for.
        Intent[] wx = new Intent[1];
        // The WeChat entry activity is started from the application context, so the application's
        // shadow is polled rather than the screen's.
        assertTrue(TestBackend.idleUntil(() -> (wx[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(WXPayEntryActivity.class.getName(), wx[0].getComponent().getClassName());
        assertEquals("2", TestBackend.get().lastParams("/order/v4/onlinePay").get("payType"));
        // The backend is marked paid before the entry activity runs, so the pay screen finds the
        // order paid when it is told.
        TestOrders.channelPaid();
        // create alone runs onCreate, which handles the returned intent and notifies the pay
        // screen.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx[0]).create();

        assertTrue(TestBackend.idleUntil(() -> "订单完成".equals(text(screen, R.id.titleBar_title))));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("8.50元", text(screen, R.id.leaseWaitPay_pay_realPrice));
    }

    // ------------------------------------------------------------------ coupon pick

    @Test
    public void theCouponPickedForTheTripRepricesIt() {
        String orderId = TestOrders.returned(1001);
        Act_LeaseWaitPay screen = openPay(orderId, 0);

        // "No coupon": the list answers 258 with an empty id and the bill loses its cut.
        Act_OrderCouponList coupons = openCoupons(screen, 3002);
        ListView list = coupons.findViewById(R.id.orderCoupon_contentView_listView);
        assertEquals(3, list.getAdapter().getCount()); // header, 10元代金券 (not usable here), 8.5折折扣券
        // The header counts one usable coupon, since the 10 coupon is listed but not usable for
        // this trip.
        assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.couponOrder_headView_num)).getText().toString());
        coupons.findViewById(R.id.orderCoupon_contentView_noUsedBtn).performClick();
        Intent result = back(coupons);
        // Choosing no coupon returns an empty String id.
        assertEquals("", result.getStringExtra("couponId"));
        // The stored intent is handed back with result code 258, so the pay screen sees its own
        // coupon request.
        shadowOf(screen).receiveResult(asked, Act_LeaseWaitPay.ENDINTENT, result);
        // Without a coupon the full 10.00 is due.
        assertTrue(TestBackend.idleUntil(() -> "应付10.00元".equals(text(screen, R.id.leaseWaitPay_needPayFee))));
        Map<String, String> sent = TestBackend.get().lastParams("/order/v4/prePay");
        assertEquals("false", sent.get("isFirst"));
        // An empty coupon id is left out of the price request entirely.
        assertNull(sent.get("couponId"));
        assertEquals("未选择", text(screen, R.id.leaseWaitPay_couponSelectText));
        assertEquals("1张可用", text(screen, R.id.leaseWaitPay_couponSelect_Sec));

        // A coupon that can't be used ignores the tap; the usable one comes back as a String id.
        coupons = openCoupons(screen, -2);
        list = coupons.findViewById(R.id.orderCoupon_contentView_listView);
        // Row 1 is the unusable 10 coupon, so the tap is ignored and back returns an empty id.
        list.performItemClick(null, 1, 0);
        // That result is never passed to the pay screen, so it still holds no coupon and the next
        // request again carries -2.
        assertEquals("", back(coupons).getStringExtra("couponId"));
        coupons = openCoupons(screen, -2);
        list = coupons.findViewById(R.id.orderCoupon_contentView_listView);
        // Row 2 is the 8.5 discount coupon.
        list.performItemClick(null, 2, 0);
        result = back(coupons);
        assertEquals("3002", result.getStringExtra("couponId"));
        shadowOf(screen).receiveResult(asked, Act_LeaseWaitPay.ENDINTENT, result);
        assertTrue(TestBackend.idleUntil(() -> "应付8.50元".equals(text(screen, R.id.leaseWaitPay_needPayFee))));
        // The repricing request now carries coupon 3002.
        assertEquals("3002", TestBackend.get().lastParams("/order/v4/prePay").get("couponId"));
        assertEquals("-1.50元", text(screen, R.id.leaseWaitPay_couponSelectText));
    }

    // ------------------------------------------------------------------ bill breakdown

    @Test
    public void theBillBreakdownShowsEachFee() {
        String orderId = TestOrders.returned(1003); // 会展中心站: 5 元 parking; 15 元 minimum
        Act_LeaseWaitPay screen = openPay(orderId, 0);
        // Tapping the order price opens the bill breakdown with the order in its intent.
        screen.findViewById(R.id.leaseWaitPay_orderPriceBg).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_LeaseWaitPayDetail.class.getName(), next.getComponent().getClassName());
        // The detail screen is built from the very intent the pay screen started.
        Act_LeaseWaitPayDetail detail = Robolectric.buildActivity(Act_LeaseWaitPayDetail.class, next).setup().get();

        // The minimum-price row is shown instead of the time and package rows. The total below is
        // 15.00 minimum + 5.00 parking = 20.00.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.leaseWaitPayDetail_time_lowPriceDetailedBg).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.leaseWaitPayDetail_time_PriceDetailedBg).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.leaseWaitPayDetail_pkg_PriceDetailedBg).getVisibility());
        assertEquals("15.00元", text(detail, R.id.leaseWaitPayDetail_time_lowPrice));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.leaseWaitPayDetail_backCarFeeBg).getVisibility());
        assertEquals("5.00元", text(detail, R.id.leaseWaitPayDetail_backCarFee_price));
        assertEquals(View.GONE, detail.findViewById(R.id.leaseWaitPayDetail_noCompensateBg).getVisibility());
        assertEquals("20.00元", text(detail, R.id.leaseWaitPayDetail_total_price));

        // Without the bill the screen says so and its button closes it.
        Act_LeaseWaitPayDetail bare = Robolectric.buildActivity(Act_LeaseWaitPayDetail.class,
                new Intent(app, Act_LeaseWaitPayDetail.class)).setup().get();
        // Without bill extras the detail screen shows an appcompat error dialog, and its button
        // finishes the screen once the looper is idled.
        androidx.appcompat.app.AlertDialog error = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("获取数据失败，请退出重试。", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bare.isFinishing());
    }

    // ------------------------------------------------------------------ order-complete promo

    @Test
    public void theCompletionPromoShowsOnlyInItsWindowAndOpensItsPage() {
        // TestOrders.paid creates a paid order for car 1001 with no coupon.
        String orderId = TestOrders.paid(1001, null);
        Act_LeaseWaitPay screen = openPay(orderId, 1);
        View promo = screen.findViewById(R.id.leaseWaitPay_actImg);
        // The promo picture arrives asynchronously, so the test polls for it to become visible.
        assertTrue(TestBackend.idleUntil(() -> promo.getVisibility() == View.VISIBLE));
        promo.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_WebView.class.getName(), page.getComponent().getClassName());
        // The promo opens the share page at the backend's base URL with user 10001 and this order
        // id.
        assertEquals(TestBackend.get().baseUrl() + "/pages/share/appShare.html?userId=10001&orderId=" + orderId,
                page.getStringExtra("key_url"));

        // Not shown when switched off or out of its window; a later screen in the window shows it, by when the
        // picture of the first two would have arrived had they asked for it.
        Act_LeaseWaitPay off = openPayWithPromo(orderId, 0, "2099-12-31 23:59:59");
        Act_LeaseWaitPay over = openPayWithPromo(orderId, 1, "2020-12-31 23:59:59");
        Act_LeaseWaitPay again = openPayWithPromo(orderId, 1, "2099-12-31 23:59:59");
        assertTrue(TestBackend.idleUntil(
                () -> again.findViewById(R.id.leaseWaitPay_actImg).getVisibility() == View.VISIBLE));
        // The promo stays hidden both when switched off and when its end time has passed.
        assertEquals(View.GONE, off.findViewById(R.id.leaseWaitPay_actImg).getVisibility());
        assertEquals(View.GONE, over.findViewById(R.id.leaseWaitPay_actImg).getVisibility());
    }

    // ------------------------------------------------------------------ share or finish

    @Test
    public void aDoneTripIsSharedToMomentsOrFinishedBackHome() {
        String orderId = TestOrders.paid(1001, null);
        Act_LeaseWaitPay screen = openPay(orderId, 1);
        TextView share = screen.findViewById(R.id.leaseWaitPay_shareOrCompleteBtn);
        // With sharing enabled in the rules, the done-trip button offers a trip share.
        assertEquals("行程分享", share.getText().toString());

        share.performClick();
        // Without the WeChat package installed, sharing stops at a toast.
        assertEquals("您没有微信客户端，暂无法分享", ShadowToast.getTextOfLatestToast());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm lets the screen's WeChat check pass.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        UMShareAPI.setShareSucceedsForTest(true);
        share.performClick();
        // The share result is reported asynchronously, so the test polls for its toast.
        assertTrue(TestBackend.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));

        List<Intent> heard = listen("com.intent.login");
        // The title bar's right button broadcasts a login intent with intflag 1, sets
        // LeaseWaitPay_ResultCode and finishes.
        screen.findViewById(R.id.titleBar_right).performClick();
        // LocalBroadcastManager delivers through the main looper, so it is idled before counting
        // what was heard.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertEquals(1, heard.get(0).getIntExtra("intflag", -1));
        assertEquals(Act_MyTourList.LeaseWaitPay_ResultCode, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // With sharing switched off by the operator, the same button goes back home.
        synchronized (TestBackend.get().state()) {
            // Turning off tripShare in the rules changes what the done-trip button does on the
            // next screen.
            TestBackend.get().state().getAsJsonObject("rules").addProperty("tripShare", false);
        }
        Act_LeaseWaitPay noShare = openPay(orderId, 1);
        TextView home = noShare.findViewById(R.id.leaseWaitPay_shareOrCompleteBtn);
        assertEquals("返回首页", home.getText().toString());
        home.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same receiver collects both broadcasts, so the count reaches 2.
        assertEquals(2, heard.size());
        assertTrue(noShare.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private Intent returnIntent(String orderId) {
        // The car id is always 1001, the car every return test uses.
        return new Intent(app, Act_ConfirmReturnCar.class).putExtra("orderId", orderId).putExtra("carId", 1001);
    }

    private Act_LeaseWaitPay openPay(String orderId, int entryFlag) {
        Intent intent = new Intent(app, Act_LeaseWaitPay.class).putExtra("orderId", orderId)
                .putExtra("entryflag", entryFlag);
        Act_LeaseWaitPay screen = Robolectric.buildActivity(Act_LeaseWaitPay.class, intent).setup().get();
        // The total block becomes visible only after the price request has answered, so openPay
        // returns a loaded screen.
        assertTrue(TestBackend.idleUntil(
                () -> screen.findViewById(R.id.leaseWaitPay_totalViews).getVisibility() == View.VISIBLE));
        return screen;
    }

    /**
     * Sets isShow and endTime of the stand-in's /js/orderCompleteActivity.json, opens the done trip's screen and waits
     * until the screen has read that file (its only trace is the parsed field).
     */
    private Act_LeaseWaitPay openPayWithPromo(String orderId, int isShow, String endTime) {
        synchronized (TestBackend.get().state()) {
            JsonObject promo = TestBackend.get().state().getAsJsonObject("js").getAsJsonObject("orderCompleteActivity");
            promo.addProperty("isShow", isShow);
            promo.addProperty("endTime", endTime);
        }
        Act_LeaseWaitPay screen = openPay(orderId, 1);
        // The private field orderCompleteActivityEntity is read by reflection until it is set. If
        // the field is not found, the wait fails with IllegalStateException rather than returning
        // false.
        assertTrue(TestBackend.idleUntil(() -> {
            try {
                java.lang.reflect.Field promo = Act_LeaseWaitPay.class.getDeclaredField("orderCompleteActivityEntity");
                promo.setAccessible(true);
                return promo.get(screen) != null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
        return screen;
    }

    private static Dialog choosePay(Act_LeaseWaitPay screen) {
        // The pay-type dialog opens on the click itself, so the latest dialog is that dialog.
        screen.findViewById(R.id.leaseWaitPay_payBtn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the coupon row of the pay screen and opens the list it asks for (request 257, extras checked). */
    private Act_OrderCouponList openCoupons(Act_LeaseWaitPay screen, long expectedCouponId) {
        screen.findViewById(R.id.leaseWaitPay_couponSelectBtn).performClick();
        // Taking the next started-for-result intent consumes it, so each call sees only the
        // request made by this tap.
        ShadowActivity.IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Act_LeaseWaitPay.STARTINTENT, forResult.requestCode);
        // Stored so a test can hand the coupon list's answer back to the pay screen against this
        // intent.
        asked = forResult.intent;
        assertEquals(Act_OrderCouponList.class.getName(), asked.getComponent().getClassName());
        assertEquals(orderIdOf(screen), asked.getStringExtra("orderId"));
        // The default of 0 matches neither 3002 nor -2, so a missing extra fails the check.
        assertEquals(expectedCouponId, asked.getLongExtra("couponId", 0));
        Act_OrderCouponList coupons = Robolectric.buildActivity(Act_OrderCouponList.class, asked).setup().get();
        ListView list = coupons.findViewById(R.id.orderCoupon_contentView_listView);
        // More than one row means the coupons have loaded beyond the header.
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter().getCount() > 1));
        return coupons;
    }

    private static String orderIdOf(Act_LeaseWaitPay screen) {
        return screen.getIntent().getStringExtra("orderId");
    }

    /** Leaves the coupon list with back; its answer must be 258. */
    private static Intent back(Act_OrderCouponList coupons) {
        // Back is the way the list returns its answer, both for a pick and for no coupon.
        coupons.onBackPressed();
        assertEquals(Act_LeaseWaitPay.ENDINTENT, shadowOf(coupons).getResultCode());
        return shadowOf(coupons).getResultIntent();
    }

    private static void moveCar(int carId, double lat, double lng, int battery) {
        synchronized (TestBackend.get().state()) {
            // Edits the car's device record while holding the state lock, and also sets
            // chargeStatus to 0 each time.
            JsonObject device = TestOrders.device(carId);
            device.addProperty("amapLat", lat);
            device.addProperty("amapLng", lng);
            device.addProperty("remainBattery", battery);
            device.addProperty("chargeStatus", 0);
        }
    }

    private List<Intent> listen(String action) {
        List<Intent> heard = new ArrayList<>();
        // A LocalBroadcastManager receiver hears only broadcasts sent through the same manager,
        // which is how the screens send these actions.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
        return heard;
    }

    private static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        // Each call to getNextStartedActivity removes that intent, so the intent polled for here
        // is not seen again.
        assertTrue(TestBackend.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return next[0];
    }

}
