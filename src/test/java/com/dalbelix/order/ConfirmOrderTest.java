package com.dalbelix.order;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.shopcart.QureOrderActivity;
import com.dalbelix.activity.shopcart.QurePayActivity;
import com.dalbelix.activity.shopcart.ShopAddressActivity;
import com.dalbelix.bean.ShipAddressBean;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Confirming an order from the cart: address, stores, postage, total, note, points, submit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ConfirmOrderTest {

    /** The confirm screen as the cart opens it for the cart rows (one store each). */
    static ActivityController<QureOrderActivity> confirm(JSONObject... rows) throws Exception {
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
        return Robolectric.buildActivity(QureOrderActivity.class, intent).setup();
    }

    @Test
    public void confirmsWithAnotherAddressANoteAndPointsThenSubmits() throws Exception {
        JSONObject user = Shop.user("0.00", "300", null);
        Shop.address(user, "交道口南大街1号", true);
        JSONObject office = Shop.address(user, "东直门外大街8号", false);
        JSONObject dress = Shop.cart(user, "p5", "sp3", 1);
        JSONObject cakes = Shop.cart(user, "p11", "", 2);
        ActivityController<QureOrderActivity> controller = confirm(dress, cakes);
        QureOrderActivity confirm = controller.get();
        List<String> texts = Screens.waitForText(confirm, "首逛自营旗舰店");
        assertTrue(texts.toString(), texts.contains("北京市东城区交道口南大街1号") && texts.contains("衣尚服饰") && texts.contains("￥10.00")
                && texts.contains("包邮") && texts.contains("可使用首逛积分200是否使用") && texts.contains("425.00"));

        confirm.findViewById(R.id.address).performClick();
        ShopAddressActivity choose = Screens.next(confirm, ShopAddressActivity.class);
        Screens.waitForText(choose, "北京市东城区东直门外大街8号");
        ListView addresses = ((PullToRefreshListView) choose.findViewById(R.id.pulllistview)).getRefreshableView();
        for (int i = 0; i < addresses.getCount(); i++) {
            Object item = addresses.getItemAtPosition(i);
            if (item instanceof ShipAddressBean && ((ShipAddressBean) item).id.equals(office.getString("id"))) {
                addresses.performItemClick(addresses.getChildAt(i - addresses.getFirstVisiblePosition()), i, i);
            }
        }
        Shop.finishing(choose);
        controller.pause().resume();
        Screens.waitForText(confirm, "北京市东城区东直门外大街8号");

        ((EditText) Shop.inRow(Shop.text(confirm, "碎花雪纺连衣裙"), R.id.liuyan)).setText("请用纸箱包装");
        Shop.inRow(Shop.text(confirm, "京味糕点礼盒"), R.id.openvoice).performClick();
        ((EditText) Shop.inRow(Shop.text(confirm, "京味糕点礼盒"), R.id.inputnumber)).setText("150");
        confirm.findViewById(R.id.postorder).performClick();
        Shop.started(confirm);
        QurePayActivity pay = Screens.next(confirm, QurePayActivity.class);
        assertTrue(Screens.texts(pay).contains("￥423.50"));
        List<JSONObject> orders = new ArrayList<JSONObject>();
        for (JSONObject order : Shop.server().list("orders")) {
            if (order.getString("userId").equals(user.getString("id"))) {
                orders.add(order);
            }
        }
        assertEquals(2, orders.size());
        assertEquals("请用纸箱包装", orders.get(0).getString("message"));
        assertEquals("169.00", orders.get(0).getString("total"));
        assertEquals(150, orders.get(1).getInt("integral"));
        assertEquals("北京市东城区东直门外大街8号", orders.get(1).getString("address"));
        assertNull(Shop.server().find("cart", dress.getString("id")));
        assertNull(Shop.server().find("cart", cakes.getString("id")));
    }
}
