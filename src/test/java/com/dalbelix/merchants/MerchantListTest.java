/*
 * Checks the store lists on the merchants tab and in MerchantActivity, the store search and the
 * map of nearby stores. The backend holds Beijing stores, and setUp adds 22 Hangzhou stores. Each
 * test picks a city through MyApplication's current or chosen location. It drives the list with
 * the Merchants helpers: choose for a filter popup, pullUp for the next page and shows to wait for
 * rows. It then reads the store id the next screen is started with. setUp and tearDown add and
 * remove the same rows and reset to Beijing with no chosen city.
 */
package com.dalbelix.merchants;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.home.LocationCityActivity;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.activity.main.MerchantFragment;
import com.dalbelix.activity.merchants.BusinessHomeActivity;
import com.dalbelix.activity.merchants.MerchantActivity;
import com.dalbelix.activity.merchants.MerchantMapActivity;
import com.dalbelix.activity.merchants.MerchantSearchActivity;
import com.dalbelix.bean.MerchantMapBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.dalbelix.merchants.Merchants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Store lists (merchants tab, MerchantActivity), store search and the stores on the map. */
@RunWith(RobolectricTestRunner.class)
public class MerchantListTest {
    /**
     * Ids of the stores setUp adds, so tearDown removes exactly those rows from the backend's
     * stores table.
     */
    private final List<String> ids = new ArrayList<String>();

    /** 22 stores in Hangzhou: odd ones in 西湖区, even ones in 上城区; 1-12 美食, the rest 服装; the score grows with the number. */
    @Before
    public void setUp() throws Exception {
        // Starts as a visitor in Beijing with no chosen city; the Hangzhou stores appear only
        // where a test moves the location there.
        inBeijing();
        signIn(null);
        add("areas", new JSONObject().put("id", "hz1").put("city", "杭州市").put("name", "西湖区"));
        add("areas", new JSONObject().put("id", "hz2").put("city", "杭州市").put("name", "上城区"));
        for (int n = 1; n <= 22; n++) {
            // Store n is in area hz1 when odd and hz2 when even, and in industry i1 for 1 to 12
            // and i2 after. Its latitude is 30.27 + n/1000 (store 5 at 30.275), its score n/10 and
            // its per-capita n, so store 22 scores highest and costs most.
            ids.add(add("stores", new JSONObject().put("id", "hz" + n).put("name", name(n)).put("industryId", n <= 12 ? "i1" : "i2")
                    .put("areaId", n % 2 == 1 ? "hz1" : "hz2").put("city", "杭州市").put("address", "杭州" + n + "号")
                    .put("lat", 30.27 + n / 1000.0).put("lng", 120.15).put("score", n / 10.0).put("perCapita", n)
                    .put("image", "http://images.example/hz.png")).getString("id"));
        }
    }

    @After
    public void tearDown() throws Exception {
        // Removes the rows by id and resets the location, so a test that moved to Hangzhou or
        // cleared the location leaves nothing for the next.
        remove("stores", ids);
        remove("areas", Arrays.asList("hz1", "hz2"));
        inBeijing();
    }

    private static String name(int n) {
        // Zero-pads to two digits: name(3) ends in 03 and name(21) in 21, so a search for 测试店2
        // matches only 20, 21 and 22, not 02 or 12.
        return String.format("杭州测试店%02d", n);
    }

    private static List<String> names(int... numbers) {
        List<String> names = new ArrayList<String>();
        for (int n : numbers) {
            names.add(name(n));
        }
        return names;
    }

    private static int[] range(int from, int to) {
        // Both ends are included: range(1, 20) gives 20 numbers, 1 to 20.
        int[] numbers = new int[to - from + 1];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = from + i;
        }
        return numbers;
    }

    @Test
    public void merchantsTabFollowsTheCityPagesAndReloadsOnEachChoice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.merchants).performClick();
        // The tab first lists the Beijing stores of the default location.
        Screens.waitForText(main, "老北京炸酱面馆");
        View tab = merchantsTab(main);
        PullToRefreshListView stores = (PullToRefreshListView) tab.findViewById(R.id.lv_merchant);

        // 在杭州定位到的城市（定位替身按这几个系统属性给位置），在选城市页点它
        System.setProperty("location.lat", "30.274084");
        System.setProperty("location.lng", "120.15507");
        System.setProperty("location.city", "杭州市");
        try {
            LocationCityActivity city = Robolectric.buildActivity(LocationCityActivity.class, new Intent(main, LocationCityActivity.class)).setup().get();
            Screens.waitForText(city, "杭州市");
            city.findViewById(R.id.tv_default_city).performClick();
        } finally {
            // Cleared in finally so later tests do not locate in Hangzhou even if this one fails.
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
            System.clearProperty("location.city");
        }
        // Choosing the city must reload the tab with a first page of 20 Hangzhou stores in id
        // order; the pull-up adds 21 and 22.
        shows(stores.getRefreshableView(), R.id.tv_merchant_name, names(range(1, 20)));
        pullUp(stores);
        shows(stores.getRefreshableView(), R.id.tv_merchant_name, names(range(1, 22)));

        choose(tab.findViewById(R.id.tv_category), "美食");
        // 美食 keeps stores 1 to 12, the ones in industry i1.
        shows(stores.getRefreshableView(), R.id.tv_merchant_name, names(range(1, 12)));
        choose(tab.findViewById(R.id.tv_city), "西湖区");
        // The area filter stacks on the industry: the odd stores among 1 to 12.
        shows(stores.getRefreshableView(), R.id.tv_merchant_name, names(1, 3, 5, 7, 9, 11));
        choose(tab.findViewById(R.id.tv_sort), "好评优先");
        // Scores are n/10, so 好评优先 reverses the six, with 11 (1.1) first and 1 (0.1) last; the
        // area label must survive the re-sort.
        shows(stores.getRefreshableView(), R.id.tv_merchant_name, names(11, 9, 7, 5, 3, 1));
        assertEquals("西湖区", ((TextView) tab.findViewById(R.id.tv_city)).getText().toString());

        tap(stores.getRefreshableView(), 0);
        // Row 0 after the sort is store 11, so hz11 must be the id passed on.
        assertEquals("hz11", Screens.started(main, BusinessHomeActivity.class).getStringExtra("storeid"));
    }

    @Test
    public void storeListFromTheHomeGridFiltersAndSorts() throws Exception {
        // Opened as the home grid opens it, with industry i1 and its name; only the two Beijing i1
        // stores may show, and the name must appear on screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantActivity.class).putExtra("industryId", "i1").putExtra("industryName", "美食");
        MerchantActivity list = Robolectric.buildActivity(MerchantActivity.class, intent).setup().get();
        ListView stores = ((PullToRefreshListView) list.findViewById(R.id.lv_merchant)).getRefreshableView();
        shows(stores, R.id.tv_merchant_name, Arrays.asList("老北京炸酱面馆", "川味小厨"));
        assertTrue(Screens.texts(list).contains("美食"));

        choose(list.findViewById(R.id.tv_category), "全部热门行业");
        shows(stores, R.id.tv_merchant_name, Arrays.asList("老北京炸酱面馆", "川味小厨", "衣尚服饰", "鲜果优选超市", "悦美美容会所", "首逛自营旗舰店"));
        choose(list.findViewById(R.id.tv_sort), "价格最低");
        // The expected order is the Beijing stores by lowest per-capita price.
        shows(stores, R.id.tv_merchant_name, Arrays.asList("老北京炸酱面馆", "鲜果优选超市", "川味小厨", "首逛自营旗舰店", "衣尚服饰", "悦美美容会所"));
        choose(list.findViewById(R.id.tv_city), "朝阳区");
        shows(stores, R.id.tv_merchant_name, Arrays.asList("川味小厨", "悦美美容会所"));

        // Row 1 of the area-filtered list is 悦美美容会所, which must open with id s5.
        tap(stores, 1);
        assertEquals("s5", Screens.started(list, BusinessHomeActivity.class).getStringExtra("storeid"));
    }

    @Test
    public void searchStoresKeepsAndClearsTheHistoryAndUsesHotWords() throws Exception {
        // Type 0 is the merchants-tab mode; the search leads to a MerchantActivity showing the
        // match.
        MerchantSearchActivity search = search(0);
        search("川味", search);
        Screens.waitForText(Screens.next(search, MerchantActivity.class), "川味小厨");

        // Reopening must list the previous search first and end with the clear row.
        search = search(0);
        ListView history = (ListView) search.findViewById(R.id.search_history);
        List<String> titles = column(history, R.id.title);
        assertTrue(titles.toString(), titles.get(0).equals("川味") && titles.get(titles.size() - 1).equals("清楚搜索记录"));
        // The clear button sits in the last row's view, taken fresh from the unwrapped adapter and
        // clicked directly; afterwards the history must be empty, clear row included.
        data(history).getView(titles.size() - 1, null, history).findViewById(R.id.clear_history).performClick();
        assertEquals(0, data(history).getCount());
        search("衣尚", search);

        search = search(0);
        // Only the search made after clearing is kept, plus the clear row.
        assertEquals(Arrays.asList("衣尚", "清楚搜索记录"), column((ListView) search.findViewById(R.id.search_history), R.id.title));
        final GridView hot = (GridView) search.findViewById(R.id.gv);
        // Hot words arrive after opening, so the test waits for the word before looking up its
        // cell.
        Screens.until(new Callable<Boolean>() {
            public Boolean call() {
                return column(hot, R.id.tv_hot_search).contains("苹果");
            }
        });
        tap(hot, column(hot, R.id.tv_hot_search).indexOf("苹果"));
        MerchantActivity result = Screens.next(search, MerchantActivity.class);
        // The hot word must run a search just as typed text does and list the stores it matches.
        shows(((PullToRefreshListView) result.findViewById(R.id.lv_merchant)).getRefreshableView(), R.id.tv_merchant_name,
                Arrays.asList("鲜果优选超市", "首逛自营旗舰店"));
    }

    @Test
    public void aNewSearchAfterPagingStartsAtPageOne() throws Exception {
        // A chosen city set while the current location is still Beijing: the list must follow the
        // chosen Hangzhou.
        MyApplication.choicelocation = location("杭州市", 30.274084, 120.15507);
        ActivityController<MerchantActivity> controller = Robolectric.buildActivity(MerchantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantActivity.class)).setup();
        PullToRefreshListView stores = (PullToRefreshListView) controller.get().findViewById(R.id.lv_merchant);
        // This screen pages by 10: first stores 1 to 10, then the pull-up brings 11 to 20.
        shows(stores.getRefreshableView(), R.id.tv_merchant_name, names(range(1, 10)));
        pullUp(stores);
        shows(stores.getRefreshableView(), R.id.tv_merchant_name, names(range(1, 20)));

        controller.get().findViewById(R.id.seacontent).performClick();
        MerchantSearchActivity search = Screens.next(controller.get(), MerchantSearchActivity.class);
        search("测试店2", search);
        // Delivers the result intent to the same running activity through onNewIntent; the list
        // must restart at page one with only 20, 21 and 22 rather than keep the 20 rows.
        controller.newIntent(Screens.started(search, MerchantActivity.class));
        shows(stores.getRefreshableView(), R.id.tv_merchant_name, names(20, 21, 22));
    }

    @Test
    public void mapMarksTheStoresNearbyAndOpensOne() throws Exception {
        // An empty industry id and the all-industries label ask for stores of every industry
        // around the Beijing location.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantMapActivity.class).putExtra("classIfyId", "").putExtra("className", "全部热门行业");
        MerchantMapActivity map = Robolectric.buildActivity(MerchantMapActivity.class, intent).setup().get();
        assertTrue(Screens.waitForText(map, "老北京炸酱面馆").contains("东城区南锣鼓巷56号"));

        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        List<String> marked = new ArrayList<String>();
        Marker last = null;
        // Reads the marker list straight from the map object by reflection; names are collected
        // once each in first-seen order, so repeated markers for a store do not count twice.
        for (Object overlay : (List<?>) field(baiduMap, "overlays")) {
            last = (Marker) overlay;
            MerchantMapBean store = (MerchantMapBean) last.getExtraInfo().getSerializable("mapbean");
            if (!marked.contains(store.getName())) {
                marked.add(store.getName());
            }
        }
        // 10km 内：衣尚服饰（约 10.6km）和上海、杭州的店不在
        assertEquals(Arrays.asList("老北京炸酱面馆", "川味小厨", "鲜果优选超市", "悦美美容会所", "首逛自营旗舰店"), marked);
        for (Object overlay : (List<?>) field(baiduMap, "overlays")) {
            // Calls the registered marker listener with the marker of s6, as a tap would.
            if ("s6".equals(((MerchantMapBean) ((Marker) overlay).getExtraInfo().getSerializable("mapbean")).getId())) {
                ((BaiduMap.OnMarkerClickListener) field(baiduMap, "onMarkerClickListener")).onMarkerClick((Marker) overlay);
            }
        }
        assertTrue(Screens.waitForText(map, "首逛自营旗舰店").contains("东城区王府井大街138号"));
        // Tapping the name in the store card must open the store home with s6.
        find(map.getWindow().getDecorView(), "首逛自营旗舰店").performClick();
        assertEquals("s6", Screens.started(map, BusinessHomeActivity.class).getStringExtra("storeid"));
    }

    @Test
    public void storeListWithoutALocationAtOpening() throws Exception {
        // No location at all when the screen opens; a location arrives only before the pull-up.
        MyApplication.setCurrentLocation(null);
        MerchantActivity early = Robolectric.buildActivity(MerchantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantActivity.class)).setup().get();
        MyApplication.setCurrentLocation(location("杭州市", 30.274084, 120.15507));
        pullUp((PullToRefreshListView) early.findViewById(R.id.lv_merchant));
        // No assertion follows: this half passes as long as the late location and the pull-up run
        // without throwing.
        Screens.untilQuiet();

        MyApplication.setCurrentLocation(null);
        // Second case: still no current location, but a chosen city, which alone must give the
        // first Hangzhou page.
        MyApplication.choicelocation = location("杭州市", 30.274084, 120.15507);
        MerchantActivity list = Robolectric.buildActivity(MerchantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantActivity.class)).setup().get();
        shows(((PullToRefreshListView) list.findViewById(R.id.lv_merchant)).getRefreshableView(), R.id.tv_merchant_name, names(range(1, 10)));
    }

    @Test
    public void anIndustryFromTheHomePageReplacesTheTabsStores() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.merchants).performClick();
        Screens.waitForText(main, "衣尚服饰");
        View tab = merchantsTab(main);
        // The home page's industry choice reaches the tab as the fragmenttype broadcast; datatype
        // 2 with industry i1 must replace the tab's rows with the two Beijing i1 stores.
        main.sendBroadcast(new Intent("fragmenttype").putExtra("datatype", "2").putExtra("industryId", "i1"));
        shows(((PullToRefreshListView) tab.findViewById(R.id.lv_merchant)).getRefreshableView(), R.id.tv_merchant_name,
                Arrays.asList("老北京炸酱面馆", "川味小厨"));
    }

    @Test
    public void anIndustryFromTheHomePageBeforeTheTabFoundALocation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Cleared after the main screen is built but before the tab opens, so the tab starts
        // without a location.
        MyApplication.setCurrentLocation(null);
        main.findViewById(R.id.merchants).performClick();
        Screens.waitForText(main, "全部热门行业");
        inBeijing();
        main.sendBroadcast(new Intent("fragmenttype").putExtra("datatype", "2").putExtra("industryId", "i1"));
        Screens.untilQuiet();
        // The location returns only after the tab opened; the broadcast must still leave the store
        // list shown.
        assertTrue(main.findViewById(R.id.lv_merchant).isShown());
    }

    @Test
    public void theMerchantsTabListsAChosenCityWithoutALocation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        MyApplication.setCurrentLocation(null);
        // A chosen city with no current location: the tab must still list Hangzhou, and the test
        // waits for store 01's name.
        MyApplication.choicelocation = location("杭州市", 30.274084, 120.15507);
        main.findViewById(R.id.merchants).performClick();
        Screens.waitForText(main, name(1));
    }

    /** The view of the main screen's merchants tab. */
    private static View merchantsTab(MainActivity main) {
        View tab = null;
        // Keeps the view of the last MerchantFragment found; the result stays null if the tab's
        // fragment was never added.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            tab = fragment instanceof MerchantFragment ? fragment.getView() : tab;
        }
        return tab;
    }

    /** The search screen as the merchants tab (type 0) or the store list (type 1) opens it. */
    private static MerchantSearchActivity search(int type) {
        return Robolectric.buildActivity(MerchantSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantSearchActivity.class).putExtra("type", type)).setup().get();
    }

    private static void search(String text, MerchantSearchActivity search) {
        EditText field = (EditText) search.findViewById(R.id.seacontent);
        field.setText(text);
        // Fires the keyboard's search action, the path a search key press takes, instead of
        // tapping a button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A field of a map stand-in (its markers, its marker listener), as a tap on the map reaches them. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the exact class, so the name must be declared on the
        // object's own class, not a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
