package com.dalbelix.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.community.PublicOrderActivity;
import com.dalbelix.activity.home.rongchat.ConversationActivity;
import com.dalbelix.activity.my.ApplyShouhouActivity;
import com.dalbelix.activity.my.CheckWuliuActivity;
import com.dalbelix.activity.my.MyorderActivity;
import com.dalbelix.activity.my.MyorderDetailActivity;
import com.dalbelix.activity.my.SendCommentActivity;
import com.dalbelix.activity.shopcart.QurePayActivity;
import com.dalbelix.bean.MyorderBean;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: tabs and paging, the actions per state, an order's detail and its logistics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MyOrdersTest {

    static void groups(MyorderActivity orders, final int count) throws Exception {
        final ExpandableListAdapter adapter = ((PullToRefreshExpandableListView) orders.findViewById(R.id.pulllistview))
                .getRefreshableView().getExpandableListAdapter();
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getGroupCount() == count;
            }
        });
    }

    static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String status(JSONObject order) throws Exception {
        synchronized (Shop.server()) {
            return order.getString("status");
        }
    }

    @Test
    public void showsTabsAndPages() throws Exception {
        JSONObject user = Shop.user("0.00", "0", null);
        for (int i = 0; i < 11; i++) {
            Shop.order(user, "p1", 1, "paying");
        }
        Shop.order(user, "p8", 2, "delivery");
        MyorderActivity orders = Robolectric.buildActivity(MyorderActivity.class).setup().get();
        groups(orders, 10);
        assertTrue(Screens.waitForText(orders, "共计2件商品  合计￥79.80(含运费￥0.00)").contains("等待卖家发货"));
        orders.onPullUpToRefresh((PullToRefreshExpandableListView) orders.findViewById(R.id.pulllistview));
        groups(orders, 12);
        ((RadioGroup) orders.findViewById(R.id.rg_nav_content)).getChildAt(2).performClick();
        groups(orders, 1);
        Screens.waitForText(orders, "提醒发货");
    }

    @Test
    public void actsOnEachOrderByItsState() throws Exception {
        JSONObject user = Shop.user("0.00", "0", null);
        Shop.order(user, "p3", 2, "paying");
        final JSONObject paid = Shop.order(user, "p4", 1, "delivery");
        final JSONObject shipped = Shop.order(user, "p6", 1, "takeDelivery");
        Shop.order(user, "p7", 1, "sevaluate");
        Shop.order(user, "p9", 1, "completed");
        Shop.order(user, "p12", 1, "cancel");
        final MyorderActivity orders = Robolectric.buildActivity(MyorderActivity.class).setup().get();

        Shop.inRow(Shop.text(orders, "担担面"), R.id.qrsh).performClick();
        Shop.started(orders);
        assertTrue(Screens.texts(Screens.next(orders, QurePayActivity.class)).contains("￥36.00"));
        Shop.inRow(Shop.text(orders, "招牌水煮鱼"), R.id.qrsh).performClick();
        Shop.until(new Callable<Boolean>() {
            public Boolean call() {
                return paid.optInt("remind") == 1;
            }
        });
        Shop.inRow(Shop.text(orders, "男士纯棉短袖T恤"), R.id.ckwl).performClick();
        assertEquals("SF" + shipped.getString("id"), Screens.next(orders, CheckWuliuActivity.class).getIntent().getStringExtra("no"));
        Shop.inRow(Shop.text(orders, "男士纯棉短袖T恤"), R.id.sqsh).performClick();
        assertEquals(shipped.getString("id"), ((MyorderBean) Screens.next(orders, ApplyShouhouActivity.class).getIntent()
                .getSerializableExtra("orderinfo")).orderId);
        Shop.inRow(Shop.text(orders, "高腰直筒牛仔裤"), R.id.qrsh).performClick();
        Screens.next(orders, SendCommentActivity.class);

        Shop.inRow(Shop.text(orders, "男士纯棉短袖T恤"), R.id.qrsh).performClick();
        Shop.inRow(Shop.text(orders, "每日坚果 30包"), R.id.ckwl).performClick();
        answerYes();
        Shop.inRow(Shop.text(orders, "阿克苏冰糖心苹果 10斤装"), R.id.ckwl).performClick();
        answerYes();
        groups(orders, 4);
        Screens.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((TextView) Shop.inRow(Shop.text(orders, "男士纯棉短袖T恤"), R.id.qrsh)).getText().toString().equals("评价");
            }
        });
        assertEquals("sevaluate", status(shipped));
    }

    @Test
    public void detailActsOnTheOrder() throws Exception {
        JSONObject user = Shop.user("0.00", "0", null);
        JSONObject shipped = Shop.order(user, "p6", 1, "takeDelivery");
        Shop.order(user, "p7", 1, "sevaluate");
        MyorderActivity orders = Robolectric.buildActivity(MyorderActivity.class).setup().get();
        Shop.inRow(Shop.text(orders, "男士纯棉短袖T恤"), R.id.orderonclick).performClick();
        MyorderDetailActivity detail = Screens.next(orders, MyorderDetailActivity.class);
        List<String> texts = Screens.waitForText(detail, "卖家已发货");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("快件正在派送中", "订单编号：SF" + shipped.getString("id"),
                "收货人：" + user.getString("name"), "衣尚服饰")));

        detail.findViewById(R.id.sqsh).performClick();
        assertEquals(shipped.getString("id"), ((MyorderBean) Screens.next(detail, ApplyShouhouActivity.class).getIntent()
                .getSerializableExtra("orderinfo")).orderId);
        detail.findViewById(R.id.lxmj).performClick();
        assertEquals("seller_s3", shadowOf(detail).getNextStartedActivity().getData().getQueryParameter("targetId"));
        assertEquals(ConversationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.callphone).performClick();
        answerYes();
        assertEquals("tel:010-62557788", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.ckwl).performClick();
        Screens.next(detail, CheckWuliuActivity.class);
        detail.findViewById(R.id.qrsh).performClick();
        answerYes();
        Shop.finishing(detail);
        assertEquals("sevaluate", status(shipped));

        Shop.inRow(Shop.text(orders, "高腰直筒牛仔裤"), R.id.orderonclick).performClick();
        detail = Screens.next(orders, MyorderDetailActivity.class);
        Screens.waitForText(detail, "交易成功");
        detail.findViewById(R.id.sd).performClick();
        assertEquals("p7", Screens.next(detail, PublicOrderActivity.class).getIntent().getStringExtra("mid"));
    }

    @Test
    public void logisticsListTheTrackingNewestFirst() throws Exception {
        JSONObject shipped = Shop.order(Shop.user("0.00", "0", null), "p13", 1, "takeDelivery");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckWuliuActivity.class).putExtra("com", "shunfeng")
                .putExtra("no", shipped.getString("expressNum")).putExtra("orderId", shipped.getString("id"));
        List<String> texts = Screens.waitForText(Robolectric.buildActivity(CheckWuliuActivity.class, intent).setup().get(), "卖家已发货");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("运输中", "顺丰速运", shipped.getString("expressNum"))));
        assertTrue(texts.indexOf("快件正在派送中") < texts.indexOf("卖家已发货"));
    }
}
