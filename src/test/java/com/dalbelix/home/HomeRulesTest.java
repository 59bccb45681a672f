package com.dalbelix.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.home.LocationCityActivity;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.activity.main.MainActivity;
import com.dalteza.adapter.BasePageAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the home and product screens rest on: logins, grid pages, stock, hot cities. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void visitorsAreAskedToLogInBeforeRepliesAndLikes() throws Exception {
        Home.signIn(null);
        ShopDetailActivity detail = ProductTest.detailOf("p1");
        detail.findViewById(R.id.comment).performClick();
        Screens.waitForText(detail, "酱香浓郁，面很筋道，分量也足。");
        ListView comments = Home.inner(Home.shown(detail).findViewById(R.id.pulllistview));
        Home.row(comments, 0).findViewById(R.id.huifu).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        Home.row(comments, 0).findViewById(R.id.zanpic1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void functionAndHotGridsShowEightItemsAPage() throws Exception {
        JSONArray industries = Home.server().state.getJSONArray("industries");
        JSONArray classifies = Home.server().state.getJSONArray("classifies");
        int industriesBefore = industries.length();
        int classifiesBefore = classifies.length();
        for (int i = 1; i <= 4; i++) {
            industries.put(new JSONObject().put("id", "ix" + i).put("name", "行业" + i).put("image", "").put("self", false));
            classifies.put(new JSONObject().put("id", "cx" + i).put("name", "分类" + i).put("image", "").put("hot", true));
        }
        try {
            Home.signIn(null);
            MainActivity main = Home.main();
            lastPage(HomeTest.pages(main, R.id.function), industries.length(), "行业4");
            lastPage(HomeTest.pages(main, R.id.hotduction), Home.where("classifies", "hot", "true").size(), "分类4");
        } finally {
            while (industries.length() > industriesBefore) {
                industries.remove(industriesBefore);
            }
            while (classifies.length() > classifiesBefore) {
                classifies.remove(classifiesBefore);
            }
        }
    }

    static void lastPage(BasePageAdapter<?> pages, int count, String last) {
        assertEquals((count + 7) / 8, pages.getCount());
        assertEquals(8, ((GridView) pages.newView(0).findViewById(R.id.function_gridview)).getAdapter().getCount());
        GridView grid = (GridView) pages.newView(pages.getCount() - 1).findViewById(R.id.function_gridview);
        assertEquals(count - 8 * (pages.getCount() - 1), grid.getAdapter().getCount());
        assertEquals(last, Home.text(Home.row(grid, grid.getAdapter().getCount() - 1), R.id.gridviewtxt));
    }

    @Test
    public void aSpecAndEnoughStockAreNeededToBuy() throws Exception {
        Home.signIn("1");
        ShopDetailActivity detail = ProductTest.detailOf("p5");
        Screens.waitForText(detail, "碎花雪纺连衣裙");
        detail.findViewById(R.id.buy).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.loging).performClick();
        Home.toast("请选择尺码");
        ProductTest.pick(pop, 0, 1);
        assertEquals("库存0件", Home.text(pop, R.id.kucun));
        pop.findViewById(R.id.loging).performClick();
        Home.toast("缺货！");
        ProductTest.pick(pop, 0, 2);
        for (int i = 0; i < 5; i++) {
            pop.findViewById(R.id.add).performClick();
        }
        pop.findViewById(R.id.loging).performClick();
        Home.toast("库存不足");
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aHotCityMatchingSeveralCitiesIsChosenOnce() throws Exception {
        Home.signIn("1");
        JSONArray words = Home.server().state.getJSONArray("hotSearch");
        words.put(new JSONObject().put("id", "hx").put("type", "city").put("name", "南"));
        try {
            final int[] told = {0};
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    told[0]++;
                }
            }, new IntentFilter(LocationCityActivity.ACTION));
            GridView hot = (GridView) Robolectric.buildActivity(LocationCityActivity.class).setup().get().findViewById(R.id.gv);
            Home.rows(hot, Home.where("hotSearch", "type", "city").size());
            Home.tap(hot, hot.getAdapter().getCount() - 1);
            assertEquals(1, told[0]);
            assertEquals("济南市", MyApplication.choicelocation.getCity());
        } finally {
            MyApplication.choicelocation = null;
            words.remove(words.length() - 1);
        }
    }
}
