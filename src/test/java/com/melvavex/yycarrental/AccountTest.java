/*
 * Robolectric tests that drive the account screens against TestBackend, an in-process backend
 * whose JSON state is reset before each test and read or edited under its lock. Each test signs in
 * a known account: 13800138000 is user 10001 with a full profile, while 13900139000 shows
 * placeholder fields. The test then builds activities, clicks views and calls
 * TestBackend.idleUntil until the asynchronous requests have landed, and finally asserts on views,
 * toasts, the last params sent to an endpoint, or the backend state. Each started activity is
 * taken from the shadow and built from that intent, so screen chains advance one step at a time.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.text;
import static com.melvavex.yycarrental.TestBackend.findUser;
import static com.melvavex.yycarrental.TestBackend.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.melvavex.yycarrental.network.URLConstant;
import com.melvavex.yycarrental.ui.activity.Act_AccountInfo;
import com.melvavex.yycarrental.ui.activity.Act_Login;
import com.melvavex.yycarrental.ui.activity.Act_LogOffAccount;
import com.melvavex.yycarrental.ui.activity.Act_LogOffAccountSec;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_ModifyIndustryProfession;
import com.melvavex.yycarrental.ui.activity.Act_ModifyNickNameAndEmail;
import com.melvavex.yycarrental.ui.activity.Act_ModifyPhoneNum;
import com.melvavex.yycarrental.ui.activity.Act_ModifyPhoneNumTips;
import com.melvavex.yycarrental.ui.activity.Act_PersonalInfo;
import com.melvavex.yycarrental.ui.activity.Act_RealNameAuth;
import com.melvavex.yycarrental.ui.activity.Act_Setting;
import com.melvavex.yycarrental.ui.activity.Act_ThirdAuthUnBind;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.MyFileUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Forced offline, personal and account info and their edits, social binding, logout, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Every test changes backend state (tokens, users, bindings), so the state is reset before
     * each one.
     */
    @Before
    public void setUp() {
        TestBackend.fresh();
    }

    @After
    public void tearDown() {
        // The QQ binding test injects platform info into UMShareAPI; clearing it here means other
        // tests see QQ auth come back empty.
        UMShareAPI.setPlatformInfoForTest(SHARE_MEDIA.QQ, null);
    }

    @Test
    public void invalidSessionShowsOfflineNoticeLeadingToLoginOrMain() {
        TestBackend.signIn("13800138000");
        // Replacing the stored token under the state lock makes the app's saved token stale, which
        // the backend answers with the signed-in-elsewhere message.
        synchronized (TestBackend.get().state()) {
            user("10001").addProperty("token", "signed-in-elsewhere");
        }
        Act_PersonalInfo personal = Robolectric.buildActivity(Act_PersonalInfo.class).setup().get();
        AlertDialog offline = offlineDialog();
        assertEquals("您的账号已在其他设备登录或登录已过期，请重新登录",
                ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click (logging out and starting
        // login) before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.getInstance().isLogined());
        Intent relogin = shadowOf(personal).getNextStartedActivity();
        assertEquals(Act_Login.class.getName(), relogin.getComponent().getClassName());
        // This extra makes the login screen open main when it is closed, which the close-button
        // step below checks.
        assertEquals("MainActivity", relogin.getStringExtra("loginJumpToMain"));
        Act_Login login = Robolectric.buildActivity(Act_Login.class, relogin).setup().get();
        login.findViewById(R.id.login_closeBtn).performClick();
        assertEquals(Act_Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Second case, where the user record is gone entirely; signing in again is needed because
        // the first case logged out.
        TestBackend.signIn("13800138000");
        synchronized (TestBackend.get().state()) {
            TestBackend.get().state().getAsJsonArray("users").remove(user("10001"));
        }
        Act_PersonalInfo again = Robolectric.buildActivity(Act_PersonalInfo.class).setup().get();
        offline = offlineDialog();
        assertEquals("用户信息已失效，请重新登录", ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
        // The negative button skips login and goes straight to main, but still logs out.
        offline.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.getInstance().isLogined());
        assertEquals(Act_Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalInfoShowsNameAndAuthStateAndLinksOn() {
        TestBackend.signIn("13800138000");
        Act_PersonalInfo personal = Robolectric.buildActivity(Act_PersonalInfo.class).setup().get();
        TextView authState = personal.findViewById(R.id.personalInfo_authState);
        // The auth state arrives asynchronously, and the assertTrue fails the test if idleUntil
        // reports that the condition never held.
        assertTrue(TestBackend.idleUntil(() -> "认证成功".equals(authState.getText().toString())));
        assertEquals("小明", ((TextView) personal.findViewById(R.id.personalInfo_nickName)).getText().toString());

        personal.findViewById(R.id.personalInfo_authBtn).performClick();
        assertEquals(Act_RealNameAuth.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        // That row has an onClick attribute but no id, so it is found by its text.
        clickText(personal, "账户信息");
        assertEquals(Act_AccountInfo.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());

        // The second account has no nickname and no real-name authentication.
        TestBackend.signIn("13900139000");
        Act_PersonalInfo fresh = Robolectric.buildActivity(Act_PersonalInfo.class).setup().get();
        // 未认证 is also the layout's own text: wait for the answer, which empties the nickname's "---".
        assertTrue(TestBackend.idleUntil(() -> "".equals(text(fresh, R.id.personalInfo_nickName))));
        assertEquals("未认证", text(fresh, R.id.personalInfo_authState));
    }

    @Test
    public void accountInfoShowsTheProfileWithMaskedMobileAndAuthStates() {
        TestBackend.signIn("13800138000");
        Act_AccountInfo info = accountInfo();
        assertEquals("xm@example.com", text(info, R.id.accountInfo_email));
        // The middle four digits of the mobile number are masked.
        assertEquals("138****8000", text(info, R.id.accountInfo_phoneNum));
        assertEquals("互联网/IT", text(info, R.id.accountInfo_industry));
        assertEquals("工程师", text(info, R.id.accountInfo_profession));
        assertEquals("已授权", text(info, R.id.accountInfo_wxAuthSec));
        assertEquals("未授权", text(info, R.id.accountInfo_qqAuthSec));
        // Opening account info also sends the phone-change tips request, and this waits until the
        // backend has seen it.
        assertTrue(TestBackend.idleUntil(() -> TestBackend.get().lastParams("/account/alterMobileDocument") != null));

        TestBackend.signIn("13900139000");
        Act_AccountInfo empty = Robolectric.buildActivity(Act_AccountInfo.class).setup().get();
        // Waits on the masked mobile instead of the nickname, because this account's nickname is
        // empty.
        assertTrue(TestBackend.idleUntil(() -> "139****9000".equals(text(empty, R.id.accountInfo_phoneNum))));
        // Placeholder texts stand in for the profile fields this account lacks.
        assertEquals("请输入", text(empty, R.id.accountInfo_email));
        assertEquals("请选择", text(empty, R.id.accountInfo_industry));
        assertEquals("请选择", text(empty, R.id.accountInfo_profession));
        assertEquals("未授权", text(empty, R.id.accountInfo_wxAuthSec));
    }

    @Test
    public void avatarFromGalleryIsCroppedAndUploaded() throws IOException {
        // External storage is marked mounted because the cropped avatar is read back from
        // MyFileUtils' default file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestBackend.signIn("13800138000");
        Act_AccountInfo info = accountInfo();
        info.findViewById(R.id.accountInfo_headImgBtn).performClick();
        // Without storage and camera permissions, the first click only shows a permission-request
        // dialog.
        assertEquals("权限申请", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        info.findViewById(R.id.accountInfo_headImgBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picSelect_fromPictureBtn).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the picked image as the activity result starts a crop on that same URI.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
        // The crop output is 240 px wide, which matches the bitmap written further down.
        assertEquals(240, crop.getIntExtra("outputX", 0));

        // A cancelled crop must not upload anything.
        shadowOf(info).receiveResult(crop, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestBackend.get().lastParams("/account/portrait"));

        // A successful crop returns an empty intent and the screen reads the image from the
        // default "Croped" file, so the test writes a JPEG there first.
        try (FileOutputStream out = new FileOutputStream(MyFileUtils.getDefaultFile("Croped"))) {
            Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The new portrait URL contains the uploaded file name, which is built from the user id.
        assertTrue(TestBackend.idleUntil(() -> AccountManager.getInstance().getUserInfo().getPortrait().contains("/upload/portrait10001_")));
        assertEquals("10001", TestBackend.get().lastParams("/account/portrait").get("userId"));
    }

    @Test
    public void nicknameAndEmailEditsAreCheckedThenSaved() {
        TestBackend.signIn("13800138000");
        Act_AccountInfo info = accountInfo();
        info.findViewById(R.id.accountInfo_nickNameBtn).performClick();
        Act_ModifyNickNameAndEmail nick = Robolectric.buildActivity(Act_ModifyNickNameAndEmail.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("修改昵称", text(nick, R.id.titleBar_title));
        EditText nickEdit = nick.findViewById(R.id.modifyNickNameAndEmail_editNickName);
        assertEquals("小明", nickEdit.getText().toString());
        // Input made only of whitespace is refused as empty.
        nickEdit.setText("  ");
        nick.findViewById(R.id.titleBar_right).performClick();
        assertEquals("修改昵称不能为空", ShadowToast.getTextOfLatestToast());
        // After trimming this equals the current nickname, so the screen just closes and no save
        // request goes out.
        nickEdit.setText("小明 ");
        nick.findViewById(R.id.titleBar_right).performClick();
        assertTrue(nick.isFinishing());
        assertNull(TestBackend.get().lastParams("/account/info"));

        info.findViewById(R.id.accountInfo_emailBtn).performClick();
        Act_ModifyNickNameAndEmail mail = Robolectric.buildActivity(Act_ModifyNickNameAndEmail.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("修改邮箱", text(mail, R.id.titleBar_title));
        EditText mailEdit = mail.findViewById(R.id.modifyNickNameAndEmail_editNickName_editEmail);
        assertEquals("xm@example.com", mailEdit.getText().toString());
        // An address with no top-level domain fails the local email check before any request is
        // sent.
        mailEdit.setText("xm@example");
        mail.findViewById(R.id.titleBar_right).performClick();
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.get().lastParams("/account/info"));
        // A longer top-level domain passes the check, and the save goes to /account/info.
        mailEdit.setText("ming@example.online");
        mail.findViewById(R.id.titleBar_right).performClick();
        assertTrue(TestBackend.idleUntil(mail::isFinishing));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        synchronized (TestBackend.get().state()) {
            assertEquals("ming@example.online", user("10001").get("email").getAsString());
            // Saving the email leaves the nickname unchanged at the backend.
            assertEquals("小明", user("10001").get("nickName").getAsString());
        }
    }

    @Test
    public void industryPickedFromTheListIsSavedOnBack() {
        TestBackend.signIn("13800138000");
        Act_AccountInfo info = accountInfo();
        info.findViewById(R.id.accountInfo_industryBtn).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        // dictcode 1 opens the industry list, which the list screen loads from /dict/list with
        // type industry.
        assertEquals("1", intent.getStringExtra("dictcode"));
        Act_ModifyIndustryProfession pick = Robolectric.buildActivity(Act_ModifyIndustryProfession.class, intent).setup().get();
        assertEquals("选择行业", text(pick, R.id.titleBar_title));
        ListView list = pick.findViewById(R.id.modifyIndustryProfession_listView);
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter().getCount() > 2));
        assertEquals("industry", TestBackend.get().lastParams("/dict/list").get("type"));

        // Picking item 0 and backing out sends no save request.
        list.performItemClick(null, 0, 0);
        pick.onBackPressed();
        assertTrue(pick.isFinishing());
        assertNull(TestBackend.get().lastParams("/account/info"));

        pick = Robolectric.buildActivity(Act_ModifyIndustryProfession.class, intent).setup().get();
        ListView list2 = pick.findViewById(R.id.modifyIndustryProfession_listView);
        assertTrue(TestBackend.idleUntil(() -> list2.getAdapter().getCount() > 2));
        // Item 1 carries code 2 and name 金融; the save is sent on back, not on the item click.
        list2.performItemClick(null, 1, 0);
        pick.onBackPressed();
        assertTrue(TestBackend.idleUntil(pick::isFinishing));
        assertEquals("2", TestBackend.get().lastParams("/account/info").get("business"));
        synchronized (TestBackend.get().state()) {
            assertEquals("金融", user("10001").get("businessName").getAsString());
        }
    }

    @Test
    public void mobileChangeNeedsTheNewNumbersCodeAndClosesTheTips() {
        TestBackend.signIn("13800138000");
        Act_AccountInfo info = accountInfo();
        // The tips screen shows Constant.changePhoneNumTipsData, so the test waits until account
        // info has filled it.
        assertTrue(TestBackend.idleUntil(() -> Constant.changePhoneNumTipsData != null));
        info.findViewById(R.id.accountInfo_phoneNumBtn).performClick();
        Act_ModifyPhoneNumTips tips = Robolectric.buildActivity(Act_ModifyPhoneNumTips.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // The mobile number is shown split 3-4-4.
        assertEquals("138 0013 8000", text(tips, R.id.modifyPhoneNumTips_oldPhoneNum));
        LinearLayout tipRows = tips.findViewById(R.id.modifyPhoneNumTips_tips);
        assertEquals(4, tipRows.getChildCount());
        assertEquals("更换手机号后，请使用新手机号登录", ((TextView) tipRows.getChildAt(1)).getText().toString());

        tips.findViewById(R.id.modifyPhoneNumTips_changeBtn).performClick();
        Act_ModifyPhoneNum change = Robolectric.buildActivity(Act_ModifyPhoneNum.class,
                shadowOf(tips).getNextStartedActivity()).setup().get();
        assertEquals("当前手机号为138 0013 8000", text(change, R.id.modifyPhoneNum_oldPhoneNum));
        View sure = change.findViewById(R.id.modifyPhoneNum_sureBtn);
        ((EditText) change.findViewById(R.id.modifyPhoneNum_editPhoneNum)).setText("13900139001");
        change.findViewById(R.id.modifyPhoneNum_getVerificationCodeBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        EditText code = change.findViewById(R.id.modifyPhoneNum_editVerificationCode);
        // A three-digit code keeps the confirm button disabled, while four digits enable it.
        code.setText("123");
        assertFalse(sure.isEnabled());
        code.setText("0000");
        sure.performClick();
        // The backend refuses the wrong code, and the screen stays open.
        assertTrue(TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(change.isFinishing());

        // smsCode reads the code the backend issued for the new number.
        code.setText(TestBackend.get().smsCode("13900139001"));
        sure.performClick();
        assertTrue(TestBackend.idleUntil(change::isFinishing));
        // Success also closes the tips screen underneath.
        assertTrue(tips.isFinishing());
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = TestBackend.get().lastParams("/account/alterMobile");
        // The request carries the old mobile number, which the backend uses to find the account.
        assertEquals("13800138000", sent.get("oldMobile"));
        synchronized (TestBackend.get().state()) {
            assertEquals("13900139001", user("10001").get("mobile").getAsString());
        }
    }

    @Test
    public void bindingQqNeedsTheAppAndAnAuthorisation() {
        TestBackend.signIn("13800138000");
        Act_AccountInfo info = accountInfo();
        View qqRow = info.findViewById(R.id.accountInfo_qqAuthBtn);
        qqRow.performClick();
        // With no QQ package installed, the binding fails before any auth is started.
        assertEquals("QQ未安装，授权失败", ShadowToast.getTextOfLatestToast());

        PackageInfo qqApp = new PackageInfo();
        qqApp.packageName = "com.tencent.mobileqq";
        // Once QQ is installed the auth starts, but with no platform info it comes back cancelled
        // and nothing is bound.
        shadowOf(info.getPackageManager()).installPackage(qqApp);
        qqRow.performClick();
        assertTrue(TestBackend.idleUntil(() -> "您已取消QQ授权".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(TestBackend.get().lastParams("/account/thirdAuth/bind"));

        Map<String, String> qq = new HashMap<>();
        qq.put("uid", "qq-uid-10001");
        qq.put("name", "小明的QQ");
        qq.put("iconurl", "http://127.0.0.1/img/qq.png");
        // Supplying platform info makes the auth succeed with this uid, name and icon.
        UMShareAPI.setPlatformInfoForTest(SHARE_MEDIA.QQ, qq);
        qqRow.performClick();
        assertTrue(TestBackend.idleUntil(() -> "已授权".equals(text(info, R.id.accountInfo_qqAuthSec))));
        Map<String, String> sent = TestBackend.get().lastParams("/account/thirdAuth/bind");
        // identityType 2 stands for QQ here, while the WeChat unbind test below uses authType 1.
        assertEquals("2", sent.get("identityType"));
        assertEquals("qq-uid-10001", sent.get("identifier"));
        assertEquals("小明的QQ", sent.get("nickName"));
    }

    @Test
    public void unbindingWeChatShowsTheBoundAccountThenRemovesIt() {
        TestBackend.signIn("13800138000");
        Act_AccountInfo info = accountInfo();
        info.findViewById(R.id.accountInfo_wxAuthBtn).performClick();
        Intent[] next = new Intent[1];
        // The unbind screen opens after an asynchronous lookup; the one-element array keeps the
        // intent the lambda read, because getNextStartedActivity removes it from the queue.
        assertTrue(TestBackend.idleUntil(() -> (next[0] = shadowOf(info).getNextStartedActivity()) != null));
        assertEquals(1, next[0].getIntExtra("authType", 0));
        assertEquals("小明的微信", next[0].getStringExtra("thirdAuthNickName"));

        Act_ThirdAuthUnBind unbind = Robolectric.buildActivity(Act_ThirdAuthUnBind.class, next[0]).setup().get();
        assertEquals("小明的微信", text(unbind, R.id.thirdAuthUnBind_thirdNickName));
        assertEquals("微信授权", text(unbind, R.id.thirdAuthUnBind_authType));
        assertEquals("解除微信绑定", text(unbind, R.id.thirdAuthUnBind_unBindBtn));
        unbind.findViewById(R.id.thirdAuthUnBind_unBindBtn).performClick();
        assertTrue(TestBackend.idleUntil(unbind::isFinishing));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        synchronized (TestBackend.get().state()) {
            // The backend keys bindings by auth type, so key 1 (WeChat) must be gone.
            assertFalse(user("10001").getAsJsonObject("thirdAuth").has("1"));
        }

        // Without an authType extra, the screen hides its content and shows an error toast.
        Act_ThirdAuthUnBind noType = Robolectric.buildActivity(Act_ThirdAuthUnBind.class).setup().get();
        assertEquals(View.GONE, noType.findViewById(R.id.thirdAuthUnBind_totalBg).getVisibility());
        assertEquals("获取授权信息失败，请退出重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutSignsOutAtTheBackendAndOpensMain() {
        TestBackend.signIn("13800138000");
        Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
        View logout = setting.findViewById(R.id.setting_logoutBtn);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        Intent[] next = new Intent[1];
        // Logout is asynchronous, and main only opens once the backend has answered.
        assertTrue(TestBackend.idleUntil(() -> (next[0] = shadowOf(setting).getNextStartedActivity()) != null));
        assertEquals(Act_Main.class.getName(), next[0].getComponent().getClassName());
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getInstance().isLogined());
        assertEquals("10001", TestBackend.get().lastParams("/account/verify/logout").get("userId"));
        synchronized (TestBackend.get().state()) {
            // The backend clears the stored token on logout.
            assertEquals("", user("10001").get("token").getAsString());
        }

        // When signed out, both the logout and the cancel-account rows are hidden.
        Act_Setting signedOut = Robolectric.buildActivity(Act_Setting.class).setup().get();
        assertEquals(View.GONE, signedOut.findViewById(R.id.setting_logoutBtn).getVisibility());
        assertEquals(View.GONE, signedOut.findViewById(R.id.setting_logOffAccountBg).getVisibility());
    }

    @Test
    public void cancellingTheAccountGoesThroughRulesCodeAndConfirmation() {
        // Uses the second account, whose cancellation succeeds; the first account is refused in
        // the next test.
        TestBackend.signIn("13900139000");
        String userId = AccountManager.getInstance().getUserId();
        Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
        setting.findViewById(R.id.setting_logOffAccountBtn).performClick();
        Act_LogOffAccountSec rules = Robolectric.buildActivity(Act_LogOffAccountSec.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals(URLConstant.URL_LOGOFF_RULES,
                shadowOf((WebView) rules.findViewById(R.id.logOffAccountSec_webView)).getLastLoadedUrl());
        // The apply button has no id; clicking it finishes the rules page and opens the cancel
        // form.
        clickText(rules, "申请注销");
        assertTrue(rules.isFinishing());
        Act_LogOffAccount cancel = Robolectric.buildActivity(Act_LogOffAccount.class,
                shadowOf(rules).getNextStartedActivity()).setup().get();
        assertEquals("13900139000", text(cancel, R.id.logOffAccount_userPhoneNum));

        // With no code entered, confirming is refused locally.
        cancel.findViewById(R.id.logOffAccount_sureLogOffBtn).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        cancel.findViewById(R.id.logOffAccount_getVerificationCodeBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) cancel.findViewById(R.id.logOffAccount_verificationCodeEdit)).setText(TestBackend.get().smsCode("13900139000"));
        cancel.findViewById(R.id.logOffAccount_sureLogOffBtn).performClick();
        // A confirm dialog comes first, and no cancel request is sent until its button is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNull(TestBackend.get().lastParams("/account/cancel"));
        confirm.findViewById(R.id.dialog_sureLogOff_sureBtn).performClick();

        assertTrue(TestBackend.idleUntil(() -> cancel.findViewById(R.id.logOffAccount_logOffSucBg).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, cancel.findViewById(R.id.logOffAccount_logOffBg).getVisibility());
        // No ID number was entered, so none is sent.
        assertFalse(TestBackend.get().lastParams("/account/cancel").containsKey("idNo"));
        synchronized (TestBackend.get().state()) {
            // The backend deletes the user record.
            assertNull(findUser(userId));
        }
        cancel.findViewById(R.id.logOffAccount_logOffSuc_returnMainBtn).performClick();
        assertEquals(Act_Main.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());
        // The local session ends as well.
        assertFalse(AccountManager.getInstance().isLogined());
    }

    @Test
    public void cancellingIsRefusedForAWrongIdNumberOrAnUnreturnedDeposit() {
        TestBackend.signIn("13800138000");
        Act_LogOffAccount cancel = Robolectric.buildActivity(Act_LogOffAccount.class).setup().get();
        cancel.findViewById(R.id.logOffAccount_getVerificationCodeBtn).performClick();
        // The send's own toast comes first, so it can't hide the refusals below.
        assertTrue(TestBackend.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) cancel.findViewById(R.id.logOffAccount_verificationCodeEdit)).setText(TestBackend.get().smsCode("13800138000"));
        EditText idNo = cancel.findViewById(R.id.logOffAccount_idCardEdit);

        // An ID number ending in a lowercase x is sent with an uppercase X.
        idNo.setText("44030019900101123x");
        cancel.findViewById(R.id.logOffAccount_sureLogOffBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sureLogOff_sureBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> "身份证号与实名信息不符".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("44030019900101123X", TestBackend.get().lastParams("/account/cancel").get("idNo"));

        // A matching ID number passes, but this account still holds a deposit.
        idNo.setText("440300199001011234");
        cancel.findViewById(R.id.logOffAccount_sureLogOffBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sureLogOff_sureBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> "请先退还押金后再注销账号".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, cancel.findViewById(R.id.logOffAccount_logOffSucBg).getVisibility());
        // A refusal leaves the user logged in.
        assertTrue(AccountManager.getInstance().isLogined());
    }

    /**
     * Waits for the nickname to load, so tests start from a filled profile.
     */
    private static Act_AccountInfo accountInfo() {
        Act_AccountInfo info = Robolectric.buildActivity(Act_AccountInfo.class).setup().get();
        assertTrue(TestBackend.idleUntil(() -> "小明".equals(text(info, R.id.accountInfo_nickName))));
        return info;
    }

    /**
     * Polls until the latest dialog is a showing AlertDialog, then returns it.
     */
    private static AlertDialog offlineDialog() {
        assertTrue(TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the view showing that text (for the layouts' android:onClick views that have no id). */
    private static void clickText(Activity activity, String label) {
        View found = find(activity.getWindow().getDecorView(), label);
        assertNotNull(label, found);
        found.performClick();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals label exactly;
     * contentEquals compares the CharSequence's characters, so styled text also matches.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no view matches, and clickText asserts against that.
        return null;
    }

}
