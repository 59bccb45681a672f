/*
 * Robolectric tests trigger the refusals on the cart, order confirmation, pay, after-sale and
 * review screens. Each checks the toast that explains the refusal and, where a backend row is
 * involved, that its status or balance stayed the same. Rows come from Shop, and the after-sale
 * and review screens are reached through MyOrdersTest helpers.
 */
package com.dalbelix.order;

import android.content.Intent;
import android.widget.EditText;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.activity.my.ApplyShouhouActivity;
import com.dalbelix.activity.my.MyorderActivity;
import com.dalbelix.activity.my.NewPayPwdActivity;
import com.dalbelix.activity.my.SendCommentActivity;
import com.dalbelix.activity.shopcart.QureOrderActivity;
import com.dalbelix.activity.shopcart.QurePayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The messages and refusals the cart and order screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrderRulesTest {

    @Test
    public void cartChecksOutOnlyCheckedItems() throws Exception {
        JSONObject user = Shop.user("0.00", "0", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the cart tab, where checkout with an empty cart is refused.
        main.findViewById(R.id.buybus).performClick();
        Shop.text(main, "结算").performClick();
        Shop.toast("亲，购物车太空了！");
        Shop.cart(user, "p9", "", 1);
        // The cart reloads when it receives the "shopbus" broadcast; the new item arrives with
        // nothing checked, so checkout is still refused.
        main.sendBroadcast(new Intent("shopbus"));
        Screens.waitForText(main, "每日坚果 30包");
        Shop.text(main, "结算").performClick();
        Shop.toast("亲，请选择商品！");
    }

    @Test
    public void confirmWantsAnAddressAndPointsWithinReach() throws Exception {
        // 150 points are available, and no address row is created.
        JSONObject user = Shop.user("0.00", "150", null);
        JSONObject cakes = Shop.cart(user, "p11", "", 2);
        JSONObject noodles = Shop.cart(user, "p1", "", 1);
        QureOrderActivity confirm = CheckoutTest.confirm(cakes, noodles).get();
        Screens.waitForText(confirm, "可使用首逛积分150是否使用");
        // Without an address, placing the order is refused.
        confirm.findViewById(R.id.postorder).performClick();
        Shop.toast("收货地址不能为空！");
        EditText points = (EditText) Shop.inRow(Shop.text(confirm, "京味糕点礼盒"), R.id.inputnumber);
        // 151 is one more than the 150 available, so it is refused and the field is cleared.
        points.setText("151");
        Shop.toast("输入积分不能高于可用积分！");
        assertEquals("", points.getText().toString());
        // An eleven-digit number is also cleared.
        points.setText("12345678901");
        assertEquals("", points.getText().toString());
        EditText none = (EditText) Shop.inRow(Shop.text(confirm, "老北京炸酱面"), R.id.inputnumber);
        // The noodles row offers no points at all, so any amount there is refused.
        none.setText("10");
        Shop.toast("无可用积分！");
        assertEquals("", none.getText().toString());
    }

    @Test
    public void payRefusesAWrongPasswordAndAsksForOneWhenNoneIsSet() throws Exception {
        JSONObject user = Shop.user("100.00", "0", "112233");
        // A wrong password is refused and the balance stays 100.00.
        CheckoutTest.pay(Shop.order(user, "p1", 1, "paying"), "999999");
        Shop.toast("支付密码错误");
        assertEquals("100.00", user.getString("overallMoney"));

        // The right password with a balance of 5.00, below the order total, is refused for lack of
        // funds.
        CheckoutTest.pay(Shop.order(Shop.user("5.00", "0", "112233"), "p1", 1, "paying"), "112233");
        Shop.toast("余额不足");

        QurePayActivity pay = CheckoutTest.pay(Shop.order(Shop.user("100.00", "0", null), "p1", 1, "paying"), "123456");
        // With no pay password set, paying sends the user to the screen that sets one.
        Shop.toast("请先设置支付密码");
        Screens.next(pay, NewPayPwdActivity.class);
        // The wxlin payment path, left unfinished under the test, reports that payment did not
        // complete.
        pay.findViewById(R.id.wxlin).performClick();
        Shop.toast("支付未完成！");
    }

    @Test
    public void afterSaleWantsAnAmountWithinThePayment() throws Exception {
        // One item of p3 costs 18.00, so 18.01 is one cent over the amount paid.
        JSONObject shipped = Shop.order(Shop.user("0.00", "0", null), "p3", 1, "takeDelivery");
        ApplyShouhouActivity apply = MyOrdersTest.apply(shipped).get();
        MyOrdersTest.fill(apply, "");
        apply.findViewById(R.id.pos).performClick();
        Shop.toast("请输入退款金额！");
        MyOrdersTest.fill(apply, "0");
        apply.findViewById(R.id.pos).performClick();
        Shop.toast("退款金额不能为0！");
        MyOrdersTest.fill(apply, "18.01");
        apply.findViewById(R.id.pos).performClick();
        Shop.toast("退款金额不能大于实付金额");
        // After all three refusals, the order is still takeDelivery.
        assertEquals("takeDelivery", shipped.getString("status"));
    }

    @Test
    public void reviewWantsTheStars() throws Exception {
        JSONObject received = Shop.order(Shop.user("0.00", "0", null), "p8", 1, "sevaluate");
        MyorderActivity orders = Robolectric.buildActivity(MyorderActivity.class).setup().get();
        SendCommentActivity review = MyOrdersTest.review(orders, "烟台红富士苹果 5斤装");
        // With no stars at all, the item rating is asked for first.
        review.findViewById(R.id.pos).performClick();
        Shop.toast("请对宝贝描述评分");
        // Item and seller stars are set but logistics stays at 0, which still blocks the review.
        MyOrdersTest.stars(review, 5, 4, 0);
        review.findViewById(R.id.pos).performClick();
        Shop.toast("请对买家服务评分");
        assertEquals("sevaluate", received.getString("status"));
    }
}
