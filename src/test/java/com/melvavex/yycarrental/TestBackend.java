package com.melvavex.yycarrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvavex.yycarrental.entity.UserInfoEntity;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;

import org.robolectric.RuntimeEnvironment;
import org.xutils.common.task.PriorityExecutor;

import backend.BackendStub;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Runs the backend stand-in for the tests and points the app's base URL at it; waits for the app's answers. */
public final class TestBackend {
    private static BackendStub backend;
    private static final Map<Field, Object> constantDefaults = new HashMap<>();

    private TestBackend() {
    }

    public static synchronized BackendStub get() {
        if (backend == null) {
            backend = BackendStub.start();
            System.setProperty("yycarrental.baseUrl", backend.baseUrl());
        }
        return backend;
    }

    /**
     * For a test's start: the backend holds its seed again and the app's process-wide state (the AccountManager and
     * LocalBroadcastManager singletons, FileProvider's cached roots, Constant's fields) is as in a new process that came
     * through the splash screen, since Robolectric keeps classes loaded between tests (and gives each its own folders).
     */
    public static BackendStub fresh() {
        dropFormerAnswers();
        get().reset();
        try {
            for (Field field : Constant.class.getFields()) {
                if (!Modifier.isFinal(field.getModifiers())) {
                    if (!constantDefaults.containsKey(field)) {
                        constantDefaults.put(field, field.get(null));
                    }
                    field.set(null, constantDefaults.get(field));
                }
            }
            Constant.isNeedRestart = false;
            for (String name : new String[]{"mAccountManager", "mUserInfo"}) {
                Field field = AccountManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            ((Map<?, ?>) field(FileProvider.class, "sCache")).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return backend;
    }

    /**
     * Lets the requests that a former test left in flight end, and drops their answers: Robolectric clears the main
     * looper after each test, but xUtils' threads outlive it and would post those answers into this test.
     */
    private static void dropFormerAnswers() {
        try {
            Class<?> task = Class.forName("org.xutils.common.task.TaskProxy");
            Class<?> http = Class.forName("org.xutils.http.HttpTask");
            Object[] executors = {field(task, "sDefaultExecutor"), field(http, "HTTP_EXECUTOR"), field(http, "CACHE_EXECUTOR")};
            long end = System.currentTimeMillis() + 10_000;
            for (Object executor : executors) {
                ThreadPoolExecutor pool = ((PriorityExecutor) executor).getThreadPoolExecutor();
                while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
            }
            ((Handler) field(task, "sHandler")).removeCallbacksAndMessages(null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Signs a user in at the backend by SMS code and stores the answer as the login screen does, for tests whose job
     * starts signed in. The seed's verified user with deposit and balance is 13800138000.
     */
    public static UserInfoEntity signIn(String mobile) {
        post("/valid/login?mobile=" + mobile);
        String json = post("/account/verify/login?mobile=" + mobile + "&code=" + get().smsCode(mobile));
        UserInfoEntity user = new Gson().fromJson(json, UserInfoEntity.class);
        AccountManager.getInstance().storeUserToken(user);
        AccountManager.getInstance().storeUserInfo(user);
        return user;
    }

    /** The stand-in's record of that user, null if it has none; to read or change under the state's lock. */
    public static JsonObject findUser(String userId) {
        for (JsonElement u : get().state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** The stand-in's record of that user, which must exist. */
    public static JsonObject user(String userId) {
        JsonObject user = findUser(userId);
        if (user == null) {
            throw new AssertionError("no user " + userId);
        }
        return user;
    }

    /** The text of the TextView with that id on a screen, a dialog or in a view. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The next screen the app started, which must be that one. */
    public static Intent assertStarted(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The view showing that text (for views that have no id, such as the layouts' android:onClick words). */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String post(String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(get().baseUrl() + pathAndQuery).openConnection();
            connection.setRequestMethod("POST");
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (xUtils answers from its own threads), at most 20 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
