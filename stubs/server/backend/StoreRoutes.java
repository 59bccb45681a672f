/* Routes of the merchants tab: the store list with its area and industry filters. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class StoreRoutes {

    static void register(BackendServer server) {
        // 门店列表：按城市、区域、行业、店名筛选，按 sort 排序，分页；另带该城市的区域和行业
        server.route("buyerIndex/findStoreList", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                final Map<String, Double> distances = new HashMap<String, Double>();
                List<JSONObject> stores = new ArrayList<JSONObject>();
                for (JSONObject store : server.list("stores")) {
                    if (matches(params, "city", store.getString("city")) && matches(params, "areaId", store.getString("areaId"))
                            && matches(params, "industryId", store.getString("industryId"))
                            && (!has(params, "name") || store.getString("name").contains(params.get("name")))) {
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
