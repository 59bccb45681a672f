/*
 * Robolectric tests cover the product detail screen, the replies to a product comment and the QR
 * scanner. They act by clicks, reach the spec window through the application's latest popup, check
 * the intents started, and read the server's JSON through Home.server() and Home.where() before
 * and after an action to prove that it changed the records by exactly one. The scan helper
 * registers a back camera, grants the camera permission, builds the capture activity, creates its
 * surface by hand and feeds one preview frame carrying a QR code of the given text, then waits
 * until the activity finishes.
 */
package com.dalbelix.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.SuoFangActivity;
import com.dalbelix.activity.home.CommentActivity;
import com.dalbelix.activity.home.ErweimaActivity;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.activity.home.rongchat.ConversationActivity;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.activity.merchants.BusinessHomeActivity;
import com.dalbelix.activity.shopcart.QureOrderActivity;
import com.dalbelix.jview.zxing.MipcaActivityCapture;
import com.dalteza.adapter.BasePageAdapter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product detail, the replies to a product comment and the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Test
    public void productDetailAddsToCartBuysCollectsAndLeadsOn() throws Exception {
        // The user id "3" has to match the id that collections() counts, or the collection checks
        // below would count nothing.
        Home.signIn("3");
        MainActivity main = Home.main();
        // Item 1 of the like grid is product p2, as the "merId" in the order below confirms.
        Home.tap((GridView) main.findViewById(R.id.youlike_gride), 1);
        final ShopDetailActivity detail = Screens.next(main, ShopDetailActivity.class);
        Screens.waitForText(detail, "手工水饺（猪肉白菜）");
        Screens.waitForText(detail, "￥28.00-48.00");
        ((BasePageAdapter<?>) ((ViewPager) detail.findViewById(R.id.shopviewpager)).getAdapter()).newView(0).findViewById(R.id.pic).performClick();
        // The image at position 0 opens the zoom screen with "number" 0; the default of -1 tells a
        // missing extra apart from index 0.
        assertEquals(0, Screens.started(detail, SuoFangActivity.class).getIntExtra("number", -1));
        detail.findViewById(R.id.productcanshu).performClick();
        Screens.waitForText(detail, "猪肉白菜");
        detail.findViewById(R.id.comment).performClick();
        Screens.waitForText(detail, "饺子皮薄，一斤够两个人吃。");

        detail.findViewById(R.id.addshops).performClick();
        // The spec window is a popup, not part of the activity, so its content view is taken from
        // the application's latest popup window.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Choosing value 1 of group 0 selects a spec with 30 in stock; clicking add then raises
        // the quantity from 1 to 2.
        pick(pop, 0, 1);
        assertEquals("库存30件", Home.text(pop, R.id.kucun));
        pop.findViewById(R.id.add).performClick();
        assertEquals("2", Home.text(pop, R.id.number));
        pop.findViewById(R.id.loging).performClick();
        Home.toast("添加成功");
        detail.findViewById(R.id.buy).performClick();
        // The popup content view taken after the add-to-cart click is clicked again after buy, so
        // this step relies on buy showing the same view with the spec still chosen.
        pop.findViewById(R.id.loging).performClick();
        String order = Screens.started(detail, QureOrderActivity.class).getStringExtra("resultjson");
        // The order JSON is the failure message, so a failed check prints what was sent.
        assertTrue(order, order.contains("\"merId\":\"p2\"") && order.contains("\"speIds\":\"sp2\""));

        detail.findViewById(R.id.collection_bottom).performClick();
        Home.toast("添加收藏成功");
        // Collecting the product adds one row for user "3" and collecting again removes it, so the
        // count goes from 1 back to 0.
        assertEquals(1, collections("p2"));
        detail.findViewById(R.id.collection_bottom).performClick();
        Home.toast("取消收藏成功");
        assertEquals(0, collections("p2"));
        final View shown = detail.getWindow().getDecorView();
        // The store's fan count is read before the click and polled afterwards, since the label
        // updates only once the server answers.
        final int fans = Integer.parseInt(Home.text(shown, R.id.guanzhunum));
        detail.findViewById(R.id.collectionstore).performClick();
        Home.toast("收藏店铺成功");
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return Home.text(shown, R.id.guanzhunum).equals(String.valueOf(fans + 1));
            }
        });
        assertEquals("已收藏", Home.text(shown, R.id.collectionstore));
        detail.findViewById(R.id.collectionstore).performClick();
        Home.toast("取消收藏成功");
        assertEquals(0, collections("s1"));

        detail.findViewById(R.id.gotostore).performClick();
        assertEquals("s1", Screens.started(detail, BusinessHomeActivity.class).getStringExtra("storeid"));
        detail.findViewById(R.id.kefu).performClick();
        // Customer service starts a chat intent whose data URI carries the target id;
        // resolveActivity checks that the manifest maps this intent to ConversationActivity.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals("seller_s1", chat.getData().getQueryParameter("targetId"));
        assertEquals(ConversationActivity.class.getName(), detail.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        // The cart tab of the main screen now lists the product added to the cart above.
        main.findViewById(R.id.buybus).performClick();
        Screens.waitForText(main, "手工水饺（猪肉白菜）");
    }

    @Test
    public void replyingToACommentUpdatesTheCommentList() throws Exception {
        Home.signIn("2");
        ShopDetailActivity detail = detailOf("p1");
        detail.findViewById(R.id.comment).performClick();
        Screens.waitForText(detail, "酱香浓郁，面很筋道，分量也足。");
        final ListView comments = Home.inner(Home.shown(detail).findViewById(R.id.pulllistview));
        // The reply count shown on the first comment, in the form "(n)", must equal the number of
        // server rows pointing to comment mc1.
        final int replies = Home.where("merChildComments", "commentId", "mc1").size();
        assertEquals("(" + replies + ")", Home.column(comments, R.id.huifu).get(0));
        Home.row(comments, 0).findViewById(R.id.huifu).performClick();
        CommentActivity reply = Screens.next(detail, CommentActivity.class);
        Screens.waitForText(reply, "多少钱一碗？");
        ListView list = Home.inner(reply.findViewById(R.id.pulllistview));
        Home.rows(list, replies);
        JSONObject first = Home.server().find("merChildComments", "mcc1");
        int lauds = first.getJSONArray("lauds").length();
        // The last reply row is mcc1, so this like must add exactly one entry to its "lauds"
        // array.
        Home.row(list, replies - 1).findViewById(R.id.zanpic).performClick();
        Home.toast("操作成功！");
        assertEquals(lauds + 1, first.getJSONArray("lauds").length());

        // An empty send is refused with a toast and does not add a reply.
        reply.findViewById(R.id.sendcomm).performClick();
        Home.toast("亲，评论内容不能为空！");
        // The input is found through the send button's parent, because the reply rows also use
        // R.id.content and a lookup from the activity root could find a row's text instead.
        EditText box = (EditText) ((View) reply.findViewById(R.id.sendcomm).getParent()).findViewById(R.id.content);
        box.setText("明天中午一起去");
        reply.findViewById(R.id.sendcomm).performClick();
        Home.toast("评论成功！");
        Home.rows(list, replies + 1);
        // A sent reply is listed first and the box is cleared; back on the detail screen, the
        // reply count of the first comment is polled until it shows one more.
        assertEquals("明天中午一起去", Home.column(list, R.id.content).get(0));
        assertEquals("", box.getText().toString());
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return Home.column(comments, R.id.huifu).get(0).equals("(" + (replies + 1) + ")");
            }
        });
        JSONObject comment = Home.server().find("merComments", "mc1");
        lauds = comment.getJSONArray("lauds").length();
        // "zanpic1" on the comment row likes comment mc1 itself, not one of its replies.
        Home.row(comments, 0).findViewById(R.id.zanpic1).performClick();
        Home.toast("操作成功！");
        assertEquals(lauds + 1, comment.getJSONArray("lauds").length());
    }

    static ShopDetailActivity detailOf(String id) throws Exception {
        // Home.server() is called only for its effect before the activity is set up; its result is
        // discarded.
        Home.server();
        return Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("shopid", id)).setup().get();
    }

    /** Picks the value of a spec group in the spec window. */
    static void pick(View pop, int group, int value) {
        // Each row of the spec list is one spec group holding a grid of its values; group and
        // value are 0-based positions.
        GridView values = (GridView) Home.row((ListView) pop.findViewById(R.id.scrollview), group).findViewById(R.id.fathergridview);
        Home.row(values, value).findViewById(R.id.contenttxt).performClick();
    }

    /**
     * Counts the collection rows for the target whose userId is "3", the user the detail test
     * signs in as; for example rows for "p2" from users "3" and "1" give 1.
     */
    static int collections(String target) throws Exception {
        int count = 0;
        for (JSONObject row : Home.where("collections", "targetId", target)) {
            count += row.getString("userId").equals("3") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void scannedTextGoesBackToTheMessagesScreen() throws Exception {
        Home.signIn("1");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
        messages.findViewById(R.id.acbar_rightpic_on).performClick();
        // The right icon opens a popup menu whose scan item starts the scanner for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.saomiao).performClick();
        ShadowActivity.IntentForResult open = shadowOf(messages).getNextStartedActivityForResult();
        MipcaActivityCapture capture = scan(open.intent, messages, "首逛好友：李小萌 SG100001");
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The capture activity's result intent is handed back to the messages screen, which must
        // show the scanned text as a toast.
        shadowOf(messages).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("首逛好友：李小萌 SG100001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScanFromTheHomePageShowsTheTextOrOpensTheWebAddress() throws Exception {
        Home.signIn("1");
        MainActivity main = Home.main();
        main.findViewById(R.id.erweima).performClick();
        Intent open = Screens.started(main, MipcaActivityCapture.class);
        // The home page starts the scanner with no caller: plain text is shown as a toast, while a
        // web address opens ErweimaActivity with it in "muri".
        scan(open, null, "取件码 A-7391 王大锤");
        assertEquals("取件码 A-7391 王大锤", ShadowToast.getTextOfLatestToast());
        MipcaActivityCapture capture = scan(open, null, "https://example.com/huodong/7");
        assertEquals("https://example.com/huodong/7", Screens.started(capture, ErweimaActivity.class).getStringExtra("muri"));
    }

    /** The scanner as the caller (null: a screen that asks no result) opened it, shown a QR code of the text until it finishes. */
    private static MipcaActivityCapture scan(Intent intent, Activity caller, String text) throws Exception {
        // A back camera at id 0 and the granted permission let the capture activity open a camera
        // while it is set up.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
        // Setting the calling activity makes the capture activity see a caller, as after
        // startActivityForResult; with a null caller it has none.
        if (caller != null) {
            shadowOf(capture).setCallingActivity(caller.getComponentName());
        }
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Robolectric's fake surface holder never creates a surface, so the callbacks are run by
        // hand to start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera is read from the private "camera" field to get the preview size the activity
        // chose.
        Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A frame of zero bytes holds no code, so decode must return null; this proves the later
        // success comes from the drawn code.
        assertNull(MipcaActivityCapture.decode(new byte[size.width * size.height * 3 / 2], size.width, size.height));
        // the preview frame (NV21): its luminance plane shows the QR code
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // The NV21 size is width*height luminance bytes plus half as many chroma bytes: a 640x480
        // preview gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Byte i is pixel x = i % width, y = i / width, so at width 640, i = 1285 is x 5, y 2;
            // dark modules become 0 and light ones 255, and the chroma bytes stay 0.
            frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        // The frame is delivered as the camera's preview callback would deliver it, and the test
        // then polls until the activity finishes.
        shadowOf(camera).invokePreviewCallback(frame);
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return capture.isFinishing();
            }
        });
        return capture;
    }
}
