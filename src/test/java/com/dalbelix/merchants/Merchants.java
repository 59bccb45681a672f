package com.dalbelix.merchants;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.bean.LogingBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the merchants tests: location and login state, gestures, what lists and popups show. */
class Merchants {

    static BackendServer server() throws Exception {
        return BackendServer.start();
    }

    /** The location the location stand-in gives (Beijing), no city chosen. */
    static void inBeijing() {
        MyApplication.setCurrentLocation(location("北京市", 39.915, 116.404));
        // This clears the chosen city, so the current location decides which stores are listed.
        MyApplication.choicelocation = null;
    }

    static BDLocation location(String city, double lat, double lng) {
        BDLocation location = new BDLocation();
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAddr(new Address.Builder().city(city).build());
        return location;
    }

    /** Keeps the seeded user as the app keeps a login (null: a visitor). */
    static void signIn(String id) throws Exception {
        // The backend's user row is turned into the bean the app keeps after a login.
        MyApplication.setmLogingBean(id == null ? null : JSON.parseObject(server().find("users", id).toString(), LogingBean.class));
    }

    /** The intent of the screen the activity started last, checked to be for the class. */
    /** The end of a pull-up gesture on a pull-to-refresh view. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pullUp(PullToRefreshBase view) throws Exception {
        // The stored pull-up listener is called directly instead of playing a gesture. The view
        // must already have an OnRefreshListener2; otherwise the call fails with a
        // NullPointerException.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) field.get(view)).onPullUpToRefresh(view);
    }

    /** The adapter of a list, without the header rows a pull-to-refresh list adds. */
    static Adapter data(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Taps a row of a list. */
    static void tap(AdapterView<?> list, int position) {
        // performItemClick counts header rows, while getView does not. With one header, row 0 is
        // clicked as position 1.
        int offset = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0;
        list.performItemClick(data(list).getView(position, null, list), position + offset, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the TextView with the id in every row of a list. */
    static List<String> column(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < data(list).getCount(); i++) {
            // Each row is built fresh from the adapter, so the text is read without scrolling.
            texts.add(((TextView) data(list).getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Waits until the list's rows show these texts in the view with the id. */
    static void shows(final AdapterView<?> list, final int id, final List<String> texts) throws Exception {
        try {
            Screens.until(new Callable<Boolean>() {
                public Boolean call() {
                    return column(list, id).equals(texts);
                }
            });
        } catch (AssertionError e) {
            // When the wait times out, this assertion reports the expected and actual lists
            // instead of a bare timeout.
            assertEquals(texts, column(list, id));
        }
    }

    /** Taps a view (anchor of a popup) and then the row with the text in the popup's list. */
    static void choose(View anchor, String text) {
        anchor.performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_sort);
        List<String> texts = column(list, R.id.tv_sort_name);
        // If the text is missing from the popup, the message lists the rows the popup does offer.
        assertNotNull(text + " in " + texts, texts.contains(text) ? text : null);
        tap(list, texts.indexOf(text));
    }

    /** The shown TextView with the text in the view tree, or null. */
    static TextView find(View view, String text) {
        // The search is depth-first and returns the first match in child order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the latest toast is the text. */
    static void toast(String text) throws Exception {
        Screens.waitForToast(text);
    }

    /** Adds a row to a table of the backend's state and returns it. */
    static JSONObject add(String table, JSONObject row) throws Exception {
        // The table must already exist in the state, or getJSONArray throws a JSONException.
        server().state.getJSONArray(table).put(row);
        return row;
    }

    /** Removes the rows with the ids from a table of the backend's state. */
    static void remove(String table, List<String> ids) throws Exception {
        org.json.JSONArray rows = server().state.getJSONArray(table);
        // The loop runs backwards so each removal shifts only rows already checked. Rows without
        // an id read as "" and stay.
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (ids.contains(rows.getJSONObject(i).optString("id"))) {
                rows.remove(i);
            }
        }
    }
}
