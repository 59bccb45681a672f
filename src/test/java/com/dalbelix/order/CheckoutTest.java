/*
 * Robolectric checkout tests run on a 360 by 1600 dp screen. They walk the cart tab of
 * MainActivity (ticking rows and stores, changing counts, deleting, settling, reloading on the
 * shopbus broadcast), the order confirm screen with a changed address, notes and points, and
 * payment from the balance with a password. They also cover the payment-done screen and the order
 * notice. Shop helpers seed users, cart rows, addresses and orders into the backend state. The
 * confirm and pay helpers build those screens from the intent extras the flow passes, so tests can
 * start partway through.
 */
package com.dalbelix.order;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.activity.my.MyorderActivity;
import com.dalbelix.activity.my.MyorderDetailActivity;
import com.dalbelix.activity.my.NoticeOrderActivity;
import com.dalbelix.activity.shopcart.PaysuccessActivity;
import com.dalbelix.activity.shopcart.QureOrderActivity;
import com.dalbelix.activity.shopcart.QurePayActivity;
import com.dalbelix.activity.shopcart.ShopAddressActivity;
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

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checking out: the cart tab, confirming the order, paying from the balance, payment done, the order notice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CheckoutTest {

    /**
     * Three cart rows across stores. The expected totals trace the prices: noodles at 2 × 22.00 =
     * 44.00, the dress 159.00, and the dumplings 28.00.
     */
    @Test
    public void checksEditsDeletesAndChecksOut() throws Exception {
        JSONObject user = Shop.user("100.00", "0", null);
        JSONObject noodles = Shop.cart(user, "p1", "", 2);
        JSONObject dumplings = Shop.cart(user, "p2", "sp1", 1);
        JSONObject dress = Shop.cart(user, "p5", "sp3", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buybus).performClick();
        Screens.waitForText(main, "×2");
        // Ticking the noodles gives 44.00. Ticking the clothing store adds the dress for 203.00,
        // and selecting all adds the dumplings for 231.00.
        Shop.inRow(Shop.text(main, "老北京炸酱面"), R.id.setmoren).performClick();
        Screens.waitForText(main, "￥44.00");
        Shop.inRow(Shop.text(main, "衣尚服饰"), R.id.setmoren).performClick();
        Screens.waitForText(main, "￥203.00");
        Shop.text(main, "全选").performClick();
        Screens.waitForText(main, "￥231.00");

        // Store edit mode, one plus click and done raise the noodles to 3, giving 231.00 + 22.00 =
        // 253.00, and the server cart row must hold num 3.
        Shop.inRow(Shop.text(main, "老北京炸酱面馆"), R.id.edittext).performClick();
        Shop.inRow(Shop.text(main, "老北京炸酱面"), R.id.picadd).performClick();
        Shop.text(main, "完成").performClick();
        Screens.waitForText(main, "￥253.00");
        assertEquals(3, Shop.server().find("cart", noodles.getString("id")).getInt("num"));

        // In global edit mode the dumplings are deleted, giving 253.00 − 28.00 = 225.00, and their
        // server cart row must be gone.
        Shop.text(main, "编辑").performClick();
        Shop.inRow(Shop.text(main, "手工水饺（猪肉白菜）"), R.id.tv_del_child).performClick();
        Screens.waitForText(main, "￥225.00");
        assertNull(Shop.server().find("cart", dumplings.getString("id")));

        Shop.text(main, "结算").performClick();
        Intent checkout = Screens.next(main, QureOrderActivity.class).getIntent();
        // Settling passes the ticked cart ids, joined by a comma in list order, as mst, and a
        // per-store JSON array as resultjson. The second store's entry carries the dress spec sp3.
        assertEquals(noodles.getString("id") + "," + dress.getString("id"), checkout.getStringExtra("mst"));
        assertEquals("sp3", new JSONArray(checkout.getStringExtra("resultjson")).getJSONObject(1).getJSONArray("infoList")
                .getJSONObject(0).getString("speIds"));

        // A row added on the server appears only after the shopbus broadcast with updata reloads
        // the cart, and the deleted dumplings must not come back.
        Shop.cart(user, "p13", "", 1);
        main.sendBroadcast(new Intent("shopbus").putExtra("updata", "updata"));
        Screens.waitForText(main, "蟹粉小笼包");
        assertFalse(Screens.texts(main).contains("手工水饺（猪肉白菜）"));
    }

    /** The confirm screen as the cart opens it for the cart rows (one store each). */
    static ActivityController<QureOrderActivity> confirm(JSONObject... rows) throws Exception {
        // Builds one store entry per cart row, looking the store up from the row's product, with a
        // single infoList item holding the product id, count and spec id. The ids are joined with
        // commas, so rows r1 and r2 give r1,r2.
        JSONArray stores = new JSONArray();
        String ids = "";
        for (JSONObject row : rows) {
            stores.put(new JSONObject().put("storeId", Shop.server().find("products", row.getString("productId")).getString("storeId"))
                    .put("infoList", new JSONArray().put(new JSONObject().put("merId", row.getString("productId"))
                            .put("num", row.getInt("num")).put("speIds", row.getString("specId")))));
            ids += (ids.isEmpty() ? "" : ",") + row.getString("id");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QureOrderActivity.class).putExtra("mst", ids)
                .putExtra("shopbus", "shopbus").putExtra("resultjson", stores.toString());
        // Returns the set-up controller rather than the activity, so callers can also pause and
        // resume it.
        return Robolectric.buildActivity(QureOrderActivity.class, intent).setup();
    }

    @Test
    public void confirmsWithAnotherAddressANoteAndPointsThenSubmits() throws Exception {
        // The balance is zero and the user holds 300 points, of which the confirm screen offers
        // 200. The total of 425.00 is the dress order's 169.00 plus the cake order's 256.00.
        JSONObject user = Shop.user("0.00", "300", null);
        Shop.address(user, "交道口南大街1号", true);
        Shop.address(user, "东直门外大街8号", false);
        JSONObject dress = Shop.cart(user, "p5", "sp3", 1);
        JSONObject cakes = Shop.cart(user, "p11", "", 2);
        ActivityController<QureOrderActivity> controller = confirm(dress, cakes);
        QureOrderActivity confirm = controller.get();
        List<String> texts = Screens.waitForText(confirm, "首逛自营旗舰店");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("北京市东城区交道口南大街1号", "衣尚服饰", "￥10.00", "包邮",
                "可使用首逛积分200是否使用", "425.00")));

        confirm.findViewById(R.id.address).performClick();
        ShopAddressActivity choose = Screens.next(confirm, ShopAddressActivity.class);
        Screens.waitForText(choose, "北京市东城区东直门外大街8号");
        ListView addresses = ((PullToRefreshListView) choose.findViewById(R.id.pulllistview)).getRefreshableView();
        // Clicks the child at position 2 of the refreshable list, which the test expects to be the
        // second address.
        addresses.performItemClick(addresses.getChildAt(2), 2, 2);
        Shop.finishing(choose);
        // Pausing and resuming the controller replays the return from the picker, after which the
        // confirm screen must show the chosen address.
        controller.pause().resume();
        Screens.waitForText(confirm, "北京市东城区东直门外大街8号");

        ((EditText) Shop.inRow(Shop.text(confirm, "碎花雪纺连衣裙"), R.id.liuyan)).setText("请用纸箱包装");
        Shop.inRow(Shop.text(confirm, "京味糕点礼盒"), R.id.openvoice).performClick();
        ((EditText) Shop.inRow(Shop.text(confirm, "京味糕点礼盒"), R.id.inputnumber)).setText("150");
        confirm.findViewById(R.id.postorder).performClick();
        Shop.started(confirm);
        QurePayActivity pay = Screens.next(confirm, QurePayActivity.class);
        // Typing 150 points lowers 425.00 to 423.50, so on this screen 100 points count as 1.00.
        assertTrue(Screens.texts(pay).contains("￥423.50"));
        List<JSONObject> orders = Shop.server().list("orders");
        // The two newest orders are one per store, in the order the stores were passed. The dress
        // order carries the note and 169.00 (159.00 plus 10.00 postage); the cake order carries
        // the 150 points and the chosen address.
        JSONObject first = orders.get(orders.size() - 2), second = orders.get(orders.size() - 1);
        assertEquals(user.getString("id"), first.getString("userId"));
        assertTrue(first.getString("message").equals("请用纸箱包装") && first.getString("total").equals("169.00"));
        assertTrue(second.getInt("integral") == 150 && second.getString("address").equals("北京市东城区东直门外大街8号"));
        // Submitting must also remove both cart rows on the server.
        assertNull(Shop.server().find("cart", dress.getString("id")));
        assertNull(Shop.server().find("cart", cakes.getString("id")));
    }

    @Test
    public void pointsTypedForOneItemOfAStoreStayWithIt() throws Exception {
        JSONObject user = Shop.user("0.00", "300", null);
        Shop.address(user, "交道口南大街1号", true);
        JSONObject cakes = Shop.cart(user, "p11", "", 1);
        JSONObject apples = Shop.cart(user, "p12", "", 1);
        JSONArray items = new JSONArray();
        for (JSONObject row : Arrays.asList(cakes, apples)) {
            items.put(new JSONObject().put("merId", row.getString("productId")).put("num", 1).put("speIds", ""));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QureOrderActivity.class)
                .putExtra("mst", cakes.getString("id") + "," + apples.getString("id")).putExtra("shopbus", "shopbus")
                .putExtra("resultjson", new JSONArray().put(new JSONObject().put("storeId", "s6").put("infoList", items)).toString());
        QureOrderActivity confirm = Robolectric.buildActivity(QureOrderActivity.class, intent).setup().get();
        Shop.inRow(Shop.text(confirm, "京味糕点礼盒"), R.id.openvoice).performClick();
        EditText points = (EditText) Shop.inRow(Shop.text(confirm, "京味糕点礼盒"), R.id.inputnumber);
        points.setText("60");
        assertEquals("60", points.getText().toString());
        confirm.findViewById(R.id.postorder).performClick();
        Shop.started(confirm);
        List<JSONObject> orders = Shop.server().list("orders");
        assertEquals(60, orders.get(orders.size() - 1).getInt("integral"));
    }

    /** The pay screen for the order, paying from the balance with the password. */
    static QurePayActivity pay(JSONObject order, String password) throws Exception {
        // Shop.orderBean supplies the orderbean extra. Balance pay opens a popup, reached through
        // the application shadow, where the password is typed and confirmed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QurePayActivity.class).putExtra("orderbean", Shop.orderBean(order));
        QurePayActivity pay = Robolectric.buildActivity(QurePayActivity.class, intent).setup().get();
        pay.findViewById(R.id.yuepay).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.password)).setText(password);
        popup.findViewById(R.id.queren).performClick();
        // The pay screen is returned straight after confirming; each caller then waits for the
        // next started activity itself.
        return pay;
    }

    @Test
    public void paysFromTheBalanceThenTheDoneScreenLeadsToMyOrders() throws Exception {
        JSONObject user = Shop.user("500.00", "0", "246810");
        JSONObject order = Shop.order(user, "p3", 2, "paying");
        QurePayActivity pay = pay(order, "246810");
        Shop.started(pay);
        PaysuccessActivity success = Screens.next(pay, PaysuccessActivity.class);
        assertEquals("delivery", order.getString("status"));
        // A balance of 500.00 minus 2 × 18.00 gives 464.00, and the order moves from paying to
        // delivery. The done screen shows the 36.00 amount, the address and the consignee line.
        assertEquals("464.00", user.getString("overallMoney"));
        assertTrue(Screens.texts(success).containsAll(Arrays.asList("北京市东城区交道口南大街1号", "￥36.00",
                "收货人：" + user.getString("name") + " " + user.getString("phone"))));
        success.findViewById(R.id.oncckdd).performClick();
        Screens.waitForText(Screens.next(success, MyorderActivity.class), "等待卖家发货");
    }

    @Test
    public void orderNoticeShowsThePaidOrder() throws Exception {
        JSONObject user = Shop.user("100.00", "0", "135790");
        QurePayActivity pay = pay(Shop.order(user, "p4", 1, "paying"), "135790");
        Shop.started(pay);
        String noticeId = null;
        // Scans every notice and keeps the id of the last one whose userId is this user; the id
        // stays null if there is none.
        for (JSONObject notice : Shop.server().list("notices")) {
            noticeId = notice.getString("userId").equals(user.getString("id")) ? notice.getString("id") : noticeId;
        }
        // StartActivity only starts an intent from the pay screen. The test builds
        // NoticeOrderActivity from that captured intent, so the notice id arrives exactly as it
        // was sent.
        NoticeOrderActivity.StartActivity(pay, noticeId);
        NoticeOrderActivity notices = Robolectric.buildActivity(NoticeOrderActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        assertTrue(Screens.waitForText(notices, "招牌水煮鱼").containsAll(Arrays.asList("川味小厨", "等待卖家发货")));
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.pulllistview)).getRefreshableView();
        // Clicking position 1 of the refreshable list must open the order detail.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Screens.waitForText(Screens.next(notices, MyorderDetailActivity.class), "等待卖家发货");
    }

    /**
     * The cart tab shows first because of the shopbus extra. The reload broadcast then arrives
     * while the home tab is showing, and untilQuiet lets that reload finish. The new row must
     * appear once the cart tab is reopened.
     */
    @Test
    public void aCartReloadedWhileAnotherTabShowsIsShownOnReturn() throws Exception {
        JSONObject user = Shop.user("100.00", "0", null);
        Shop.cart(user, "p1", "", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("shopbus", "shopbus")).setup().get();
        Screens.waitForText(main, "×2");
        main.findViewById(R.id.homepage).performClick();
        Shop.cart(user, "p13", "", 1);
        main.sendBroadcast(new Intent("shopbus").putExtra("updata", "updata"));
        Screens.untilQuiet();
        main.findViewById(R.id.buybus).performClick();
        Screens.waitForText(main, "蟹粉小笼包");
    }

    /**
     * The noodle store is put into edit mode, raised to 3, then ticked while still editing, and
     * the count view must still read 3. A second raise followed by done must store num 4 on the
     * server.
     */
    @Test
    public void aRaisedCountStaysWhenAStoreIsTickedWhileEditing() throws Exception {
        JSONObject user = Shop.user("100.00", "0", null);
        JSONObject noodles = Shop.cart(user, "p1", "", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buybus).performClick();
        Screens.waitForText(main, "×2");
        Shop.inRow(Shop.text(main, "老北京炸酱面馆"), R.id.edittext).performClick();
        // Idling the main looper for 100 ms lets UI work posted by the previous click run before
        // the next click.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.picadd).performClick();
        Shop.inRow(Shop.text(main, "老北京炸酱面馆"), R.id.setmoren).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_num_gone)).getText().toString());
        main.findViewById(R.id.picadd).performClick();
        Shop.text(main, "完成").performClick();
        Screens.until(() -> Shop.server().find("cart", noodles.getString("id")).getInt("num") == 4);
    }
}
