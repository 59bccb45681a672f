/* Backend replacement (a stand-in for the app's server): routes of the wallet: balance, withdrawal, bank cards, points finance and the pay password. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * Tables: users (overallMoney = withdrawMoney + noWithdrawMoney, currentIntegral, payPassword),
 * wallets {id = user id, sendIntegral, readyIntegral, constantlyIntegral (flexible finance points),
 * incomeBalance (flexible finance earnings not yet withdrawn)}, integralRecords {userId, message, date, integral, isAdd},
 * balanceRecords {userId, type, message, balance, date, orderNumber} (type 0 充值 1 退款 2 支付 3 提现 4 提现退款 5 代客下单支付),
 * banks {bankName, bankUrl}, bankCards {userId, bankId, cardNumber, name, bankNamez},
 * incomeRates {kind cf/rf, date, incomeRate}, incomes {userId, kind cf/rf, date, income},
 * regularFinances {userId, integral, month, date}.
 */
class WalletRoutes {

    static void register(BackendServer server) {
        // 我的钱包：积分、余额和积分明细（分页）
        server.route("user/loadWallet", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                JSONObject wallet = wallet(server, user.getString("id"));
                JSONArray list = new JSONArray();
                for (JSONObject record : BackendServer.page(newestFirst(mine(server, "integralRecords", user.getString("id"))), params)) {
                    list.put(new JSONObject().put("message", record.getString("message")).put("date", record.getString("date"))
                            .put("integral", record.getString("integral")).put("isAdd", record.getInt("isAdd")));
                }
                return BackendServer.ok(new JSONObject().put("currentIntegral", user.optString("currentIntegral", "0"))
                        .put("sendIntegral", wallet.getString("sendIntegral")).put("readyIntegral", wallet.getString("readyIntegral"))
                        .put("overallMoney", money(user, "overallMoney").toPlainString()).put("list", list));
            }
        });
        // 余额：可用、可提现和余额明细（分页）
        server.route("user/loadBalanceDetails", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                JSONArray list = new JSONArray();
                for (JSONObject record : BackendServer.page(newestFirst(mine(server, "balanceRecords", user.getString("id"))), params)) {
                    list.put(new JSONObject().put("type", record.getInt("type")).put("message", record.getString("message"))
                            .put("balance", record.getString("balance")).put("date", record.getString("date")).put("orderid", record.getString("id")));
                }
                return BackendServer.ok(new JSONObject().put("withdrawMoney", money(user, "withdrawMoney").toPlainString())
                        .put("noWithdrawMoney", money(user, "noWithdrawMoney").toPlainString()).put("list", list));
            }
        });
        // 余额变动详情：orderid 为明细条目
        server.route("user/balanceDetail", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject record = server.find("balanceRecords", String.valueOf(params.get("orderid")));
                if (record == null || !record.getString("userId").equals(params.get("tail"))) {
                    return BackendServer.fail(202, "记录不存在");
                }
                return BackendServer.ok(new JSONObject().put("type", record.getString("type")).put("message", record.getString("message"))
                        .put("date", record.getString("date")).put("orderNumber", record.getString("orderNumber"))
                        .put("balance", record.getString("balance")));
            }
        });
        // 申请提现：userId、金额 money、银行卡 bankCard.id、支付密码 password；从可提现余额扣除
        server.route("withdraw/add", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("userId"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                JSONObject card = server.find("bankCards", String.valueOf(params.get("bankCard.id")));
                if (card == null || !card.getString("userId").equals(user.getString("id"))) {
                    return BackendServer.fail(202, "请选择银行卡");
                }
                String money = params.get("money");
                if (money == null || !money.matches("[0-9]+(\\.[0-9]{1,2})?") || new BigDecimal(money).signum() <= 0) {
                    return BackendServer.fail(202, "提现金额不正确");
                }
                JSONObject refused = checkPayPassword(user, params.get("password"));
                if (refused != null) {
                    return refused;
                }
                BigDecimal amount = new BigDecimal(money).setScale(2, RoundingMode.HALF_UP);
                if (amount.compareTo(money(user, "withdrawMoney")) > 0) {
                    return BackendServer.fail(202, "可提现余额不足");
                }
                user.put("withdrawMoney", money(user, "withdrawMoney").subtract(amount).toPlainString());
                user.put("overallMoney", money(user, "overallMoney").subtract(amount).toPlainString());
                String number = card.getString("cardNumber");
                addBalanceRecord(server, user.getString("id"), 3, "提现到" + bankName(server, card) + "（尾号" + number.substring(number.length() - 4) + "）",
                        amount, "TX" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()));
                return BackendServer.ok(null);
            }
        });
        // 银行卡列表：userId
        server.route("bankCard/list", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray cards = new JSONArray();
                for (JSONObject card : mine(server, "bankCards", params.get("userId"))) {
                    JSONObject bank = server.find("banks", card.getString("bankId"));
                    cards.put(new JSONObject().put("id", card.getString("id")).put("bankName", bank.getString("bankName"))
                            .put("cardNumber", card.getString("cardNumber")).put("bankUrl", bank.getString("bankUrl")));
                }
                return BackendServer.ok(cards);
            }
        });
        // 可选的银行
        server.route("bankCard/banklist", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray banks = new JSONArray();
                for (JSONObject bank : server.list("banks")) {
                    banks.put(new JSONObject().put("id", bank.getString("id")).put("bankName", bank.getString("bankName"))
                            .put("bankUrl", bank.getString("bankUrl")));
                }
                return BackendServer.ok(banks);
            }
        });
        // 添加银行卡：userId、卡号 cardNumber、持卡人 name、银行 bankName.id、开户支行 bankNamez
        server.route("bankCard/add", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                if (server.find("users", String.valueOf(params.get("userId"))) == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                if (server.find("banks", String.valueOf(params.get("bankName.id"))) == null) {
                    return BackendServer.fail(202, "请选择银行");
                }
                String number = params.get("cardNumber");
                if (number == null || !number.matches("[0-9]{12,19}")) {
                    return BackendServer.fail(202, "银行卡号不正确");
                }
                for (JSONObject card : mine(server, "bankCards", params.get("userId"))) {
                    if (card.getString("cardNumber").equals(number)) {
                        return BackendServer.fail(202, "这张银行卡已添加");
                    }
                }
                server.state.getJSONArray("bankCards").put(new JSONObject().put("id", server.nextId("bankCards", "bc"))
                        .put("userId", params.get("userId")).put("bankId", params.get("bankName.id")).put("cardNumber", number)
                        .put("name", params.get("name")).put("bankNamez", params.get("bankNamez")));
                return BackendServer.ok(null);
            }
        });
        // 删除银行卡：id、userId
        server.route("bankCard/delect", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray cards = server.state.getJSONArray("bankCards");
                for (int i = 0; i < cards.length(); i++) {
                    JSONObject card = cards.getJSONObject(i);
                    if (card.getString("id").equals(params.get("id")) && card.getString("userId").equals(params.get("userId"))) {
                        cards.remove(i);
                        return BackendServer.ok(null);
                    }
                }
                return BackendServer.fail(202, "银行卡不存在");
            }
        });
        // 积分理财首页：累计收益、动态理财的万份收益、上期收益
        server.route("cf/integralFinance", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                List<JSONObject> incomes = byDate(mine(server, "incomes", user.getString("id")));
                BigDecimal total = BigDecimal.ZERO;
                BigDecimal last = BigDecimal.ZERO;
                for (JSONObject income : incomes) {
                    total = total.add(new BigDecimal(income.getString("income")));
                    if (income.getString("date").equals(incomes.get(incomes.size() - 1).getString("date"))) {
                        last = last.add(new BigDecimal(income.getString("income")));
                    }
                }
                return BackendServer.ok(new JSONObject().put("totalIncome", total.setScale(2, RoundingMode.HALF_UP).toPlainString())
                        .put("incomeRate", latestRate(server, "cf")).put("income", last.setScale(2, RoundingMode.HALF_UP).toPlainString()));
            }
        });
        // 动态理财：收益、积分、收益余额和七日万份收益
        server.route("cf/loadConstantlyFinancing", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                JSONObject wallet = wallet(server, user.getString("id"));
                return BackendServer.ok(finance(server, user, "cf", wallet.getInt("constantlyIntegral"))
                        .put("balance", new BigDecimal(wallet.getString("incomeBalance")).doubleValue()));
            }
        });
        // 动态理财转入（type in，从当前积分）、转出（type out，回到当前积分）：integral
        server.route("cf/transferIntegral", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                JSONObject wallet = wallet(server, user.getString("id"));
                int integral = points(params.get("integral"));
                int current = Integer.parseInt(user.optString("currentIntegral", "0"));
                int constantly = wallet.getInt("constantlyIntegral");
                if (integral <= 0) {
                    return BackendServer.fail(202, "积分不正确");
                }
                if ("in".equals(params.get("type"))) {
                    if (integral > current) {
                        return BackendServer.fail(202, "可转入积分不够");
                    }
                    user.put("currentIntegral", String.valueOf(current - integral));
                    wallet.put("constantlyIntegral", constantly + integral);
                    addIntegralRecord(server, user.getString("id"), "转入动态理财", integral, 0);
                } else if ("out".equals(params.get("type"))) {
                    if (integral > constantly) {
                        return BackendServer.fail(202, "可转出积分不够");
                    }
                    user.put("currentIntegral", String.valueOf(current + integral));
                    wallet.put("constantlyIntegral", constantly - integral);
                    addIntegralRecord(server, user.getString("id"), "动态理财转出", integral, 1);
                } else {
                    return BackendServer.fail(202, "转入转出类型不正确");
                }
                return BackendServer.ok(null);
            }
        });
        // 动态理财收益提现：income，从收益余额转进账户余额（可提现）
        server.route("cf/incomeOut", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                JSONObject wallet = wallet(server, user.getString("id"));
                BigDecimal income;
                try {
                    income = new BigDecimal(params.get("income")).setScale(2, RoundingMode.HALF_UP);
                } catch (RuntimeException e) {
                    return BackendServer.fail(202, "提现金额不正确");
                }
                BigDecimal balance = new BigDecimal(wallet.getString("incomeBalance"));
                if (income.signum() <= 0) {
                    return BackendServer.fail(202, "提现金额不正确");
                }
                if (income.compareTo(balance) > 0) {
                    return BackendServer.fail(202, "收益余额不足");
                }
                wallet.put("incomeBalance", balance.subtract(income).setScale(2, RoundingMode.HALF_UP).toPlainString());
                user.put("withdrawMoney", money(user, "withdrawMoney").add(income).toPlainString());
                user.put("overallMoney", money(user, "overallMoney").add(income).toPlainString());
                addBalanceRecord(server, user.getString("id"), 0, "理财收益提现", income,
                        "SY" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()));
                return BackendServer.ok(null);
            }
        });
        // 动态理财收益明细：type 0 累计、1 近一周、2 近一月（到最近一天为止），新的在前，分页
        server.route("cf/incomeDetail", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                List<JSONObject> incomes = new ArrayList<JSONObject>();
                for (JSONObject income : mine(server, "incomes", params.get("tail"))) {
                    if ("cf".equals(income.getString("kind"))) {
                        incomes.add(income);
                    }
                }
                incomes = byDate(incomes);
                Collections.reverse(incomes);
                String type = params.get("type");
                int days = "1".equals(type) ? 7 : "2".equals(type) ? 30 : 0;
                JSONArray list = new JSONArray();
                List<JSONObject> within = new ArrayList<JSONObject>();
                for (JSONObject income : incomes) {
                    if (days == 0 || daysBetween(income.getString("date"), incomes.get(0).getString("date")) < days) {
                        within.add(income);
                    }
                }
                for (JSONObject income : BackendServer.page(within, params)) {
                    list.put(new JSONObject().put("date", income.getString("date")).put("incomeRate", income.getString("income")));
                }
                return BackendServer.ok(new JSONObject().put("data", list));
            }
        });
        // 定期理财：收益、可用积分、已转入积分和收益率
        server.route("rf/loadRegularFinancing", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                int regular = 0;
                for (JSONObject finance : mine(server, "regularFinances", user.getString("id"))) {
                    regular += finance.getInt("integral");
                }
                return BackendServer.ok(finance(server, user, "rf", regular));
            }
        });
        // 定期理财转入：integral、month（3、6、9、12 个月），从当前积分
        server.route("rf/transferIntegral", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                int integral = points(params.get("integral"));
                int current = Integer.parseInt(user.optString("currentIntegral", "0"));
                if (!Arrays.asList("3", "6", "9", "12").contains(params.get("month"))) {
                    return BackendServer.fail(202, "请选择理财期限");
                }
                if (integral <= 0) {
                    return BackendServer.fail(202, "积分不正确");
                }
                if (integral > current) {
                    return BackendServer.fail(202, "可用积分不够");
                }
                user.put("currentIntegral", String.valueOf(current - integral));
                server.state.getJSONArray("regularFinances").put(new JSONObject().put("id", server.nextId("regularFinances", "rf"))
                        .put("userId", user.getString("id")).put("integral", integral).put("month", Integer.parseInt(params.get("month")))
                        .put("date", now()));
                addIntegralRecord(server, user.getString("id"), "转入定期理财" + params.get("month") + "个月", integral, 0);
                return BackendServer.ok(null);
            }
        });
        // 是否已设置支付密码：201 已设置，1009 未设置
        server.route("user/checkPayPassword", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                return user.optString("payPassword").isEmpty() ? BackendServer.fail(1009, "请先设置支付密码") : BackendServer.ok(null);
            }
        });
        // 设置支付密码：本账号的手机号 phone、验证码 verificationCode、密码 password
        server.route("user/addPayPassword", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                JSONObject refused = checkCode(server, user, params.get("phone"), params.get("verificationCode"));
                if (refused == null) {
                    refused = setPayPassword(server, user, params.get("password"));
                }
                return refused != null ? refused : BackendServer.ok(null);
            }
        });
        // 修改支付密码：phone、verificationCode、原密码 oldPassword、新密码 newPassword
        server.route("user/updatePayPassword", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("tail"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                JSONObject refused = checkCode(server, user, params.get("phone"), params.get("verificationCode"));
                if (refused == null) {
                    refused = checkPayPassword(user, params.get("oldPassword"));
                }
                if (refused == null) {
                    refused = setPayPassword(server, user, params.get("newPassword"));
                }
                return refused != null ? refused : BackendServer.ok(null);
            }
        });
    }

    /** The reply of the two finance screens for a kind (cf, rf): incomes, points and the last seven rates. */
    static JSONObject finance(BackendServer server, JSONObject user, String kind, int invested) throws JSONException {
        List<JSONObject> incomes = new ArrayList<JSONObject>();
        for (JSONObject income : mine(server, "incomes", user.getString("id"))) {
            if (kind.equals(income.getString("kind"))) {
                incomes.add(income);
            }
        }
        incomes = byDate(incomes);
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject income : incomes) {
            total = total.add(new BigDecimal(income.getString("income")));
        }
        List<JSONObject> rates = rates(server, kind);
        JSONArray list = new JSONArray();
        for (JSONObject rate : rates.subList(Math.max(0, rates.size() - 7), rates.size())) {
            list.put(new JSONObject().put("date", rate.getString("date")).put("incomeRate", rate.getDouble("incomeRate")));
        }
        return new JSONObject().put("totalIncome", total.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("income", incomes.isEmpty() ? "0.00" : new BigDecimal(incomes.get(incomes.size() - 1).getString("income")).setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("incomeRate", latestRate(server, kind)).put("currentIntegral", Integer.parseInt(user.optString("currentIntegral", "0")))
                .put("constantlyIntegral", invested).put("list", list);
    }

    /** Checks the verification code sent to the user's own phone; null when it holds. */
    static JSONObject checkCode(BackendServer server, JSONObject user, String phone, String code) throws JSONException {
        if (phone == null || !phone.equals(user.optString("phone"))) {
            return BackendServer.fail(202, "请输入本账号绑定的手机号");
        }
        if (code == null || !code.equals(server.codes.get(phone))) {
            return BackendServer.fail(202, "验证码错误");
        }
        return null;
    }

    /** Checks the pay password: 1009 when none is set, null when it is right. */
    static JSONObject checkPayPassword(JSONObject user, String password) throws JSONException {
        if (user.optString("payPassword").isEmpty()) {
            return BackendServer.fail(1009, "请先设置支付密码");
        }
        if (!user.getString("payPassword").equals(password)) {
            return BackendServer.fail(202, "支付密码错误");
        }
        return null;
    }

    static JSONObject setPayPassword(BackendServer server, JSONObject user, String password) throws JSONException {
        if (password == null || !password.matches("[A-Za-z0-9_]{6,}")) {
            return BackendServer.fail(202, "支付密码须为6位以上的字母、数字或_");
        }
        user.put("payPassword", password);
        server.codes.remove(user.getString("phone"));
        return null;
    }

    /** The user's wallet row, made empty the first time. */
    static JSONObject wallet(BackendServer server, String userId) throws JSONException {
        JSONObject wallet = server.find("wallets", userId);
        if (wallet == null) {
            wallet = new JSONObject().put("id", userId).put("sendIntegral", "0").put("readyIntegral", "0")
                    .put("constantlyIntegral", 0).put("incomeBalance", "0.00");
            server.state.getJSONArray("wallets").put(wallet);
        }
        return wallet;
    }

    static void addIntegralRecord(BackendServer server, String userId, String message, int integral, int isAdd) throws JSONException {
        server.state.getJSONArray("integralRecords").put(new JSONObject().put("id", server.nextId("integralRecords", "ir"))
                .put("userId", userId).put("message", message).put("date", now()).put("integral", String.valueOf(integral)).put("isAdd", isAdd));
    }

    static void addBalanceRecord(BackendServer server, String userId, int type, String message, BigDecimal amount, String orderNumber)
            throws JSONException {
        server.state.getJSONArray("balanceRecords").put(new JSONObject().put("id", server.nextId("balanceRecords", "br"))
                .put("userId", userId).put("type", type).put("message", message).put("balance", amount.toPlainString())
                .put("date", now()).put("orderNumber", orderNumber));
    }

    static String bankName(BackendServer server, JSONObject card) throws JSONException {
        return server.find("banks", card.getString("bankId")).getString("bankName");
    }

    /** A money field of a row with two decimals. */
    static BigDecimal money(JSONObject row, String field) {
        return new BigDecimal(row.optString(field, "0").isEmpty() ? "0" : row.optString(field, "0")).setScale(2, RoundingMode.HALF_UP);
    }

    static int points(String value) {
        return value != null && value.matches("[0-9]{1,9}") ? Integer.parseInt(value) : 0;
    }

    /** The latest rate of a kind as the screens show it, "0" when there is none. */
    static String latestRate(BackendServer server, String kind) throws JSONException {
        List<JSONObject> rates = rates(server, kind);
        return rates.isEmpty() ? "0" : rates.get(rates.size() - 1).getString("incomeRate");
    }

    static List<JSONObject> rates(BackendServer server, String kind) throws JSONException {
        List<JSONObject> rates = new ArrayList<JSONObject>();
        for (JSONObject rate : server.list("incomeRates")) {
            if (kind.equals(rate.getString("kind"))) {
                rates.add(rate);
            }
        }
        return byDate(rates);
    }

    /** The rows of a table that belong to a user. */
    static List<JSONObject> mine(BackendServer server, String table, String userId) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (!server.state.has(table)) {
            server.state.put(table, new JSONArray());
        }
        for (JSONObject row : server.list(table)) {
            if (row.getString("userId").equals(userId)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Rows by date, oldest first (rows of one date keep their order). */
    static List<JSONObject> byDate(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("date").compareTo(b.optString("date"));
            }
        });
        return sorted;
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> sorted = byDate(rows);
        Collections.reverse(sorted);
        return sorted;
    }

    static long daysBetween(String from, String to) {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            return (day.parse(to).getTime() - day.parse(from).getTime()) / (24L * 3600 * 1000);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

}
