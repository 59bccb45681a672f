package com.dalbelix.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.Screens;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.net.JsonParser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the me-tab tests share: a user of their own, typing, clicking, waiting for toasts and rows. */
class Me {
    /**
     * Tests lock the returned object around every read or write of backend rows, so they share one
     * lock only if every call returns the same server.
     */
    static BackendServer server() throws Exception {
        return BackendServer.start();
    }

    /** Adds a user of the test's own (unverified, 100 points, push and sound on) and logs the app in as it. */
    static JSONObject newUser() throws Exception {
        BackendServer server = server();
        JSONObject user;
        synchronized (server) {
            // The row is copied by parsing its text. Setting fields on the copy below leaves row
            // "3" unchanged.
            user = new JSONObject(server.find("users", "3").toString());
            // Takes the first free id from me1 upward. The search and the put on the users table
            // happen under one lock, so two callers that share it never get the same id.
            int n = 1;
            while (server.find("users", "me" + n) != null) {
                n++;
            }
            // The phone number is padded to four digits, e.g. n = 7 gives "16600000007". From n =
            // 10000 on, the number grows by a digit.
            user.put("id", "me" + n).put("phone", String.format("1660000%04d", n)).put("name", "测试用户" + n)
                    .put("sex", "女").put("realName", "").put("identificationCards", "").put("overallMoney", "12")
                    .put("currentIntegral", "100").put("buyerLevel", "silver").put("isPush", "true").put("isVoice", "true");
            server.state.getJSONArray("users").put(user);
        }
        // The same row object that went into the table is returned, so tests see changes the
        // backend makes to it.
        return logIn(user);
    }

    /** Logs the app in as the user, as it restores a saved login. */
    static JSONObject logIn(JSONObject user) {
        // The bean is built from the row's text at this moment. Changes made to the row later
        // reach the app only through another logIn or the app's own reload.
        MyApplication.setmLogingBean(JsonParser.deserializeByJson(user.toString(), LogingBean.class));
        return user;
    }

    /** Puts a row into a table, made when missing. */
    static JSONObject add(String table, JSONObject row) throws Exception {
        BackendServer server = server();
        synchronized (server) {
            if (!server.state.has(table)) {
                server.state.put(table, new org.json.JSONArray());
            }
            server.state.getJSONArray(table).put(row);
        }
        return row;
    }

    static <T extends Activity> T open(Class<T> type) {
        // setup() takes the screen through create, start and resume, so the returned screen has
        // already begun its loads.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The class of the screen the activity started last. */
    static String started(Activity activity) {
        // Each call takes the next queued start off Robolectric's queue. A second call answers
        // with the start after it, and a null component fails here.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void returnTo(Activity caller, Activity finished) {
        // The finished screen's own launch intent tells Robolectric which startActivityForResult
        // request this result answers.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void toast(String text) throws Exception {
        Screens.waitForToast(text);
    }

    static void finished(final Activity activity) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        }, activity.getClass().getSimpleName() + " finishes");
    }

    /** Waits until the field of the backend row has the value. */
    static void field(final JSONObject row, final String field, final String value) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Reads under the server lock so a row is never seen half-written.
                synchronized (server()) {
                    return value.equals(row.optString(field));
                }
            }
        }, field + " = " + value);
    }

    /**
     * On timeout the strings always differ, so the failure shows what was awaited beside the
     * latest toast ("not seen: null" if none).
     */
    static void until(Callable<Boolean> condition, String what) throws Exception {
        try {
            Screens.until(condition);
        } catch (AssertionError e) {
            assertEquals(what, "not seen: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The view showing the text in the latest dialog (an action sheet's item, a dialog's button). */
    static View inDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with an exception when no dialog has been shown yet.
        return find(dialog.getWindow().getDecorView(), text);
    }

    /** The view with the id in the list row that shows the text. */
    static View inRow(Activity activity, String text, int id) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the matched text to the smallest ancestor holding the id, so each list row
        // must carry that id itself. If no ancestor has it, the cast fails at the window root.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    static View find(View view, String text) {
        // Depth-first, in child order; the first view whose whole text matches exactly wins.
        // Returns null when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
