/*
 * Test helpers seed rows straight into the in-process BackendServer state and find views on
 * Robolectric screens. user, address, cart and order build JSON rows and pass them to add, which
 * stores each one with a prefixed sequential id. The returned object is the stored row itself, so
 * tests read and change backend state through it. The lookup helpers walk view trees by exact text
 * or climb to the row that holds an id, and the wait helpers poll conditions through
 * Screens.until.
 */
package com.dalbelix.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.Screens;
import com.dalbelix.bean.LogingBean;
import com.dalbelix.bean.OrderBean;
import com.dalbelix.net.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.math.BigDecimal;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Data rows and screen lookups shared by the cart and order tests. */
class Shop {

    /**
     * Every helper goes through this call, so all of them use the instance it returns.
     */
    static BackendServer server() throws Exception {
        return BackendServer.start();
    }

    /** A new user (pay password none when null), logged in as the app restores one. */
    static JSONObject user(String balance, String points, String payPassword) throws Exception {
        // The prefix is empty, so user ids are plain numbers; the optional pay password key is
        // left out when it is null.
        JSONObject user = add("users", "", new JSONObject().put("overallMoney", balance).put("currentIntegral", points)
                .putOpt("payPassword", payPassword));
        String id = user.getString("id");
        // The phone is "1997" plus the id padded to seven digits: id 12 gives "19970000012".
        // parseInt works because the prefix is empty.
        user.put("phone", "1997" + String.format("%07d", Integer.parseInt(id))).put("name", "买家" + id)
                .put("headPortrait", "http://images.example/avatar_" + id + ".png");
        // Logs in by setting the application's login bean from the row, including the id, phone,
        // name and avatar added just above.
        MyApplication.setmLogingBean(JsonParser.deserializeByJson(user.toString(), LogingBean.class));
        return user;
    }

    static JSONObject address(JSONObject user, String address, boolean defaults) throws Exception {
        // defaults is stored as the string "true" or "false".
        return add("addresses", "a7a", new JSONObject().put("userId", user.getString("id")).put("deliveryName", "张三")
                .put("telephone", user.getString("phone")).put("provincialCity", "北京市东城区").put("address", address)
                .put("defaults", String.valueOf(defaults)));
    }

    static JSONObject cart(JSONObject user, String productId, String specId, int num) throws Exception {
        // Callers pass "" as specId for products with no spec.
        return add("cart", "ct", new JSONObject().put("userId", user.getString("id")).put("productId", productId)
                .put("specId", specId).put("num", num));
    }

    /** An order of the user for the product, shipped with two tracking entries when past delivery. */
    static JSONObject order(JSONObject user, String productId, int num, String status) throws Exception {
        // Looks up the product's store, price, name and image from the backend.
        JSONObject product = server().find("products", productId);
        // The total is price × num in BigDecimal, which keeps the scale: "18.00" × 2 gives
        // "36.00". The single item always gets the id "i1".
        JSONObject order = new JSONObject().put("userId", user.getString("id")).put("storeId", product.getString("storeId"))
                .put("status", status).put("consignee", user.getString("name")).put("consigneePhone", user.getString("phone"))
                .put("address", "北京市东城区交道口南大街1号").put("postage", "0").put("logistics", new JSONArray())
                .put("total", new BigDecimal(product.getString("price")).multiply(new BigDecimal(num)).toPlainString())
                .put("items", new JSONArray().put(new JSONObject().put("id", "i1").put("productId", productId)
                        .put("name", product.getString("name")).put("price", product.getString("price")).put("num", num)
                        .put("image", product.getString("image"))));
        // Orders past shipping (any status other than paying, delivery or cancel) get a carrier,
        // the express number "SF" plus the product id, and two tracking entries, the older one
        // first.
        if (!status.matches("paying|delivery|cancel")) {
            order.put("com", "shunfeng").put("company", "顺丰速运").put("expressNum", "SF" + productId).getJSONArray("logistics")
                    .put(new JSONObject().put("remark", "卖家已发货").put("datetime", "2016-05-22 15:00:00"))
                    .put(new JSONObject().put("remark", "快件正在派送中").put("datetime", "2016-05-23 08:30:00"));
        }
        return add("orders", "o", order);
    }

    static OrderBean orderBean(JSONObject order) throws Exception {
        // Works on a copy so the stored row is untouched, then adds the id and total under the
        // names the bean reads.
        return JsonParser.deserializeByJson(new JSONObject(order.toString()).put("orderId", order.getString("id"))
                .put("totalAmount", order.getString("total")).toString(), OrderBean.class);
    }

    /** Adds the row to the table under the prefix and one more than the highest number after it. */
    private static JSONObject add(String table, String prefix, JSONObject row) throws Exception {
        // Holds the server's lock so two adds cannot pick the same number.
        synchronized (server()) {
            int max = 0;
            for (JSONObject old : server().list(table)) {
                String id = old.optString("id");
                // Only ids made of the prefix followed by digits count: with o1, o3 and x5 in the
                // table and prefix "o", the max is 3 and the new id is o4. With the empty prefix,
                // any all-digit id counts. The prefix is read as a regex.
                max = id.matches(prefix + "[0-9]+") ? Math.max(max, Integer.parseInt(id.substring(prefix.length()))) : max;
            }
            // Stores the row itself, with its id set, and returns that same object.
            server().state.getJSONArray(table).put(row.put("id", prefix + (max + 1)));
            return row;
        }
    }

    /** The shown text view with that whole text, waiting for it. */
    static TextView text(Activity activity, String text) throws Exception {
        // Waits until the text is shown, then returns the first shown view with exactly that text,
        // or null if none is found.
        Screens.waitForText(activity, text);
        return find(activity.getWindow().getDecorView(), text);
    }

    static void sheet(String item) {
        // Clicks the item in the latest dialog, then idles the looper so the click's work runs.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        ShadowLooper.idleMainLooper();
    }

    static TextView find(View view, String text) {
        // Matches only shown views whose whole text equals the given text.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        // Searches depth first in child order and returns the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view with the id in the list row (or other part) holding the given view. */
    static View inRow(View view, int id) {
        // Climbs parents until one's subtree holds the id; if no ancestor does, the loop ends in
        // an exception at the top of the tree.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** A picture file in a folder without dots in its path, as the upload code cuts the name at the first dot. */
    static File photo(String name) throws Exception {
        // Uses a fresh temporary folder for each call.
        File file = new File(Files.createTempDirectory("a7photos").toFile(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Writes a 24 × 24 PNG.
        Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    static void toast(String text) throws Exception {
        Screens.waitForToast(text);
    }

    /** Waits until the backend row has the value under the key. */
    static void until(final JSONObject row, final String key, final String value) throws Exception {
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                // optString returns "" for a missing key, so waiting for "" also passes when the
                // key is absent.
                return value.equals(row.optString(key));
            }
        });
    }

    static void started(final Activity activity) throws Exception {
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                // Peeks rather than removes, so the started intent is still there for the next
                // lookup.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    static void finishing(final Activity activity) throws Exception {
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
