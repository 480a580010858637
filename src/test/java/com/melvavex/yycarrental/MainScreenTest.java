/*
 * Robolectric tests for Act_Main, run against an in-process TestBackend whose JSON state each test
 * edits before it starts the screen or comes back to it. Most tests follow the same steps: seed
 * the state (sign-in, user fields, a location fix), build the activity with start(), wait with
 * TestBackend.idleUntil until background loads reach the views, then tap a view and check the
 * Intent that was started. The app and controller fields are shared by the helpers, and comeBack
 * and newIntent act on whichever activity start() built last. The started-activity queue is
 * drained before each tap, so nextStarted sees only the Intent that tap produced.
 */
package com.melvavex.yycarrental;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvavex.yycarrental.network.URLConstant;
import com.melvavex.yycarrental.ui.activity.Act_CallingCarSetting;
import com.melvavex.yycarrental.ui.activity.Act_Deposit;
import com.melvavex.yycarrental.ui.activity.Act_LeaseDetail;
import com.melvavex.yycarrental.ui.activity.Act_LeaseWaitPay;
import com.melvavex.yycarrental.ui.activity.Act_Login;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_RealNameAuth;
import com.melvavex.yycarrental.ui.activity.Act_Recharge;
import com.melvavex.yycarrental.ui.activity.Act_WaitPaymentFee;
import com.melvavex.yycarrental.ui.activity.Act_WebView;
import com.melvavex.yycarrental.ui.activity.Act_WebViewOther;
import com.melvavex.yycarrental.ui.dialog.AnnouncementImgDialog;
import com.melvavex.yycarrental.ui.dialog.MainActivityShowDialog;
import com.melvavex.yycarrental.ui.dialog.ShareBoardDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.MyUsePermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The main screen's own parts (Act_Main) and the background loads it hosts. */
@RunWith(RobolectricTestRunner.class)
// Umeng's classes (MobclickAgent, used on exit) come without the stack map frames the JVM's verifier needs;
// instrumenting them lets Robolectric write them.
@Config(shadows = TestGeocoder.class, instrumentedPackages = "com.umeng")
public class MainScreenTest {

    /**
     * The Robolectric application, used for permission grants, the queue of started activities and
     * the location system service.
     */
    private Application app;
    /**
     * The activity built by the latest start(); a second start() in the same test replaces it, and
     * later comeBack calls then drive the new one.
     */
    private ActivityController<Act_Main> controller;

    @Before
    public void setUp() {
        // Runs first, so each test edits the backend state that fresh() sets up rather than one
        // left over from another test.
        TestBackend.fresh();
        app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().storeYinsiShow();
        // Location is granted by default; the permission test revokes it for itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    // ------------------------------------------------------------------ city announcement

    @Test
    public void cityAnnouncementShowsBannerAndPictureThatOpensItsLink() {
        // The fix is seeded before start(), so the screen's first location is this one, and its
        // area code is what the announcement request sends.
        locateInShenzhen();
        Act_Main main = start();
        TextView banner = main.findViewById(R.id.main_drawerBody_announcement_content);
        // The banner is filled by a background load, so the test waits for the text instead of
        // asserting at once; contentEquals compares the CharSequence without converting it to a
        // String.
        assertTrue(TestBackend.idleUntil(() -> "深圳网点调整公告".contentEquals(banner.getText())));
        // lastParams gives the parameters of the latest request to that path; here it shows the
        // located area code reached the server.
        assertEquals("440300", TestBackend.get().lastParams("/remind/get").get("gdCode"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawerBody_announcementBg).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawerBody_announcement_rightArrow).getVisibility());

        // The picture opens by itself; closed, it opens again from the banner, and a tap on it opens its link.
        Dialog picture = shown(AnnouncementImgDialog.class);
        picture.findViewById(R.id.dialog_mainActivityShow_closeBtn).performClick();
        assertFalse(picture.isShowing());
        main.findViewById(R.id.main_drawerBody_announcementBg).performClick();
        picture = shown(AnnouncementImgDialog.class);
        // Drops Intents started by earlier steps, so nextStarted returns the one started by the
        // picture tap.
        drainStarted();
        picture.findViewById(R.id.dialog_mainActivityShow_img).performClick();
        Intent web = nextStarted();
        assertEquals(Act_WebView.class.getName(), web.getComponent().getClassName());
        assertEquals(URLConstant.BASE_URL + "/pages/notice.html", web.getStringExtra("key_url"));
        assertFalse(picture.isShowing());
    }

    @Test
    public void announcementWithoutPictureIsOnlyABanner() {
        // The edit is made under the state object's lock, as every state edit in this class is, so
        // it does not interleave with other code that holds the same lock.
        synchronized (TestBackend.get().state()) {
            // Removes pictureUrl from the first remind only, leaving its text in place.
            TestBackend.get().state().getAsJsonArray("reminds").get(0).getAsJsonObject().remove("pictureUrl");
        }
        locateInShenzhen();
        Act_Main main = start();
        TextView banner = main.findViewById(R.id.main_drawerBody_announcement_content);
        assertTrue(TestBackend.idleUntil(() -> "深圳网点调整公告".contentEquals(banner.getText())));
        // Without a picture the arrow stays hidden, and a tap on the banner opens no dialog.
        assertEquals(View.GONE, main.findViewById(R.id.main_drawerBody_announcement_rightArrow).getVisibility());
        main.findViewById(R.id.main_drawerBody_announcementBg).performClick();
        assertNull(shownOrNull(AnnouncementImgDialog.class));
    }

    // ------------------------------------------------------------------ daily activity pop-up

    @Test
    public void dailyActivityPopUpOpensItsPageAndComesOnlyOnceADay() {
        locateInShenzhen();
        start();
        // The pop-up depends on a location-based request, so its appearance is waited for.
        assertTrue(TestBackend.idleUntil(() -> shownOrNull(MainActivityShowDialog.class) != null));
        assertEquals("440300", TestBackend.get().lastParams("/activeCenter/mainShow").get("gdCode"));
        Dialog popUp = shown(MainActivityShowDialog.class);
        drainStarted();
        popUp.findViewById(R.id.dialog_mainActivityShow_img).performClick();
        Intent web = nextStarted();
        assertEquals(Act_WebView.class.getName(), web.getComponent().getClassName());
        assertEquals(URLConstant.BASE_URL + "/pages/activity1.html", web.getStringExtra("key_url"));
        assertFalse(popUp.isShowing());
        // Opening the pop-up stores today's date, and that stored date is what the second start
        // checks.
        assertTrue(CommonUtils.isToday(AccountManager.getInstance().getCurrentDate()));

        // Later the same day the main screen opens again: its first fix loads the rest but not the pop-up.
        Map<String, String> popUpAsked = TestBackend.get().lastParams("/activeCenter/mainShow");
        Map<String, String> phoneAsked = TestBackend.get().lastParams("/dict/phone");
        start();
        // Waiting for a new phone request shows the second screen has handled its first fix, so
        // the unchanged pop-up request below means the pop-up was really skipped.
        assertTrue(TestBackend.idleUntil(() -> TestBackend.get().lastParams("/dict/phone") != phoneAsked));
        assertSame(popUpAsked, TestBackend.get().lastParams("/activeCenter/mainShow"));
    }

    @Test
    public void activityPopUpCodesOpenRechargeOrLoginAndTheSharePage() {
        // With link code 3 a signed-out tap opens login and leaves the pop-up open; after sign-in
        // the same tap opens recharge and closes it.
        setActivityLink("3");
        locateInShenzhen();
        start();
        assertTrue(TestBackend.idleUntil(() -> shownOrNull(MainActivityShowDialog.class) != null));
        Dialog popUp = shown(MainActivityShowDialog.class);
        drainStarted();
        popUp.findViewById(R.id.dialog_mainActivityShow_img).performClick();
        assertEquals(Act_Login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(popUp.isShowing());
        // Sign-in happens while the pop-up is open, so the second tap shows the decision is made
        // at tap time.
        TestBackend.signIn("13800138000");
        popUp.findViewById(R.id.dialog_mainActivityShow_img).performClick();
        assertEquals(Act_Recharge.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(popUp.isShowing());

        // Overwrites the date stored by the first pop-up, so the next start does not treat the
        // pop-up as already shown today.
        AccountManager.getInstance().storeCurrentDate("");
        // Link code 4 opens the share page in Act_WebView.
        setActivityLink("4");
        start();
        assertTrue(TestBackend.idleUntil(() -> shownOrNull(MainActivityShowDialog.class) != null));
        popUp = shown(MainActivityShowDialog.class);
        drainStarted();
        popUp.findViewById(R.id.dialog_mainActivityShow_img).performClick();
        Intent web = nextStarted();
        assertEquals(Act_WebView.class.getName(), web.getComponent().getClassName());
        assertEquals(URLConstant.BASE_URL + "/pages/share/appShare.html", web.getStringExtra("key_url"));
    }

    // ------------------------------------------------------------------ status reminder bar

    @Test
    public void reminderBarLeadsToWhatTheUserStillHasToDo() {
        // No location is seeded here; the bar only depends on the account.
        Act_Main main = start();
        View bar = main.findViewById(R.id.main_drawerBody_user_remindBtn);
        TextView text = main.findViewById(R.id.userReminds_text);
        assertEquals("您尚未登录，请点击前往", text.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // assertTapOpens also returns the Intent, for tests that check its extras.
        assertTapOpens(bar, Act_Login.class);

        TestBackend.signIn("13900000001");
        // Each step changes one thing in the backend and then uses comeBack, because the bar is
        // checked only after the screen resumes.
        comeBack(() -> "您暂未进行实名认证，认证请点击前往".contentEquals(text.getText()));
        assertTapOpens(bar, Act_RealNameAuth.class);

        // This auth status value is the one the bar shows as still under review; it still leads to
        // the auth screen.
        changeUser("13900000001", user -> user.getAsJsonObject("authLicense").addProperty("status", 101));
        comeBack(() -> "您的认证信息正在审核中，请耐心等待".contentEquals(text.getText()));
        assertTapOpens(bar, Act_RealNameAuth.class);

        // This status moves the user past authentication, so the next missing step, the deposit,
        // is prompted.
        changeUser("13900000001", user -> user.getAsJsonObject("authLicense").addProperty("status", 199));
        comeBack(() -> "您尚未缴纳保证金，缴纳请点击前往".contentEquals(text.getText()));
        assertTapOpens(bar, Act_Deposit.class);

        // An extra fee with status 0 counts as unpaid; it is added together with a deposit so that
        // the deposit prompt no longer applies.
        JsonObject fee = new JsonObject();
        fee.addProperty("feeId", 9101);
        fee.addProperty("fee", 30);
        fee.addProperty("status", 0);
        changeUser("13900000001", user -> {
            user.addProperty("deposit", 500);
            user.getAsJsonArray("extFees").add(fee);
        });
        comeBack(() -> "您有待支付的费用，请尽快支付。".contentEquals(text.getText()));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTapOpens(bar, Act_WaitPaymentFee.class);

        // fee is the same object already stored in the user's extFees array, so setting its status
        // in place marks it paid; the lock is held by changeUser.
        changeUser("13900000001", user -> fee.addProperty("status", 1));
        // With nothing left to do the bar is hidden rather than showing an empty text.
        comeBack(() -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void tripBarOpensTheRunningOrderOrItsPayment() {
        // The order's userId 10001 is the id that the bridge test reports for this mobile, so the
        // order belongs to the signed-in user.
        TestBackend.signIn("13800138000");
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "500001");
        order.addProperty("userId", "10001");
        order.addProperty("carId", 1001);
        // Status 601 is shown as a running trip, and 603 below as an unpaid order.
        order.addProperty("status", 601);
        synchronized (TestBackend.get().state()) {
            TestBackend.get().state().getAsJsonArray("orders").add(order);
        }
        Act_Main main = start();
        View tripBar = main.findViewById(R.id.main_drawerBody_tour_remindsBtn);
        TextView text = main.findViewById(R.id.mainTourReminds_text);
        assertTrue(TestBackend.idleUntil(() -> tripBar.getVisibility() == View.VISIBLE));
        assertEquals("当前您有一个正在进行的行程。", text.getText().toString());
        // While the trip bar shows, the user reminder bar stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_drawerBody_user_remindBtn).getVisibility());
        Intent detail = assertTapOpens(tripBar, Act_LeaseDetail.class);
        assertEquals("500001", detail.getStringExtra("orderId"));

        synchronized (TestBackend.get().state()) {
            // The order object already in the backend's array is changed in place, under the lock.
            order.addProperty("status", 603);
        }
        comeBack(() -> "当前您有一个未支付的订单。".contentEquals(text.getText()));
        Intent pay = assertTapOpens(tripBar, Act_LeaseWaitPay.class);
        assertEquals("500001", pay.getStringExtra("orderId"));
        // The default -1 makes a missing entryflag extra fail the check.
        assertEquals(0, pay.getIntExtra("entryflag", -1));
    }

    // ------------------------------------------------------------------ side menu

    @Test
    public void sideMenuSummarisesTheRefreshedAccount() {
        TestBackend.signIn("13800138000");
        changeUser("13800138000", user -> user.addProperty("rechargeAmount", 200));
        Act_Main main = start();
        TextView balance = main.findViewById(R.id.main_drawerMemu_balanceNum);
        // The balance appears only after the account refresh, so the formatted value is waited
        // for.
        assertTrue(TestBackend.idleUntil(() -> "220.00".contentEquals(balance.getText())));
        main.findViewById(R.id.main_drawerBody_personCenterBtn).performClick();
        DrawerLayout drawer = main.findViewById(R.id.main_drawerLayout);
        // The drawer slides over several frames, so settle advances the clock before the open
        // state is checked.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.main_drawerMemu)));

        assertEquals("小明", ((TextView) main.findViewById(R.id.main_drawerMemu_nickName)).getText().toString());
        assertEquals("500.00", ((TextView) main.findViewById(R.id.main_drawerMemu_depositNum)).getText().toString());
        // The shadow records which resource the drawable came from, which identifies the
        // authenticated-state image.
        assertEquals(R.mipmap.main_authsuc_img, shadowOf(((ImageView) main.findViewById(R.id.main_drawerMemu_authStateImg))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.main_drawerMemu_loginBtn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawerMemu_infoBg).getVisibility());
        // Unread message, unpaid extra fee and an open violation light their dots; there is no update.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawerBody_newsCenterRedDot).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawerBody_personCenterRedDot).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawerMemu_walletRedDot).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawerMemu_peccancyRedDot).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_drawerMemu_settingRedDot).getVisibility());
        // The head image loads in the background, so the test waits until it is no longer the
        // default picture.
        assertTrue(TestBackend.idleUntil(() -> shadowOf(((ImageView) main.findViewById(R.id.main_drawerMemu_headImg))
                .getDrawable()).getCreatedFromResId() != R.mipmap.default_head_img));
    }

    @Test
    public void signedOutSideMenuOffersLoginAndSendsItsEntriesThere() {
        Act_Main main = start();
        main.findViewById(R.id.main_drawerBody_personCenterBtn).performClick();
        // The drawer is not settled here; only the views' visibility and text are checked, not the
        // slide.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawerMemu_loginBtn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_drawerMemu_infoBg).getVisibility());
        // A signed-out account shows the placeholder instead of balance and deposit.
        assertEquals("---", ((TextView) main.findViewById(R.id.main_drawerMemu_balanceNum)).getText().toString());
        assertEquals("---", ((TextView) main.findViewById(R.id.main_drawerMemu_depositNum)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.main_drawerBody_personCenterRedDot).getVisibility());
        assertTapOpens(main.findViewById(R.id.main_drawerMemu_loginBtn), Act_Login.class);
        assertTapOpens(main.findViewById(R.id.main_drawerMemu_balanceBtn), Act_Login.class);
        assertTapOpens(main.findViewById(R.id.main_drawerMemu_tourBtn), Act_Login.class);
    }

    // ------------------------------------------------------------------ customer service call

    @Test
    public void customerServiceDialsTheLocatedCitysPhone() {
        locateInShenzhen();
        Act_Main main = start();
        // The static flag turns true once the located city's phone has loaded; until then the
        // dialog could show a different number.
        assertTrue(TestBackend.idleUntil(() -> Constant.IS_GET_CUSTOMER_SERVICE_PHONE_SUC));
        assertEquals("440300", TestBackend.get().lastParams("/dict/phone").get("areaCode"));
        main.findViewById(R.id.main_drawerBody_customerServiceBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("客服电话：0755-80000000", shadowOf(dialog).getMessage().toString());
        drainStarted();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work left by the button click before the dial Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0755-80000000", dial.getDataString());
    }

    @Test
    public void withoutALocatedCityCustomerServiceOffersTheGlobalPhone() {
        Act_Main main = start();
        // With no location only the global parameters load, and their phone is the one offered.
        assertTrue(TestBackend.idleUntil(() -> Constant.IS_GLOBAL_SUC));
        // The drawer's own customer-service button opens the same dialog as the body button.
        main.findViewById(R.id.main_drawerMemu_customerServiceBtn).performClick();
        assertEquals("客服电话：400-800-0000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Another screen (the blocked-account dialog) sends the user back here to call.
        controller.newIntent(new Intent(app, Act_Main.class).putExtra("isCallPhone", true));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        assertEquals("客服电话：400-800-0000", shadowOf(again).getMessage().toString());
    }

    // ------------------------------------------------------------------ buy-car web tab

    @Test
    public void webTabLoadsTheBuyCarPageAndKeepsOnlyOwnPagesInPlace() {
        Act_Main main = start();
        WebView webView = main.findViewById(R.id.main_drawerBody_buyCar_webView);
        View webTab = main.findViewById(R.id.main_drawerBody_buyCar_totalBg);
        ViewGroup tabs = main.findViewById(R.id.main_drawerBody_selectTypeTabLayout);
        // The buy-car tab is the second child of the tab layout; the first is used below to leave
        // it.
        tabs.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, webTab.getVisibility());
        String page = URLConstant.BASE_URL + "/pages/buyCar/index.html";
        // Only the prefix is checked: the query carries appType=2 and a formalVersion value that
        // this test does not fix.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(page + "?appType=2&formalVersion="));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        String own = URLConstant.BASE_URL + "/pages/couponHelp.html";
        // A page under BASE_URL is loaded in the same web view and the call returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView, own));
        assertEquals(own, shadowOf(webView).getLastLoadedUrl());
        drainStarted();
        // replaceFirst swaps an http: prefix for https:, so this URL differs from own only in its
        // scheme, which is enough for it to be sent out.
        String otherScheme = URLConstant.BASE_URL.replaceFirst("^http:", "https:") + "/pages/couponHelp.html";
        for (String foreign : new String[]{"https://shop.example.com/car?id=1", otherScheme}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, foreign));
            Intent other = nextStarted();
            assertEquals(Act_WebViewOther.class.getName(), other.getComponent().getClassName());
            assertEquals(foreign, other.getStringExtra("key_url"));
        }
        // Foreign URLs open Act_WebViewOther and leave the web view on the last own page.
        assertEquals(own, shadowOf(webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:4008000000"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());

        // Until a load has finished the tab asks for the page again; afterwards it only shows it.
        tabs.getChildAt(0).performClick();
        assertEquals(View.GONE, webTab.getVisibility());
        tabs.getChildAt(1).performClick();
        // No load has finished yet, so coming back to the tab loads the buy-car page again.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(page));
        // Marks a load as finished; from here on switching tabs only shows the page.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Moves the web view to an own page; the tab switches that follow must not replace it.
        client.shouldOverrideUrlLoading(webView, own);
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        assertEquals(own, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webTab.getVisibility());
    }

    @Test
    public void webTabPageReachesNativeScreensThroughTheBridge() {
        Act_Main main = start();
        WebView webView = main.findViewById(R.id.main_drawerBody_buyCar_webView);
        // The object registered as JSInterface is the activity itself, so bridge calls reach
        // Act_Main's methods directly.
        Act_Main bridge = (Act_Main) shadowOf(webView).getJavascriptInterface("JSInterface");
        // Signed out, both fields are empty; the check matches the exact string, spaces included.
        assertEquals("{\"userId\": \"\",\"inviteCode\": \"\"}", bridge.getUserInfo());
        drainStarted();
        // Codes 3 and 6 need an account, so signed out they both open login.
        bridge.activityToNativePageAndJsonString(3, "");
        assertEquals(Act_Login.class.getName(), nextStarted().getComponent().getClassName());
        bridge.activityToNativePageAndJsonString(6, "");
        assertEquals(Act_Login.class.getName(), nextStarted().getComponent().getClassName());
        // Code 4 opens the share page in Act_WebViewOther, unlike the pop-up, which uses
        // Act_WebView.
        bridge.activityToNativePageAndJsonString(4, "");
        Intent share = nextStarted();
        assertEquals(Act_WebViewOther.class.getName(), share.getComponent().getClassName());
        assertEquals(URLConstant.BASE_URL + "/pages/share/appShare.html", share.getStringExtra("key_url"));
        bridge.openNewPage("https://shop.example.com/store/7");
        assertEquals("https://shop.example.com/store/7", nextStarted().getStringExtra("key_url"));

        // An empty descr makes the share fail with a toast; with descr filled in, the share board
        // opens.
        bridge.activityToNativePageAndJsonString(5, "{\"title\":\"商盟\",\"descr\":\"\",\"url\":\"https://x.example\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取分享内容失败", ShadowToast.getTextOfLatestToast());
        bridge.activityToNativePageAndJsonString(5, "{\"title\":\"商盟\",\"descr\":\"买车\",\"url\":\"https://x.example\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shownOrNull(ShareBoardDialog.class));

        TestBackend.signIn("13800138000");
        // Signed in, the same call returns the user's id and invite code, in a JSON string written
        // without spaces.
        assertEquals("{\"userId\":\"10001\",\"inviteCode\":\"YY10001\"}", bridge.getUserInfo());
        bridge.activityToNativePageAndJsonString(3, "");
        assertEquals(Act_Recharge.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void webTabShowsTheFailurePanelAndRetries() {
        Act_Main main = start();
        WebView webView = main.findViewById(R.id.main_drawerBody_buyCar_webView);
        ((ViewGroup) main.findViewById(R.id.main_drawerBody_selectTypeTabLayout)).getChildAt(1).performClick();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Reports a host-lookup failure for the page's own URL as a main-frame request; the panel
        // is checked only after onPageFinished has also run.
        client.onReceivedError(webView, mainFrameRequest(shadowOf(webView).getLastLoadedUrl()), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        View failed = main.findViewById(R.id.main_drawerBody_buyCar_loadFailedBg);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        main.findViewById(R.id.main_drawerBody_buyCar_refreshBtn).performClick();
        // The refresh button reloads once and swaps the visibility of the panel and the web view
        // back.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    // ------------------------------------------------------------------ exit

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Act_Main main = start();
        // The first back closes the map guide shown on a first start.
        assertTrue(TestBackend.idleUntil(() -> hasGuide(main)));
        pressBack(main);
        assertFalse(hasGuide(main));
        // The back press used to close the guide shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        pressBack(main);
        // The second back only warns; the screen keeps running.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The current security manager is kept and put back in finally, so other tests run without
        // the blocker.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitBlocker());
        try {
            pressBack(main);
            // Reached only if the third back did not call System.exit.
            fail("the app did not exit");
        } catch (ExitBlocker.Exit exit) {
            assertEquals(0, exit.status);
        } finally {
            System.setSecurityManager(before);
        }
        // The screen is finishing even though its exit call was cut short by the blocker.
        assertTrue(main.isFinishing());
    }

    // ------------------------------------------------------------------ background jobs

    @Test
    public void globalParamsAndLocatedAreaAreLoadedAndReported() {
        TestBackend.signIn("13800138000");
        locateInShenzhen();
        start();
        // Both the global parameters and the stored area code are loaded in the background, so the
        // test waits for both.
        assertTrue(TestBackend.idleUntil(() -> Constant.IS_GLOBAL_SUC
                && "440300".equals(AccountManager.getInstance().getUserLocationAreaCode())));
        // These static constants hold the values served by the backend's global parameters.
        assertEquals(15, Constant.ORDER_CANCEL_MINUTE_INT);
        assertEquals(3000f, Constant.CAR_SEARCH_RANGE, 0f);
        assertEquals("400-800-0000", Constant.CUSTOMER_SERVICE_PHONE);
        assertEquals("50", Constant.LOW_INVOICE_AMOUNT);
        assertEquals("200", Constant.FREE_EXPRESS_LOW_INVOICE_AMOUNT);
        assertEquals("10", Constant.INVOICE_EXPRESS_FEE);
        assertEquals(URLConstant.BASE_URL + "/apk/melvaVex.apk", Constant.ANDROID_DOWNLOAD_URL);
        // The located area is reported to the server, and the backend stores it on the user's
        // record.
        assertEquals("440300", TestBackend.get().lastParams("/account/location/update").get("areaCode"));
        synchronized (TestBackend.get().state()) {
            // Read under the lock, like every edit made to the state.
            assertEquals("440300", user("13800138000").get("areaCode").getAsString());
        }

        // Loaded once: coming back to the screen refreshes the user and the call, not the parameters.
        Map<String, String> paramsAsked = TestBackend.get().lastParams("/dict/globalParam");
        Map<String, String> callAsked = TestBackend.get().lastParams("/call/car/get");
        // A new /call/car/get request object shows the resume has been handled before the
        // parameter request is compared.
        comeBack(() -> TestBackend.get().lastParams("/call/car/get") != callAsked);
        assertSame(paramsAsked, TestBackend.get().lastParams("/dict/globalParam"));
    }

    @Test
    public void missingLocationPermissionIsAskedForUnlessRefusedForGood() {
        // Denied with no rationale to show, the screen only tells the user to enable it in
        // settings.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        assertEquals("缺少定位权限，请到设置中开启", ShadowToast.getTextOfLatestToast());

        // With a rationale flagged for each location permission, the next start explains first,
        // and its positive button requests the whole group.
        for (String permission : MyUsePermission.Group.LOCATION) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        Act_Main main = start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // assertArrayEquals also checks order, so the request must list the group's permissions in
        // the same order.
        assertArrayEquals(MyUsePermission.Group.LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void callButtonShowsAnOngoingCallAndHandsItOn() {
        TestBackend.signIn("13800138000");
        JsonObject call = new JsonObject();
        call.addProperty("useCarTimeStr", "2099-01-01 09:00");
        call.addProperty("useCarAddressName", "市民中心");
        call.addProperty("areaCode", "440300");
        call.addProperty("status", 0);
        // A call with status 0 attached to the user turns the button's text white; once it is
        // removed the text goes back to textblack.
        changeUser("13800138000", user -> user.add("callCar", call));
        Act_Main main = start();
        TextView callText = main.findViewById(R.id.main_drawerBody_callingCarText);
        int white = ContextCompat.getColor(main, R.color.white);
        int black = ContextCompat.getColor(main, R.color.textblack);
        assertTrue(TestBackend.idleUntil(() -> callText.getCurrentTextColor() == white));
        Intent setting = assertTapOpens(main.findViewById(R.id.main_drawerBody_callingCarBtn), Act_CallingCarSetting.class);
        // With an ongoing call the settings screen gets it as an extra; without one the extra is
        // absent.
        assertNotNull(setting.getParcelableExtra("callingCarEntity"));

        changeUser("13800138000", user -> user.remove("callCar"));
        comeBack(() -> callText.getCurrentTextColor() == black);
        setting = assertTapOpens(main.findViewById(R.id.main_drawerBody_callingCarBtn), Act_CallingCarSetting.class);
        assertNull(setting.getParcelableExtra("callingCarEntity"));
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject user(String mobile) {
        for (JsonElement element : TestBackend.get().state().getAsJsonArray("users")) {
            if (mobile.equals(element.getAsJsonObject().get("mobile").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + mobile);
    }

    /**
     * Holds the lock for the whole change, so an edit of several fields is made all at once.
     */
    private static void changeUser(String mobile, Consumer<JsonObject> change) {
        synchronized (TestBackend.get().state()) {
            change.accept(user(mobile));
        }
    }

    /**
     * Sets the link code of the first activity entry, which is the one the pop-up shows.
     */
    private static void setActivityLink(String androidUrl) {
        synchronized (TestBackend.get().state()) {
            TestBackend.get().state().getAsJsonArray("activities").get(0).getAsJsonObject().addProperty("androidUrl", androidUrl);
        }
    }

    /** The user leaves the main screen for another and comes back: onRestart, onStart, onResume. */
    private void comeBack(BooleanSupplier shows) {
        // Needs start() to have been called first; the steps run on the activity that start()
        // built.
        controller.pause().stop().restart().resume();
        assertTrue(TestBackend.idleUntil(shows));
    }

    /**
     * Drains the queue first, so the check sees only the Intent from this tap and fails if no
     * screen or another screen was started.
     */
    private Intent assertTapOpens(View view, Class<?> screen) {
        drainStarted();
        view.performClick();
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A minimal GET request whose isForMainFrame is true, so the error counts as one for the
     * top-level page.
     */
    private static WebResourceRequest mainFrameRequest(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** Lets the drawer's slide run to its end (the SDK moves it on each frame). */
    private static void settle(DrawerLayout drawer) {
        // Fifty frames of 20 ms advance the clock by one second, and computeScroll on each frame
        // moves the drawer on; the final idle runs the callbacks posted along the way.
        for (int frame = 0; frame < 50; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressBack(Act_Main main) {
        // Calls onKeyDown directly with a back key-down event, without dispatching a full key
        // press.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static boolean hasGuide(Act_Main main) {
        // Searched from the decor view, so a guide attached anywhere in the window is found; null
        // once it has been removed.
        return main.getWindow().getDecorView().findViewById(R.id.guide_known_btn) != null;
    }

    /** Stops System.exit for the one call that the exit job makes, so the test run goes on. */
    private static final class ExitBlocker extends SecurityManager {
        /**
         * Carries the exit status up to the test's catch block.
         */
        static final class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                super("System.exit(" + status + ")");
                this.status = status;
            }
        }

        /**
         * These empty overrides allow every other permission check, including the call that puts
         * back the previous security manager.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing here stops System.exit before the JVM ends, and the exception travels back
            // to the test.
            throw new Exit(status);
        }
    }

    private void locateInShenzhen() {
        // Enables GPS and sets a last known fix stamped with the current time and 20 m accuracy,
        // for the screen to read when it asks for a location.
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private Act_Main start() {
        // setup() runs the activity through create, start and resume, and the result is kept for
        // comeBack and newIntent.
        controller = Robolectric.buildActivity(Act_Main.class).setup();
        return controller.get();
    }

    /**
     * Returns the last showing dialog of the type in the order they were shown, so a dialog left
     * from an earlier start that is no longer showing is skipped; null if none matches.
     */
    private static Dialog shownOrNull(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = dialog;
            }
        }
        return found;
    }

    /**
     * Fails with the dialog type's name when none is showing.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog dialog = shownOrNull(type);
        assertNotNull(type.getSimpleName() + " is not showing", dialog);
        return dialog;
    }

    private void drainStarted() {
        // Polls the queue until it is empty; each call removes one Intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
    }

    private Intent nextStarted() {
        // Takes the oldest Intent still queued and fails if nothing was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }
}
