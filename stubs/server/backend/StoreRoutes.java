/*
 * Backend replacement (a stand-in for the app's server): routes of the merchants area: the store list and the stores on the map, the store home (details, hot goods,
 * all goods, activities, the store's categories), an activity's goods, and paying a store by its pay code.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class StoreRoutes {

    static void register(BackendServer server) {
        // 门店列表：按城市、区域、行业、名称（店名或店内商品名）筛选，按 sort 排序，分页；另带该城市的区域和行业
        server.route("buyerIndex/findStoreList", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                final Map<String, Double> distances = new HashMap<String, Double>();
                List<JSONObject> stores = new ArrayList<JSONObject>();
                for (JSONObject store : server.list("stores")) {
                    if (matches(params, "city", store.getString("city")) && matches(params, "areaId", store.getString("areaId"))
                            && matches(params, "industryId", store.getString("industryId"))
                            && (!has(params, "name") || store.getString("name").contains(params.get("name"))
                            || !goods(server, store.getString("id"), params.get("name"), null).isEmpty())) {
                        stores.add(store);
                        if (has(params, "lat") && has(params, "lng")) {
                            distances.put(store.getString("id"), distance(Double.parseDouble(params.get("lat")),
                                    Double.parseDouble(params.get("lng")), store.getDouble("lat"), store.getDouble("lng")));
                        }
                    }
                }
                final String sort = params.get("sort");
                Collections.sort(stores, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        if ("fromeMeSort".equals(sort) && !distances.isEmpty()) {
                            return Double.compare(distances.get(a.optString("id")), distances.get(b.optString("id")));
                        } else if ("highOpinionSort".equals(sort)) {
                            return Double.compare(b.optDouble("score"), a.optDouble("score"));
                        } else if ("perCapitaSort".equals(sort)) {
                            return Double.compare(a.optDouble("perCapita"), b.optDouble("perCapita"));
                        }
                        return 0;
                    }
                });
                JSONArray bsList = new JSONArray();
                for (JSONObject store : BackendServer.page(stores, params)) {
                    Double meters = distances.get(store.getString("id"));
                    bsList.put(new JSONObject().put("id", store.getString("id")).put("name", store.getString("name"))
                            .put("distance", meters == null ? "" : meters < 1000 ? Math.round(meters) + "m"
                                    : String.format(Locale.US, "%.1fkm", meters / 1000))
                            .put("imgUrl", store.getString("image")));
                }
                JSONArray aList = new JSONArray().put(new JSONObject().put("id", "").put("areaName", "全城"));
                for (JSONObject area : server.list("areas")) {
                    if (matches(params, "city", area.getString("city"))) {
                        aList.put(new JSONObject().put("id", area.getString("id")).put("areaName", area.getString("name")));
                    }
                }
                JSONArray iList = new JSONArray();
                for (JSONObject industry : server.list("industries")) {
                    iList.put(new JSONObject().put("id", industry.getString("id")).put("name", industry.getString("name")));
                }
                return BackendServer.ok(new JSONObject().put("bsList", bsList).put("aList", aList).put("iList", iList));
            }
        });
        // 地图上的门店：lat、lng 周围 10km 内的门店，可按行业 classIfyId 筛选
        server.route("buyerIndex/findStoreForMap", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                double lat = Double.parseDouble(params.get("lat"));
                double lng = Double.parseDouble(params.get("lng"));
                JSONArray data = new JSONArray();
                for (JSONObject store : server.list("stores")) {
                    if (matches(params, "classIfyId", store.getString("industryId"))
                            && distance(lat, lng, store.getDouble("lat"), store.getDouble("lng")) <= 10000) {
                        data.put(new JSONObject().put("id", store.getString("id")).put("name", store.getString("name"))
                                .put("address", store.getString("address")).put("imgUrl", store.getString("image"))
                                .put("lat", String.valueOf(store.getDouble("lat"))).put("lng", String.valueOf(store.getDouble("lng"))));
                    }
                }
                return BackendServer.ok(data);
            }
        });
        // 店铺详情：store/details/{店铺id}，userId 可选（是否已收藏）；粉丝数为收藏该店的人数，activity 为店铺活动
        server.route("store/details", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject store = server.find("stores", params.get("tail"));
                if (store == null) {
                    return BackendServer.fail(202, "店铺不存在");
                }
                int fans = 0;
                boolean collected = false;
                for (JSONObject collection : server.rows("collections")) {
                    if ("store".equals(collection.optString("collectType")) && store.getString("id").equals(collection.optString("targetId"))) {
                        fans++;
                        collected |= collection.optString("userId").equals(params.get("userId"));
                    }
                }
                JSONArray activity = new JSONArray();
                for (JSONObject row : server.rows("activities")) {
                    if (row.getString("storeId").equals(store.getString("id"))) {
                        activity.put(new JSONObject().put("id", row.getString("id")).put("imageUrl", row.getString("image")));
                    }
                }
                return BackendServer.ok(new JSONObject().put("name", store.getString("name")).put("address", store.getString("address"))
                        .put("phone", store.optString("phone")).put("count", String.valueOf(fans)).put("isCollection", collected)
                        .put("topUrl", store.optString("topUrl")).put("imgUrl", store.getString("image"))
                        .put("lat", store.getDouble("lat")).put("lng", store.getDouble("lng")).put("activity", activity));
            }
        });
        // 店铺热卖：store/gethot/{店铺id}，按销量从高到低，分页
        server.route("store/gethot", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                List<JSONObject> goods = goods(server, params.get("tail"), null, null);
                sortGoods(goods, 1);
                JSONArray data = new JSONArray();
                for (JSONObject product : BackendServer.page(goods, params)) {
                    data.put(new JSONObject().put("mid", product.getString("id")).put("name", product.getString("name"))
                            .put("imgUrl", product.getString("image")).put("price", product.getString("price")));
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 店铺商品：store/getMerchandiseList/{店铺id}，按名称 name、店铺分类 storeLastClassifyId 筛选；
        // type 0 综合，1 销量从高到低，4 价格从低到高，2 价格从高到低；分页
        server.route("store/getMerchandiseList", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                List<JSONObject> goods = goods(server, params.get("tail"), params.get("name"), params.get("storeLastClassifyId"));
                sortGoods(goods, has(params, "type") ? Integer.parseInt(params.get("type")) : 0);
                JSONArray data = new JSONArray();
                for (JSONObject product : BackendServer.page(goods, params)) {
                    data.put(new JSONObject().put("mId", product.getString("id")).put("name", product.getString("name"))
                            .put("imgUrl", product.getString("image")).put("price", product.getString("price"))
                            .put("sales", String.valueOf(product.optInt("sales"))));
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 店铺活动：store/getActivity/{店铺id}，分页
        server.route("store/getActivity", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                List<JSONObject> activities = new ArrayList<JSONObject>();
                for (JSONObject row : server.rows("activities")) {
                    if (row.getString("storeId").equals(params.get("tail"))) {
                        activities.add(row);
                    }
                }
                JSONArray data = new JSONArray();
                for (JSONObject row : BackendServer.page(activities, params)) {
                    data.put(new JSONObject().put("id", row.getString("id")).put("imageurl", row.getString("image")));
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 活动商品：activity/getlist/{活动id}
        server.route("activity/getlist", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject activity = server.find("activities", params.get("tail"));
                if (activity == null) {
                    return BackendServer.fail(202, "活动不存在");
                }
                JSONArray data = new JSONArray();
                JSONArray ids = activity.getJSONArray("productIds");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject product = server.find("products", ids.getString(i));
                    if (product != null) {
                        data.put(new JSONObject().put("mid", product.getString("id")).put("name", product.getString("name"))
                                .put("price", product.getString("price")).put("imgUrl", product.getString("image")));
                    }
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 店铺分类：storeId 的一级分类，各带二级分类 scvo
        server.route("storeClassify/getStoreClassify", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray data = new JSONArray();
                for (JSONObject row : server.rows("storeClassifies")) {
                    if (row.getString("storeId").equals(params.get("storeId"))) {
                        JSONArray scvo = new JSONArray();
                        JSONArray children = row.getJSONArray("children");
                        for (int i = 0; i < children.length(); i++) {
                            scvo.put(new JSONObject().put("sid", children.getJSONObject(i).getString("id"))
                                    .put("name", children.getJSONObject(i).getString("name")));
                        }
                        data.put(new JSONObject().put("name", row.getString("name")).put("scvo", scvo));
                    }
                }
                return BackendServer.ok(data);
            }
        });
        // 扫码付款：ordersReplace/add/{店铺id}，userId、金额 price、积分 totalScore、支付密码 password；
        // 金额从不可提现余额（及总余额）扣，积分从当前积分扣，记一笔 replaceOrders
        server.route("ordersReplace/add", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject store = server.find("stores", params.get("tail"));
                if (store == null) {
                    return BackendServer.fail(202, "商家不存在");
                }
                JSONObject user = server.find("users", params.get("userId"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                if (user.optString("payPassword").isEmpty()) {
                    return BackendServer.fail(1009, "请先设置支付密码");
                }
                if (!user.getString("payPassword").equals(params.get("password"))) {
                    return BackendServer.fail(202, "支付密码错误");
                }
                BigDecimal price = amount(params.get("price"));
                BigDecimal points = amount(params.get("totalScore"));
                if (price.signum() < 0 || points.signum() < 0 || price.signum() + points.signum() == 0) {
                    return BackendServer.fail(202, "请输入金额或积分");
                }
                BigDecimal integral = amount(user.optString("currentIntegral"));
                BigDecimal noWithdraw = amount(user.optString("noWithdrawMoney"));
                if (points.compareTo(integral) > 0) {
                    return BackendServer.fail(202, "积分不足");
                }
                if (price.compareTo(noWithdraw) > 0) {
                    return BackendServer.fail(202, "余额不足");
                }
                user.put("currentIntegral", integral.subtract(points).toPlainString());
                user.put("noWithdrawMoney", money(noWithdraw.subtract(price)));
                user.put("overallMoney", money(amount(user.optString("overallMoney")).subtract(price)));
                JSONObject order = new JSONObject().put("id", "ro" + (server.rows("replaceOrders").size() + 1))
                        .put("userId", user.getString("id")).put("storeId", store.getString("id"))
                        .put("price", money(price)).put("totalScore", points.toPlainString())
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                if (!server.state.has("replaceOrders")) {
                    server.state.put("replaceOrders", new JSONArray());
                }
                server.state.getJSONArray("replaceOrders").put(order);
                return BackendServer.ok(order);
            }
        });
    }

    /** A store's products, by a part of their name and by the store's own category when given. */
    private static List<JSONObject> goods(BackendServer server, String storeId, String name, String classifyId) throws JSONException {
        List<JSONObject> goods = new ArrayList<JSONObject>();
        for (JSONObject product : server.list("products")) {
            if (product.getString("storeId").equals(storeId) && (name == null || name.isEmpty() || product.getString("name").contains(name))
                    && (classifyId == null || classifyId.isEmpty() || classifyId.equals(product.optString("storeClassifyId")))) {
                goods.add(product);
            }
        }
        return goods;
    }

    /** Sorts goods: 1 by sales, high first; 4 by price, low first; 2 by price, high first; else as they are. */
    private static void sortGoods(List<JSONObject> goods, final int type) {
        Collections.sort(goods, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                if (type == 1) {
                    return b.optInt("sales") - a.optInt("sales");
                } else if (type == 4) {
                    return Double.compare(a.optDouble("price"), b.optDouble("price"));
                } else if (type == 2) {
                    return Double.compare(b.optDouble("price"), a.optDouble("price"));
                }
                return 0;
            }
        });
    }

    private static BigDecimal amount(String text) {
        return text == null || text.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim());
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static boolean has(Map<String, String> params, String key) {
        return params.get(key) != null && !params.get(key).isEmpty();
    }

    /** A filter the request leaves empty matches everything. */
    private static boolean matches(Map<String, String> params, String key, String value) {
        return !has(params, key) || params.get(key).equals(value);
    }

    /** Metres between two points (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }
}
