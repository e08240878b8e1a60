// 后端替身（代替 app 的后端 BASE_URL）：浏览——首页、搜索、商家页、应用页、收藏、拨打记录、纠错。
// 数据来自 Catalogue（种子文件 catalogue.json 和商家加的店、服务）。
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseRoutes {

    /** 一条收藏：type 1 商家，2 应用 */
    static class Collect {
        int collect_id;
        int user_id;
        String target_id;
        int type;
    }

    /** 一条拨打记录：每个用户每家商家一条，再拨只更新时间 */
    static class Call {
        int call_id;
        int user_id;
        String store_id;
        String call_time;
    }

    /** 纠错：store_id 和类型（1 电话打不通，2 号码错误，3 信息错误） */
    public static final List<String[]> corrections = new ArrayList<String[]>();
    static final List<Collect> collects = new ArrayList<Collect>();
    static final List<Call> calls = new ArrayList<Call>();
    private static int nextId = 1;

    public static void register() {
        Backend.route("/nv/index2", req -> index());
        Backend.route("/nv/shop/search", req -> search(req));
        Backend.route("/nv/shop/detail_service_new2", req -> services(req));
        Backend.route("/nv/shop/detail_comment2", req -> comments(req));
        Backend.route("/nv/shop/detail_store2", req -> store(req));
        Backend.route("/nv/shop/correct", req -> correct(req));
        Backend.route("/nv/shop/app_detail", req -> appDetail(req));
        Backend.route("/nv/shop/page_service", req -> appServices(req));
        Backend.route("/e/v/personal/collect", req -> collect(req));
        Backend.route("/e/v/personal/un_collect", req -> unCollect(req));
        Backend.route("/e/v/personal/collects", req -> collectList(req));
        Backend.route("/e/v/personal/call_add", req -> addCall(req));
        Backend.route("/nv/personal/call_add", req -> addCall(req));
        Backend.route("/e/v/personal/calls", req -> callList(req));
        Backend.route("/e/v/personal/call_delete", req -> deleteCall(req));
    }

    /** 首页：轮播图、活动、消息 */
    static JSONObject index() throws Exception {
        JSONObject data = new JSONObject();
        data.put("act_img", Catalogue.act_img);
        data.put("act_name", Catalogue.act_name);
        JSONArray imgs = new JSONArray();
        for (String img : Catalogue.banners) {
            imgs.put(new JSONObject().put("img", img));
        }
        data.put("imgs", imgs);
        JSONArray msgs = new JSONArray();
        for (String msg : Catalogue.msgs) {
            msgs.put(new JSONObject().put("content", msg));
        }
        data.put("msgs", msgs);
        return Backend.ok(data);
    }

    /**
     * keyword, category_id（空为全部）, orderby（0 默认，1 距离，2 评分，3 人气）, page, pagesize,
     * longitude, latitude, city（城市代码）：商家和应用
     */
    static JSONObject search(Request req) throws Exception {
        String keyword = req.body.optString("keyword").trim();
        String category = req.body.optString("category_id");
        String city = req.body.optString("city");
        final double lng = req.body.optDouble("longitude", 0);
        final double lat = req.body.optDouble("latitude", 0);
        int orderby = req.body.optInt("orderby");
        List<Catalogue.Shop> found = new ArrayList<Catalogue.Shop>();
        for (Catalogue.Shop shop : Catalogue.shops()) {
            if (matches(category, city, keyword, shop.category_id, shop.city, shop.name + " " + shop.desc + " " + shop.summary + " " + serviceNames(shop))) {
                found.add(shop);
            }
        }
        if (orderby == 1) {
            Collections.sort(found, Comparator.comparingDouble(s -> distance(lat, lng, s.latitude, s.longitude)));
        } else if (orderby == 2) {
            Collections.sort(found, Comparator.comparingDouble((Catalogue.Shop s) -> s.score()).reversed());
        } else if (orderby == 3) {
            Collections.sort(found, Comparator.comparingInt((Catalogue.Shop s) -> s.call_count).reversed());
        }
        JSONArray stores = new JSONArray();
        for (Catalogue.Shop shop : req.page(found)) {
            JSONObject s = new JSONObject();
            s.put("store_id", shop.store_id);
            s.put("store_name", shop.name);
            s.put("store_logo", shop.logo);
            s.put("store_desc", shop.desc);
            s.put("store_phone", shop.phone);
            s.put("distance", distanceText(lat, lng, shop));
            s.put("longitude", shop.longitude);
            s.put("latitude", shop.latitude);
            s.put("category_id", shop.category_id);
            s.put("call_count", shop.call_count);
            s.put("evaluate_count", shop.comments.size());
            s.put("score", shop.score());
            s.put("auth", shop.auth);
            stores.put(s);
        }
        JSONArray apps = new JSONArray();
        for (Catalogue.App app : Catalogue.apps()) {
            if (matches(category, city, keyword, app.category_id, app.city, app.name + " " + app.summary)) {
                JSONObject a = new JSONObject();
                a.put("shop_id", app.shop_id);
                a.put("name", app.name);
                a.put("logo", app.logo);
                a.put("phone", app.phone);
                a.put("score", app.score);
                a.put("size", app.size);
                a.put("down_link", app.down_link);
                a.put("category_id", app.category_id);
                apps.put(a);
            }
        }
        JSONObject data = new JSONObject();
        data.put("stores", stores);
        data.put("apps", apps);
        data.put("current_page", req.page());
        data.put("page_count", req.pageCount(found.size()));
        return Backend.ok(data);
    }

    private static boolean matches(String category, String city, String keyword, int categoryId, String itsCity, String text) {
        if (category.length() > 0 && !category.equals("0") && !category.equals(String.valueOf(categoryId))) {
            return false;
        }
        if (city.length() > 0 && itsCity.length() > 0 && !city.equals(itsCity)) {
            return false;
        }
        return keyword.length() == 0 || text.contains(keyword);
    }

    private static String serviceNames(Catalogue.Shop shop) {
        StringBuilder sb = new StringBuilder();
        for (Catalogue.Service service : shop.services) {
            sb.append(service.name).append(' ');
        }
        return sb.toString();
    }

    /** 两点间的距离（米） */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private static String distanceText(double lat, double lng, Catalogue.Shop shop) {
        if (shop.latitude == 0 && shop.longitude == 0) {
            return "";
        }
        double m = distance(lat, lng, shop.latitude, shop.longitude);
        return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
    }

    private static JSONObject noShop() throws Exception {
        return Backend.fail("商家不存在");
    }

    /** target_store_id：电话和按分类排的上架服务 */
    static JSONObject services(Request req) throws Exception {
        Catalogue.Shop shop = Catalogue.shop(req.body.optString("target_store_id"));
        if (shop == null) {
            return noShop();
        }
        JSONArray categories = new JSONArray();
        for (Catalogue.ServiceCategory category : shop.categories) {
            JSONArray list = new JSONArray();
            for (Catalogue.Service service : shop.services) {
                if (service.category_id == category.category_id && service.status == 1) {
                    JSONObject s = new JSONObject();
                    s.put("service_id", service.service_id);
                    s.put("service_name", service.name);
                    s.put("logo_url", service.logo_url);
                    s.put("logo_url_big", service.logo_url_big);
                    s.put("summary", service.summary);
                    s.put("price", service.price);
                    s.put("sales_num", service.sales_num);
                    s.put("collect_id", "-1");
                    list.put(s);
                }
            }
            JSONObject c = new JSONObject();
            c.put("category_id", category.category_id);
            c.put("category_name", category.name);
            c.put("service_list", list);
            categories.put(c);
        }
        JSONObject data = new JSONObject();
        data.put("phone", shop.phone);
        data.put("category_list", categories);
        return Backend.ok(data);
    }

    /** target_store_id, page, pagesize, user_id（登录时）：评论、平均分、这个用户评过没有 */
    static JSONObject comments(Request req) throws Exception {
        Catalogue.Shop shop = Catalogue.shop(req.body.optString("target_store_id"));
        if (shop == null) {
            return noShop();
        }
        int userId = req.body.optInt("user_id");
        double quality = 0;
        double speed = 0;
        boolean evaluated = false;
        List<Catalogue.Comment> comments = new ArrayList<Catalogue.Comment>(shop.comments);
        for (Catalogue.Comment comment : comments) {
            quality += comment.quality;
            speed += comment.speed;
            evaluated |= userId != 0 && comment.user_id == userId;
        }
        JSONArray list = new JSONArray();
        for (Catalogue.Comment comment : req.page(comments)) {
            JSONObject c = new JSONObject();
            c.put("user_name", comment.user_name);
            c.put("logo", comment.logo);
            c.put("content", comment.content);
            c.put("time", comment.time);
            c.put("quality", comment.quality);
            c.put("speed", comment.speed);
            c.put("service", comment.service);
            c.put("attitude", comment.attitude);
            list.put(c);
        }
        int n = Math.max(1, comments.size());
        JSONObject score = new JSONObject();
        score.put("quality", quality / n);
        score.put("speed", speed / n);
        score.put("total", String.valueOf(shop.score()));
        JSONObject data = new JSONObject();
        data.put("comment_list", list);
        data.put("store_score", score);
        data.put("evaluated", evaluated);
        data.put("current_page", req.page());
        data.put("page_count", req.pageCount(comments.size()));
        return Backend.ok(data);
    }

    /** target_store_id, target_user_id（登录时）：商家详情，collect_id 是这个用户的收藏（没有为 -1） */
    static JSONObject store(Request req) throws Exception {
        Catalogue.Shop shop = Catalogue.shop(req.body.optString("target_store_id"));
        if (shop == null) {
            return noShop();
        }
        JSONObject d = new JSONObject();
        d.put("store_id", shop.store_id);
        d.put("name", shop.name);
        d.put("logo", shop.logo);
        d.put("address", shop.address);
        d.put("phone", shop.phone);
        d.put("time", shop.time());
        d.put("summary", shop.summary);
        d.put("week", shop.week);
        d.put("auth", shop.auth);
        d.put("area", shop.area);
        d.put("score", shop.score());
        d.put("category_id", shop.category_id);
        d.put("collect_id", collectId(req.body.optInt("target_user_id"), shop.store_id));
        d.put("latitude", shop.latitude);
        d.put("longitude", shop.longitude);
        JSONArray imgs = new JSONArray();
        for (Catalogue.Slide slide : shop.slides) {
            imgs.put(new JSONObject().put("img", slide.imgurl));
        }
        d.put("img_list", imgs);
        JSONArray waiters = new JSONArray();
        for (Catalogue.Staff staff : shop.staff) {
            waiters.put(new JSONObject().put("name", staff.waiter_name).put("head_img", staff.head_img));
        }
        d.put("waiter_list", waiters);
        // 附近：同城、有坐标、5 公里内的其他商家
        JSONArray near = new JSONArray();
        for (Catalogue.Shop other : Catalogue.shops()) {
            if (other != shop && other.city.equals(shop.city) && (other.latitude != 0 || other.longitude != 0)
                    && distance(shop.latitude, shop.longitude, other.latitude, other.longitude) < 5000) {
                JSONObject p = new JSONObject();
                p.put("store_id", other.store_id);
                p.put("name", other.name);
                p.put("latitude", other.latitude);
                p.put("longitude", other.longitude);
                p.put("category_id", other.category_id);
                near.put(p);
            }
        }
        d.put("near_list", near);
        return Backend.ok(d);
    }

    /** store_id, type 1-3：记下纠错 */
    static JSONObject correct(Request req) throws Exception {
        String storeId = req.body.optString("store_id");
        int type = req.body.optInt("type");
        if (Catalogue.shop(storeId) == null) {
            return noShop();
        }
        if (type < 1 || type > 3) {
            return Backend.fail("纠错类型不对");
        }
        synchronized (corrections) {
            corrections.add(new String[] { storeId, String.valueOf(type) });
        }
        return Backend.ok(new JSONObject());
    }

    /** target_store_id, target_user_id（登录时）：应用详情，is_collect 是收藏 id（没有为 -1） */
    static JSONObject appDetail(Request req) throws Exception {
        Catalogue.App app = Catalogue.app(req.body.optString("target_store_id"));
        if (app == null) {
            return Backend.fail("应用不存在");
        }
        JSONObject d = new JSONObject();
        d.put("store_id", app.shop_id);
        d.put("name", app.name);
        d.put("logo", app.logo);
        d.put("phone", app.phone);
        d.put("score", app.score);
        d.put("summary", app.summary);
        d.put("text", app.text);
        d.put("down_link", app.down_link);
        d.put("is_collect", collectId(req.body.optInt("target_user_id"), app.shop_id));
        JSONArray imgs = new JSONArray();
        for (String img : app.imgs) {
            imgs.put(new JSONObject().put("img", img));
        }
        d.put("img_list", imgs);
        return Backend.ok(d);
    }

    /** store_id, page, pagesize：应用的服务 */
    static JSONObject appServices(Request req) throws Exception {
        Catalogue.App app = Catalogue.app(req.body.optString("store_id"));
        if (app == null) {
            return Backend.fail("应用不存在");
        }
        JSONObject data = new JSONObject();
        data.put("service_list", new JSONArray(req.page(app.services)));
        return Backend.ok(data);
    }

    private static synchronized int collectId(int userId, String targetId) {
        for (Collect c : collects) {
            if (userId != 0 && c.user_id == userId && c.target_id.equals(targetId)) {
                return c.collect_id;
            }
        }
        return -1;
    }

    private static int collectCount(int userId) {
        int n = 0;
        for (Collect c : collects) {
            if (c.user_id == userId) {
                n++;
            }
        }
        return n;
    }

    /** target_id（商家或应用的 id）, type, name：收藏，回 collect_id */
    static synchronized JSONObject collect(Request req) throws Exception {
        if (req.body.optInt("type") == 3) {
            return ActivityRoutes.collect(req);// 团购活动的收藏在 ActivityRoutes
        }
        String targetId = req.body.optString("target_id");
        Catalogue.Shop shop = Catalogue.shop(targetId);
        if (shop == null && Catalogue.app(targetId) == null) {
            return noShop();
        }
        if (shop != null && shop.user_id == req.user.user_id) {
            return Backend.fail("不能收藏自己的店铺!");
        }
        int id = collectId(req.user.user_id, targetId);
        if (id == -1) {
            Collect c = new Collect();
            c.collect_id = id = nextId++;
            c.user_id = req.user.user_id;
            c.target_id = targetId;
            c.type = shop != null ? 1 : 2;
            collects.add(c);
        }
        req.user.collect_count = collectCount(req.user.user_id);
        return Backend.ok(new JSONObject().put("collect_id", id));
    }

    /** collect_id：取消收藏，回剩下的收藏数 */
    static synchronized JSONObject unCollect(Request req) throws Exception {
        if (req.body.optInt("type") == 3) {
            return ActivityRoutes.unCollect(req);
        }
        int id = req.body.optInt("collect_id");
        for (Collect c : collects) {
            if (c.collect_id == id && c.user_id == req.user.user_id) {
                collects.remove(c);
                req.user.collect_count = collectCount(req.user.user_id);
                return Backend.ok(new JSONObject().put("collect_count", req.user.collect_count));
            }
        }
        return Backend.fail("收藏不存在");
    }

    /** page, pagesize, longitude, latitude：这个用户的收藏，新的在前 */
    static synchronized JSONObject collectList(Request req) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Collect c : collects) {
            if (c.user_id == req.user.user_id) {
                JSONObject row = target(req, c.target_id);
                if (row != null) {
                    row.put("collect_id", c.collect_id);
                    row.put("target_id", Integer.parseInt(c.target_id));
                    row.put("type", c.type);
                    rows.add(0, row);
                }
            }
        }
        return Backend.ok(new JSONObject().put("collect_list", new JSONArray(req.page(rows))));
    }

    /** 收藏和拨打记录共用的商家（或应用）字段 */
    private static JSONObject target(Request req, String id) throws Exception {
        double lat = req.body.optDouble("latitude", 0);
        double lng = req.body.optDouble("longitude", 0);
        JSONObject row = new JSONObject();
        Catalogue.Shop shop = Catalogue.shop(id);
        if (shop != null) {
            row.put("category_id", shop.category_id);
            row.put("store_name", shop.name);
            row.put("store_logo", shop.logo);
            row.put("store_desc", shop.desc);
            row.put("store_phone", shop.phone);
            row.put("distance", distanceText(lat, lng, shop));
            row.put("call_count", shop.call_count);
            row.put("longitude", shop.longitude);
            row.put("latitude", shop.latitude);
            row.put("score", (int) shop.score());
            row.put("evaluate_count", shop.comments.size());
            return row;
        }
        Catalogue.App app = Catalogue.app(id);
        if (app == null) {
            return null;
        }
        row.put("category_id", app.category_id);
        row.put("store_name", app.name);
        row.put("store_logo", app.logo);
        row.put("store_desc", app.summary);
        row.put("store_phone", app.phone);
        row.put("score", app.score);
        return row;
    }

    /** store_id（商家或应用）：拨打数加一；登录时（/e/v/）还记进这个用户的拨打记录 */
    static synchronized JSONObject addCall(Request req) throws Exception {
        String storeId = req.body.optString("store_id");
        Catalogue.Shop shop = Catalogue.shop(storeId);
        if (shop == null && Catalogue.app(storeId) == null) {
            return noShop();
        }
        if (shop != null) {
            shop.call_count++;
        }
        if (req.path.startsWith("/e/v/")) {
            Call call = null;
            for (Call c : calls) {
                if (c.user_id == req.user.user_id && c.store_id.equals(storeId)) {
                    call = c;
                }
            }
            if (call == null) {
                call = new Call();
                call.call_id = nextId++;
                call.user_id = req.user.user_id;
                call.store_id = storeId;
            } else {
                calls.remove(call);
            }
            call.call_time = Backend.time(System.currentTimeMillis());
            calls.add(call);
        }
        return Backend.ok(new JSONObject());
    }

    /** page, pagesize, longitude, latitude：这个用户的拨打记录，最近的在前；type 1 商家，2 应用 */
    static synchronized JSONObject callList(Request req) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Call c : calls) {
            if (c.user_id == req.user.user_id) {
                JSONObject row = target(req, c.store_id);
                if (row != null) {
                    row.put("call_id", c.call_id);
                    row.put("call_time", c.call_time);
                    row.put("store_id", Integer.parseInt(c.store_id));
                    row.put("type", Catalogue.shop(c.store_id) != null ? 1 : 2);
                    rows.add(0, row);
                }
            }
        }
        return Backend.ok(new JSONObject().put("call_list", new JSONArray(req.page(rows))));
    }

    /** call_id：删掉这个用户的一条拨打记录 */
    static synchronized JSONObject deleteCall(Request req) throws Exception {
        int id = req.body.optInt("call_id");
        for (Call c : calls) {
            if (c.call_id == id && c.user_id == req.user.user_id) {
                calls.remove(c);
                return Backend.ok(new JSONObject());
            }
        }
        return Backend.fail("记录不存在");
    }
}
