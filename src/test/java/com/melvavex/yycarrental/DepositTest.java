/*
 * Exercises the violation-deposit flow under Robolectric against TestBackend. The tests cover
 * paying through either pay option, the status and lock message shown once paid, applying for a
 * refund through the reason and state screens, and the refund history behind the title button.
 * Tests change the seed user's deposit, violations, extra fees and orders in the shared JSON state
 * while holding its lock. They sign in and build Act_Deposit again after each change so it loads
 * the new state. openDeposit waits for the paid, not-refunding view, so a case that expects
 * another view builds the screen itself and waits on that view instead.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.ui.activity.Act_Deposit;
import com.melvavex.yycarrental.ui.activity.Act_DepositReturnReason;
import com.melvavex.yycarrental.ui.activity.Act_DepositReturnState;
import com.melvavex.yycarrental.ui.activity.Act_RealNameAuth;
import com.melvavex.yycarrental.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Paying the violation deposit, its status, applying for its refund and the refund history. */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {

    @Before
    public void setUp() {
        // The later helpers assume that after this reset the seed user has a deposit record, at
        // least one violation and at least one extra fee, all reached at index 0.
        TestBackend.fresh();
    }

    @After
    public void tearDown() {
        // Puts the pay error code back to -2 so the 0 set for the WX path does not carry into
        // other tests.
        WXAPIFactory.setPayErrCodeForTest(-2);
    }

    @Test
    public void verifiedUserPaysTheDepositAndTheScreenSwitchesToItsStatus() {
        synchronized (TestBackend.get().state()) {
            // A zero deposit and no depositPay record make the screen show the unpaid view with
            // its price options.
            seedUser().addProperty("deposit", 0);
            seedUser().remove("depositPay");
        }
        TestBackend.signIn("13800138000");
        Act_Deposit deposit = Robolectric.buildActivity(Act_Deposit.class).setup().get();
        assertTrue(TestBackend.idleUntil(() -> deposit.findViewById(R.id.deposit_noPayView).getVisibility() == View.VISIBLE));
        ListView options = deposit.findViewById(R.id.deposit_myListView);
        // The first price option reads ¥ 500; the aliPay request below sends it as depositConfigId
        // 1.
        assertEquals("¥ 500", text(options.getAdapter().getView(0, null, options), R.id.adapter_despositConfig_priceNum));

        // The aliPay option posts payType 1 to the v3 endpoint; the expected result is the
        // cancelled toast and a screen that stays unpaid.
        deposit.findViewById(R.id.myRadioGroup_aliPay).performClick();
        deposit.findViewById(R.id.deposit_payBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> "您已取消缴纳".equals(ShadowToast.getTextOfLatestToast())));
        Map<String, String> alipay = TestBackend.get().lastParams("/deposit/onlinePay/v3");
        assertEquals("1", alipay.get("payType"));
        assertEquals("1", alipay.get("depositConfigId"));

        // With error code 0 the WX option posts payType 2 to the unversioned endpoint and starts
        // WXPayEntryActivity.
        WXAPIFactory.setPayErrCodeForTest(0);
        deposit.findViewById(R.id.myRadioGroup_wxPay).performClick();
        deposit.findViewById(R.id.deposit_payBtn).performClick();
        Intent wx = TestBackend.assertStarted(WXPayEntryActivity.class);
        assertEquals("2", TestBackend.get().lastParams("/deposit/onlinePay").get("payType"));
        // channelPaid runs before the entry screen is built from the started intent; the deposit
        // screen is then expected to switch to the paid view showing 500.
        TestOrders.channelPaid();
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        assertTrue(TestBackend.idleUntil(() -> deposit.findViewById(R.id.deposit_noReturnView).getVisibility() == View.VISIBLE));
        assertEquals("缴纳成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, deposit.findViewById(R.id.deposit_noPayView).getVisibility());
        assertEquals("500", text(deposit, R.id.deposit_moneyNum));
    }

    @Test
    public void payingTheDepositWaitsForAVerifiedLicense() {
        // This account's license is not verified, so the pay button sends it to real-name
        // verification instead of paying.
        TestBackend.signIn("13900000001");
        Act_Deposit deposit = Robolectric.buildActivity(Act_Deposit.class).setup().get();
        assertTrue(TestBackend.idleUntil(() -> deposit.findViewById(R.id.deposit_noPayView).getVisibility() == View.VISIBLE));
        deposit.findViewById(R.id.deposit_payBtn).performClick();
        TestBackend.assertStarted(Act_RealNameAuth.class);
        assertEquals("亲,请您先完善您的认证资料！", ShadowToast.getTextOfLatestToast());

        // Takes the last users entry as the account just signed in and sets its license status to
        // 101. The pay button then only toasts under-review: no screen starts and no pay request
        // is sent.
        synchronized (TestBackend.get().state()) {
            JsonArray users = TestBackend.get().state().getAsJsonArray("users");
            users.get(users.size() - 1).getAsJsonObject().getAsJsonObject("authLicense").addProperty("status", 101);
        }
        Act_Deposit underReview = Robolectric.buildActivity(Act_Deposit.class).setup().get();
        assertTrue(TestBackend.idleUntil(() -> underReview.findViewById(R.id.deposit_noPayView).getVisibility() == View.VISIBLE));
        underReview.findViewById(R.id.deposit_payBtn).performClick();
        assertEquals("亲,您的认证资料正在审核中,暂不能缴纳保证金！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(TestBackend.get().lastParams("/deposit/onlinePay"));
    }

    @Test
    public void depositStatusShowsTheLocksInTheirOrder() {
        TestBackend.signIn("13800138000");
        // With an open violation and an unpaid fee both present, the violation message wins and
        // the apply button stays hidden.
        Act_Deposit deposit = openDeposit();
        assertEquals("冻结中", text(deposit, R.id.deposit_showStateText));
        assertEquals("您有未处理的车辆违章，请及时处理", text(deposit, R.id.deposit_canUseReturnText));
        assertEquals("缴纳日期2024-01-02 10:00:00", text(deposit, R.id.deposit_payTimeText));
        assertEquals(View.GONE, deposit.findViewById(R.id.deposit_applyReturnBtn).getVisibility());

        synchronized (TestBackend.get().state()) {
            // Settling the violation exposes the next lock, the unpaid fee; each step rebuilds the
            // screen so the change is loaded.
            violation().addProperty("disposeStatus", 1);
        }
        assertEquals("您有未处理的待缴费用，请及时处理", text(openDeposit(), R.id.deposit_canUseReturnText));

        synchronized (TestBackend.get().state()) {
            // With the fee paid too, a manualLockReason is shown verbatim as the lock message.
            unpaidFee().addProperty("status", 1);
            seedUser().addProperty("manualLockReason", "账户存在争议，请联系客服");
        }
        assertEquals("账户存在争议，请联系客服", text(openDeposit(), R.id.deposit_canUseReturnText));

        synchronized (TestBackend.get().state()) {
            seedUser().remove("manualLockReason");
        }
        // With no lock left the status reads 保障中 and the apply button shows.
        Act_Deposit free = openDeposit();
        assertEquals("保障中", text(free, R.id.deposit_showStateText));
        assertEquals("还车7个工作日后可申请退回", text(free, R.id.deposit_canUseReturnText));
        assertEquals("申请退回", text(free, R.id.deposit_applyReturnBtn));
        assertEquals(View.VISIBLE, free.findViewById(R.id.deposit_applyReturnBtn).getVisibility());

        synchronized (TestBackend.get().state()) {
            // An order with status 699 whose endMs is the current time falls in the 30-minute
            // reconciliation period, which hides the apply button again.
            TestBackend.get().state().getAsJsonArray("orders").add(JsonParser.parseString("{\"orderId\": \"900001\","
                    + " \"userId\": \"10001\", \"status\": 699, \"bill\": {}, \"endMs\": " + System.currentTimeMillis() + "}"));
        }
        Act_Deposit justReturned = openDeposit();
        assertEquals("还车后30分钟内为订单对账时间，暂不可退押金", text(justReturned, R.id.deposit_canUseReturnText));
        assertEquals(View.GONE, justReturned.findViewById(R.id.deposit_applyReturnBtn).getVisibility());

        synchronized (TestBackend.get().state()) {
            // backStatus 1 moves the screen to the refunding view, so it is built here rather than
            // through openDeposit, which waits on the not-refunding view.
            seedUser().getAsJsonObject("depositPay").addProperty("backStatus", 1);
        }
        Act_Deposit refunding = Robolectric.buildActivity(Act_Deposit.class).setup().get();
        assertTrue(TestBackend.idleUntil(() -> refunding.findViewById(R.id.deposit_returningView).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, refunding.findViewById(R.id.deposit_noReturnView).getVisibility());
    }

    @Test
    public void refundIsAppliedForThroughTheReasonScreenAndShowsItsState() {
        clearLocks();
        TestBackend.signIn("13800138000");
        Act_Deposit deposit = openDeposit();
        deposit.findViewById(R.id.deposit_applyReturnBtn).performClick();
        // The reason screen receives the payment record's id as a long and the paid amount as a
        // string.
        Intent toReason = TestBackend.assertStarted(Act_DepositReturnReason.class);
        assertEquals(50001L, toReason.getLongExtra("depositPayId", -1));
        assertEquals("500", toReason.getStringExtra("paydespoit"));

        Act_DepositReturnReason reason = Robolectric.buildActivity(Act_DepositReturnReason.class, toReason).setup().get();
        assertEquals("申请退还押金后，将在7个工作日内原路退回", text(reason, R.id.depositReturnReason_tipsFirstMsg));
        assertEquals("违章处理期为用车结束后30天，期间押金暂不可退", text(reason, R.id.depositReturnReason_tipsSecondMsg));
        ((EditText) reason.findViewById(R.id.depositReturnReason_editText)).setText(" 暂时不用车了 ");
        reason.findViewById(R.id.depositReturnReason_applyReturnBtn).performClick();
        Intent toState = TestBackend.assertStarted(Act_DepositReturnState.class);
        Map<String, String> sent = TestBackend.get().lastParams("/deposit/refund/v4");
        assertEquals("50001", sent.get("depositPayId"));
        assertEquals("暂时不用车了", sent.get("otherReason"));
        // Flag 0 opens the state screen as a fresh success, and both the reason and deposit
        // screens finish.
        assertEquals(0, toState.getIntExtra("returnStateFlag", -1));
        assertTrue(reason.isFinishing());
        assertTrue(deposit.isFinishing());
        Act_DepositReturnState state = Robolectric.buildActivity(Act_DepositReturnState.class, toState).setup().get();
        assertEquals(View.VISIBLE, state.findViewById(R.id.depositReturnState_sucBg).getVisibility());
        assertEquals("500", text(state, R.id.depositReturnState_suc_moneyNum));

        // applying again: the backend answers 5029 (already applied) and the state screen shows the refund in progress
        Act_DepositReturnReason again = Robolectric.buildActivity(Act_DepositReturnReason.class, toReason).setup().get();
        again.findViewById(R.id.depositReturnReason_applyReturnBtn).performClick();
        Intent inProgress = TestBackend.assertStarted(Act_DepositReturnState.class);
        assertEquals(1, inProgress.getIntExtra("returnStateFlag", -1));
        Act_DepositReturnState returning = Robolectric.buildActivity(Act_DepositReturnState.class, inProgress).setup().get();
        assertEquals(View.VISIBLE, returning.findViewById(R.id.depositReturnState_returningBg).getVisibility());
        assertEquals(View.GONE, returning.findViewById(R.id.depositReturnState_sucBg).getVisibility());
    }

    @Test
    public void refundIsHeldBackByAnOpenOrderAndByTheBackendsLocks() {
        TestBackend.signIn("13800138000");
        // Opens the reason screen directly with the two extras the deposit screen would pass,
        // bypassing that screen's own checks so the backend's refusal can be seen.
        Bundle extras = new Bundle();
        extras.putLong("depositPayId", 50001L);
        extras.putString("paydespoit", "500");
        Act_DepositReturnReason reason = Robolectric.buildActivity(Act_DepositReturnReason.class,
                new Intent(RuntimeEnvironment.getApplication(), Act_DepositReturnReason.class).putExtras(extras)).setup().get();
        reason.findViewById(R.id.depositReturnReason_applyReturnBtn).performClick();
        // With the seed's violation still open the backend refuses with its own text; the reason
        // screen stays open.
        assertTrue(TestBackend.idleUntil(() -> "押金暂不可退：您有未处理的违章".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(reason.isFinishing());

        clearLocks();
        synchronized (TestBackend.get().state()) {
            // An order with status 601 for the seed user counts as unfinished: the apply button
            // shows a dialog and no remind request is recorded.
            TestBackend.get().state().getAsJsonArray("orders").add(JsonParser.parseString(
                    "{\"orderId\": \"900002\", \"userId\": \"10001\", \"status\": 601}"));
        }
        Act_Deposit deposit = openDeposit();
        deposit.findViewById(R.id.deposit_applyReturnBtn).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals("您当前还有尚未结束的订单", shadowOf(popup).getMessage().toString());
        assertNull(TestBackend.get().lastParams("/deposit/remind/v2"));
    }

    @Test
    public void refundWaitsTheRuleDaysAfterTheLastTrip() {
        clearLocks();
        // One hour in milliseconds; the order below ended 50 hours before the run.
        long hour = 3600000L;
        synchronized (TestBackend.get().state()) {
            TestBackend.get().state().getAsJsonArray("orders").add(JsonParser.parseString("{\"orderId\": \"900003\","
                    + " \"userId\": \"10001\", \"status\": 699, \"bill\": {}, \"endMs\": " + (System.currentTimeMillis() - 50 * hour) + "}"));
        }
        TestBackend.signIn("13800138000");
        Act_Deposit deposit = openDeposit();
        deposit.findViewById(R.id.deposit_applyReturnBtn).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // Fifty hours is two whole days after return, and the expected text asks the user to wait
        // five more of the seven days.
        assertEquals("还车7个工作日后可申请退回，请5天后申请", shadowOf(popup).getMessage().toString());
        assertNull(TestBackend.get().lastParams("/deposit/remind/v2"));

        synchronized (TestBackend.get().state()) {
            // Moving endMs to seven days and one hour back passes the wait, so the apply button
            // now opens the reason screen.
            TestOrders.order("900003").addProperty("endMs", System.currentTimeMillis() - 7 * 24 * hour - hour);
        }
        openDeposit().findViewById(R.id.deposit_applyReturnBtn).performClick();
        TestBackend.assertStarted(Act_DepositReturnReason.class);
    }

    @Test
    public void refundHistoryListsTheRefundsBehindTheTitleButton() {
        synchronized (TestBackend.get().state()) {
            // Adds one finished 500 refund with backPayType 2, which the row is expected to
            // describe as a WX refund that has arrived.
            seedUser().getAsJsonArray("depositRefunds").add(JsonParser.parseString(
                    "{\"amount\": 500, \"applyTime\": \"2023-06-01 10:00:00\", \"backPayType\": 2}"));
        }
        TestBackend.signIn("13800138000");
        Act_Deposit deposit = openDeposit();
        // The title button toggles between deposit status and refund history, changing the title
        // each way.
        deposit.findViewById(R.id.titleBar_right).performClick();
        assertEquals("退回历史", text(deposit, R.id.titleBar_title));
        ListView list = ((SwipeRefreshListView) deposit.findViewById(R.id.deposit_alreadlyReturn_listView)).getListView();
        assertTrue(TestBackend.idleUntil(() -> rows(list).getCount() == 1));
        View row = rows(list).getView(0, null, list);
        assertEquals("2023-06-01 10:00:00", text(row, R.id.adapter_depositHistory_applyTime));
        assertEquals("微信原路退款 已到账", text(row, R.id.adapter_depositHistory_stateSec));
        // Only the leading amount is checked, leaving room for any unit or decimals after it.
        assertTrue(text(row, R.id.adapter_depositHistory_moneyNum).startsWith("500"));

        deposit.findViewById(R.id.titleBar_right).performClick();
        assertEquals("违章保证金", text(deposit, R.id.titleBar_title));
        assertTrue(TestBackend.idleUntil(() -> deposit.findViewById(R.id.deposit_noReturnView).getVisibility() == View.VISIBLE));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the deposit screen as the wallet does and waits for the deposit's status. */
    private static Act_Deposit openDeposit() {
        Act_Deposit deposit = Robolectric.buildActivity(Act_Deposit.class).setup().get();
        // Every caller expects the deposit paid and not being refunded, so this view is the sign
        // that loading finished.
        assertTrue(TestBackend.idleUntil(() -> deposit.findViewById(R.id.deposit_noReturnView).getVisibility() == View.VISIBLE));
        return deposit;
    }

    /** The seed user's violation and unpaid fee are settled, so nothing freezes the deposit. */
    private static void clearLocks() {
        // Disposes the first violation and marks the first extra fee paid; callers sign in and
        // open the screen after this.
        synchronized (TestBackend.get().state()) {
            violation().addProperty("disposeStatus", 1);
            unpaidFee().addProperty("status", 1);
        }
    }

    private static JsonObject seedUser() {
        // Returns the live first users entry; callers hold the state lock when writing through it.
        return TestBackend.get().state().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private static JsonObject violation() {
        return seedUser().getAsJsonArray("violations").get(0).getAsJsonObject();
    }

    private static JsonObject unpaidFee() {
        return seedUser().getAsJsonArray("extFees").get(0).getAsJsonObject();
    }

    private static ListAdapter rows(ListView list) {
        // The list wraps its row adapter in a HeaderViewListAdapter, so unwrapping keeps header
        // and footer rows out of counts and positions.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
