package com.dalbelix.order;

import android.content.Intent;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.activity.shopcart.QureOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab: check items, stores and all with the total, edit quantities, delete, check out, reload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CartTest {

    @Test
    public void checksEditsDeletesAndChecksOut() throws Exception {
        JSONObject user = Shop.user("100.00", "0", null);
        final JSONObject noodles = Shop.cart(user, "p1", "", 2);
        final JSONObject dumplings = Shop.cart(user, "p2", "sp1", 1);
        JSONObject dress = Shop.cart(user, "p5", "sp3", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buybus).performClick();
        Screens.waitForText(main, "×2");
        Shop.inRow(Shop.text(main, "老北京炸酱面"), R.id.setmoren).performClick();
        Screens.waitForText(main, "￥44.00");
        Shop.inRow(Shop.text(main, "衣尚服饰"), R.id.setmoren).performClick();
        Screens.waitForText(main, "￥203.00");
        Shop.text(main, "全选").performClick();
        Screens.waitForText(main, "￥231.00");

        TextView edit = (TextView) Shop.inRow(Shop.text(main, "老北京炸酱面馆"), R.id.edittext);
        edit.performClick();
        Shop.inRow(Shop.text(main, "老北京炸酱面"), R.id.picadd).performClick();
        Shop.text(main, "完成").performClick();
        Screens.waitForText(main, "￥253.00");
        assertEquals(3, Shop.server().find("cart", noodles.getString("id")).getInt("num"));

        Shop.text(main, "编辑").performClick();
        Shop.inRow(Shop.text(main, "手工水饺（猪肉白菜）"), R.id.tv_del_child).performClick();
        Screens.waitForText(main, "￥225.00");
        assertNull(Shop.server().find("cart", dumplings.getString("id")));

        Shop.text(main, "结算").performClick();
        Intent checkout = shadowOf(main).getNextStartedActivity();
        assertEquals(QureOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(noodles.getString("id") + "," + dress.getString("id"), checkout.getStringExtra("mst"));
        JSONArray stores = new JSONArray(checkout.getStringExtra("resultjson"));
        assertEquals("p1", stores.getJSONObject(0).getJSONArray("infoList").getJSONObject(0).getString("merId"));
        assertEquals("sp3", stores.getJSONObject(1).getJSONArray("infoList").getJSONObject(0).getString("speIds"));

        Shop.cart(user, "p13", "", 1);
        main.sendBroadcast(new Intent("shopbus").putExtra("updata", "updata"));
        Screens.waitForText(main, "蟹粉小笼包");
        assertFalse(Screens.texts(main).contains("手工水饺（猪肉白菜）"));
    }
}
