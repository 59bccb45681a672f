/* Backend replacement (a stand-in for the app's server): routes of the home tab: the index, the guess-you-like pages, the hot news ticker, hot searches and the news screens. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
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
        // 滚动新闻：lastId 之后的两条，到尾再从头开始；cfLastId 为其中最后一条
        server.route("buyerIndex/loadHotNews", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                List<JSONObject> news = server.list("news");
                int last = -1;
                for (int i = 0; i < news.size(); i++) {
                    if (news.get(i).getString("id").equals(params.get("lastId"))) {
                        last = i;
                    }
                }
                return BackendServer.ok(new JSONObject().put("cfList", newsAfter(news, last))
                        .put("cfLastId", news.get((last + Math.min(2, news.size())) % news.size()).getString("id")));
            }
        });
        // 热门搜索：type 为 city、goods、classify（新闻）、community ... 的热词
        server.route("hot-search/list", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray words = new JSONArray();
                for (JSONObject word : server.list("hotSearch")) {
                    if (word.getString("type").equals(params.get("type"))) {
                        words.put(new JSONObject().put("id", word.getString("id")).put("name", word.getString("name")));
                    }
                }
                return BackendServer.ok(new JSONObject().put("data", words));
            }
        });
        // 新闻首页：分类，和第一个分类的第一页新闻
        server.route("classify/init", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray types = new JSONArray();
                for (JSONObject type : server.list("newsTypes")) {
                    types.put(new JSONObject().put("id", type.getString("id")).put("name", type.getString("name")));
                }
                String first = types.length() > 0 ? types.getJSONObject(0).getString("id") : null;
                return BackendServer.ok(new JSONObject().put("cifyTypeList", types).put("list", newsOfType(server, first, params)));
            }
        });
        // 一个分类的新闻：typeId，分页
        server.route("classify/list", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                return BackendServer.ok(new JSONObject().put("data", newsOfType(server, params.get("typeId"), params)));
            }
        });
        // 新闻点赞：新闻 id，用户 uid，每人一次
        server.route("classify/like", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject news = server.find("news", params.get("id"));
                if (news == null) {
                    return BackendServer.fail(202, "新闻不存在");
                }
                if (server.find("users", params.get("uid")) == null) {
                    return BackendServer.fail(202, "请先登录");
                }
                JSONArray likes = news.getJSONArray("likes");
                for (int i = 0; i < likes.length(); i++) {
                    if (likes.getString(i).equals(params.get("uid"))) {
                        return BackendServer.fail(202, "您已经赞过了");
                    }
                }
                likes.put(params.get("uid"));
                return BackendServer.ok(null);
            }
        });
        // 新闻搜索：标题或内容含 keyword 的新闻
        server.route("classify/search", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String keyword = params.get("keyword") == null ? "" : params.get("keyword");
                JSONArray found = new JSONArray();
                for (JSONObject news : server.list("news")) {
                    String text = news.getString("content").replaceAll("<[^>]*>", "");
                    if (news.getString("title").contains(keyword) || text.contains(keyword)) {
                        found.put(new JSONObject().put("cid", news.getString("id")).put("title", news.getString("title"))
                                .put("content", text).put("time", news.getString("time")));
                    }
                }
                return BackendServer.ok(new JSONObject().put("data", found));
            }
        });
        // 新闻详情：id；阅读数加一
        server.route("classify/detail", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject news = server.find("news", params.get("id"));
                if (news == null) {
                    return BackendServer.fail(202, "新闻不存在");
                }
                news.put("views", news.getInt("views") + 1);
                return BackendServer.ok(new JSONObject().put("id", news.getString("id")).put("title", news.getString("title"))
                        .put("time", news.getString("time")).put("views", String.valueOf(news.getInt("views")))
                        .put("content", news.getString("content")));
            }
        });
    }

    /** The page of a news type's news the request asks for. */
    private static JSONArray newsOfType(BackendServer server, String typeId, Map<String, String> params) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject news : server.list("news")) {
            if (news.getString("typeId").equals(typeId)) {
                rows.add(news);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject news : BackendServer.page(rows, params)) {
            JSONArray pictures = new JSONArray();
            JSONArray images = news.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                pictures.put(new JSONObject().put("imageUrl", images.getString(i)));
            }
            list.put(new JSONObject().put("id", news.getString("id")).put("title", news.getString("title"))
                    .put("views", String.valueOf(news.getInt("views"))).put("praise", String.valueOf(news.getJSONArray("likes").length()))
                    .put("picList", pictures));
        }
        return list;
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
