/*
 * Drives the scan-to-pay screen with Robolectric against the backend. A confirmed payment must
 * take the amount from the user's balance and non-withdrawable money, take the points, and record
 * an order. Empty or too-large amounts, a missing, wrong or unset pay password, an unknown store
 * and a failing order call must each show a toast and leave the balance as it was. setUp snapshots
 * four fields of user 1's row and sets a known pay password, and tearDown writes the snapshot
 * back. The helpers follow the screen's own order: open with a pay code, type amounts and press
 * the button, then enter the password in the popup.
 */
package com.dalbelix.merchants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.merchants.ScanPayActivity;
import com.dalbelix.activity.my.NewPayPwdActivity;
import com.dalbelix.bean.ScanPayBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import static com.dalbelix.merchants.Merchants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying a store by its pay code (ScanPayActivity as the scanner opens it) from the balance and points of 李小萌 (user 1). */
@RunWith(RobolectricTestRunner.class)
public class ScanPayTest {
    /**
     * The user fields a payment or a test can change; setUp copies them and tearDown puts them
     * back.
     */
    private static final String[] KEPT = {"payPassword", "overallMoney", "noWithdrawMoney", "currentIntegral"};
    private JSONObject user;
    private JSONObject kept;

    @Before
    public void setUp() throws Exception {
        // The tests start signed out, so the first test meets the login dialog on its first press,
        // while the others call signIn("1") themselves.
        signIn(null);
        // The tests rely on this being the row the backend itself holds: the puts below change
        // what the screen sees, and amount() reads back what a payment changed.
        user = server().find("users", "1");
        // The JSONObject(JSONObject, String[]) constructor copies just the named keys, so kept
        // holds the starting pay password, balances and points.
        kept = new JSONObject(user, KEPT);
        // A known pay password for the tests to type into the popup.
        user.put("payPassword", "pay666");
    }

    /** Gives the user back the pay password, balance and points the other tests expect. */
    @After
    public void tearDown() throws Exception {
        // optString writes each saved value back as a string, which amount() still parses; a key
        // that was missing from the row comes back as an empty string.
        for (String key : KEPT) {
            user.put(key, kept.optString(key));
        }
    }

    /** The pay screen as the scanner opens it for a store's pay code. */
    private static ScanPayActivity open(String storeId, String phone) {
        // The bean carries what a scanned pay code gives: the store id the order is placed against
        // and the phone the screen shows.
        ScanPayBean code = new ScanPayBean();
        code.setId(storeId);
        code.setPhone(phone);
        Bundle bundle = new Bundle();
        bundle.putSerializable("scanPayBean", code);
        // The bean travels in a bundle nested under the "bunddd" extra, so that key must match
        // what the activity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanPayActivity.class).putExtra("bunddd", bundle);
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before the test uses them.
        return Robolectric.buildActivity(ScanPayActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields, empty strings included, and presses the button; the screen then toasts a
     * refusal, asks for a login or opens the password popup.
     */
    private static void type(ScanPayActivity pay, String price, String points) {
        ((EditText) pay.findViewById(R.id.ed_price)).setText(price);
        ((EditText) pay.findViewById(R.id.ed_point)).setText(points);
        pay.findViewById(R.id.bt_sure).performClick();
    }

    /** Confirms the payment in the password popup. */
    private static void confirm(String password) {
        // The password entry is a PopupWindow, not a dialog, so it is found as the application's
        // latest popup; confirm only works right after a type() that opened one.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.password)).setText(password);
        popup.findViewById(R.id.queren).performClick();
    }

    /**
     * BigDecimal keeps exact decimals, and its equals also compares scale, so 12.5 and 12.50 count
     * as different.
     */
    private BigDecimal amount(String field) throws Exception {
        return new BigDecimal(user.getString(field));
    }

    @Test
    public void scanPayTakesTheAmountAndPointsWithThePayPassword() throws Exception {
        BigDecimal money = amount("overallMoney");
        BigDecimal noWithdraw = amount("noWithdrawMoney");
        BigDecimal points = amount("currentIntegral");
        ScanPayActivity pay = open("s6", "400-800-1234");
        assertTrue(Screens.texts(pay).contains("400-800-1234"));

        type(pay, "12.5", "100");
        // Signed out, the first press opens the login dialog; after logging in the button has to
        // be pressed again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login).performClick();
        Screens.logIn(pay, "13800138000", "123456");
        pay.findViewById(R.id.bt_sure).performClick();
        confirm("pay666");
        toast("支付成功！");

        // The expected values subtract 12.50, so the backend must store results with two decimals,
        // e.g. 100.00 - 12.50 = 87.50; with scale compared, 87.5 would fail.
        assertEquals(money.subtract(new BigDecimal("12.50")), amount("overallMoney"));
        assertEquals(noWithdraw.subtract(new BigDecimal("12.50")), amount("noWithdrawMoney"));
        assertEquals(points.subtract(new BigDecimal(100)), amount("currentIntegral"));
        // The newest entry in replaceOrders is this payment; joining its four fields checks them
        // all in one assert.
        JSONArray orders = server().state.getJSONArray("replaceOrders");
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("1 s6 12.50 100", order.getString("userId") + " " + order.getString("storeId") + " "
                + order.getString("price") + " " + order.getString("totalScore"));
    }

    @Test
    public void scanPayChecksAmountsAndPasswordAndShowsTheBackendsRefusals() throws Exception {
        signIn("1");
        BigDecimal money = amount("overallMoney");
        ScanPayActivity pay = open("s6", "400-800-1234");
        // With both fields empty the screen refuses before any password popup appears.
        type(pay, "", "");
        toast("请输入金额或积分");
        // One point more than currentIntegral must be refused for lack of points.
        type(pay, "", amount("currentIntegral").add(BigDecimal.ONE).toPlainString());
        toast("积分不够");
        // One more than noWithdrawMoney is already refused for lack of balance, even if
        // overallMoney is larger.
        type(pay, amount("noWithdrawMoney").add(BigDecimal.ONE).toPlainString(), "");
        toast("余额不够，请充值");

        type(pay, "1", "");
        // An empty password is refused on the screen, while a wrong one gets the backend's
        // refusal; neither moves the balance.
        confirm("");
        toast("亲，密码不能为空！");
        type(pay, "1", "");
        confirm("wrong1");
        toast("支付密码错误");
        assertEquals(money, amount("overallMoney"));

        // With no stored pay password, the screen asks the user to set one and opens
        // NewPayPwdActivity instead of paying.
        user.put("payPassword", "");
        type(pay, "1", "");
        confirm("pay666");
        toast("请先设置支付密码");
        Screens.started(pay, NewPayPwdActivity.class);

        user.put("payPassword", "pay666");
        // A store id the backend does not know: the order is refused, and the balance stays put.
        ScanPayActivity unknown = open("nope", "");
        type(unknown, "1", "");
        confirm("pay666");
        toast("商家不存在");
        assertEquals(money, amount("overallMoney"));
    }

    @Test
    public void aPaymentTheBackendFailsSaysSo() throws Exception {
        signIn("1");
        BigDecimal money = amount("overallMoney");
        final ScanPayActivity pay = open("s6", "400-800-1234");
        // The order call fails only while the callable runs; the screen must toast, and the
        // balance read afterwards is unchanged.
        Screens.whileFailing("ordersReplace/add", new Callable<Void>() {
            public Void call() throws Exception {
                type(pay, "1", "");
                confirm("pay666");
                toast("网络不稳定，请稍后重试！");
                return null;
            }
        });
        assertEquals(money, amount("overallMoney"));
    }
}
