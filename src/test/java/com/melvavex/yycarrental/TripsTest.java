/*
 * Robolectric tests drive the trip list, a finished trip's page and its fee breakdown against
 * TestBackend, which each test resets and signs in before running. Orders are seeded through
 * TestOrders, and any later change to the backend state is made while holding a lock on that state
 * object. Screens fill only after the backend answers, so assertions wait with idleUntil before
 * reading views. The helpers unwrap the list from its SwipeRefreshListView, count trips without
 * header and footer, and render a row at a list position where position 0 is the header.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvavex.yycarrental.ui.activity.Act_LeaseDetail;
import com.melvavex.yycarrental.ui.activity.Act_LeaseWaitPay;
import com.melvavex.yycarrental.ui.activity.Act_MyTourList;
import com.melvavex.yycarrental.ui.activity.Act_SeeMyTour;
import com.melvavex.yycarrental.ui.activity.Act_SeeTourDetail;
import com.melvavex.yycarrental.ui.activity.Act_WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The trip list, deleting a trip, a finished trip and its fees. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {
    /**
     * Set in setUp and used to build intents and to read popups shown anywhere in the application.
     */
    private Application app;

    @Before
    public void setUp() {
        // Reset comes first so the sign-in is kept and orders from earlier tests do not change the
        // row counts.
        TestBackend.fresh();
        TestBackend.signIn("13800138000");
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theTripListShowsTotalsAndOpensEachTripByItsState() {
        String done = TestOrders.paid(1001, null);
        String unpaid = TestOrders.returned(1002);
        // The stand-in books no car while a trip is unpaid: the unpaid one is set aside while the car is booked.
        setStatus(unpaid, 699);
        // Booking the in-use trip succeeds only because the unpaid trip sits at status 699 at this
        // moment.
        String inUse = TestOrders.inUse(1003);
        // Status 603 puts the trip back to the unpaid state that row 2 checks; 699 is the state
        // the list later shows as finished.
        setStatus(unpaid, 603);
        // Three trips are listed here in reverse order of creation: the in-use trip, then the
        // unpaid one, then the finished one.
        Act_MyTourList trips = openTrips(3);
        assertEquals("2", text(trips, R.id.myTourList_totalTimesNum)); // unpaid and done trips count
        assertEquals("0", text(trips, R.id.myTourList_totalkiloNum));
        // Row positions start at 1 because position 0 is the list header.
        ListView list = list(trips);
        assertEquals("租赁中", rowText(list, 1, R.id.adapter_myTourList_stateText));
        assertEquals("粤B34567", rowText(list, 1, R.id.adapter_myTourList_carLicensePlate));
        assertEquals("待支付", rowText(list, 2, R.id.adapter_myTourList_stateText));
        assertEquals("已完成", rowText(list, 3, R.id.adapter_myTourList_stateText));
        assertEquals("深圳市福田区市民中心停车场", rowText(list, 3, R.id.adapter_myTourList_returnCarPlace));

        // A finished trip opens its page with a plain start, while the in-use and unpaid trips
        // below are started for a result with their own request codes.
        list.performItemClick(null, 3, 0);
        Intent see = shadowOf(trips).getNextStartedActivity();
        assertEquals(Act_SeeMyTour.class.getName(), see.getComponent().getClassName());
        assertEquals(done, see.getStringExtra("orderId"));

        list.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult lease = shadowOf(trips).getNextStartedActivityForResult();
        assertEquals(Act_MyTourList.LeaseDetailed_RequestCode, lease.requestCode);
        assertEquals(Act_LeaseDetail.class.getName(), lease.intent.getComponent().getClassName());
        assertEquals(inUse, lease.intent.getStringExtra("orderId"));
        // The in-use trip and the unpaid trip each pass an entryflag of 1 with the order id.
        assertEquals(1, lease.intent.getIntExtra("entryflag", -1));

        list.performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult pay = shadowOf(trips).getNextStartedActivityForResult();
        assertEquals(Act_MyTourList.LeaseWaitPay_RequestCode, pay.requestCode);
        assertEquals(Act_LeaseWaitPay.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(unpaid, pay.intent.getStringExtra("orderId"));
        assertEquals(1, pay.intent.getIntExtra("entryflag", -1));

        // Back from paying (1047) the list is loaded again.
        setStatus(unpaid, 699);
        // Delivering the pay screen's result code makes the list reload, and the reload reads the
        // status set just above.
        shadowOf(trips).receiveResult(pay.intent, Act_MyTourList.LeaseWaitPay_ResultCode, null);
        // The count stays at 3, but row 2 now shows the finished state because the reload read
        // status 699.
        assertTrue(TestBackend.idleUntil(() -> rows(list) == 3 && "已完成".equals(rowText(list, 2, R.id.adapter_myTourList_stateText))));
    }

    @Test
    public void anEmptyListSaysSoAndARefusedOneShowsTheBackendsMessage() {
        // No orders are seeded in this test, so the first load returns nothing and the empty view
        // appears.
        Act_MyTourList trips = Robolectric.buildActivity(Act_MyTourList.class, new Intent(app, Act_MyTourList.class))
                .setup().get();
        View empty = trips.findViewById(R.id.emptyhelper_containerView);
        assertTrue(TestBackend.idleUntil(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(0, rows(list(trips)));
        assertEquals("0", text(trips, R.id.myTourList_totalTimesNum));

        synchronized (TestBackend.get().state()) {
            // Changing the signed-in user's userId makes the backend reject the next request with
            // its expired-session message.
            TestBackend.get().state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("userId", "gone");
        }
        // A second screen is built because the first one has already loaded before the change.
        Robolectric.buildActivity(Act_MyTourList.class, new Intent(app, Act_MyTourList.class)).setup();
        assertTrue(TestBackend.idleUntil(() -> "用户信息已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aLongPressedFinishedTripIsDeleted() {
        // The rows come out as the unpaid trip (1003), second (1002) and first (1001).
        String first = TestOrders.paid(1001, null);
        String second = TestOrders.paid(1002, null);
        String unpaid = TestOrders.returned(1003);
        Act_MyTourList trips = openTrips(3);
        ListView list = list(trips);

        // An unpaid trip offers no delete.
        longPress(list, 1);
        assertNull(shadowOf(app).getLatestPopupWindow());

        longPress(list, 2);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Clicking the popup's content view is the delete action, and the popup closes before the
        // backend answers.
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
        // The total drops from 3 to 2 once the delete answer has been applied.
        assertTrue(TestBackend.idleUntil(() -> "2".equals(text(trips, R.id.myTourList_totalTimesNum))));
        assertEquals(second, TestBackend.get().lastParams("/order/delete").get("orderId"));
        assertEquals(2, rows(list));
        assertEquals("待支付", rowText(list, 1, R.id.adapter_myTourList_stateText));
        assertEquals("粤B12345", rowText(list, 2, R.id.adapter_myTourList_carLicensePlate));

        // A trip the backend no longer has stays listed with its message.
        synchronized (TestBackend.get().state()) {
            // Removing the order from the backend makes the next delete fail while the row is
            // still listed.
            TestBackend.get().state().getAsJsonArray("orders").remove(TestOrders.order(first));
        }
        longPress(list, 2);
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        assertTrue(TestBackend.idleUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, rows(list));
        // String.valueOf makes the comparison independent of the entity's id type.
        assertEquals(unpaid, String.valueOf(item(list, 1).getOrderId()));
    }

    @Test
    public void aFinishedTripShowsItsCarTimesPlacesAndPaidAmount() {
        String orderId = TestOrders.paid(1001, null);
        JsonObject order;
        synchronized (TestBackend.get().state()) {
            // The copy is taken under the lock so the expected times are read from a stable
            // snapshot.
            order = TestOrders.order(orderId).deepCopy();
        }
        Act_SeeMyTour see = Robolectric.buildActivity(Act_SeeMyTour.class,
                new Intent(app, Act_SeeMyTour.class).putExtra("orderId", orderId)).setup().get();
        // Waiting on the plate ensures the answer has arrived before the other fields are read.
        assertTrue(TestBackend.idleUntil(() -> "粤B12345".equals(text(see, R.id.first_text))));
        assertEquals("奇瑞eQ1", text(see, R.id.second_text));
        assertEquals("两厢2座", text(see, R.id.third_text));
        assertEquals("分时", text(see, R.id.seeMyTour_orderRentTypeText));
        assertEquals(order.get("createTime").getAsString(), text(see, R.id.seeMyTour_orderTimeText));
        assertEquals(order.get("endTime").getAsString(), text(see, R.id.seeMyTour_returnCarTimeText));
        assertEquals("0公里", text(see, R.id.seeMyTour_useCarKiloText));
        // Trip 1001 has no coupon, so the paid amount is its full price of 10.00.
        assertEquals("10.00", text(see, R.id.seeMyTour_reallyPayNum));
        assertEquals("深圳市福田区市民中心停车场", text(see, R.id.getCarPlcaeText));
        assertEquals("深圳市福田区市民中心停车场", text(see, R.id.returnCarPlaceText));

        see.findViewById(R.id.titleBar_right).performClick();
        Intent photos = shadowOf(see).getNextStartedActivity();
        assertEquals(Act_WebView.class.getName(), photos.getComponent().getClassName());
        // The photos page receives the order id as a query parameter on its URL.
        assertTrue(photos.getStringExtra("key_url").endsWith("/pages/carImage.html?orderId=" + orderId));

        // An order the backend doesn't know shows its message.
        Robolectric.buildActivity(Act_SeeMyTour.class,
                new Intent(app, Act_SeeMyTour.class).putExtra("orderId", "1")).setup();
        assertTrue(TestBackend.idleUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theTripsFeeDetailsBreakTheBillDown() {
        String orderId = TestOrders.paid(1003, "3002"); // 15 元 minimum, 5 元 parking, 8.5折 coupon: 17 元 paid
        Act_SeeMyTour see = Robolectric.buildActivity(Act_SeeMyTour.class,
                new Intent(app, Act_SeeMyTour.class).putExtra("orderId", orderId)).setup().get();
        see.findViewById(R.id.seeMyTour_seeDetailBtn).performClick();
        Intent next = shadowOf(see).getNextStartedActivity();
        assertEquals(Act_SeeTourDetail.class.getName(), next.getComponent().getClassName());
        Act_SeeTourDetail detail = Robolectric.buildActivity(Act_SeeTourDetail.class, next).setup().get();

        // 实际支付 is also the layout's own title: wait for the pay mode, which only the answer sets.
        assertTrue(TestBackend.idleUntil(() -> "余额支付".equals(text(detail, R.id.seeTourDetail_payModeText))));
        assertEquals(orderId, TestBackend.get().lastParams("/order/v4/get").get("orderId"));
        assertEquals("实际支付", text(detail, R.id.seeTourDetail_realllyPayTitle));
        // 15.00 minimum plus 5.00 parking is 20.00, and 20.00 × 0.85 = 17.00 paid.
        assertEquals("17.00", text(detail, R.id.seeTourDetail_relallyPayNum));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.seeTourDetail_payTimeBg).getVisibility());
        assertEquals("15.00元", text(detail, R.id.seeTourDetail_time_lowPrice));
        assertEquals(View.GONE, detail.findViewById(R.id.seeTourDetail_time_priceDetailedBg).getVisibility());
        assertEquals("+5.00元", text(detail, R.id.seeTourDetail_backCarFee_price));
        // The coupon row shows 20.00 − 17.00 = 3.00 as a deduction.
        assertEquals("-3.00元", text(detail, R.id.seeTourDetail_couponFeeText));
        assertEquals(View.GONE, detail.findViewById(R.id.seeTourDetail_noCompensateBg).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.seeTourDetail_pkgFeeBg).getVisibility());

        detail.findViewById(R.id.titleBar_right).performClick();
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("key_url")
                .contains("/pages/billingRules.html"));

        // Two weekend packages: the package's price times two; a short trip saves nothing, so no 套餐抵扣 row.
        synchronized (TestBackend.get().state()) {
            // The balance is raised before the package order is created, whose bill is 300.
            TestBackend.user(TestOrders.USER_ID).addProperty("rechargeAmount", 400);
        }
        // The same intent is reused with a new orderId extra; the third argument adds the package
        // id and count to the order.
        next.putExtra("orderId", TestOrders.paid(1001, null, "&pkgId=2&pkgNum=2"));
        Act_SeeTourDetail pkg = Robolectric.buildActivity(Act_SeeTourDetail.class, next).setup().get();
        assertTrue(TestBackend.idleUntil(() -> "周末日租".equals(text(pkg, R.id.seeTourDetail_newPkg_Name))));
        // The unit price of 150 times a package count of 2 gives the 300.00 shown below it.
        assertEquals("(150元)×2", text(pkg, R.id.seeTourDetail_newPkg_unitPriceAndNum));
        assertEquals("300.00元", text(pkg, R.id.seeTourDetail_newPkg_pkgPrice));
        assertEquals(View.GONE, pkg.findViewById(R.id.seeTourDetail_pkgFeeBg).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private Act_MyTourList openTrips(int rows) {
        Act_MyTourList trips = Robolectric.buildActivity(Act_MyTourList.class, new Intent(app, Act_MyTourList.class))
                .setup().get();
        assertTrue(TestBackend.idleUntil(() -> rows(list(trips)) == rows));
        return trips;
    }

    private static void setStatus(String orderId, int status) {
        synchronized (TestBackend.get().state()) {
            // Only the stored status changes; open screens show it only after they reload.
            TestOrders.order(orderId).addProperty("status", status);
        }
    }

    private static ListView list(Act_MyTourList trips) {
        // The list view sits inside a SwipeRefreshListView, so it must be unwrapped before adapter
        // calls.
        return ((com.melvavex.yycarrental.customview.SwipeRefreshListView)
                trips.findViewById(R.id.myTourList_listView)).getListView();
    }

    /** Trips listed (header and footer left out). */
    private static int rows(ListView list) {
        // Counting the wrapped adapter leaves out the header and footer views that the outer
        // adapter adds.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static com.melvavex.yycarrental.entity.MyTourListEntity.Data.MyTourEntity item(ListView list, int position) {
        // getItemAtPosition goes through the header-aware adapter, so position 1 is the first
        // trip.
        return (com.melvavex.yycarrental.entity.MyTourListEntity.Data.MyTourEntity) list.getItemAtPosition(position);
    }

    /** A text of the row at that list position (1 = first trip, after the header), as the list draws it. */
    private static String rowText(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row from its current data, whether or
        // not the row is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What a long press on the row at that list position does: the list's long-click listener with the row. */
    private static void longPress(ListView list, int position) {
        // Running the main looper first lays out the rows so getChildAt can find one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Child views are indexed from the first visible position, not from the top of the data.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The listener returns true even for the unpaid row, which shows no popup.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0));
    }

}
