/* Backend replacement (a stand-in for the app's server): routes of the community tab: posts, their comments and replies, likes, a person's page and friends, complaints. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tables: posts {id, userId, date, content, images, likes [user ids], mid (product, optional),
 * comments [{id, userId, date, content, likes, replies [{userId, replyUserId (optional), date, content}]}]},
 * complaints {id, userId, complainType, sourceId, content, date}; friends (MessageRoutes) rows get a remark.
 */
class CommunityRoutes {

    static void register(BackendServer server) {
        // 社区帖子列表：新的在前，分页
        server.route("community/list", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                return BackendServer.ok(new JSONObject().put("data", items(server, BackendServer.page(posts(server, null, null), params))));
            }
        });
        // 搜索帖子：内容含关键字的帖子，新的在前
        server.route("community/search", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                return BackendServer.ok(new JSONObject().put("data", items(server, posts(server, null, params.get("keyword")))));
            }
        });
        // 发布帖子：uid、content、imgJSON（图片地址的 JSON 数组），晒单时带商品 mid
        server.route("community/add", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                if (server.find("users", String.valueOf(params.get("uid"))) == null) {
                    return BackendServer.fail(202, "请先登录");
                }
                if (empty(params.get("content"))) {
                    return BackendServer.fail(202, "说点什么吧！");
                }
                int n = 1;
                while (server.find("posts", "t" + n) != null) {
                    n++;
                }
                JSONObject post = new JSONObject().put("id", "t" + n).put("userId", params.get("uid")).put("date", now())
                        .put("content", params.get("content")).put("likes", new JSONArray()).put("comments", new JSONArray())
                        .put("images", empty(params.get("imgJSON")) ? new JSONArray() : new JSONArray(params.get("imgJSON")));
                if (!empty(params.get("mid"))) {
                    post.put("mid", params.get("mid"));
                }
                server.state.getJSONArray("posts").put(post);
                return BackendServer.ok(post.getString("id"));
            }
        });
        // 帖子详情：id、uid；评论为第一页
        server.route("community/detail", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject post = server.find("posts", String.valueOf(params.get("id")));
                if (post == null) {
                    return BackendServer.fail(202, "帖子不存在");
                }
                String uid = params.get("uid");
                JSONObject author = user(server, post.getString("userId"));
                JSONObject detail = new JSONObject().put("uid", post.getString("userId")).put("uname", author.optString("name"))
                        .put("uhead", author.optString("headPortrait")).put("content", post.getString("content"))
                        .put("date", post.getString("date")).put("picList", post.getJSONArray("images"))
                        .put("thumb", String.valueOf(post.getJSONArray("likes").length()))
                        .put("isPraise", has(post.getJSONArray("likes"), uid) ? 1 : 0)
                        .put("isCollect", collected(server, uid, post.getString("id")))
                        .put("scList", comments(server, post, uid, params));
                JSONObject product = post.has("mid") ? server.find("products", post.getString("mid")) : null;
                if (product != null) {
                    detail.put("mid", product.getString("id")).put("mname", product.getString("name"))
                            .put("murl", product.optString("image")).put("uprice", product.getString("price"));
                }
                return BackendServer.ok(detail);
            }
        });
        // 帖子的评论：id、page、rows，新的在前
        server.route("community/cmtyList", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject post = server.find("posts", String.valueOf(params.get("id")));
                if (post == null) {
                    return BackendServer.fail(202, "帖子不存在");
                }
                return BackendServer.ok(new JSONObject().put("data", comments(server, post, params.get("uid"), params)));
            }
        });
        // 评论详情：cid、uid，回复按时间先后
        server.route("community/cmtyDetail", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject comment = comment(server, params.get("cid"));
                if (comment == null) {
                    return BackendServer.fail(202, "评论不存在");
                }
                JSONObject item = comment(server, comment, params.get("uid"));
                return BackendServer.ok(item.put("cid", item.remove("id")));
            }
        });
        // 评论帖子 sid；带 cid 时回复这条评论，带 rid 时回复评论下的这个人
        server.route("community/cmtyAdd", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String uid = params.get("uid");
                if (server.find("users", String.valueOf(uid)) == null) {
                    return BackendServer.fail(202, "请先登录");
                }
                if (empty(params.get("content"))) {
                    return BackendServer.fail(202, "说点什么吧.");
                }
                if (!empty(params.get("cid"))) {
                    JSONObject comment = comment(server, params.get("cid"));
                    if (comment == null) {
                        return BackendServer.fail(202, "评论不存在");
                    }
                    JSONObject reply = new JSONObject().put("userId", uid).put("date", now()).put("content", params.get("content"));
                    if (!empty(params.get("rid"))) {
                        reply.put("replyUserId", params.get("rid"));
                    }
                    comment.getJSONArray("replies").put(reply);
                    return BackendServer.ok("回复成功");
                }
                JSONObject post = server.find("posts", String.valueOf(params.get("sid")));
                if (post == null) {
                    return BackendServer.fail(202, "帖子不存在");
                }
                int n = 1;
                while (comment(server, "c" + n) != null) {
                    n++;
                }
                post.getJSONArray("comments").put(new JSONObject().put("id", "c" + n).put("userId", uid).put("date", now())
                        .put("content", params.get("content")).put("likes", new JSONArray()).put("replies", new JSONArray()));
                return BackendServer.ok("评论成功");
            }
        });
        // 点赞帖子 sid 或评论 cid；已赞过时取消。拒绝时也带 data（null），页面在拒绝时也读它
        server.route("community/praiseAdd", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String uid = params.get("uid");
                if (server.find("users", String.valueOf(uid)) == null) {
                    return BackendServer.fail(202, "请先登录").put("data", JSONObject.NULL);
                }
                JSONObject target = empty(params.get("cid")) ? server.find("posts", String.valueOf(params.get("sid")))
                        : comment(server, params.get("cid"));
                if (target == null) {
                    return BackendServer.fail(202, empty(params.get("cid")) ? "帖子不存在" : "评论不存在").put("data", JSONObject.NULL);
                }
                JSONArray likes = target.getJSONArray("likes");
                for (int i = 0; i < likes.length(); i++) {
                    if (likes.getString(i).equals(uid)) {
                        likes.remove(i);
                        return BackendServer.ok("取消点赞");
                    }
                }
                likes.put(uid);
                return BackendServer.ok("点赞成功");
            }
        });
        // 逛友（买家）的个人信息：uid 为查看的人，sid 为被查看的人
        server.route("community/perInfo", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject person = server.find("users", String.valueOf(params.get("sid")));
                if (person == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                return BackendServer.ok(new JSONObject().put("uid", person.getString("id")).put("rid", person.optString("rongyunId"))
                        .put("uname", person.optString("name")).put("unumber", person.optString("phone"))
                        .put("uhead", person.optString("headPortrait")).put("ulevel", person.optString("buyerLevel"))
                        .put("autograph", person.optString("autograph"))
                        .put("isFriend", friend(server, params.get("uid"), person.getString("id"), "buyer") != null ? "1" : "0"));
            }
        });
        // 商家的个人信息：uid 为查看的人，sid 为商家（店铺）id
        server.route("friends/qryPerInfo", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject store = server.find("stores", String.valueOf(params.get("sid")));
                if (store == null) {
                    return BackendServer.fail(202, "商家不存在");
                }
                return BackendServer.ok(new JSONObject().put("uid", store.getString("id")).put("rid", "seller_" + store.getString("id"))
                        .put("number", store.optString("phone")).put("name", store.getString("name")).put("head", store.optString("image"))
                        .put("isFriends", friend(server, params.get("uid"), store.getString("id"), "seller") != null ? "1" : "0"));
            }
        });
        // 删除好友：uid 删去 gid，买家之间两个方向都删
        server.route("friends/del", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String uid = params.get("uid");
                String gid = params.get("gid");
                if (friend(server, uid, gid, params.get("type")) == null) {
                    return BackendServer.fail(202, "对方不是你的好友");
                }
                JSONArray friends = server.state.getJSONArray("friends");
                for (int i = friends.length() - 1; i >= 0; i--) {
                    JSONObject row = friends.getJSONObject(i);
                    if (row.getString("userId").equals(uid) && row.getString("friendId").equals(gid)
                            || row.getString("userId").equals(gid) && row.getString("friendId").equals(uid)) {
                        friends.remove(i);
                    }
                }
                return BackendServer.ok(null);
            }
        });
        // 给好友设置备注：uid、gid、type、remark
        server.route("friends/updateRemark", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject friend = friend(server, params.get("uid"), params.get("gid"), params.get("type"));
                if (friend == null) {
                    return BackendServer.fail(202, "对方不是你的好友");
                }
                if (empty(params.get("remark"))) {
                    return BackendServer.fail(202, "备注不能为空！");
                }
                friend.put("remark", params.get("remark").trim());
                return BackendServer.ok(null);
            }
        });
        // 一个人发的帖子：uid、page、rows，新的在前
        server.route("community/perInfoSingle", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray list = new JSONArray();
                for (JSONObject post : BackendServer.page(posts(server, String.valueOf(params.get("uid")), null), params)) {
                    list.put(new JSONObject().put("singleid", post.getString("id")).put("content", post.getString("content"))
                            .put("url", post.getJSONArray("images")));
                }
                return BackendServer.ok(new JSONObject().put("data", list));
            }
        });
        // 举报帖子：userId、complainType、soureId、content
        server.route("complain/savecComplain", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                if (server.find("users", String.valueOf(params.get("userId"))) == null) {
                    return BackendServer.fail(202, "请先登录");
                }
                JSONArray complaints = server.state.getJSONArray("complaints");
                complaints.put(new JSONObject().put("id", "cp" + (complaints.length() + 1)).put("userId", params.get("userId"))
                        .put("complainType", params.get("complainType")).put("sourceId", params.get("soureId"))
                        .put("content", params.get("content")).put("date", now()));
                return BackendServer.ok("举报成功");
            }
        });
    }

    /** The posts, newest first (on the same date the later added first), of one user and with a keyword when given. */
    static List<JSONObject> posts(BackendServer server, String userId, String keyword) throws JSONException {
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (JSONObject post : server.list("posts")) {
            if ((userId == null || post.getString("userId").equals(userId))
                    && (keyword == null || post.getString("content").contains(keyword))) {
                posts.add(post);
            }
        }
        Collections.reverse(posts);
        Collections.sort(posts, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("date").compareTo(a.optString("date"));
            }
        });
        return posts;
    }

    /** Posts as the community lists show them. */
    private static JSONArray items(BackendServer server, List<JSONObject> posts) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject post : posts) {
            JSONObject author = user(server, post.getString("userId"));
            list.put(new JSONObject().put("singleid", post.getString("id"))
                    .put("appuserName", author.optString("name")).put("appuserUrl", author.optString("headPortrait"))
                    .put("date", post.getString("date")).put("content", post.getString("content"))
                    .put("comment", String.valueOf(post.getJSONArray("comments").length()))
                    .put("thumb", String.valueOf(post.getJSONArray("likes").length()))
                    .put("url", post.getJSONArray("images")));
        }
        return list;
    }

    /** The page of a post's comments the request asks for, newest first. */
    private static JSONArray comments(BackendServer server, JSONObject post, String uid, Map<String, String> params) throws JSONException {
        List<JSONObject> comments = new ArrayList<JSONObject>();
        JSONArray all = post.getJSONArray("comments");
        for (int i = all.length() - 1; i >= 0; i--) {
            comments.add(all.getJSONObject(i));
        }
        JSONArray list = new JSONArray();
        for (JSONObject comment : BackendServer.page(comments, params)) {
            list.put(comment(server, comment, uid));
        }
        return list;
    }

    /** A comment with its replies as the post and comment screens show it. */
    private static JSONObject comment(BackendServer server, JSONObject comment, String uid) throws JSONException {
        JSONObject author = user(server, comment.getString("userId"));
        JSONArray replies = comment.getJSONArray("replies");
        JSONArray ccList = new JSONArray();
        for (int i = 0; i < replies.length(); i++) {
            JSONObject reply = replies.getJSONObject(i);
            JSONObject source = user(server, reply.getString("userId"));
            ccList.put(new JSONObject().put("sourceId", reply.getString("userId")).put("sourceName", source.optString("name"))
                    .put("sourceHead", source.optString("headPortrait")).put("contents", reply.getString("content"))
                    .put("date", reply.getString("date"))
                    .put("replyName", reply.has("replyUserId") ? user(server, reply.getString("replyUserId")).optString("name") : ""));
        }
        return new JSONObject().put("id", comment.getString("id")).put("uname", author.optString("name"))
                .put("uhead", author.optString("headPortrait")).put("date", comment.getString("date"))
                .put("contents", comment.getString("content")).put("praise", comment.getJSONArray("likes").length())
                .put("isPraise", has(comment.getJSONArray("likes"), uid) ? 1 : 0)
                .put("comNum", String.valueOf(replies.length())).put("ccList", ccList);
    }

    /** The comment with the id, on whichever post, or null. */
    private static JSONObject comment(BackendServer server, String id) throws JSONException {
        for (JSONObject post : server.list("posts")) {
            JSONArray comments = post.getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                if (comments.getJSONObject(i).optString("id").equals(id)) {
                    return comments.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** A user row, or an empty one for an unknown id. */
    private static JSONObject user(BackendServer server, String id) throws JSONException {
        JSONObject user = server.find("users", id);
        return user == null ? new JSONObject() : user;
    }

    /** The friends row of uid for gid of the type (buyer: a user, seller: a store), or null. */
    private static JSONObject friend(BackendServer server, String uid, String gid, String type) throws JSONException {
        for (JSONObject row : server.list("friends")) {
            if (row.getString("userId").equals(uid) && row.getString("friendId").equals(gid) && row.getString("type").equals(type)) {
                return row;
            }
        }
        return null;
    }

    private static boolean collected(BackendServer server, String uid, String postId) throws JSONException {
        for (JSONObject row : server.state.has("collections") ? server.list("collections") : new ArrayList<JSONObject>()) {
            if (row.optString("userId").equals(uid) && "post".equals(row.optString("collectType"))
                    && row.optString("targetId").equals(postId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean has(JSONArray ids, String id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
