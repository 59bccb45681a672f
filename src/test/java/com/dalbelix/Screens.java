package com.dalbelix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbelix.activity.loging.LogingActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens in tests: waits for replies, reads what a screen shows, follows started screens. */
public class Screens {

    /** Runs the main looper (and its clock) until the condition holds, or fails after a few seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The 8000 ms limit is wall-clock time, because replies come from other threads.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            // This advances the looper clock by 50 ms, so delayed posts fire. The sleep that
            // follows gives background threads real time to post.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // The failure message does not say which condition was awaited.
        fail("no reply in time");
    }

    /** The texts of the views shown on the activity's window, in order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    private static List<String> texts(View view, List<String> out) {
        // Hidden views and all their children are skipped.
        if (!view.isShown()) {
            return out;
        }
        // Empty texts are left out. The rest are collected depth-first, in view order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /** Waits until the activity shows the text (a whole text of one view) and returns what it shows. */
    public static List<String> waitForText(final Activity activity, final String expected) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        // Text that is already shown returns at once, without running the looper.
        List<String> texts = texts(activity);
        while (!texts.contains(expected)) {
            if (System.currentTimeMillis() > end) {
                // The message lists everything shown, to show how close the screen came.
                fail(activity.getClass().getSimpleName() + " does not show " + expected + ": " + texts);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            texts = texts(activity);
        }
        return texts;
    }

    /** Waits until the latest toast says the text; fails showing the latest toast otherwise. */
    public static void waitForToast(final String expected) throws Exception {
        try {
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return expected.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } catch (AssertionError e) {
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
    }

    /** The intent of the screen the activity started last, which must be of the type. */
    public static Intent started(Activity from, Class<?> type) {
        // Posted starts are only recorded once the looper has run.
        ShadowLooper.idleMainLooper();
        // This takes the intent off the queue, so a second call sees the next start, not this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " opens", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the activity started last, created with the intent it was started with. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // setup() runs create, start and resume with the started intent.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Follows the login screen the activity opened and logs in there with the phone and password. */
    public static LogingActivity logIn(Activity from, String phone, String password) throws Exception {
        final LogingActivity login = next(from, LogingActivity.class);
        ((EditText) login.findViewById(R.id.account)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loging).performClick();
        // The login screen finishes only after the backend accepts the login.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return login;
    }

    /** Runs the main looper until the backend has answered every request and been quiet for 300 ms. */
    public static void untilQuiet() throws Exception {
        final BackendServer server = BackendServer.start();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return server.quietFor(300);
            }
        });
    }

    /** Runs the steps while the backend answers the route path (withdraw/add) with a server error, then heals it. */
    public static void whileFailing(String path, Callable<?> steps) throws Exception {
        BackendServer server = BackendServer.start();
        // route returns the previous handler, and it is put back in finally even if the steps
        // fail.
        BackendServer.Route route = server.route(path, new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) {
                throw new IllegalStateException("server error");
            }
        });
        try {
            steps.call();
        } finally {
            server.route(path, route);
        }
    }
}
