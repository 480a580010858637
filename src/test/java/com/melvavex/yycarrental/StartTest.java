/*
 * Launches the splash screen under Robolectric and checks the first-run privacy dialog. Accepting
 * records consent, sends an update check and starts Act_Main with the launch intent's push bundle
 * passed along. Refusing finishes the splash without any update check.
 */
package com.melvavex.yycarrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.melvavex.yycarrental.ui.activity.Act_FlashImg;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.utils.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher asks for consent on a first run, checks for an update, then opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestBackend.fresh();
    }

    @Test
    public void firstLaunchAsksConsentThenOpensMainWithThePushBundle() {
        // The push data travels as a Bundle under "bussTypeBundle", and Act_Main must receive the
        // same bussType.
        Bundle push = new Bundle();
        push.putString("bussType", "ORDER_SUCCESS");
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("bussTypeBundle", push);
        Act_FlashImg splash = Robolectric.buildActivity(Act_FlashImg.class, launch).setup().get();

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.dialog_yinsi_useBtn).performClick();
        // Accepting is stored through AccountManager, so isShowYInsi reports true afterwards.
        assertTrue(AccountManager.getInstance().isShowYInsi());

        Intent[] next = new Intent[1];
        // The test polls for the started intent, keeping it in a one-element array that the lambda
        // can write to.
        assertTrue(TestBackend.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(Act_Main.class.getName(), next[0].getComponent().getClassName());
        assertEquals("ORDER_SUCCESS", next[0].getBundleExtra("bussTypeBundle").getString("bussType"));
        assertNotNull(TestBackend.get().lastParams("/app/check"));
    }

    @Test
    public void refusingConsentClosesTheAppWithoutCheckingForUpdates() {
        Act_FlashImg splash = Robolectric.buildActivity(Act_FlashImg.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yinsi_noUseBtn).performClick();
        assertTrue(splash.isFinishing());
        // No /app/check parameters are recorded, so refusing ends the flow before the update
        // check.
        assertNull(TestBackend.get().lastParams("/app/check"));
    }
}
