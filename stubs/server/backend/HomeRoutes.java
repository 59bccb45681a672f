/* Routes of the home tab: the index, the guess-you-like pages and the hot news ticker. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

class HomeRoutes {

    static void register(BackendServer server) {
        // 首页：广告、行业入口、滚动新闻、热门分类、品牌，和猜你喜欢的第一页
        server.route("buyerIndex/index", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject data = new JSONObject();
                JSONArray banners = new JSONArray();
                for (JSONObject banner : server.list("banners")) {
                    banners.put(new JSONObject().put("imageUrl", banner.getString("image"))
                            .put("type", banner.getString("type")).put("url", banner.getString("url")));
                }
                data.put("pList", banners);
                JSONArray industries = new JSONArray();
                for (JSONObject industry : server.list("industries")) {
                    if (industry.getBoolean("self")) {
                        data.put("selfId", industry.getString("id"));
                    } else {
                        industries.put(new JSONObject().put("id", industry.getString("id"))
                                .put("name", industry.getString("name")).put("imgUrl", industry.getString("image")));
                    }
                }
                data.put("iList", industries);
                List<JSONObject> news = server.list("news");
                data.put("cfList", newsAfter(news, -1));
                data.put("cfLastId", news.get(Math.min(2, news.size()) - 1).getString("id"));
                JSONArray classifies = new JSONArray();
                for (JSONObject classify : server.list("classifies")) {
                    if (classify.getBoolean("hot")) {
                        classifies.put(new JSONObject().put("id", classify.getString("id"))
                                .put("name", classify.getString("name")).put("ingUrl", classify.getString("image")));
                    }
                }
                data.put("icList", classifies);
                JSONArray brands = new JSONArray();
                for (JSONObject brand : server.list("brands")) {
                    brands.put(new JSONObject().put("id", brand.getString("storeId")).put("url", brand.getString("image")));
                }
                data.put("saList", brands);
                data.put("lmList", likes(server, params));
                return BackendServer.ok(data);
            }
        });
        // 猜你喜欢：下一页商品
        server.route("buyerIndex/likeMerchandise", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                return BackendServer.ok(new JSONObject().put("data", likes(server, params)));
            }
        });
        // 滚动新闻：lastId 之后的两条，到尾再从头开始
        server.route("buyerIndex/loadHotNews", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                List<JSONObject> news = server.list("news");
                int last = -1;
                for (int i = 0; i < news.size(); i++) {
                    if (news.get(i).getString("id").equals(params.get("lastId"))) {
                        last = i;
                    }
                }
                return BackendServer.ok(new JSONObject().put("cfList", newsAfter(news, last)));
            }
        });
    }

    /** The (at most) two news after the one at index last, wrapping round. */
    private static JSONArray newsAfter(List<JSONObject> news, int last) throws JSONException {
        JSONArray titles = new JSONArray();
        for (int i = 1; i <= Math.min(2, news.size()); i++) {
            titles.put(new JSONObject().put("title", news.get((last + i) % news.size()).getString("title")));
        }
        return titles;
    }

    /** The page of products the request asks for. */
    private static JSONArray likes(BackendServer server, Map<String, String> params) throws JSONException {
        JSONArray products = new JSONArray();
        for (JSONObject product : BackendServer.page(server.list("products"), params)) {
            products.put(new JSONObject().put("id", product.getString("id")).put("name", product.getString("name"))
                    .put("price", product.getString("price")).put("url", product.getString("image")));
        }
        return products;
    }
}
