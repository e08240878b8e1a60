// 后端替身（代替 app 的后端 BASE_URL）：买家的订单——下单、付款（余额、支付宝、微信）、列表、详情和各个动作。
// 订单和状态在 Orders 里；商家和店里的服务在 Catalogue 里；地址在 AddressRoutes 里。
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRoutes {

    public static void register() {
        Backend.route("/e/v/order/submit", req -> submit(req));
        Backend.route("/e/v/order/pay", req -> pay(req));
        Backend.route("/e/v/order/pay_init", req -> payInit(req));
        Backend.route("/e/v/order/pay_status_restore", req -> payStatusRestore(req));
        Backend.route("/e/v/order/wxpay", req -> wxpay(req));
        Backend.route("/e/v/order/new", req -> list(req));
        Backend.route("/e/v/order/detail2", req -> detail(req));
        Backend.route("/e/v/order/cancel", req -> change(req, "cancel"));
        Backend.route("/e/v/order/delete", req -> change(req, "delete"));
        Backend.route("/e/v/order/finish", req -> change(req, "finish"));
        Backend.route("/e/v/order/refundApply", req -> change(req, "refundApply"));
        Backend.route("/e/v/order/refundForHelp", req -> change(req, "refundForHelp"));
        Backend.route("/e/v/order/evaluate", req -> evaluate(req));
    }

    /** 买家自己的订单，没有为 null */
    private static Orders.Order mine(Request req) {
        Orders.Order order = Orders.get(req.body.optInt("order_id"));
        return order != null && order.user_id == req.user.user_id && !order.deleted ? order : null;
    }

    /** address_id, remark, target_store_id, service_list [{service_id, count}]：回 {order_id, order_no} */
    static JSONObject submit(Request req) throws Exception {
        Catalogue.Shop shop = Catalogue.shop(req.body.optString("target_store_id"));
        if (shop == null) {
            return Backend.fail("商家不存在");
        }
        JSONObject address = AddressRoutes.address(req.user, req.body.optInt("address_id"));
        if (address == null) {
            return Backend.fail("请选择上门地址");
        }
        List<Orders.Item> items = new ArrayList<Orders.Item>();
        JSONArray services = req.body.optJSONArray("service_list");
        for (int i = 0; services != null && i < services.length(); i++) {
            Catalogue.Service service = Catalogue.service(services.getJSONObject(i).optInt("service_id"));
            int count = services.getJSONObject(i).optInt("count");
            if (service == null || !shop.store_id.equals(service.store_id)) {
                return Backend.fail("服务不存在");
            }
            if (count > 0) {
                items.add(new Orders.Item(String.valueOf(service.service_id), service.name, service.logo_url, service.price, count));
            }
        }
        if (items.isEmpty()) {
            return Backend.fail("请选择服务");
        }
        Orders.Order order = Orders.create(req.user, shop.store_id, shop.name, shop.phone, items,
                address.optString("contact_man"), address.optString("contact_phone"), AddressRoutes.whole(address),
                req.body.optString("remark"));
        return submitted(order);
    }

    /** 下单的回复：order_id、order_no、total_money */
    static JSONObject submitted(Orders.Order order) throws Exception {
        JSONObject data = new JSONObject();
        data.put("order_id", order.order_id);
        data.put("order_no", order.order_no);
        data.put("total_money", order.total);
        return Backend.ok(data);
    }

    /** order_id, pwd：余额付款 */
    static JSONObject pay(Request req) throws Exception {
        Orders.Order order = mine(req);
        if (order == null) {
            return Backend.fail("订单不存在");
        }
        if (req.user.pay_pwd == null) {
            return Backend.fail("请先设置支付密码");
        }
        if (!req.user.pay_pwd.equals(req.body.optString("pwd"))) {
            return Backend.fail("支付密码错误");
        }
        String refused = Orders.payFromBalance(req.user, order);
        if (refused != null) {
            return Backend.fail(refused);
        }
        JSONObject data = new JSONObject();
        data.put("money", req.user.money);
        return Backend.ok(data);
    }

    /** order_id：支付宝付款前，订单记下在用支付宝付 */
    static JSONObject payInit(Request req) throws Exception {
        Orders.Order order = mine(req);
        if (order == null || order.status != Orders.UNPAID) {
            return Backend.fail("订单不能付款");
        }
        order.pay_type = "alipay";
        JSONObject data = new JSONObject();
        data.put("order_no", order.order_no);
        data.put("total", Orders.money(order.total));
        return Backend.ok(data);
    }

    /** order_id：没付成，订单回到待付款（去掉付款方式） */
    static JSONObject payStatusRestore(Request req) throws Exception {
        Orders.Order order = mine(req);
        if (order == null) {
            return Backend.fail("订单不存在");
        }
        if (order.status == Orders.UNPAID) {
            order.pay_type = null;
        }
        return Backend.ok(new JSONObject());
    }

    /** order_id：微信预付单（SelectPaymentActivity 读的键） */
    static JSONObject wxpay(Request req) throws Exception {
        Orders.Order order = mine(req);
        if (order == null || order.status != Orders.UNPAID) {
            return Backend.fail("订单不能付款");
        }
        order.pay_type = "wxpay";
        String nonce = Store.newToken();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Unlike a real WeChat Pay app-payment response, this stub makes up the prepay id from the
        // order number instead of getting one from WeChat Pay, leaves appid empty, and signs with
        // the uppercase MD5 of prepayid, noncestr and timestamp joined together. WeChat Pay
        // instead signs all the payment parameters, sorted by key, together with the merchant's
        // key.
        String prepayId = "wx" + order.order_no;
        JSONObject data = new JSONObject();
        data.put("appid", "");
        data.put("partnerid", "hzd");
        data.put("prepayid", prepayId);
        data.put("package", "Sign=WXPay");
        data.put("noncestr", nonce);
        data.put("timestamp", timestamp);
        data.put("sign", Store.md5(prepayId + nonce + timestamp).toUpperCase());
        return Backend.ok(data);
    }

    /** status（"" 全部，1 待付款，2 待服务，4 待评价，6 退款），page, pagesize：{order_list, page_count} */
    static JSONObject list(Request req) throws Exception {
        String status = req.body.optString("status");
        List<Orders.Order> all = new ArrayList<Orders.Order>();
        for (Orders.Order order : Orders.forUser(req.user.user_id)) {
            if (status.length() == 0
                    || status.equals("1") && order.status == Orders.UNPAID
                    || status.equals("2") && (order.status == Orders.PAID || order.status == Orders.SERVING)
                    || status.equals("4") && order.status == Orders.FINISHED
                    || status.equals("6") && (order.status == Orders.REFUND || order.status == Orders.REFUNDED)) {
                all.add(order);
            }
        }
        JSONArray list = new JSONArray();
        for (Orders.Order order : req.page(all)) {
            list.put(Orders.toListJson(order, false));
        }
        JSONObject data = new JSONObject();
        data.put("order_list", list);
        data.put("current_page", req.page());
        data.put("page_count", req.pageCount(all.size()));
        return Backend.ok(data);
    }

    /** order_id, is_shop：买家看自己的订单，商家（is_shop 1）看自己店的订单 */
    static JSONObject detail(Request req) throws Exception {
        Orders.Order order = Orders.get(req.body.optInt("order_id"));
        boolean isShop = req.body.optInt("is_shop") == 1;
        if (order == null || (isShop ? !order.store_id.equals(req.user.store_id)
                : order.user_id != req.user.user_id || order.deleted)) {
            return Backend.fail("订单不存在");
        }
        return Backend.ok(Orders.toDetailJson(order, isShop));
    }

    /** order_id（refundApply 还有 refund_reason）：买家的动作，当前状态不许时回提示 */
    static JSONObject change(Request req, String action) throws Exception {
        Orders.Order order = mine(req);
        if (order == null) {
            return Backend.fail("订单不存在");
        }
        boolean done;
        if (action.equals("cancel")) {
            done = Orders.cancel(order);
        } else if (action.equals("delete")) {
            done = Orders.delete(order);
        } else if (action.equals("finish")) {
            done = Orders.finish(order);
        } else if (action.equals("refundApply")) {
            done = Orders.refundApply(order, req.body.optString("refund_reason"));
        } else {
            done = Orders.refundForHelp(order);
        }
        if (!done) {
            return Backend.fail("订单当前状态不能这样操作");
        }
        return Backend.ok(new JSONObject());
    }

    /** target_store_id, content, order_id（-1 为不经订单评价商家）, quality, speed, service, attitude */
    static JSONObject evaluate(Request req) throws Exception {
        Catalogue.Shop shop = Catalogue.shop(req.body.optString("target_store_id"));
        if (shop == null) {
            return Backend.fail("商家不存在");
        }
        if (req.body.optString("content").trim().length() == 0) {
            return Backend.fail("评价内容不能为空");
        }
        if (req.body.optInt("order_id") != -1) {
            Orders.Order order = mine(req);
            if (order == null || !order.store_id.equals(shop.store_id)) {
                return Backend.fail("订单不存在");
            }
            if (!Orders.comment(order, req.body)) {
                return Backend.fail("订单当前状态不能评价");
            }
        }
        Catalogue.Comment comment = new Catalogue.Comment();
        comment.user_id = req.user.user_id;
        comment.user_name = req.user.username;
        comment.logo = req.user.logo_url;
        comment.content = req.body.optString("content");
        comment.time = Backend.time(System.currentTimeMillis());
        comment.quality = (int) Math.round(req.body.optDouble("quality", 5));
        comment.speed = (int) Math.round(req.body.optDouble("speed", 5));
        comment.service = (int) Math.round(req.body.optDouble("service", 5));
        comment.attitude = (int) Math.round(req.body.optDouble("attitude", 5));
        Catalogue.addComment(shop, comment);
        return Backend.ok(new JSONObject());
    }
}
