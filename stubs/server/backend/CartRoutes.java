/* Backend replacement (a stand-in for the app's server): routes of the shopping cart tab: the cart list, grouped by store; add, delete and change the quantity of items. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

class CartRoutes {

    static void register(BackendServer server) {
        // 购物车列表：用户 uid 的商品按店铺分组，按店铺分页
        server.route("buyerCart/list", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
                for (JSONObject item : server.list("cart")) {
                    if (!item.getString("userId").equals(params.get("uid"))) {
                        continue;
                    }
                    JSONObject product = server.find("products", item.getString("productId"));
                    JSONObject store = server.find("stores", product.getString("storeId"));
                    JSONObject group = groups.get(store.getString("id"));
                    if (group == null) {
                        group = new JSONObject().put("sId", store.getString("id")).put("sName", store.getString("name"))
                                .put("ischeck", "0").put("list", new JSONArray());
                        groups.put(store.getString("id"), group);
                    }
                    group.getJSONArray("list").put(new JSONObject().put("cid", item.getString("id"))
                            .put("mid", product.getString("id")).put("detailId", item.getString("specId"))
                            .put("name", product.getString("name")).put("spec", specName(product, item.getString("specId")))
                            .put("price", price(product, item.getString("specId"))).put("num", item.getInt("num"))
                            .put("imgUrl", product.getString("image")).put("ischeck", "0"));
                }
                JSONArray list = new JSONArray();
                for (JSONObject group : BackendServer.page(new ArrayList<JSONObject>(groups.values()), params)) {
                    list.put(group);
                }
                return BackendServer.ok(new JSONObject().put("data", list));
            }
        });
        // 加入购物车：uid、商品 mid、规格 detailIds、数量 num；同一商品同一规格已在购物车里时加数量
        server.route("buyerCart/add", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject product = server.find("products", params.get("mid"));
                if (product == null) {
                    return BackendServer.fail(202, "商品不存在");
                }
                String specId = params.get("detailIds") == null ? "" : params.get("detailIds");
                if (product.getJSONArray("specs").length() > 0 && specName(product, specId).isEmpty()) {
                    return BackendServer.fail(202, "请选择规格");
                }
                int num = Integer.parseInt(params.get("num"));
                if (num < 1) {
                    return BackendServer.fail(202, "数量不能小于1");
                }
                for (JSONObject item : server.list("cart")) {
                    if (item.getString("userId").equals(params.get("uid")) && item.getString("productId").equals(product.getString("id"))
                            && item.getString("specId").equals(specId)) {
                        item.put("num", item.getInt("num") + num);
                        return BackendServer.ok(null);
                    }
                }
                server.state.getJSONArray("cart").put(new JSONObject().put("id", server.nextId("cart", "ct"))
                        .put("userId", params.get("uid")).put("productId", product.getString("id")).put("specId", specId).put("num", num));
                return BackendServer.ok(null);
            }
        });
        // 删除购物车里的一件商品：id 为购物车条目
        server.route("buyerCart/delCart", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray cart = server.state.getJSONArray("cart");
                for (int i = 0; i < cart.length(); i++) {
                    if (cart.getJSONObject(i).getString("id").equals(params.get("id"))) {
                        cart.remove(i);
                        return BackendServer.ok(null);
                    }
                }
                return BackendServer.fail(202, "购物车里没有这件商品");
            }
        });
        // 改数量：buyerUpdCartVoJson 为 [{cid, num}]
        server.route("buyerCart/updCartByNum", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray updates = new JSONArray(params.get("buyerUpdCartVoJson"));
                for (int i = 0; i < updates.length(); i++) {
                    JSONObject item = server.find("cart", updates.getJSONObject(i).getString("cid"));
                    if (item == null) {
                        return BackendServer.fail(202, "购物车里没有这件商品");
                    }
                    if (updates.getJSONObject(i).getInt("num") < 1) {
                        return BackendServer.fail(202, "数量不能小于1");
                    }
                }
                for (int i = 0; i < updates.length(); i++) {
                    server.find("cart", updates.getJSONObject(i).getString("cid")).put("num", updates.getJSONObject(i).getInt("num"));
                }
                return BackendServer.ok(null);
            }
        });
    }

    /** The name of a product's spec, or "" when the item has none. */
    static String specName(JSONObject product, String specId) throws JSONException {
        JSONArray specs = product.getJSONArray("specs");
        for (int i = 0; i < specs.length(); i++) {
            if (specs.getJSONObject(i).getString("id").equals(specId)) {
                return specs.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    /** The price of a product in a spec: the spec's own price, else the product's. */
    static String price(JSONObject product, String specId) throws JSONException {
        JSONArray specs = product.getJSONArray("specs");
        for (int i = 0; i < specs.length(); i++) {
            if (specs.getJSONObject(i).getString("id").equals(specId)) {
                return specs.getJSONObject(i).optString("price", product.getString("price"));
            }
        }
        return product.getString("price");
    }

}
