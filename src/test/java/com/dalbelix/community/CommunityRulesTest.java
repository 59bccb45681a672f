/*
 * Checks the rules the community screens keep, mostly against the shared BackendServer through the
 * Community helpers. Users and posts are added under fresh ids, and added posts, likes and
 * comments are removed again so seeded data stays as it was. Screens.whileFailing makes one
 * endpoint fail while a block runs. Holding the server's monitor keeps its replies back, so two
 * requests can be made to overlap or a screen can be seen between request and reply. Every test
 * runs on a 360 by 1600 dp screen.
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
import com.dalbelix.activity.community.PublicOrderActivity;
import com.dalbelix.activity.community.RemarkActivity;
import com.dalbelix.activity.community.ReplyDetailActivity;
import com.dalbelix.activity.community.ShopFriendInfoActivity;
import com.dalbelix.activity.community.ShowOrderActivity;
import com.dalbelix.activity.community.ShowOrderSearchActivity;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.jview.sort.PinyinComparator;
import com.dalbelix.jview.sort.SortModel;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rules the community jobs rest on: logins and empty texts, refusals, the tab's reload, the keyboard, friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CommunityRulesTest {

    @Test
    public void publishingNeedsALoginAndText() throws Exception {
        // Community.user logs in as the new user, so the login is dropped next to start as a
        // visitor. The user logs in again later from the screen's own dialog.
        JSONObject user = Community.user("发帖人");
        Community.logIn(null);
        BackendServer server = Community.server();
        int posts = server.list("posts").size();
        // The mid extra p1 is what the stored post must carry afterwards.
        ActivityController<PublicOrderActivity> screen = Robolectric.buildActivity(PublicOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublicOrderActivity.class).putExtra("mid", "p1")).setup();
        PublicOrderActivity publish = screen.get();
        assertEquals("发布晒单", Community.text(publish.getWindow().getDecorView(), R.id.tv_title));
        // As a visitor, the send button brings up the login dialog instead of sending.
        publish.findViewById(R.id.bt_send).performClick();
        Community.logInFromDialog(screen, user);

        // Empty content is refused with a toast and adds no post to the backend.
        publish.findViewById(R.id.bt_send).performClick();
        Community.toast("说点什么吧！");
        assertEquals(posts, server.list("posts").size());

        ((EditText) publish.findViewById(R.id.ed_content)).setText("炸酱面的晒单");
        publish.findViewById(R.id.bt_send).performClick();
        Community.toast("发布成功");
        JSONObject post = Community.postOf(user.getString("id"));
        assertEquals("p1", post.getString("mid"));
        // No picture was picked, so the post is stored with an empty images array.
        assertEquals(0, post.getJSONArray("images").length());
        // The added post is removed so the backend's post list is back to its former size.
        Community.remove(post);
    }

    @Test
    public void aRefusedLikeChangesNothing() throws Exception {
        Community.user("点赞人");
        BackendServer server = Community.server();
        // A post by user 2 with one comment. Both detail screens are loaded before the post is
        // removed, so their like buttons act on data the backend no longer has.
        JSONObject post = Community.post("2", "将被删的帖子", null, 1);
        JSONObject comment = post.getJSONArray("comments").getJSONObject(0);
        ShowOrderActivity detail = Community.open(ShowOrderActivity.class, new Intent().putExtra("showOrderId", post.getString("id")));
        Screens.waitForText(detail, post.getString("content"));
        ReplyDetailActivity replies = Community.open(ReplyDetailActivity.class,
                new Intent().putExtra("cid", comment.getString("id")).putExtra("sid", post.getString("id")));
        Screens.waitForText(replies, "评论1");
        Community.remove(post);

        detail.findViewById(R.id.ib_zan).performClick();
        // The post like is refused with the missing-post toast, and the comment like with the
        // missing-comment toast.
        Community.toast("帖子不存在");
        replies.findViewById(R.id.ib_zan).performClick();
        Community.toast("评论不存在");
        // A refused like must not flip either button or the count. The post's count stays at 0,
        // and no like reaches the kept post object.
        assertFalse(detail.findViewById(R.id.ib_zan).isSelected());
        assertEquals("0", Community.text(detail.getWindow().getDecorView(), R.id.tv_zannum));
        assertFalse(replies.findViewById(R.id.ib_zan).isSelected());
        assertEquals(0, post.getJSONArray("likes").length());
    }

    @Test
    public void aPostsLikeCollectAndCommentReloadTheCommunityTabOnce() throws Exception {
        final JSONObject user = Community.user("收藏人");
        // Back to a visitor, so the first like on the detail screen asks for a login.
        Community.logIn(null);
        final BackendServer server = Community.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shequ).performClick();
        Screens.waitForText(main, "南锣鼓巷这家炸酱面真地道，面条筋道，酱香浓郁，推荐！");
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_community)).getRefreshableView();
        // Position 1 of the refreshable list opens a post's detail. The post is then found by the
        // showOrderId the started intent carries.
        list.performItemClick(null, 1, 0);
        // Built through a controller so logInFromDialog can pause and resume it after the login.
        ActivityController<ShowOrderActivity> screen = Robolectric.buildActivity(ShowOrderActivity.class,
                Screens.started(main, ShowOrderActivity.class)).setup();
        ShowOrderActivity detail = screen.get();
        // find returns the backend's own row, so its likes and comments arrays can be watched
        // live.
        JSONObject post = server.find("posts", detail.getIntent().getStringExtra("showOrderId"));
        Screens.waitForText(detail, post.getString("content"));
        detail.findViewById(R.id.ib_zan).performClick();
        Community.logInFromDialog(screen, user);

        final JSONArray likes = post.getJSONArray("likes");
        JSONArray comments = post.getJSONArray("comments");
        ((EditText) detail.findViewById(R.id.ed_reply)).setText("收藏了");
        detail.findViewById(R.id.bt_send).performClick();
        Community.toast("发送成功");
        // The comment is allowed to finish on the backend before the like and the collect are
        // sent.
        Community.until(new Callable<Boolean>() {
            public Boolean call() {
                return server.quietFor(200);
            }
        }, "comment sent");
        detail.findViewById(R.id.ib_zan).performClick();
        detail.findViewById(R.id.ib_love).performClick();
        // The pause gives both requests time to reach the backend.
        Thread.sleep(500);
        // Each of the two replies shows a toast, so two toasts beyond this count mean both replies
        // were handled.
        final int toasts = ShadowToast.shownToastCount();
        synchronized (server) {
            // both replies reach the screen while the backend holds the tab's reloads: they overlap
            Community.until(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.shownToastCount() == toasts + 2;
                }
            }, "both replies");
            // Idling the looper inside the lock runs both replies' follow-up work. Both reloads of
            // the tab are therefore requested while the backend still holds them back.
            ShadowLooper.idleMainLooper();
        }
        // The reload counts as done once the backend is quiet and row 1 shows the post's like
        // count in brackets. For example, it shows (3) when the likes array holds three ids.
        Community.until(new Callable<Boolean>() {
            public Boolean call() {
                return server.quietFor(200) && Community.rows(list) > 0
                        && Community.text(Community.row(list, 1), R.id.tv_zannum).equals("(" + likes.length() + ")");
            }
        }, "reloaded");
        ShadowLooper.idleMainLooper();
        // The list must hold exactly one page of at most ten posts, however the two overlapping
        // reloads finished. With 14 posts stored, it shows 10 rows.
        assertEquals(Math.min(10, server.list("posts").size()), Community.rows(list));
        assertEquals(user.getString("id"), likes.getString(likes.length() - 1));
        assertEquals(user.getString("id"), comments.getJSONObject(comments.length() - 1).getString("userId"));
        // The like and the comment this user added are taken off the seeded post again.
        likes.remove(likes.length() - 1);
        comments.remove(comments.length() - 1);
    }

    @Test
    public void aReplyIsSentAfterTheKeyboardCloses() throws Exception {
        JSONObject user = Community.user("键盘人");
        // A post by user 1 with one comment, whose reply screen is opened next.
        JSONObject post = Community.post("1", "键盘", null, 1);
        JSONObject comment = post.getJSONArray("comments").getJSONObject(0);
        ReplyDetailActivity replies = Community.open(ReplyDetailActivity.class,
                new Intent().putExtra("cid", comment.getString("id")).putExtra("sid", post.getString("id")));
        Screens.waitForText(replies, "评论1");
        View root = replies.findViewById(R.id.ll_root);
        // Shrinking the root to 1000 and growing it back to 1400 stands for the keyboard opening
        // and closing. The sleep lets anything scheduled on that change run.
        root.layout(0, 0, root.getWidth(), 1000);
        root.layout(0, 0, root.getWidth(), 1400);
        Thread.sleep(500);

        ((EditText) replies.findViewById(R.id.ed_reply)).setText("键盘收起后");
        replies.findViewById(R.id.bt_send).performClick();
        // The reply is awaited in the backend rather than by toast, then checked to come from the
        // logged-in user.
        Community.length(comment.getJSONArray("replies"), 1);
        assertEquals(user.getString("id"), comment.getJSONArray("replies").getJSONObject(0).getString("userId"));
        Community.toast("发送成功");
        // Sending again without typing is refused as empty, which shows the first send left the
        // field empty.
        replies.findViewById(R.id.bt_send).performClick();
        Community.toast("说点什么吧.");
    }

    @Test
    public void remarksNeedAFriendAndText() throws Exception {
        // Community.user logs in as the last user made, so the app runs as me and other is not a
        // friend.
        JSONObject other = Community.user("陌生人");
        JSONObject me = Community.user("备注人");
        ShopFriendInfoActivity mine = Community.open(ShopFriendInfoActivity.class,
                new Intent().putExtra("sid", me.getString("id")).putExtra("type", "buyer"));
        Screens.waitForText(mine, me.getString("name"));
        // On one's own page the add-friend button is hidden, and setting a remark is refused.
        assertEquals(View.GONE, mine.findViewById(R.id.bt_add_friends).getVisibility());
        mine.findViewById(R.id.ib_next).performClick();
        Community.toast("对不起，不能给自己设置备注哦");

        ShopFriendInfoActivity stranger = Community.open(ShopFriendInfoActivity.class,
                new Intent().putExtra("sid", other.getString("id")).putExtra("type", "buyer"));
        Screens.waitForText(stranger, other.getString("name"));
        stranger.findViewById(R.id.ib_next).performClick();
        Community.toast("对不起，对方不是你的好友，请先添加");

        // RemarkActivity opened directly checks for empty text first. The not-a-friend refusal
        // comes only once text is typed.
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
        // A visitor can see a seller's page; only the logged-in user then sees the add-friend
        // button.
        Community.logIn(null);
        Intent seller = new Intent().putExtra("sid", "s2").putExtra("type", "seller");
        Screens.waitForText(Community.open(ShopFriendInfoActivity.class, seller), "川味小厨");

        JSONObject me = Community.user("买家");
        ShopFriendInfoActivity page = Community.open(ShopFriendInfoActivity.class, seller);
        Screens.waitForText(page, "川味小厨");
        assertEquals(View.VISIBLE, page.findViewById(R.id.bt_add_friends).getVisibility());
        page.findViewById(R.id.bt_add_friends).performClick();
        Community.toast("发送成功");
        // The friends row made by the request carries the seller type given in the intent.
        assertEquals("seller", Community.friend(me.getString("id"), "s2").getString("type"));
        // The store's page shows no rows in its post list.
        assertEquals(0, Community.rows((ListView) page.findViewById(R.id.lv_public)));
    }

    @Test
    public void photosThatCannotGoUpAreSaidSo() throws Exception {
        Community.user("传图人");
        final BackendServer server = Community.server();
        int posts = server.list("posts").size();
        // The cached upload token is cleared and getQiniuToken fails while the screen opens, so
        // the screen starts without a token.
        MyApplication.setQITOKEN(null);
        // A one-element array, because the anonymous Callable cannot assign a local variable.
        final PublicOrderActivity[] opened = new PublicOrderActivity[1];
        Screens.whileFailing("main/getQiniuToken", new Callable<Void>() {
            public Void call() throws Exception {
                opened[0] = Community.open(PublicOrderActivity.class, new Intent());
                Screens.untilQuiet();
                return null;
            }
        });
        PublicOrderActivity publish = opened[0];
        GridView photos = (GridView) publish.findViewById(R.id.gv_photo);
        // Cell 0 of the photo grid opens the picture-source sheet, and the album item is picked
        // from it.
        Community.row(photos, 0).findViewById(R.id.im_pic).performClick();
        Community.inDialog("从相册中选择").performClick();
        File picture = File.createTempFile("photo", ".jpg");
        picture.deleteOnExit();
        FileOutputStream out = new FileOutputStream(picture);
        out.write("picture".getBytes("UTF-8"));
        out.close();
        // The picture is delivered as the result of the intent the screen started for it, with the
        // temp file's Uri as data.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        ((EditText) publish.findViewById(R.id.ed_content)).setText("带图的帖子");

        publish.findViewById(R.id.bt_send).performClick();
        // Without a token the send fails with the network toast, and the latest dialog is no
        // longer showing.
        Community.toast("网络不稳定，请稍后重试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failed send asks for a new token, seen as QITOKEN being set again.
        Community.until(new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.getQITOKEN() != null;
            }
        }, "token asked again");
        // The second try runs with a token present. Toasts are reset so the wait below needs a
        // fresh one.
        MyApplication.setQITOKEN("expired");
        ShadowToast.reset();
        publish.findViewById(R.id.bt_send).performClick();
        Community.toast("网络不稳定，请稍后重试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither try adds a post.
        assertEquals(posts, server.list("posts").size());
    }

    @Test
    public void aLikeBeforeTheCommentLoadedDoesNothing() throws Exception {
        Community.user("早赞人");
        JSONObject post = Community.post("2", "未加载的评论", null, 1);
        final JSONObject comment = post.getJSONArray("comments").getJSONObject(0);
        final Intent intent = new Intent().putExtra("cid", comment.getString("id")).putExtra("sid", post.getString("id"));
        // While cmtyDetail fails, the comment never loads, and its like is clicked anyway.
        Screens.whileFailing("community/cmtyDetail", new Callable<Void>() {
            public Void call() throws Exception {
                ReplyDetailActivity replies = Community.open(ReplyDetailActivity.class, intent);
                Community.toast("网络不稳定，请稍后重试！");
                replies.findViewById(R.id.ib_zan).performClick();
                return null;
            }
        });
        final Intent postIntent = new Intent().putExtra("showOrderId", post.getString("id"));
        Screens.whileFailing("community/detail", new Callable<Void>() {
            public Void call() throws Exception {
                ShowOrderActivity detail = Community.open(ShowOrderActivity.class, postIntent);
                Community.toast("网络不稳定，请稍后重试！");
                // The same on the post screen while detail fails; avder is clicked before the
                // like.
                detail.findViewById(R.id.avder).performClick();
                detail.findViewById(R.id.ib_zan).performClick();
                return null;
            }
        });
        // After the backend is quiet and another half second of main-looper time, neither like may
        // be stored.
        Screens.untilQuiet();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0, comment.getJSONArray("likes").length());
        assertEquals(0, post.getJSONArray("likes").length());
        Community.remove(post);
    }

    @Test
    public void anotherSearchEmptiesTheShownResultsUntilItsReplyComes() throws Exception {
        Community.logIn(null);
        // The content starts with the search keyword, so the search finds this post.
        JSONObject post = Community.post("3", "再搜一次的帖子", null, 0);
        ShowOrderSearchActivity search = Community.open(ShowOrderSearchActivity.class, new Intent());
        EditText keyword = (EditText) search.findViewById(R.id.seacontent);
        keyword.setText("再搜一次的");
        // The editor's search action starts the search, as the keyboard's search key would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitForText(search, post.getString("content"));
        ListView results = (ListView) search.findViewById(R.id.lv_search);
        final BackendServer server = Community.server();
        Screens.untilQuiet();
        // Holding the server's lock keeps the second search's reply back. The list is seen between
        // request and reply and must be empty.
        synchronized (server) {
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(0, results.getChildCount());
        }
        // Once the lock is released the reply comes and the post is shown again.
        Screens.waitForText(search, post.getString("content"));
        Community.remove(post);
    }

    @Test
    public void contactsWithoutALetterSortAsEqual() {
        SortModel first = new SortModel();
        first.setSortLetters("#");
        SortModel second = new SortModel();
        second.setSortLetters("#");
        // Two contacts both filed under # compare as equal.
        assertEquals(0, new PinyinComparator().compare(first, second));
    }
}
