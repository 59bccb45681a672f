package com.dalbelix.order;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.my.MyorderActivity;
import com.dalbelix.activity.my.SendCommentActivity;
import com.dalteza.view.HorizontalListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reviewing a received order: stars, text and a photo per item, seller and logistics stars. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ReviewTest {

    /** The review screen for the order, opened from my orders' "评价". */
    static SendCommentActivity review(MyorderActivity orders, String product) throws Exception {
        Shop.inRow(Shop.text(orders, product), R.id.qrsh).performClick();
        return Screens.next(orders, SendCommentActivity.class);
    }

    static View item(SendCommentActivity review) {
        return ((ListView) review.findViewById(R.id.shoplist)).getChildAt(0);
    }

    static void stars(SendCommentActivity review, int item, int seller, int logistics) throws Exception {
        ((RatingBar) item(review).findViewById(R.id.maijiaratingbar)).setRating(item);
        ((RatingBar) Shop.inRow(Shop.text(review, "卖家服务"), R.id.maijiaratingbar)).setRating(seller);
        ((RatingBar) review.findViewById(R.id.wuliuratingbar)).setRating(logistics);
    }

    @Test
    public void reviewsTheItemAndTheProductShowsIt() throws Exception {
        JSONObject user = Shop.user("0.00", "0", null);
        final JSONObject received = Shop.order(user, "p13", 1, "sevaluate");
        MyorderActivity orders = Robolectric.buildActivity(MyorderActivity.class).setup().get();
        final SendCommentActivity review = review(orders, "蟹粉小笼包");
        stars(review, 4, 5, 3);
        ((EditText) item(review).findViewById(R.id.content)).setText("皮薄汤多，很鲜");
        item(review).findViewById(R.id.addpic).performClick();
        Shop.sheet("从相册中选择");
        Intent pick = shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(review).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Shop.photo("buns.png"))));
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return ((HorizontalListView) item(review).findViewById(R.id.piclist)).getAdapter().getCount() == 2;
            }
        });
        review.findViewById(R.id.pos).performClick();
        Shop.finishing(review);
        assertEquals("completed", received.getString("status"));
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        assertEquals("5.0", received.getString("sellerService"));
        assertEquals("3.0", received.getString("logisticsService"));
        ((RadioGroup) orders.findViewById(R.id.rg_nav_content)).getChildAt(4).performClick();
        MyOrdersTest.groups(orders, 0);

        URL comments = new URL("http://203.0.113.10:8081/souguangApp/buyerMerchandise/loadMoreMerComment/p13?page=1&rows=100");
        InputStream in = comments.openStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(reply, reply.contains("皮薄汤多，很鲜") && reply.contains(user.getString("name")) && reply.contains("\"star\":\"4.0\""));
    }
}
