/*
 * Exercises the settings area and the screens it leads to under Robolectric, with TestBackend
 * recording request parameters and answering update checks from a JSON state the test can change.
 * Screens are either built directly or reached through openFromSetting, which clicks a Setting
 * row, takes the intent it started and launches the target with it. Asynchronous results are
 * awaited with TestBackend.idleUntil. Started intents are read with getNextStartedActivity, which
 * removes each intent from the queue, so a check sees only what came after the previous read. Web
 * screens are checked through the URL their WebView last loaded and the object registered as
 * "JSInterface".
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.melvavex.yycarrental.ui.activity.ActMessageSetActivity;
import com.melvavex.yycarrental.ui.activity.Act_AboutUs;
import com.melvavex.yycarrental.ui.activity.Act_FeedBack;
import com.melvavex.yycarrental.ui.activity.Act_Help;
import com.melvavex.yycarrental.ui.activity.Act_Login;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_Recharge;
import com.melvavex.yycarrental.ui.activity.Act_Setting;
import com.melvavex.yycarrental.ui.activity.Act_WebView;
import com.melvavex.yycarrental.ui.activity.Act_WebViewOther;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/** Settings, feedback, update check, clearing the cache, the push switch, about, help and the web bridge. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Each case starts from TestBackend.fresh(). Several cases rely on beginning signed out,
        // as the first case asserts for the account rows.
        TestBackend.fresh();
    }

    /** The screen a Setting row opens, built from the intent the row started. */
    private static <T extends Activity> T openFromSetting(int rowId, Class<T> screen) {
        Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
        setting.findViewById(rowId).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Launching with the started intent rather than a bare one passes on whatever extras the
        // row added.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String messageOf(Dialog dialog) {
        // Reads the message view by id instead of through ShadowAlertDialog, so it also works for
        // the androidx AlertDialog used by the update check, which is not an
        // android.app.AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String loadedUrl(Activity webScreen) {
        // The URL comes from the WebView's shadow, which records the last address it was asked to
        // load.
        return shadowOf((WebView) webScreen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void settingsShowsTheAccountRowsOnlyWhenSignedInAndOpensTheAgreements() {
        // Signed out, both account rows are GONE and the feedback row sends the user to Act_Login
        // instead of the feedback screen.
        Act_Setting signedOut = Robolectric.buildActivity(Act_Setting.class).setup().get();
        assertEquals(View.GONE, signedOut.findViewById(R.id.setting_logoutBtn).getVisibility());
        assertEquals(View.GONE, signedOut.findViewById(R.id.setting_logOffAccountBg).getVisibility());
        assertEquals("v1.0.0", text(signedOut, R.id.setting_checkUpdate_versionName));
        signedOut.findViewById(R.id.setting_feedBackBtn).performClick();
        assertEquals(Act_Login.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        // Each agreement row starts a web screen whose key_url ends with its own page. The intent
        // is read right after each click because getNextStartedActivity consumes it.
        signedOut.findViewById(R.id.setting_userAgreementBtn).performClick();
        assertTrue(shadowOf(signedOut).getNextStartedActivity().getStringExtra("key_url").endsWith("/pages/protocol.html"));
        signedOut.findViewById(R.id.setting_yinsiBtn).performClick();
        assertTrue(shadowOf(signedOut).getNextStartedActivity().getStringExtra("key_url").endsWith("/pages/yinsi.html"));

        TestBackend.signIn("13800138000");
        // A new Setting screen built after signIn shows both account rows.
        Act_Setting signedIn = Robolectric.buildActivity(Act_Setting.class).setup().get();
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.setting_logoutBtn).getVisibility());
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.setting_logOffAccountBg).getVisibility());
    }

    @Test
    public void feedbackKeepsTheDraftStripsEmojiAndSends() {
        TestBackend.signIn("13800138000");
        Act_FeedBack feedback = openFromSetting(R.id.setting_feedBackBtn, Act_FeedBack.class);
        EditText edit = feedback.findViewById(R.id.feedBack_editText);
        // Whitespace-only text counts as empty: a toast asks for content and no /feedback/send
        // request is recorded.
        edit.setText("   ");
        feedback.findViewById(R.id.feedBack_submitBtn).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.get().lastParams("/feedback/send"));

        edit.setText("还车很方便");
        // Backing out with text keeps it as a draft, which the next feedback screen restores.
        feedback.onBackPressed();
        assertTrue(feedback.isFinishing());

        Act_FeedBack again = Robolectric.buildActivity(Act_FeedBack.class).setup().get();
        EditText draft = again.findViewById(R.id.feedBack_editText);
        assertEquals("还车很方便", draft.getText().toString());
        // The counter shows the draft's length: "还车很方便" is five characters, so it reads "5".
        assertEquals("5", text(again, R.id.feedBack_textNum));
        draft.setSelection(draft.length());
        // An emoji typed at the cursor is removed at once, leaving the draft unchanged.
        draft.getText().insert(draft.getSelectionEnd(), "\uD83D\uDE00");
        assertEquals("还车很方便", draft.getText().toString());
        draft.getText().insert(0, "\uD83D\uDE00真的"); // pasted: the emoji is not just before the cursor
        // Only the emoji is stripped from the pasted text; "真的" stays, giving seven characters.
        assertEquals("真的还车很方便", draft.getText().toString());

        again.findViewById(R.id.feedBack_submitBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast())));
        // The sent content is the stripped text, and userId is the signed-in account's id, 10001.
        // A successful send also finishes the screen and empties the saved draft.
        assertEquals("真的还车很方便", TestBackend.get().lastParams("/feedback/send").get("content"));
        assertEquals("10001", TestBackend.get().lastParams("/feedback/send").get("userId"));
        assertTrue(again.isFinishing());
        assertEquals("", AccountManager.getInstance().getFeedback());
    }

    @Test
    public void manualUpdateCheckSaysLatestOrOffersTheNewVersion() {
        Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
        setting.findViewById(R.id.setting_checkUpdateBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        // With the backend's starting app state, the check shows an androidx AlertDialog saying
        // the version is current. The request sends appType "2" and buildVersion "1".
        assertEquals("该版本已是最新版本。", messageOf(ShadowDialog.getLatestDialog()));
        assertEquals("2", TestBackend.get().lastParams("/app/check").get("appType"));
        assertEquals("1", TestBackend.get().lastParams("/app/check").get("buildVersion"));
        ShadowDialog.getLatestDialog().dismiss();

        JsonObject state = TestBackend.get().state();
        // The change is made while holding the state object's monitor, so it cannot interleave
        // with other code synchronized on that same object.
        synchronized (state) {
            // With versionCode 2 set against the app's buildVersion "1", the next check offers
            // version 1.1.0.
            state.getAsJsonObject("app").addProperty("versionCode", 2);
            state.getAsJsonObject("app").addProperty("versionName", "1.1.0");
        }
        setting.findViewById(R.id.setting_checkUpdateBtn).performClick();
        // The wait also requires a showing dialog whose message starts with "新版本". Until the new
        // dialog appears, the latest dialog is still the dismissed "already latest" one.
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && messageOf(ShadowDialog.getLatestDialog()).startsWith("新版本")));
        androidx.appcompat.app.AlertDialog offer = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本：1.1.0\n1. 优化用车体验\n2. 修复已知问题", messageOf(offer));

        // 更新: the APK is downloaded to external storage and handed to the installer
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage state and the install permission are set before the click, so the app finds
        // storage mounted and may request installs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda store the intent it finds, since a lambda may only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        // The install intent is looked up on the application's shadow, not on the Setting
        // activity's.
        assertTrue(TestBackend.idleUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void clearingTheCacheAsksFirstAndThenEmptiesIt() throws IOException {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // Exactly 1024 * 1024 bytes in the cache directory shows as "1.00M".
            out.write(new byte[1024 * 1024]);
        }
        Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
        assertEquals("1.00M", text(setting, R.id.setting_cacheNum));

        setting.findViewById(R.id.setting_clearCacheBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals("确定清除本地缓存", shadowOf(confirm).getMessage().toString());
        // The confirmation's negative button leaves the file in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(cached.exists());

        setting.findViewById(R.id.setting_clearCacheBtn).performClick();
        // Confirming deletes the file. After the success toast the size reads "0M", without the
        // decimals that "1.00M" has.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestBackend.idleUntil(() -> "清理成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(cached.exists());
        assertEquals("0M", text(setting, R.id.setting_cacheNum));
    }

    @Test
    public void pushSwitchIsSavedAndShownAgain() {
        ActMessageSetActivity screen = openFromSetting(R.id.setting_message_set, ActMessageSetActivity.class);
        Switch all = screen.findViewById(R.id.message_all_switch);
        // The push switch starts checked. One click saves false, as AccountManager.getMessage then
        // reports, and stops JPush for the app.
        assertTrue(all.isChecked());
        all.performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getInstance().getMessage());
        assertTrue(JPushInterface.isPushStopped(screen));

        // A newly built screen reads the saved value, so its switch starts unchecked, and turning
        // it back on resumes push.
        Switch again = Robolectric.buildActivity(ActMessageSetActivity.class).setup().get().findViewById(R.id.message_all_switch);
        assertFalse(again.isChecked());
        again.performClick();
        assertFalse(JPushInterface.isPushStopped(screen));
    }

    @Test
    public void aboutUsShowsVersionAndCopyrightAndCallsCustomerService() {
        Act_AboutUs about = openFromSetting(R.id.setting_aboutUsBtn, Act_AboutUs.class);
        assertEquals("v1.0.0", text(about, R.id.aboutUs_versionName));
        assertEquals("Copyright © 2019-" + Calendar.getInstance().get(Calendar.YEAR), text(about, R.id.aboutUs_companyEnglish));
        assertEquals(Constant.AREA_CUSTOMER_SERVICE_PHONE, text(about, R.id.aboutUs_customerServicePhoneNum));

        about.findViewById(R.id.aboutUs_customerServiceBtn).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("客服电话：" + Constant.AREA_CUSTOMER_SERVICE_PHONE, shadowOf(call).getMessage().toString());
        // Confirming the call dialog starts an ACTION_DIAL intent with a tel: URI, not a direct
        // call. The test polls until that intent appears.
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestBackend.idleUntil(() -> (next[0] = shadowOf(about).getNextStartedActivity()) != null));
        Intent dial = next[0];
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Constant.AREA_CUSTOMER_SERVICE_PHONE, dial.getDataString());
    }

    @Test
    public void drawersHelpEntryOpensTheQuestionsPageForASignedInUser() {
        Act_Main signedOut = Robolectric.buildActivity(Act_Main.class).setup().get();
        signedOut.findViewById(R.id.main_drawerMemu_helpBtn).performClick();
        assertEquals(Act_Login.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        // The same Act_Main instance is reused after signIn, so sign-in is checked when the entry
        // is clicked, not when the screen is built.
        TestBackend.signIn("13800138000");
        signedOut.findViewById(R.id.main_drawerMemu_helpBtn).performClick();
        Intent next = shadowOf(signedOut).getNextStartedActivity();
        assertEquals(Act_Help.class.getName(), next.getComponent().getClassName());
        Act_Help help = Robolectric.buildActivity(Act_Help.class, next).setup().get();
        // Act_Help loads the problem page with appType=2 and formalVersion=1.0.0 appended as a
        // query.
        assertEquals(TestBackend.get().baseUrl() + "/pages/problem.html?appType=2&formalVersion=1.0.0", loadedUrl(help));
    }

    @Test
    public void webPageBridgeGivesTheUserAndOpensNativeScreens() {
        TestBackend.signIn("13800138000");
        String url = TestBackend.get().baseUrl() + "/pages/activity1.html";
        Act_WebView page = Robolectric.buildActivity(Act_WebView.class, new Intent().putExtra("key_url", url)).setup().get();
        // Act_WebView appends the same appType and formalVersion query to the key_url it was
        // given.
        assertEquals(url + "?appType=2&formalVersion=1.0.0", loadedUrl(page));
        // The object registered as "JSInterface" is the activity itself, so bridge calls are made
        // directly on it.
        Act_WebView bridge = (Act_WebView) shadowOf((WebView) page.findViewById(R.id.webView))
                .getJavascriptInterface("JSInterface");
        // For a signed-in user the bridge returns the user id and invite code as compact JSON.
        assertEquals("{\"userId\":\"10001\",\"inviteCode\":\"YY10001\"}", bridge.getUserInfo());

        // Code 3 opens Act_Recharge and 4 opens Act_WebViewOther on the share page. Code 6 opens
        // Act_Login even while signed in.
        bridge.activityToNativePageAndJsonString(3, "");
        assertEquals(Act_Recharge.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        bridge.activityToNativePageAndJsonString(4, "");
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Act_WebViewOther.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("key_url").endsWith("/pages/share/appShare.html"));
        bridge.activityToNativePageAndJsonString(6, "");
        assertEquals(Act_Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // the page's title-right item loads its own address
        bridge.setRightItemAndUrl("规则", TestBackend.get().baseUrl() + "/pages/billingRules.html");
        // The test polls until the title item is visible before reading its text and clicking it.
        TestBackend.idleUntil(() -> page.findViewById(R.id.titleBar_right).getVisibility() == View.VISIBLE);
        assertEquals("规则", text(page, R.id.titleBar_right));
        page.findViewById(R.id.titleBar_right).performClick();
        // Clicking the item loads the address passed with it, in this same WebView.
        assertEquals(TestBackend.get().baseUrl() + "/pages/billingRules.html", loadedUrl(page));

        // closeCurrentPage finishes the hosting screen.
        bridge.closeCurrentPage();
        assertTrue(page.isFinishing());
    }

    @Test
    public void otherWebPageBridgeGivesTheStringUserIdAndSendsSignedOutUsersToLogin() {
        TestBackend.signIn("13800138000");
        Act_WebViewOther page = Robolectric.buildActivity(Act_WebViewOther.class,
                new Intent().putExtra("key_url", TestBackend.get().baseUrl() + "/pages/share/appShare.html")).setup().get();
        Act_WebViewOther bridge = (Act_WebViewOther) shadowOf((WebView) page.findViewById(R.id.webView))
                .getJavascriptInterface("JSInterface");
        // Act_WebViewOther returns the same JSON as Act_WebView while signed in, and its code 4
        // opens Act_WebView instead.
        assertEquals("{\"userId\":\"10001\",\"inviteCode\":\"YY10001\"}", bridge.getUserInfo());
        bridge.activityToNativePageAndJsonString(4, "");
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Act_WebView.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("key_url").endsWith("/pages/share/appShare.html"));

        // A link off the app's host opens in a page of its own, and a page off the host gets no bridge.
        WebView webView = page.findViewById(R.id.webView);
        String foreign = "https://shop.example.com/car?id=1";
        // shouldOverrideUrlLoading returns true for the off-host address and starts a new screen
        // carrying it as key_url.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, foreign));
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(foreign, other.getStringExtra("key_url"));
        Act_WebViewOther otherPage = Robolectric.buildActivity(Act_WebViewOther.class, other).setup().get();
        // The screen opened for that address registers no "JSInterface".
        assertNull(shadowOf((WebView) otherPage.findViewById(R.id.webView)).getJavascriptInterface("JSInterface"));

        AccountManager.getInstance().clearUserInfo();
        // Signed out, the JSON holds empty strings and has a space after each colon, a different
        // layout from the signed-in form. The test compares it character for character.
        assertEquals("{\"userId\": \"\",\"inviteCode\": \"\"}", bridge.getUserInfo());
        // Signed out, code 3 starts Act_Login.
        bridge.activityToNativePageAndJsonString(3, "");
        assertEquals(Act_Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
