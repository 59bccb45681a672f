/* Routes of the user: login, user info and the registration verification code. */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class UserRoutes {

    static void register(BackendServer server) {
        // 登录：手机号 phone + 密码 password，成功时 data 为用户资料
        server.route("user/login", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = byPhone(server, params.get("phone"));
                if (user == null) {
                    return BackendServer.fail(202, "该手机号未注册");
                }
                if (!user.getString("password").equals(params.get("password"))) {
                    return BackendServer.fail(202, "密码错误");
                }
                return BackendServer.ok(view(user));
            }
        });
        // 用户资料：user/loadAppUserInfo/{用户id}
        server.route("user/loadAppUserInfo", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                return user == null ? BackendServer.fail(202, "用户不存在") : BackendServer.ok(view(user));
            }
        });
        // 注册验证码：main/sendRegisterCode/{手机号}，验证码写进服务器日志
        server.route("main/sendRegisterCode", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String phone = params.get("tail");
                if (phone == null || !phone.matches("1[0-9]{10}")) {
                    return BackendServer.fail(202, "手机号格式不正确");
                }
                if (byPhone(server, phone) != null) {
                    return BackendServer.fail(202, "该手机号已注册");
                }
                server.sendCode(phone);
                return BackendServer.ok(null);
            }
        });
    }

    static JSONObject byPhone(BackendServer server, String phone) throws JSONException {
        for (JSONObject user : server.list("users")) {
            if (user.getString("phone").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** A user as the app gets it: everything but the password. */
    static JSONObject view(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }
}
