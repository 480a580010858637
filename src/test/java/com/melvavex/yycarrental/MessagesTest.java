/*
 * Drives the message centre, activity centre, main-screen drawer and web view screens under
 * Robolectric against TestBackend, which setUp resets and tests then edit through its shared state
 * object while holding its lock. Each test builds an activity and waits with TestBackend.idleUntil
 * until the asynchronous loads reach the list adapters. It then checks rows, started intents,
 * toasts, dialogs and the parameters the backend last received for an endpoint. The helpers unwrap
 * SwipeRefreshListView to its ListView and account for the header row that the adapter wraps
 * around the data.
 */
package com.melvavex.yycarrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.ui.activity.Act_ActivityCenterList;
import com.melvavex.yycarrental.ui.activity.Act_Login;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_MsgCenter;
import com.melvavex.yycarrental.ui.activity.Act_Recharge;
import com.melvavex.yycarrental.ui.activity.Act_WebView;
import com.melvavex.yycarrental.utils.Constant;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Message centre, activity centre, the invite page and sharing a page's link. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        // Resets the backend so that state edits and sign-ins from one test do not carry into the
        // next.
        TestBackend.fresh();
    }

    private static ListView listOf(android.app.Activity activity, int id) {
        // The screen's list id points to the swipe-refresh wrapper, so the inner ListView is
        // reached through it.
        return ((SwipeRefreshListView) activity.findViewById(id)).getListView();
    }

    private static int items(ListView list) {
        // Counts only the data rows, because the adapter is a HeaderViewListAdapter whose own
        // count would include the header; the cast assumes the list has a header or footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so it
        // works before layout; positions include the header, so data row n sits at position n.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static String loadedUrl(android.app.Activity webScreen) {
        // Reads back the last URL that the Robolectric shadow recorded for the screen's WebView.
        return shadowOf((WebView) webScreen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void messageCentreListsMessagesAndReloadsOnEveryStart() {
        TestBackend.signIn("13800138000");
        // The state is changed under its lock because the backend reads the same object while it
        // serves requests.
        synchronized (TestBackend.get().state()) {
            // Changes the content of messages[0] for user 10001; the checks below find it in row
            // 2, so that entry is the second one listed.
            TestBackend.user("10001").getAsJsonArray("messages").get(0).getAsJsonObject().addProperty("content", "周末package套餐已上线");
        }
        ActivityController<Act_MsgCenter> controller = Robolectric.buildActivity(Act_MsgCenter.class).setup();
        ListView list = listOf(controller.get(), R.id.msgCenter_listView);
        // position 0 is the list's empty header; the newest message comes first
        assertTrue(TestBackend.idleUntil(() -> items(list) == 2));
        assertEquals("违章提醒", rowText(list, 1, R.id.adapter_msgCenter_title));
        assertEquals("您有一条新的违章记录，请及时处理", rowText(list, 1, R.id.adapter_msgCenter_content));
        assertEquals("2024-05-03 09:00:00", rowText(list, 1, R.id.adapter_msgCenter_time));
        // The read marker shows on the first row and is gone on the second, so the first message
        // starts unread.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.adapter_msgCenter_isreadImg).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.adapter_msgCenter_isreadImg).getVisibility());
        assertEquals("周末package套餐已上线", rowText(list, 2, R.id.adapter_msgCenter_content));
        // The list request carries the signed-in user's id.
        assertEquals("10001", TestBackend.get().lastParams("/message/list").get("userId"));

        // back on the screen: the list is fetched again and the message now reads as read
        controller.pause().stop().restart().resume(); // restart() runs onStart too
        // Both conditions are polled together: checking only the count could pass on the stale
        // list before the reload replaces it.
        assertTrue(TestBackend.idleUntil(() -> items(list) == 2
                && row(list, 1).findViewById(R.id.adapter_msgCenter_isreadImg).getVisibility() == View.GONE));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        TestBackend.signIn("13800138000");
        JsonObject user = TestBackend.user("10001");
        synchronized (TestBackend.get().state()) {
            for (int i = 0; i < 9; i++) {
                // Together with the two seeded messages this makes eleven, one more than the first
                // page holds, so a second page exists.
                user.getAsJsonArray("messages").add(user.getAsJsonArray("messages").get(0).deepCopy());
            }
        }
        Act_MsgCenter centre = Robolectric.buildActivity(Act_MsgCenter.class).setup().get();
        // The first page fills with ten rows.
        assertTrue(TestBackend.idleUntil(() -> items(listOf(centre, R.id.msgCenter_listView)) == 10));

        synchronized (TestBackend.get().state()) {
            // With the stored userId changed, the backend no longer finds user 10001, so the next
            // request fails with the invalid-user toast.
            user.addProperty("userId", "gone");
        }
        // Calls the load-more callback directly instead of scrolling the list.
        centre.onLoadMoreData();
        assertTrue(TestBackend.idleUntil(() -> "用户信息已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (TestBackend.get().state()) {
            // Restores the id so that the retry succeeds.
            user.addProperty("userId", "10001");
        }
        centre.onLoadMoreData();
        // Eleven rows means the last message was appended to the ten already shown, not swapped in
        // as a new page.
        assertTrue(TestBackend.idleUntil(() -> items(listOf(centre, R.id.msgCenter_listView)) == 11));
        // pageNo 2 on the retry shows that the failed attempt did not advance the page counter.
        assertEquals("2", TestBackend.get().lastParams("/message/list").get("pageNo"));
    }

    @Test
    public void activityCentreListsTheCitysActivitiesAndOpensTheirPages() {
        // The activity centre sends this static field as gdCode; it is set before the screen is
        // built so the first load uses it.
        Constant.Switch_AreaCode = "440300";
        Act_ActivityCenterList activity = Robolectric.buildActivity(Act_ActivityCenterList.class).setup().get();
        ListView list = listOf(activity, R.id.activityCenter_listView);
        // Two activities are seeded for this area code.
        assertTrue(TestBackend.idleUntil(() -> items(list) == 2));
        assertEquals("440300", TestBackend.get().lastParams("/activeCenter/list").get("gdCode"));

        // Position 1 is the first data row past the header, and the id passed equals the position.
        list.performItemClick(row(list, 1), 1, 1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_WebView.class.getName(), web.getComponent().getClassName());
        // The first activity's page path is resolved against the backend's base URL.
        assertEquals(TestBackend.get().baseUrl() + "/pages/activity1.html", web.getStringExtra("key_url"));

        // androidUrl "4": the invite page
        list.performItemClick(row(list, 2), 2, 2);
        // Only the suffix is checked, so the host part of the URL does not matter here.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("key_url").endsWith("/pages/share/appShare.html"));
    }

    @Test
    public void rechargeActivityNeedsASignedInUser() {
        Constant.Switch_AreaCode = "440300";
        JsonObject state = TestBackend.get().state();
        synchronized (state) {
            // androidUrl "3" on the first activity selects the recharge path.
            state.getAsJsonArray("activities").get(0).getAsJsonObject().addProperty("androidUrl", "3");
        }
        Act_ActivityCenterList activity = Robolectric.buildActivity(Act_ActivityCenterList.class).setup().get();
        ListView list = listOf(activity, R.id.activityCenter_listView);
        assertTrue(TestBackend.idleUntil(() -> items(list) == 2));

        // No one is signed in yet, so the click leads to login instead of recharge.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(Act_Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestBackend.signIn("13800138000");
        // getNextStartedActivity takes intents off the queue one at a time, so this reads the
        // start caused by the second click.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(Act_Recharge.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawersInviteEntryOpensTheSharePage() {
        // The main screen is built without a sign-in.
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        main.findViewById(R.id.main_drawerMemu_recommonedBtn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Act_WebView.class.getName(), next.getComponent().getClassName());

        // Feeds the recorded intent into a real WebView screen to see which URL it loads.
        Act_WebView page = Robolectric.buildActivity(Act_WebView.class, next).setup().get();
        // The loaded URL has appType and formalVersion query parameters after the invite page
        // path.
        assertEquals(TestBackend.get().baseUrl() + "/pages/share/appShare.html?appType=2&formalVersion=1.0.0",
                loadedUrl(page));
    }

    @Test
    public void aPageSharesItsLinkThroughTheShareBoard() {
        Act_WebView page = Robolectric.buildActivity(Act_WebView.class,
                new Intent().putExtra("key_url", TestBackend.get().baseUrl() + "/pages/share/appShare.html")).setup().get();
        // The screen registers itself as the page's JavaScript interface under the name
        // JSInterface, so the test calls the bridge method the way page script would.
        Act_WebView bridge = (Act_WebView) shadowOf((WebView) page.findViewById(R.id.webView))
                .getJavascriptInterface("JSInterface");

        // Type 5 with a JSON payload of title, description and url opens the share board.
        bridge.activityToNativePageAndJsonString(5, "{\"title\":\"示例租车\",\"descr\":\"新人送券\",\"url\":\"https://share.example/a\"}");
        // The dialog appears asynchronously, so the test polls for it.
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());

        // the share stand-in answers cancelled unless a test sets success
        board.findViewById(R.id.shareBoard_smsBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> "您已取消操作".equals(ShadowToast.getTextOfLatestToast())));
        // Sets the static flag so that the next share reports success; the finally block clears it
        // so later tests get the default.
        UMShareAPI.setShareSucceedsForTest(true);
        try {
            board.findViewById(R.id.shareBoard_wbBtn).performClick();
            assertTrue(TestBackend.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            UMShareAPI.setShareSucceedsForTest(false);
        }

        // WeChat is not installed on this device
        board.findViewById(R.id.shareBoard_wxBtn).performClick();
        // Asserted without idling, so this toast is raised synchronously by the click.
        assertEquals("您没有微信客户端，暂无法分享", ShadowToast.getTextOfLatestToast());

        // a share without a link is refused
        ShadowToast.reset();
        // Same payload without a url field.
        bridge.activityToNativePageAndJsonString(5, "{\"title\":\"示例租车\",\"descr\":\"新人送券\"}");
        assertTrue(TestBackend.idleUntil(() -> "获取分享内容失败".equals(ShadowToast.getTextOfLatestToast())));
    }
}
