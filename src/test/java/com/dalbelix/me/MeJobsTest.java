/*
 * Drives each job of the me tab end to end under Robolectric: most tests log in a fresh user with
 * newUser, seed backend rows with add or direct puts, open screens by clicking their entries, and
 * assert on views, toasts, started intents and the backend's rows. The rows newUser and add return
 * are the very objects put into the backend's tables, so tests read them to see what the backend
 * stored and write them, under a lock on server(), to change what it serves. Loads and saves are
 * awaited through Me.until and Screens rather than checked at once. The private helpers at the end
 * batch-delete collections, look up collection rows, pick wheel rows and make or read the
 * solid-colour PNGs behind the picture checks.
 */
package com.dalbelix.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.activity.main.MyFragment;
import com.dalbelix.activity.my.*;
import com.dalbelix.activity.community.ShowOrderActivity;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.activity.merchants.BusinessHomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static com.dalbelix.me.Me.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the me tab, through its screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    @Test
    public void meTabShowsTheUserAndReloadsOnChangeinfo() throws Exception {
        // newUser gives the user an overallMoney of "12", which the tab is expected to show with
        // two decimals as ￥12.00.
        JSONObject user = newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my).performClick();
        List<String> shown = Screens.waitForText(main, "首逛号：" + user.getString("phone"));
        assertTrue(shown.contains(user.getString("name")));
        assertTrue(shown.contains("￥12.00"));
        // getCompoundDrawables returns left, top, right, bottom, so index 2 asserts that the name
        // view carries a right-hand drawable.
        assertNotNull(((TextView) main.findViewById(R.id.user_name)).getCompoundDrawables()[2]);
        // Writes the backend's own users row, locked on server() as Me's helpers lock while
        // touching rows, so the next load serves the new autograph and the money of 30.50.
        synchronized (server()) {
            user.put("autograph", "周末去爬山").put("overallMoney", "30.50");
        }
        // NotifyChange makes the tab load the user again; the wait below passes only once the new
        // autograph appears, and the money must then read ￥30.50.
        MyFragment.NotifyChange(main);
        shown = Screens.waitForText(main, "周末去爬山");
        assertTrue(shown.contains("￥30.50"));
        main.findViewById(R.id.mycollection).performClick();
        assertEquals(MycollectionActivity.class.getName(), started(main));
    }

    @Test
    public void myInfoMenuShowsTheVerificationAndLeadsOn() throws Exception {
        newUser();
        MyinfoActivity info = open(MyinfoActivity.class);
        assertEquals("未认证", text(info, R.id.isrenzheng));
        // entries and screens are parallel arrays: clicking entries[i] must start screens[i]. The
        // loop runs over entries.length, so an entry added without its screen throws
        // ArrayIndexOutOfBoundsException.
        int[] entries = {R.id.accinfo, R.id.myewm, R.id.shimingrenzheng, R.id.getaddress, R.id.tequan, R.id.setting, R.id.about};
        Class<?>[] screens = {UsetInfoActivity.class, MyewmActivity.class, ShimingrenZhengActivity.class, MyshipActivity.class,
                VipPrivigeActivity.class, MysettingActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            info.findViewById(entries[i]).performClick();
            // started pops the next started intent, so each check sees the intent from the click
            // just before it, not an earlier one.
            assertEquals(screens[i].getName(), started(info));
        }
    }

    @Test
    public void profileChangesAreSavedAndShown() throws Exception {
        final JSONObject user = newUser();
        UsetInfoActivity info = open(UsetInfoActivity.class);
        // The upload token must have arrived before an avatar is picked, since the later steps
        // swap it out and check the upload.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.getQITOKEN() != null;
            }
        }, "upload token");
        info.findViewById(R.id.avder).performClick();
        inDialog("拍照").performClick();
        // The camera choice is only checked by the action of the intent it starts; no picture is
        // fed back for it.
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(info).getNextStartedActivity().getAction());
        File png = File.createTempFile("avatar", ".png");
        java.nio.file.Files.write(png.toPath(), pngBytes(Color.RED));
        // The real token is kept aside and a bad one set, so this first gallery pick must end in
        // the error toast with the latest dialog closed, and no upload.
        String token = MyApplication.getQITOKEN();
        MyApplication.setQITOKEN("expired-token");
        info.findViewById(R.id.avder).performClick();
        inDialog("从相册中选择").performClick();
        // Answers the gallery request as the picker would, with RESULT_OK and the temp PNG's file
        // URI.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        toast("图片无法访问！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the real token back, the same pick must now upload.
        MyApplication.setQITOKEN(token);
        info.findViewById(R.id.avder).performClick();
        inDialog("从相册中选择").performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                synchronized (server()) {
                    return user.getString("headPortrait").startsWith("http://img-bucket.example/");
                }
            }
        }, "avatar uploaded");
        // 26 is the length of the prefix awaited above, so the rest of the URL is the uploaded
        // file's key in the backend's files map.
        assertTrue(server().files.containsKey(user.getString("headPortrait").substring(26)));
        int shown = shownColour((ImageView) info.findViewById(R.id.userupone));
        // A range, not an exact colour, is checked here: the view's picture is red with little
        // green.
        assertTrue(Color.red(shown) > 200 && Color.green(shown) < 50);

        // Choosing the option in the sex dialog must update the screen and the backend row.
        info.findViewById(R.id.sex).performClick();
        inDialog("男").performClick();
        Screens.waitForText(info, "男");
        assertEquals("男", user.getString("sex"));

        info.findViewById(R.id.nicknamelin).performClick();
        ChangeSignActivity change = Screens.next(info, ChangeSignActivity.class);
        type(change, R.id.contentnickname, "爬山的小鹿");
        change.findViewById(R.id.acbar_rightpic_on).performClick();
        // The change screen finishes after saving; returnTo then hands its result to the profile
        // screen, which must show the new name and update the in-memory login bean as well.
        finished(change);
        assertEquals("爬山的小鹿", user.getString("name"));
        returnTo(info, change);
        Screens.waitForText(info, "爬山的小鹿");
        assertEquals("爬山的小鹿", MyApplication.getmLogingBean().name);
    }

    @Test
    public void qrCodeScreenShowsMyCodeOrThePromotionCode() throws Exception {
        JSONObject user = newUser();
        String id = user.getString("id");
        // The backend serves both pictures from its files map; the red one is the user's own code,
        // the blue one the promotion code, so the colour shows which URL a screen loaded.
        server().files.put("qr-" + id + ".png", pngBytes(Color.RED));
        server().files.put("ext-" + id + ".png", pngBytes(Color.BLUE));
        synchronized (server()) {
            user.put("myQRCode", "http://images.example/qr-" + id + ".png").put("extemsionQrCode", "http://images.example/ext-" + id + ".png");
        }
        // Logs in again because logIn builds the login bean from the JSON, and the bean newUser
        // built predates the two URLs.
        logIn(user);
        MyinfoActivity info = open(MyinfoActivity.class);
        info.findViewById(R.id.myewm).performClick();
        MyewmActivity mine = Screens.next(info, MyewmActivity.class);
        assertTrue(Screens.waitForText(mine, "扫一扫上面的二维码图案，加我好友").contains(user.getString("name")));
        assertEquals(Color.RED, shownColour((ImageView) mine.findViewById(R.id.ewm)));

        UsetInfoActivity profile = open(UsetInfoActivity.class);
        profile.findViewById(R.id.tuiguangma).performClick();
        MyewmActivity promotion = Screens.next(profile, MyewmActivity.class);
        Screens.waitForText(promotion, "扫描有惊喜！");
        // Opened from the profile's tuiguangma entry, the same screen must load the other URL.
        assertEquals(Color.BLUE, shownColour((ImageView) promotion.findViewById(R.id.ewm)));
    }

    @Test
    public void memberLevelsAreShownAndCached() throws Exception {
        // Deleting vip.txt first means the levels cannot come from an earlier test's copy.
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vip.txt");
        cache.delete();
        MyinfoActivity info = open(MyinfoActivity.class);
        info.findViewById(R.id.tequan).performClick();
        VipPrivigeActivity vip = Screens.next(info, VipPrivigeActivity.class);
        Screens.waitForText(vip, "普通会员：注册即可成为普通会员，购物可累计积分");
        // The list must hold five levels, and once loaded they must be written back into vip.txt.
        assertEquals(5, ((ListView) vip.findViewById(R.id.listview)).getAdapter().getCount());
        assertTrue(new String(java.nio.file.Files.readAllBytes(cache.toPath()), "UTF-8").contains("钻石会员"));
    }

    @Test
    public void realNameVerificationIsSavedAndShown() throws Exception {
        JSONObject user = newUser();
        MyinfoActivity info = open(MyinfoActivity.class);
        info.findViewById(R.id.shimingrenzheng).performClick();
        ShimingrenZhengActivity verify = Screens.next(info, ShimingrenZhengActivity.class);
        type(verify, R.id.name, "张晓雨");
        // The name and ID number are saved through the submit button; success is a toast followed
        // by the screen finishing.
        type(verify, R.id.shenfenzheng, "11010519950612002X");
        verify.findViewById(R.id.tijiao).performClick();
        toast("提交成功！");
        finished(verify);
        assertEquals("张晓雨", user.getString("realName"));
        // The login bean's realName is awaited separately from the backend row, as the two are
        // updated apart.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return "张晓雨".equals(MyApplication.getmLogingBean().realName);
            }
        }, "verified user kept");
        // Only after the result is handed back does the info screen's label change to the verified
        // text.
        returnTo(info, verify);
        assertEquals("已认证", text(info, R.id.isrenzheng));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        // No user is logged in here; the version label is read straight after setup.
        MyinfoActivity info = open(MyinfoActivity.class);
        info.findViewById(R.id.about).performClick();
        AboutActivity about = Screens.next(info, AboutActivity.class);
        assertEquals("1.0", text(about, R.id.version));
    }

    @Test
    public void settingsToggleSoundAndPushClearTheCacheAndLeadOn() throws Exception {
        JSONObject user = newUser();
        // An empty file in the external image folder stands as cached data; clearing the cache
        // must delete it.
        File cached = new File(Environment.getExternalStorageDirectory(), "shouguang/image/a.jpg");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        MyinfoActivity info = open(MyinfoActivity.class);
        info.findViewById(R.id.setting).performClick();
        MysettingActivity settings = Screens.next(info, MysettingActivity.class);
        Screens.waitForText(settings, user.getString("phone"));
        CheckBox push = (CheckBox) settings.findViewById(R.id.messagepush);
        // newUser sets isPush to true, so the switch starts in its open colour and each tap must
        // flip both the colour and the backend's isPush.
        assertEquals(0xffffb400, shown(push));
        push.performClick();
        toast("消息推送已关闭");
        assertEquals(0xffdddddd, shown(push));
        assertEquals("false", user.getString("isPush"));
        // The push state is read from JPushInterface's static sStopped field by reflection:
        // stopped after turning push off, cleared after turning it back on.
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(JPushInterface.class, "sStopped"));
        push.performClick();
        toast("消息推送已开启");
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(JPushInterface.class, "sStopped"));
        settings.findViewById(R.id.openvoice).performClick();
        toast("声音已关闭");
        assertEquals("false", user.getString("isVoice"));
        settings.findViewById(R.id.clear).performClick();
        // The clear-cache confirmation is on the dialog's negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        toast("清除缓存成功！");
        assertFalse(cached.exists());
        settings.findViewById(R.id.feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), started(settings));
        settings.findViewById(R.id.changephonenumber).performClick();
        assertEquals(ChangePhoneActivity.class.getName(), started(settings));
        settings.findViewById(R.id.passwordset).performClick();
        assertEquals(PasswordsetActivity.class.getName(), started(settings));
    }

    /** The colour a settings switch shows: icon_open_open's when open, icon_open_close's when closed. */
    private static int shown(CheckBox box) {
        // Reads the drawable of the box's current state; a drawable that is not a GradientDrawable
        // makes this throw ClassCastException.
        return ((GradientDrawable) box.getButtonDrawable().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void feedbackIsStored() throws Exception {
        JSONObject user = newUser();
        MysettingActivity settings = open(MysettingActivity.class);
        settings.findViewById(R.id.feedback).performClick();
        FeedBackActivity feedback = Screens.next(settings, FeedBackActivity.class);
        type(feedback, R.id.content, "希望增加夜间模式");
        feedback.findViewById(R.id.acbar_rightpic_on).performClick();
        toast("提交成功，感谢您的宝贵意见！");
        assertTrue(feedback.isFinishing());
        // Takes the last feedbacks row, so the check relies on new feedback being appended at the
        // end.
        JSONObject stored = server().list("feedbacks").get(server().list("feedbacks").size() - 1);
        assertEquals(user.getString("id"), stored.getString("userId"));
        assertEquals("希望增加夜间模式", stored.getString("content"));
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
        JSONObject user = newUser();
        String uid = user.getString("id");
        // A default address of the user's own already exists, so the new one must be stored with
        // defaults false until made default.
        JSONObject other = add("addresses", new JSONObject().put("id", "x" + uid).put("userId", uid).put("deliveryName", "钱七")
                .put("telephone", "13711112222").put("provincialCity", "上海市上海市黄浦区").put("address", "南京东路1号").put("defaults", "true"));
        // Deletes the app's private file named Address before the screen opens, so the list starts
        // without it.
        RuntimeEnvironment.getApplication().deleteFile("Address");
        MyinfoActivity info = open(MyinfoActivity.class);
        info.findViewById(R.id.getaddress).performClick();
        // The controller is kept so that pause().resume() can later cycle the screen, the way
        // returning from the edit screen does, before waiting for changed rows.
        ActivityController<MyshipActivity> shipping = Robolectric.buildActivity(MyshipActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        MyshipActivity ship = shipping.get();
        Screens.waitForText(ship, "上海市上海市黄浦区南京东路1号");

        ship.findViewById(R.id.add_address).performClick();
        EditAddressActivity edit = Screens.next(ship, EditAddressActivity.class);
        type(edit, R.id.username, "赵六");
        type(edit, R.id.phonenumber, "13612345678");
        type(edit, R.id.youbian, "518000");
        type(edit, R.id.detailaddress, "科技园路1号");
        edit.findViewById(R.id.gaiyaoaddress).performClick();
        // The region picker is the latest popup window; each of its three wheels is picked in
        // turn, province, city, district, and confirming shows them joined.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pick(pop, R.id.wv_1, "广东省");
        pick(pop, R.id.wv_2, "深圳市");
        pick(pop, R.id.wv_3, "南山区");
        pop.findViewById(R.id.tv_sure).performClick();
        Screens.waitForText(edit, "广东省深圳市南山区");
        edit.findViewById(R.id.acbar_rightpic_on).performClick();
        toast("添加收货地址成功！");
        assertTrue(edit.isFinishing());
        JSONObject added = server().list("addresses").get(server().list("addresses").size() - 1);
        // The stored area id is the one for the picked district.
        assertEquals("440305", added.getString("areaId"));
        assertEquals("false", added.getString("defaults"));

        shipping.pause().resume();
        Screens.waitForText(ship, "收货人：赵六  13612345678");
        inRow(ship, "收货人：赵六  13612345678", R.id.edit).performClick();
        edit = Screens.next(ship, EditAddressActivity.class);
        type(edit, R.id.detailaddress, "科技园路2号");
        edit.findViewById(R.id.acbar_rightpic_on).performClick();
        toast("修改收货地址成功！");
        // added is the backend's own row object, so the edited detail address is read from it
        // directly.
        assertEquals("科技园路2号", added.getString("address"));
        shipping.pause().resume();
        Screens.waitForText(ship, "广东省深圳市南山区科技园路2号");

        inRow(ship, "收货人：赵六  13612345678", R.id.setmoren).performClick();
        toast("设置默认地址成功！");
        // Making the new address default must also clear defaults on the old one.
        assertEquals("true", added.getString("defaults"));
        assertEquals("false", other.getString("defaults"));
        inRow(ship, "收货人：钱七  13711112222", R.id.delate).performClick();
        toast("删除地址成功！");
        // The deleted row must be gone from the backend before the wait for it to leave the list.
        assertNull(server().find("addresses", "x" + uid));
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !Screens.texts(ship).contains("收货人：钱七  13711112222");
            }
        }, "deleted address gone");

        // A third address is added behind the screen's back, so only a refresh can show it.
        add("addresses", new JSONObject().put("id", "y" + uid).put("userId", uid).put("deliveryName", "孙八")
                .put("telephone", "13733334444").put("provincialCity", "北京市北京市东城区").put("address", "王府井1号"));
        final PullToRefreshListView list = (PullToRefreshListView) ship.findViewById(R.id.pulllistview);
        // Puts the list into its refreshing state, then calls its pull-down listener, read by
        // reflection, by hand in place of a gesture; the wait below also needs the refreshing
        // state to end.
        list.setRefreshing(false);
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(list, "mOnRefreshListener2").onPullDownToRefresh(list);
        Screens.waitForText(ship, "收货人：孙八  13733334444");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !list.isRefreshing();
            }
        }, "refresh ends");
    }

    @Test
    public void collectionsShowOneListAfterTheScreenIsRecreated() throws Exception {
        JSONObject user = newUser();
        // A single merchandise collection for p9 is all the screen has to show.
        add("collections", new JSONObject().put("id", "c" + user.getString("id") + "r").put("userId", user.getString("id"))
                .put("collectType", "merchandise").put("targetId", "p9"));
        ActivityController<MycollectionActivity> controller = Robolectric.buildActivity(MycollectionActivity.class).setup();
        Screens.waitForText(controller.get(), "每日坚果 30包");
        // recreate destroys the first instance and builds a new one; that new instance must load
        // the product again.
        final MycollectionActivity collections = controller.recreate().get();
        Screens.waitForText(collections, "每日坚果 30包");
        // After the productcanshu click the product name must vanish from every text of the
        // recreated screen, so no list left from the first instance may still show it.
        collections.findViewById(R.id.productcanshu).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !Screens.texts(collections).contains("每日坚果 30包");
            }
        }, "shop list hidden");
    }

    @Test
    public void collectionsAreListedDeletedAndLeadToTheirDetails() throws Exception {
        JSONObject user = newUser();
        String uid = user.getString("id");
        // Each pair is collectType and targetId; ids are "c" + uid + index, so they stay apart
        // from other users' rows.
        String[][] collected = {{"merchandise", "p2"}, {"merchandise", "p3"}, {"merchandise", "p9"}, {"store", "s2"}, {"post", "t1"}};
        for (int i = 0; i < collected.length; i++) {
            add("collections", new JSONObject().put("id", "c" + uid + i).put("userId", uid)
                    .put("collectType", collected[i][0]).put("targetId", collected[i][1]));
        }
        MycollectionActivity collections = open(MycollectionActivity.class);
        assertTrue(Screens.waitForText(collections, "每日坚果 30包").contains("¥99.00"));
        // Tapping the product row's zonghelin view must open the product detail with p9 as its
        // shopid extra.
        inRow(collections, "每日坚果 30包", R.id.zonghelin).performClick();
        Intent detail = shadowOf(collections).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p9", detail.getStringExtra("shopid"));

        // Deleting p9, then p2, must leave p3 collected, so each batch deletes only the ticked
        // row.
        batchDelete(collections, "每日坚果 30包");
        assertFalse(collected(uid, "p9"));
        batchDelete(collections, "手工水饺（猪肉白菜）");
        assertFalse(collected(uid, "p2"));
        assertTrue(collected(uid, "p3"));
        // A single row is deleted through its own menu and delate views; the wait ends when the
        // backend drops p3.
        inRow(collections, "担担面", R.id.menu).performClick();
        inRow(collections, "担担面", R.id.delate).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !collected(uid, "p3");
            }
        }, "取消收藏成功");

        // productcanshu switches the list to stores, and comment to posts; each row must open its
        // own screen with the target id.
        collections.findViewById(R.id.productcanshu).performClick();
        Screens.waitForText(collections, "川味小厨");
        inRow(collections, "川味小厨", R.id.storelin).performClick();
        Intent store = shadowOf(collections).getNextStartedActivity();
        assertEquals(BusinessHomeActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("s2", store.getStringExtra("storeid"));
        collections.findViewById(R.id.comment).performClick();
        // The post's text is read from the backend, not written here, and used to find its row.
        String post = server().find("posts", "t1").getString("content");
        Screens.waitForText(collections, post);
        inRow(collections, post, R.id.countlin).performClick();
        Intent shown = shadowOf(collections).getNextStartedActivity();
        assertEquals(ShowOrderActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("t1", shown.getStringExtra("showOrderId"));
    }

    @Test
    public void dailySignInAddsPointsOnce() throws Exception {
        JSONObject user = newUser();
        String uid = user.getString("id");
        // Rows for yesterday and the day before, 10 points each, make a two-day run before today's
        // sign-in.
        for (int day = 1; day <= 2; day++) {
            add("signs", new JSONObject().put("id", "s" + uid + day).put("userId", uid)
                    .put("date", LocalDate.now().minusDays(day).toString()).put("num", 10));
        }
        final SignActivity sign = open(SignActivity.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(text(sign, R.id.tv_all_time));
            }
        }, "two days in a row");
        ViewGroup days = (ViewGroup) sign.findViewById(R.id.piclist);
        // The day strip holds six cells; cell 1 shows a signed day's points and cell 2 is still
        // empty.
        assertEquals(6, days.getChildCount());
        assertEquals("10积分", ((TextView) days.getChildAt(1).findViewById(R.id.tv_num)).getText().toString());
        assertEquals("", ((TextView) days.getChildAt(2).findViewById(R.id.tv_num)).getText().toString());
        // Signing in on cell 2 must add 10 points: newUser's 100 becomes 110 and the run grows
        // from 2 to 3.
        days.getChildAt(2).findViewById(R.id.ll_bg).performClick();
        toast("签到成功：积分+10");
        assertEquals("3", text(sign, R.id.tv_all_time));
        assertEquals("110", user.getString("currentIntegral"));
        // The strip is looked up again before checking that cell 2 now shows its points.
        days = (ViewGroup) sign.findViewById(R.id.piclist);
        assertEquals("10积分", ((TextView) days.getChildAt(2).findViewById(R.id.tv_num)).getText().toString());
    }

    /** Edit mode, ticks the product's box, deletes the ticked ones and waits for the backend's answer. */
    private static void batchDelete(MycollectionActivity collections, String product) throws Exception {
        // The same action-bar button first turns on edit mode and, pressed again, deletes the
        // ticked rows.
        collections.findViewById(R.id.acbar_rightbtn_on).performClick();
        final CheckBox box = (CheckBox) inRow(collections, product, R.id.choiceedit);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return box.getVisibility() == View.VISIBLE;
            }
        }, "edit mode");
        box.performClick();
        collections.findViewById(R.id.acbar_rightbtn_on).performClick();
        toast("取消收藏成功");
        // Screens.until is called directly, so a failure here comes straight from it and not with
        // Me.until's message of the latest toast.
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return !Screens.texts(collections).contains(product);
            }
        });
    }

    private static boolean collected(String uid, String product) throws Exception {
        // Scans every backend collection row and returns true at the first one for this user and
        // target.
        for (JSONObject row : server().list("collections")) {
            if (row.getString("userId").equals(uid) && row.getString("targetId").equals(product)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the wheel's row that shows the name, once the wheel has its rows. */
    private static void pick(View pop, int wheel, final String name) throws Exception {
        // Lays the wheel out at 480 pixels wide with unbounded height on each try, so its rows get
        // child views for find to search; the wait ends when one shows the name.
        final ListView list = (ListView) pop.findViewById(wheel);
        until(new Callable<Boolean>() {
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                list.layout(0, 0, 480, list.getMeasuredHeight());
                return find(list, name) != null;
            }
        }, "wheel shows " + name);
        // Clicks every item whose toString equals the name, passing child i as the view for
        // position i.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }

    /**
     * A 40 by 40 bitmap in one colour, compressed to PNG, serves as an image the backend can hand
     * out.
     */
    private static byte[] pngBytes(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The colour in the middle of the picture the image view shows once its picture has loaded. */
    private static int shownColour(final ImageView view) throws Exception {
        // The wait ends only when the view holds a GlideDrawable, that is, once Glide has set the
        // loaded picture.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return view.getDrawable() instanceof GlideDrawable;
            }
        }, "picture loaded");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Draws the picture into a 40 by 40 bitmap and returns the centre pixel at 20, 20.
        view.getDrawable().setBounds(0, 0, 40, 40);
        view.getDrawable().draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }
}
