/*
 * Walks the store home screen for store s3 against the backend: its details and fan count,
 * collecting and uncollecting after a login, calling, the location and street-view screens, the
 * hot, all-goods and activity tabs with their sorts, the in-store search and the category tree
 * down to a product. Other tests make one backend call fail through Screens.whileFailing. They
 * check the toast, that a store whose details failed starts nothing from its address, and that
 * leaving mid-request leaves no toast or scheduled task. They also check that a failed next page
 * of a category is fetched again. open waits for text from the reply, build returns the controller
 * before replies arrive, and view waits for a tab's fragment.
 */
package com.dalbelix.merchants;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.home.SearchActivity;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.activity.merchants.BusinessCategoryActivity;
import com.dalbelix.activity.merchants.BusinessHomeActivity;
import com.dalbelix.activity.merchants.BusinessLocationActivity;
import com.dalbelix.activity.merchants.BusiniessjiejingActivity;
import com.dalbelix.activity.merchants.HuodongDetailActivity;
import com.dalbelix.activity.merchants.MerchantCategoryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.dalbelix.merchants.Merchants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store home (衣尚服饰, s3): details, collecting, call, location and street view, its tabs, search and categories. */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {

    /**
     * The first test depends on starting signed out: collecting then brings up the login dialog.
     */
    @Before
    public void setUp() throws Exception {
        server();
        inBeijing();
        signIn(null);
    }

    /** The store home as the store lists open it, once it shows the text. */
    private static BusinessHomeActivity open(String storeid, String text) throws Exception {
        // get() hands back the activity at once, and waitForText then blocks until the reply has
        // put the text on screen.
        BusinessHomeActivity home = build(storeid).get();
        Screens.waitForText(home, text);
        return home;
    }

    /** The store home as the store lists open it, its replies still on their way. */
    private static ActivityController<BusinessHomeActivity> build(String storeid) {
        // The store lists start the screen with just the store id under "storeid".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessHomeActivity.class).putExtra("storeid", storeid);
        return Robolectric.buildActivity(BusinessHomeActivity.class, intent).setup();
    }

    /** The store's collections in the backend (of one user, or of all when userId is null). */
    private static int fans(String storeId, String userId) throws Exception {
        // Counts matching collection rows in the backend itself; e.g. fans("s3", "2") is 1 while
        // user 2 has collected s3 and 0 after uncollecting.
        int count = 0;
        for (JSONObject row : server().list("collections")) {
            if ("store".equals(row.getString("collectType")) && storeId.equals(row.getString("targetId"))
                    && (userId == null || userId.equals(row.getString("userId")))) {
                count++;
            }
        }
        return count;
    }

    /** The view with the id once the activity has it (a tab's fragment is added on the next loop). */
    private static View view(final BusinessHomeActivity home, final int id) throws Exception {
        // findViewById returns null until the tab's fragment is attached, so this polls instead of
        // reading once.
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(id) != null;
            }
        });
        return home.findViewById(id);
    }

    @Test
    public void storeHomeShowsDetailsCollectsCallsAndLocates() throws Exception {
        // The count is read from the backend first, so the expected fan text fits whatever data
        // other tests left.
        int fans = fans("s3", null);
        BusinessHomeActivity home = open("s3", "衣尚服饰");
        assertTrue(Screens.texts(home).containsAll(Arrays.asList("海淀区中关村大街15号", "粉丝数：" + fans, "收藏")));

        home.findViewById(R.id.tv_colleage).performClick();
        // Collecting while signed out opens the login dialog; after logging in as user 2 the click
        // is repeated.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login).performClick();
        Screens.logIn(home, "13912345678", "wang2016");
        home.findViewById(R.id.tv_colleage).performClick();
        Screens.waitForText(home, "已收藏");
        assertEquals(1, fans("s3", "2"));

        // Reopening and waiting for a count one higher shows the collection reached the backend
        // and is read back by a fresh screen.
        home = open("s3", "粉丝数：" + (fans + 1));
        assertTrue(Screens.texts(home).contains("已收藏"));
        home.findViewById(R.id.tv_colleage).performClick();
        Screens.waitForText(home, "收藏");
        assertEquals(0, fans("s3", "2"));

        home.findViewById(R.id.im_call).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        // The call uses ACTION_CALL with the store's tel: URI; action and data are joined to
        // compare in one assert.
        assertEquals("android.intent.action.CALL " + "tel:010-62557788", call.getAction() + " " + call.getDataString());

        home.findViewById(R.id.tv_addr).performClick();
        BusinessLocationActivity location = Screens.next(home, BusinessLocationActivity.class);
        // The store's coordinates reach the location screen as double extras; the delta of 1e-9
        // allows only rounding.
        assertEquals(39.983, location.getIntent().getDoubleExtra("lat", 0), 1e-9);
        location.findViewById(R.id.tv_jiejing).performClick();
        BusiniessjiejingActivity street = Screens.next(location, BusiniessjiejingActivity.class);
        assertEquals(116.316, street.getIntent().getDoubleExtra("lng", 0), 1e-9);
        // The street view cannot load here, so its error toast is the expected end.
        toast("加载出错，可能改位置没有街景");
    }

    @Test
    public void storeTabsShowHotGoodsAllGoodsSortedAndActivities() throws Exception {
        BusinessHomeActivity home = open("s3", "衣尚服饰");
        shows((GridView) home.findViewById(R.id.gv_hotshop), R.id.shopname, Arrays.asList("男士纯棉短袖T恤", "碎花雪纺连衣裙", "高腰直筒牛仔裤"));
        // This store has a single banner page.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_banner)).getAdapter().getCount());

        home.findViewById(R.id.rb_all).performClick();
        // The all-goods grid lives in a fragment added after the click, hence view() rather than a
        // direct lookup.
        GridView all = (GridView) ((PullToRefreshBase<?>) view(home, R.id.gv_allshop)).getRefreshableView();
        shows(all, R.id.shopname, Arrays.asList("碎花雪纺连衣裙", "男士纯棉短袖T恤", "高腰直筒牛仔裤"));
        // Sales order first, then price; a second press on price reverses it, so the last two
        // lists are mirror images.
        home.findViewById(R.id.rb_xiaoliang).performClick();
        shows(all, R.id.shopname, Arrays.asList("男士纯棉短袖T恤", "碎花雪纺连衣裙", "高腰直筒牛仔裤"));
        home.findViewById(R.id.rb_jiage).performClick();
        shows(all, R.id.shopname, Arrays.asList("男士纯棉短袖T恤", "高腰直筒牛仔裤", "碎花雪纺连衣裙"));
        home.findViewById(R.id.rb_jiage).performClick();
        shows(all, R.id.shopname, Arrays.asList("碎花雪纺连衣裙", "高腰直筒牛仔裤", "男士纯棉短袖T恤"));

        home.findViewById(R.id.rb_huodong).performClick();
        final ListView activities = (ListView) ((PullToRefreshBase<?>) view(home, R.id.lv_huodong)).getRefreshableView();
        // The activity list fills from a later reply; waiting until its adapter holds one entry
        // avoids tapping an empty list.
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return data(activities).getCount() == 1;
            }
        });
        tap(activities, 0);
        HuodongDetailActivity activity = Screens.next(home, HuodongDetailActivity.class);
        // The tapped row passes its activity id, act2, to the detail screen.
        assertEquals("act2", activity.getIntent().getStringExtra("activityId"));
        GridView goods = (GridView) ((PullToRefreshBase<?>) activity.findViewById(R.id.gv_huodong_detail)).getRefreshableView();
        shows(goods, R.id.shopname, Arrays.asList("碎花雪纺连衣裙", "高腰直筒牛仔裤"));
        // The second good of the activity is p7, as the started detail screen's shopid extra
        // shows.
        tap(goods, 1);
        assertEquals("p7", Screens.started(activity, ShopDetailActivity.class).getStringExtra("shopid"));
    }

    @Test
    public void searchInsideTheStoreShowsItsMatchingGoods() throws Exception {
        BusinessHomeActivity home = open("s3", "衣尚服饰");
        // Clicking the search field opens the search screen instead of editing in place.
        home.findViewById(R.id.ed_search).performClick();
        SearchActivity search = Screens.next(home, SearchActivity.class);
        EditText field = (EditText) search.findViewById(R.id.seacontent);
        field.setText("裙");
        // The IME search action submits; the results screen shows the keyword as well as the goods
        // that match it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MerchantCategoryActivity result = Screens.next(search, MerchantCategoryActivity.class);
        GridView goods = (GridView) ((PullToRefreshBase<?>) result.findViewById(R.id.gv_allshop)).getRefreshableView();
        shows(goods, R.id.shopname, Arrays.asList("碎花雪纺连衣裙"));
        assertTrue(Screens.texts(result).contains("裙"));
    }

    @Test
    public void storeCategoriesLeadToTheirGoods() throws Exception {
        BusinessHomeActivity home = open("s3", "衣尚服饰");
        home.findViewById(R.id.ib_category).performClick();
        BusinessCategoryActivity categories = Screens.next(home, BusinessCategoryActivity.class);
        ListView groups = (ListView) categories.findViewById(R.id.lv_category);
        shows(groups, R.id.tv_category_name1, Arrays.asList("女装", "男装"));
        // getView builds the first group's row off screen, only to reach its nested grid of
        // subcategories.
        GridView women = (GridView) data(groups).getView(0, null, groups).findViewById(R.id.gv_category);
        assertEquals(Arrays.asList("连衣裙", "裤装"), column(women, R.id.tv_category_name2));
        // Clicking the second subcategory opens a goods list for it.
        data(women).getView(1, null, women).findViewById(R.id.tv_category_name2).performClick();

        MerchantCategoryActivity category = Screens.next(categories, MerchantCategoryActivity.class);
        assertTrue(Screens.texts(category).contains("裤装"));
        GridView goods = (GridView) ((PullToRefreshBase<?>) category.findViewById(R.id.gv_allshop)).getRefreshableView();
        shows(goods, R.id.shopname, Arrays.asList("高腰直筒牛仔裤"));
        tap(goods, 0);
        assertEquals("p7", Screens.started(category, ShopDetailActivity.class).getStringExtra("shopid"));
    }

    @Test
    public void storeHomeWhoseDetailsFailedSaysSoAndIgnoresTheAddress() throws Exception {
        // With store/details failing, the screen must toast, and a click on the address then
        // starts no activity at all.
        Screens.whileFailing("store/details", new Callable<Void>() {
            public Void call() throws Exception {
                BusinessHomeActivity home = build("s3").get();
                toast("网络不稳定，请稍后重试！");
                home.findViewById(R.id.tv_addr).performClick();
                assertNull(shadowOf(home).getNextStartedActivity());
                return null;
            }
        });
    }

    @Test
    public void leavingTheStoreBeforeItsActivitiesAnswerStopsItsBannerAndStaysQuiet() throws Exception {
        // build rather than open, so the test holds the controller and can drive pause, stop and
        // destroy itself.
        final ActivityController<BusinessHomeActivity> home = build("s3");
        Screens.waitForText(home.get(), "衣尚服饰");
        // Clears earlier toasts so the final count covers only what happens after leaving.
        ShadowToast.reset();
        Screens.whileFailing("store/getActivity", new Callable<Void>() {
            public Void call() throws Exception {
                // The test relies on the server not answering while this lock is held, so the
                // tab's request is sent before destroy but its failing reply arrives only after
                // it.
                synchronized (server()) {
                    home.get().findViewById(R.id.rb_huodong).performClick();
                    // Idling runs the work the click posted, so the request is really sent before
                    // destroy.
                    ShadowLooper.idleMainLooper();
                    home.pause().stop().destroy();
                }
                // After the lock is released, untilQuiet waits for the pending reply to be
                // handled.
                Screens.untilQuiet();
                return null;
            }
        });
        // Advancing the main looper ten seconds runs any delayed work; none of it may toast, and a
        // next scheduled time of zero means nothing, a banner flip included, stays queued.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void anotherSortEmptiesTheShownGoodsUntilItsReplyComes() throws Exception {
        BusinessHomeActivity home = open("s3", "衣尚服饰");
        home.findViewById(R.id.rb_all).performClick();
        GridView all = (GridView) ((PullToRefreshBase<?>) view(home, R.id.gv_allshop)).getRefreshableView();
        shows(all, R.id.shopname, Arrays.asList("碎花雪纺连衣裙", "男士纯棉短袖T恤", "高腰直筒牛仔裤"));
        // While the server is held, switching the sort must clear the grid within 100 ms rather
        // than keep the old order; the new order shows only once the lock is released.
        synchronized (server()) {
            home.findViewById(R.id.rb_xiaoliang).performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(0, all.getChildCount());
        }
        shows(all, R.id.shopname, Arrays.asList("男士纯棉短袖T恤", "碎花雪纺连衣裙", "高腰直筒牛仔裤"));
    }

    @Test
    public void activityGoodsSayWhenTheyCannotLoad() throws Exception {
        Screens.whileFailing("activity/getlist", new Callable<Void>() {
            public Void call() throws Exception {
                // The detail screen asks for its goods during setup, so building it alone triggers
                // the failing call.
                Robolectric.buildActivity(HuodongDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                        HuodongDetailActivity.class).putExtra("activityId", "act2")).setup();
                toast("网络不稳定，请稍后重试！");
                return null;
            }
        });
    }

    @Test
    public void aCategorysNextPageThatFailedIsAskedForAgain() throws Exception {
        // 25 products for a store id of their own give a first page of 20 and need a second page.
        List<String> ids = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        for (int n = 1; n <= 25; n++) {
            // Zero-padding keeps the names in text order as they are numbered, e.g. 09 before 10.
            names.add(String.format("分页商品%02d", n));
            ids.add(add("products", new JSONObject().put("id", "pg" + n).put("storeId", "pg").put("name", names.get(n - 1))
                    .put("image", "http://images.example/pg.png").put("price", "9.90")).getString("id"));
        }
        // finally removes the added products even when an assert fails, so other tests see the
        // products table as before.
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantCategoryActivity.class).putExtra("storeid", "pg");
            final PullToRefreshBase<?> grid = (PullToRefreshBase<?>) Robolectric.buildActivity(MerchantCategoryActivity.class, intent)
                    .setup().get().findViewById(R.id.gv_allshop);
            GridView goods = (GridView) grid.getRefreshableView();
            // Only the first 20 show before pulling up.
            shows(goods, R.id.shopname, names.subList(0, 20));
            // The failing next page toasts. The retry below must ask for that same page again, so
            // all 25 names show in order with none skipped or doubled.
            Screens.whileFailing("store/getMerchandiseList", new Callable<Void>() {
                public Void call() throws Exception {
                    pullUp(grid);
                    toast("网络不稳定，请稍后重试！");
                    return null;
                }
            });
            pullUp(grid);
            shows(goods, R.id.shopname, names);
        } finally {
            remove("products", ids);
        }
    }
}
