package com.melvavex.yycarrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvavex.yycarrental.baiduocr.OffLineFaceLivenessActivity;
import com.melvavex.yycarrental.ui.activity.Act_RealNameAuth;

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

/**
 * B15: real-name verification. The OCR stand-in has no token and reads nothing, so what runs is the status panels the
 * account answers with, the camera buttons' refusal, the face step's gate, and the liveness screen's own result.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {

    @Before
    public void setUp() {
        TestBackend.fresh();
    }

    @Test
    public void verifiedAccountShowsTheMaskedLicenceData() {
        TestBackend.signIn("13800138000");
        Act_RealNameAuth auth = open(R.id.realNameAuth_sucStateBg);
        assertEquals("王小明", text(auth, R.id.realNameAuth_sucState_name));
        assertEquals("4403**********1234", text(auth, R.id.realNameAuth_sucState_idCardNum));
        assertEquals("C1", text(auth, R.id.realNameAuth_sucState_canDriveCarType));
        assertEquals("2028-05-01", text(auth, R.id.realNameAuth_sucState_validDate));
        assertEquals(View.GONE, auth.findViewById(R.id.realNameAuth_initStateBg).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.realNameAuth_sucState_payOrUseCarBtn).getVisibility());
    }

    @Test
    public void checkingAndRejectedStatesShowTheirPanels() {
        TestBackend.signIn("13800138000");
        setAuth(101, "资料审核中");
        Act_RealNameAuth checking = open(R.id.realNameAuth_ingAndFailStateBg);
        assertEquals("认证中", text(checking, R.id.realNameAuth_ingAndFailState_authStateText));
        assertEquals("资料审核中", text(checking, R.id.realNameAuth_ingAndFailState_authStateSec));
        assertEquals(View.GONE, checking.findViewById(R.id.realNameAuth_ingAndFailState_againAuthBtn).getVisibility());
        checking.onBackPressed();
        assertTrue(checking.isFinishing());

        setAuth(102, "驾驶证照片不清晰");
        Act_RealNameAuth rejected = open(R.id.realNameAuth_ingAndFailStateBg);
        assertEquals("认证失败", text(rejected, R.id.realNameAuth_ingAndFailState_authStateText));
        assertEquals("驾驶证照片不清晰", text(rejected, R.id.realNameAuth_ingAndFailState_authStateSec));
        rejected.onBackPressed();
        AlertDialog giveUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前认证状态未通过，确定放弃认证吗？", shadowOf(giveUp).getMessage().toString());
        View again = rejected.findViewById(R.id.realNameAuth_ingAndFailState_againAuthBtn);
        assertEquals(View.VISIBLE, again.getVisibility());
        again.performClick();
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.realNameAuth_initStateBg).getVisibility());
        assertEquals(View.GONE, rejected.findViewById(R.id.realNameAuth_ingAndFailStateBg).getVisibility());
        giveUp.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rejected.isFinishing());
    }

    @Test
    public void unverifiedUserGetsNoScanWithoutOcrAndNoFaceStepWithoutCards() {
        TestBackend.signIn("13900139000");
        Act_RealNameAuth auth = open(R.id.realNameAuth_initStateBg);
        auth.findViewById(R.id.realNameAuth_initState_idCardBtn).performClick();
        assertEquals("权限申请", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        auth.findViewById(R.id.realNameAuth_initState_idCardBtn).performClick();
        assertEquals("OCR正在初始化，请稍候重试", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        auth.findViewById(R.id.realNameAuth_initState_driveCardBtn).performClick();
        assertEquals("OCR正在初始化，请稍候重试", ShadowToast.getTextOfLatestToast());

        ((EditText) auth.findViewById(R.id.realNameAuth_initState_realNameEdit)).setText("张三");
        ((EditText) auth.findViewById(R.id.realNameAuth_initState_idCardNumEdit)).setText("11010119900101123X");
        auth.findViewById(R.id.realNameAuth_initState_nextStepBtn).performClick();
        assertEquals("身份证信息未完全识别, 请重新拍摄身份证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(auth).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestBackend.get().lastParams("/account/thirdPartyAuthCheck"));

        auth.onBackPressed();
        assertEquals("您还没有进行实名认证，确定放弃认证吗？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void livenessScreenReturnsTheFacePicturePathOrCancels() throws IOException {
        ActivityController<OffLineFaceLivenessActivity> taken = Robolectric.buildActivity(OffLineFaceLivenessActivity.class).setup();
        Intent camera = shadowOf(taken.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.melvavex.yycarrental.fileprovider", output.getAuthority());
        File picture = new File(taken.get().getExternalCacheDir() != null ? taken.get().getExternalCacheDir()
                : taken.get().getCacheDir(), "bestImage.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(taken.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(taken.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(taken.get()).getResultCode());
        assertEquals(picture.getAbsolutePath(), shadowOf(taken.get()).getResultIntent().getStringExtra("bestimage_path"));

        picture.delete();
        OffLineFaceLivenessActivity cancelled = Robolectric.buildActivity(OffLineFaceLivenessActivity.class).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    /** Opens the screen as its callers do (no extras) and waits for /account/user to show the panel. */
    private static Act_RealNameAuth open(int panel) {
        Act_RealNameAuth auth = Robolectric.buildActivity(Act_RealNameAuth.class).setup().get();
        assertTrue(TestBackend.idleUntil(() -> auth.findViewById(panel).getVisibility() == View.VISIBLE));
        return auth;
    }

    private static void setAuth(int status, String message) {
        synchronized (TestBackend.get().state()) {
            for (JsonElement u : TestBackend.get().state().getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                if (user.get("userId").getAsString().equals("10001")) {
                    JsonObject licence = user.getAsJsonObject("authLicense");
                    licence.addProperty("status", status);
                    licence.addProperty("message", message);
                }
            }
        }
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
