/*
 * Backend replacement (a stand-in for the app's server): routes of messages, notices, friends and chat. Tables (seed-message.json):
 * notices {id, userId, type (friends, orders, sys, activity), title, content, time, is_view (0/1), orderId, activityId, pic},
 * friends {id, userId, friendId, type (buyer: friendId is a user id, seller: a store id), remark}, one row per direction,
 * friendRequests {id, userId (asks), friendId (is asked), type, status (wait, accepted), time}.
 * A seller's chat id is seller_<store id>, a buyer's buyer_<user id>.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Registers the notice, friend and chat routes on the server given; each route reads or edits rows
 * of the server's JSON tables and answers through BackendServer.ok or fail. The notice routes use
 * notices(), which filters a user's notices by type and sorts them newest first by comparing time
 * strings, and read(), which marks the notice in the id parameter viewed only if it belongs to
 * uid. A buyer request goes into friendRequests with a notice to the user asked, and
 * friends/accept then writes one friends row per direction; a seller is added at once, one
 * direction only.
 */
class MessageRoutes {

    private static int nextId = 1000;

    static void register(BackendServer server) {
        // 通知中心：用户的全部通知，新的在前
        server.route("notice/list", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray data = new JSONArray();
                for (JSONObject notice : notices(server, params.get("uid"), null)) {
                    data.put(new JSONObject().put("id", notice.getString("id")).put("type", notice.getString("type"))
                            .put("title", notice.getString("title")).put("content", notice.getString("content"))
                            .put("time", notice.getString("time")).put("is_view", notice.getInt("is_view")));
                }
                return BackendServer.ok(data);
            }
        });
        // 新的逛友：打开通知 id 即已读，列出向用户发来的好友请求
        server.route("notice/friends-list", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                read(server, params);
                List<JSONObject> requests = new ArrayList<JSONObject>();
                for (JSONObject request : server.list("friendRequests")) {
                    if (request.getString("friendId").equals(params.get("uid"))) {
                        requests.add(0, request);
                    }
                }
                JSONArray data = new JSONArray();
                for (JSONObject request : BackendServer.page(requests, params)) {
                    JSONObject user = server.find("users", request.getString("userId"));
                    data.put(new JSONObject().put("uid", user.getString("id")).put("name", user.getString("name"))
                            .put("head", user.optString("headPortrait")).put("type", request.getString("type"))
                            .put("isFriends", "accepted".equals(request.getString("status")) ? 1 : 0));
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 系统消息
        server.route("notice/sys-list", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                read(server, params);
                JSONArray data = new JSONArray();
                for (JSONObject notice : BackendServer.page(notices(server, params.get("uid"), "sys"), params)) {
                    data.put(new JSONObject().put("id", notice.getString("id")).put("type", "sys").put("title", notice.getString("title"))
                            .put("content", notice.getString("content")).put("time", notice.getString("time")).put("is_view", notice.getInt("is_view")));
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 订单消息：通知所说的订单，如订单列表里一样
        server.route("notice/orders-list", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                read(server, params);
                List<JSONObject> orders = new ArrayList<JSONObject>();
                for (JSONObject notice : notices(server, params.get("uid"), "orders")) {
                    JSONObject order = server.state.has("orders") ? server.find("orders", notice.getString("orderId")) : null;
                    if (order != null) {
                        orders.add(order);
                    }
                }
                JSONArray data = new JSONArray();
                for (JSONObject order : BackendServer.page(orders, params)) {
                    data.put(OrderRoutes.view(server, order));
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 首逛活动：活动通知的活动 id 和图片
        server.route("notice/activity-list", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                read(server, params);
                JSONArray data = new JSONArray();
                for (JSONObject notice : BackendServer.page(notices(server, params.get("uid"), "activity"), params)) {
                    data.put(new JSONObject().put("id", notice.getString("activityId")).put("pic", notice.getString("pic")));
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 逛友列表，有备注的显示备注
        server.route("friends/list", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                List<JSONObject> friends = new ArrayList<JSONObject>();
                for (JSONObject friend : server.list("friends")) {
                    if (friend.getString("userId").equals(params.get("uid"))) {
                        friends.add(friend);
                    }
                }
                JSONArray data = new JSONArray();
                for (JSONObject friend : BackendServer.page(friends, params)) {
                    String id = friend.getString("friendId");
                    String remark = friend.optString("remark");
                    if ("seller".equals(friend.getString("type"))) {
                        JSONObject store = server.find("stores", id);
                        data.put(new JSONObject().put("uid", id).put("rid", "seller_" + id).put("name", remark.isEmpty() ? store.getString("name") : remark)
                                .put("phone", store.optString("phone")).put("head", store.optString("image")).put("type", "seller"));
                    } else {
                        JSONObject user = server.find("users", id);
                        data.put(new JSONObject().put("uid", id).put("rid", "buyer_" + id).put("name", remark.isEmpty() ? user.getString("name") : remark)
                                .put("phone", user.getString("phone")).put("head", user.optString("headPortrait")).put("type", "buyer"));
                    }
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 搜索用户：昵称或手机号含关键字
        server.route("friends/search", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String key = params.get("key");
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject user : server.list("users")) {
                    if (!user.getString("id").equals(params.get("uid"))
                            && (user.optString("name").contains(key) || user.getString("phone").contains(key))) {
                        found.add(user);
                    }
                }
                JSONArray data = new JSONArray();
                for (JSONObject user : BackendServer.page(found, params)) {
                    data.put(new JSONObject().put("uid", user.getString("id")).put("name", user.optString("name"))
                            .put("head", user.optString("headPortrait")).put("type", "buyer")
                            .put("isFriends", friend(server, params.get("uid"), user.getString("id")) != null ? 1 : 0));
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 手机通讯录里已注册的号码
        server.route("friends/contacts", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                List<String> phones = Arrays.asList(params.get("phones").split(","));
                JSONArray data = new JSONArray();
                for (JSONObject user : server.list("users")) {
                    if (phones.contains(user.getString("phone")) && !user.getString("id").equals(params.get("uid"))) {
                        data.put(new JSONObject().put("phone", user.getString("phone")).put("uid", user.getString("id"))
                                .put("isFriends", friend(server, params.get("uid"), user.getString("id")) != null ? 1 : 0));
                    }
                }
                return BackendServer.ok(data);
            }
        });
        // 加好友：对买家发好友请求并通知对方，商家直接加为好友
        server.route("friends/add", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String uid = params.get("uid");
                String gid = params.get("gid");
                String type = params.containsKey("type") ? params.get("type") : "buyer";
                if (gid.equals(uid)) {
                    return BackendServer.fail(202, "不能添加自己为好友");
                }
                if (server.find("seller".equals(type) ? "stores" : "users", gid) == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                if (friend(server, uid, gid) != null) {
                    return BackendServer.fail(202, "你们已经是好友了");
                }
                if ("seller".equals(type)) {
                    addFriend(server, uid, gid, type);
                    return BackendServer.ok(null);
                }
                for (JSONObject request : server.list("friendRequests")) {
                    if (request.getString("userId").equals(uid) && request.getString("friendId").equals(gid)
                            && "wait".equals(request.getString("status"))) {
                        return BackendServer.ok(null);
                    }
                }
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                server.state.getJSONArray("friendRequests").put(new JSONObject().put("id", "fr" + nextId++).put("userId", uid)
                        .put("friendId", gid).put("type", type).put("status", "wait").put("time", time));
                server.state.getJSONArray("notices").put(new JSONObject().put("id", "nt" + nextId++).put("userId", gid)
                        .put("type", "friends").put("title", "新的逛友").put("content", server.find("users", uid).getString("name") + "请求添加您为逛友")
                        .put("time", time).put("is_view", 0));
                return BackendServer.ok(null);
            }
        });
        // 接受好友请求：双方互为好友
        server.route("friends/accept", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                for (JSONObject request : server.list("friendRequests")) {
                    if (request.getString("userId").equals(params.get("gid")) && request.getString("friendId").equals(params.get("uid"))
                            && "wait".equals(request.getString("status"))) {
                        request.put("status", "accepted");
                        addFriend(server, params.get("uid"), params.get("gid"), "buyer");
                        addFriend(server, params.get("gid"), params.get("uid"), "buyer");
                        return BackendServer.ok(null);
                    }
                }
                return BackendServer.fail(202, "好友请求不存在");
            }
        });
        // 商家聊天资料：seller/getSellerAppUser/{商家id}
        server.route("seller/getSellerAppUser", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject store = server.find("stores", params.get("tail"));
                if (store == null) {
                    return BackendServer.fail(202, "商家不存在");
                }
                return BackendServer.ok(new JSONObject().put("id", store.getString("id")).put("storename", store.getString("name"))
                        .put("headPortrait", store.optString("image")).put("rongyunId", "seller_" + store.getString("id")));
            }
        });
    }

    /** The user's notices (of one type, or all), newest first. */
    private static List<JSONObject> notices(BackendServer server, String uid, String type) throws JSONException {
        List<JSONObject> notices = new ArrayList<JSONObject>();
        for (JSONObject notice : server.list("notices")) {
            if (notice.getString("userId").equals(uid) && (type == null || type.equals(notice.getString("type")))) {
                notices.add(notice);
            }
        }
        Collections.sort(notices, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("time").compareTo(a.optString("time"));
            }
        });
        return notices;
    }

    /** Opening a notice (param id) marks it read. */
    private static void read(BackendServer server, Map<String, String> params) throws JSONException {
        JSONObject notice = params.get("id") == null ? null : server.find("notices", params.get("id"));
        if (notice != null && notice.getString("userId").equals(params.get("uid"))) {
            notice.put("is_view", 1);
        }
    }

    /** The friends row of uid for gid, or null. */
    static JSONObject friend(BackendServer server, String uid, String gid) throws JSONException {
        for (JSONObject friend : server.list("friends")) {
            if (friend.getString("userId").equals(uid) && friend.getString("friendId").equals(gid)) {
                return friend;
            }
        }
        return null;
    }

    private static void addFriend(BackendServer server, String uid, String gid, String type) throws JSONException {
        if (friend(server, uid, gid) == null) {
            server.state.getJSONArray("friends").put(new JSONObject().put("id", "f" + nextId++).put("userId", uid)
                    .put("friendId", gid).put("type", type));
        }
    }
}
