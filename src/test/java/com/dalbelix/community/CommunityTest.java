/*
 * Runs the community screens end to end under Robolectric, with the activities talking to an
 * in-process BackendServer whose JSON state the tests read and change directly. Each test seeds
 * users or posts through the Community helper and opens a screen from the main tab, by intent or
 * by a click. It then drives the screen with clicks, typed text and pull gestures, waits on texts
 * or toasts through Screens, and checks both the screen and the backend rows. The server's state
 * is shared between tests, so most checks compare a table's length before and after an action
 * rather than absolute counts. The publishing test deletes the post it made.
 */
package com.dalbelix.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.SuoFangActivity;
import com.dalbelix.activity.community.PublicOrderActivity;
import com.dalbelix.activity.community.RemarkActivity;
import com.dalbelix.activity.community.ReplyDetailActivity;
import com.dalbelix.activity.community.ShopFriendInfoActivity;
import com.dalbelix.activity.community.ShowOrderActivity;
import com.dalbelix.activity.community.ShowOrderSearchActivity;
import com.dalbelix.activity.community.TieziDetailActivity;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.activity.main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community jobs through their screens: the tab, publishing, a post, a comment's replies, search, the post list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CommunityTest {

    @Test
    public void tabPagesReloadsAndOpensAPost() throws Exception {
        Community.logIn(null);
        final BackendServer server = Community.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shequ).performClick();
        // Waiting for a seeded post's text makes sure the first page has arrived before its rows
        // are counted.
        Screens.waitForText(main, "南锣鼓巷这家炸酱面真地道，面条筋道，酱香浓郁，推荐！");
        PullToRefreshListView tab = (PullToRefreshListView) main.findViewById(R.id.lv_community);
        final ListView list = tab.getRefreshableView();
        assertEquals(10, Community.rows(list));

        // Pulling with true is expected to append the next page.
        Community.pull(tab, true);
        Community.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The expected count adapts to the backend. With 25 posts, min(20, 25) gives 20
                // rows; with 14 posts it gives 14. The check therefore holds however many posts
                // earlier tests left behind.
                return Community.rows(list) == Math.min(20, server.list("posts").size());
            }
        }, "page 2");
        // Pulling the other way reloads from the start, so the list must drop back to the ten rows
        // of page one instead of keeping the appended page.
        Community.pull(tab, false);
        Community.until(new Callable<Boolean>() {
            public Boolean call() {
                return Community.rows(list) == 10;
            }
        }, "page 1 again");

        // Clicks list position 1. The post that opens must show the content the helper reads from
        // row 1.
        list.performItemClick(null, 1, 0);
        ShowOrderActivity post = Screens.next(main, ShowOrderActivity.class);
        Screens.waitForText(post, Community.text(Community.row(list, 1), R.id.tv_content));
    }

    @Test
    public void publishesAPostWithGalleryPhotos() throws Exception {
        // The user's id ends the post text, which makes the text unique among posts left by other
        // runs. The id is also used afterwards to look the post up by its author.
        JSONObject user = Community.user("晒单人");
        BackendServer server = Community.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shequ).performClick();
        Screens.waitForText(main, "南锣鼓巷这家炸酱面真地道，面条筋道，酱香浓郁，推荐！");
        // The photo button on the community tab opens the publishing screen.
        main.findViewById(R.id.ib_photo).performClick();
        final PublicOrderActivity publish = Screens.next(main, PublicOrderActivity.class);
        assertEquals("发布动态", Community.text(publish.getWindow().getDecorView(), R.id.tv_title));
        // Waits until MyApplication holds an upload token before any photo is picked.
        Community.until(new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.getQITOKEN() != null;
            }
        }, "upload token");

        GridView photos = (GridView) publish.findViewById(R.id.gv_photo);
        // Each round taps the grid's last cell, chooses the gallery entry in the dialog, and
        // answers the pick intent with a small temp file whose bytes name the round.
        for (int i = 0; i < 3; i++) {
            Community.row(photos, photos.getAdapter().getCount() - 1).findViewById(R.id.im_pic).performClick();
            Community.inDialog("从相册中选择").performClick();
            File picture = File.createTempFile("photo", ".jpg");
            picture.deleteOnExit();
            FileOutputStream out = new FileOutputStream(picture);
            out.write(("picture " + i).getBytes("UTF-8"));
            out.close();
            // The gallery choice must have started an ACTION_PICK for a result. receiveResult
            // feeds the temp file's Uri back as if the user had chosen it.
            Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        // After three picks, the fourth cell's picture view is expected to be gone.
        assertEquals(View.GONE, Community.row(photos, 3).findViewById(R.id.im_pic).getVisibility());

        String content = "新到的苹果很甜 " + user.getString("id");
        ((EditText) publish.findViewById(R.id.ed_content)).setText(content);
        // Sending is expected to refresh the tab, with the new post at row 1, and to finish the
        // publishing screen.
        publish.findViewById(R.id.bt_send).performClick();
        Screens.waitForText(main, content);
        assertEquals(content, Community.text(Community.row(((PullToRefreshListView) main.findViewById(R.id.lv_community))
                .getRefreshableView(), 1), R.id.tv_content));
        assertTrue(publish.isFinishing());

        // The backend copy must hold the typed text and all three uploads.
        JSONObject post = Community.postOf(user.getString("id"));
        assertEquals(content, post.getString("content"));
        JSONArray images = post.getJSONArray("images");
        assertEquals(3, images.length());
        for (int i = 0; i < 3; i++) {
            // Each image URL is the upload key behind a fixed host prefix. Stripping the prefix
            // gives the key the server stored the bytes under.
            String key = images.getString(i).replace("http://images.example/", "");
            // Images come back in the reverse of the pick order. images[0] holds the bytes of the
            // third pick ("picture 2"), and images[2] holds those of the first.
            assertEquals("picture " + (2 - i), new String(server.files.get(key), "UTF-8"));
        }
        // Deletes the post so it does not stay in the shared backend state.
        Community.remove(post);
    }

    @Test
    public void postShowsPicturesProductLikesCollectsReportsAndComments() throws Exception {
        final JSONObject user = Community.user("看帖人");
        final String uid = user.getString("id");
        BackendServer server = Community.server();
        // Seeds a post by user 2, linked to product p1, with twelve comments. That is more than
        // the ten rows a page shows, so the comment list has a second page.
        final JSONObject post = Community.post("2", "帖子详情", "p1", 12);
        ShowOrderActivity detail = Community.open(ShowOrderActivity.class, new Intent().putExtra("showOrderId", post.getString("id")));
        Screens.waitForText(detail, post.getString("content"));
        // The linked product's name and price and the comment count arrive with the post.
        List<String> texts = Screens.waitForText(detail, "老北京炸酱面");
        assertTrue(texts.contains("¥22.00"));
        assertTrue(texts.contains("评论12"));

        // The second picture opens the zoom screen at 2 of 2. The product card starts a screen
        // carrying the product id as shopid.
        detail.findViewById(R.id.im_pic2).performClick();
        Screens.waitForText(Screens.next(detail, SuoFangActivity.class), "2/2");
        detail.findViewById(R.id.im_link_pic).performClick();
        assertEquals("p1", shadowOf(detail).getNextStartedActivity().getStringExtra("shopid"));

        // A like adds one entry to the post's likes in the backend, shows a count of 1, and leaves
        // the button selected.
        detail.findViewById(R.id.ib_zan).performClick();
        Community.length(post.getJSONArray("likes"), 1);
        Community.shows(detail, R.id.tv_zannum, "1");
        assertTrue(detail.findViewById(R.id.ib_zan).isSelected());
        final ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
        assertEquals(10, Community.rows(comments));

        // Collecting toggles. The first tap adds a row to collections, the second removes it, and
        // each shows its own toast.
        JSONArray collections = server.state.getJSONArray("collections");
        int collected = collections.length();
        detail.findViewById(R.id.ib_love).performClick();
        Community.length(collections, collected + 1);
        Community.toast("收藏成功");
        detail.findViewById(R.id.ib_love).performClick();
        Community.length(collections, collected);
        Community.toast("取消收藏成功");

        // A report takes its reason from the dialog and stores a complaint whose sourceId is the
        // post id.
        JSONArray complaints = server.state.getJSONArray("complaints");
        int complained = complaints.length();
        detail.findViewById(R.id.im_police).performClick();
        Community.inDialog("谣言及虚假信息").performClick();
        Community.length(complaints, complained + 1);
        Community.toast("举报成功");
        assertEquals(post.getString("id"), complaints.getJSONObject(complained).getString("sourceId"));

        // Pulling up on the scroll view loads the comments' second page, adding the last two of
        // the twelve rows.
        Community.pull((PullToRefreshScrollView) detail.findViewById(R.id.prsv), true);
        Screens.waitForText(detail, "评论1");
        assertEquals(12, Community.rows(comments));

        ((EditText) detail.findViewById(R.id.ed_reply)).setText("很有用");
        // Sending adds a thirteenth comment in the backend. The list then reloads from page one,
        // so it drops back to ten rows with the new comment in row 0.
        detail.findViewById(R.id.bt_send).performClick();
        Community.length(post.getJSONArray("comments"), 13);
        Community.until(new Callable<Boolean>() {
            public Boolean call() {
                return Community.rows(comments) == 10;
            }
        }, "comments reloaded");
        assertEquals("很有用", Community.text(Community.row(comments, 0), R.id.tv_content));

        // Tapping the reply count on row 1 makes the next send a reply to that comment. The test
        // relies on row 1 now mapping to comments[11], the last seeded comment.
        Community.row(comments, 1).findViewById(R.id.tv_replynum).performClick();
        ((EditText) detail.findViewById(R.id.ed_reply)).setText("同意");
        detail.findViewById(R.id.bt_send).performClick();
        JSONObject twelfth = post.getJSONArray("comments").getJSONObject(11);
        Community.length(twelfth.getJSONArray("replies"), 1);
        // The reply shows under the comment as the user's name, a colon, and the text.
        Screens.waitForText(detail, user.getString("name") + ":同意");

        // Liking the comment records exactly the current user's id in that comment's likes.
        Community.row(comments, 1).findViewById(R.id.tv_zannum).performClick();
        Community.length(twelfth.getJSONArray("likes"), 1);
        assertEquals(uid, twelfth.getJSONArray("likes").getString(0));
        Community.toast("点赞成功");

        // Clicking the comment row starts the reply screen with the comment id as cid and the post
        // id as sid. These are the same extras repliesToAReplyAndLikesTheComment builds by hand.
        comments.performItemClick(null, 1, 0);
        Intent replies = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReplyDetailActivity.class.getName(), replies.getComponent().getClassName());
        assertEquals(twelfth.getString("id"), replies.getStringExtra("cid"));
        assertEquals(post.getString("id"), replies.getStringExtra("sid"));
    }

    @Test
    public void repliesToAReplyAndLikesTheComment() throws Exception {
        // The replying user is created, then the session is cleared, so the first send has to go
        // through the login dialog.
        JSONObject user = Community.user("回复人");
        Community.logIn(null);
        JSONObject post = Community.post("1", "评论详情", null, 1);
        JSONObject comment = post.getJSONArray("comments").getJSONObject(0);
        // Adds one reply by user 3, giving the screen a reply to answer.
        comment.getJSONArray("replies").put(new JSONObject().put("userId", "3").put("date", "2016-01-01 10:00").put("content", "第一条回复"));
        // The controller is kept, not just the activity, because logInFromDialog takes it.
        ActivityController<ReplyDetailActivity> screen = Robolectric.buildActivity(ReplyDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReplyDetailActivity.class).putExtra("cid", comment.getString("id")).putExtra("sid", post.getString("id"))).setup();
        ReplyDetailActivity replies = screen.get();
        Screens.waitForText(replies, "评论1");
        Screens.waitForText(replies, "第一条回复");
        assertTrue(Screens.texts(replies).contains("张晓雨"));

        PullToRefreshListView list = (PullToRefreshListView) replies.findViewById(R.id.lv_reply);
        // Clicking list position 1 picks the seeded reply as the target. The stored reply must
        // then name that reply's author, user 3, as replyUserId.
        list.getRefreshableView().performItemClick(null, 1, 0);
        ((EditText) replies.findViewById(R.id.ed_reply)).setText("谢谢");
        // This first send meets the login check. Only the send after logging in reaches the
        // backend, which then holds two replies.
        replies.findViewById(R.id.bt_send).performClick();
        Community.logInFromDialog(screen, user);
        replies.findViewById(R.id.bt_send).performClick();
        Community.length(comment.getJSONArray("replies"), 2);
        Community.toast("发送成功");
        JSONObject reply = comment.getJSONArray("replies").getJSONObject(1);
        assertEquals(user.getString("id"), reply.getString("userId"));
        assertEquals("3", reply.getString("replyUserId"));
        // A pull-down reload must show the new reply prefixed with the target's name.
        Community.pull(list, false);
        Screens.waitForText(replies, "回复张晓雨谢谢");

        // Liking here counts against the comment itself: one entry in its likes, and the button
        // selected.
        replies.findViewById(R.id.ib_zan).performClick();
        Community.toast("点赞成功");
        assertEquals(1, comment.getJSONArray("likes").length());
        assertTrue(replies.findViewById(R.id.ib_zan).isSelected());
    }

    @Test
    public void personPageShowsPostsAddsChatsRemarksAndDeletesAFriend() throws Exception {
        JSONObject other = Community.user("被看的人");
        String oid = other.getString("id");
        JSONObject me = Community.user("逛友");
        String uid = me.getString("id");
        BackendServer server = Community.server();
        // Twelve posts by the other user: eleven here plus the one opened below. Page one shows
        // ten and page two the remaining two.
        for (int i = 0; i < 11; i++) {
            Community.post(oid, "他的帖子", null, 0);
        }
        JSONObject post = Community.post(oid, "他的帖子", null, 0);
        ShowOrderActivity detail = Community.open(ShowOrderActivity.class, new Intent().putExtra("showOrderId", post.getString("id")));
        Screens.waitForText(detail, post.getString("content"));
        // The author's avatar on the post opens that user's page.
        detail.findViewById(R.id.avder).performClick();
        ShopFriendInfoActivity page = Screens.next(detail, ShopFriendInfoActivity.class);
        List<String> texts = Screens.waitForText(page, other.getString("name"));
        assertTrue(texts.contains("签名：" + other.getString("autograph")));
        final ListView posts = (ListView) page.findViewById(R.id.lv_public);
        Screens.waitForText(page, post.getString("content"));
        assertEquals(10, Community.rows(posts));
        // Pulling up appends page two, bringing the rows to twelve.
        Community.pull((PullToRefreshScrollView) page.findViewById(R.id.prsv), true);
        Community.until(new Callable<Boolean>() {
            public Boolean call() {
                return Community.rows(posts) == 12;
            }
        }, "page 2");

        // Adding a friend stores a request whose friendId is the other user. The two are then made
        // friends through the helper rather than by accepting the request on a screen.
        JSONArray requests = server.state.getJSONArray("friendRequests");
        int asked = requests.length();
        page.findViewById(R.id.bt_add_friends).performClick();
        Community.length(requests, asked + 1);
        Community.toast("发送成功");
        assertEquals(oid, requests.getJSONObject(asked).getString("friendId"));
        Community.friends(uid, oid);

        // The page is reopened with the same intent so it loads again as a friend's page, where
        // the delete button is visible.
        page = Community.open(ShopFriendInfoActivity.class, page.getIntent());
        Screens.waitForText(page, other.getString("name"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ib_delete).getVisibility());
        page.findViewById(R.id.bt_send_message).performClick();
        // Send message starts an activity whose data Uri carries the user's rongyunId as targetId.
        Uri chat = shadowOf(page).getNextStartedActivity().getData();
        assertEquals(other.getString("rongyunId"), chat.getQueryParameter("targetId"));

        // The remark screen saves through its right-hand button, finishes, and leaves the remark
        // on the friend row.
        page.findViewById(R.id.ib_next).performClick();
        RemarkActivity remark = Screens.next(page, RemarkActivity.class);
        ((EditText) remark.findViewById(R.id.ed_remark)).setText("老同学");
        remark.findViewById(R.id.ib_right).performClick();
        Community.toast("设置备注成功");
        assertTrue(remark.isFinishing());
        assertEquals("老同学", Community.friend(uid, oid).getString("remark"));

        JSONArray friends = server.state.getJSONArray("friends");
        int rows = friends.length();
        // Deleting is expected to remove two rows from the friends table and to bring the add
        // button back.
        page.findViewById(R.id.ib_delete).performClick();
        Community.length(friends, rows - 2);
        Community.toast("删除好友成功");
        assertEquals(View.VISIBLE, page.findViewById(R.id.bt_add_friends).getVisibility());
    }

    @Test
    public void searchesPostsAndOpensOne() throws Exception {
        Community.logIn(null);
        // The post has unique text, so the keyword below matches exactly one result.
        JSONObject post = Community.post("3", "搜索用的独特帖子", null, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shequ).performClick();
        Screens.waitForText(main, "南锣鼓巷这家炸酱面真地道，面条筋道，酱香浓郁，推荐！");
        main.findViewById(R.id.ib_search).performClick();
        ShowOrderSearchActivity search = Screens.next(main, ShowOrderSearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.seacontent);
        keyword.setText("搜索用的独特");
        // Firing the search IME action on the box starts the search, as the keyboard's search key
        // would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitForText(search, post.getString("content"));
        ListView results = (ListView) search.findViewById(R.id.lv_search);
        assertEquals(1, Community.rows(results));

        // Clicking position 0 opens the single result on the post screen.
        results.performItemClick(null, 0, 0);
        Screens.waitForText(Screens.next(search, ShowOrderActivity.class), post.getString("content"));
    }

    @Test
    public void postListOpensAPost() throws Exception {
        // Opened with an empty intent. The list must show both seeded authors, and its first row
        // must start the post screen.
        TieziDetailActivity list = Community.open(TieziDetailActivity.class, new Intent());
        List<String> texts = Screens.waitForText(list, "隔壁老王");
        assertTrue(texts.contains("王小二"));
        ((ListView) list.findViewById(R.id.lv_tiezi)).performItemClick(null, 0, 0);
        assertEquals(ShowOrderActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
