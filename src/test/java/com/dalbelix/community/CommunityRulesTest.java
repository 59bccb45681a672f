package com.dalbelix.community;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.community.PublicOrderActivity;
import com.dalbelix.activity.community.RemarkActivity;
import com.dalbelix.activity.community.ReplyDetailActivity;
import com.dalbelix.activity.community.ShopFriendInfoActivity;
import com.dalbelix.activity.community.ShowOrderActivity;
import com.dalbelix.activity.main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the community jobs rest on: logins and empty texts, refusals, the tab's reload, the keyboard, friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CommunityRulesTest {

    @Test
    public void publishingNeedsALoginAndText() throws Exception {
        JSONObject user = Community.user("发帖人");
        Community.logIn(null);
        BackendServer server = Community.server();
        int posts = server.list("posts").size();
        ActivityController<PublicOrderActivity> screen = Robolectric.buildActivity(PublicOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublicOrderActivity.class).putExtra("mid", "p1")).setup();
        PublicOrderActivity publish = screen.get();
        assertEquals("发布晒单", Community.text(publish.getWindow().getDecorView(), R.id.tv_title));
        publish.findViewById(R.id.bt_send).performClick();
        Community.logInFromDialog(screen, user);

        publish.findViewById(R.id.bt_send).performClick();
        Community.toast("说点什么吧！");
        assertEquals(posts, server.list("posts").size());

        ((EditText) publish.findViewById(R.id.ed_content)).setText("炸酱面的晒单");
        publish.findViewById(R.id.bt_send).performClick();
        Community.toast("发布成功");
        JSONObject post = Community.postOf(user.getString("id"));
        assertEquals("p1", post.getString("mid"));
        assertEquals(0, post.getJSONArray("images").length());
        Community.remove(post);
    }

    @Test
    public void aRefusedLikeChangesNothing() throws Exception {
        Community.user("点赞人");
        BackendServer server = Community.server();
        JSONObject post = Community.post("2", "将被删的帖子", null, 1);
        JSONObject comment = post.getJSONArray("comments").getJSONObject(0);
        ShowOrderActivity detail = Community.open(ShowOrderActivity.class, new Intent().putExtra("showOrderId", post.getString("id")));
        Screens.waitForText(detail, post.getString("content"));
        ReplyDetailActivity replies = Community.open(ReplyDetailActivity.class,
                new Intent().putExtra("cid", comment.getString("id")).putExtra("sid", post.getString("id")));
        Screens.waitForText(replies, "评论1");
        Community.remove(post);

        detail.findViewById(R.id.ib_zan).performClick();
        Community.toast("帖子不存在");
        replies.findViewById(R.id.ib_zan).performClick();
        Community.toast("评论不存在");
        assertFalse(detail.findViewById(R.id.ib_zan).isSelected());
        assertEquals("0", Community.text(detail.getWindow().getDecorView(), R.id.tv_zannum));
        assertFalse(replies.findViewById(R.id.ib_zan).isSelected());
        assertEquals(0, post.getJSONArray("likes").length());
    }

    @Test
    public void aPostsLikeCollectAndCommentReloadTheCommunityTabOnce() throws Exception {
        final JSONObject user = Community.user("收藏人");
        Community.logIn(null);
        final BackendServer server = Community.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shequ).performClick();
        Screens.waitForText(main, "南锣鼓巷这家炸酱面真地道，面条筋道，酱香浓郁，推荐！");
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_community)).getRefreshableView();
        list.performItemClick(null, 1, 0);
        ActivityController<ShowOrderActivity> screen = Robolectric.buildActivity(ShowOrderActivity.class,
                Screens.started(main, ShowOrderActivity.class)).setup();
        ShowOrderActivity detail = screen.get();
        JSONObject post = server.find("posts", detail.getIntent().getStringExtra("showOrderId"));
        Screens.waitForText(detail, post.getString("content"));
        detail.findViewById(R.id.ib_zan).performClick();
        Community.logInFromDialog(screen, user);

        final JSONArray likes = post.getJSONArray("likes");
        JSONArray comments = post.getJSONArray("comments");
        ((EditText) detail.findViewById(R.id.ed_reply)).setText("收藏了");
        detail.findViewById(R.id.bt_send).performClick();
        Community.toast("发送成功");
        Community.until(new Callable<Boolean>() {
            public Boolean call() {
                return server.quietFor(200);
            }
        }, "comment sent");
        detail.findViewById(R.id.ib_zan).performClick();
        detail.findViewById(R.id.ib_love).performClick();
        Thread.sleep(500);
        final int toasts = ShadowToast.shownToastCount();
        synchronized (server) {
            // both replies reach the screen while the backend holds the tab's reloads: they overlap
            Community.until(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.shownToastCount() == toasts + 2;
                }
            }, "both replies");
            ShadowLooper.idleMainLooper();
        }
        Community.until(new Callable<Boolean>() {
            public Boolean call() {
                return server.quietFor(200) && Community.rows(list) > 0
                        && Community.text(Community.row(list, 1), R.id.tv_zannum).equals("(" + likes.length() + ")");
            }
        }, "reloaded");
        ShadowLooper.idleMainLooper();
        assertEquals(Math.min(10, server.list("posts").size()), Community.rows(list));
        assertEquals(user.getString("id"), likes.getString(likes.length() - 1));
        assertEquals(user.getString("id"), comments.getJSONObject(comments.length() - 1).getString("userId"));
        likes.remove(likes.length() - 1);
        comments.remove(comments.length() - 1);
    }

    @Test
    public void aReplyIsSentAfterTheKeyboardCloses() throws Exception {
        JSONObject user = Community.user("键盘人");
        JSONObject post = Community.post("1", "键盘", null, 1);
        JSONObject comment = post.getJSONArray("comments").getJSONObject(0);
        ReplyDetailActivity replies = Community.open(ReplyDetailActivity.class,
                new Intent().putExtra("cid", comment.getString("id")).putExtra("sid", post.getString("id")));
        Screens.waitForText(replies, "评论1");
        View root = replies.findViewById(R.id.ll_root);
        root.layout(0, 0, root.getWidth(), 1000);
        root.layout(0, 0, root.getWidth(), 1400);
        Thread.sleep(500);

        ((EditText) replies.findViewById(R.id.ed_reply)).setText("键盘收起后");
        replies.findViewById(R.id.bt_send).performClick();
        Community.length(comment.getJSONArray("replies"), 1);
        assertEquals(user.getString("id"), comment.getJSONArray("replies").getJSONObject(0).getString("userId"));
        Community.toast("发送成功");
        replies.findViewById(R.id.bt_send).performClick();
        Community.toast("说点什么吧.");
    }

    @Test
    public void remarksNeedAFriendAndText() throws Exception {
        JSONObject other = Community.user("陌生人");
        JSONObject me = Community.user("备注人");
        ShopFriendInfoActivity mine = Community.open(ShopFriendInfoActivity.class,
                new Intent().putExtra("sid", me.getString("id")).putExtra("type", "buyer"));
        Screens.waitForText(mine, me.getString("name"));
        assertEquals(View.GONE, mine.findViewById(R.id.bt_add_friends).getVisibility());
        mine.findViewById(R.id.ib_next).performClick();
        Community.toast("对不起，不能给自己设置备注哦");

        ShopFriendInfoActivity stranger = Community.open(ShopFriendInfoActivity.class,
                new Intent().putExtra("sid", other.getString("id")).putExtra("type", "buyer"));
        Screens.waitForText(stranger, other.getString("name"));
        stranger.findViewById(R.id.ib_next).performClick();
        Community.toast("对不起，对方不是你的好友，请先添加");

        RemarkActivity remark = Community.open(RemarkActivity.class,
                new Intent().putExtra("sid", other.getString("id")).putExtra("type", "buyer"));
        remark.findViewById(R.id.ib_right).performClick();
        Community.toast("备注不能为空！");
        ((EditText) remark.findViewById(R.id.ed_remark)).setText("陌生");
        remark.findViewById(R.id.ib_right).performClick();
        Community.toast("对方不是你的好友");
    }

    @Test
    public void aSellerPageShowsTheStoreAndAddsItAsAFriend() throws Exception {
        Community.logIn(null);
        Intent seller = new Intent().putExtra("sid", "s2").putExtra("type", "seller");
        Screens.waitForText(Community.open(ShopFriendInfoActivity.class, seller), "川味小厨");

        JSONObject me = Community.user("买家");
        ShopFriendInfoActivity page = Community.open(ShopFriendInfoActivity.class, seller);
        Screens.waitForText(page, "川味小厨");
        assertEquals(View.VISIBLE, page.findViewById(R.id.bt_add_friends).getVisibility());
        page.findViewById(R.id.bt_add_friends).performClick();
        Community.toast("发送成功");
        assertEquals("seller", Community.friend(me.getString("id"), "s2").getString("type"));
        assertEquals(0, Community.rows((ListView) page.findViewById(R.id.lv_public)));
    }
}
