/*
 * Backend replacement (a stand-in for the app's server): routes of orders: confirm, pay, my orders, logistics, after-sale and reviews.
 * Table "orders", one row per store of a checkout: {id, userId, storeId, status (paying, delivery, takeDelivery,
 * sevaluate, completed, afterSale, cancel), createTime, payTime, deliveryTime, receiveTime, consignee, consigneePhone,
 * address, message, postage, total (to pay: goods and postage, less the points), integral (points used), com, company,
 * expressNum, logistics [{remark, datetime}, oldest first], items [{id, productId, specId, name, spec, price, num, image,
 * integral}], refund {returnDate, returnMoney, returnScore, returnReason, returnDetails, pics}, remind (times reminded)}.
 * Table "postages": {id (store id), postage}; the other stores send for free.
 * Paying an order adds an order notice to "notices" (the messages' table): {id, userId, type orders, title, content, time,
 * is_view, orderId}.
 * Points: a product with a "score" takes up to that many points per piece; 100 points = 1 yuan.
 * A review adds one row per item to the product comments "merComments": {id, productId, userId, orderId, date, comments, star,
 * images, lauds}.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Registers the order routes: temporaryOrder prices a checkout per store without writing anything,
 * and generateOrder builds one paying order per store, then stores them only after every store,
 * product and point check has passed. Each total is goods plus postage less points over 100: goods
 * 20.00, postage 5 and 150 points give 23.50. Order ids continue from server.nextId, numbered
 * next, next+1, and so on. balancePay moves orders to delivery and takes the sum from
 * noWithdrawMoney first, then withdrawMoney; view() gives the list form that MessageRoutes also
 * uses, and money() rounds half up to two places.
 */
class OrderRoutes {

    static void register(BackendServer server) {
        // 确认订单：merInfos 为 [{storeId, infoList: [{merId, num, speIds}]}]，回答收货地址、各店铺的商品、运费和合计
        server.route("orders/temporaryOrder", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("userId"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                JSONObject reply = new JSONObject();
                for (JSONObject address : server.rows("addresses")) {
                    if (address.getString("userId").equals(user.getString("id")) && "true".equals(address.optString("defaults"))) {
                        reply.put("haId", address.getString("id")).put("address", addressText(address))
                                .put("consignee", address.optString("deliveryName")).put("consigneePhone", address.optString("telephone"));
                    }
                }
                JSONArray sList = new JSONArray();
                JSONArray errorList = new JSONArray();
                JSONArray stores = new JSONArray(params.get("merInfos"));
                for (int i = 0; i < stores.length(); i++) {
                    JSONArray infoList = stores.getJSONObject(i).optJSONArray("infoList");
                    if (infoList == null || infoList.length() == 0) {
                        continue;
                    }
                    JSONObject store = server.find("stores", stores.getJSONObject(i).getString("storeId"));
                    if (store == null) {
                        errorList.put(stores.getJSONObject(i).getString("storeId"));
                        continue;
                    }
                    BigDecimal sum = BigDecimal.ZERO;
                    JSONArray mlist = new JSONArray();
                    for (int j = 0; j < infoList.length(); j++) {
                        JSONObject info = infoList.getJSONObject(j);
                        JSONObject product = product(server, store, info);
                        if (product == null) {
                            errorList.put(info.optString("merId"));
                            continue;
                        }
                        String price = CartRoutes.price(product, info.optString("speIds"));
                        sum = sum.add(new BigDecimal(price).multiply(new BigDecimal(info.getInt("num"))));
                        JSONObject item = new JSONObject().put("merId", product.getString("id")).put("merName", product.getString("name"))
                                .put("merUrl", product.getString("image")).put("price", price)
                                .put("num", String.valueOf(info.getInt("num"))).put("speIds", info.optString("speIds"))
                                .put("speInfo", CartRoutes.specName(product, info.optString("speIds")));
                        if (!product.optString("score").isEmpty()) {
                            item.put("score", String.valueOf(Math.min(user.optInt("currentIntegral"), product.getInt("score") * info.getInt("num"))))
                                    .put("isScore", "false");
                        }
                        mlist.put(item);
                    }
                    if (mlist.length() > 0) {
                        String postage = postage(server, store.getString("id"));
                        sList.put(new JSONObject().put("storeId", store.getString("id")).put("storeName", store.getString("name"))
                                .put("postage", postage).put("totalPrice", money(sum.add(new BigDecimal(postage))))
                                .put("mlist", mlist));
                    }
                }
                reply.put("sList", sList);
                if (errorList.length() > 0) {
                    reply.put("errorList", errorList);
                }
                return BackendServer.ok(reply);
            }
        });
        // 提交订单：merInfos 为 {daId, bList: [{storeId, message, infoList: [{merId, num, speIds, isScore, useIntegral}]}]}，
        // 每个店铺一个待付款订单，购物车去掉 carIds；回答 orderId（各订单 id，逗号分隔）和应付金额
        server.route("orders/generateOrder", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("userId"));
                JSONObject infos = new JSONObject(params.get("merInfos"));
                JSONObject address = null;
                for (JSONObject row : server.rows("addresses")) {
                    if (row.getString("id").equals(infos.optString("daId")) && user != null && row.getString("userId").equals(user.getString("id"))) {
                        address = row;
                    }
                }
                if (address == null) {
                    return BackendServer.fail(202, "收货地址不存在");
                }
                List<JSONObject> made = new ArrayList<JSONObject>();
                int points = 0;
                BigDecimal totalAmount = BigDecimal.ZERO;
                int next = Integer.parseInt(server.nextId("orders", "o").substring(1));
                JSONArray bList = infos.getJSONArray("bList");
                for (int i = 0; i < bList.length(); i++) {
                    JSONObject storeOrder = bList.getJSONObject(i);
                    JSONObject store = server.find("stores", storeOrder.getString("storeId"));
                    if (store == null) {
                        return BackendServer.fail(202, "店铺不存在");
                    }
                    String orderId = "o" + (next + made.size());
                    JSONArray items = new JSONArray();
                    BigDecimal sum = BigDecimal.ZERO;
                    int orderPoints = 0;
                    JSONArray infoList = storeOrder.getJSONArray("infoList");
                    for (int j = 0; j < infoList.length(); j++) {
                        JSONObject info = infoList.getJSONObject(j);
                        JSONObject product = product(server, store, info);
                        if (product == null) {
                            return BackendServer.fail(202, "该订单存在失效商品，请重新确认订单！");
                        }
                        String price = CartRoutes.price(product, info.optString("speIds"));
                        int use = 0;
                        if ("yes".equals(info.optString("isScore")) && info.has("useIntegral") && !product.optString("score").isEmpty()) {
                            use = Math.min(info.getInt("useIntegral"), product.getInt("score") * info.getInt("num"));
                        }
                        orderPoints += use;
                        sum = sum.add(new BigDecimal(price).multiply(new BigDecimal(info.getInt("num"))));
                        items.put(new JSONObject().put("id", orderId + "-" + (j + 1)).put("productId", product.getString("id"))
                                .put("specId", info.optString("speIds")).put("name", product.getString("name"))
                                .put("spec", CartRoutes.specName(product, info.optString("speIds"))).put("price", price)
                                .put("num", info.getInt("num")).put("image", product.getString("image")).put("integral", use));
                    }
                    if (items.length() == 0) {
                        continue;
                    }
                    String postage = postage(server, store.getString("id"));
                    BigDecimal total = sum.add(new BigDecimal(postage)).subtract(new BigDecimal(orderPoints).movePointLeft(2));
                    points += orderPoints;
                    totalAmount = totalAmount.add(total);
                    made.add(new JSONObject().put("id", orderId).put("userId", user.getString("id")).put("storeId", store.getString("id"))
                            .put("status", "paying").put("createTime", now()).put("consignee", address.optString("deliveryName"))
                            .put("consigneePhone", address.optString("telephone")).put("address", addressText(address))
                            .put("message", storeOrder.optString("message")).put("postage", postage).put("total", money(total))
                            .put("integral", orderPoints).put("items", items).put("logistics", new JSONArray()));
                }
                if (made.isEmpty()) {
                    return BackendServer.fail(202, "亲，请选择商品！");
                }
                if (points > user.optInt("currentIntegral")) {
                    return BackendServer.fail(202, "积分不足");
                }
                StringBuilder ids = new StringBuilder();
                for (JSONObject order : made) {
                    orders(server).put(order);
                    ids.append(ids.length() == 0 ? "" : ",").append(order.getString("id"));
                }
                if (params.get("carIds") != null) {
                    for (String cid : params.get("carIds").split(",")) {
                        JSONArray cart = server.state.getJSONArray("cart");
                        for (int i = cart.length() - 1; i >= 0; i--) {
                            if (cart.getJSONObject(i).getString("id").equals(cid) && cart.getJSONObject(i).getString("userId").equals(user.getString("id"))) {
                                cart.remove(i);
                            }
                        }
                    }
                }
                return BackendServer.ok(new JSONObject().put("orderId", ids.toString()).put("totalAmount", money(totalAmount))
                        .put("address", addressText(address)).put("consignee", address.optString("deliveryName"))
                        .put("consigneePhone", address.optString("telephone")));
            }
        });
        // 余额支付：userId、orderId（逗号分隔的订单）、支付密码 password；没设支付密码时回答 1009
        server.route("pay/balancePay", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject user = server.find("users", params.get("userId"));
                if (user == null) {
                    return BackendServer.fail(202, "用户不存在");
                }
                if (user.optString("payPassword").isEmpty()) {
                    return BackendServer.fail(1009, "请先设置支付密码");
                }
                if (!user.getString("payPassword").equals(params.get("password"))) {
                    return BackendServer.fail(202, "支付密码错误");
                }
                List<JSONObject> paying = new ArrayList<JSONObject>();
                BigDecimal sum = BigDecimal.ZERO;
                int points = 0;
                for (String id : params.get("orderId").split(",")) {
                    JSONObject order = order(server, id, user.getString("id"));
                    if (order == null || !"paying".equals(order.getString("status"))) {
                        return BackendServer.fail(202, "订单已支付或已取消");
                    }
                    paying.add(order);
                    sum = sum.add(new BigDecimal(order.getString("total")));
                    points += order.optInt("integral");
                }
                BigDecimal balance = new BigDecimal(user.optString("overallMoney", "0"));
                if (balance.compareTo(sum) < 0) {
                    return BackendServer.fail(202, "余额不足");
                }
                if (points > user.optInt("currentIntegral")) {
                    return BackendServer.fail(202, "积分不足");
                }
                user.put("overallMoney", money(balance.subtract(sum)));
                // 先扣不可提现余额，不够再扣可提现余额，余额 = 可提现 + 不可提现
                BigDecimal noWithdraw = WalletRoutes.money(user, "noWithdrawMoney").min(sum);
                user.put("noWithdrawMoney", money(WalletRoutes.money(user, "noWithdrawMoney").subtract(noWithdraw)));
                user.put("withdrawMoney", money(WalletRoutes.money(user, "withdrawMoney").subtract(sum.subtract(noWithdraw))));
                user.put("currentIntegral", String.valueOf(user.optInt("currentIntegral") - points));
                WalletRoutes.addBalanceRecord(server, user.getString("id"), 2, "订单支付", sum, params.get("orderId"));
                if (points > 0) {
                    WalletRoutes.addIntegralRecord(server, user.getString("id"), "订单积分抵扣", points, 0);
                }
                if (!server.state.has("notices")) {
                    server.state.put("notices", new JSONArray());
                }
                for (JSONObject order : paying) {
                    order.put("status", "delivery").put("payTime", now());
                    server.state.getJSONArray("notices").put(new JSONObject().put("id", server.nextId("notices", "nt"))
                            .put("userId", user.getString("id")).put("type", "orders").put("title", "订单消息")
                            .put("content", "您在" + server.find("stores", order.getString("storeId")).getString("name") + "的订单已付款，等待卖家发货")
                            .put("time", now().substring(0, 16)).put("is_view", 0).put("orderId", order.getString("id")));
                }
                return BackendServer.ok(null);
            }
        });
        // 去支付：待付款订单 id 的支付信息
        server.route("pay/checkOrderPay", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject order = server.find("orders", params.get("id"));
                if (order == null || !"paying".equals(order.getString("status"))) {
                    return BackendServer.fail(202, "订单已支付或已取消");
                }
                return BackendServer.ok(new JSONObject().put("orderId", order.getString("id")).put("totalAmount", order.getString("total"))
                        .put("address", order.getString("address")).put("consignee", order.getString("consignee"))
                        .put("consigneePhone", order.getString("consigneePhone")));
            }
        });
        // 我的订单：userId 的订单，status 为空时全部，新的在前，分页
        server.route("orders/getOrderLists", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                String status = params.get("status") == null ? "" : params.get("status");
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject order : server.rows("orders")) {
                    if (order.getString("userId").equals(params.get("userId")) && (status.isEmpty() || status.equals(order.getString("status")))) {
                        mine.add(order);
                    }
                }
                Collections.sort(mine, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        int time = b.optString("createTime").compareTo(a.optString("createTime"));
                        return time != 0 ? time : Integer.parseInt(b.optString("id").substring(1)) - Integer.parseInt(a.optString("id").substring(1));
                    }
                });
                JSONArray data = new JSONArray();
                for (JSONObject order : BackendServer.page(mine, params)) {
                    data.put(view(server, order));
                }
                return BackendServer.ok(new JSONObject().put("data", data));
            }
        });
        // 订单详情
        server.route("orders/getOrderById", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject order = order(server, params.get("orderId"), params.get("userId"));
                if (order == null) {
                    return BackendServer.fail(202, "订单不存在");
                }
                JSONObject store = server.find("stores", order.getString("storeId"));
                JSONObject view = view(server, order);
                JSONArray list = new JSONArray();
                JSONArray logistics = order.optJSONArray("logistics");
                for (int i = logistics == null ? -1 : logistics.length() - 1; i >= 0; i--) {
                    list.put(logistics.getJSONObject(i));
                }
                return BackendServer.ok(new JSONObject().put("orderId", order.getString("id")).put("orderStatus", order.getString("status"))
                        .put("storeName", store.getString("name")).put("sellerId", store.optString("sellerId", store.getString("id")))
                        .put("sellerphone", store.optString("phone")).put("deliver", order.optString("consignee"))
                        .put("buyerphone", order.optString("consigneePhone")).put("address", order.optString("address"))
                        .put("message", order.optString("message")).put("expressNum", order.optString("expressNum"))
                        .put("com", order.optString("com")).put("createTime", order.optString("createTime"))
                        .put("payTime", order.optString("payTime")).put("deliveryTime", order.optString("deliveryTime"))
                        .put("num", view.getString("num")).put("total", order.getString("total")).put("postage", order.getString("postage"))
                        .put("logisticsVo", new JSONObject().put("list", list)).put("orderItems", view.getJSONArray("orderItems")));
            }
        });
        // 确认收货：卖家已发货的订单转为待评价
        server.route("orders/confirmDelivery", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject order = order(server, params.get("orderId"), params.get("userId"));
                if (order == null || !"takeDelivery".equals(order.getString("status"))) {
                    return BackendServer.fail(202, "订单还没有发货");
                }
                order.put("status", "sevaluate").put("receiveTime", now());
                order.getJSONArray("logistics").put(new JSONObject().put("remark", "已签收，买家已确认收货").put("datetime", now()));
                return BackendServer.ok(null);
            }
        });
        // 提醒发货：记下提醒次数和时间
        server.route("orders/remindSendGood", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject order = server.find("orders", params.get("orderId"));
                if (order == null || !"delivery".equals(order.getString("status"))) {
                    return BackendServer.fail(202, "订单不是待发货状态");
                }
                order.put("remind", order.optInt("remind") + 1).put("remindTime", now());
                return BackendServer.ok(null);
            }
        });
        // 删除订单：待付款、已完成、售后和已取消的订单
        server.route("orders/deleteOrder", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONArray orders = orders(server);
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    if (order.getString("id").equals(params.get("orderId")) && order.getString("userId").equals(params.get("userId"))) {
                        if (!order.getString("status").matches("paying|sevaluate|completed|afterSale|cancel")) {
                            return BackendServer.fail(202, "该订单不能删除");
                        }
                        orders.remove(i);
                        return BackendServer.ok(null);
                    }
                }
                return BackendServer.fail(202, "订单不存在");
            }
        });
        // 物流：订单的快递公司、单号和跟踪记录（新的在前），status 0 为运输中
        server.route("orders/getLogistics", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject order = server.find("orders", params.get("orderId"));
                if (order == null || order.optString("expressNum").isEmpty()) {
                    return BackendServer.fail(202, "暂无物流信息");
                }
                JSONArray list = new JSONArray();
                JSONArray logistics = order.getJSONArray("logistics");
                for (int i = logistics.length() - 1; i >= 0; i--) {
                    list.put(logistics.getJSONObject(i));
                }
                return BackendServer.ok(new JSONObject().put("status", "takeDelivery".equals(order.getString("status")) ? "0" : "1")
                        .put("company", order.optString("company")).put("no", order.getString("expressNum"))
                        .put("imgUrl", order.getJSONArray("items").getJSONObject(0).getString("image")).put("list", list));
            }
        });
        // 申请售后：退款金额不超过订单实付，订单转为售后
        server.route("orders/refundOrder", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject order = order(server, params.get("orderId"), params.get("userId"));
                if (order == null || !order.getString("status").matches("takeDelivery|afterSale")) {
                    return BackendServer.fail(202, "该订单不能申请售后");
                }
                BigDecimal money = new BigDecimal(params.get("returnMoney"));
                if (money.signum() <= 0 || money.compareTo(new BigDecimal(order.getString("total"))) > 0) {
                    return BackendServer.fail(202, "退款金额不能大于实付金额");
                }
                JSONArray pics = new JSONArray();
                for (String pic : (params.get("pics") == null ? "" : params.get("pics")).split(",")) {
                    if (!pic.isEmpty()) {
                        pics.put(pic);
                    }
                }
                order.put("status", "afterSale").put("refund", new JSONObject().put("returnDate", now()).put("returnMoney", money(money))
                        .put("returnScore", params.get("returnScore") == null ? "" : params.get("returnScore"))
                        .put("returnReason", params.get("returnReason")).put("returnDetails", params.get("returnDetails")).put("pics", pics));
                return BackendServer.ok(null);
            }
        });
        // 售后详情
        server.route("orders/confirmReturnDetails", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject order = order(server, params.get("orderId"), params.get("userId"));
                if (order == null || !order.has("refund")) {
                    return BackendServer.fail(202, "该订单没有售后申请");
                }
                JSONObject refund = order.getJSONObject("refund");
                return BackendServer.ok(new JSONObject().put("returnDate", refund.getString("returnDate"))
                        .put("returnMoney", refund.getString("returnMoney")).put("returnReason", refund.getString("returnReason"))
                        .put("returnDetails", refund.getString("returnDetails")));
            }
        });
        // 评价：merComJson 为 {merComs: [{orderItemId, comments, star, pictrues}], sellerService, logisticsService}，
        // 每件商品的评价进商品评论，订单转为已完成
        server.route("orders/evaluateMer", new BackendServer.Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                JSONObject order = order(server, params.get("orderId"), params.get("userId"));
                if (order == null || !"sevaluate".equals(order.getString("status"))) {
                    return BackendServer.fail(202, "该订单不能评价");
                }
                JSONObject evaluation = new JSONObject(params.get("merComJson"));
                JSONArray merComs = evaluation.getJSONArray("merComs");
                JSONArray items = order.getJSONArray("items");
                List<JSONObject> comments = new ArrayList<JSONObject>();
                for (int i = 0; i < merComs.length(); i++) {
                    JSONObject com = merComs.getJSONObject(i);
                    JSONObject item = null;
                    for (int j = 0; j < items.length(); j++) {
                        if (items.getJSONObject(j).getString("id").equals(com.optString("orderItemId"))) {
                            item = items.getJSONObject(j);
                        }
                    }
                    if (item == null || com.optString("star").isEmpty()) {
                        return BackendServer.fail(202, "请对宝贝描述评分");
                    }
                    JSONArray images = new JSONArray();
                    for (String pic : com.optString("pictrues").split(",")) {
                        if (!pic.isEmpty()) {
                            images.put(pic);
                        }
                    }
                    comments.add(new JSONObject().put("productId", item.getString("productId")).put("userId", order.getString("userId"))
                            .put("orderId", order.getString("id")).put("date", now().substring(0, 16)).put("comments", com.optString("comments"))
                            .put("star", com.getString("star")).put("images", images).put("lauds", new JSONArray()));
                }
                if (!server.state.has("merComments")) {
                    server.state.put("merComments", new JSONArray());
                }
                for (JSONObject comment : comments) {
                    comment.put("id", server.nextId("merComments", "mc"));
                    server.state.getJSONArray("merComments").put(comment);
                }
                order.put("status", "completed").put("sellerService", evaluation.optString("sellerService"))
                        .put("logisticsService", evaluation.optString("logisticsService"));
                return BackendServer.ok(null);
            }
        });
    }

    /** An order as the order lists show it (MyorderBean): the store, state, count, total and items. */
    static JSONObject view(BackendServer server, JSONObject order) throws JSONException {
        JSONObject store = server.find("stores", order.getString("storeId"));
        JSONArray items = new JSONArray();
        int num = 0;
        JSONArray rows = order.getJSONArray("items");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject item = rows.getJSONObject(i);
            num += item.getInt("num");
            items.put(new JSONObject().put("orderItemId", item.getString("id")).put("mId", item.getString("productId"))
                    .put("name", item.getString("name")).put("imgUrl", item.getString("image")).put("price", item.getString("price"))
                    .put("num", String.valueOf(item.getInt("num"))).put("specification", item.optString("spec")));
        }
        return new JSONObject().put("orderId", order.getString("id")).put("storeId", order.getString("storeId"))
                .put("storeName", store.getString("name")).put("orderStatus", order.getString("status")).put("num", String.valueOf(num))
                .put("total", order.getString("total")).put("postage", order.getString("postage")).put("com", order.optString("com"))
                .put("expressNum", order.optString("expressNum")).put("orderItems", items);
    }

    /** The user's order with that id, or null. */
    private static JSONObject order(BackendServer server, String id, String userId) throws JSONException {
        JSONObject order = server.find("orders", id);
        return order != null && order.getString("userId").equals(userId) ? order : null;
    }

    private static JSONArray orders(BackendServer server) throws JSONException {
        if (!server.state.has("orders")) {
            server.state.put("orders", new JSONArray());
        }
        return server.state.getJSONArray("orders");
    }

    /** The product of an order line if it is on sale in that store with a valid spec and quantity, else null. */
    private static JSONObject product(BackendServer server, JSONObject store, JSONObject info) throws JSONException {
        JSONObject product = server.find("products", info.optString("merId"));
        if (product == null || !product.getString("storeId").equals(store.getString("id")) || info.optInt("num") < 1) {
            return null;
        }
        if (product.getJSONArray("specs").length() > 0 && CartRoutes.specName(product, info.optString("speIds")).isEmpty()) {
            return null;
        }
        return product;
    }

    private static String postage(BackendServer server, String storeId) throws JSONException {
        for (JSONObject row : server.rows("postages")) {
            if (row.getString("id").equals(storeId)) {
                return row.getString("postage");
            }
        }
        return "0";
    }

    private static String addressText(JSONObject address) {
        return address.optString("provincialCity") + address.optString("address");
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
