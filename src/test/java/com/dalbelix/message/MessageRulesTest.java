/*
 * Robolectric tests that drive the message screens against seeded backend data. They cover five
 * cases: a logged-out visitor gets a dialog whose cancel finishes the screen, an empty search is
 * refused with a toast, and search rows offer a friend request only to non-friends. A repeated
 * request also leaves a single stored request and notice, and a click in a conversation list opens
 * the chat for the private or group id unchanged. Each test seeds users and data through the
 * statically imported Chats helpers and logs in before building the activity, so the data exists
 * when setup() loads it. The private count helper tallies rows of the shared server state
 * addressed to one user.
 */
package com.dalbelix.message;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.home.AddFriendActivity;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.home.rongchat.ConversationActivity;
import com.dalbelix.activity.home.rongchat.ConversationListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import static com.dalbelix.message.Chats.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the message jobs rest on: login, empty search, friends and repeated requests, chat ids. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    /**
     * Clearing the login bean before the activity is built is what makes the dialog appear during
     * setup. The test takes the latest dialog from the dialog shadow and expects cancel to finish
     * the whole screen.
     */
    @Test
    public void aVisitorIsAskedToLogInAndCancellingLeavesTheMessages() throws Exception {
        MyApplication.setmLogingBean(null);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Nothing is typed, so the query is empty. The search action is fired straight on the
     * EditText, without any key event, and the toast helper is given the text expected for a
     * refused empty query.
     */
    @Test
    public void anEmptySearchShowsTheCodesMessage() throws Exception {
        logIn(newUser("秦一"));
        AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.ed_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        toast("添加点搜索内容吧");
    }

    /**
     * One shared search prefix brings up both the friend and the stranger. The friend's row
     * carries the already-friend button, whose click must send nothing, while the stranger is
     * asked twice.
     */
    @Test
    public void aFriendCannotBeAskedAgainAndARepeatedRequestIsSentOnce() throws Exception {
        JSONObject me = newUser("尤一");
        JSONObject friend = newUser("尤二朋友");
        JSONObject stranger = newUser("尤三路人");
        befriend(me, friend.getString("id"), "buyer");
        logIn(me);
        AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.ed_name);
        name.setText("尤");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) screen.findViewById(R.id.lv);
        find(row(list, "尤二朋友"), "已为好友").performClick();
        find(row(list, "尤三路人"), "加为好友").performClick();
        toast("发送成功");
        // Resetting the shadow toasts makes the second success check look at a fresh toast, so it
        // cannot pass on the one from the first click.
        ShadowToast.reset();
        find(row(list, "尤三路人"), "加为好友").performClick();
        toast("发送成功");
        // Both clicks report success, yet the stranger must have exactly one notice and one
        // request and the friend none.
        assertEquals(1, count("notices", stranger));
        assertEquals(1, count("friendRequests", stranger));
        assertEquals(0, count("friendRequests", friend));
    }

    /**
     * The list screen is opened by a VIEW intent for the conversation-list URI. Clicking the other
     * user's row must then open a chat keyed by that user's raw rongyunId, with no change to the
     * id.
     */
    @Test
    public void theConversationListScreenOpensTheChatOfTheIdAsItIs() throws Exception {
        JSONObject me = newUser("曹操");
        JSONObject other = newUser("刘备");
        // Seeds a text message from the other user before login so that the conversation row
        // exists when the list loads.
        receive(me, other.getString("rongyunId"), TextMessage.obtain("借荆州"));
        logIn(me);
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.dalbelix/conversationlist"))).setup().get();
        Screens.waitForText(list, "刘备");
        clickRow(list, "刘备");
        ConversationActivity chat = chat(list, other.getString("rongyunId"));
        Screens.waitForText(chat, "刘备: 借荆州");
    }

    /**
     * The group message is inserted directly through RongIM after the current user info is set. No
     * group record is created, so the row is found by the group id itself.
     */
    @Test
    public void aGroupConversationOpensTheGroupChat() throws Exception {
        JSONObject me = newUser("孙权");
        JSONObject other = newUser("周瑜");
        RongIM.getInstance().setCurrentUserInfo(new UserInfo(me.getString("rongyunId"), me.getString("name"), null));
        RongIM.getInstance().insertMessage(Conversation.ConversationType.GROUP, "group_wu", other.getString("rongyunId"), TextMessage.obtain("赤壁开会"));
        logIn(me);
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.dalbelix/conversationlist"))).setup().get();
        clickRow(list, "group_wu");
        ConversationActivity chat = chat(list, "group_wu");
        // The chat is identified by its intent URI: the last path segment names the conversation
        // type and the title query parameter must equal the group id.
        assertEquals("group", chat.getIntent().getData().getLastPathSegment());
        assertEquals("group_wu", chat.getIntent().getData().getQueryParameter("title"));
        Screens.waitForText(chat, "周瑜: 赤壁开会");

        // The same group row, clicked from the messages screen, must also route to a group chat.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        clickRow(messages, "group_wu");
        assertEquals("group", chat(messages, "group_wu").getIntent().getData().getLastPathSegment());
    }

    /**
     * Counts the rows of a server table that are addressed to the user. Notices are matched on
     * userId and every other table on friendId, so for friendRequests this counts requests
     * received. For example, one friendRequests row whose friendId is the stranger's id gives 1.
     */
    private static int count(String table, JSONObject to) throws Exception {
        int count = 0;
        for (JSONObject row : server().list(table)) {
            if (to.getString("id").equals(row.optString(table.equals("notices") ? "userId" : "friendId"))) {
                count++;
            }
        }
        return count;
    }
}
