/*
 * Backend replacement (a stand-in for the app's server): routes of the account: login, user info, registration, forgotten password, binding and changing the phone,
 * changing the login password. Verification codes go to the phone (BackendServer.sendCode) and are used once.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class UserRoutes {

    static void register(BackendServer server) {
        // 登录：手机号（或未绑定手机的账号 username）phone + 密码 password，成功时 data 为用户资料
        server.route("user/login", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = byPhone(server, params.get("phone"));
                if (user == null) {
                    user = byUsername(server, params.get("phone"));
                }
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
        // 注册验证码：main/sendRegisterCode/{手机号}，验证码写进服务器日志（也用于更换手机号）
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
        // 注册：username（手机号）、password、verificationCode，可选邀请码 extemsionCode
        server.route("main/appUserRegister", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String phone = params.get("username");
                if (byPhone(server, phone) != null) {
                    return BackendServer.fail(202, "该手机号已注册");
                }
                JSONObject inviter = byInviteCode(server, params.get("extemsionCode"));
                if (params.containsKey("extemsionCode") && inviter == null) {
                    return BackendServer.fail(202, "邀请码不存在");
                }
                if (!useCode(server, phone, params.get("verificationCode"))) {
                    return BackendServer.fail(202, "验证码错误");
                }
                int id = 0;
                for (JSONObject user : server.list("users")) {
                    id = Math.max(id, user.optInt("id"));
                }
                id++;
                JSONObject user = new JSONObject()
                        .put("id", String.valueOf(id))
                        .put("phone", phone)
                        .put("password", params.get("password"))
                        .put("name", "首逛" + phone.substring(phone.length() - 4))
                        .put("sex", "")
                        .put("autograph", "")
                        .put("headPortrait", "")
                        .put("realName", "")
                        .put("identificationCards", "")
                        .put("rongyunToken", "rongyun-token-buyer-" + id)
                        .put("rongyunId", "buyer_" + id)
                        .put("buyerLevel", "ordinary")
                        .put("overallMoney", "0.00")
                        .put("withdrawMoney", "0.00")
                        .put("noWithdrawMoney", "0.00")
                        .put("currentIntegral", "0")
                        .put("isPush", "true")
                        .put("isVoice", "true")
                        .put("extemsionCode", "SG" + (100000 + id))
                        .put("invitedBy", inviter == null ? "" : inviter.getString("id"));
                server.state.getJSONArray("users").put(user);
                return BackendServer.ok(null);
            }
        });
        // 找回密码验证码：main/findPassword/{手机号}
        server.route("main/findPassword", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String phone = params.get("tail");
                if (byPhone(server, phone) == null) {
                    return BackendServer.fail(202, "该手机号未注册");
                }
                server.sendCode(phone);
                return BackendServer.ok(null);
            }
        });
        // 重设密码：phone、password、verificationCode
        server.route("main/confirmResetPassword", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = byPhone(server, params.get("phone"));
                if (user == null) {
                    return BackendServer.fail(202, "该手机号未注册");
                }
                if (!useCode(server, params.get("phone"), params.get("verificationCode"))) {
                    return BackendServer.fail(202, "验证码错误");
                }
                user.put("password", params.get("password"));
                return BackendServer.ok(null);
            }
        });
        // 绑定手机验证码：main/sendBindPhoneCode/{用户id}，发到 phone（本人的或未被别人绑定的手机号）
        server.route("main/sendBindPhoneCode", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                String phone = params.get("phone");
                if (phone == null || !phone.matches("1[0-9]{10}")) {
                    return BackendServer.fail(202, "手机号格式不正确");
                }
                JSONObject owner = byPhone(server, phone);
                if (owner != null && owner != user) {
                    return BackendServer.fail(202, "该手机号已被绑定");
                }
                server.sendCode(phone);
                return BackendServer.ok(null);
            }
        });
        // 绑定手机：main/bindPhone/{用户id}，phone、verificationCode，可选邀请码 extemsionCode
        server.route("main/bindPhone", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                String phone = params.get("phone");
                JSONObject owner = byPhone(server, phone);
                if (owner != null && owner != user) {
                    return BackendServer.fail(202, "该手机号已被绑定");
                }
                JSONObject inviter = byInviteCode(server, params.get("extemsionCode"));
                if (params.containsKey("extemsionCode") && inviter == null) {
                    return BackendServer.fail(202, "邀请码不存在");
                }
                if (!useCode(server, phone, params.get("verificationCode"))) {
                    return BackendServer.fail(202, "验证码错误");
                }
                user.put("phone", phone);
                if (inviter != null) {
                    user.put("invitedBy", inviter.getString("id"));
                }
                return BackendServer.ok(null);
            }
        });
        // 更换手机号：userId、phone（新号）、verificationCode（发到新号）、password
        server.route("main/changePhone", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("userId"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                if (!user.getString("password").equals(params.get("password"))) {
                    return BackendServer.fail(202, "密码错误");
                }
                String phone = params.get("phone");
                if (byPhone(server, phone) != null) {
                    return BackendServer.fail(202, "该手机号已注册");
                }
                if (!useCode(server, phone, params.get("verificationCode"))) {
                    return BackendServer.fail(202, "验证码错误");
                }
                user.put("phone", phone);
                return BackendServer.ok(null);
            }
        });
        // 修改登录密码：user/updatePassword/{用户id}，oldPassword、newPassword
        server.route("user/updatePassword", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                if (!user.getString("password").equals(params.get("oldPassword"))) {
                    return BackendServer.fail(202, "原密码错误");
                }
                user.put("password", params.get("newPassword"));
                return BackendServer.ok(null);
            }
        });
    }

    static JSONObject byPhone(BackendServer server, String phone) throws JSONException {
        for (JSONObject user : server.list("users")) {
            if (user.optString("phone").length() > 0 && user.optString("phone").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** A user by the account name it was created with before it had a phone. */
    static JSONObject byUsername(BackendServer server, String username) throws JSONException {
        for (JSONObject user : server.list("users")) {
            if (user.optString("username").length() > 0 && user.optString("username").equals(username)) {
                return user;
            }
        }
        return null;
    }

    static JSONObject byInviteCode(BackendServer server, String code) throws JSONException {
        for (JSONObject user : server.list("users")) {
            if (user.optString("extemsionCode").length() > 0 && user.optString("extemsionCode").equals(code)) {
                return user;
            }
        }
        return null;
    }

    /** Whether the code is the last one sent to the phone; a right code is used up. */
    static boolean useCode(BackendServer server, String phone, String code) {
        if (phone == null || code == null || !code.equals(server.codes.get(phone))) {
            return false;
        }
        server.codes.remove(phone);
        return true;
    }

    /** A user as the app gets it: everything but the passwords. */
    static JSONObject view(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        copy.remove("payPassword");
        return copy;
    }
}
