package com.dalbelix.order;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.my.ApplyShouhouActivity;
import com.dalbelix.activity.my.MyorderdetailShouActivity;
import com.dalbelix.bean.MyorderBean;
import com.dalbelix.jview.photochoice.AlbumItemActivity;
import com.dalbelix.jview.photochoice.AlbumsActivity;
import com.dalteza.view.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying for after-sale with photos from the album picker, and the refund detail. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleTest {

    /** The phone's pictures, one album, as MediaStore lists them. */
    static class Photos extends ContentProvider {
        final File[] files;

        Photos(File... files) {
            this.files = files;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : files) {
                cursor.addRow(new Object[] {file.getPath(), "b1", "Camera"});
            }
            return cursor;
        }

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyShouhouActivity.class).putExtra("orderinfo", info);
        return Robolectric.buildActivity(ApplyShouhouActivity.class, intent).setup();
    }

    static void fill(ApplyShouhouActivity apply, String amount) {
        ((EditText) apply.findViewById(R.id.jine)).setText(amount);
        ((EditText) apply.findViewById(R.id.tkreson)).setText("尺码不合适");
        ((EditText) apply.findViewById(R.id.speak)).setText("穿着太紧，想退货");
    }

    @Test
    public void appliesWithAlbumPhotosAndShowsTheRefund() throws Exception {
        JSONObject user = Shop.user("0.00", "0", null);
        final JSONObject shipped = Shop.order(user, "p6", 1, "takeDelivery");
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Photos(Shop.photo("shirt1.png"), Shop.photo("shirt2.png")));
        ActivityController<ApplyShouhouActivity> controller = apply(shipped);
        ApplyShouhouActivity apply = controller.get();
        fill(apply, "50");

        apply.findViewById(R.id.addpic).performClick();
        Shop.sheet("从相册中选择");
        AlbumsActivity albums = Screens.next(apply, AlbumsActivity.class);
        final GridView albumGrid = (GridView) albums.findViewById(R.id.album_gridv);
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return albumGrid.getChildCount() == 1;
            }
        });
        albumGrid.performItemClick(albumGrid.getChildAt(0), 0, 0);
        AlbumItemActivity pictures = Screens.next(albums, AlbumItemActivity.class);
        GridView grid = (GridView) pictures.findViewById(R.id.album_item_gridv);
        ShadowLooper.idleMainLooper();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        pictures.findViewById(R.id.quxiao).performClick();
        Intent back = shadowOf(pictures).getNextStartedActivity();
        assertTrue(albums.isFinishing() && pictures.isFinishing());
        controller.pause().newIntent(back).resume();
        assertEquals(3, ((HorizontalListView) apply.findViewById(R.id.piclist)).getAdapter().getCount());

        apply.findViewById(R.id.pos).performClick();
        Shop.finishing(apply);
        assertEquals("afterSale", shipped.getString("status"));
        JSONArray pics = shipped.getJSONObject("refund").getJSONArray("pics");
        assertTrue(pics.length() == 2 && Shop.server().files.containsKey(pics.getString(1).replace("http://images.example/", "")));

        Intent detail = new Intent(RuntimeEnvironment.getApplication(), MyorderdetailShouActivity.class).putExtra("orderId", shipped.getString("id"));
        List<String> texts = Screens.waitForText(Robolectric.buildActivity(MyorderdetailShouActivity.class, detail).setup().get(), "尺码不合适");
        assertTrue(texts.toString(), texts.contains("￥50.00") && texts.contains("穿着太紧，想退货"));
    }
}
