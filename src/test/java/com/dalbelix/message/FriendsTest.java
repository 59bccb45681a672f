/*
 * Exercises the friend features against the backend, with fresh users in each test. It covers the
 * friends tab sorted by pinyin with its letter bar, searching by keyword and sending a request,
 * and adding from phone contacts served by the nested Contacts provider. It also covers accepting
 * a request opened from its notice. Failure tests use Screens.whileFailing to check the toast and
 * that the backend rows stay as they were. request, noticeOf and isFriend scan backend tables to
 * check what each action stored.
 */
package com.dalbelix.message;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.community.ShopFriendInfoActivity;
import com.dalbelix.activity.home.AddFriendActivity;
import com.dalbelix.activity.home.ErweimaActivity;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.home.NewFriendsActivity;
import com.dalbelix.activity.home.PhoneTxlActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.dalbelix.message.Chats.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends tab, adding a friend by search or from the phone's contacts, and accepting a request. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Test
    public void friendsAreSortedByPinyinWithTheLetterBarAndOpenTheirPage() throws Exception {
        JSONObject me = newUser("冯小刚");
        // Friends of both kinds; store and user names alike are listed under pinyin initials.
        befriend(me, "3", "buyer");
        befriend(me, "s1", "seller");
        befriend(me, "2", "buyer");
        logIn(me);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        screen.findViewById(R.id.tv_friends).performClick();
        List<String> texts = Screens.waitForText(screen, "张晓雨");
        // Slicing from the L header to the last name checks header-name pairs in pinyin order,
        // whatever sits before them.
        assertEquals(Arrays.asList("L", "老北京炸酱面馆", "W", "王大锤", "Z", "张晓雨"),
                texts.subList(texts.indexOf("L"), texts.indexOf("张晓雨") + 1));

        View bar = screen.findViewById(R.id.sidrbar);
        long time = SystemClock.uptimeMillis();
        // 25.5/27 of the height puts the touch midway through the 26th of 27 equal bands, away
        // from any band edge; the bar's dialog must then show Z.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
        assertEquals("Z", ((TextView) screen.findViewById(R.id.dialog)).getText().toString());

        ((View) find(screen.getWindow().getDecorView(), "张晓雨").getParent()).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShopFriendInfoActivity.class.getName(), page.getComponent().getClassName());
        // The friend's page gets the friend's id and the friendship's buyer or seller type.
        assertEquals("3", page.getStringExtra("sid"));
        assertEquals("buyer", page.getStringExtra("type"));
    }

    @Test
    public void findsAUserByKeywordAndSendsAFriendRequest() throws Exception {
        JSONObject me = newUser("钱小二");
        JSONObject other = newUser("钱多多");
        logIn(me);
        AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.ed_name);
        name.setText("钱多");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // row waits for the search result; the button inside that row sends the request.
        find(row((ListView) screen.findViewById(R.id.lv), "钱多多"), "加为好友").performClick();
        toast("发送成功");
        // The backend stores the request as wait and gives the other user a notice.
        assertEquals("wait", request(me, other).getString("status"));
        assertNotNull(noticeOf(other, "钱小二请求添加您为逛友"));

        // The QR entry opens ErweimaActivity, and the phone entry starts PhoneTxlActivity.
        screen.findViewById(R.id.erweimalin).performClick();
        Screens.next(screen, ErweimaActivity.class);
        screen.findViewById(R.id.addphone).performClick();
        assertEquals(PhoneTxlActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneContactsOnTheAppCanBeAddedAndOthersInvited() throws Exception {
        JSONObject me = newUser("李四");
        JSONObject onApp = newUser("周五");
        JSONObject friend = newUser("吴六");
        befriend(me, friend.getString("id"), "buyer");
        // Three contacts: one whose number belongs to a user but has +86 and a space in front, one
        // already a friend, and one with a spaced number not on the app.
        Contacts.rows = new String[][]{{"周五", "+86 " + onApp.getString("phone")}, {"吴六", friend.getString("phone")}, {"陈七", "139 0000 1234"}};
        // Registers Contacts under the contacts authority, so the screen's contact query reaches
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        logIn(me);
        PhoneTxlActivity screen = Robolectric.buildActivity(PhoneTxlActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.phonelist);
        find(row(list, "周五"), "添加好友").performClick();
        toast("发送成功");
        assertEquals("wait", request(me, onApp).getString("status"));
        assertNotNull(find(row(list, "吴六"), "已为好友"));
        find(row(list, "陈七"), "邀请好友").performClick();
        // The invited number is sent with its spaces removed.
        assertEquals("13900001234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void acceptingARequestMakesTheAskerAFriend() throws Exception {
        JSONObject me = newUser("卫七");
        JSONObject asker = newUser("蒋八");
        // A pending request from the asker, plus its notice below, as the backend would hold after
        // a request.
        add("friendRequests", new JSONObject().put("id", "fr-" + me.getString("id")).put("userId", asker.getString("id"))
                .put("friendId", me.getString("id")).put("type", "buyer").put("status", "wait").put("time", "2016-06-04 10:00"));
        notice(me, "friends", "新的逛友", "蒋八请求添加您为逛友", "2016-06-04 10:00");
        logIn(me);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Clicking the notice row opens the new-friends screen.
        clickRow(screen, "蒋八请求添加您为逛友");
        NewFriendsActivity requests = Screens.next(screen, NewFriendsActivity.class);
        ListView list = ((PullToRefreshListView) requests.findViewById(R.id.lv_new_friends)).getRefreshableView();
        find(row(list, "蒋八"), "接受").performClick();
        toast("已添加为好友");
        Screens.waitForText(requests, "已添加");
        assertEquals("accepted", request(asker, me).getString("status"));
        // Accepting turns the request to accepted and writes the friendship both ways.
        assertTrue(isFriend(me, asker) && isFriend(asker, me));

        // A new message screen must list the asker in its friends tab, read fresh from the
        // backend.
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
        again.findViewById(R.id.tv_friends).performClick();
        Screens.waitForText(again, "蒋八");
    }

    @Test
    public void aFailedFriendRequestOrSearchSaysSo() throws Exception {
        JSONObject me = newUser("严一");
        JSONObject other = newUser("严二");
        logIn(me);
        AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        final EditText name = (EditText) screen.findViewById(R.id.ed_name);
        name.setText("严二");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View add = find(row((ListView) screen.findViewById(R.id.lv), "严二"), "加为好友");
        Screens.whileFailing("friends/add", () -> {
            add.performClick();
            toast("网络不稳定，请稍后重试！");
            return null;
        });
        // A failed add stores no request row.
        assertNull(request(me, other));
        // Clears the first toast so the second wait must see a new one.
        ShadowToast.reset();
        Screens.whileFailing("friends/search", () -> {
            name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            toast("网络不稳定，请稍后重试！");
            return null;
        });
    }

    @Test
    public void aFailedAcceptSaysSoAndAFailedRefreshEmptiesTheRequests() throws Exception {
        JSONObject me = newUser("魏九");
        JSONObject asker = newUser("沈十");
        add("friendRequests", new JSONObject().put("id", "fr-" + me.getString("id")).put("userId", asker.getString("id"))
                .put("friendId", me.getString("id")).put("type", "buyer").put("status", "wait").put("time", "2016-06-05 10:00"));
        JSONObject notice = notice(me, "friends", "新的逛友", "沈十请求添加您为逛友", "2016-06-05 10:00");
        logIn(me);
        final NewFriendsActivity requests = Robolectric.buildActivity(NewFriendsActivity.class,
                new Intent().putExtra("id", notice.getString("id"))).setup().get();
        final PullToRefreshListView pull = (PullToRefreshListView) requests.findViewById(R.id.lv_new_friends);
        final View accept = find(row(pull.getRefreshableView(), "沈十"), "接受");
        Screens.whileFailing("friends/accept", () -> {
            accept.performClick();
            toast("网络不稳定，请稍后重试！");
            return null;
        });
        // The failed accept leaves the request waiting.
        assertEquals("wait", request(asker, me).getString("status"));
        Screens.whileFailing("notice/friends-list", () -> {
            // A failed refresh empties the list rather than keeping the old rows, so the asker's
            // row disappears.
            requests.onPullDownToRefresh(pull);
            Screens.until(() -> find(pull.getRefreshableView(), "沈十") == null);
            return null;
        });
    }

    /**
     * The first request row from one user to the other, or null when there is none.
     */
    static JSONObject request(JSONObject from, JSONObject to) throws Exception {
        for (JSONObject row : server().list("friendRequests")) {
            if (row.getString("userId").equals(from.getString("id")) && row.getString("friendId").equals(to.getString("id"))) {
                return row;
            }
        }
        return null;
    }

    static JSONObject noticeOf(JSONObject user, String content) throws Exception {
        for (JSONObject row : server().list("notices")) {
            if (row.getString("userId").equals(user.getString("id")) && row.getString("content").equals(content)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Checks one direction only; a full friendship needs a row each way.
     */
    static boolean isFriend(JSONObject user, JSONObject other) throws Exception {
        for (JSONObject row : server().list("friends")) {
            if (row.getString("userId").equals(user.getString("id")) && row.getString("friendId").equals(other.getString("id"))) {
                return true;
            }
        }
        return false;
    }

    /** The phone's contacts: name and number rows. */
    public static class Contacts extends ContentProvider {
        /**
         * Set by a test before the provider is registered; query returns these rows for any URI.
         */
        static String[][] rows;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row must match the projection's column count or addRow throws; the rows here
            // hold a name, then a number.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The screen only reads contacts, so the other operations do nothing.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
