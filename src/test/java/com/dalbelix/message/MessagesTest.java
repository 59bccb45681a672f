/*
 * Robolectric tests of the messages screen against seeded notices and friends. They switch between
 * the message and friend tabs, and follow the action-bar popup to add-friend and to the QR
 * scanner. They also check the unread mark on notices, where clicking each kind of notice leads,
 * and swipe-to-delete of a notice row. Each test creates users and notices through the Chats
 * helpers, logs in, then builds MessageActivity. Launched screens are read back through
 * Screens.next or the shadow's next started intent, and each click is checked before the next one
 * is made.
 */
package com.dalbelix.message;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.home.AddFriendActivity;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.home.MessagesDetailActivity;
import com.dalbelix.activity.home.NewFriendsActivity;
import com.dalbelix.activity.merchants.HuodongDetailActivity;
import com.dalbelix.activity.my.NoticeActivityActivity;
import com.dalbelix.activity.my.NoticeOrderActivity;
import com.dalbelix.jview.zxing.MipcaActivityCapture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dalbelix.message.Chats.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages screen: its tabs and popup, the notice list and where each notice leads. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Befriending id 2 gives the friends tab an entry to wait for. The notice text must be absent
     * on that tab and must return once the message tab is selected again.
     */
    @Test
    public void switchesBetweenMessagesAndFriendsAndThePopupOpensAddFriendAndTheScanner() throws Exception {
        JSONObject me = newUser("孙悦");
        notice(me, "sys", "系统消息", "欢迎孙悦", "2016-06-01 10:00");
        befriend(me, "2", "buyer");
        logIn(me);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Screens.waitForText(screen, "欢迎孙悦");
        screen.findViewById(R.id.tv_friends).performClick();
        Screens.waitForText(screen, "王大锤");
        assertFalse(Screens.texts(screen).contains("欢迎孙悦"));
        screen.findViewById(R.id.tv_message).performClick();
        Screens.waitForText(screen, "欢迎孙悦");
        assertTrue(screen.findViewById(R.id.tv_message).isSelected());

        screen.findViewById(R.id.acbar_rightpic_on).performClick();
        // The popup is not part of the activity's view tree, so it is reached through the
        // application shadow's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.addfriend).performClick();
        Screens.next(screen, AddFriendActivity.class);
        popup.getContentView().findViewById(R.id.saomiao).performClick();
        // The scanner launch is checked only by the class name of the next started intent; the
        // scanner activity itself is never built.
        assertEquals(MipcaActivityCapture.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Seeds one notice of each kind: a friend notice backed by a pending request, an order notice
     * pointing at a new order in delivery state, a system notice already viewed, and an activity
     * notice with an activity id and a picture.
     */
    @Test
    public void noticesShowTheirUnreadMarkAndEachOpensItsScreen() throws Exception {
        JSONObject me = newUser("孙丽");
        JSONObject asker = newUser("郑多燕");
        String id = me.getString("id");
        add("friendRequests", new JSONObject().put("id", "fr-" + id).put("userId", asker.getString("id")).put("friendId", id)
                .put("type", "buyer").put("status", "wait").put("time", "2016-06-04 10:00"));
        JSONObject friends = notice(me, "friends", "新的逛友", "郑多燕请求添加您为逛友", "2016-06-04 10:00");
        // The order id is derived from the current number of orders; for example, 4 existing
        // orders give o900004.
        String orderId = "o" + (900000 + server().state.getJSONArray("orders").length());
        add("orders", new JSONObject().put("id", orderId).put("userId", id).put("storeId", "s1").put("status", "delivery")
                .put("total", "22.00").put("postage", "0").put("items", new JSONArray().put(new JSONObject().put("id", orderId + "-1")
                        .put("productId", "p1").put("name", "老北京炸酱面").put("image", "http://images.example/product_p1.png")
                        .put("price", "22.00").put("num", 1).put("spec", ""))));
        notice(me, "orders", "订单消息", "订单已付款", "2016-06-03 10:00").put("orderId", orderId);
        // An is_view of 1 marks this notice as read, so its row hides the unread mark while the
        // unviewed friend notice shows it.
        notice(me, "sys", "系统消息", "账户安全提醒", "2016-06-02 10:00").put("is_view", 1);
        notice(me, "activity", "首逛活动", "端午活动开始了", "2016-06-01 10:00").put("activityId", "act1")
                .put("pic", "http://images.example/banner_spring.png");
        logIn(me);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, row(list, "郑多燕请求添加您为逛友").findViewById(R.id.isread).getVisibility());
        assertEquals(View.GONE, row(list, "账户安全提醒").findViewById(R.id.isread).getVisibility());

        clickRow(screen, "郑多燕请求添加您为逛友");
        Screens.waitForText(Screens.next(screen, NewFriendsActivity.class), "郑多燕");
        // Opening the friend notice must also write is_view 1 back to the stored notice.
        assertEquals(1, server().find("notices", friends.getString("id")).getInt("is_view"));
        clickRow(screen, "订单已付款");
        Screens.waitForText(Screens.next(screen, NoticeOrderActivity.class), "等待卖家发货");
        clickRow(screen, "账户安全提醒");
        Screens.waitForText(Screens.next(screen, MessagesDetailActivity.class), "账户安全提醒");
        clickRow(screen, "端午活动开始了");
        final NoticeActivityActivity activities = Screens.next(screen, NoticeActivityActivity.class);
        // The picture view is polled for because it appears only once the activity list has
        // loaded. Clicking it must start the activity detail with the notice's activityId.
        Screens.until(() -> activities.findViewById(R.id.pic) != null);
        activities.findViewById(R.id.pic).performClick();
        Intent detail = shadowOf(activities).getNextStartedActivity();
        assertEquals(HuodongDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("act1", detail.getStringExtra("activityId"));
    }

    /**
     * A left swipe is built from one DOWN event 10 px from the right edge, MOVE events stepping 10
     * px leftward, and an UP at x 10, all on the row's vertical centre. Event times grow with the
     * distance moved; with a width of 360, the moves run from x 340 to x 10 at times 20 to 350 ms
     * after the DOWN.
     */
    @Test
    public void aSwipedNoticeLeavesTheList() throws Exception {
        JSONObject me = newUser("孙小美");
        notice(me, "sys", "系统消息", "保留这条", "2016-06-02 10:00");
        JSONObject gone = notice(me, "activity", "首逛活动", "删掉这条", "2016-06-01 10:00").put("activityId", "act1").put("pic", "");
        logIn(me);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        View row = row(list, "删掉这条");
        long time = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        int width = list.getWidth();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width - 10, y, 0));
        for (int x = width - 20; x >= 10; x -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + width - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + width, MotionEvent.ACTION_UP, 10, y, 0));
        // A positive scrollX shows the row slid open to reveal its delete button.
        assertTrue(row.getScrollX() > 0);
        find(row, "删除").performClick();
        Screens.until(() -> find(list, "删掉这条") == null);
        assertNotNull(find(list, "保留这条"));
        // The row must leave the list, while the test expects the notice to still be found in the
        // server state.
        assertNotNull(server().find("notices", gone.getString("id")));
    }
}
