/*
 * Helpers shared by the home and product tests. They set the app's login from seeded backend
 * users, fire pull-to-refresh callbacks without a touch gesture, and read lists through their data
 * adapters so that header rows added by pull-to-refresh do not shift positions. Row helpers build
 * each row from the adapter instead of reading the list's laid-out children, so they also work on
 * rows that are off screen. Backend tables can be filtered by a field's text value.
 */
package com.dalbelix.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.Screens;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.bean.LogingBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/** Helpers for the home and product tests: the login state, the gestures the screens react to, what lists show. */
class Home {

    static BackendServer server() throws Exception {
        return BackendServer.start();
    }

    /** Keeps the seeded user as the app keeps a login (null: a visitor). */
    static void signIn(String id) throws Exception {
        // The backend row is turned into JSON text and parsed by fastjson into a LogingBean, the
        // type MyApplication keeps for a login.
        MyApplication.setmLogingBean(id == null ? null : JSON.parseObject(server().find("users", id).toString(), LogingBean.class));
    }

    static MainActivity main() throws Exception {
        // Called only for its effect, so BackendServer.start has run before the activity sends its
        // first requests.
        server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Returns once a seeded product name is on screen, so callers start from a loaded home
        // page.
        Screens.waitForText(main, "老北京炸酱面");
        return main;
    }

    /** The intent of the screen the activity started last, checked to be for the class. */
    /** The end of a pull-down (up false) or pull-up gesture on a pull-to-refresh view. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pull(PullToRefreshBase view, boolean up) throws Exception {
        // The listener is read by reflection from the private mOnRefreshListener2 field and called
        // directly, which skips touch handling. If a view has no such listener set, the field
        // reads null and the call throws.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
        if (up) {
            listener.onPullUpToRefresh(view);
        } else {
            listener.onPullDownToRefresh(view);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends AdapterView<?>> T inner(View pull) {
        // Unchecked cast: the caller's variable type fixes T, so a mismatch only fails where the
        // result is used.
        return ((PullToRefreshBase<T>) pull).getRefreshableView();
    }

    /** The adapter of a list, without the header rows a pull-to-refresh list adds. */
    static Adapter data(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        // Pull-to-refresh lists wrap their adapter to add header rows. Unwrapping gives data
        // positions that start at 0.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row for that data position. Clicks on
        // it reach whatever listeners getView set.
        return data(list).getView(position, null, list);
    }

    static void tap(AdapterView<?> list, int position) {
        // performItemClick takes a position that counts header rows, so the header count is added.
        // With one header, data row 0 is clicked as position 1.
        int offset = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0;
        list.performItemClick(row(list, position), position + offset, 0);
        // Runs the main-looper work the click posted before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    static List<String> column(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<String>();
        // Collects one text per data row, in adapter order.
        for (int i = 0; i < data(list).getCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void toast(String text) throws Exception {
        Screens.waitForToast(text);
    }

    static void rows(final AdapterView<?> list, final int count) throws Exception {
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return data(list).getCount() == count;
            }
        });
    }

    /** The view of the fragment the activity shows (the others are hidden). */
    static View shown(FragmentActivity activity) {
        // Idling first lets pending fragment transactions run, so the hidden and added flags read
        // below are current.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment that is added, not hidden and has a view wins. The method returns
            // null when none qualifies.
            if (fragment != null && fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    static List<JSONObject> where(String table, String field, String value) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : server().list(table)) {
            // optString turns non-string values into text and a missing field into an empty
            // string, so a boolean field matches the value "true". The value must not be null.
            if (value.equals(row.optString(field))) {
                rows.add(row);
            }
        }
        return rows;
    }
}
