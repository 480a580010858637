/*
 * Robolectric tests that drive the wallet, top-up, balance history and extra-fee screens against
 * TestBackend, a shared JSON state that each test resets and sometimes edits. Each test signs in
 * by phone number before it builds an activity, because the screen loads that account when it
 * starts. It then polls with idleUntil until the screen's asynchronous load shows up, and only
 * then asserts. Seed edits are made while holding the state object's lock. The payment stubs'
 * answers are set inside a test and put back to their cancelled defaults in tearDown, so no test's
 * payment outcome carries over to the next.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.ui.activity.Act_BalanceDetail;
import com.melvavex.yycarrental.ui.activity.Act_BalanceDetailList;
import com.melvavex.yycarrental.ui.activity.Act_CouponList;
import com.melvavex.yycarrental.ui.activity.Act_Deposit;
import com.melvavex.yycarrental.ui.activity.Act_RealNameAuth;
import com.melvavex.yycarrental.ui.activity.Act_Recharge;
import com.melvavex.yycarrental.ui.activity.Act_WaitPaymentFee;
import com.melvavex.yycarrental.ui.activity.Act_Wallet;
import com.melvavex.yycarrental.ui.dialog.WaitPaymentFeeDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The wallet, topping up, balance history, extra fees and their history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        // Resetting before every test keeps one test's edits to the seeded user, such as a zeroed
        // deposit or an extra log entry, from leaking into the next.
        TestBackend.fresh();
    }

    @After
    public void tearDown() {
        // Passing null puts PayTask back to answering "6001", which the cancel-path assertions
        // rely on.
        PayTask.setResultStatusForTest(null);
        // Restores the WeChat result code that the unpaid tests expect to surface as a "cancelled"
        // toast.
        WXAPIFactory.setPayErrCodeForTest(-2);
    }

    @Test
    public void walletShowsBalanceDepositCouponsFeesAndOpensItsRows() {
        TestBackend.signIn("13800138000");
        ActivityController<Act_Wallet> controller = Robolectric.buildActivity(Act_Wallet.class).setup();
        Act_Wallet wallet = controller.get();
        // The balance text appearing is the sign that the wallet response has arrived, so the
        // remaining fields can be read at once.
        assertTrue(TestBackend.idleUntil(() -> "120.00".equals(text(wallet, R.id.wallet_balanceNum))));
        // The seeded balance of 120.00 splits into 100.00 topped up plus 20.00 given.
        assertEquals("其中充值100.00 赠送20.00", text(wallet, R.id.wallet_balanceDetailedSec));
        assertEquals("500.00元", text(wallet, R.id.wallet_carGuarantee_moneyNum));
        assertEquals("2张", text(wallet, R.id.wallet_couponNum));
        // The dot is shown because the seeded user has unpaid fees; the fee screen later shows
        // 30.00 due.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.wallet_waitPayCostRedDot).getVisibility());

        wallet.findViewById(R.id.wallet_rechargeBtn).performClick();
        TestBackend.assertStarted(Act_Recharge.class);
        wallet.findViewById(R.id.wallet_couponBtn).performClick();
        TestBackend.assertStarted(Act_CouponList.class);
        wallet.findViewById(R.id.wallet_depositBtn).performClick();
        TestBackend.assertStarted(Act_Deposit.class);
        wallet.findViewById(R.id.wallet_waitPayCostBtn).performClick();
        TestBackend.assertStarted(Act_WaitPaymentFee.class);
        // This row is found by its visible label rather than by an id.
        TestBackend.withText(wallet.getWindow().getDecorView(), "明细").performClick();
        TestBackend.assertStarted(Act_BalanceDetailList.class);

        // coming back after the deposit was refunded, the coupons used and the fee paid, the rows hide their values
        synchronized (TestBackend.get().state()) {
            // seedUser returns users[0], the 13800138000 account that is signed in, so these edits
            // change what the wallet reloads.
            JsonObject user = seedUser();
            user.addProperty("deposit", 0);
            for (JsonObject c : each(user.getAsJsonArray("coupons"))) {
                c.addProperty("used", true);
            }
            for (JsonObject fee : each(user.getAsJsonArray("extFees"))) {
                // Unpaid fees are seeded with status 0, so setting 1 removes every fee from the
                // unpaid set that drives the red dot.
                fee.addProperty("status", 1);
            }
        }
        // Running the same activity through restart makes it fetch the wallet again without
        // building a new instance, so the references held above stay valid.
        controller.pause().stop().restart().start().resume();
        // The dot changing is what the test waits for; the other two rows are then checked without
        // waiting, on the assumption that they change in the same refresh.
        assertTrue(TestBackend.idleUntil(() -> wallet.findViewById(R.id.wallet_waitPayCostRedDot).getVisibility() == View.GONE));
        // INVISIBLE, not GONE: the value is hidden but the row keeps its space.
        assertEquals(View.INVISIBLE, wallet.findViewById(R.id.wallet_carGuarantee_moneyNum).getVisibility());
        assertEquals(View.INVISIBLE, wallet.findViewById(R.id.wallet_couponNum).getVisibility());
    }

    @Test
    public void rechargeListsTilesAndPaysThroughAlipayAndWeChatUnpaid() {
        TestBackend.signIn("13800138000");
        Act_Recharge recharge = Robolectric.buildActivity(Act_Recharge.class).setup().get();
        GridView grid = recharge.findViewById(R.id.recharge_myGridView);
        // The test waits for the child count as well as the adapter count, because getChildAt
        // below needs tiles that have been laid out, not just adapter items.
        assertTrue(TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3));
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.recharge_totalBg).getVisibility());
        View tile = grid.getChildAt(1);
        assertEquals("230元", text(tile, R.id.adapter_recharge_totalMoneyNum));
        assertEquals("售价200元", text(tile, R.id.adapter_recharge_payMoneyNum));

        // Selecting position 1 sends configId "2"; with no selection, position 0 sends "1". In
        // this seed, position n maps to configId n+1.
        grid.performItemClick(tile, 1, grid.getItemIdAtPosition(1));
        recharge.findViewById(R.id.myRadioGroup_aliPay).performClick();
        recharge.findViewById(R.id.recharge_payBtn).performClick();
        // With no status set, the Alipay stub answers 6001, so the screen reports a cancelled
        // top-up.
        assertTrue(TestBackend.idleUntil(() -> "您已取消充值".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("2", TestBackend.get().lastParams("/recharge/alipay/v2").get("configId"));

        recharge.findViewById(R.id.myRadioGroup_wxPay).performClick();
        recharge.findViewById(R.id.recharge_payBtn).performClick();
        // The WeChat path only launches the entry activity; the test builds it from the captured
        // intent on the next line so that its result is delivered.
        Intent wx = TestBackend.assertStarted(WXPayEntryActivity.class);
        assertEquals("2", TestBackend.get().lastParams("/recharge/wxpay").get("configId"));
        // The latest toast already reads "您已取消充值" from the Alipay attempt, so the test waits for
        // one more toast rather than for that text.
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        assertTrue(TestBackend.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1));
        assertEquals("您已取消充值", ShadowToast.getTextOfLatestToast());
        // Both attempts were cancelled, so the stored balance is still the seeded 120.00.
        assertEquals("120.00", AccountManager.getInstance().getWalletMoney());
    }

    @Test
    public void paidTopUpRefreshesTheBalanceAndClosesAScreenOpenedForLowBalance() {
        TestBackend.signIn("13800138000");
        // Result code 0 makes the WeChat entry report a successful payment.
        WXAPIFactory.setPayErrCodeForTest(0);
        Act_Recharge recharge = Robolectric.buildActivity(Act_Recharge.class).setup().get();
        GridView grid = recharge.findViewById(R.id.recharge_myGridView);
        assertTrue(TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 3));
        // No tile or method is picked, so the defaults apply: the first tile (configId "1") and
        // WeChat, as the next two lines confirm.
        recharge.findViewById(R.id.recharge_payBtn).performClick();
        Intent wx = TestBackend.assertStarted(WXPayEntryActivity.class);
        assertEquals("1", TestBackend.get().lastParams("/recharge/wxpay").get("configId"));
        // Called before the entry activity reports back, so the balance refresh that follows reads
        // 230.00.
        TestOrders.channelPaid();
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        assertTrue(TestBackend.idleUntil(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast())
                && "230.00".equals(AccountManager.getInstance().getWalletMoney())));
        // A top-up screen opened without the low-balance flag stays open after success.
        assertFalse(recharge.isFinishing());

        PayTask.setResultStatusForTest("9000");
        Bundle extras = new Bundle();
        // A rechargeEntryFlag of 1 marks the screen as opened for low balance, which makes it
        // finish once the payment succeeds.
        extras.putInt("rechargeEntryFlag", 1);
        Act_Recharge fromLowBalance = Robolectric.buildActivity(Act_Recharge.class,
                new Intent(RuntimeEnvironment.getApplication(), Act_Recharge.class).putExtras(extras)).setup().get();
        GridView grid2 = fromLowBalance.findViewById(R.id.recharge_myGridView);
        assertTrue(TestBackend.idleUntil(() -> grid2.getAdapter().getCount() == 3));
        // The held reference is compared by identity: a refresh after payment replaces the user
        // info object.
        Object shownBefore = AccountManager.getInstance().getUserInfo();
        fromLowBalance.findViewById(R.id.myRadioGroup_aliPay).performClick();
        fromLowBalance.findViewById(R.id.recharge_payBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> fromLowBalance.isFinishing()
                && AccountManager.getInstance().getUserInfo() != shownBefore));
    }

    @Test
    public void rechargeSendsUnverifiedUsersToVerificationAndUsersWithoutDepositToDeposit() {
        // This account is seeded without real-name verification, so paying is stopped before any
        // payment request.
        TestBackend.signIn("13900000001");
        Act_Recharge recharge = Robolectric.buildActivity(Act_Recharge.class).setup().get();
        assertTrue(TestBackend.idleUntil(() -> ((GridView) recharge.findViewById(R.id.recharge_myGridView)).getCount() == 3));
        recharge.findViewById(R.id.recharge_payBtn).performClick();
        TestBackend.assertStarted(Act_RealNameAuth.class);
        assertEquals("亲,请您先完善您的认证资料！", ShadowToast.getTextOfLatestToast());

        synchronized (TestBackend.get().state()) {
            // Zeroing the deposit of users[0] only takes effect once that account is signed in on
            // the next line.
            seedUser().addProperty("deposit", 0);
        }
        // The account is switched while the same screen stays open; the pay button checks the
        // signed-in account when it is clicked.
        TestBackend.signIn("13800138000");
        recharge.findViewById(R.id.recharge_payBtn).performClick();
        TestBackend.assertStarted(Act_Deposit.class);
        assertEquals("亲,您没有可用保证金,请先缴纳保证金！", ShadowToast.getTextOfLatestToast());
        // A null here means the deposit check stopped the flow before any WeChat top-up request
        // was sent.
        assertNull(TestBackend.get().lastParams("/recharge/wxpay"));
    }

    @Test
    public void balanceHistoryListsEntriesAndOpensTheirDetail() {
        synchronized (TestBackend.get().state()) {
            // Adds a third log entry to the two seeded ones: a spending change of 30 after which
            // the balance is 90, shown below as "-30.00" and "90.00".
            seedUser().getAsJsonArray("walletLog").add(JsonParser.parseString("{\"sn\": 6003, \"bussType\": \"3\","
                    + " \"bussTypeName\": \"订单支付\", \"amountType\": 1, \"changeType\": 1, \"amount\": 90,"
                    + " \"changeAmount\": 30, \"createTime\": \"2024-06-01 12:00:00\"}"));
        }
        TestBackend.signIn("13800138000");
        Act_BalanceDetailList history = Robolectric.buildActivity(Act_BalanceDetailList.class).setup().get();
        ListView list = ((SwipeRefreshListView) history.findViewById(R.id.rechargehistory_walletcost_listview)).getListView();
        // rows unwraps the header adapter, so the count of 3 covers data rows only.
        assertTrue(TestBackend.idleUntil(() -> rows(list).getCount() == 3));
        View spent = rows(list).getView(0, null, list);
        assertEquals("订单支付", text(spent, R.id.adapter_balanceDetail_name));
        assertEquals("-30.00", text(spent, R.id.adapter_balanceDetail_moneyNum));
        assertEquals("+20.00", text(rows(list).getView(1, null, list), R.id.adapter_balanceDetail_moneyNum));

        // List position 1 is wrapped row 0, because a header takes position 0.
        list.performItemClick(spent, 1, 0);
        Intent open = TestBackend.assertStarted(Act_BalanceDetail.class);
        Act_BalanceDetail detail = Robolectric.buildActivity(Act_BalanceDetail.class, open).setup().get();
        assertEquals("订单支付", text(detail, R.id.balanceDetail_tradeTypeName));
        assertEquals("-30.00", text(detail, R.id.balanceDetail_tradePrice));
        // amountType 1 is shown by its name, "充值".
        assertEquals("充值", text(detail, R.id.balanceDetail_balanceTypeName));
        assertEquals("2024-06-01 12:00:00", text(detail, R.id.balanceDetail_tradeTime));
        assertEquals("6003", text(detail, R.id.balanceDetail_tradeFlowNum));
        assertEquals("90.00", text(detail, R.id.balanceDetail_tradeAfterPrice));
    }

    @Test
    public void extraFeesAddFeeAndBreakFeeShowTheirDetailAndArePaid() {
        synchronized (TestBackend.get().state()) {
            // Adds an unpaid fee (status 0) of 12.5 with a 2.5 penalty on top of the seeded fee.
            seedUser().getAsJsonArray("extFees").add(JsonParser.parseString("{\"feeId\": 9003, \"feeType\": 1,"
                    + " \"feeName\": \"超时停车费\", \"fee\": 12.5, \"breakFee\": 2.5, \"status\": 0,"
                    + " \"createTime\": \"2024-05-01 12:00:00\", \"payTime\": \"\", \"feeContent\": \"超时停车\","
                    + " \"breakFeeContent\": \"逾期未缴\"}"));
        }
        TestBackend.signIn("13800138000");
        Act_WaitPaymentFee fees = Robolectric.buildActivity(Act_WaitPaymentFee.class).setup().get();
        // The total due is 45.00: the seeded 30.00 plus this fee's 12.50 and its 2.50 penalty.
        assertTrue(TestBackend.idleUntil(() -> "45.00元".equals(text(fees, R.id.waitPaymentFee_needPayFee))));
        ListView list = fees.findViewById(R.id.waitPaymentFee_myListView);
        assertEquals(2, list.getAdapter().getCount());
        // This list has no header, so the new fee sits at adapter index 1, after the seeded fee.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("超时停车费", text(row, R.id.adapter_waitPaymentFee_typeName));
        assertEquals("12.50元", text(row, R.id.adapter_waitPaymentFee_typeFee));
        assertEquals("2.50元", text(row, R.id.adapter_waitPaymentFee_penaltyFee));

        row.findViewById(R.id.adapter_waitPaymentFee_typeDetailBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof WaitPaymentFeeDialog));
        Dialog detail = ShadowDialog.getLatestDialog();
        // Opening the detail fetches the fee by its feeId, 9003.
        assertEquals("9003", TestBackend.get().lastParams("/extFee/detail").get("feeId"));
        assertEquals("待缴费用", text(detail, R.id.dialog_waitPaymentFee_feeNumName));
        assertEquals("12.50元", text(detail, R.id.dialog_waitPaymentFee_feeNum));
        assertEquals("逾期未缴", text(detail, R.id.dialog_waitPaymentFee_penaltyFeeRemark));
        detail.findViewById(R.id.dialog_waitPaymentFee_kownBtn).performClick();
        assertFalse(detail.isShowing());

        fees.findViewById(R.id.waitPaymentFee_payBtn).performClick();
        Intent wx = TestBackend.assertStarted(WXPayEntryActivity.class);
        Map<String, String> wxPay = TestBackend.get().lastParams("/extFee/onlinePay");
        // WeChat is the default method and is sent as payType "2"; the amount is the whole 45.00
        // due.
        assertEquals("2", wxPay.get("payType"));
        assertEquals("45.00", wxPay.get("payAmount"));
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        // tearDown left the WeChat code at its cancelled default, so this payment is reported as
        // cancelled and the screen stays open.
        assertTrue(TestBackend.idleUntil(() -> "您已取消支付".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(fees.isFinishing());

        // With status "9000", the Alipay path, which posts to the v2 endpoint, succeeds and closes
        // the fee screen.
        PayTask.setResultStatusForTest("9000");
        fees.findViewById(R.id.myRadioGroup_aliPay).performClick();
        fees.findViewById(R.id.waitPaymentFee_payBtn).performClick();
        assertTrue(TestBackend.idleUntil(fees::isFinishing));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("45.00", TestBackend.get().lastParams("/extFee/onlinePay/v2").get("payAmount"));
    }

    @Test
    public void feeHistoryListsPaidFeesWithTheirDetail() {
        TestBackend.signIn("13800138000");
        Act_WaitPaymentFee fees = Robolectric.buildActivity(Act_WaitPaymentFee.class).setup().get();
        assertTrue(TestBackend.idleUntil(() -> "30.00元".equals(text(fees, R.id.waitPaymentFee_needPayFee))));
        // The title bar's right button switches the same activity to its history view and retitles
        // it.
        fees.findViewById(R.id.titleBar_right).performClick();
        assertEquals("历史缴费", text(fees, R.id.titleBar_title));
        ListView list = ((SwipeRefreshListView) fees.findViewById(R.id.waitPaymentFee_history_listView)).getListView();
        assertTrue(TestBackend.idleUntil(() -> rows(list).getCount() == 1));
        View row = rows(list).getView(0, null, list);
        assertEquals("道路救援费", text(row, R.id.adapter_waitPaymentFeeHistory_typeName));
        // A paid fee is listed as a negative amount.
        assertEquals("-88.00", text(row, R.id.adapter_waitPaymentFeeHistory_typeFee));
        assertEquals("2024-02-02 09:00:00", text(row, R.id.adapter_waitPaymentFeeHistory_timeText));

        row.findViewById(R.id.adapter_waitPaymentFeeHistory_typeDetailBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof WaitPaymentFeeDialog));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("已缴费用", text(detail, R.id.dialog_waitPaymentFee_feeNumName));
        assertEquals("已缴违约金", text(detail, R.id.dialog_waitPaymentFee_penaltyFeeNumName));
        assertEquals("8.00元", text(detail, R.id.dialog_waitPaymentFee_penaltyFeeNum));
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject seedUser() {
        // Must be called while holding the state lock; users[0] is the 13800138000 account these
        // tests sign in.
        return TestBackend.get().state().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private static Iterable<JsonObject> each(JsonArray array) {
        // Copying into a list lets callers iterate with a typed for-each and edit each object in
        // place.
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static ListAdapter rows(ListView list) {
        // The cast only holds for a list with headers or footers; any other list throws
        // ClassCastException here.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
