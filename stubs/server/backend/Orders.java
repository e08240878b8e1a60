// 后端替身（代替 app 的后端 BASE_URL）：订单、订单里的服务、订单状态和各状态下的按钮。
// 状态 status（StringUtils.type_to_word 读的编号）：1 待付款，2 已付款待服务，3 商家已去服务，4 已完成待评价，
// 5 已评价，6 已完成（活动订单），-1 已取消，7 退款（refund_apply_status：1 申请中，3 商家拒绝，4 平台介入），
// 8 退款成功（refund_apply_status 2）。没申请过退款 refund_apply_status 为 -1。
// 按钮 id（models.OrderButton，适配器和 OrderDetailsActivity 按它动作）：1 联系卖家，2 取消，3 删除，4 付款，
// 5 确认完成，6 评价，7 进入店铺，8 去服务，9 联系买家，10 完成活动订单，11 申请退款，12 同意退款，13 拒绝退款，
// 14 平台介入。买家和商家看到的按钮不同（buttons 的 isShop）。
// 钱：付款、退款都经 Wallet.change；付款、服务、退款各给买家留一条 Messages。
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orders {

    public static final int UNPAID = 1;
    public static final int PAID = 2;
    public static final int SERVING = 3;
    public static final int FINISHED = 4;
    public static final int COMMENTED = 5;
    public static final int DONE = 6;
    public static final int CANCELLED = -1;
    public static final int REFUND = 7;
    public static final int REFUNDED = 8;

    /** refund_apply_status */
    public static final int REFUND_NONE = -1;
    public static final int REFUND_APPLIED = 1;
    public static final int REFUND_AGREED = 2;
    public static final int REFUND_REFUSED = 3;
    public static final int REFUND_HELP = 4;

    /** 订单里的一项服务 */
    public static class Item {
        public String service_id;
        public String name;
        public String logo = "";
        public double price;
        public int count;

        public Item(String serviceId, String name, String logo, double price, int count) {
            this.service_id = serviceId;
            this.name = name;
            this.logo = logo == null ? "" : logo;
            this.price = price;
            this.count = count;
        }
    }

    public static class Order {
        public int order_id;
        public String order_no;
        /** 买家 */
        public int user_id;
        public String store_id;
        public String store_name = "";
        public String store_phone = "";
        public String contact_man = "";
        public String contact_phone = "";
        public String address = "";
        public String remark = "";
        public double total;
        public int status = UNPAID;
        public int refund_apply_status = REFUND_NONE;
        public String refund_reason = "";
        /** 商家拒绝退款的理由 */
        public String noagree_reason = "";
        public String create_time;
        public List<Item> items = new ArrayList<Item>();
        /** 活动（团购）订单：已付款后买家的按钮是 10 完成活动订单 */
        public boolean huodong;
        /** 活动订单的活动编号（团购开发者用） */
        public int activity_id;
        /** 付款方式：balance、alipay、wxpay，没付为 null */
        public String pay_type;
        /** 买家删除了（列表里不再出现） */
        public boolean deleted;
        /** 评价（OrderAddCommentActivity 提交的 JSON，没评价为 null） */
        public JSONObject comment;
    }

    static final List<Order> orders = new ArrayList<Order>();

    /** 建一个待付款的订单，总价由各项算出 */
    public static synchronized Order create(User buyer, String storeId, String storeName, String storePhone,
                                            List<Item> items, String contactMan, String contactPhone,
                                            String address, String remark) {
        Order order = new Order();
        order.order_id = orders.size() + 1;
        order.order_no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + order.order_id);
        order.user_id = buyer.user_id;
        order.store_id = storeId;
        order.store_name = storeName == null ? "" : storeName;
        order.store_phone = storePhone == null ? "" : storePhone;
        order.contact_man = contactMan == null ? "" : contactMan;
        order.contact_phone = contactPhone == null ? "" : contactPhone;
        order.address = address == null ? "" : address;
        order.remark = remark == null ? "" : remark;
        order.items.addAll(items);
        double total = 0;
        for (Item item : items) {
            total += item.price * item.count;
        }
        order.total = Math.round(total * 100) / 100.0;
        order.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        orders.add(order);
        return order;
    }

    public static synchronized Order get(int orderId) {
        for (Order order : orders) {
            if (order.order_id == orderId) {
                return order;
            }
        }
        return null;
    }

    /** 买家的订单（删除的不算），新的在前 */
    public static synchronized List<Order> forUser(int userId) {
        List<Order> list = new ArrayList<Order>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.user_id == userId && !order.deleted) {
                list.add(order);
            }
        }
        return list;
    }

    /** 店铺的订单，新的在前 */
    public static synchronized List<Order> forShop(String storeId) {
        List<Order> list = new ArrayList<Order>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.store_id != null && order.store_id.equals(storeId)) {
                list.add(order);
            }
        }
        return list;
    }

    /** 付款（余额已由调用者经 Wallet.change 扣过，或由第三方付过）：待付款 → 待服务；不是待付款返回 false */
    public static synchronized boolean paid(Order order, String payType) {
        if (order.status != UNPAID) {
            return false;
        }
        order.status = PAID;
        order.pay_type = payType;
        Messages.add(order.user_id, "订单已付款", "订单" + order.order_no + "已付款￥" + money(order.total) + "，等待" + order.store_name + "服务");
        return true;
    }

    /** 余额付款：余额够就扣款（Wallet.change）并付款；返回 null 为成功，否则是不成的原因 */
    public static synchronized String payFromBalance(User buyer, Order order) {
        if (order.status != UNPAID) {
            return "订单不是待付款状态";
        }
        if (buyer.money < order.total) {
            return "余额不足";
        }
        Wallet.change(buyer, -order.total, Wallet.PAY, "订单" + order.order_no + "付款");
        paid(order, "balance");
        return null;
    }

    /** 商家去服务：待服务 → 已去服务 */
    public static synchronized boolean serve(Order order) {
        if (order.status != PAID) {
            return false;
        }
        order.status = SERVING;
        Messages.add(order.user_id, "商家已去服务", order.store_name + "已为订单" + order.order_no + "去服务");
        return true;
    }

    /** 买家确认完成：普通订单 → 待评价，活动订单 → 已完成 */
    public static synchronized boolean finish(Order order) {
        if (order.status != PAID && order.status != SERVING) {
            return false;
        }
        order.status = order.huodong ? DONE : FINISHED;
        return true;
    }

    /** 评价：待评价 → 已评价 */
    public static synchronized boolean comment(Order order, JSONObject comment) {
        if (order.status != FINISHED) {
            return false;
        }
        order.status = COMMENTED;
        order.comment = comment;
        return true;
    }

    /** 取消：只有待付款的能取消 */
    public static synchronized boolean cancel(Order order) {
        if (order.status != UNPAID) {
            return false;
        }
        order.status = CANCELLED;
        return true;
    }

    /** 买家删除：已取消、已评价、已完成、退款成功的订单 */
    public static synchronized boolean delete(Order order) {
        if (order.status != CANCELLED && order.status != COMMENTED && order.status != DONE
                && order.status != FINISHED && order.status != REFUNDED) {
            return false;
        }
        order.deleted = true;
        return true;
    }

    /** 申请退款：已付款待服务或已去服务的订单 */
    public static synchronized boolean refundApply(Order order, String reason) {
        if (order.status != PAID && order.status != SERVING) {
            return false;
        }
        order.status = REFUND;
        order.refund_apply_status = REFUND_APPLIED;
        order.refund_reason = reason == null ? "" : reason;
        return true;
    }

    /** 商家同意退款：钱退回买家余额（Wallet.change） */
    public static synchronized boolean refundAgree(Order order) {
        if (order.status != REFUND || (order.refund_apply_status != REFUND_APPLIED && order.refund_apply_status != REFUND_HELP)) {
            return false;
        }
        User buyer = Store.userById(order.user_id);
        Wallet.change(buyer, order.total, Wallet.REFUND, "订单" + order.order_no + "退款");
        order.status = REFUNDED;
        order.refund_apply_status = REFUND_AGREED;
        Messages.add(order.user_id, "退款成功", "订单" + order.order_no + "的￥" + money(order.total) + "已退回余额");
        return true;
    }

    /** 商家拒绝退款 */
    public static synchronized boolean refundRefuse(Order order, String reason) {
        if (order.status != REFUND || order.refund_apply_status != REFUND_APPLIED) {
            return false;
        }
        order.refund_apply_status = REFUND_REFUSED;
        order.noagree_reason = reason == null ? "" : reason;
        Messages.add(order.user_id, "商家不同意退款", "订单" + order.order_no + "：" + order.noagree_reason);
        return true;
    }

    /** 买家请平台介入：退款申请中或被拒绝的订单 */
    public static synchronized boolean refundForHelp(Order order) {
        if (order.status != REFUND || (order.refund_apply_status != REFUND_APPLIED && order.refund_apply_status != REFUND_REFUSED)) {
            return false;
        }
        order.refund_apply_status = REFUND_HELP;
        return true;
    }

    /** 这个状态下的按钮：买家（isShop false）或商家 */
    public static JSONArray buttons(Order order, boolean isShop) throws JSONException {
        JSONArray list = new JSONArray();
        if (isShop) {
            if (order.status == PAID) {
                list.put(button(8, "去服务", null));
            }
            if (order.status == REFUND && order.refund_apply_status == REFUND_APPLIED) {
                list.put(button(12, "同意退款", null));
                list.put(button(13, "拒绝退款", null));
            }
            list.put(button(9, "联系买家", order.contact_phone));
            return list;
        }
        switch (order.status) {
            case UNPAID:
                list.put(button(2, "取消订单", null));
                list.put(button(4, "去付款", null));
                break;
            case PAID:
            case SERVING:
                list.put(order.huodong ? button(10, "完成活动", null) : button(5, "确认完成", null));
                list.put(button(11, "申请退款", null));
                break;
            case FINISHED:
                list.put(button(6, "去评价", null));
                list.put(button(3, "删除订单", null));
                break;
            case REFUND:
                if (order.refund_apply_status == REFUND_REFUSED) {
                    list.put(button(14, "平台介入", null));
                }
                break;
            default:
                list.put(button(3, "删除订单", null));
                list.put(button(7, "再次购买", null));
        }
        list.put(button(1, "联系卖家", order.store_phone));
        return list;
    }

    private static JSONObject button(int id, String name, String phone) throws JSONException {
        JSONObject button = new JSONObject();
        button.put("id", id);
        button.put("name", name);
        JSONObject attr = new JSONObject();
        attr.put("name", "phone");
        attr.put("value", phone == null ? "" : phone);
        button.put("attr", attr);
        return button;
    }

    /** 订单列表的一行（PersonalAllOrdersFragment 等读的键） */
    public static JSONObject toListJson(Order order, boolean isShop) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("order_id", order.order_id);
        json.put("order_no", order.order_no);
        json.put("status", String.valueOf(order.status));
        json.put("refund_apply_status", order.refund_apply_status);
        json.put("refund_reason", order.refund_reason);
        json.put("total", money(order.total));
        json.put("order_date", order.create_time);
        json.put("shop_id", order.store_id);
        json.put("store_name", order.store_name);
        json.put("store_phone", order.store_phone);
        json.put("buyer_name", order.contact_man);
        json.put("buyer_phone", order.contact_phone);
        JSONArray details = new JSONArray();
        for (Item item : order.items) {
            details.put(itemJson(item));
        }
        json.put("detail_list", details);
        json.put("btn_list", buttons(order, isShop));
        return json;
    }

    /** 订单详情（models.OrderDetailsData 的键） */
    public static JSONObject toDetailJson(Order order, boolean isShop) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("order_id", order.order_id);
        // OrderDetailsData.store_id 是 Integer，按钮 1 要用它：没有店铺的活动订单给 0
        json.put("store_id", order.store_id.length() == 0 ? "0" : order.store_id);
        json.put("store_name", order.store_name);
        json.put("store_phone", order.store_phone);
        json.put("contact_man", order.contact_man);
        json.put("contact_phone", order.contact_phone);
        json.put("address", order.address);
        json.put("money", money(order.total));
        json.put("order_no", order.order_no);
        json.put("create_time", order.create_time);
        json.put("remark", order.remark);
        json.put("status", order.status);
        json.put("refund_apply_status", order.refund_apply_status);
        json.put("refund_reason", order.refund_reason);
        JSONArray services = new JSONArray();
        for (Item item : order.items) {
            services.put(itemJson(item));
        }
        json.put("service_list", services);
        json.put("btn_list", buttons(order, isShop));
        return json;
    }

    private static JSONObject itemJson(Item item) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", item.name);
        json.put("logo", item.logo);
        json.put("price", money(item.price));
        json.put("count", String.valueOf(item.count));
        return json;
    }

    /** 金额的文字：12.0 → "12"，12.5 → "12.5" */
    public static String money(double amount) {
        if (amount == Math.rint(amount)) {
            return String.valueOf((long) amount);
        }
        return String.valueOf(Math.round(amount * 100) / 100.0);
    }
}
