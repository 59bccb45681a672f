package com.dalbelix.account;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.loging.LogingActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import backend.BackendServer;


/** Helpers of the account tests: own users in the backend, typing, toasts and verification codes. */
final class Accounts {

    static BackendServer server() throws Exception {
        return BackendServer.start();
    }

    /** Adds a user of this test's own to the backend, with the phone and password. */
    static JSONObject newUser(String phone, String password) throws Exception {
        // Ids start at 1000 and go one above the highest existing id, e.g. 1000 and 1003 give
        // 1004. optInt also reads ids stored as strings.
        int id = 1000;
        for (JSONObject user : server().list("users")) {
            id = Math.max(id, user.optInt("id") + 1);
        }
        JSONObject user = new JSONObject().put("id", String.valueOf(id)).put("phone", phone).put("password", password)
                .put("name", "测试" + id).put("buyerLevel", "ordinary").put("rongyunToken", "rongyun-token-buyer-" + id);
        // This writes straight into the backend's state, so the user exists without registering.
        server().state.getJSONArray("users").put(user);
        return user;
    }

    static JSONObject user(String id) throws Exception {
        return server().find("users", id);
    }

    /** Logs in through a login screen started as the app starts it. */
    static LogingActivity logIn(String phone, String password) throws Exception {
        LogingActivity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
        type(login, R.id.account, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.loging).performClick();
        // The screen finishes only after a successful login.
        Screens.until(login::isFinishing);
        return login;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the toast, failing with the last one shown. */
    static void toast(String expected) throws Exception {
        Screens.waitForToast(expected);
    }

    /** Clicks the get-code button and returns the code the backend sent to the phone. */
    static String requestCode(Activity activity, String phone) throws Exception {
        // Removing the old code first means the value returned is the one sent by this click.
        server().codes.remove(phone);
        activity.findViewById(R.id.getchecknum).performClick();
        // The code is read only after the success toast.
        toast("验证码发送成功，注意查收！");
        return server().codes.get(phone);
    }
}
