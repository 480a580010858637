/*
 * Drives the coupon screens under Robolectric against TestBackend's shared JSON state. Each test
 * edits that state under its lock, signs in, builds the activity, then reads rows back through the
 * list's wrapped adapter. The usable list is checked under each expiry filter and after a code is
 * exchanged, and the exchange dialog's refusals are checked. A used coupon is followed from the
 * usable list into the history screen. Helpers turn rows into name lists, read a row's stamp image
 * and format dates relative to the run day, so the added coupon expires three days after whatever
 * day the test runs.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.ui.activity.Act_CouponList;
import com.melvavex.yycarrental.ui.activity.Act_CouponListHistory;
import com.melvavex.yycarrental.ui.activity.Act_WebView;
import com.melvavex.yycarrental.ui.dialog.ExchangeCouponDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** My coupons with the expiry filter, exchanging a code, and the used or expired coupons. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Before
    public void setUp() {
        // TestBackend.fresh runs before every test; the row counts below assume the seed user then
        // holds the 8.5折 discount and the 10元 voucher.
        TestBackend.fresh();
    }

    @Test
    public void couponsAreFilteredByExpiryAndAnExchangedCodeJoinsThem() {
        // State edits hold the state object's lock. The added coupon's validDate is day(3), so it
        // falls inside the one-week window on any run date.
        synchronized (TestBackend.get().state()) {
            coupons().add(JsonParser.parseString("{\"couponId\": 3004, \"couponType\": 1, \"name\": \"三日内到期券\","
                    + " \"amount\": 3, \"lowAmount\": 0, \"city\": \"\", \"carModel\": \"\", \"validStartDate\": \"2024-01-01\","
                    + " \"validDate\": \"" + day(3) + "\", \"used\": false}"));
        }
        TestBackend.signIn("13800138000");
        Act_CouponList screen = Robolectric.buildActivity(Act_CouponList.class).setup().get();
        ListView list = ((SwipeRefreshListView) screen.findViewById(R.id.couponContent_listView)).getListView();
        // Rows arrive asynchronously, so the test waits for three rows before reading their order.
        assertTrue(TestBackend.idleUntil(() -> names(list).size() == 3));
        assertEquals(List.of("三日内到期券", "8.5折折扣券", "10元代金券"), names(list));
        // Position 2 is the 10元 voucher; passing a null convertView inflates a fresh row to read.
        View voucher = rows(list).getView(2, null, list);
        assertEquals("10", text(voucher, R.id.adapter_couponList_moneyNum));
        assertEquals("满20元可用", text(voucher, R.id.adapter_couponList_leftConditionText));
        assertEquals("2024-01-01至2099-12-31", text(voucher, R.id.adapter_couponList_validDate));
        assertEquals("全国通用、不限车型", text(rows(list).getView(0, null, list), R.id.adapter_couponList_conditionText));
        // With no filter picked, the list request carries no previousDate, so expiry does not
        // narrow the list.
        assertFalse(TestBackend.get().lastParams("/coupon/usable/list/v2").containsKey("previousDate"));

        // Filter row 1 sends the window day(0) to day(7); the added coupon's day(3) lies inside it
        // and the long-dated seed coupons do not.
        pickFilter(screen, 1);
        assertTrue(TestBackend.idleUntil(() -> names(list).equals(List.of("三日内到期券"))));
        Map<String, String> sent = TestBackend.get().lastParams("/coupon/usable/list/v2");
        assertEquals(day(0), sent.get("previousDate"));
        assertEquals(day(7), sent.get("laterDate"));
        assertEquals("一周内到期", text(screen, R.id.couponList_dropDownText));

        // Filter row 2 leaves no coupon, so the visible empty-state view is what the test waits on
        // instead of a row count.
        pickFilter(screen, 2);
        assertTrue(TestBackend.idleUntil(() ->
                screen.findViewById(R.id.emptyhelper_containerView).getVisibility() == View.VISIBLE));
        assertTrue(names(list).isEmpty());

        // Filter row 3 sends no laterDate and returns only the two seed coupons, leaving out the
        // three-day one.
        pickFilter(screen, 3);
        assertTrue(TestBackend.idleUntil(() -> names(list).equals(List.of("8.5折折扣券", "10元代金券"))));
        assertFalse(TestBackend.get().lastParams("/coupon/usable/list/v2").containsKey("laterDate"));

        // Back on row 0 all three show, so the exchanged coupon is expected to join them.
        pickFilter(screen, 0);
        assertTrue(TestBackend.idleUntil(() -> names(list).size() == 3));
        screen.findViewById(R.id.couponContent_exchangeCouponBtn).performClick();
        Dialog exchange = ShadowDialog.getLatestDialog();
        ((EditText) exchange.findViewById(R.id.exchangeCoupon_editText)).setText("yynew10");
        exchange.findViewById(R.id.exchangeCoupon_confirmBtn).performClick();
        // The dialog is already closed when the click returns, before the refreshed list arrives.
        assertFalse(exchange.isShowing());
        assertTrue(TestBackend.idleUntil(() -> names(list).contains("新人兑换券")));
        assertEquals("yynew10", TestBackend.get().lastParams("/coupon/exchange").get("couponCode"));

        // The title bar's right button opens Act_WebView on the help page under the backend's base
        // URL.
        screen.findViewById(R.id.titleBar_right).performClick();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Act_WebView.class.getName(), help.getComponent().getClassName());
        assertEquals(TestBackend.get().baseUrl() + "/pages/couponHelp.html", help.getStringExtra("key_url"));
    }

    @Test
    public void exchangeRefusesAnEmptyCodeAndShowsTheBackendsAnswerForAnUnknownOne() {
        TestBackend.signIn("13800138000");
        Act_CouponList screen = Robolectric.buildActivity(Act_CouponList.class).setup().get();
        ListView list = ((SwipeRefreshListView) screen.findViewById(R.id.couponContent_listView)).getListView();
        // Only the two seed coupons exist in this test.
        assertTrue(TestBackend.idleUntil(() -> names(list).size() == 2));

        screen.findViewById(R.id.couponContent_exchangeCouponBtn).performClick();
        Dialog exchange = ShadowDialog.getLatestDialog();
        assertTrue(exchange instanceof ExchangeCouponDialog);
        ((EditText) exchange.findViewById(R.id.exchangeCoupon_editText)).setText("   ");
        exchange.findViewById(R.id.exchangeCoupon_confirmBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> "兑换码不能为空".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(exchange.isShowing());
        // A null lastParams is taken to mean the endpoint was never called.
        assertNull(TestBackend.get().lastParams("/coupon/exchange"));

        ((EditText) exchange.findViewById(R.id.exchangeCoupon_editText)).setText("NOSUCHCODE");
        // An unknown code does reach the backend; its refusal text comes back as a toast and the
        // list keeps its two rows.
        exchange.findViewById(R.id.exchangeCoupon_confirmBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("NOSUCHCODE", TestBackend.get().lastParams("/coupon/exchange").get("couponCode"));
        assertEquals(2, names(list).size());
    }

    @Test
    public void historyListsUsedAndExpiredCouponsWithTheirStamps() {
        synchronized (TestBackend.get().state()) {
            // Marks the first seed coupon used, which takes it off the usable list and onto the
            // history list.
            coupons().get(0).getAsJsonObject().addProperty("used", true);
        }
        TestBackend.signIn("13800138000");
        Act_CouponList screen = Robolectric.buildActivity(Act_CouponList.class).setup().get();
        ListView usable = ((SwipeRefreshListView) screen.findViewById(R.id.couponContent_listView)).getListView();
        assertTrue(TestBackend.idleUntil(() -> names(usable).equals(List.of("8.5折折扣券"))));
        screen.findViewById(R.id.couponContent_historyCouponBtn).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_CouponListHistory.class.getName(), open.getComponent().getClassName());

        // The history screen is built from the very intent the button started, so whatever extras
        // it carries reach the screen.
        Act_CouponListHistory history = Robolectric.buildActivity(Act_CouponListHistory.class, open).setup().get();
        ListView list = ((SwipeRefreshListView) history.findViewById(R.id.couponListHistory_listView)).getListView();
        assertTrue(TestBackend.idleUntil(() -> names(list).size() == 2));
        assertEquals(List.of("5元代金券", "10元代金券"), names(list));
        // Row 0 must carry the expired stamp and row 1 the used stamp; stamp also asserts each is
        // visible.
        assertEquals(R.mipmap.coupon_overtime_img, stamp(rows(list).getView(0, null, list)));
        assertEquals(R.mipmap.coupon_used_img, stamp(rows(list).getView(1, null, list)));
    }

    // ------------------------------------------------------------------ helpers

    private static JsonArray coupons() {
        // The first users entry is the seed account; callers hold the state lock while changing
        // what this returns.
        JsonObject user = TestBackend.get().state().getAsJsonArray("users").get(0).getAsJsonObject();
        return user.getAsJsonArray("coupons");
    }

    /** Opens the expiry menu and picks a row, as a touch would. */
    private static void pickFilter(Act_CouponList screen, int position) {
        screen.findViewById(R.id.couponList_dropDownBtn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.couponList_dropDown_popuView).getVisibility());
        ListView menu = screen.findViewById(R.id.couponList_dropDown_listView);
        // performItemClick gets the row view and passes the position as both position and id, so
        // the screen's listener sees what a touch on that row gives; the menu must close
        // afterwards.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        assertEquals(View.GONE, screen.findViewById(R.id.couponList_dropDown_popuView).getVisibility());
    }

    private static ListAdapter rows(ListView list) {
        // The ListView wraps its row adapter in a HeaderViewListAdapter; unwrapping keeps header
        // and footer rows out of counts and positions.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            // Inflates every row afresh and reads its name field, giving the names from top to
            // bottom.
            names.add(text(rows(list).getView(i, null, list), R.id.adapter_couponList_name));
        }
        return names;
    }

    private static int stamp(View row) {
        ImageView stamp = row.findViewById(R.id.adapter_couponList_stateImg);
        assertEquals(View.VISIBLE, stamp.getVisibility());
        // Returns the resource id the stamp drawable was created from, so tests compare mipmap
        // ids, not bitmaps.
        return shadowOf(stamp.getDrawable()).getCreatedFromResId();
    }

    private static String day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries over month and year ends, so day(7) on the 28th of a 31-day month
        // gives the 4th of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        // A fixed locale keeps the digits and pattern the same whatever the JVM's default locale
        // is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }
}
