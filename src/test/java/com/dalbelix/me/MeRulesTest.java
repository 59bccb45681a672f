/*
 * Drives the me-tab screens under Robolectric and checks that each one refuses what it should. A
 * visitor is sent to log in or stopped by a dialog. Empty or malformed fields raise a toast and
 * leave the screen open. A stale cache file is ignored, and backend refusals or failures show as
 * toasts. Most tests start from a user made by newUser and afterwards read that user or the
 * backend's tables to show a refused action stored nothing. The helpers come from the static
 * import of Me; write seeds the cache files some screens read from the app's files directory.
 */
package com.dalbelix.me;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.activity.my.ChangeSignActivity;
import com.dalbelix.activity.my.EditAddressActivity;
import com.dalbelix.activity.my.FeedBackActivity;
import com.dalbelix.activity.my.MycollectionActivity;
import com.dalbelix.activity.my.MyinfoActivity;
import com.dalbelix.activity.my.NoticeActivityActivity;
import com.dalbelix.activity.my.ShimingrenZhengActivity;
import com.dalbelix.activity.my.SignActivity;
import com.dalbelix.activity.my.VipPrivigeActivity;
import com.dalbelix.bean.ShipAddressBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.dalbelix.me.Me.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The checks and refusals the me-tab jobs rest on: login, empty or malformed input, caches, backend refusals. */
@RunWith(RobolectricTestRunner.class)
public class MeRulesTest {

    @Test
    public void visitorIsSentToLogIn() throws Exception {
        // A null login bean is how the app holds a visitor; the steps below rely on it.
        MyApplication.setmLogingBean(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my).performClick();
        toast("亲，请先登录！");
        assertEquals(LogingActivity.class.getName(), started(main));
        // The collection entry reacts differently from the me entry: it shows a login dialog
        // instead of jumping, so no activity may start.
        main.findViewById(R.id.mycollection).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), "您还没有登录，请先登录"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Opening the profile screen directly as a visitor shows the dialog at once, and
        // cancelling it must close the screen.
        MyinfoActivity info = open(MyinfoActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        inDialog("取消").performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void signatureMustNotBeEmpty() throws Exception {
        JSONObject user = newUser();
        // Opened as the signature editor with an empty current text, so the first save sees an
        // empty field.
        ChangeSignActivity change = Robolectric.buildActivity(ChangeSignActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChangeSignActivity.class).putExtra("mcontent", "").putExtra("type", "sign")).setup().get();
        assertEquals("个性签名", text(change, R.id.acbar_title_on));
        change.findViewById(R.id.acbar_rightpic_on).performClick();
        toast("亲，输入内容不能为空！");
        assertFalse(change.isFinishing());
        type(change, R.id.content, "慢慢逛");
        change.findViewById(R.id.acbar_rightpic_on).performClick();
        finished(change);
        // The value is read from the object newUser returned, so the save has to reach that same
        // user record.
        assertEquals("慢慢逛", user.getString("autograph"));
    }

    @Test
    public void verificationChecksTheNameAndIdNumber() throws Exception {
        JSONObject user = newUser();
        ShimingrenZhengActivity verify = open(ShimingrenZhengActivity.class);
        // Each row is name, ID number and expected toast. Empty fields are checked before the
        // format, and a 16-character number is refused. Of the two 15-digit numbers, the one with
        // 1312 where the other has 0612 is refused and the last is accepted.
        String[][] tries = {{"", "11010519950612002X", "姓名不能为空！"}, {"张晓雨", "", "身份证号码不能为空！"},
                {"张晓雨", "1101051995061200", "身份证格式不正确！"}, {"张晓雨", "110105951312002", "身份证格式不正确！"},
                {"张晓雨", "110105950612002", "提交成功！"}};
        for (String[] attempt : tries) {
            // Checked at the top of each pass, so every refused attempt must leave the stored
            // number empty; the accepted one is checked after the loop.
            assertEquals("", user.getString("identificationCards"));
            type(verify, R.id.name, attempt[0]);
            type(verify, R.id.shenfenzheng, attempt[1]);
            verify.findViewById(R.id.tijiao).performClick();
            toast(attempt[2]);
        }
        field(user, "identificationCards", "110105950612002");
    }

    @Test
    public void feedbackMustNotBeEmpty() throws Exception {
        newUser();
        FeedBackActivity feedback = open(FeedBackActivity.class);
        // A missing feedbacks table counts as zero rows, so the before and after counts compare
        // even when no feedback was ever stored.
        int stored = server().state.has("feedbacks") ? server().list("feedbacks").size() : 0;
        feedback.findViewById(R.id.acbar_rightpic_on).performClick();
        toast("内容不能为空！");
        assertFalse(feedback.isFinishing());
        assertEquals(stored, server().state.has("feedbacks") ? server().list("feedbacks").size() : 0);
    }

    @Test
    public void memberLevelsComeFromVipTxtForThirtyDays() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vip.txt");
        // Seeds a one-row cache with its own text, so seeing that text on screen shows the file
        // was used.
        write(cache, "[{\"paramOne\":\"gold\",\"paramFour\":\"缓存的黄金会员说明\"}]");
        VipPrivigeActivity vip = open(VipPrivigeActivity.class);
        Screens.waitForText(vip, "缓存的黄金会员说明");
        assertEquals(1, ((ListView) vip.findViewById(R.id.listview)).getAdapter().getCount());

        // Backdates the cache by 31 days: 31 × 24 × 60 × 60 × 1000 = 2,678,400,000 ms, beyond int
        // range, so the L on 31 keeps the product in long arithmetic. The screen must then skip
        // the file and show the five-row list whose first text is waited for below.
        cache.setLastModified(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        vip = open(VipPrivigeActivity.class);
        Screens.waitForText(vip, "普通会员：注册即可成为普通会员，购物可累计积分");
        assertEquals(5, ((ListView) vip.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void addressFormNeedsEveryFieldAPhoneAndAPostCodeAndReadsTheCachedAreas() throws Exception {
        // The Address cache holds one province with one city and one district, and a second
        // province whose city list is empty; the form's area picker must be built from this file.
        JSONObject user = newUser();
        write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Address"),
                "[{\"id\":\"9\",\"areaName\":\"缓存省\",\"list\":[{\"id\":\"91\",\"areaName\":\"缓存市\",\"list\":[{\"id\":\"911\",\"areaName\":\"缓存区\"}]}]},"
                        + "{\"id\":\"8\",\"areaName\":\"无市省\",\"list\":[]}]");
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditAddressActivity.class).putExtra("type", "addaddress")).setup().get();
        type(edit, R.id.phonenumber, "13612345678");
        type(edit, R.id.youbian, "518000");
        // Only phone and post code are filled and the other fields are empty, so the save must be
        // refused and the screen stay open.
        edit.findViewById(R.id.acbar_rightpic_on).performClick();
        // Gives any background work half a second, then runs what it posted to the main looper
        // before the check.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(edit.isFinishing());

        edit.findViewById(R.id.gaiyaoaddress).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView provinces = (ListView) pop.findViewById(R.id.wv_1);
        assertEquals("缓存省", provinces.getItemAtPosition(0).toString());
        // Picks the second row, the province with no cities; confirming it must leave the area
        // field empty.
        provinces.performItemClick(null, 1, 1);
        pop.findViewById(R.id.tv_sure).performClick();
        // Advances the main looper's clock 600 ms so delayed posts from the picker run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("", text(edit, R.id.gaiyaoaddress));
        provinces.performItemClick(null, 0, 0);
        pop.findViewById(R.id.tv_sure).performClick();
        Screens.waitForText(edit, "缓存省缓存市缓存区");
        type(edit, R.id.username, "赵六");
        type(edit, R.id.detailaddress, "人民路9号");
        // With every other field filled, a 7-digit phone and then a 5-digit post code are each
        // refused with their own toast.
        String[][] tries = {{"1361234", "518000", "请输入正确的手机号码！"}, {"13612345678", "51800", "请输入正确的邮编！"}};
        for (String[] attempt : tries) {
            type(edit, R.id.phonenumber, attempt[0]);
            type(edit, R.id.youbian, attempt[1]);
            edit.findViewById(R.id.acbar_rightpic_on).performClick();
            toast(attempt[2]);
        }
        // No address row of this user may exist, since every attempt was refused.
        for (JSONObject row : server().list("addresses")) {
            assertNotEquals(user.getString("id"), row.getString("userId"));
        }
    }

    @Test
    public void editingAVanishedAddressIsRefused() throws Exception {
        JSONObject user = newUser();
        ShipAddressBean gone = new ShipAddressBean();
        // The bean is built here and never added to the backend, so saving an edit of it points at
        // an address that does not exist.
        gone.id = "gone" + user.getString("id");
        gone.deliveryName = "钱七";
        gone.telephone = "13711112222";
        gone.zipCode = "200001";
        gone.areaId = "310101";
        gone.provincialCity = "上海市上海市黄浦区";
        gone.address = "南京东路1号";
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditAddressActivity.class).putExtra("ShipAddressBean", gone)).setup().get();
        assertEquals("编辑收货地址", text(edit, R.id.acbar_title_on));
        edit.findViewById(R.id.acbar_rightpic_on).performClick();
        toast("地址不存在");
        assertFalse(edit.isFinishing());
    }

    @Test
    public void collectedPostsAndActivitiesShowAFailedLoad() throws Exception {
        JSONObject user = newUser();
        add("collections", new JSONObject().put("id", "c" + user.getString("id")).put("userId", user.getString("id"))
                .put("collectType", "merchandise").put("targetId", "p9"));
        final MycollectionActivity collections = open(MycollectionActivity.class);
        Screens.waitForText(collections, "每日坚果 30包");
        // The body runs under Screens.whileFailing for the collection query path; switching to the
        // comment tab there must end in the network-error toast.
        Screens.whileFailing("collectCommon/query", new Callable<Void>() {
            public Void call() throws Exception {
                collections.findViewById(R.id.comment).performClick();
                toast("网络不稳定，请稍后重试！");
                return null;
            }
        });
        // Clears the recorded toasts so the next check cannot pass on the toast from the block
        // above.
        ShadowToast.reset();
        Screens.whileFailing("notice/activity-list", new Callable<Void>() {
            public Void call() throws Exception {
                open(NoticeActivityActivity.class);
                toast("网络不稳定，请稍后重试！");
                return null;
            }
        });
    }

    @Test
    public void signingTwiceADayIsRefused() throws Exception {
        JSONObject user = newUser();
        // A sign-in row dated today for this user, added before the screen opens, so the screen
        // must load as already signed.
        add("signs", new JSONObject().put("id", "s" + user.getString("id")).put("userId", user.getString("id"))
                .put("date", LocalDate.now().toString()).put("num", 10));
        final SignActivity sign = open(SignActivity.class);
        // Waits for the total to read 1, which shows the seeded row reached the screen before the
        // tap below.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(text(sign, R.id.tv_all_time));
            }
        }, "signed today");
        ViewGroup days = (ViewGroup) sign.findViewById(R.id.piclist);
        // Taps the third day cell; the refusal must leave both the total and the user's points
        // unchanged.
        days.getChildAt(2).findViewById(R.id.ll_bg).performClick();
        toast("今天已经签到过了");
        assertEquals("1", text(sign, R.id.tv_all_time));
        assertEquals("100", user.getString("currentIntegral"));
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        // Stamps the file as written now, so a cache counts as fresh unless a test backdates it,
        // as the VIP test does.
        file.setLastModified(System.currentTimeMillis());
    }
}
