/*
 * Robolectric tests that drive Act_Login through its views against TestBackend, reset before each
 * test, then check the requests it recorded (lastParams), its JSON state, AccountManager, toasts,
 * dialogs and started intents. Answers that arrive later are waited for with
 * TestBackend.idleUntil, whose boolean result each test asserts. Social login needs both a profile
 * set with UMShareAPI.setPlatformInfoForTest and the platform's package installed on the shadow
 * PackageManager. Every read or write of TestBackend.get().state() here is made while holding that
 * object's lock.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.melvavex.yycarrental.network.URLConstant;
import com.melvavex.yycarrental.ui.activity.Act_Login;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_Setting;
import com.melvavex.yycarrental.ui.activity.Act_WebView;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Phone and social login, binding a phone to a new social account, the agreement pages, the blocked notice. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Built anew for each test in setUp, so no view state carries over between tests.
     */
    private Act_Login login;

    @Before
    public void setUp() {
        // Reset comes before the activity is built, so anything the activity reads while starting
        // comes from the fresh backend rather than an earlier test's changes.
        TestBackend.fresh();
        // setup() runs the activity through create, start and resume, so findViewById finds the
        // laid-out views.
        login = Robolectric.buildActivity(Act_Login.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the WeChat and QQ profiles some tests set; without this, socialLoginRefusals
        // could receive a profile and log in instead of seeing the cancelled authorization.
        UMShareAPI.setPlatformInfoForTest(SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.setPlatformInfoForTest(SHARE_MEDIA.QQ, null);
    }

    @Test
    public void phoneAndSmsCodeLogInStoresTheUserBroadcastsAndCloses() {
        List<Intent> broadcasts = new ArrayList<>();
        // Registered before the login click so the single login broadcast is caught and can be
        // counted.
        LocalBroadcastManager.getInstance(login).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.intent.login"));

        // requestCode has already asserted that the backend stored a code, so smsCode returns the
        // real code for this number.
        requestCode("13800138000");
        text(R.id.login_edit_verificationCode).setText(TestBackend.get().smsCode("13800138000"));
        // The button is enabled by the number and code alone; the agreement box is only checked
        // when it is clicked.
        assertTrue(view(R.id.login_loginBtn).isEnabled());
        ((CheckBox) view(R.id.login_protocolCheckBox)).setChecked(true);
        view(R.id.login_loginBtn).performClick();

        // The activity finishing is the sign that login went through.
        assertTrue(TestBackend.idleUntil(login::isFinishing));
        assertEquals("10001", AccountManager.getInstance().getUserId());
        assertEquals("小明", AccountManager.getInstance().getUserInfo().getNickName());
        synchronized (TestBackend.get().state()) {
            // The token saved on the device must be the one the backend holds for user 10001.
            assertEquals(user("10001").get("token").getAsString(), AccountManager.getInstance().getUserToken());
        }
        assertEquals(1, broadcasts.size());
        // Exactly one broadcast, whose intflag extra is 0.
        assertEquals(0, broadcasts.get(0).getIntExtra("intflag", -1));
        assertEquals("2", TestBackend.get().lastParams("/account/verify/login").get("platform"));
        // Waits for the static Constant.IS_GLOBAL_SUC flag to turn true after the login.
        assertTrue(TestBackend.idleUntil(() -> Constant.IS_GLOBAL_SUC));
    }

    @Test
    public void loginButtonGatesAgreementWrongCodeAndForcedUpgrade() {
        EditText phone = text(R.id.login_edit_phoneNum);
        EditText code = text(R.id.login_edit_verificationCode);
        View loginBtn = view(R.id.login_loginBtn);

        // Ten digits: the code button and the login button stay disabled even with a four-digit
        // code.
        phone.setText("1380013800");
        code.setText("1234");
        assertFalse(view(R.id.login_getVerificationCodeBtn).isEnabled());
        assertFalse(loginBtn.isEnabled());
        // Eleven digits enable the code button, but a three-digit code keeps login disabled; four
        // digits enable it.
        phone.setText("13800138000");
        code.setText("123");
        assertTrue(view(R.id.login_getVerificationCodeBtn).isEnabled());
        assertFalse(loginBtn.isEnabled());
        code.setText("1234");
        assertTrue(loginBtn.isEnabled());

        // Unchecked agreement: the click only shows a toast, and lastParams being null proves no
        // login request was sent.
        loginBtn.performClick();
        assertEquals("您尚未同意用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.get().lastParams("/account/verify/login"));

        ((CheckBox) view(R.id.login_protocolCheckBox)).setChecked(true);
        loginBtn.performClick();
        // With the agreement checked, the backend answers code 1234 with the wrong-code toast; the
        // activity stays open and no one is logged in.
        assertTrue(TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.getInstance().isLogined());

        synchronized (TestBackend.get().state()) {
            // A minVersionCode of 99 in the backend's app data makes the next login answer with
            // the forced-upgrade dialog instead.
            TestBackend.get().state().getAsJsonObject("app").addProperty("minVersionCode", 99);
        }
        loginBtn.performClick();
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前版本过低，请升级到最新版本后使用",
                ((TextView) upgrade.findViewById(android.R.id.message)).getText().toString());
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the button's posted work start the ACTION_VIEW intent
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("http"));
    }

    @Test
    public void weChatLoginOfABoundAccountLogsIn() {
        // Without WeChat's package, the WeChat button refuses with a toast, as socialLoginRefusals
        // shows.
        installApp("com.tencent.mm");
        Map<String, String> wx = new HashMap<>();
        wx.put("uid", "wx-uid-10001");
        wx.put("name", "小明的微信");
        wx.put("openid", "wx-open-10001");
        // The backend binds uid wx-uid-10001 to user 10001, so this profile logs straight in
        // without binding a phone.
        UMShareAPI.setPlatformInfoForTest(SHARE_MEDIA.WEIXIN, wx);
        ((CheckBox) view(R.id.login_protocolCheckBox)).setChecked(true);

        view(R.id.login_thirdLogin_wxBtn).performClick();

        assertTrue(TestBackend.idleUntil(login::isFinishing));
        assertEquals("10001", AccountManager.getInstance().getUserId());
        Map<String, String> sent = TestBackend.get().lastParams("/account/third/login");
        // The request carries identityType "1" and the uid as identifier; the openid is not what
        // is checked here.
        assertEquals("1", sent.get("identityType"));
        assertEquals("wx-uid-10001", sent.get("identifier"));
        assertTrue(TestBackend.idleUntil(() -> Constant.IS_GLOBAL_SUC));
    }

    @Test
    public void socialLoginRefusals() {
        // Order of checks: a missing WeChat app is reported even with the agreement box unchecked.
        view(R.id.login_thirdLogin_wxBtn).performClick();
        assertEquals("微信未安装，社交账号登录失败", ShadowToast.getTextOfLatestToast());

        installApp("com.tencent.mobileqq");
        view(R.id.login_thirdLogin_qqBtn).performClick();
        // QQ is installed, so the next refusal is the unchecked agreement.
        assertEquals("您尚未同意用户协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) view(R.id.login_protocolCheckBox)).setChecked(true);
        view(R.id.login_thirdLogin_qqBtn).performClick();
        // No QQ profile is set (tearDown cleared it), so authorization ends with the cancelled
        // toast and no third-party login request.
        assertTrue(TestBackend.idleUntil(() -> "您已取消授权".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(TestBackend.get().lastParams("/account/third/login"));
    }

    @Test
    public void unboundQqAccountSwitchesToPhoneBindingThenLogsInBound() {
        installApp("com.tencent.mobileqq");
        Map<String, String> qq = new HashMap<>();
        qq.put("uid", "qq-uid-new");
        qq.put("name", "QQ新朋友");
        qq.put("iconurl", "");
        UMShareAPI.setPlatformInfoForTest(SHARE_MEDIA.QQ, qq);
        ((CheckBox) view(R.id.login_protocolCheckBox)).setChecked(true);

        view(R.id.login_thirdLogin_qqBtn).performClick();
        // uid qq-uid-new is unknown to the backend, so instead of logging in the activity shows
        // the QQ nickname panel and hides the social buttons.
        assertTrue(TestBackend.idleUntil(() -> view(R.id.login_thirdInfoBg).getVisibility() == View.VISIBLE));
        assertEquals("QQ新朋友", text(R.id.login_thirdNickName).getText().toString());
        assertEquals("您的QQ号未在示例租车完成手机验证", text(R.id.login_thirdInfo_noBindText).getText().toString());
        assertEquals(View.GONE, view(R.id.login_thirdLogin_Bg).getVisibility());
        assertFalse(AccountManager.getInstance().isLogined());

        // The agreement box stays checked from before, so this phone login goes ahead.
        requestCode("13900139000");
        text(R.id.login_edit_verificationCode).setText(TestBackend.get().smsCode("13900139000"));
        // In binding mode the same login button sends /account/thirdBind/login with the QQ
        // identity (identityType "2") and nickname, and never the plain phone login.
        view(R.id.login_loginBtn).performClick();

        assertTrue(TestBackend.idleUntil(login::isFinishing));
        Map<String, String> sent = TestBackend.get().lastParams("/account/thirdBind/login");
        assertEquals("2", sent.get("identityType"));
        assertEquals("qq-uid-new", sent.get("identifier"));
        assertEquals("QQ新朋友", sent.get("nickName"));
        assertNull(TestBackend.get().lastParams("/account/verify/login"));
        // The user id is whatever the backend gave the new account; its record must hold the phone
        // and the QQ identifier under thirdAuth key "2".
        String userId = AccountManager.getInstance().getUserId();
        synchronized (TestBackend.get().state()) {
            JsonObject user = user(userId);
            assertEquals("13900139000", user.get("mobile").getAsString());
            assertEquals("qq-uid-new", user.getAsJsonObject("thirdAuth").getAsJsonObject("2").get("identifier").getAsString());
        }
        assertTrue(TestBackend.idleUntil(() -> Constant.IS_GLOBAL_SUC));
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() {
        // Each link starts a page with its address in the "key_url" extra.
        view(R.id.login_protocolBtn).performClick();
        Intent protocol = shadowOf(login).getNextStartedActivity();
        assertEquals(URLConstant.URL_USER_PROTOCOL, protocol.getStringExtra("key_url"));
        view(R.id.login_privacyBtn).performClick();
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals(Act_WebView.class.getName(), privacy.getComponent().getClassName());
        assertEquals(URLConstant.URL_YINSI_PROTOCOL, privacy.getStringExtra("key_url"));

        // The settings screen's two links must carry the same two addresses.
        Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
        setting.findViewById(R.id.setting_userAgreementBtn).performClick();
        assertEquals(URLConstant.URL_USER_PROTOCOL, shadowOf(setting).getNextStartedActivity().getStringExtra("key_url"));
        setting.findViewById(R.id.setting_yinsiBtn).performClick();
        assertEquals(URLConstant.URL_YINSI_PROTOCOL, shadowOf(setting).getNextStartedActivity().getStringExtra("key_url"));

        Act_WebView page = Robolectric.buildActivity(Act_WebView.class, privacy).setup().get();
        String loaded = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page loads the privacy address with a query string added, so only the prefix up to
        // "?" is compared.
        assertTrue(loaded, loaded.startsWith(URLConstant.URL_YINSI_PROTOCOL + "?"));
    }

    @Test
    public void blockedAccountLoginShowsTheNoticeAndCallingSupportSignsOut() {
        synchronized (TestBackend.get().state()) {
            // Status 0 and a frozenReason make the backend treat user 10001 as blocked.
            user("10001").addProperty("status", 0);
            user("10001").addProperty("frozenReason", "多次违规停车");
        }
        requestCode("13800138000");
        text(R.id.login_edit_verificationCode).setText(TestBackend.get().smsCode("13800138000"));
        ((CheckBox) view(R.id.login_protocolCheckBox)).setChecked(true);
        view(R.id.login_loginBtn).performClick();

        // Waits for the dialog that has the reason view, since other dialogs may be the latest
        // while the login is still in progress.
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_blockAccount_reason) != null));
        Dialog blocked = ShadowDialog.getLatestDialog();
        String reason = ((TextView) blocked.findViewById(R.id.dialog_blockAccount_reason)).getText().toString();
        // The notice starts with the frozenReason text, followed by the customer-service phone
        // label.
        assertTrue(reason, reason.startsWith("您的账号由于多次违规停车被封。客服电话："));
        assertFalse(login.isFinishing());

        // The support button starts Act_Main with isCallPhone true, signs the user out and closes
        // the notice.
        blocked.findViewById(R.id.dialog_blockAccount_customerServiceBtn).performClick();
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(Act_Main.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isCallPhone", false));
        assertFalse(AccountManager.getInstance().isLogined());
        assertFalse(blocked.isShowing());
    }

    /**
     * Types the number, taps the code button and waits for the sent toast; the backend must then
     * have a code stored for that number.
     */
    private void requestCode(String mobile) {
        text(R.id.login_edit_phoneNum).setText(mobile);
        view(R.id.login_getVerificationCodeBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(TestBackend.get().smsCode(mobile));
    }

    /**
     * Adding the package to the shadow PackageManager is how the activity comes to see a social
     * app as installed.
     */
    private static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private View view(int id) {
        return login.findViewById(id);
    }

    /**
     * The generic return type lets callers assign the view to EditText or TextView without a cast;
     * a wrong type fails only where it is used.
     */
    private <T extends TextView> T text(int id) {
        return login.findViewById(id);
    }
}
