/* Backend replacement (a stand-in for the app's server): routes of the products: the search results, the categories, the product detail with its comments and their replies. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ProductRoutes {

    static void register(BackendServer server) {
        // 商品搜索：name 模糊匹配，industry 为商品分类 id；type 0综合、1销量升序、3销量降序、2价格升序、4价格降序，5按店铺分组
        server.route("buyerMerchandise/findMerchandiseList", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                List<JSONObject> products = new ArrayList<JSONObject>();
                for (JSONObject product : server.list("products")) {
                    if ((!has(params, "name") || product.getString("name").contains(params.get("name")))
                            && (!has(params, "industry") || product.getString("classifyId").equals(params.get("industry")))) {
                        products.add(product);
                    }
                }
                final String type = params.get("type");
                JSONArray data = new JSONArray();
                if ("5".equals(type)) {
                    Map<String, JSONArray> byStore = new LinkedHashMap<String, JSONArray>();
                    for (JSONObject product : products) {
                        if (!byStore.containsKey(product.getString("storeId"))) {
                            byStore.put(product.getString("storeId"), new JSONArray());
                        }
                        byStore.get(product.getString("storeId")).put(new JSONObject().put("id", product.getString("id"))
                                .put("img", product.getString("image")).put("price", product.getString("price")));
                    }
                    List<JSONObject> stores = new ArrayList<JSONObject>();
                    for (Map.Entry<String, JSONArray> entry : byStore.entrySet()) {
                        JSONObject store = server.find("stores", entry.getKey());
                        stores.add(new JSONObject().put("id", store.getString("id")).put("name", store.getString("name"))
                                .put("img", store.getString("image")).put("msd", entry.getValue()));
                    }
                    for (JSONObject store : BackendServer.page(stores, params)) {
                        data.put(store);
                    }
                    return BackendServer.ok(new JSONObject().put("data", data));
                }
                Collections.sort(products, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        if ("1".equals(type) || "3".equals(type)) {
                            int up = Integer.compare(a.optInt("sales"), b.optInt("sales"));
                            return "1".equals(type) ? up : -up;
                        } else if ("2".equals(type) || "4".equals(type)) {
                            int up = Double.compare(a.optDouble("price"), b.optDouble("price"));
                            return "2".equals(type) ? up : -up;
                        }
                        return 0;
                    }
                });
                for (JSONObject product : BackendServer.page(products, params)) {
                    data.put(new JSONObject().put("mId", product.getString("id")).put("name", product.getString("name"))
                            .put("imgUrl", product.getString("image")).put("price", product.getString("price"))
                            .put("sales", String.valueOf(product.optInt("sales"))));
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 商品分类：左侧为有分类的行业，默认选中第一个，带它的分类
        server.route("buyerMerchandise/loadMoreIndustryClassify", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray industries = new JSONArray();
                for (JSONObject industry : server.list("industries")) {
                    if (classifiesOf(server, industry.getString("id")).length() > 0) {
                        industries.put(new JSONObject().put("id", industry.getString("id")).put("name", industry.getString("name")));
                    }
                }
                String first = industries.length() > 0 ? industries.getJSONObject(0).getString("id") : "";
                return BackendServer.ok(new JSONObject().put("id", first).put("iList", industries)
                        .put("icList", classifiesOf(server, first)));
            }
        });
        // 一个行业的分类：loadIndustryClassifyForIn/{行业id}
        server.route("buyerMerchandise/loadIndustryClassifyForIn", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                return BackendServer.ok(new JSONObject().put("icList", classifiesOf(server, params.get("tail"))));
            }
        });
        // 商品详情：loadMerchandiseInfo/{商品id}，userId 可选（收藏、点赞状态），page、rows 为评论的第一页
        server.route("buyerMerchandise/loadMerchandiseInfo", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject product = server.find("products", params.get("tail"));
                if (product == null) {
                    return BackendServer.fail(202, "商品不存在");
                }
                JSONObject store = server.find("stores", product.getString("storeId"));
                String userId = params.get("userId");
                JSONObject data = new JSONObject().put("id", product.getString("id")).put("name", product.getString("name"))
                        .put("price", product.getString("price")).put("score", product.optString("score"))
                        .put("inventory", String.valueOf(product.optInt("inventory"))).put("orderCount", String.valueOf(product.optInt("sales")))
                        .put("detail", product.optString("detail"));
                JSONArray specs = product.getJSONArray("specs");
                data.put("isSpecification", String.valueOf(specs.length() > 0));
                if (specs.length() > 0) {
                    JSONArray values = new JSONArray();
                    JSONArray stocks = new JSONArray();
                    int sum = 0;
                    String low = null;
                    String high = null;
                    for (int i = 0; i < specs.length(); i++) {
                        JSONObject spec = specs.getJSONObject(i);
                        values.put(new JSONObject().put("id", spec.getString("id")).put("paramValues", spec.getString("name")));
                        stocks.put(new JSONObject().put("detailIds", spec.getString("id")).put("inventory", String.valueOf(spec.optInt("inventory")))
                                .put("price", spec.optString("price", product.getString("price"))).put("score", product.optString("score")));
                        sum += spec.optInt("inventory");
                        String price = spec.optString("price", product.getString("price"));
                        low = low == null || Double.parseDouble(price) < Double.parseDouble(low) ? price : low;
                        high = high == null || Double.parseDouble(price) > Double.parseDouble(high) ? price : high;
                    }
                    data.put("msList", new JSONArray().put(new JSONObject().put("param", product.optString("specName", "规格")).put("msList", values)));
                    data.put("msiList", stocks).put("sumInventory", String.valueOf(sum))
                            .put("priceInterval", low.equals(high) ? low : low + "-" + high);
                } else {
                    data.put("msList", new JSONArray()).put("msiList", new JSONArray())
                            .put("sumInventory", String.valueOf(product.optInt("inventory"))).put("priceInterval", product.getString("price"));
                }
                JSONArray pictures = new JSONArray();
                JSONArray images = product.optJSONArray("images");
                if (images == null || images.length() == 0) {
                    images = new JSONArray().put(product.getString("image"));
                }
                for (int i = 0; i < images.length(); i++) {
                    pictures.put(new JSONObject().put("imageUrl", images.getString(i)));
                }
                data.put("pList", pictures);
                JSONArray parameters = new JSONArray();
                JSONArray rows = product.optJSONArray("params");
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    parameters.put(new JSONObject().put("paramName", rows.getJSONObject(i).getString("name"))
                            .put("paramValue", rows.getJSONObject(i).getString("value")));
                }
                data.put("mpList", parameters);
                data.put("mcList", comments(server, product.getString("id"), params));
                int merCount = 0;
                for (JSONObject other : server.list("products")) {
                    if (other.getString("storeId").equals(store.getString("id"))) {
                        merCount++;
                    }
                }
                data.put("storeId", store.getString("id")).put("storeName", store.getString("name")).put("storeImgUrl", store.getString("image"))
                        .put("merCount", String.valueOf(merCount)).put("attentionCount", String.valueOf(collectors(server, "store", store.getString("id"))))
                        .put("start", store.optString("describeScore")).put("sellerService", store.optString("serviceScore"))
                        .put("logisticsService", store.optString("logisticsScore")).put("sellerRongId", store.optString("rongyunId"))
                        .put("isCollectMer", String.valueOf(collected(server, userId, "merchandise", product.getString("id"))))
                        .put("isCollectStore", String.valueOf(collected(server, userId, "store", store.getString("id"))));
                return BackendServer.ok(data);
            }
        });
        // 商品评论：loadMoreMerComment/{商品id}，分页，userId 可选
        server.route("buyerMerchandise/loadMoreMerComment", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                return BackendServer.ok(new JSONObject().put("data", comments(server, params.get("tail"), params)));
            }
        });
        // 评论点赞：评论 mId、用户 userId，再点一次取消
        server.route("buyerMerchandise/addMerLaud", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                return laud(server, "merComments", params);
            }
        });
        // 评论的回复：loadMoreMerChildComment/{评论id}，新的在前，分页
        server.route("buyerMerchandise/loadMoreMerChildComment", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                List<JSONObject> replies = new ArrayList<JSONObject>();
                for (JSONObject reply : server.list("merChildComments")) {
                    if (reply.getString("commentId").equals(params.get("tail"))) {
                        replies.add(0, reply);
                    }
                }
                JSONArray data = new JSONArray();
                for (JSONObject reply : BackendServer.page(replies, params)) {
                    JSONObject user = server.find("users", reply.getString("userId"));
                    data.put(new JSONObject().put("mccId", reply.getString("id")).put("headUrl", user.getString("headPortrait"))
                            .put("userName", user.getString("name")).put("date", reply.getString("date"))
                            .put("comments", reply.getString("comments")).put("laudcount", String.valueOf(reply.getJSONArray("lauds").length()))
                            .put("isLaud", String.valueOf(contains(reply.getJSONArray("lauds"), params.get("userId")))));
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 回复点赞：回复 mId、用户 userId，再点一次取消
        server.route("buyerMerchandise/addMerChildLaud", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                return laud(server, "merChildComments", params);
            }
        });
        // 回复评论：addMerChildComment/{评论id}，sourceId 为回复的用户，comments 为内容
        server.route("buyerMerchandise/addMerChildComment", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                if (server.find("merComments", params.get("tail")) == null) {
                    return BackendServer.fail(202, "评论不存在");
                }
                if (server.find("users", params.get("sourceId")) == null) {
                    return BackendServer.fail(202, "请先登录");
                }
                if (!has(params, "comments") || params.get("comments").trim().isEmpty()) {
                    return BackendServer.fail(202, "评论内容不能为空");
                }
                int next = server.list("merChildComments").size() + 1;
                while (server.find("merChildComments", "mcc" + next) != null) {
                    next++;
                }
                server.state.getJSONArray("merChildComments").put(new JSONObject().put("id", "mcc" + next)
                        .put("commentId", params.get("tail")).put("userId", params.get("sourceId"))
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()))
                        .put("comments", params.get("comments")).put("lauds", new JSONArray()));
                return BackendServer.ok(null);
            }
        });
    }

    private static boolean has(Map<String, String> params, String key) {
        return params.get(key) != null && !params.get(key).isEmpty();
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The classifies of an industry. */
    private static JSONArray classifiesOf(BackendServer server, String industryId) throws JSONException {
        JSONArray classifies = new JSONArray();
        for (JSONObject classify : server.list("classifies")) {
            if (classify.optString("industryId").equals(industryId)) {
                classifies.put(new JSONObject().put("id", classify.getString("id")).put("name", classify.getString("name"))
                        .put("ingUrl", classify.getString("image")));
            }
        }
        return classifies;
    }

    /** The page of a product's comments the request asks for, as seen by params userId. */
    private static JSONArray comments(BackendServer server, String productId, Map<String, String> params) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject comment : server.list("merComments")) {
            if (comment.getString("productId").equals(productId)) {
                rows.add(comment);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject comment : BackendServer.page(rows, params)) {
            JSONObject user = server.find("users", comment.getString("userId"));
            int replies = 0;
            for (JSONObject reply : server.list("merChildComments")) {
                if (reply.getString("commentId").equals(comment.getString("id"))) {
                    replies++;
                }
            }
            JSONArray pictures = new JSONArray();
            JSONArray images = comment.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                pictures.put(new JSONObject().put("imageUrl", images.getString(i)));
            }
            list.put(new JSONObject().put("mId", comment.getString("id")).put("headUrl", user.getString("headPortrait"))
                    .put("userName", user.getString("name")).put("date", comment.getString("date"))
                    .put("comments", comment.getString("comments")).put("childCount", String.valueOf(replies))
                    .put("laudCount", String.valueOf(comment.getJSONArray("lauds").length()))
                    .put("isLaud", String.valueOf(contains(comment.getJSONArray("lauds"), params.get("userId"))))
                    .put("star", comment.getString("star")).put("merpList", pictures));
        }
        return list;
    }

    /** Likes (or, liked already, unlikes) the row mId of a comment table for the user userId. */
    private static JSONObject laud(BackendServer server, String table, Map<String, String> params) throws JSONException {
        JSONObject row = server.find(table, params.get("mId"));
        if (row == null) {
            return BackendServer.fail(202, "评论不存在");
        }
        if (server.find("users", params.get("userId")) == null) {
            return BackendServer.fail(202, "请先登录");
        }
        JSONArray lauds = row.getJSONArray("lauds");
        JSONArray left = new JSONArray();
        for (int i = 0; i < lauds.length(); i++) {
            if (!lauds.getString(i).equals(params.get("userId"))) {
                left.put(lauds.getString(i));
            }
        }
        if (left.length() == lauds.length()) {
            left.put(params.get("userId"));
        }
        row.put("lauds", left);
        return BackendServer.ok(null);
    }

    /** Whether the user collected the target (table "collections", kept by the me tab's routes). */
    private static boolean collected(BackendServer server, String userId, String type, String targetId) throws JSONException {
        if (userId == null || !server.state.has("collections")) {
            return false;
        }
        for (JSONObject row : server.list("collections")) {
            if (row.optString("userId").equals(userId) && row.optString("collectType").equals(type) && row.optString("targetId").equals(targetId)) {
                return true;
            }
        }
        return false;
    }

    /** How many users collected the target. */
    private static int collectors(BackendServer server, String type, String targetId) throws JSONException {
        int count = 0;
        if (server.state.has("collections")) {
            for (JSONObject row : server.list("collections")) {
                if (row.optString("collectType").equals(type) && row.optString("targetId").equals(targetId)) {
                    count++;
                }
            }
        }
        return count;
    }
}
