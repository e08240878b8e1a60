// 后端替身（代替 app 的后端 BASE_URL）：团购活动——入口、详情（价格阶梯、倒计时）、往期、参与和下单、我的活动、
// 收藏（/e/v/personal/collect、un_collect 的 type 3，由 BrowseRoutes 转到这里）。
// 活动订单放进 Orders（huodong、activity_id），已售数量由这些订单算出；价格按已售数量落在哪一级阶梯。
// 种子（代码里）：1 进行中、2 下期预告、3 已结束。
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityRoutes {

    public static class Act {
        public int activity_id;
        public int product_id;
        public String product_name;
        public String product_summary;
        /** 详情 HTML */
        public String product_detail;
        /** 活动规则 */
        public String description;
        public String img = "";
        public double market_price;
        public long start;
        public long end;
        /** 价格阶梯 {数量, 价格}，数量从小到大 */
        public final List<double[]> groups = new ArrayList<double[]>();
        /** 活动开始前已售出的数量 */
        public int sold_before;
    }

    /** 收藏的活动（type 3） */
    public static class Collect {
        public int collect_id;
        public int user_id;
        public int product_id;
    }

    static final List<Act> acts = new ArrayList<Act>();
    static final List<Collect> collects = new ArrayList<Collect>();
    private static int lastCollectId;
    private static final long DAY = 24L * 3600 * 1000;

    public static void register() {
        long now = System.currentTimeMillis();
        synchronized (ActivityRoutes.class) {
            if (acts.isEmpty()) {
                acts.add(act(1, 101, "有机大米 5kg", "东北五常有机大米，产地直供", 89, now - DAY, now + 3 * DAY, 120,
                        new double[][] {{50, 79}, {100, 69}, {300, 59}}));
                acts.add(act(2, 102, "土鸡蛋 30枚", "农家散养土鸡蛋", 45, now + 7 * DAY, now + 14 * DAY, 0,
                        new double[][] {{100, 39}, {200, 35}}));
                acts.add(act(3, 103, "红富士苹果 10斤", "烟台红富士", 60, now - 30 * DAY, now - 10 * DAY, 260,
                        new double[][] {{50, 55}, {150, 49}, {250, 42}}));
            }
        }
        Backend.route("/nv/activity/entrance", req -> entrance(req));
        Backend.route("/nv/activity/cur_detail", req -> detail(req));
        Backend.route("/nv/activity/past", req -> past(req));
        Backend.route("/e/v/activity/join_in", req -> joinIn(req));
        Backend.route("/e/v/activity/order_submit", req -> orderSubmit(req));
        Backend.route("/e/v/personal/actList", req -> actList(req));
    }

    private static Act act(int id, int productId, String name, String summary, double marketPrice, long start, long end,
                           int soldBefore, double[][] groups) {
        Act act = new Act();
        act.activity_id = id;
        act.product_id = productId;
        act.product_name = name;
        act.product_summary = summary;
        act.product_detail = "<p>" + summary + "</p>";
        act.description = "参团人数越多价格越低，按活动结束时达到的阶梯价格成交。";
        act.market_price = marketPrice;
        act.start = start;
        act.end = end;
        act.sold_before = soldBefore;
        for (double[] group : groups) {
            act.groups.add(group);
        }
        return act;
    }

    static synchronized Act find(int activityId) {
        for (Act act : acts) {
            if (act.activity_id == activityId) {
                return act;
            }
        }
        return null;
    }

    static synchronized Act byProduct(int productId) {
        for (Act act : acts) {
            if (act.product_id == productId) {
                return act;
            }
        }
        return null;
    }

    /** 1 进行中，2 已结束，3 下期预告 */
    static int status(Act act) {
        long now = System.currentTimeMillis();
        return now < act.start ? 3 : (now >= act.end ? 2 : 1);
    }

    /** 这个活动的订单（取消的不算） */
    static List<Orders.Order> orders(Act act) {
        List<Orders.Order> list = new ArrayList<Orders.Order>();
        synchronized (Orders.class) {
            for (Orders.Order order : Orders.orders) {
                if (order.huodong && order.activity_id == act.activity_id && order.status != Orders.CANCELLED) {
                    list.add(order);
                }
            }
        }
        return list;
    }

    /** 已售出数量 */
    static int joinCount(Act act) {
        int count = act.sold_before;
        for (Orders.Order order : orders(act)) {
            count += order.items.get(0).count;
        }
        return count;
    }

    /** 已售出 count 时的价格：达到的最高一级阶梯的价格，一级也没达到时是第一级的价格 */
    static double price(Act act, int count) {
        double price = act.groups.get(0)[1];
        for (double[] group : act.groups) {
            if (count >= group[0]) {
                price = group[1];
            }
        }
        return price;
    }

    /** 用户在这个活动里的订单，没有为 null */
    static Orders.Order orderOf(Act act, int userId) {
        for (Orders.Order order : orders(act)) {
            if (order.user_id == userId) {
                return order;
            }
        }
        return null;
    }

    static synchronized Collect collectOf(int userId, int productId) {
        for (Collect collect : collects) {
            if (collect.user_id == userId && collect.product_id == productId) {
                return collect;
            }
        }
        return null;
    }

    /** 进行中为剩余秒数，已结束为结束时间，下期预告为开始时间 */
    static String leftTime(Act act) {
        int status = status(act);
        if (status == 1) {
            return String.valueOf((act.end - System.currentTimeMillis()) / 1000);
        }
        return Backend.time(status == 2 ? act.end : act.start);
    }

    /** 一个活动的商品（cur_detail 的 products[]、past 和 actList 的 products[] 共用的键） */
    static JSONObject product(Act act) throws Exception {
        int count = joinCount(act);
        JSONObject json = new JSONObject();
        json.put("activity_id", act.activity_id);
        json.put("activity_status", status(act));
        json.put("left_time", leftTime(act));
        json.put("product_id", act.product_id);
        json.put("product_name", act.product_name);
        json.put("product_summary", act.product_summary);
        json.put("product_path", act.img);
        json.put("market_price", act.market_price);
        json.put("join_count", count);
        json.put("last_price", Orders.money(price(act, count)));
        JSONArray groups = new JSONArray();
        for (double[] group : act.groups) {
            JSONObject step = new JSONObject();
            step.put("num", (int) group[0]);
            step.put("price", group[1]);
            groups.put(step);
        }
        json.put("groups", groups);
        return json;
    }

    /** data.acts[]{activity_id, img}：进行中和下期预告的活动 */
    static synchronized JSONObject entrance(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (Act act : acts) {
            if (status(act) != 2) {
                JSONObject json = new JSONObject();
                json.put("activity_id", act.activity_id);
                json.put("img", act.img);
                list.put(json);
            }
        }
        JSONObject data = new JSONObject();
        data.put("acts", list);
        return Backend.ok(data);
    }

    /** activity_id, target_user_id（登录时）：活动详情 */
    static synchronized JSONObject detail(Request req) throws Exception {
        Act act = find(req.body.optInt("activity_id"));
        if (act == null) {
            return Backend.fail("活动不存在");
        }
        int userId = req.body.optInt("target_user_id", 0);
        JSONObject product = product(act);
        product.put("product_detail", act.product_detail);
        product.put("is_join", orderOf(act, userId) != null);
        Collect collect = collectOf(userId, act.product_id);
        product.put("favorite_id", collect == null ? -1 : collect.collect_id);
        JSONObject data = new JSONObject();
        data.put("activity_status", status(act));
        data.put("left_time", leftTime(act));
        data.put("description", act.description);
        data.put("products", new JSONArray().put(product));
        return Backend.ok(data);
    }

    /** data.products[]：已结束的活动，last_price 是最后的参团价 */
    static synchronized JSONObject past(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (Act act : acts) {
            if (status(act) == 2) {
                list.put(product(act));
            }
        }
        JSONObject data = new JSONObject();
        data.put("products", list);
        return Backend.ok(data);
    }

    /** activity_id, product_id：进行中、没参与过的活动，回 purchase_num、price（当前的阶梯价）、order_id（0，下单时才建） */
    static synchronized JSONObject joinIn(Request req) throws Exception {
        Act act = joinable(req);
        JSONObject data = new JSONObject();
        data.put("purchase_num", 1);
        data.put("price", price(act, joinCount(act)));
        data.put("order_id", 0);
        return Backend.ok(data);
    }

    /** activity_id, product_id 所指的、这个用户能参与的活动；不能参与就拒绝这次请求 */
    private static Act joinable(Request req) throws Backend.Refused {
        Act act = find(req.body.optInt("activity_id"));
        if (act == null || act.product_id != req.body.optInt("product_id")) {
            throw new Backend.Refused("活动不存在");
        }
        int status = status(act);
        if (status == 3) {
            throw new Backend.Refused("活动还没开始");
        }
        if (status == 2) {
            throw new Backend.Refused("活动已结束");
        }
        if (orderOf(act, req.user.user_id) != null) {
            throw new Backend.Refused("您已参与过此活动");
        }
        return act;
    }

    /** address_id, activity_id, product_id, purchase_num：建待付款的活动订单，回 order_id、order_no、total_money */
    static synchronized JSONObject orderSubmit(Request req) throws Exception {
        Act act = joinable(req);
        int num = req.body.optInt("purchase_num", 0);
        if (num <= 0) {
            return Backend.fail("数量不能为0");
        }
        JSONObject address = AddressRoutes.address(req.user, req.body.optInt("address_id"));
        if (address == null) {
            return Backend.fail("收货地址不存在");
        }
        double price = price(act, joinCount(act));
        List<Orders.Item> items = Collections.singletonList(
                new Orders.Item(String.valueOf(act.product_id), act.product_name, act.img, price, num));
        Orders.Order order = Orders.create(req.user, "", "团购活动", "", items, address.optString("contact_man"),
                address.optString("contact_phone"), AddressRoutes.whole(address), "");
        order.huodong = true;
        order.activity_id = act.activity_id;
        return OrderRoutes.submitted(order);
    }

    /** page, pagesize, type（"1" 参与的，last_price 为我的参团价；"2" 收藏的，last_price 为目前的参团价） */
    static synchronized JSONObject actList(Request req) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        boolean joined = "1".equals(req.body.optString("type"));
        for (int i = acts.size() - 1; i >= 0; i--) {
            Act act = acts.get(i);
            if (joined) {
                Orders.Order order = orderOf(act, req.user.user_id);
                if (order != null) {
                    JSONObject product = product(act);
                    product.put("last_price", Orders.money(order.items.get(0).price));
                    all.add(product);
                }
            } else if (collectOf(req.user.user_id, act.product_id) != null) {
                all.add(product(act));
            }
        }
        JSONObject data = new JSONObject();
        data.put("products", new JSONArray(req.page(all)));
        return Backend.ok(data);
    }

    /** /e/v/personal/collect 的 type 3：target_id 是活动的商品编号，回 collect_id */
    public static synchronized JSONObject collect(Request req) throws Exception {
        Act act = byProduct(req.body.optInt("target_id"));
        if (act == null) {
            return Backend.fail("活动不存在");
        }
        Collect collect = collectOf(req.user.user_id, act.product_id);
        if (collect == null) {
            collect = new Collect();
            collect.collect_id = ++lastCollectId;
            collect.user_id = req.user.user_id;
            collect.product_id = act.product_id;
            collects.add(collect);
        }
        JSONObject data = new JSONObject();
        data.put("collect_id", collect.collect_id);
        return Backend.ok(data);
    }

    /** /e/v/personal/un_collect 的 type 3：collect_id */
    public static synchronized JSONObject unCollect(Request req) throws Exception {
        int collectId = req.body.optInt("collect_id");
        for (Collect collect : collects) {
            if (collect.collect_id == collectId && collect.user_id == req.user.user_id) {
                collects.remove(collect);
                return Backend.ok(new JSONObject());
            }
        }
        return Backend.fail("没有这个收藏");
    }
}
