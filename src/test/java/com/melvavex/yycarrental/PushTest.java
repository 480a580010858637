/*
 * Sends JPush-style broadcast intents straight into the app's two receivers and checks what they
 * store, which backend calls follow and which activity they start. push builds the intent as the
 * push client would, calls onReceive and drains the main looper; notification wraps a bussType in
 * the extra JSON. appRunning fakes a recent task rooted at Act_Main in the ActivityManager shadow,
 * which moves the receivers from their not-running path to their running path. nextStarted polls
 * for the next intent the application started.
 */
package com.melvavex.yycarrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.melvavex.yycarrental.receiver.MyJGPushReceiver;
import com.melvavex.yycarrental.receiver.MyJPushMessageReceiver;
import com.melvavex.yycarrental.ui.activity.Act_FlashImg;
import com.melvavex.yycarrental.ui.activity.Act_Login;
import com.melvavex.yycarrental.ui.activity.Act_Main;
import com.melvavex.yycarrental.ui.activity.Act_MsgCenter;
import com.melvavex.yycarrental.utils.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;

/** Push registration, a push while the app runs, opening the app from a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application, used as the receiver context and to read the activities that get
     * started.
     */
    private Application app;

    @Before
    public void setUp() {
        TestBackend.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    /** What the JPush client sends to MyJGPushReceiver. */
    private void push(String action, String extraKey, String value) {
        // The category is the app's package name and the component is set explicitly, matching how
        // the push client addresses the receiver.
        Intent intent = new Intent(action).addCategory(app.getPackageName())
                .setComponent(new ComponentName(app, MyJGPushReceiver.class))
                .putExtra(extraKey, value);
        new MyJGPushReceiver().onReceive(app, intent);
        // Runs the main-thread work that onReceive posted, so its effects are in place when push
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void notification(String action, String bussType) {
        // Builds the extra JSON by concatenation, so bussType must not contain quotes.
        push(action, "cn.jpush.android.EXTRA", "{\"bussType\":\"" + bussType + "\"}");
    }

    /** The platform's task list holds a task started at Act_Main (the app is running). */
    private void appRunning() {
        // Creates an AppTask without a real task behind it.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        // The task's base activity is Act_Main, and that is what makes the app count as running.
        info.baseActivity = new ComponentName(app, Act_Main.class);
        ((ShadowAppTask) Shadow.extract(task)).setTaskInfo(info);
        // Replaces the task list with this single task.
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));
    }

    private Intent nextStarted() {
        // A one-element array lets the lambda store the intent it finds, because locals captured
        // by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call consumes one intent; polling waits until the receiver's
        // start has been queued.
        assertTrue(TestBackend.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0];
    }

    private static void setNickName(String name) {
        JsonObject state = TestBackend.get().state();
        synchronized (state) {
            // Edits users[0], the account the tests sign in with.
            state.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("nickName", name);
        }
    }

    @Test
    public void registrationIdIsStoredAndUploadedWithTheNextUserRefresh() {
        // An empty registration id is stored as empty.
        push("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "");
        assertEquals("", AccountManager.getInstance().getJgRegistrationId());
        push("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "1a0018970a8b2c");
        assertEquals("1a0018970a8b2c", AccountManager.getInstance().getJgRegistrationId());

        TestBackend.signIn("13800138000");
        // A user refresh with a null argument; the stored registration id is uploaded as part of
        // it.
        AccountManager.getInstance().updateUserInfo(null);
        // Waits until the upload endpoint has been called at all.
        assertTrue(TestBackend.idleUntil(() -> TestBackend.get().lastParams("/account/jgRegId/update") != null));
        assertEquals("1a0018970a8b2c", TestBackend.get().lastParams("/account/jgRegId/update").get("jgRegId"));
    }

    @Test
    public void offlineNoticeWhileRunningMakesTheMainScreenRefreshTheUser() {
        TestBackend.signIn("13800138000");
        // Name A is what the main screen's first fetch sees.
        setNickName("小明A");
        Robolectric.buildActivity(Act_Main.class).setup();
        // the main screen's own refresh on start
        assertTrue(TestBackend.idleUntil(() -> "小明A".equals(AccountManager.getInstance().getUserInfo().getNickName())));
        // The app is marked running only after the main screen is up.
        appRunning();

        // The server-side name changes, so seeing B proves a fresh fetch happened after the
        // notice.
        setNickName("小明B");
        notification("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "OFFLINE_NOTICE");
        assertTrue(TestBackend.idleUntil(() -> "小明B".equals(AccountManager.getInstance().getUserInfo().getNickName())));
    }

    @Test
    public void tapWhenNotRunningStartsTheSplashWhichLeadsToTheMessageCentre() {
        TestBackend.signIn("13800138000");
        // storeYinsiShow is called before the splash runs, after which the splash is expected to
        // move on to Act_Main.
        AccountManager.getInstance().storeYinsiShow();
        // appRunning is not called, so the receiver takes the not-running path.
        notification("cn.jpush.android.intent.NOTIFICATION_OPENED", "ORDER_SUCCESS");
        Intent splash = nextStarted();
        assertEquals(Act_FlashImg.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, splash.getAction());
        assertTrue(splash.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The business type reaches the splash in a bundle stored under bussTypeBundle.
        assertEquals("ORDER_SUCCESS", splash.getBundleExtra("bussTypeBundle").getString("bussType"));

        // The splash is run with that intent so that it passes the bundle on.
        Robolectric.buildActivity(Act_FlashImg.class, splash).setup();
        Intent main = nextStarted();
        assertEquals(Act_Main.class.getName(), main.getComponent().getClassName());
        // The main screen is built from the splash's intent and then opens the message centre for
        // ORDER_SUCCESS.
        Robolectric.buildActivity(Act_Main.class, main).setup();
        assertEquals(Act_MsgCenter.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theMessageReceiverStartsTheSplashForATapWhenNotRunning() {
        // The other receiver gets the same action and extra, but without the package category.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setComponent(new ComponentName(app, MyJPushMessageReceiver.class))
                .putExtra("cn.jpush.android.EXTRA", "{\"bussType\":\"ORDER_SUCCESS\"}");
        new MyJPushMessageReceiver().onReceive(app, opened);
        Intent splash = nextStarted();
        assertEquals(Act_FlashImg.class.getName(), splash.getComponent().getClassName());
        assertEquals("ORDER_SUCCESS", splash.getBundleExtra("bussTypeBundle").getString("bussType"));
    }

    @Test
    public void tapWhileRunningOpensMessagesOrLoginAndAnOfflineNoticeRestarts() {
        appRunning();
        notification("cn.jpush.android.intent.NOTIFICATION_OPENED", "ORDER_SUCCESS");
        // No one is signed in, so login opens first.
        assertEquals(Act_Login.class.getName(), nextStarted().getComponent().getClassName());

        TestBackend.signIn("13800138000");
        notification("cn.jpush.android.intent.NOTIFICATION_OPENED", "USE_CAR_ALARM");
        // Once signed in, a different bussType also leads to the message centre.
        assertEquals(Act_MsgCenter.class.getName(), nextStarted().getComponent().getClassName());

        notification("cn.jpush.android.intent.NOTIFICATION_OPENED", "OFFLINE_NOTICE");
        Intent restart = nextStarted();
        // A tap on OFFLINE_NOTICE starts the splash again even though the app is running.
        assertEquals(Act_FlashImg.class.getName(), restart.getComponent().getClassName());
        // The restart intent carries no business-type bundle.
        assertNull(restart.getBundleExtra("bussTypeBundle"));
    }
}
