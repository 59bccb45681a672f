/* Backend replacement (a stand-in for the app's server): routes of the me tab: profile, settings, addresses, collections and the daily sign-in. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Tables: users (profile fields), levels {paramOne, paramFour}, regions {id, areaName, parentId},
 * addresses {id, userId, deliveryName, telephone, zipCode, areaId, provincialCity, address, defaults "true"/"false"},
 * collections {id, userId, collectType merchandise/store/post, targetId}, signs {id, userId, date, num},
 * feedbacks {id, userId, type, content, date}.
 */
class MeRoutes {

    /** 每次签到所得积分 */
    static final int SIGN_POINTS = 10;

    static void register(BackendServer server) {
        // 修改个人信息：user/updateAppUserInfo/{用户id}，key 为 name、autograph、sex（man/woman）或 headUrl
        server.route("user/updateAppUserInfo", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                String key = params.get("key");
                String value = params.get("value");
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                if (value == null || value.trim().isEmpty()) {
                    return BackendServer.fail(202, "内容不能为空");
                }
                if ("name".equals(key) || "autograph".equals(key)) {
                    user.put(key, value);
                } else if ("sex".equals(key) && ("man".equals(value) || "woman".equals(value))) {
                    user.put("sex", "man".equals(value) ? "男" : "女");
                } else if ("headUrl".equals(key)) {
                    user.put("headPortrait", value);
                } else {
                    return BackendServer.fail(202, "不能修改该项");
                }
                return BackendServer.ok(null);
            }
        });
        // 会员等级说明：[{paramOne 等级, paramFour 说明}]
        server.route("user/loadLevelExplain", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray levels = new JSONArray();
                for (JSONObject level : server.rows("levels")) {
                    levels.put(new JSONObject().put("paramOne", level.getString("paramOne")).put("paramFour", level.getString("paramFour")));
                }
                return BackendServer.ok(levels);
            }
        });
        // 实名认证：userId、realName、idCard
        server.route("user/updateAuthentication", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("userId"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                if (empty(params.get("realName")) || empty(params.get("idCard"))) {
                    return BackendServer.fail(202, "姓名和身份证号码不能为空");
                }
                user.put("realName", params.get("realName")).put("identificationCards", params.get("idCard"));
                return BackendServer.ok(null);
            }
        });
        // 消息推送、声音开关：user/isPush/{用户id}、user/isVoice/{用户id}，每次调用切换一次
        server.route("user/isPush", toggle("isPush", "消息推送已开启", "消息推送已关闭"));
        server.route("user/isVoice", toggle("isVoice", "声音已开启", "声音已关闭"));
        // 意见反馈：userId、content、type
        server.route("feedback/saveFeedBack", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                if (server.find("users", params.get("userId")) == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                if (empty(params.get("content"))) {
                    return BackendServer.fail(202, "内容不能为空");
                }
                table(server, "feedbacks").put(new JSONObject().put("id", server.nextId("feedbacks", "fb"))
                        .put("userId", params.get("userId")).put("type", params.get("type"))
                        .put("content", params.get("content")).put("date", LocalDate.now().toString()));
                return BackendServer.ok(null);
            }
        });
        // 省市区：[{id, areaName, list: [{id, areaName, list: [{id, areaName}]}]}]
        server.route("user/loadArea", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                return BackendServer.ok(regions(server, ""));
            }
        });
        registerAddresses(server);
        registerCollections(server);
        registerSign(server);
    }

    private static void registerAddresses(BackendServer server) {
        // 收货地址列表：deliveryAddress/queryList/{用户id}，page、rows，回答 {data: [地址]}
        server.route("deliveryAddress/queryList", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                return BackendServer.ok(new JSONObject().put("data", new JSONArray(BackendServer.page(addresses(server, params.get("tail")), params))));
            }
        });
        // 新增地址：deliveryAddress/add/{用户id}，用户的第一个地址为默认地址
        server.route("deliveryAddress/add", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String uid = params.get("tail");
                if (server.find("users", uid) == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                JSONObject address = new JSONObject().put("id", server.nextId("addresses", "ad")).put("userId", uid)
                        .put("defaults", addresses(server, uid).isEmpty() ? "true" : "false");
                table(server, "addresses").put(fill(address, params));
                return BackendServer.ok(null);
            }
        });
        // 修改地址：deliveryAddress/update/{用户id}，id 为地址的 id
        server.route("deliveryAddress/update", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject address = address(server, params.get("id"), params.get("tail"));
                if (address == null) {
                    return BackendServer.fail(202, "地址不存在");
                }
                fill(address, params);
                return BackendServer.ok(null);
            }
        });
        // 删除地址：deliveryAddress/delete/{地址id}
        server.route("deliveryAddress/delete", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray rows = table(server, "addresses");
                for (int i = 0; i < rows.length(); i++) {
                    if (rows.getJSONObject(i).getString("id").equals(params.get("tail"))) {
                        rows.remove(i);
                        return BackendServer.ok(null);
                    }
                }
                return BackendServer.fail(202, "地址不存在");
            }
        });
        // 设为默认：deliveryAddress/isdefaults/{用户id}，id 为地址的 id，该用户的其余地址不再默认
        server.route("deliveryAddress/isdefaults", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                if (address(server, params.get("id"), params.get("tail")) == null) {
                    return BackendServer.fail(202, "地址不存在");
                }
                for (JSONObject row : addresses(server, params.get("tail"))) {
                    row.put("defaults", String.valueOf(row.getString("id").equals(params.get("id"))));
                }
                return BackendServer.ok(null);
            }
        });
    }

    private static void registerCollections(BackendServer server) {
        // 收藏列表：collectCommon/query/{用户id}，collectType、page、rows，新收藏在前，回答 {data: [...]}（店铺的 id 为店铺 id）
        server.route("collectCommon/query", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String type = params.get("collectType");
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject row : server.rows("collections")) {
                    if (row.getString("userId").equals(params.get("tail")) && row.getString("collectType").equals(type)) {
                        JSONObject item = collected(server, type, row.getString("targetId"));
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
                Collections.reverse(items);
                return BackendServer.ok(new JSONObject().put("data", new JSONArray(BackendServer.page(items, params))));
            }
        });
        // 收藏：collectCommon/add/{用户id}，sourceId、collectType
        server.route("collectCommon/add", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String uid = params.get("tail");
                String type = params.get("collectType");
                if (server.find("users", uid) == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                if (collected(server, type, params.get("sourceId")) == null) {
                    return BackendServer.fail(202, "收藏的内容不存在");
                }
                if (isCollected(server, uid, type, params.get("sourceId"))) {
                    return BackendServer.fail(202, "已收藏");
                }
                table(server, "collections").put(new JSONObject().put("id", server.nextId("collections", "co"))
                        .put("userId", uid).put("collectType", type).put("targetId", params.get("sourceId")));
                return BackendServer.ok(null);
            }
        });
        // 取消收藏：collectCommon/delete/{用户id}，sourceId、collectType
        server.route("collectCommon/delete", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray rows = table(server, "collections");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    if (row.getString("userId").equals(params.get("tail")) && row.getString("collectType").equals(params.get("collectType"))
                            && row.getString("targetId").equals(params.get("sourceId"))) {
                        rows.remove(i);
                        return BackendServer.ok(null);
                    }
                }
                return BackendServer.fail(202, "未收藏");
            }
        });
    }

    private static void registerSign(BackendServer server) {
        // 签到信息：sign/getSign/{用户id}，day 为连续签到天数，signList 为前天、昨天、今天 [{num, isSign}]
        server.route("sign/getSign", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String uid = params.get("tail");
                if (server.find("users", uid) == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                LocalDate today = LocalDate.now();
                JSONArray list = new JSONArray();
                for (int i = 2; i >= 0; i--) {
                    JSONObject sign = sign(server, uid, today.minusDays(i));
                    list.put(new JSONObject().put("isSign", sign != null).put("num", sign == null ? 0 : sign.getInt("num")));
                }
                return BackendServer.ok(new JSONObject().put("day", streak(server, uid, today)).put("signList", list));
            }
        });
        // 签到：sign/add/{用户id}，每天一次，积分加到 currentIntegral，回答 {num}
        server.route("sign/add", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String uid = params.get("tail");
                JSONObject user = server.find("users", uid);
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                LocalDate today = LocalDate.now();
                if (sign(server, uid, today) != null) {
                    return BackendServer.fail(202, "今天已经签到过了");
                }
                table(server, "signs").put(new JSONObject().put("id", server.nextId("signs", "sg")).put("userId", uid)
                        .put("date", today.toString()).put("num", SIGN_POINTS));
                String points = user.optString("currentIntegral");
                user.put("currentIntegral", String.valueOf((points.matches("[0-9]+") ? Integer.parseInt(points) : 0) + SIGN_POINTS));
                return BackendServer.ok(new JSONObject().put("num", SIGN_POINTS));
            }
        });
    }

    private static BackendServer.Route toggle(final String field, final String on, final String off) {
        return new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                boolean now = "false".equals(user.optString(field));
                user.put(field, String.valueOf(now));
                return BackendServer.ok(new JSONObject().put("success", now ? on : off));
            }
        };
    }

    /** The regions under a parent ("" for the provinces), each with its own list. */
    private static JSONArray regions(BackendServer server, String parentId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject region : server.rows("regions")) {
            if (region.optString("parentId").equals(parentId)) {
                list.put(new JSONObject().put("id", region.getString("id")).put("areaName", region.getString("areaName"))
                        .put("list", regions(server, region.getString("id"))));
            }
        }
        return list;
    }

    private static List<JSONObject> addresses(BackendServer server, String uid) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject row : server.rows("addresses")) {
            if (row.getString("userId").equals(uid)) {
                list.add(row);
            }
        }
        return list;
    }

    private static JSONObject address(BackendServer server, String id, String uid) throws JSONException {
        for (JSONObject row : addresses(server, uid)) {
            if (row.getString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** Puts the form's address fields (area.id as areaId) into the row. */
    private static JSONObject fill(JSONObject address, Map<String, String> params) throws JSONException {
        for (String field : new String[]{"deliveryName", "telephone", "zipCode", "provincialCity", "address"}) {
            address.put(field, params.containsKey(field) ? params.get(field) : "");
        }
        return address.put("areaId", params.containsKey("area.id") ? params.get("area.id") : "");
    }

    static boolean isCollected(BackendServer server, String uid, String type, String targetId) throws JSONException {
        for (JSONObject row : server.rows("collections")) {
            if (row.getString("userId").equals(uid) && row.getString("collectType").equals(type) && row.getString("targetId").equals(targetId)) {
                return true;
            }
        }
        return false;
    }

    /** A collected product, store or post as the collection lists show it, or null when it does not exist. */
    private static JSONObject collected(BackendServer server, String type, String id) throws JSONException {
        if ("merchandise".equals(type)) {
            JSONObject product = server.find("products", id);
            return product == null ? null : new JSONObject().put("merchandiseCollectVo", new JSONObject().put("mId", id)
                    .put("name", product.getString("name")).put("price", product.getString("price")).put("imgUrl", product.optString("image")));
        }
        if ("store".equals(type)) {
            JSONObject store = server.find("stores", id);
            if (store == null) {
                return null;
            }
            JSONArray products = new JSONArray();
            for (JSONObject product : server.rows("products")) {
                if (product.optString("storeId").equals(id)) {
                    products.put(new JSONObject().put("mId", product.getString("id")).put("imgUrl", product.optString("image"))
                            .put("price", product.getString("price")));
                }
            }
            return new JSONObject().put("id", id).put("storeCommonVo", new JSONObject().put("storeid", id).put("storeName", store.getString("name"))
                    .put("storeurl", store.optString("image")).put("merchandiseCollectVo", products));
        }
        if ("post".equals(type)) {
            JSONObject post = server.find("posts", id);
            if (post == null) {
                return null;
            }
            JSONObject author = server.find("users", post.optString("userId"));
            JSONArray likes = post.optJSONArray("likes");
            JSONArray comments = post.optJSONArray("comments");
            JSONArray images = post.optJSONArray("images");
            return new JSONObject().put("singleCommonVo", new JSONObject().put("singleid", id)
                    .put("appuserName", author == null ? "" : author.optString("name"))
                    .put("appuserUrl", author == null ? "" : author.optString("headPortrait"))
                    .put("content", post.optString("content")).put("date", post.optString("date"))
                    .put("thumb", String.valueOf(likes == null ? 0 : likes.length()))
                    .put("comment", String.valueOf(comments == null ? 0 : comments.length()))
                    .put("url", images == null ? new JSONArray() : images));
        }
        return null;
    }

    private static JSONObject sign(BackendServer server, String uid, LocalDate date) throws JSONException {
        for (JSONObject row : server.rows("signs")) {
            if (row.getString("userId").equals(uid) && row.getString("date").equals(date.toString())) {
                return row;
            }
        }
        return null;
    }

    /** Days signed in a row up to today, or up to yesterday while today is not signed yet. */
    private static int streak(BackendServer server, String uid, LocalDate today) throws JSONException {
        LocalDate day = sign(server, uid, today) != null ? today : today.minusDays(1);
        int count = 0;
        while (sign(server, uid, day) != null) {
            count++;
            day = day.minusDays(1);
        }
        return count;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The table's array, made when no seed has it. */
    private static JSONArray table(BackendServer server, String name) throws JSONException {
        if (!server.state.has(name)) {
            server.state.put(name, new JSONArray());
        }
        return server.state.getJSONArray(name);
    }
}
