package com.dalbelix.order;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.my.MyorderActivity;
import com.dalbelix.activity.my.MyorderDetailActivity;
import com.dalbelix.activity.my.NoticeOrderActivity;
import com.dalbelix.activity.shopcart.PaysuccessActivity;
import com.dalbelix.activity.shopcart.QurePayActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying an order from the balance, the payment-done screen and the order notice. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** The pay screen for the order, paying from the balance with the password. */
    static QurePayActivity pay(JSONObject order, String password) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QurePayActivity.class).putExtra("orderbean", Shop.orderBean(order));
        QurePayActivity pay = Robolectric.buildActivity(QurePayActivity.class, intent).setup().get();
        pay.findViewById(R.id.yuepay).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.password)).setText(password);
        popup.findViewById(R.id.queren).performClick();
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
        for (JSONObject notice : Shop.server().list("notices")) {
            noticeId = notice.getString("userId").equals(user.getString("id")) ? notice.getString("id") : noticeId;
        }
        NoticeOrderActivity.StartActivity(pay, noticeId);
        NoticeOrderActivity notices = Robolectric.buildActivity(NoticeOrderActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        assertTrue(Screens.waitForText(notices, "招牌水煮鱼").containsAll(Arrays.asList("川味小厨", "等待卖家发货")));
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.pulllistview)).getRefreshableView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Screens.waitForText(Screens.next(notices, MyorderDetailActivity.class), "等待卖家发货");
    }
}
