/*
 * Robolectric tests that push the wallet screens into their refusal paths. Each test logs in a
 * fresh user through WalletTest.logIn and seeds the shared BackendServer state. It then builds a
 * screen, types and clicks, and checks the latest toast plus the backend row, which must stay
 * unchanged. The helpers come from WalletTest and share Robolectric's latest toast, popup and
 * dialog, so each check reads the toast right after the action that raised it. Failure tests run
 * their actions inside Screens.whileFailing, which makes one request path fail. The chart tests
 * count drawText calls through WalletTest.draw.
 */
package com.dalbelix.wallet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.my.AddBrankActivity;
import com.dalbelix.activity.my.ApplayTixianActivity;
import com.dalbelix.activity.my.DanymicLicaiActivity;
import com.dalbelix.activity.my.LicaiActivity;
import com.dalbelix.activity.my.MyWalletActivity;
import com.dalbelix.activity.my.MybrankActivity;
import com.dalbelix.activity.my.NewPayPwdActivity;
import com.dalbelix.activity.my.PayPwdActivity;
import com.dalbelix.activity.my.YueActivity;
import com.dalbelix.view.MyChartView;
import com.dalbelix.view.MyColumnView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import backend.BackendServer;

import static com.dalbelix.wallet.WalletTest.add;
import static com.dalbelix.wallet.WalletTest.build;
import static com.dalbelix.wallet.WalletTest.click;
import static com.dalbelix.wallet.WalletTest.code;
import static com.dalbelix.wallet.WalletTest.dialog;
import static com.dalbelix.wallet.WalletTest.field;
import static com.dalbelix.wallet.WalletTest.logIn;
import static com.dalbelix.wallet.WalletTest.popup;
import static com.dalbelix.wallet.WalletTest.started;
import static com.dalbelix.wallet.WalletTest.type;
import static com.dalbelix.wallet.WalletTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the wallet's jobs rest on: the screens' own checks, the backend's refusals and the mended slips. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

    /**
     * Types an amount, presses confirm and compares the latest toast with message. A null message
     * expects that no toast has been shown yet in the test. That happens when the amount passes
     * the screen's checks and the password popup opens instead.
     */
    private static void withdraw(ApplayTixianActivity apply, String money, String message) {
        type(apply, R.id.input_money, money);
        click(apply, R.id.quretixian);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Both lookups go through popup(), so they reach the same latest popup window as long as
     * nothing opens another one in between.
     */
    private static void password(String password) {
        ((EditText) popup().findViewById(R.id.password)).setText(password);
        popup().findViewById(R.id.queren).performClick();
    }

    /**
     * Gives the user one card, added before the screen is built so the screen loads it on start.
     * The withdraw screen then shows it masked as "**** **** *** 3333".
     */
    private static JSONObject card(JSONObject user) throws Exception {
        return WalletTest.add("bankCards", user, new JSONObject().put("bankId", "b4").put("cardNumber", "6013820000003333")
                .put("name", "钱包").put("bankNamez", "西城支行"));
    }

    @Test
    public void withdrawalRefusesMissingOrTooMuchMoneyNoCardAndAWrongPassword() throws Exception {
        // This first user has no card. Empty and zero amounts both count as missing, and 100.01 is
        // one cent over the 100.00 withdrawable balance. A valid 50 therefore falls through to the
        // missing-card message.
        logIn("100.00", "0.00", 0, "pay_123");
        ApplayTixianActivity apply = build(ApplayTixianActivity.class).get();
        withdraw(apply, "", "请输入提现金额！");
        withdraw(apply, "0.00", "请输入提现金额！");
        withdraw(apply, "100.01", "余额不足！");
        withdraw(apply, "50", "请选择银行卡！");

        // A second logIn is needed because it replaces the app's logged-in bean. Screens built
        // after it see the new user with a card.
        JSONObject user = logIn("100.00", "0.00", 0, "pay_123");
        card(user);
        apply = build(ApplayTixianActivity.class).get();
        Screens.waitForText(apply, "**** **** *** 3333");
        // Typing 12.345 leaves 12.34, so the field keeps at most two decimals and drops the third
        // digit rather than rounding it.
        type(apply, R.id.input_money, "12.345");
        assertEquals("12.34", ((EditText) apply.findViewById(R.id.input_money)).getText().toString());
        click(apply, R.id.quretixian);
        // An empty password is refused on the screen itself. A wrong one reaches the backend,
        // which refuses it and leaves withdrawMoney at 100.00.
        password("");
        assertEquals("亲，密码不能为空！", ShadowToast.getTextOfLatestToast());
        password("pay_999");
        waitForToast("支付密码错误");
        assertEquals("100.00", field(user, "withdrawMoney"));
    }

    @Test
    public void withdrawalWithoutAPayPasswordLeadsToSettingOne() throws Exception {
        // A null pay password is stored as an empty string. The amount of 10 passes the screen's
        // checks with no toast. The backend's answer to the password then starts
        // NewPayPwdActivity.
        JSONObject user = logIn("100.00", "0.00", 0, null);
        card(user);
        ApplayTixianActivity apply = build(ApplayTixianActivity.class).get();
        Screens.waitForText(apply, "**** **** *** 3333");
        withdraw(apply, "10", null);
        password("123456");
        waitForToast("请先设置支付密码");
        assertEquals(NewPayPwdActivity.class.getName(), started(apply));
        assertEquals("100.00", field(user, "withdrawMoney"));
    }

    @Test
    public void withdrawScreenIgnoresOtherInfoChangesAndStopsListeningWhenClosed() throws Exception {
        JSONObject user = logIn("100.00", "0.00", 0, null);
        card(user);
        ActivityController<ApplayTixianActivity> apply = build(ApplayTixianActivity.class);
        Screens.waitForText(apply.get(), "**** **** *** 3333");
        // A "changeinfo" broadcast with ischange "1" must not clear the loaded card. The main
        // looper is idled so the receiver runs before the check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("changeinfo").putExtra("ischange", "1"));
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.texts(apply.get()).contains("**** **** *** 3333"));
        // Once destroyed, no receiver registered for "changeinfo" may be the screen's own receiver
        // class, so teardown has to unregister it.
        apply.pause().stop().destroy();
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("changeinfo"))) {
            assertTrue(!(receiver instanceof ApplayTixianActivity.ReceiveBroadCast));
        }
    }

    @Test
    public void addingACardNamesEachMissingFieldAndTheBackendChecksTheNumber() throws Exception {
        logIn("0.00", "0.00", 0, null);
        AddBrankActivity add = build(AddBrankActivity.class).get();
        // fields and messages pair by index. Each press reports the first field still missing, and
        // the test then fills it with "1234", so the next press reports the next one. The 0 marks
        // the bank, which is picked from a popup and not typed.
        int[] fields = {R.id.ed_name_zhi, R.id.ed_name, R.id.ed_number, 0};
        String[] messages = {"请输入支行", "请输入持卡人姓名", "请输入卡号", "请选择银行"};
        for (int i = 0; i < fields.length; i++) {
            click(add, R.id.acbar_rightpic_on);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            if (fields[i] != 0) {
                type(add, fields[i], "1234");
            }
        }
        click(add, R.id.tv_choice);
        final ListView banks = (ListView) popup().findViewById(R.id.lv_bank);
        // The bank list loads from the backend asynchronously, so the test waits until all five
        // entries are there before clicking one.
        Screens.until(() -> banks.getAdapter().getCount() == 5);
        banks.performItemClick(null, 0, 0);
        click(add, R.id.acbar_rightpic_on);
        // Every field is now filled, so the screen sends the request and the backend rejects
        // "1234" as a card number.
        waitForToast("银行卡号不正确");
    }

    @Test
    public void financeKeepsTransfersWithinTheAvailablePointsAndEarnings() throws Exception {
        // Sets up 1000 available points, 200 points in flexible finance and 5.00 in earnings. Each
        // refused value below is exactly one unit over its limit: 1001, 201 and 5.01.
        JSONObject user = logIn("0.00", "0.00", 1000, null);
        BackendServer.start().state.getJSONArray("wallets").put(new JSONObject().put("id", user.getString("id")).put("sendIntegral", "0")
                .put("readyIntegral", "0").put("constantlyIntegral", 200).put("incomeBalance", "5.00"));
        DanymicLicaiActivity flexible = build(DanymicLicaiActivity.class).get();
        Screens.waitForText(flexible, "5.00");
        click(flexible, R.id.tv_zhuanru);
        dialog(R.id.ed, "1001", R.id.tv_sure_zhuanru);
        assertEquals("可转入积分不够", ShadowToast.getTextOfLatestToast());
        click(flexible, R.id.tv_zhuanchu);
        dialog(R.id.ed, "201", R.id.tv_sure_zhuanru);
        assertEquals("可转出积分不够", ShadowToast.getTextOfLatestToast());
        click(flexible, R.id.tv_tixian);
        dialog(R.id.ed_jine, "5.01", R.id.tv_sure);
        assertEquals("可转出金额不够。", ShadowToast.getTextOfLatestToast());

        // On the fixed-term screen 1001 is refused but exactly 1000 is accepted. The limit is
        // therefore inclusive, and the available points drop to 0.
        LicaiActivity fixed = build(LicaiActivity.class).get();
        Screens.waitForText(fixed, "1000");
        click(fixed, R.id.tv_zhuanru);
        dialog(R.id.ed_zhuanru, "1001", R.id.tv_sure_zhuanru);
        assertEquals("可用积分不够!", ShadowToast.getTextOfLatestToast());
        click(fixed, R.id.tv_zhuanru);
        dialog(R.id.ed_zhuanru, "1000", R.id.tv_sure_zhuanru);
        waitForToast("转入积分成功");
        assertEquals("0", field(user, "currentIntegral"));
    }

    @Test
    public void payPasswordsKeepToTheirCharactersLengthCodeAndOldPassword() throws Exception {
        JSONObject user = logIn("0.00", "0.00", 0, "old_pay1");
        NewPayPwdActivity set = build(NewPayPwdActivity.class).get();
        // Mixed input loses its disallowed characters with a toast, so "ab密码1" becomes "ab1".
        type(set, R.id.oldpassword, "ab密码1");
        assertEquals("密码不能为中文，只允许英文字母（大小写区分）、数字、_", ShadowToast.getTextOfLatestToast());
        assertEquals("ab1", ((EditText) set.findViewById(R.id.oldpassword)).getText().toString());
        type(set, R.id.phonenumber, user.getString("phone"));
        // The code gets a wrong digit appended, yet the length toast comes first. A
        // three-character password is refused on the screen before the code is ever checked. The
        // eight-character "new_pay2" passes that check and reaches the backend, which refuses the
        // code.
        type(set, R.id.checknumber, code(set, user) + "9");
        click(set, R.id.qure);
        assertEquals("密码长度不能少于6位数！", ShadowToast.getTextOfLatestToast());
        type(set, R.id.oldpassword, "new_pay2");
        click(set, R.id.qure);
        waitForToast("验证码错误");

        // New passwords that don't match are refused locally. Once they match, the wrong old
        // password is refused by the backend and payPassword stays "old_pay1".
        PayPwdActivity change = build(PayPwdActivity.class).get();
        type(change, R.id.phonenumber, user.getString("phone"));
        type(change, R.id.checknumber, code(change, user));
        type(change, R.id.oldpassword, "wrong_1");
        type(change, R.id.newpassword, "new_pay2");
        type(change, R.id.newpasswordagain, "new_pay3");
        click(change, R.id.qure);
        assertEquals("两次密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(change, R.id.newpasswordagain, "new_pay2");
        click(change, R.id.qure);
        waitForToast("支付密码错误");
        assertEquals("old_pay1", field(user, "payPassword"));
    }

    /** Opens the screen while its request fails and waits for the screen's failure message. */
    private static <T extends Activity> T failing(final Class<T> screen, String path) throws Exception {
        // The list carries the built screen out of the lambda, because a local variable cannot be
        // assigned inside it. Resetting the toasts keeps an earlier identical network message from
        // satisfying the wait.
        final List<T> built = new ArrayList<T>();
        ShadowToast.reset();
        Screens.whileFailing(path, () -> {
            built.add(build(screen).get());
            waitForToast("网络不稳定，请稍后重试！");
            return null;
        });
        return built.get(0);
    }

    @Test
    public void screensSayWhenTheBackendFailsAndFinanceWaitsForItsData() throws Exception {
        // Each of the four screens must show the network message when its load path fails. The
        // add-card screen is then filled in and submitted while "bankCard/add" fails.
        logIn("100.00", "0.00", 1000, null);
        failing(MyWalletActivity.class, "user/loadWallet");
        failing(YueActivity.class, "user/loadBalanceDetails");
        failing(MybrankActivity.class, "bankCard/list");
        failing(AddBrankActivity.class, "bankCard/banklist");

        final AddBrankActivity add = build(AddBrankActivity.class).get();
        type(add, R.id.ed_name_zhi, "西单支行");
        type(add, R.id.ed_name, "钱多多");
        type(add, R.id.ed_number, "6217000012345678");
        click(add, R.id.tv_choice);
        final ListView banks = (ListView) popup().findViewById(R.id.lv_bank);
        Screens.until(() -> banks.getAdapter().getCount() == 5);
        banks.performItemClick(null, 1, 1);
        ShadowToast.reset();
        Screens.whileFailing("bankCard/add", () -> {
            click(add, R.id.acbar_rightpic_on);
            waitForToast("网络不稳定，请稍后重试！");
            return null;
        });

        // The finance screens are built while their loads fail and then used with no data. The
        // test only checks that neither screen is finishing afterwards.
        DanymicLicaiActivity flexible = failing(DanymicLicaiActivity.class, "cf/loadConstantlyFinancing");
        click(flexible, R.id.tv_zhuanru);
        dialog(R.id.ed, "5", R.id.tv_sure_zhuanru);
        click(flexible, R.id.tv_zhuanchu);
        dialog(R.id.ed, "5", R.id.tv_sure_zhuanru);
        click(flexible, R.id.tv_tixian);
        dialog(R.id.ed_jine, "1", R.id.tv_sure);
        LicaiActivity fixed = failing(LicaiActivity.class, "rf/loadRegularFinancing");
        click(fixed, R.id.tv_zhuanru);
        dialog(R.id.ed_zhuanru, "5", R.id.tv_sure_zhuanru);
        assertTrue(!flexible.isFinishing() && !fixed.isFinishing());
    }

    @Test
    public void balanceListEmptiesWhenItsReloadFails() throws Exception {
        JSONObject user = logIn("200.00", "0.00", 0, null);
        add("balanceRecords", user, new JSONObject().put("type", 0).put("message", "账户充值").put("balance", "100.00")
                .put("date", "2016-11-20 10:00:00"));
        final ActivityController<YueActivity> yue = build(YueActivity.class);
        Screens.waitForText(yue.get(), "账户充值");
        // Pausing and resuming triggers a reload. Once that reload fails, the earlier record must
        // be gone from the list, not kept.
        Screens.whileFailing("user/loadBalanceDetails", () -> {
            yue.pause().resume();
            waitForToast("网络不稳定，请稍后重试！");
            return null;
        });
        assertTrue(!Screens.texts(yue.get()).contains("账户充值"));
    }

    @Test
    public void chartDrawsItsLabelsOnceAfterNewData() {
        MyChartView chart = new MyChartView(RuntimeEnvironment.getApplication());
        ArrayList<String> days = new ArrayList<String>(Arrays.asList("12-02", "12-03", "12-04", "12-05", "12-06", "12-07", "12-08"));
        ArrayList<Double> rates = new ArrayList<Double>(Arrays.asList(3.85, 3.9, 3.9, 3.95, 4.0, 4.0, 4.05));
        // setData is called twice with the same seven days. The draw must still count six texts
        // plus one label per day, so the second call does not add labels twice.
        chart.setData(days, rates);
        chart.setData(days, rates);
        assertEquals(6 + 7, WalletTest.draw(chart));
    }

    @Test
    public void chartsTakeASingleDayAndNoValues() {
        MyChartView chart = new MyChartView(RuntimeEnvironment.getApplication());
        chart.setData(new ArrayList<String>(Arrays.asList("12-08")), new ArrayList<Double>(Arrays.asList(4.05)));
        // With a single day the count is six plus one. The column view with empty lists and an
        // empty map draws no text at all.
        assertEquals(6 + 1, WalletTest.draw(chart));
        MyColumnView columns = new MyColumnView(RuntimeEnvironment.getApplication());
        columns.setData(new ArrayList<String>(), new ArrayList<Double>());
        columns.setMap(new HashMap<String, Double>());
        assertEquals(0, WalletTest.draw(columns));
    }
}
