/*
 * Drives the real-name verification screen under Robolectric against TestBackend, which setUp
 * resets and each test signs into by phone number. Each test opens the screen through open, which
 * waits until the loaded user data makes one panel visible: verified, checking-or-rejected, or the
 * initial form. The tests then click buttons, deliver activity results and queue OCR fields, and
 * check text, visibility, toasts, dialogs and the parameters the backend recorded. Card reading
 * depends on order: picture writes the image file, readNext queues the fields, and only then is
 * the camera result delivered and the main looper idled. setAuth and the upload check both read or
 * edit backend state while holding its lock.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.text;
import static com.melvavex.yycarrental.TestBackend.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.baidu.ocr.sdk.OCR;
import com.google.gson.JsonObject;
import com.melvavex.yycarrental.baiduocr.OffLineFaceLivenessActivity;
import com.melvavex.yycarrental.ui.activity.Act_RealNameAuth;
import com.melvavex.yycarrental.utils.MyFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Real-name verification. The OCR stand-in gives out no token, so the camera buttons refuse; the card steps begin
 * behind that check, with the camera's result delivered as Android would and the card's words fed to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {

    @Before
    public void setUp() {
        // Resets the shared backend so a status set by setAuth or an upload in one test is not
        // seen by the next.
        TestBackend.fresh();
    }

    @Test
    public void verifiedAccountShowsTheMaskedLicenceData() {
        TestBackend.signIn("13800138000");
        // open returns only once the verified panel is visible, so the checks below run after the
        // user request has answered.
        Act_RealNameAuth auth = open(R.id.realNameAuth_sucStateBg);
        assertEquals("王小明", text(auth, R.id.realNameAuth_sucState_name));
        // An 18-character number is shown with four characters kept at each end and the ten
        // between shown as asterisks: 4 + 10 + 4 = 18.
        assertEquals("4403**********1234", text(auth, R.id.realNameAuth_sucState_idCardNum));
        assertEquals("C1", text(auth, R.id.realNameAuth_sucState_canDriveCarType));
        assertEquals("2028-05-01", text(auth, R.id.realNameAuth_sucState_validDate));
        assertEquals(View.GONE, auth.findViewById(R.id.realNameAuth_initStateBg).getVisibility());
        // The screen is opened with no extras, and in that case the pay-or-use-car button stays
        // hidden.
        assertEquals(View.GONE, auth.findViewById(R.id.realNameAuth_sucState_payOrUseCarBtn).getVisibility());
    }

    @Test
    public void checkingAndRejectedStatesShowTheirPanels() {
        TestBackend.signIn("13800138000");
        // Status 101 selects the checking panel, and its message becomes the panel's second line,
        // as the next assertions check.
        setAuth(101, "资料审核中");
        Act_RealNameAuth checking = open(R.id.realNameAuth_ingAndFailStateBg);
        assertEquals("认证中", text(checking, R.id.realNameAuth_ingAndFailState_authStateText));
        assertEquals("资料审核中", text(checking, R.id.realNameAuth_ingAndFailState_authStateSec));
        // The retry button is hidden while checking and is shown only for the rejected status
        // below.
        assertEquals(View.GONE, checking.findViewById(R.id.realNameAuth_ingAndFailState_againAuthBtn).getVisibility());
        // Back on the checking panel finishes at once, with no confirmation, unlike the rejected
        // panel.
        checking.onBackPressed();
        assertTrue(checking.isFinishing());

        // A new activity is opened because the status is read only when the screen loads the user,
        // and the first screen is already finishing.
        setAuth(102, "驾驶证照片不清晰");
        Act_RealNameAuth rejected = open(R.id.realNameAuth_ingAndFailStateBg);
        assertEquals("认证失败", text(rejected, R.id.realNameAuth_ingAndFailState_authStateText));
        assertEquals("驾驶证照片不清晰", text(rejected, R.id.realNameAuth_ingAndFailState_authStateSec));
        rejected.onBackPressed();
        // Back on a rejected status shows a give-up confirmation instead of finishing. The dialog
        // is kept so its negative button can still be pressed after the retry button has been
        // tried.
        AlertDialog giveUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前认证状态未通过，确定放弃认证吗？", shadowOf(giveUp).getMessage().toString());
        View again = rejected.findViewById(R.id.realNameAuth_ingAndFailState_againAuthBtn);
        assertEquals(View.VISIBLE, again.getVisibility());
        // Retry switches panels in place to the initial form without starting another activity.
        again.performClick();
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.realNameAuth_initStateBg).getVisibility());
        assertEquals(View.GONE, rejected.findViewById(R.id.realNameAuth_ingAndFailStateBg).getVisibility());
        // AlertDialog delivers button clicks through a Handler message, so the main looper is
        // idled before checking that the screen is finishing.
        giveUp.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rejected.isFinishing());
    }

    @Test
    public void unverifiedUserGetsNoScanWithoutOcrAndNoFaceStepWithoutCards() {
        // This account opens on the initial form, not on a verified or checking panel.
        TestBackend.signIn("13900139000");
        Act_RealNameAuth auth = open(R.id.realNameAuth_initStateBg);
        // Without camera permission the card button asks for it in a dialog instead of reaching
        // the OCR check.
        auth.findViewById(R.id.realNameAuth_initState_idCardBtn).performClick();
        assertEquals("权限申请", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Granting permission to the application lets the next clicks pass the permission check
        // and stop at OCR readiness.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        auth.findViewById(R.id.realNameAuth_initState_idCardBtn).performClick();
        assertEquals("OCR正在初始化，请稍候重试", ShadowToast.getTextOfLatestToast());
        // Clearing toasts means the next assertion can only pass if the licence button shows its
        // own toast, not the one left by the ID card button.
        ShadowToast.reset();
        auth.findViewById(R.id.realNameAuth_initState_driveCardBtn).performClick();
        assertEquals("OCR正在初始化，请稍候重试", ShadowToast.getTextOfLatestToast());

        ((EditText) auth.findViewById(R.id.realNameAuth_initState_realNameEdit)).setText("张三");
        ((EditText) auth.findViewById(R.id.realNameAuth_initState_idCardNumEdit)).setText("11010119900101123X");
        // Typed text alone is not accepted; without recognised card data the step toasts and
        // starts no activity.
        auth.findViewById(R.id.realNameAuth_initState_nextStepBtn).performClick();
        assertEquals("身份证信息未完全识别, 请重新拍摄身份证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(auth).getNextStartedActivity());
        // Idling lets any queued request go out, so a null here proves the third-party check was
        // never sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestBackend.get().lastParams("/account/thirdPartyAuthCheck"));

        // Back on the initial form also asks for confirmation, with its own message.
        auth.onBackPressed();
        assertEquals("您还没有进行实名认证，确定放弃认证吗？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void readCardsAndFaceAreUploadedForChecking() throws IOException {
        // The user id is kept so the backend record can be read after the upload.
        String userId = TestBackend.signIn("13900139000").getData().getUser().getUserId();
        Act_RealNameAuth auth = open(R.id.realNameAuth_initStateBg);
        // The image must exist where the screen reads the captured ID card before the camera
        // result is delivered.
        picture(MyFileUtils.getIdCardSaveFile(auth));
        Map<String, String> idCard = new HashMap<>();
        idCard.put("公民身份号码", "11010119900101123X");
        idCard.put("姓名", "张三");
        // Queues the fields that the next OCR recognition returns, keyed by the field names the
        // card result uses.
        OCR.getInstance(auth).readNext(idCard);
        // Delivers the camera result as Android would, and idling lets the recognition callback
        // fill the form.
        shadowOf(auth).callOnActivityResult(Act_RealNameAuth.REQUEST_CODE_IDCARD_LICENSE, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", text(auth, R.id.realNameAuth_initState_realNameEdit));
        assertEquals("11010119900101123X", text(auth, R.id.realNameAuth_initState_idCardNumEdit));

        picture(MyFileUtils.getDriveCardSaveFile(auth));
        Map<String, String> licence = new HashMap<>();
        licence.put("证号", "11010119900101123X");
        licence.put("姓名", "张三");
        licence.put("准驾车型", "C1");
        licence.put("初次领证日期", "20150301");
        licence.put("有效期限", "20210301");
        licence.put("至", "20310301");
        OCR.getInstance(auth).readNext(licence);
        // The licence result goes in under request code 121 with a null data intent, after its
        // image file has been written.
        shadowOf(auth).callOnActivityResult(121, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The next-step button is enabled only once both cards have been read.
        assertTrue(auth.findViewById(R.id.realNameAuth_initState_nextStepBtn).isEnabled());

        // The face step opens a camera screen, so permission is granted before the next-step
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        auth.findViewById(R.id.realNameAuth_initState_nextStepBtn).performClick();
        Intent face = shadowOf(auth).getNextStartedActivity();
        assertEquals(OffLineFaceLivenessActivity.class.getName(), face.getComponent().getClassName());
        // receiveResult matches the intent the screen started, so its onActivityResult sees its
        // own request code with the face image path.
        shadowOf(auth).receiveResult(face, Activity.RESULT_OK, new Intent().putExtra("bestimage_path", "/face.jpg"));
        // The upload runs asynchronously, so the test polls until the checking panel appears.
        assertTrue(TestBackend.idleUntil(() -> auth.findViewById(R.id.realNameAuth_ingAndFailStateBg).getVisibility() == View.VISIBLE));
        assertEquals("认证中", text(auth, R.id.realNameAuth_ingAndFailState_authStateText));
        // Backend state is read while holding its monitor, the same lock setAuth takes before
        // editing it.
        synchronized (TestBackend.get().state()) {
            JsonObject user = user(userId);
            assertTrue(user.get("authCheck").getAsString().contains("张三"));
            assertTrue(user.get("authCheck").getAsString().contains("11010119900101123X"));
            // The upload leaves the licence at status 101, the value setAuth uses to show the
            // checking panel.
            assertEquals(101, user.getAsJsonObject("authLicense").get("status").getAsInt());
        }
    }

    @Test
    public void unreadableIdCardLeavesTheNextStepDisabled() throws IOException {
        TestBackend.signIn("13900139000");
        Act_RealNameAuth auth = open(R.id.realNameAuth_initStateBg);
        picture(MyFileUtils.getIdCardSaveFile(auth));
        // No fields were queued with readNext, so recognition finds nothing: the screen toasts a
        // failure, leaves the name empty and keeps the next step disabled.
        shadowOf(auth).callOnActivityResult(Act_RealNameAuth.REQUEST_CODE_IDCARD_LICENSE, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("识别失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(auth, R.id.realNameAuth_initState_realNameEdit));
        assertFalse(auth.findViewById(R.id.realNameAuth_initState_nextStepBtn).isEnabled());
    }

    @Test
    public void livenessScreenReturnsTheFacePicturePathOrCancels() throws IOException {
        // setup runs the lifecycle through resume, and the liveness screen immediately starts an
        // image-capture intent.
        ActivityController<OffLineFaceLivenessActivity> taken = Robolectric.buildActivity(OffLineFaceLivenessActivity.class).setup();
        Intent camera = shadowOf(taken.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output URI is served through the app's FileProvider authority.
        assertEquals("com.melvavex.yycarrental.fileprovider", output.getAuthority());
        // The expected file is in the external cache directory, or in the internal cache when
        // there is no external one, under the name the screen uses.
        File picture = new File(taken.get().getExternalCacheDir() != null ? taken.get().getExternalCacheDir()
                : taken.get().getCacheDir(), "bestImage.jpg");
        picture(picture);
        // An OK result after the file exists makes the screen finish and return the file's
        // absolute path.
        shadowOf(taken.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(taken.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(taken.get()).getResultCode());
        assertEquals(picture.getAbsolutePath(), shadowOf(taken.get()).getResultIntent().getStringExtra("bestimage_path"));

        // Deleting the picture means the cancel case starts with no file left from the first
        // capture.
        picture.delete();
        OffLineFaceLivenessActivity cancelled = Robolectric.buildActivity(OffLineFaceLivenessActivity.class).setup().get();
        // A cancelled capture finishes with RESULT_CANCELED and no result intent.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    /** Opens the screen as its callers do (no extras) and waits for /account/user to show the panel. */
    private static Act_RealNameAuth open(int panel) {
        Act_RealNameAuth auth = Robolectric.buildActivity(Act_RealNameAuth.class).setup().get();
        // Fails the test if idleUntil reports that the panel never became visible.
        assertTrue(TestBackend.idleUntil(() -> auth.findViewById(panel).getVisibility() == View.VISIBLE));
        return auth;
    }

    /** The camera's picture, as it would have written it. */
    private static void picture(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 by 4 bitmap at JPEG quality 90 gives a small valid JPEG. Try-with-resources
            // closes the stream, so the file is complete before the screen reads it.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void setAuth(int status, String message) {
        synchronized (TestBackend.get().state()) {
            // Always edits user "10001", whoever is signed in.
            JsonObject licence = user("10001").getAsJsonObject("authLicense");
            licence.addProperty("status", status);
            licence.addProperty("message", message);
        }
    }

}
