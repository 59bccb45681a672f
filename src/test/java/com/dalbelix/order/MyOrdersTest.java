/*
 * Robolectric tests drive the order list, order detail, logistics, after-sale and review screens
 * against backend rows seeded through Shop, then check both what the screens show and how those
 * rows change. Each test creates a user, which Shop also logs in, and orders for that user before
 * building a screen. It then waits with Screens until the asynchronous load shows text, clicks,
 * and checks the started activity, the toast or the changed row. The helpers groups, answerYes,
 * apply, fill, review, item and stars are also used by OrderRulesTest. Photos answers MediaStore
 * queries with a fixed file list so the album picker has pictures to offer.
 */
package com.dalbelix.order;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.community.PublicOrderActivity;
import com.dalbelix.activity.home.rongchat.ConversationActivity;
import com.dalbelix.activity.my.ApplyShouhouActivity;
import com.dalbelix.activity.my.CheckWuliuActivity;
import com.dalbelix.activity.my.MyorderActivity;
import com.dalbelix.activity.my.MyorderDetailActivity;
import com.dalbelix.activity.my.MyorderdetailShouActivity;
import com.dalbelix.activity.my.SendCommentActivity;
import com.dalbelix.activity.shopcart.QurePayActivity;
import com.dalbelix.bean.MyorderBean;
import com.dalbelix.jview.photochoice.AlbumItemActivity;
import com.dalbelix.jview.photochoice.AlbumsActivity;
import com.dalbelix.jview.photochoice.PhotoUpImageItem;
import com.dalteza.view.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: tabs and paging, the actions per state, the detail, logistics, after-sale with album photos and its refund detail, reviews. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MyOrdersTest {

    /**
     * Waits until the list holds exactly count groups, one per order, which confirms that a load,
     * page or tab switch has landed. The adapter is read once and then polled, so the count seen
     * is that adapter's.
     */
    static void groups(MyorderActivity orders, final int count) throws Exception {
        final ExpandableListAdapter adapter = ((PullToRefreshExpandableListView) orders.findViewById(R.id.pulllistview))
                .getRefreshableView().getExpandableListAdapter();
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getGroupCount() == count;
            }
        });
    }

    /**
     * Confirms the latest alert dialog through its negative button, the agreeing choice on these
     * screens (the tests expect the action right after). It then idles the main looper so work
     * posted by the click runs before the test goes on.
     */
    static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTabsAndPages() throws Exception {
        // Zero balance, zero points and no pay password; only the orders matter here.
        JSONObject user = Shop.user("0.00", "0", null);
        for (int i = 0; i < 11; i++) {
            Shop.order(user, "p1", 1, "paying");
        }
        Shop.order(user, "p8", 2, "delivery");
        MyorderActivity orders = Robolectric.buildActivity(MyorderActivity.class).setup().get();
        // The first page holds 10 of the 12 orders.
        groups(orders, 10);
        // The delivery order is added last yet shows on the first page of ten; 2 × the p8 price
        // gives the ￥79.80 total, with postage "0".
        assertTrue(Screens.waitForText(orders, "共计2件商品  合计￥79.80(含运费￥0.00)").contains("等待卖家发货"));
        // Calls the pull-up handler directly to load the next page, which brings the count from 10
        // to 12.
        orders.onPullUpToRefresh((PullToRefreshExpandableListView) orders.findViewById(R.id.pulllistview));
        groups(orders, 12);
        ((RadioGroup) orders.findViewById(R.id.rg_nav_content)).getChildAt(2).performClick();
        // The tab at index 2 keeps only the single delivery order.
        groups(orders, 1);
        Screens.waitForText(orders, "提醒发货");
    }

    /**
     * Six orders, one per status, show that the same button ids lead to different actions
     * depending on the row's state.
     */
    @Test
    public void actsOnEachOrderByItsState() throws Exception {
        JSONObject user = Shop.user("0.00", "0", null);
        Shop.order(user, "p3", 2, "paying");
        final JSONObject paid = Shop.order(user, "p4", 1, "delivery");
        final JSONObject shipped = Shop.order(user, "p6", 1, "takeDelivery");
        Shop.order(user, "p7", 1, "sevaluate");
        Shop.order(user, "p9", 1, "completed");
        Shop.order(user, "p12", 1, "cancel");
        MyorderActivity orders = Robolectric.buildActivity(MyorderActivity.class).setup().get();

        // On the paying row, qrsh opens payment; 2 × 18.00 gives the ￥36.00 checked on the pay
        // screen.
        Shop.inRow(Shop.text(orders, "担担面"), R.id.qrsh).performClick();
        // Waits until the click has recorded a started activity before asking for it.
        Shop.started(orders);
        assertTrue(Screens.texts(Screens.next(orders, QurePayActivity.class)).contains("￥36.00"));
        Shop.inRow(Shop.text(orders, "招牌水煮鱼"), R.id.qrsh).performClick();
        // On the delivery row, the same button sends a reminder, which the backend counts on the
        // row.
        Shop.toast("已提醒，请耐心等待！");
        assertEquals(1, paid.getInt("remind"));
        Shop.inRow(Shop.text(orders, "男士纯棉短袖T恤"), R.id.ckwl).performClick();
        // The tracking number extra is "SF" plus the product id, as Shop.order builds it: "SFp6".
        assertEquals("SFp6", Screens.next(orders, CheckWuliuActivity.class).getIntent().getStringExtra("no"));
        Shop.inRow(Shop.text(orders, "男士纯棉短袖T恤"), R.id.sqsh).performClick();
        Screens.next(orders, ApplyShouhouActivity.class);
        Shop.inRow(Shop.text(orders, "高腰直筒牛仔裤"), R.id.qrsh).performClick();
        // On the row awaiting review, qrsh opens the review screen instead.
        Screens.next(orders, SendCommentActivity.class);

        // On the shipped row, qrsh confirms receipt; the request is asynchronous, so the test
        // polls the backend row for the new status.
        Shop.inRow(Shop.text(orders, "男士纯棉短袖T恤"), R.id.qrsh).performClick();
        Shop.until(shipped, "status", "sevaluate");
        // On the completed and cancelled rows, ckwl asks for confirmation and removes the order,
        // so 6 groups drop to 4.
        Shop.inRow(Shop.text(orders, "每日坚果 30包"), R.id.ckwl).performClick();
        answerYes();
        Shop.inRow(Shop.text(orders, "阿克苏冰糖心苹果 10斤装"), R.id.ckwl).performClick();
        answerYes();
        groups(orders, 4);
    }

    @Test
    public void detailActsOnTheOrder() throws Exception {
        JSONObject user = Shop.user("0.00", "0", null);
        JSONObject shipped = Shop.order(user, "p6", 1, "takeDelivery");
        Shop.order(user, "p7", 1, "sevaluate");
        MyorderActivity orders = Robolectric.buildActivity(MyorderActivity.class).setup().get();
        // Opens the shipped order's detail through its row.
        Shop.inRow(Shop.text(orders, "男士纯棉短袖T恤"), R.id.orderonclick).performClick();
        MyorderDetailActivity detail = Screens.next(orders, MyorderDetailActivity.class);
        List<String> texts = Screens.waitForText(detail, "卖家已发货");
        // The detail shows the newer tracking line, the express number as the order number, and
        // the consignee taken from the user row.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("快件正在派送中", "订单编号：SFp6",
                "收货人：" + user.getString("name"), "衣尚服饰")));

        detail.findViewById(R.id.sqsh).performClick();
        // The after-sale screen receives the order as the "orderinfo" bean carrying the order's
        // backend id.
        assertEquals(shipped.getString("id"), ((MyorderBean) Screens.next(detail, ApplyShouhouActivity.class).getIntent()
                .getSerializableExtra("orderinfo")).orderId);
        detail.findViewById(R.id.lxmj).performClick();
        // Contacting the seller opens the chat screen, with the target id passed as a query
        // parameter of the intent's data.
        assertEquals("seller_s3", shadowOf(detail).getNextStartedActivity().getData().getQueryParameter("targetId"));
        assertEquals(ConversationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.callphone).performClick();
        // Calling asks for confirmation first; only after that is the dial intent started.
        answerYes();
        assertEquals("tel:010-62557788", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.qrsh).performClick();
        // Confirming receipt from the detail finishes the detail screen and moves the row to
        // sevaluate.
        answerYes();
        Shop.finishing(detail);
        assertEquals("sevaluate", shipped.getString("status"));

        Shop.inRow(Shop.text(orders, "高腰直筒牛仔裤"), R.id.orderonclick).performClick();
        detail = Screens.next(orders, MyorderDetailActivity.class);
        // An order awaiting review shows as a successful trade in the detail.
        Screens.waitForText(detail, "交易成功");
        detail.findViewById(R.id.sd).performClick();
        // The sd button opens the public order screen with the product id under "mid".
        assertEquals("p7", Screens.next(detail, PublicOrderActivity.class).getIntent().getStringExtra("mid"));
    }

    @Test
    public void logisticsListTheTrackingNewestFirst() throws Exception {
        // Shop.order stores "卖家已发货" first and "快件正在派送中" second; the screen must list them the
        // other way round.
        JSONObject shipped = Shop.order(Shop.user("0.00", "0", null), "p13", 1, "takeDelivery");
        // Builds the logistics screen directly with the same three extras the list passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckWuliuActivity.class).putExtra("com", "shunfeng")
                .putExtra("no", shipped.getString("expressNum")).putExtra("orderId", shipped.getString("id"));
        List<String> texts = Screens.waitForText(Robolectric.buildActivity(CheckWuliuActivity.class, intent).setup().get(), "卖家已发货");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("运输中", "顺丰速运", shipped.getString("expressNum"))));
        // The later entry must come before the earlier one.
        assertTrue(texts.indexOf("快件正在派送中") < texts.indexOf("卖家已发货"));
    }

    /** The phone's pictures, one album, as MediaStore lists them. */
    static class Photos extends ContentProvider {
        /**
         * Each file becomes one row of the cursor.
         */
        final File[] files;

        Photos(File... files) {
            this.files = files;
        }

        /**
         * Ignores the uri, selection and sort order, so every query returns all files. Values are
         * placed by position and must fit the caller's three-column projection;
         * MatrixCursor.addRow throws when the widths differ. All rows share bucket "b1", so the
         * picker sees one album.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : files) {
                cursor.addRow(new Object[] {file.getPath(), "b1", "Camera"});
            }
            return cursor;
        }

        /**
         * Writes are ignored and report that nothing changed.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The after-sale screen for the order as the order list opens it. */
    static ActivityController<ApplyShouhouActivity> apply(JSONObject order) throws Exception {
        MyorderBean info = new MyorderBean();
        info.orderId = order.getString("id");
        info.orderStatus = order.getString("status");
        // Uses the same "orderinfo" extra as the order list, with the id and status copied from
        // the backend row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyShouhouActivity.class).putExtra("orderinfo", info);
        return Robolectric.buildActivity(ApplyShouhouActivity.class, intent).setup();
    }

    /**
     * Fills the amount, reason and remark fields; the reason and remark are checked again on the
     * refund detail.
     */
    static void fill(ApplyShouhouActivity apply, String amount) {
        ((EditText) apply.findViewById(R.id.jine)).setText(amount);
        ((EditText) apply.findViewById(R.id.tkreson)).setText("尺码不合适");
        ((EditText) apply.findViewById(R.id.speak)).setText("穿着太紧，想退货");
    }

    @Test
    public void appliesWithAlbumPhotosAndShowsTheRefund() throws Exception {
        JSONObject user = Shop.user("0.00", "0", null);
        final JSONObject shipped = Shop.order(user, "p6", 1, "takeDelivery");
        // Registers the provider under the MediaStore authority so album queries return the two
        // temporary pictures.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Photos(Shop.photo("shirt1.png"), Shop.photo("shirt2.png")));
        ActivityController<ApplyShouhouActivity> controller = apply(shipped);
        ApplyShouhouActivity apply = controller.get();
        fill(apply, "50");

        apply.findViewById(R.id.addpic).performClick();
        // The add-picture sheet offers an album choice, which opens the album list.
        Shop.sheet("从相册中选择");
        AlbumsActivity albums = Screens.next(apply, AlbumsActivity.class);
        final GridView albumGrid = (GridView) albums.findViewById(R.id.album_gridv);
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                // One album, since every row has bucket "b1".
                return albumGrid.getChildCount() == 1;
            }
        });
        albumGrid.performItemClick(albumGrid.getChildAt(0), 0, 0);
        AlbumItemActivity pictures = Screens.next(albums, AlbumItemActivity.class);
        GridView grid = (GridView) pictures.findViewById(R.id.album_item_gridv);
        // Idles the looper so the picture grid is bound before its children are clicked, and again
        // between clicks so each selection is processed.
        ShadowLooper.idleMainLooper();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The quxiao button finishes both picker screens and starts an intent carrying the
        // selection back to the after-sale screen.
        pictures.findViewById(R.id.quxiao).performClick();
        assertTrue(albums.isFinishing() && pictures.isFinishing());
        // Robolectric records started activities without launching them, so the recorded intent is
        // delivered to the after-sale screen by hand through pause, newIntent and resume.
        controller.pause().newIntent(shadowOf(pictures).getNextStartedActivity()).resume();
        // With the two pictures chosen, the strip counts 3 entries.
        assertEquals(3, ((HorizontalListView) apply.findViewById(R.id.piclist)).getAdapter().getCount());

        apply.findViewById(R.id.pos).performClick();
        Shop.finishing(apply);
        // Submitting finishes the screen and moves the row to afterSale.
        assertEquals("afterSale", shipped.getString("status"));
        JSONArray pics = shipped.getJSONObject("refund").getJSONArray("pics");
        // Two pictures are stored in the refund; the second, with the image host prefix removed,
        // must be a key among the files the test backend received.
        assertTrue(pics.length() == 2 && Shop.server().files.containsKey(pics.getString(1).replace("http://images.example/", "")));

        Intent detail = new Intent(RuntimeEnvironment.getApplication(), MyorderdetailShouActivity.class).putExtra("orderId", shipped.getString("id"));
        // The refund detail shows the typed "50" formatted as ￥50.00, along with the reason and
        // remark filled in earlier.
        assertTrue(Screens.waitForText(Robolectric.buildActivity(MyorderdetailShouActivity.class, detail).setup().get(), "尺码不合适")
                .containsAll(Arrays.asList("￥50.00", "穿着太紧，想退货")));
    }

    @Test
    public void afterSaleSaysWhenAPictureIsRefusedByTheUploadHost() throws Exception {
        JSONObject shipped = Shop.order(Shop.user("0.00", "0", null), "p6", 1, "takeDelivery");
        PhotoUpImageItem photo = new PhotoUpImageItem();
        photo.setImagePath(Shop.photo("shirt.png").getPath());
        ActivityController<ApplyShouhouActivity> controller = apply(shipped);
        // Hands the picture to the screen the same way the album picker does, under the
        // "selectIma" extra.
        controller.pause().newIntent(new Intent().putExtra("selectIma", new ArrayList<PhotoUpImageItem>(Arrays.asList(photo)))).resume();
        ApplyShouhouActivity apply = controller.get();
        fill(apply, "50");
        // The upload token is static application state, so the test saves it, replaces it with a
        // value the upload host refuses, and restores it in the finally block for later tests.
        String token = MyApplication.getQITOKEN();
        MyApplication.setQITOKEN("expired");
        try {
            apply.findViewById(R.id.pos).performClick();
            Shop.toast("上传失败，请稍后重试！");
        } finally {
            MyApplication.setQITOKEN(token);
        }
        // After the failure, the progress dialog is closed, the screen stays open and the order
        // status is unchanged.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !apply.isFinishing());
        assertEquals("takeDelivery", shipped.getString("status"));
    }

    /** The review screen for the order, opened from my orders' "评价". */
    static SendCommentActivity review(MyorderActivity orders, String product) throws Exception {
        // On an order awaiting review, qrsh opens the review screen.
        Shop.inRow(Shop.text(orders, product), R.id.qrsh).performClick();
        return Screens.next(orders, SendCommentActivity.class);
    }

    static View item(SendCommentActivity review) {
        // Returns the first child the list shows, which is item 0 only while the list is scrolled
        // to the top.
        return ((ListView) review.findViewById(R.id.shoplist)).getChildAt(0);
    }

    /**
     * Sets the item, seller and logistics stars. The seller bar shares an id with the item bar, so
     * it is reached by climbing from its "卖家服务" label.
     */
    static void stars(SendCommentActivity review, int item, int seller, int logistics) throws Exception {
        ((RatingBar) item(review).findViewById(R.id.maijiaratingbar)).setRating(item);
        ((RatingBar) Shop.inRow(Shop.text(review, "卖家服务"), R.id.maijiaratingbar)).setRating(seller);
        ((RatingBar) review.findViewById(R.id.wuliuratingbar)).setRating(logistics);
    }

    static void scroll(final ListView list, final int position) throws Exception {
        // Waits until the position is the first visible row. A later row near the end can never
        // reach the top, so for position > 0 the wait also ends once the last row is visible: with
        // 8 items, scrolling to 7 ends when row 7 shows last.
        list.setSelection(position);
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getFirstVisiblePosition() == position || list.getLastVisiblePosition() == list.getCount() - 1 && position > 0;
            }
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void reviewKeepsAnItemsCommentAndStarsWhenItsRowComesBack() throws Exception {
        // Uses a short screen so that rows scroll out of view and are recycled.
        JSONObject received = Shop.order(Shop.user("0.00", "0", null), "p13", 1, "sevaluate");
        for (int i = 2; i <= 8; i++) {
            // The order object is the stored backend row, so adding items i2 to i8 here gives the
            // order 8 items in all.
            received.getJSONArray("items").put(new JSONObject().put("id", "i" + i).put("productId", "p1").put("name", "老北京炸酱面")
                    .put("price", "22.00").put("num", 1).put("image", "http://images.example/p1.png"));
        }
        MyorderActivity orders = Robolectric.buildActivity(MyorderActivity.class).setup().get();
        SendCommentActivity review = review(orders, "蟹粉小笼包");
        ((EditText) item(review).findViewById(R.id.content)).setText("皮薄汤多，很鲜");
        ((RatingBar) item(review).findViewById(R.id.maijiaratingbar)).setRating(4);
        ListView items = (ListView) review.findViewById(R.id.shoplist);
        // Scrolling to the end and back makes the first row be bound again, so the comment and
        // stars must come from the adapter's data and not from the old view.
        scroll(items, 7);
        scroll(items, 0);
        assertEquals("皮薄汤多，很鲜", ((EditText) item(review).findViewById(R.id.content)).getText().toString());
        assertEquals(4, ((RatingBar) item(review).findViewById(R.id.maijiaratingbar)).getRating(), 0);
    }

    @Test
    public void reviewsTheItemAndTheProductShowsIt() throws Exception {
        JSONObject user = Shop.user("0.00", "0", null);
        JSONObject received = Shop.order(user, "p13", 1, "sevaluate");
        MyorderActivity orders = Robolectric.buildActivity(MyorderActivity.class).setup().get();
        final SendCommentActivity review = review(orders, "蟹粉小笼包");
        // 4 item stars, 5 for the seller and 3 for logistics.
        stars(review, 4, 5, 3);
        ((EditText) item(review).findViewById(R.id.content)).setText("皮薄汤多，很鲜");
        item(review).findViewById(R.id.addpic).performClick();
        Shop.sheet("从相册中选择");
        Intent pick = shadowOf(review).getNextStartedActivity();
        // The album choice here starts a system pick intent rather than the in-app album screens.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a picture file as the pick result; the strip then counts 2 entries.
        shadowOf(review).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Shop.photo("buns.png"))));
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return ((HorizontalListView) item(review).findViewById(R.id.piclist)).getAdapter().getCount() == 2;
            }
        });
        review.findViewById(R.id.pos).performClick();
        Shop.finishing(review);
        // The review screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        // The row becomes completed, with the seller and logistics stars stored as the strings
        // "5.0" and "3.0".
        assertEquals("completed 5.0 3.0", received.getString("status") + " " + received.getString("sellerService") + " "
                + received.getString("logisticsService"));
        ((RadioGroup) orders.findViewById(R.id.rg_nav_content)).getChildAt(4).performClick();
        // The tab at index 4 then lists no orders.
        MyOrdersTest.groups(orders, 0);

        // Reads the product's comments straight from the test backend, so the check does not
        // depend on any screen.
        String reply = new Scanner(new URL("http://203.0.113.10:8081/souguangApp/buyerMerchandise/loadMoreMerComment/p13?rows=100")
                .openStream(), "UTF-8").useDelimiter("\\A").next();
        // The comment carries the text, the reviewer's name and the item stars as "4.0".
        assertTrue(reply, reply.contains("皮薄汤多，很鲜") && reply.contains(user.getString("name")) && reply.contains("\"star\":\"4.0\""));
    }
}
