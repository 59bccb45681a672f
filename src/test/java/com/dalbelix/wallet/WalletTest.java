/*
 * Shared helpers and end-to-end tests for the wallet screens, run against the in-process backend
 * returned by BackendServer.start(). Each test creates its own user in the server's state and
 * makes that user the app's logged-in bean, and the screens then load through the backend. The
 * helpers wrap Robolectric: build sets up an activity, and type and click act on views by id.
 * popup and dialog reach the latest popup window or dialog, and started reads the next started
 * intent. Responses arrive asynchronously, so tests wait with Screens.until and waitForText.
 * Backend rows are JSONObjects, and tests read them through field under the server's lock.
 */
package com.dalbelix.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.loging.AgreementActivity;
import com.dalbelix.activity.my.AddBrankActivity;
import com.dalbelix.activity.my.ApplayTixianActivity;
import com.dalbelix.activity.my.DanymicLicaiActivity;
import com.dalbelix.activity.my.JifenlicaiActivity;
import com.dalbelix.activity.my.LicaiActivity;
import com.dalbelix.activity.my.MyWalletActivity;
import com.dalbelix.activity.my.MybrankActivity;
import com.dalbelix.activity.my.NewPayPwdActivity;
import com.dalbelix.activity.my.PasswordsetActivity;
import com.dalbelix.activity.my.PayActivity;
import com.dalbelix.activity.my.PayPwdActivity;
import com.dalbelix.activity.my.ShouYiDetailActivity;
import com.dalbelix.activity.my.TixianActivity;
import com.dalbelix.activity.my.TixianDetailActivity;
import com.dalbelix.activity.my.YueActivity;
import com.dalbelix.bean.LogingBean;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet's jobs, each through its screens against the backend replacement, for a new user of its own. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Counts logIn calls. It is added into the phone number and the name, so users in one run
     * differ even when clock values collide.
     */
    private static int users;

    /** A new user with the given withdrawable / other balance, points and pay password (null: none), logged in. */
    static JSONObject logIn(String withdraw, String other, int points, String payPassword) throws Exception {
        BackendServer server = BackendServer.start();
        // The phone is "199" plus eight digits from (nanoTime/1000 + users) mod 100000000,
        // zero-padded. For example, 5000000123 with users at 1 gives 5000000124, which mod 10^8 is
        // 124, giving "19900000124". overallMoney is the exact decimal sum, so 200.00 and 68.50
        // give 268.50. A null pay password is stored as "".
        String id = "w" + System.nanoTime();
        JSONObject user = new JSONObject().put("id", id).put("phone", String.format("199%08d", (System.nanoTime() / 1000 + ++users) % 100000000))
                .put("password", "123456").put("name", "钱包" + users).put("buyerLevel", "ordinary").put("withdrawMoney", withdraw)
                .put("noWithdrawMoney", other).put("overallMoney", new java.math.BigDecimal(withdraw).add(new java.math.BigDecimal(other)).toPlainString())
                .put("currentIntegral", String.valueOf(points)).put("payPassword", payPassword == null ? "" : payPassword);
        server.state.getJSONArray("users").put(user);
        // fastjson parses the app's bean from the same JSON, so screens built afterwards send this
        // user's fields.
        MyApplication.setmLogingBean(JSON.parseObject(user.toString(), LogingBean.class));
        return user;
    }

    /** Adds a row of the user's to a table. */
    static JSONObject add(String table, JSONObject user, JSONObject row) throws Exception {
        // Stamps the row with a unique id (the table name plus nanoTime) and the owner's userId.
        // It mutates and returns the caller's object, so later reads through field see the
        // backend's changes to it.
        BackendServer.start().state.getJSONArray(table).put(row.put("id", table + System.nanoTime()).put("userId", user.getString("id")));
        return row;
    }

    static <T extends Activity> ActivityController<T> build(Class<T> type) {
        // setup drives the activity through create, start and resume. The controller is returned
        // so tests can later pause, resume or deliver a new intent.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void waitForToast(String text) throws Exception {
        Screens.waitForToast(text);
    }

    /** The pay-password row shows the backend's answer (the login-password row always reads 修改). */
    static void waitForPayPasswordRow(final Activity settings, final String text) throws Exception {
        // Polls until the pay-password row's text equals the expected value, because the row is
        // filled from an asynchronous backend answer.
        Screens.until(() -> text.equals(((TextView) settings.findViewById(R.id.tv_pay_pwd)).getText().toString()));
    }

    static String started(Activity from) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so calls in a row check
        // the screens started in order. If nothing was started, the call fails with an exception.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    static View popup() {
        // Reads the application-wide latest popup window, so it must be called after the click
        // that opened it.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView();
    }

    /** Types into the latest dialog's field and presses its button. */
    static void dialog(int field, String text, int button) {
        // Uses the most recently shown dialog. Callers click the button that opens the dialog just
        // before calling this.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
    }

    /** The view with the id around the shown text. */
    static View rowOf(Activity activity, String text, int id) {
        // Climbs from the first shown matching text to the enclosing view with the given id, such
        // as a list row, so a click reaches the row's listener. If the text is absent, find
        // returns null and the loop throws.
        View view = find(activity.getWindow().getDecorView(), text);
        while (view.getId() != id) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // Pre-order, depth-first search. Only TextViews that are shown count, so a hidden copy of
        // the same text is skipped and the first visible match wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int rows(ListView list) {
        // A list's adapter count includes its header and footer views, so they are subtracted. For
        // example, 22 items with one header and one footer count as 20 rows. A list with no
        // adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The user's one row of a table, or null. */
    static JSONObject only(String table, JSONObject user) throws Exception {
        // Fails if the user has two rows in the table. It returns null when the user has none,
        // which is how deletions are checked.
        JSONObject found = null;
        for (JSONObject row : BackendServer.start().list(table)) {
            if (row.getString("userId").equals(user.getString("id"))) {
                assertEquals(null, found);
                found = row;
            }
        }
        return found;
    }

    /** Asks the screen for a verification code to the phone typed in it and returns the code the backend sent. */
    static String code(Activity activity, JSONObject user) throws Exception {
        final String phone = user.getString("phone");
        // The old code is removed first, so the wait only succeeds on a code sent in answer to
        // this click.
        BackendServer.start().codes.remove(phone);
        click(activity, R.id.getchecknum);
        Screens.until(() -> BackendServer.start().codes.containsKey(phone));
        return BackendServer.start().codes.get(phone);
    }

    /** Draws a view on a canvas that counts the texts drawn; returns the count. */
    static int draw(View view) {
        // A one-element array serves as the counter, because the anonymous canvas cannot assign to
        // a local variable. The view is measured and laid out at an exact 720 by 400 so it has a
        // real size before drawing.
        final int[] texts = {0};
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts[0]++;
                super.drawText(text, x, y, paint);
            }
        };
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 400);
        view.draw(canvas);
        return texts[0];
    }

    static String field(JSONObject row, String name) throws Exception {
        // Reads the value while holding the server object's monitor, so the read does not
        // interleave with code that locks the same object.
        synchronized (BackendServer.start()) {
            return row.getString(name);
        }
    }

    @Test
    public void walletShowsPointsBalanceAndPagedPointsHistory() throws Exception {
        // The expected total 268.50 is 200.00 plus 68.50. isAdd alternates between 1 and 0, so
        // both "+10" and "-10" rows appear. Of the 25 records the first page shows 20, and the
        // pull-up loads the other 5.
        JSONObject user = logIn("200.00", "68.50", 1520, null);
        BackendServer.start().state.getJSONArray("wallets").put(new JSONObject().put("id", user.getString("id")).put("sendIntegral", "120")
                .put("readyIntegral", "30").put("constantlyIntegral", 0).put("incomeBalance", "0.00"));
        for (int i = 1; i <= 25; i++) {
            add("integralRecords", user, new JSONObject().put("message", "签到" + i).put("date", String.format("2016-12-%02d 08:00:00", i))
                    .put("integral", "10").put("isAdd", i % 2));
        }
        MyWalletActivity wallet = build(MyWalletActivity.class).get();
        List<String> texts = Screens.waitForText(wallet, "签到25");
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("1520", "120", "30", "268.50", "+10", "-10")));
        final PullToRefreshListView list = (PullToRefreshListView) wallet.findViewById(R.id.pulllistview);
        assertEquals(20, rows(list.getRefreshableView()));
        wallet.onPullUpToRefresh(list);
        Screens.until(() -> rows(list.getRefreshableView()) == 25);

        // Each click starts a screen whose intent started() consumes, so the three checks see the
        // three starts in order.
        click(wallet, R.id.yuerel);
        assertEquals(YueActivity.class.getName(), started(wallet));
        click(wallet, R.id.tv_score_rule);
        assertEquals(AgreementActivity.class.getName(), started(wallet));
        click(wallet, R.id.acbar_rightbtn_on);
        assertEquals(PayActivity.class.getName(), started(wallet));
    }

    @Test
    public void balanceShowsAmountsHistoryAndAnEntrysDetail() throws Exception {
        // A record of type 0 shows as "+100.00" and one of type 3 as "-50.00". Clicking the type-3
        // record's row opens its detail, which loads the order number.
        JSONObject user = logIn("200.00", "68.50", 0, null);
        add("balanceRecords", user, new JSONObject().put("type", 0).put("message", "账户充值").put("balance", "100.00")
                .put("date", "2016-11-20 10:00:00").put("orderNumber", "CZ001"));
        add("balanceRecords", user, new JSONObject().put("type", 3).put("message", "提现到招商银行（尾号7890）").put("balance", "50.00")
                .put("date", "2016-12-01 10:00:00").put("orderNumber", "TX001"));
        YueActivity yue = build(YueActivity.class).get();
        List<String> texts = Screens.waitForText(yue, "提现到招商银行（尾号7890）");
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("68.50", "200.00", "-50.00", "+100.00")));

        rowOf(yue, "提现到招商银行（尾号7890）", R.id.itemlin).performClick();
        TixianDetailActivity detail = Screens.next(yue, TixianDetailActivity.class);
        texts = Screens.waitForText(detail, "TX001");
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("提现详情", "提现金额", "￥50.00", "2016-12-01 10:00:00")));
    }

    @Test
    public void withdrawalToAChosenCardLowersTheBalance() throws Exception {
        JSONObject user = logIn("200.00", "68.50", 0, "pay_123");
        add("bankCards", user, new JSONObject().put("bankId", "b1").put("cardNumber", "6222020000001111").put("name", "钱包").put("bankNamez", "东城支行"));
        add("bankCards", user, new JSONObject().put("bankId", "b5").put("cardNumber", "6225880000002222").put("name", "钱包").put("bankNamez", "海淀支行"));
        ActivityController<YueActivity> yue = build(YueActivity.class);
        click(yue.get(), R.id.yutixian);
        ApplayTixianActivity apply = Screens.next(yue.get(), ApplayTixianActivity.class);
        // The withdraw screen masks a card with a three-star third group, while the card list uses
        // four stars. The first card is chosen by default.
        Screens.waitForText(apply, "**** **** *** 1111");
        assertTrue(Screens.texts(apply).contains("￥200.00"));

        click(apply, R.id.choicebank);
        MybrankActivity cards = Screens.next(apply, MybrankActivity.class);
        Screens.waitForText(cards, "**** **** **** 2222");
        rowOf(cards, "**** **** **** 2222", R.id.linonclick).performClick();
        assertTrue(cards.isFinishing());
        Screens.waitForText(apply, "**** **** *** 2222");
        assertTrue(Screens.texts(apply).contains("招商银行"));

        // 200.00 minus 50.50 leaves 149.50 withdrawable, and the overall money drops from 268.50
        // to 218.00. Resuming the balance screen reloads it to show the new amount and the
        // "-50.50" record.
        type(apply, R.id.input_money, "50.5");
        click(apply, R.id.quretixian);
        ((EditText) popup().findViewById(R.id.password)).setText("pay_123");
        popup().findViewById(R.id.queren).performClick();
        waitForToast("提现申请成功！");
        assertTrue(apply.isFinishing());
        assertEquals("149.50", field(user, "withdrawMoney"));
        assertEquals("218.00", field(user, "overallMoney"));

        yue.pause().resume();
        Screens.waitForText(yue.get(), "149.50");
        Screens.waitForText(yue.get(), "-50.50");
    }

    @Test
    public void bankCardsAreAddedAndDeletedWithALongPress() throws Exception {
        JSONObject user = logIn("0.00", "0.00", 0, null);
        ActivityController<MybrankActivity> cards = build(MybrankActivity.class);
        click(cards.get(), R.id.acbar_rightpic_on);
        AddBrankActivity add = Screens.next(cards.get(), AddBrankActivity.class);
        click(add, R.id.tv_choice);
        final ListView banks = (ListView) popup().findViewById(R.id.lv_bank);
        Screens.until(() -> rows(banks) == 5);
        // The second entry of the five banks is stored as bankId "b2". After saving, the add
        // screen starts MybrankActivity, and the test passes that intent to the existing list
        // screen as a new intent so it reloads.
        banks.performItemClick(null, 1, 1);
        assertEquals("中国建设银行", ((TextView) add.findViewById(R.id.tv_choice)).getText().toString());
        type(add, R.id.ed_name_zhi, "西单支行");
        type(add, R.id.ed_name, "钱多多");
        type(add, R.id.ed_number, "6217000012345678");
        click(add, R.id.acbar_rightpic_on);
        waitForToast("添加银行卡成功");
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(MybrankActivity.class.getName(), back.getComponent().getClassName());
        cards.newIntent(back);
        Screens.waitForText(cards.get(), "**** **** **** 5678");
        assertTrue(Screens.texts(cards.get()).contains("中国建设银行"));
        JSONObject card = only("bankCards", user);
        assertEquals("b2", field(card, "bankId"));
        assertEquals("钱多多", field(card, "name"));

        // A long press opens a confirmation dialog. Only its positive button sends the delete,
        // after which the backend holds no card for the user.
        rowOf(cards.get(), "**** **** **** 5678", R.id.linonclick).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertEquals(null, only("bankCards", user));
        Screens.until(() -> !Screens.texts(cards.get()).contains("**** **** **** 5678"));
    }

    @Test
    public void flexibleFinanceTransfersPointsWithdrawsEarningsAndShowsTheEarnings() throws Exception {
        // Sets up 10.00 withdrawable, 1000 points, 200 points in flexible finance and 5.00 in
        // earnings. The four incomes sum to 1.00, and "0.30" is the latest one.
        JSONObject user = logIn("10.00", "0.00", 1000, null);
        BackendServer.start().state.getJSONArray("wallets").put(new JSONObject().put("id", user.getString("id")).put("sendIntegral", "0")
                .put("readyIntegral", "0").put("constantlyIntegral", 200).put("incomeBalance", "5.00"));
        String[][] incomes = {{"2016-10-01", "0.40"}, {"2016-11-20", "0.10"}, {"2016-12-05", "0.20"}, {"2016-12-08", "0.30"}};
        for (String[] income : incomes) {
            add("incomes", user, new JSONObject().put("kind", "cf").put("date", income[0]).put("income", income[1]));
        }
        JifenlicaiActivity home = build(JifenlicaiActivity.class).get();
        List<String> texts = Screens.waitForText(home, "1.00");
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("0.30", "1.0911")));

        click(home, R.id.dtlc);
        DanymicLicaiActivity flexible = Screens.next(home, DanymicLicaiActivity.class);
        texts = Screens.waitForText(flexible, "5.00");
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("200", "0.30", "1.00", "1.0911")));
        click(flexible, R.id.tv_zhuanru);
        // Moving 300 in gives 500 in flexible and 700 available. Moving 100 out gives 400 and 800.
        // Withdrawing 2.5 of the earnings leaves 2.50 and raises overallMoney from 10.00 to 12.50.
        dialog(R.id.ed, "300", R.id.tv_sure_zhuanru);
        Screens.waitForText(flexible, "500");
        assertEquals("700", field(user, "currentIntegral"));
        click(flexible, R.id.tv_zhuanchu);
        dialog(R.id.ed, "100", R.id.tv_sure_zhuanru);
        Screens.waitForText(flexible, "400");
        assertEquals("800", field(user, "currentIntegral"));
        click(flexible, R.id.tv_tixian);
        dialog(R.id.ed_jine, "2.5", R.id.tv_sure);
        Screens.waitForText(flexible, "2.50");
        assertEquals("12.50", field(user, "overallMoney"));
        assertEquals(13, draw(flexible.findViewById(R.id.chart)));

        click(flexible, R.id.tv_leiji_shouyi);
        ShouYiDetailActivity earnings = Screens.next(flexible, ShouYiDetailActivity.class);
        final ListView list = (ListView) earnings.findViewById(R.id.lv);
        Screens.until(() -> rows(list) == 4);
        String[] filters = {"累计收益", "近一周收益", "近一月收益"};
        int[] counts = {4, 2, 3};
        // The list opens on the first filter with all 4 rows, so the loop starts at index 1. It
        // picks each other filter from the popup and waits for its expected count.
        for (int i = 1; i < 3; i++) {
            click(earnings, R.id.tv_saixuan);
            ((ListView) popup().findViewById(R.id.lv_saixuan)).performItemClick(null, i, i);
            final int count = counts[i];
            Screens.until(() -> rows(list) == count);
            assertTrue(Screens.texts(earnings).contains(filters[i]));
        }
        assertTrue(Screens.texts(earnings).contains("0.30"));
    }

    @Test
    public void fixedTermFinanceTakesPointsForTwelveMonths() throws Exception {
        JSONObject user = logIn("0.00", "0.00", 1000, null);
        JifenlicaiActivity home = build(JifenlicaiActivity.class).get();
        click(home, R.id.dqlc);
        LicaiActivity fixed = Screens.next(home, LicaiActivity.class);
        Screens.waitForText(fixed, "1000");
        click(fixed, R.id.tv_zhuanru);
        // The 12-month option is clicked before confirming. The backend term row must then hold
        // month 12 and 400 points, leaving 600 available.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_zhuanru)).setText("400");
        dialog.findViewById(R.id.rb_12month).performClick();
        dialog.findViewById(R.id.tv_sure_zhuanru).performClick();
        waitForToast("转入积分成功");
        assertTrue(Screens.texts(fixed).containsAll(java.util.Arrays.asList("600", "400")));
        assertEquals("600", field(user, "currentIntegral"));
        JSONObject term = only("regularFinances", user);
        assertEquals("12", field(term, "month"));
        assertEquals("400", field(term, "integral"));
        assertEquals(13, draw(fixed.findViewById(R.id.chart)));
    }

    @Test
    public void payPasswordIsSetFromThePasswordSettings() throws Exception {
        JSONObject user = logIn("0.00", "0.00", 0, null);
        ActivityController<PasswordsetActivity> settings = build(PasswordsetActivity.class);
        // A user with no pay password shows the unset text. After setting one, a pause and resume
        // reloads the row, which then reads 修改.
        Screens.waitForText(settings.get(), "未设置");
        click(settings.get(), R.id.paypassword);
        NewPayPwdActivity set = Screens.next(settings.get(), NewPayPwdActivity.class);
        type(set, R.id.phonenumber, user.getString("phone"));
        type(set, R.id.checknumber, code(set, user));
        type(set, R.id.oldpassword, "pay_2016");
        click(set, R.id.qure);
        waitForToast("设置支付密码成功");
        assertTrue(set.isFinishing());
        assertEquals("pay_2016", field(user, "payPassword"));
        settings.pause().resume();
        waitForPayPasswordRow(settings.get(), "修改");
    }

    @Test
    public void payPasswordIsChangedWithTheOldOne() throws Exception {
        JSONObject user = logIn("0.00", "0.00", 0, "old_pay1");
        PasswordsetActivity settings = build(PasswordsetActivity.class).get();
        waitForPayPasswordRow(settings, "修改");
        click(settings, R.id.paypassword);
        PayPwdActivity change = Screens.next(settings, PayPwdActivity.class);
        type(change, R.id.phonenumber, user.getString("phone"));
        type(change, R.id.checknumber, code(change, user));
        type(change, R.id.oldpassword, "old_pay1");
        type(change, R.id.newpassword, "new_pay2");
        type(change, R.id.newpasswordagain, "new_pay2");
        click(change, R.id.qure);
        waitForToast("重置成功");
        assertEquals("new_pay2", field(user, "payPassword"));
    }

    @Test
    public void cashSpendingWaysAnswerUnpaid() throws Exception {
        logIn("0.00", "0.00", 0, null);
        PayActivity pay = build(PayActivity.class).get();
        assertTrue(Screens.texts(pay).contains("现金消费"));
        click(pay, R.id.zfblin);
        assertEquals("支付未完成！", ShadowToast.getTextOfLatestToast());
        // The reset makes the second assertion check a fresh toast. Otherwise the first toast,
        // which has the same text, would satisfy it.
        ShadowToast.reset();
        click(pay, R.id.wxlin);
        assertEquals("支付未完成！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawScreenButtonsAnswerAsWritten() {
        // No user is logged in here. Each of the three buttons only toasts its own label, and back
        // finishes the screen.
        TixianActivity tixian = build(TixianActivity.class).get();
        int[] buttons = {R.id.bt_sure, R.id.ib_next, R.id.tv_discription};
        String[] answers = {"确定", "下一步", "提现说明"};
        for (int i = 0; i < buttons.length; i++) {
            click(tixian, buttons[i]);
            assertEquals(answers[i], ShadowToast.getTextOfLatestToast());
        }
        click(tixian, R.id.ib_back);
        assertTrue(tixian.isFinishing());
    }
}
