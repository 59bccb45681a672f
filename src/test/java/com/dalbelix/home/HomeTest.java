/*
 * Robolectric tests drive the home page's screens end to end: each test signs in through Home,
 * reaches an activity by clicks or builds it directly, then checks the started intents, the texts
 * the adapters show, and the JSON state of the test server reached through Home.server(). Content
 * arrives asynchronously, so checks after a click first wait through Screens.until or
 * Screens.waitForText, or count rows with Home.rows. Tests that touch shared state undo it: the
 * city test clears MyApplication.choicelocation, the search test removes the products it appended
 * in a finally block, and both search tests delete their history file first so the history starts
 * empty.
 */
package com.dalbelix.home;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.home.ErweimaActivity;
import com.dalbelix.activity.home.LocationCityActivity;
import com.dalbelix.activity.home.NewsActivity;
import com.dalbelix.activity.home.NewsDetaliActivity;
import com.dalbelix.activity.home.NewsSearchActivity;
import com.dalbelix.activity.home.SearchActivity;
import com.dalbelix.activity.home.SearchResultActivity;
import com.dalbelix.activity.home.ShopDetailActivity;
import com.dalbelix.activity.home.ShopclassfiyActivity;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.activity.merchants.BusinessHomeActivity;
import com.dalbelix.activity.merchants.HuodongDetailActivity;
import com.dalbelix.activity.merchants.MerchantActivity;
import com.dalbelix.bean.CityBean;
import com.dalteza.adapter.BasePageAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home page, choosing a city, searching products, the categories and the news. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homePageShowsTheIndexAndLeadsToItsScreens() throws Exception {
        Home.signIn(null);
        MainActivity main = Home.main();
        // The title is checked before any click, so the later steps run only once the index data
        // has filled the main screen.
        assertEquals("首逛新店入驻，全场满100减20", Home.text(main.getWindow().getDecorView(), R.id.titleone));
        // The pager's adapter is used directly: newView(0) builds the page for position 0, so its
        // click handler can be run without swiping the pager.
        BasePageAdapter<?> banners = pages(main, R.id.guanggao);
        banners.newView(0).findViewById(R.id.pic).performClick();
        // The first banner carries an activity id and opens the activity detail screen; the second
        // carries a web address, passed to ErweimaActivity as "muri".
        assertEquals("act1", Screens.started(main, HuodongDetailActivity.class).getStringExtra("activityId"));
        banners.newView(1).findViewById(R.id.pic).performClick();
        assertEquals("http://images.example/newstore.html", Screens.started(main, ErweimaActivity.class).getStringExtra("muri"));
        GridView functions = (GridView) pages(main, R.id.function).newView(0).findViewById(R.id.function_gridview);
        assertEquals("首逛专营", Home.column(functions, R.id.gridviewtxt).get(0));
        // Item 1 of the first function page has to open MerchantActivity; Screens.started is
        // called only for its check that this screen was started.
        Home.row(functions, 1).findViewById(R.id.countlin).performClick();
        Screens.started(main, MerchantActivity.class);
        GridView hot = (GridView) pages(main, R.id.hotduction).newView(0).findViewById(R.id.function_gridview);
        Home.row(hot, 0).findViewById(R.id.countlin).performClick();
        // A hot category item passes its category id to the results screen as "fenleiid".
        assertEquals("c1", Screens.started(main, SearchResultActivity.class).getStringExtra("fenleiid"));
        Home.row((GridView) main.findViewById(R.id.pinpai), 0).findViewById(R.id.pic).performClick();
        assertEquals("s6", Screens.started(main, BusinessHomeActivity.class).getStringExtra("storeid"));

        GridView likes = (GridView) main.findViewById(R.id.youlike_gride);
        PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) main.findViewById(R.id.scrollview_count);
        // The like grid starts with 10 items; pull(scroll, true) adds the next page, so 10 rows
        // become 13, and pull(scroll, false) brings the grid back to 10.
        assertEquals(10, likes.getAdapter().getCount());
        Home.pull(scroll, true);
        Home.rows(likes, 13);
        assertEquals("￥38.00", Home.text(Home.row(likes, 12), R.id.shopprice));
        Home.tap(likes, 12);
        assertEquals("p13", Screens.started(main, ShopDetailActivity.class).getStringExtra("shopid"));
        Home.pull(scroll, false);
        Home.rows(likes, 10);
        // Advancing the main looper by 11 and then 10 seconds lets the timed headline change
        // twice, so each wait sees a different headline text.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        Screens.waitForText(main, "会员积分可以抵现金啦，快来看看怎么用");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Screens.waitForText(main, "邀请好友注册，双方各得10元红包");
    }

    /**
     * Returns the adapter of the ViewPager with the given id, cast to BasePageAdapter; a pager
     * holding another adapter type would throw ClassCastException here.
     */
    static BasePageAdapter<?> pages(MainActivity main, int pager) {
        return (BasePageAdapter<?>) ((ViewPager) main.findViewById(pager)).getAdapter();
    }

    @Test
    public void choosingACityTellsTheHomePage() throws Exception {
        Home.signIn(null);
        MainActivity main = Home.main();
        // Before login, tapping the address shows the login prompt toast instead of opening the
        // city picker; only the second tap, after Screens.logIn, opens it.
        main.findViewById(R.id.address).performClick();
        Home.toast("亲，请先登录！");
        Screens.logIn(main, "13800138000", "123456");
        main.findViewById(R.id.address).performClick();
        final LocationCityActivity city = Screens.next(main, LocationCityActivity.class);
        // The default city label is filled asynchronously, so the test polls until it shows the
        // expected city.
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return Home.text(city.getWindow().getDecorView(), R.id.tv_default_city).equals("北京市");
            }
        });
        GridView hot = (GridView) city.findViewById(R.id.gv);
        Home.rows(hot, 6);
        ListView list = (ListView) city.findViewById(R.id.refreshlist);
        assertEquals("北京市", ((CityBean) list.getAdapter().getItem(0)).getCityName());
        View bar = city.findViewById(R.id.sidrbar);
        // A touch at 18.5/27 of the bar's height lands in the middle of slot 18 (counting from 0)
        // if the bar is split into 27 equal slots; the list must then scroll so its first visible
        // city sorts under "S".
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 18.5f / 27, 0));
        // The list's scroll runs through the main looper, so it is idled before the first visible
        // position is read.
        ShadowLooper.idleMainLooper();
        assertEquals("S", ((CityBean) list.getAdapter().getItem(list.getFirstVisiblePosition())).getSortLetters());
        ((EditText) city.findViewById(R.id.seacontent)).setText("州");
        List<String> found = Home.column((ListView) city.findViewById(R.id.lv_search), android.R.id.text1);
        // Typing a character filters the search list by name: a city containing it is listed and
        // one without it is not.
        assertTrue(found.contains("杭州市") && !found.contains("北京市"));
        Home.tap(hot, 1);
        // Tapping a hot city finishes the picker and stores the choice in
        // MyApplication.choicelocation, which the main screen's address label then shows.
        assertTrue(city.isFinishing());
        assertEquals("上海市", MyApplication.choicelocation.getCity());
        assertEquals("上海市", ((TextView) main.findViewById(R.id.address)).getText().toString());
        // The choice is static, so it is reset here to keep it from leaking into later tests.
        MyApplication.choicelocation = null;
    }

    @Test
    public void searchShowsSortedPagedResultsAndKeepsTheHistory() throws Exception {
        Home.signIn(null);
        // Deleting the "shop_search" file empties the stored history, so the history checked later
        // holds only this test's query.
        RuntimeEnvironment.getApplication().deleteFile("shop_search");
        MainActivity main = Home.main();
        main.findViewById(R.id.seacontent).performClick();
        SearchActivity search = Screens.next(main, SearchActivity.class);
        Screens.waitForText(search, "连衣裙");
        EditText box = (EditText) search.findViewById(R.id.seacontent);
        box.setText("苹果");
        // IME_ACTION_SEARCH plays the keyboard's search key, which opens the results screen.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity result = Screens.next(search, SearchResultActivity.class);
        // waitFor compares the whole column in order, so each check proves both the number of
        // results and their sort order.
        waitFor(result, R.id.shopname, "烟台红富士苹果 5斤装", "阿克苏冰糖心苹果 10斤装");
        // Each sort tab is clicked twice: for price the first click gives ascending order and the
        // second descending, and the sales tab does the same; "zonghe" restores the first order
        // and "store" lists shops instead.
        result.findViewById(R.id.price).performClick();
        waitFor(result, R.id.shopprice, "￥39.90", "￥59.90");
        result.findViewById(R.id.price).performClick();
        waitFor(result, R.id.shopprice, "￥59.90", "￥39.90");
        result.findViewById(R.id.xiaoliang).performClick();
        waitFor(result, R.id.xiaoliang, "销量141", "销量520");
        result.findViewById(R.id.xiaoliang).performClick();
        waitFor(result, R.id.xiaoliang, "销量520", "销量141");
        result.findViewById(R.id.zonghe).performClick();
        waitFor(result, R.id.shopname, "烟台红富士苹果 5斤装", "阿克苏冰糖心苹果 10斤装");
        result.findViewById(R.id.store).performClick();
        waitFor(result, R.id.shop_name, "鲜果优选超市", "首逛自营旗舰店");

        // A new SearchActivity built from the same intent reads the history back, proving the
        // query was saved, not only kept in memory.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, search.getIntent()).setup().get();
        ListView history = (ListView) again.findViewById(R.id.search_history);
        assertEquals(Arrays.asList("苹果", "清楚搜索记录"), Home.column(history, R.id.title));
        // The last history row is the clear row; clicking it empties both the list and the
        // "shop_search" file, shown by available() being 0.
        Home.row(history, 1).findViewById(R.id.clear_history).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(0, again.openFileInput("shop_search").available());

        JSONArray products = Home.server().state.getJSONArray("products");
        int before = products.length();
        // Eleven matching products are appended straight to the server state: with 10 rows on the
        // first page, pulling up must load exactly one more.
        for (int i = 1; i <= 11; i++) {
            products.put(new JSONObject().put("id", "sock" + i).put("storeId", "s3").put("classifyId", "c2").put("name", "羊毛袜 " + i)
                    .put("price", "19.00").put("image", "").put("specs", new JSONArray()));
        }
        try {
            SearchResultActivity socks = Robolectric.buildActivity(SearchResultActivity.class,
                    result.getIntent().putExtra("name", "羊毛袜")).setup().get();
            View pull = Home.shown(socks).findViewById(R.id.pulllistview);
            Home.rows(Home.<GridView>inner(pull), 10);
            Home.pull((PullToRefreshBase<?>) pull, true);
            Home.rows(Home.<GridView>inner(pull), 11);
        } finally {
            // Items are removed at index before until the original length is back, so the server's
            // product list is restored even if an assertion above fails.
            while (products.length() > before) {
                products.remove(before);
            }
        }
    }

    @Test
    public void categoriesLeadToTheirProducts() throws Exception {
        Home.signIn(null);
        MainActivity main = Home.main();
        main.findViewById(R.id.more_hot).performClick();
        ShopclassfiyActivity classify = Screens.next(main, ShopclassfiyActivity.class);
        ListView industries = (ListView) classify.findViewById(R.id.fenleilist);
        // The industry list has four rows, and the grid shows only the categories of the chosen
        // industry: one category for the first industry and two after tapping the second.
        Home.rows(industries, 4);
        assertEquals(Arrays.asList("美食", "服装", "超市", "丽人"), Home.column(industries, R.id.contenttitle));
        GridView grid = Home.inner(classify.findViewById(R.id.pulllistview));
        assertEquals(Arrays.asList("美食"), Home.column(grid, R.id.gridviewtxt));
        Home.tap(industries, 1);
        Home.rows(grid, 2);
        assertEquals(Arrays.asList("女装", "男装"), Home.column(grid, R.id.gridviewtxt));
        // Tapping a category opens the results screen for it.
        Home.tap(grid, 0);
        SearchResultActivity result = Screens.next(classify, SearchResultActivity.class);
        waitFor(result, R.id.shopname, "碎花雪纺连衣裙", "高腰直筒牛仔裤");
    }

    /** Waits until the results the activity shows have these texts in the TextView with the id. */
    static void waitFor(final SearchResultActivity result, final int id, final String... expected) throws Exception {
        // The list is looked up afresh through Home.shown on every poll rather than captured once,
        // so the check always reads whatever view is shown at that moment.
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                AdapterView<?> list = Home.inner(Home.shown(result).findViewById(R.id.pulllistview));
                return Home.column(list, id).equals(Arrays.asList(expected));
            }
        });
    }

    @Test
    public void newsPagesByCategoryAndOpensAnItem() throws Exception {
        Home.signIn(null);
        MainActivity main = Home.main();
        // Like the address, the news entry shows the login prompt until Screens.logIn has run.
        main.findViewById(R.id.news_on).performClick();
        Home.toast("亲，请先登录！");
        Screens.logIn(main, "13800138000", "123456");
        main.findViewById(R.id.news_on).performClick();
        NewsActivity news = Screens.next(main, NewsActivity.class);
        Screens.waitForText(news, "生活");
        ListView list = Home.inner(news.findViewById(R.id.pulllistview));
        // News pages hold 10 rows; pulling up adds the 11th, whose title is checked at index 10.
        Home.rows(list, 10);
        Home.pull((PullToRefreshBase<?>) news.findViewById(R.id.pulllistview), true);
        Home.rows(list, 11);
        assertEquals("什刹海荷花市场开市", Home.column(list, R.id.nopic_title).get(10));

        ((RadioGroup) news.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
        Home.rows(list, 4);
        assertEquals("首逛新店入驻，全场满100减20", Home.column(list, R.id.picright_title).get(0));
        // The server's like count is read before and after the click: one click adds exactly one
        // like and the new count is shown; a second click only shows the already-liked toast.
        int likes = Home.server().find("news", "n1").getJSONArray("likes").length();
        Home.row(list, 0).findViewById(R.id.picright_zan).performClick();
        Home.toast("新闻点赞成功！");
        assertEquals(likes + 1, Home.server().find("news", "n1").getJSONArray("likes").length());
        Screens.waitForText(news, String.valueOf(likes + 1));
        Home.row(list, 0).findViewById(R.id.picright_zan).performClick();
        Home.toast("您已经赞过了");

        // Opening an item must raise its server view count by one, and the detail screen shows the
        // new count.
        int views = Home.server().find("news", "n1").getInt("views");
        Home.row(list, 0).findViewById(R.id.picrightlin).performClick();
        NewsDetaliActivity detail = Screens.next(news, NewsDetaliActivity.class);
        Screens.waitForText(detail, "首逛新店入驻，全场满100减20");
        Screens.waitForText(detail, "阅读 " + (views + 1));
    }

    @Test
    public void newsSearchShowsHotWordsAndSearchesFromTheHistory() throws Exception {
        Home.signIn("1");
        // Deleting "news_search" starts the news search with an empty history.
        RuntimeEnvironment.getApplication().deleteFile("news_search");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        news.findViewById(R.id.seacontent).performClick();
        NewsSearchActivity search = Screens.next(news, NewsSearchActivity.class);
        Screens.waitForText(search, "美食节");
        EditText box = (EditText) search.findViewById(R.id.seacontent);
        box.setText("红包");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_search);
        Home.rows(found, 1);
        assertEquals("邀请好友注册，双方各得10元红包", Home.column(found, R.id.tv_title).get(0));

        NewsSearchActivity again = Robolectric.buildActivity(NewsSearchActivity.class, search.getIntent()).setup().get();
        ListView history = (ListView) again.findViewById(R.id.search_history);
        // The rebuilt screen reads back the saved query, followed by the clear row.
        assertEquals(Arrays.asList("红包", "清楚搜索记录"), Home.column(history, R.id.title));
        box = (EditText) again.findViewById(R.id.seacontent);
        box.setText("美食");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        found = (ListView) again.findViewById(R.id.lv_search);
        Screens.waitForText(again, "南锣鼓巷美食节本周六开幕");
        // The newest query is put first, so "美食" comes before "红包" and the clear row stays last.
        assertEquals(Arrays.asList("美食", "红包", "清楚搜索记录"), Home.column(history, R.id.title));
        // Tapping a history word puts it in the box and searches again, giving one result whose
        // tap opens the detail with "newsid" n5.
        Home.tap(history, 1);
        Home.rows(found, 1);
        assertEquals("红包", box.getText().toString());
        Home.tap(found, 0);
        assertEquals("n5", Screens.started(again, NewsDetaliActivity.class).getStringExtra("newsid"));
    }
}
