package com.dalbelix.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.net.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/** Steps the community tests share: users and posts of their own, pulling lists, rows, dialogs, toasts. */
class Community {
    static BackendServer server() throws Exception {
        // Every helper locks the object returned here. The locks only exclude each other if each
        // call gives back the same server.
        return BackendServer.start();
    }

    /** Adds a user of the test's own (a copy of user 3 under a new id and name) and logs the app in as it. */
    static JSONObject user(String name) throws Exception {
        BackendServer server = server();
        JSONObject user;
        synchronized (server) {
            // The toString round trip copies user 3, so the new user shares no nested arrays or
            // objects with it.
            user = new JSONObject(server.find("users", "3").toString());
            // The first free id is cm1, cm2, and so on. It is picked under the lock so two tests
            // cannot take the same one.
            int n = 1;
            while (server.find("users", "cm" + n) != null) {
                n++;
            }
            // The phone is built from n, for example n = 12 gives "15500000012".
            user.put("id", "cm" + n).put("phone", String.format("1550000%04d", n)).put("name", name + n)
                    .put("rongyunId", "buyer_cm" + n).put("autograph", "签名" + n);
            server.state.getJSONArray("users").put(user);
        }
        logIn(user);
        return user;
    }

    /** The app as the user (null: a visitor). */
    static void logIn(JSONObject user) {
        // The bean is built from the user's JSON with the app's own parser. Passing null leaves
        // the app as a visitor.
        MyApplication.setmLogingBean(user == null ? null : JsonParser.deserializeByJson(user.toString(), LogingBean.class));
    }

    /** The visitor logs in as the user from the screen's own login dialog and comes back to the screen. */
    static void logInFromDialog(ActivityController<? extends Activity> screen, JSONObject user) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login).performClick();
        // Copies made by user() keep user 3's password, and this login assumes it is zxy888.
        Screens.logIn(screen.get(), user.getString("phone"), "zxy888");
        // Pausing and resuming makes the screen pick up the login, as it would on coming back from
        // the login screen.
        screen.pause().resume();
    }

    /** A post of the test's own, dated before the seeded ones, with comments numbered 1..comments. */
    static JSONObject post(String userId, String content, String mid, int comments) throws Exception {
        BackendServer server = server();
        synchronized (server) {
            int n = 1;
            while (server.find("posts", "tc" + n) != null) {
                n++;
            }
            JSONObject post = new JSONObject().put("id", "tc" + n).put("userId", userId).put("date", "2016-01-01 08:00")
                    .put("content", content + n).put("likes", new JSONArray()).put("comments", new JSONArray())
                    .put("images", new JSONArray().put("http://images.example/a.png").put("http://images.example/b.png"));
            if (mid != null) {
                post.put("mid", mid);
            }
            server.state.getJSONArray("posts").put(post);
            for (int i = 1; i <= comments; i++) {
                // Comment ids follow the post's id. For example, post tc2 with 3 comments gets
                // tc2c1 to tc2c3, all by user 2.
                post.getJSONArray("comments").put(new JSONObject().put("id", "tc" + n + "c" + i).put("userId", "2")
                        .put("date", "2016-01-01 09:00").put("content", "评论" + i).put("likes", new JSONArray())
                        .put("replies", new JSONArray()));
            }
            // This is the object put into the backend's state, so remove() can find it by identity
            // and later backend changes show in it.
            return post;
        }
    }

    /** The user's latest post in the backend. */
    static JSONObject postOf(String userId) throws Exception {
        JSONObject latest = null;
        for (JSONObject post : server().list("posts")) {
            // The last match in list order wins. The result is null if the user has no post.
            latest = post.getString("userId").equals(userId) ? post : latest;
        }
        return latest;
    }

    static void remove(JSONObject post) throws Exception {
        BackendServer server = server();
        synchronized (server) {
            JSONArray posts = server.state.getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                // Compares by identity, so only the object held in the state matches, not an equal
                // copy.
                if (posts.getJSONObject(i) == post) {
                    posts.remove(i);
                }
            }
        }
    }

    /** Makes the two users friends, as accepting a request does. */
    static void friends(String uid, String gid) throws Exception {
        BackendServer server = server();
        synchronized (server) {
            // Friendship is written in both directions. For example, uid cm1 and gid s2 give rows
            // fcm1s2 and fs2cm1.
            server.state.getJSONArray("friends").put(new JSONObject().put("id", "f" + uid + gid).put("userId", uid)
                    .put("friendId", gid).put("type", "buyer"))
                    .put(new JSONObject().put("id", "f" + gid + uid).put("userId", gid).put("friendId", uid).put("type", "buyer"));
        }
    }

    /** The friends row of uid for gid, or null. */
    static JSONObject friend(String uid, String gid) throws Exception {
        for (JSONObject row : server().list("friends")) {
            if (row.getString("userId").equals(uid) && row.getString("friendId").equals(gid)) {
                return row;
            }
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass sets the component to the given type, so an intent carrying only extras opens
        // that screen.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Pulls the list down (reload) or up (next page), as the finger would. */
    static void pull(PullToRefreshBase<?> view, boolean up) throws Exception {
        // No finger gesture is played, so the private listener is read by reflection. This breaks
        // if the library renames the field, and a screen that set only a plain OnRefreshListener
        // leaves it null.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
        if (up) {
            listener.onPullUpToRefresh(view);
        } else {
            listener.onPullDownToRefresh(view);
        }
    }

    /** The row the list's adapter makes for a position (its listeners set as on screen). */
    static View row(android.widget.AbsListView list, int position) {
        // Passing a null convertView always builds a fresh row, and that row is not attached to
        // the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** The rows a list shows, less its header and footer. */
    static int rows(ListView list) {
        // The adapter's count includes the header and footer views, so they are taken off here.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static void toast(String text) throws Exception {
        Screens.waitForToast(text);
    }

    /** Waits until the backend array has n entries. */
    static void length(final JSONArray array, final int n) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Holding the server's lock keeps the array from being read while the backend
                // writes to it.
                synchronized (server()) {
                    return array.length() == n;
                }
            }
        }, "length " + n);
    }

    static void until(Callable<Boolean> condition, String what) throws Exception {
        try {
            Screens.until(condition);
        } catch (AssertionError e) {
            // This always fails. The message shows what was awaited next to the latest toast.
            assertEquals(what, "not seen: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The view showing the text in the latest dialog (an action sheet's item). */
    static View inDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return find(dialog.getWindow().getDecorView(), text);
    }

    static View find(View view, String text) {
        // Searches depth first and returns the first view, in child order, whose whole text
        // matches.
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

    /** Waits until the activity's first view with the id shows the text. */
    static void shows(final Activity activity, final int id, final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(activity.getWindow().getDecorView(), id));
            }
        }, text);
    }

    static String text(View view, int id) {
        // Throws if the id is missing or its view is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
