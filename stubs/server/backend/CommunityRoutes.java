/* Routes of the community tab: the list of posts. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class CommunityRoutes {

    static void register(BackendServer server) {
        // 社区帖子列表：新的在前，分页
        server.route("community/list", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                List<JSONObject> posts = new ArrayList<JSONObject>(server.list("posts"));
                Collections.sort(posts, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optString("date").compareTo(a.optString("date"));
                    }
                });
                JSONArray list = new JSONArray();
                for (JSONObject post : BackendServer.page(posts, params)) {
                    JSONObject author = server.find("users", post.getString("userId"));
                    list.put(new JSONObject().put("singleid", post.getString("id"))
                            .put("appuserName", author.getString("name")).put("appuserUrl", author.getString("headPortrait"))
                            .put("date", post.getString("date")).put("content", post.getString("content"))
                            .put("comment", String.valueOf(post.getJSONArray("comments").length()))
                            .put("thumb", String.valueOf(post.getJSONArray("likes").length()))
                            .put("url", post.getJSONArray("images")));
                }
                return BackendServer.ok(new JSONObject().put("data", list));
            }
        });
    }
}
