package com.dalbelix.message;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.Screens;
import com.dalbelix.activity.home.rongchat.ConversationActivity;
import com.dalbelix.bean.LogingBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import backend.BackendServer;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the message tests: users and rows of their own, logging in, finding and clicking list rows. */
class Chats {

    static BackendServer server() throws Exception {
        return BackendServer.start();
    }

    /** A new user of the test's own, so no other test shares its friends, notices or chats. */
    static JSONObject newUser(String name) throws Exception {
        JSONArray users = server().state.getJSONArray("users");
        // The id comes from the table size. It stays unique only while rows are only appended.
        String id = "a11u" + users.length();
        // The phone pads the count to four digits: with 7 rows the phone is 13666000007. From
        // 10000 rows on, it grows past 11 digits.
        JSONObject user = new JSONObject().put("id", id).put("phone", String.format("1366600%04d", users.length()))
                .put("password", "123456").put("name", name).put("headPortrait", "http://images.example/" + id + ".png")
                .put("rongyunId", "buyer_" + id).put("rongyunToken", "token-" + id);
        users.put(user);
        return user;
    }

    static JSONObject add(String table, JSONObject row) throws Exception {
        server().state.getJSONArray(table).put(row);
        return row;
    }

    static JSONObject notice(JSONObject user, String type, String title, String content, String time) throws Exception {
        // The id joins user id and type, so a second notice of the same type for the same user
        // repeats the id.
        return add("notices", new JSONObject().put("id", "nt-" + user.getString("id") + "-" + type).put("userId", user.getString("id"))
                .put("type", type).put("title", title).put("content", content).put("time", time).put("is_view", 0));
    }

    static void befriend(JSONObject user, String friendId, String type) throws Exception {
        add("friends", new JSONObject().put("id", "f-" + user.getString("id") + "-" + friendId).put("userId", user.getString("id"))
                .put("friendId", friendId).put("type", type));
    }

    /** The user is logged in, as the login screen leaves it. */
    static void logIn(JSONObject user) {
        // fastjson maps the backend row's field names onto LogingBean, as the login reply would.
        MyApplication.setmLogingBean(JSON.parseObject(user.toString(), LogingBean.class));
    }

    /** The user is the chat stand-in's user, as MainActivity's connection makes them; a message from the other side arrives. */
    static void receive(JSONObject user, String from, MessageContent content) throws Exception {
        // The portrait is left null; the chat's user info provider must supply it.
        RongIM.getInstance().setCurrentUserInfo(new UserInfo(user.getString("rongyunId"), user.getString("name"), null));
        // Target and sender are both `from`, so the message shows as sent by the other side of a
        // private chat with them.
        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, from, from, content);
    }

    /** The chat the activity opened through the chat stand-in's rong:// intent. */
    static ConversationActivity chat(Activity from, String targetId) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The activity must have started a VIEW intent whose targetId query parameter names the
        // chat, the same form chatIntent builds.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(targetId, intent.getData().getQueryParameter("targetId"));
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    static Intent chatIntent(String targetId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.dalbelix/conversation/private?targetId=" + targetId));
    }

    /** Waits for the list's row that shows the text, and returns it. */
    static View row(final ListView list, final String text) throws Exception {
        // A one-element array lets the lambda hand its result out.
        final View[] found = new View[1];
        Screens.until(() -> {
            // Only rows currently laid out are scanned; if several match, the last one is
            // returned.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), text) != null) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the row that shows the text, in whichever list of the screen it is. */
    static void clickRow(Activity screen, String text) throws Exception {
        Screens.waitForText(screen, text);
        View row = find(screen.getWindow().getDecorView(), text);
        // Walks up to the direct child of a ListView; the text must be inside a ListView row.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // The item id passed is always 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The text view in the tree that shows exactly the text, or null. */
    static TextView find(View view, String text) {
        // Matches the whole text exactly, not a substring.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order; the first match wins.
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void toast(String text) throws Exception {
        Screens.waitForToast(text);
    }
}
