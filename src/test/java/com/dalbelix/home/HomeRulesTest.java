/*
 * Checks edge rules of the home, product, news, city and search screens against the in-process
 * backend, with the login set through Home.signIn. Several tests change shared backend state
 * before running: they add grid items or a hot word, remove a field, or swap a route for one that
 * answers empty or waits on a latch. Those tests put the state back in a finally block so later
 * tests see the seeded data. Others drive an activity's lifecycle through an ActivityController,
 * by recreating it or taking it through pause, stop and destroy, to check what survives and what
 * is released.
 */
package com.dalbelix.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.home.LocationCityActivity;
import com.dalbelix.activity.home.NewsActivity;
import com.dalbelix.activity.home.NewsSearchActivity;
import com.dalbelix.activity.home.SearchResultActivity;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.activity.main.MainActivity;
import com.dalteza.adapter.BasePageAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the home and product screens rest on: logins, grid pages, stock, hot cities. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void visitorsAreAskedToLogInBeforeRepliesAndLikes() throws Exception {
        // As a visitor, both reply and like on a comment must show a dialog instead of starting a
        // screen.
        Home.signIn(null);
        ShopDetailActivity detail = ProductTest.detailOf("p1");
        detail.findViewById(R.id.comment).performClick();
        Screens.waitForText(detail, "酱香浓郁，面很筋道，分量也足。");
        // The comment list lives in whichever fragment is now shown, reached through its
        // pull-to-refresh wrapper.
        ListView comments = Home.inner(Home.shown(detail).findViewById(R.id.pulllistview));
        Home.row(comments, 0).findViewById(R.id.huifu).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Dismissing this dialog makes the next getLatestDialog check refer to the one the like
        // opens.
        ShadowDialog.getLatestDialog().dismiss();
        Home.row(comments, 0).findViewById(R.id.zanpic1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void functionAndHotGridsShowEightItemsAPage() throws Exception {
        // Adds four items to each grid table. The finally block trims both back by removing at the
        // first added index until the old length returns.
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
            // The hot grid holds only classifies whose hot field is true, so its expected count
            // comes from a filtered query rather than the table length.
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
        // Eight items fill a page, so (count + 7) / 8 rounds up. With 12 items, 19 / 8 gives 2
        // pages: the first is full with 8 and the last holds 12 - 8 = 4.
        assertEquals((count + 7) / 8, pages.getCount());
        assertEquals(8, ((GridView) pages.newView(0).findViewById(R.id.function_gridview)).getAdapter().getCount());
        // The last page must hold exactly the remainder and end with the last item added.
        GridView grid = (GridView) pages.newView(pages.getCount() - 1).findViewById(R.id.function_gridview);
        assertEquals(count - 8 * (pages.getCount() - 1), grid.getAdapter().getCount());
        assertEquals(last, Home.text(Home.row(grid, grid.getAdapter().getCount() - 1), R.id.gridviewtxt));
    }

    @Test
    public void aSpecAndEnoughStockAreNeededToBuy() throws Exception {
        // The spec window's confirm button is tried three times: with no size chosen, with a spec
        // whose stock reads zero, and with a quantity raised five times on another spec. None of
        // the three may start the next screen.
        Home.signIn("1");
        ShopDetailActivity detail = ProductTest.detailOf("p5");
        Screens.waitForText(detail, "碎花雪纺连衣裙");
        detail.findViewById(R.id.buy).performClick();
        // The buy button opens a popup window, whose content view is reached through the
        // application shadow.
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
        // Adds a hot word shared by several city names. The finally block removes it and clears
        // the chosen location.
        words.put(new JSONObject().put("id", "hx").put("type", "city").put("name", "南"));
        try {
            final int[] told = {0};
            // The receiver counts broadcasts on the city screen's action. Tapping the word must
            // send exactly one and set one chosen city.
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    told[0]++;
                }
            }, new IntentFilter(LocationCityActivity.ACTION));
            GridView hot = (GridView) Robolectric.buildActivity(LocationCityActivity.class).setup().get().findViewById(R.id.gv);
            // Waits until the grid shows every city-type hot word. The word added above is last,
            // and the next line taps it.
            Home.rows(hot, Home.where("hotSearch", "type", "city").size());
            Home.tap(hot, hot.getAdapter().getCount() - 1);
            assertEquals(1, told[0]);
            assertEquals("济南市", MyApplication.choicelocation.getCity());
        } finally {
            MyApplication.choicelocation = null;
            words.remove(words.length() - 1);
        }
    }

    @Test
    public void newsWithTwoCategoriesSwitchesBetweenThem() throws Exception {
        JSONArray types = Home.server().state.getJSONArray("newsTypes");
        // With the last category removed, the remaining categories include a second tab that must
        // load its own list of four items. The removed entry is put back afterwards.
        Object last = types.remove(types.length() - 1);
        try {
            Home.signIn("1");
            NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
            Screens.waitForText(news, "优惠");
            ListView list = Home.inner(news.findViewById(R.id.pulllistview));
            ((RadioGroup) news.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
            Home.rows(list, 4);
            assertEquals("首逛新店入驻，全场满100减20", Home.column(list, R.id.picright_title).get(0));
        } finally {
            types.put(last);
        }
    }

    @Test
    public void confirmingTheSpecWindowBeforeTheProductLoadsDoesNothing() throws Exception {
        Home.signIn("1");
        final ShopDetailActivity[] detail = new ShopDetailActivity[1];
        // The detail screen is opened inside Screens.whileFailing for the product info path and
        // left to go quiet. The spec window below is therefore confirmed with no product data, and
        // no screen may start.
        Screens.whileFailing("buyerMerchandise/loadMerchandiseInfo", () -> {
            detail[0] = ProductTest.detailOf("p1");
            Screens.untilQuiet();
            return null;
        });
        detail[0].findViewById(R.id.addshops).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.loging).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(detail[0]).getNextStartedActivity());
    }

    @Test
    public void anEmptyIndexReplyLeavesTheHomePageToThePullDown() throws Exception {
        BackendServer server = Home.server();
        // route returns the handler it replaces, and the finally block puts that handler back. The
        // empty answer only covers the main screen's first load.
        BackendServer.Route index = server.route("buyerIndex/index", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                return BackendServer.ok("");
            }
        });
        MainActivity main;
        try {
            Home.signIn(null);
            main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
            Screens.untilQuiet();
        } finally {
            server.route("buyerIndex/index", index);
        }
        // The pull-down runs with the real route restored and must fill the home headline.
        Home.pull((PullToRefreshBase<?>) main.findViewById(R.id.scrollview_count), false);
        Screens.until(() -> Home.text(main.getWindow().getDecorView(), R.id.titleone).equals("首逛新店入驻，全场满100减20"));
    }

    @Test
    public void theMyTabShowsAProfileWithoutALevel() throws Exception {
        JSONObject user = Home.server().find("users", "3");
        // Removes the user's level for this test only. The finally block puts the old value back.
        Object level = user.remove("buyerLevel");
        try {
            Home.signIn("3");
            MainActivity main = Home.main();
            main.findViewById(R.id.my).performClick();
            Screens.waitForText(main, "张晓雨");
        } finally {
            user.put("buyerLevel", level);
        }
    }

    @Test
    public void theTabsShowOnePageAfterTheMainScreenIsRecreated() throws Exception {
        Home.signIn("1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Screens.waitForText(controller.get(), "老北京炸酱面");
        // recreate rebuilds the activity from its saved state. After switching to the My tab, the
        // home text must be gone, so no second home page stays visible.
        final MainActivity main = controller.recreate().get();
        Screens.waitForText(main, "老北京炸酱面");
        main.findViewById(R.id.my).performClick();
        Screens.until(() -> !Screens.texts(main).contains("老北京炸酱面"));
    }

    @Test
    public void leavingBeforeTheProfileArrivesKeepsTheLogin() throws Exception {
        Home.signIn("1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Screens.waitForText(controller.get(), "老北京炸酱面");
        final CountDownLatch left = new CountDownLatch(1);
        BackendServer server = Home.server();
        final BackendServer.Route[] profile = new BackendServer.Route[1];
        // The wrapper holds the profile answer until the latch opens, then hands over to the
        // replaced handler, which profile[0] holds once route returns. await gives up after five
        // seconds and answers anyway.
        profile[0] = server.route("user/loadAppUserInfo", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                try {
                    left.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return profile[0].answer(server, params);
            }
        });
        // The profile now carries a new signature. It must reach the stored login even though the
        // screen that asked for it is destroyed first.
        server.find("users", "1").put("autograph", "周末去逛街");
        try {
            controller.get().findViewById(R.id.my).performClick();
            ShadowLooper.idleMainLooper();
            // Destroying before counting down the latch makes the answer arrive after the screen
            // is gone.
            controller.pause().stop().destroy();
            left.countDown();
            Screens.untilQuiet();
            assertEquals("周末去逛街", MyApplication.getmLogingBean().autograph);
        } finally {
            // Restores the replaced route and the seeded signature so later tests see the original
            // user.
            server.route("user/loadAppUserInfo", profile[0]);
            server.find("users", "1").put("autograph", "爱逛街的吃货一枚");
        }
    }

    @Test
    public void theLocatedCityWaitsForTheLocation() throws Exception {
        Home.signIn("1");
        // The screen is only created, not started or resumed. Tapping the located city must then
        // leave it open.
        LocationCityActivity city = Robolectric.buildActivity(LocationCityActivity.class).create().get();
        city.findViewById(R.id.tv_default_city).performClick();
        assertFalse(city.isFinishing());
    }

    @Test
    public void closedSearchResultsStopListeningForTheSortOrder() throws Exception {
        Home.signIn(null);
        ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("name", "苹果")).setup();
        Screens.waitForText(controller.get(), "烟台红富士苹果 5斤装");
        controller.pause().stop().destroy();
        // After destroy, no receiver may remain registered for the sort-order action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("changeinfoprice")).isEmpty());
    }

    @Test
    public void aFailedNewsSearchLeavesNoOldResults() throws Exception {
        Home.signIn("1");
        final NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
        final EditText box = (EditText) search.findViewById(R.id.seacontent);
        box.setText("红包");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitForText(search, "邀请好友注册，双方各得10元红包");
        // The repeated search is run with the search path failing. The earlier results must
        // disappear from the screen rather than stay in place.
        Screens.whileFailing("classify/search", () -> {
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Screens.until(() -> !Screens.texts(search).contains("邀请好友注册，双方各得10元红包"));
            return null;
        });
    }
}
