/* Routes of the shopping cart tab: the cart list, grouped by store. */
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
                            .put("price", product.getString("price")).put("num", item.getInt("num"))
                            .put("imgUrl", product.getString("image")).put("ischeck", "0"));
                }
                JSONArray list = new JSONArray();
                for (JSONObject group : BackendServer.page(new ArrayList<JSONObject>(groups.values()), params)) {
                    list.put(group);
                }
                return BackendServer.ok(new JSONObject().put("data", list));
            }
        });
    }

    /** The name of a product's spec, or "" when the item has none. */
    private static String specName(JSONObject product, String specId) throws JSONException {
        JSONArray specs = product.getJSONArray("specs");
        for (int i = 0; i < specs.length(); i++) {
            if (specs.getJSONObject(i).getString("id").equals(specId)) {
                return specs.getJSONObject(i).getString("name");
            }
        }
        return "";
    }
}
