/*
 * Drives the invoice screens under Robolectric against TestBackend. Each test starts from a fresh
 * backend with a signed-in user and loaded global parameters, and reaches the invoice form through
 * the trips list's title-bar button. It then fills the EditTexts, submits, and checks the toasts,
 * the parameters TestBackend last received on /invoice/issue/v2 or /invoice/list, and the history
 * rows. Server data is arranged by editing TestBackend's shared JSON state under its lock. Every
 * asynchronous answer is awaited with TestBackend.idleUntil rather than assumed.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvavex.yycarrental.ui.activity.Act_InvoiceHistoryDetail;
import com.melvavex.yycarrental.ui.activity.Act_MyTourList;
import com.melvavex.yycarrental.ui.activity.Act_OpenInvoice;
import com.melvavex.yycarrental.utils.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Request a paper invoice from the trips list, and see the invoice history and one invoice's detail. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    @Before
    public void setUp() {
        // fresh resets the backend so no order or invoice from an earlier test leaks in, and
        // signIn must follow it; the later tests expect requests to carry user 10001.
        TestBackend.fresh();
        TestBackend.signIn("13800138000");
        // the main screen loads the global parameters (the invoice limits among them) on start
        boolean[] loaded = new boolean[1];
        // The one-element array lets the anonymous callback set a flag the lambda below can read,
        // since captured locals must be effectively final. A failure leaves the flag false, so
        // idleUntil returns false and setUp fails.
        AccountManager.getInstance().getGlobalParamsData(null, new AccountManager.AccountCommonCallBack() {
            @Override
            public void doSuccess() {
                loaded[0] = true;
            }

            @Override
            public void doFailure() {
            }
        });
        assertTrue(TestBackend.idleUntil(() -> loaded[0]));
    }

    /** The invoice screen as the trips list's title-right "开发票" opens it. */
    private static Act_OpenInvoice openInvoiceFromTrips() {
        // setup() drives the trips list to resumed so its title bar exists. The click only records
        // the intent; Robolectric does not launch it, so the invoice activity is built from that
        // same intent to keep its extras.
        Act_MyTourList trips = Robolectric.buildActivity(Act_MyTourList.class).setup().get();
        trips.findViewById(R.id.titleBar_right).performClick();
        Intent next = shadowOf(trips).getNextStartedActivity();
        assertEquals(Act_OpenInvoice.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Act_OpenInvoice.class, next).setup().get();
    }

    /**
     * Casts without a check, so the id must name an EditText in the activity's layout.
     */
    private static void fill(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The form's "提交申请" button (it has no id; the layout calls onSureClick). */
    private static void submit(Activity activity) {
        // The button is found by position. It must stay the last child of the parent that holds
        // the mail-fee text, or this helper clicks something else.
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.openInvoice_mailFeeText).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    /**
     * Appends an order of user 10001 with status 699 and the paid sum under bill.ypayAmount, which
     * is how these tests give the user invoiceable money. The state is locked as for every other
     * edit of it here.
     */
    private static void addPaidTrip(double paid) {
        JsonObject state = TestBackend.get().state();
        synchronized (state) {
            JsonObject bill = new JsonObject();
            bill.addProperty("ypayAmount", paid);
            JsonObject order = new JsonObject();
            order.addProperty("userId", "10001");
            order.addProperty("status", 699);
            order.add("bill", bill);
            state.getAsJsonArray("orders").add(order);
        }
    }

    @Test
    public void requestingAnInvoiceSendsTheFormAndShowsItInTheHistory() {
        Act_OpenInvoice activity = openInvoiceFromTrips();
        // The text comes from the global parameters loaded in setUp: a 50 minimum, free postage
        // from 200, and a fee of 10 below that.
        assertEquals("最低开票金额50元，满200元包邮，不满收取邮费10元", text(activity.getWindow().getDecorView(),
                R.id.openInvoice_mailFeeText));
        // Added after the screen opened. It still counts because the backend checks the amount at
        // submit time: 120 of 150 paid passes.
        addPaidTrip(150);

        fill(activity, R.id.openInvoice_headerEdit, "示例科技有限公司");
        fill(activity, R.id.openInvoice_taxpayerEdit, "91440300MA5XXXXXX");
        fill(activity, R.id.openInvoice_amountEdit, "120");
        fill(activity, R.id.openInvoice_nameEdit, "王小明");
        fill(activity, R.id.openInvoice_phoneEdit, "13800138000");
        fill(activity, R.id.openInvoice_addressEdit, "深圳市福田区深南大道1号");
        submit(activity);

        assertTrue(TestBackend.idleUntil(() -> "开票申请已提交".equals(ShadowToast.getTextOfLatestToast())));
        Map<String, String> sent = TestBackend.get().lastParams("/invoice/issue/v2");
        assertEquals("示例科技有限公司", sent.get("invoHeader"));
        assertEquals("120", sent.get("amount"));
        // 120 is below 200, so the 10 fee is sent. The next test submits 250 and sends 0.
        assertEquals("10", sent.get("mailFee"));
        assertEquals("13800138000", sent.get("reciPhone"));

        ListView history = activity.findViewById(R.id.openInvoice_historyList);
        // On success the screen switches to the history at once. The list fills only when
        // /invoice/list answers, hence the wait for one row.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.openInvoice_historyBg).getVisibility());
        assertTrue(TestBackend.idleUntil(() -> history.getAdapter().getCount() == 1));
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("示例科技有限公司", text(row, R.id.adapter_invoiceHistory_name));
        assertEquals("120元", text(row, R.id.adapter_invoiceHistory_feeNum));
        assertEquals("处理中", text(row, R.id.adapter_invoiceHistory_stateText));
    }

    @Test
    public void formIsCheckedBeforeSendingAndTheBackendsRefusalIsShown() {
        Act_OpenInvoice activity = openInvoiceFromTrips();
        // Each submit reports the first unmet check, in this order: an empty header, then the 50
        // minimum (49.9 fails), then the recipient fields, where a 7-digit phone fails.
        submit(activity);
        assertEquals("请输入发票抬头", ShadowToast.getTextOfLatestToast());

        fill(activity, R.id.openInvoice_headerEdit, "示例科技有限公司");
        fill(activity, R.id.openInvoice_amountEdit, "49.9");
        submit(activity);
        assertEquals("开票金额不能低于50元", ShadowToast.getTextOfLatestToast());

        fill(activity, R.id.openInvoice_amountEdit, "250");
        fill(activity, R.id.openInvoice_nameEdit, "王小明");
        fill(activity, R.id.openInvoice_phoneEdit, "1380013");
        fill(activity, R.id.openInvoice_addressEdit, "深圳市福田区深南大道1号");
        submit(activity);
        assertEquals("请填写正确的收件信息", ShadowToast.getTextOfLatestToast());
        // None of the failed checks reached the backend, so no issue request was recorded.
        assertNull(TestBackend.get().lastParams("/invoice/issue/v2"));

        // no paid trips: the backend refuses; from 200 on the invoice is posted free
        fill(activity, R.id.openInvoice_phoneEdit, "13800138000");
        // With a valid phone the form goes out. 250 is at least 200, so mailFee is 0. With no paid
        // trip added in this test, the backend refuses the amount.
        submit(activity);
        assertTrue(TestBackend.idleUntil(() -> "开票金额超过可开票金额".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", TestBackend.get().lastParams("/invoice/issue/v2").get("mailFee"));
        // After the refusal the form stays in view so it can be corrected.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.openInvoice_formBg).getVisibility());
    }

    @Test
    public void historyListsTheInvoicesAndARowOpensItsDetail() {
        // Seeds one invoice of user 10001 directly into the state; status 1 and invoiceType 1
        // drive the texts checked below.
        JsonObject state = TestBackend.get().state();
        synchronized (state) {
            JsonObject invoice = new JsonObject();
            invoice.addProperty("userId", "10001");
            invoice.addProperty("sn", 4001);
            invoice.addProperty("invoHeader", "王小明");
            invoice.addProperty("amount", 88.5);
            invoice.addProperty("mailFee", 10);
            invoice.addProperty("invoiceType", 1);
            invoice.addProperty("reciName", "王小明");
            invoice.addProperty("reciPhone", "13800138000");
            invoice.addProperty("reciAddr", "深圳市福田区深南大道1号");
            invoice.addProperty("express", "顺丰");
            invoice.addProperty("expressNum", "SF1000");
            invoice.addProperty("requestTime", "2024-06-01 10:00:00");
            invoice.addProperty("status", 1);
            state.getAsJsonArray("invoices").add(invoice);
        }
        Act_OpenInvoice activity = openInvoiceFromTrips();
        // On the invoice screen the title-right button opens the history, hiding the form and
        // asking /invoice/list for this user's invoices.
        activity.findViewById(R.id.titleBar_right).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.openInvoice_formBg).getVisibility());
        ListView history = activity.findViewById(R.id.openInvoice_historyList);
        assertTrue(TestBackend.idleUntil(() -> history.getAdapter().getCount() == 1));
        assertEquals("10001", TestBackend.get().lastParams("/invoice/list").get("userId"));
        assertEquals("已开票", text(history.getAdapter().getView(0, null, history), R.id.adapter_invoiceHistory_stateText));

        // Clicks position 0 with a freshly built row, so the list's listener starts the detail
        // page for the seeded invoice.
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_InvoiceHistoryDetail.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent, so the detail page gets the invoice the list passed.
        Act_InvoiceHistoryDetail detail = Robolectric.buildActivity(Act_InvoiceHistoryDetail.class, next).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("王小明", text(root, R.id.invoiceHistoryDetail_header));
        assertEquals("88.5元", text(root, R.id.invoiceHistoryDetail_amount));
        // invoiceType 1 shows as a paper invoice, the amount 88.5 gains its unit suffix, and the
        // courier name and number are joined by a space.
        assertEquals("纸质发票", text(root, R.id.invoiceHistoryDetail_type));
        assertEquals("顺丰 SF1000", text(root, R.id.invoiceHistoryDetail_express));
        assertEquals("2024-06-01 10:00:00", text(root, R.id.invoiceHistoryDetail_requestTime));

        // back from the history returns to the form
        ((ViewGroup) activity.findViewById(R.id.titleBar_title).getParent()).getChildAt(0).performClick();
        // The back arrow is taken as the first child of the title's parent. After it, both the
        // form and the title-right button are visible again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.openInvoice_formBg).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titleBar_right).getVisibility());
    }
}
