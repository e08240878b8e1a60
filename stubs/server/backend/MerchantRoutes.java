// 后端替身（代替 app 的后端 BASE_URL）：商家——开店、认证、店铺管理、服务分类和服务、轮播图、服务人员、店铺的订单。
// 店铺、服务、轮播图、服务人员都放在 Catalogue 里（买家在搜索、店铺页里看到的就是这些）；订单在 Orders 里。
// 上传的图片写进一个临时目录，回给 app 的地址是 file:// 的（app 的图片加载器能直接显示）。
package backend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantRoutes {

    private static final String SMGR = "/e/v/personal/smgr/";
    /** 店铺的营业时间（分钟，app 发的是自零点起的分钟数；Catalogue.Shop 只记整点）：store_id -> {开始, 结束} */
    /** 认证资料：store_id -> 最近一次提交的资料（type person/company） */
    static final Map<String, JSONObject> verifications = new HashMap<String, JSONObject>();
    private static File imageDir;
    private static int nextImage = 1;

    public static void register() {
        Backend.route(SMGR + "base_info_edit", req -> baseInfoEdit(req));
        Backend.route(SMGR + "base_info", req -> baseInfo(req));
        Backend.route(SMGR + "p_verify", req -> verify(req, "person", "front_id_img", "back_id_img", "inhand_id_img", "head_img"));
        Backend.route(SMGR + "c_verify", req -> verify(req, "company", "img"));
        Backend.route(SMGR + "shop_info", req -> shopInfo(req));
        Backend.route(SMGR + "logo_edit", req -> logoEdit(req));
        Backend.route(SMGR + "error_count", req -> errorCount(req));
        Backend.route(SMGR + "s_category", req -> categories(req));
        Backend.route(SMGR + "s_category_edit", req -> categoryEdit(req));
        Backend.route(SMGR + "s_category_delete", req -> categoryDelete(req));
        Backend.route(SMGR + "service", req -> services(req));
        Backend.route(SMGR + "service_edit", req -> serviceEdit(req));
        Backend.route(SMGR + "service_delete", req -> serviceDelete(req));
        Backend.route(SMGR + "service_shelf", req -> serviceShelf(req));
        Backend.route(SMGR + "slide", req -> slides(req));
        Backend.route(SMGR + "slide_edit", req -> slideEdit(req));
        Backend.route(SMGR + "slide_delete", req -> slideDelete(req));
        Backend.route(SMGR + "waiter", req -> waiters(req));
        Backend.route(SMGR + "waiter_edit", req -> waiterEdit(req));
        Backend.route(SMGR + "waiter_delete", req -> waiterDelete(req));
        Backend.route(SMGR + "order2", req -> orders(req));
        Backend.route(SMGR + "order", req -> closedOrders(req));
        Backend.route(SMGR + "order/go", req -> serve(req));
        Backend.route("/e/v/order/refundAudit", req -> refundAudit(req));
    }

    // ---- 店铺 ----

    /**
     * editMode 1 开店（带 logo 文件）、2 修改：store_name, category, province, city（与省相同时不发）, address, summary,
     * area, start_time, end_time（分钟）, week "1,1,0,...", longitude, latitude, phone
     */
    static JSONObject baseInfoEdit(Request req) throws Exception {
        JSONObject b = req.body;
        boolean open = "1".equals(b.optString("editMode"));
        Catalogue.Shop shop = Catalogue.shopOfUser(req.user.user_id);
        if (open && shop != null) {
            return Backend.fail("您已经开过店了");
        }
        if (!open && shop == null) {
            return Backend.fail("您还没有开店");
        }
        String name = b.optString("store_name").trim();
        if (name.length() == 0) {
            return Backend.fail("商铺名不能为空");
        }
        String week = b.optString("week").replace(",", "");
        if (week.length() != 7 || !week.contains("1")) {
            return Backend.fail("一周至少营业一天");
        }
        if (b.optString("address").trim().length() == 0 || b.optString("province").length() == 0) {
            return Backend.fail("详细地址不能为空");
        }
        String logo = null;
        if (open) {
            logo = saveImage(req, "logo");
            if (logo == null) {
                return Backend.fail("当前没有店标");
            }
            shop = new Catalogue.Shop();
            shop.user_id = req.user.user_id;
            shop.logo = logo;
            shop.auth = -1;
        }
        shop.name = name;
        shop.category_id = b.optInt("category");
        shop.province = b.optString("province");
        shop.city = b.optString("city", shop.province);
        shop.address = b.optString("address").trim();
        shop.summary = b.optString("summary");
        shop.desc = shop.summary;
        shop.area = b.optInt("area", 1);
        shop.start_time = b.optInt("start_time");
        shop.end_time = b.optInt("end_time");
        shop.week = week;
        shop.longitude = b.optDouble("longitude", 0);
        shop.latitude = b.optDouble("latitude", 0);
        shop.phone = b.optString("phone");
        if (open) {
            Catalogue.addShop(shop);
            req.user.store_logo = logo;
            req.user.store_auth = -1;
        }
        req.user.store_id = shop.store_id;
        req.user.store_name = name;
        JSONObject data = new JSONObject();
        data.put("store_id", shop.store_id);
        if (open) {
            data.put("logo", logo);
        }
        return Backend.ok(data);
    }

    /** 自己店铺的资料（AlterShopActivity 读的键） */
    static JSONObject baseInfo(Request req) throws Exception {
        Catalogue.Shop shop = ownShop(req);
        StringBuilder week = new StringBuilder();
        for (char c : shop.week.toCharArray()) {
            week.append(week.length() == 0 ? "" : ",").append(c);
        }
        JSONObject data = new JSONObject();
        data.put("store_id", shop.store_id);
        data.put("store_name", shop.name);
        data.put("category", shop.category_id);
        data.put("summary", shop.summary);
        data.put("area", shop.area);
        data.put("start_time", shop.start_time);
        data.put("end_time", shop.end_time);
        data.put("week", week.toString());
        data.put("province", shop.province);
        data.put("city", shop.city);
        data.put("address", shop.address);
        data.put("phone", shop.phone);
        data.put("province_name", AddressRoutes.areaName("p" + shop.province));
        data.put("city_name", shop.city.equals(shop.province) ? "" : AddressRoutes.areaName("c" + shop.city));
        data.put("logo", shop.logo);
        return Backend.ok(data);
    }

    /** 个人认证（四张身份证照片）或企业认证（营业执照）：记下资料，店铺转为审核中 */
    static JSONObject verify(Request req, String type, String... images) throws Exception {
        JSONObject b = req.body;
        Catalogue.Shop shop = Catalogue.shopOfUser(req.user.user_id);
        if (shop == null || !shop.store_id.equals(b.optString("target_store_id"))) {
            return Backend.fail("店铺不存在");
        }
        if (shop.auth == 0 || shop.auth == 2) {
            return Backend.fail(shop.auth == 0 ? "店铺正在审核认证中" : "店铺已通过认证");
        }
        if (b.optString("name").trim().length() == 0 || b.optString("id_num").trim().length() == 0) {
            return Backend.fail("认证资料不完整");
        }
        JSONObject record = new JSONObject();
        record.put("type", type);
        for (String key : new String[] { "name", "id_num", "province", "city", "address", "phone", "degree" }) {
            record.put(key, b.optString(key));
        }
        for (String image : images) {
            String url = saveImage(req, image);
            if (url == null) {
                return Backend.fail("认证照片未上传");
            }
            record.put(image, url);
        }
        verifications.put(shop.store_id, record);
        shop.auth = 0;
        req.user.store_auth = 0;
        Messages.add(req.user.user_id, "店铺认证", "您的店铺" + shop.name + "的认证资料已提交，正在审核中");
        return Backend.ok(new JSONObject());
    }

    /** 认证状态 */
    static JSONObject shopInfo(Request req) throws Exception {
        Catalogue.Shop shop = ownShop(req);
        req.user.store_auth = shop.auth;
        JSONObject data = new JSONObject();
        data.put("auth", shop.auth);
        data.put("store_id", shop.store_id);
        data.put("store_name", shop.name);
        data.put("logo", shop.logo);
        return Backend.ok(data);
    }

    /** 换店标：文件 logo */
    static JSONObject logoEdit(Request req) throws Exception {
        Catalogue.Shop shop = ownShop(req);
        String url = saveImage(req, "logo");
        if (url == null) {
            return Backend.fail("没有上传图片");
        }
        shop.logo = url;
        req.user.store_logo = url;
        JSONObject data = new JSONObject();
        data.put("img_url", url);
        return Backend.ok(data);
    }

    /** 买家的纠错次数（BrowseRoutes 记下的 /nv/shop/correct）：1 没人接听，2 号码错误，3 信息错误 */
    static JSONObject errorCount(Request req) throws Exception {
        Catalogue.Shop shop = ownShop(req);
        int[] count = new int[4];
        synchronized (BrowseRoutes.corrections) {
            for (String[] correction : BrowseRoutes.corrections) {
                if (correction[0].equals(shop.store_id)) {
                    count[Integer.parseInt(correction[1])]++;
                }
            }
        }
        JSONObject data = new JSONObject();
        data.put("no_answered", count[1]);
        data.put("phone_error", count[2]);
        data.put("info_error", count[3]);
        return Backend.ok(data);
    }

    // ---- 服务分类 ----

    static JSONObject categories(Request req) throws Exception {
        Catalogue.Shop shop = ownShop(req);
        JSONArray list = new JSONArray();
        for (Catalogue.ServiceCategory category : shop.categories) {
            list.put(categoryJson(category));
        }
        JSONObject data = new JSONObject();
        data.put("category_list", list);
        return Backend.ok(data);
    }

    /** name；带 category_id 为改名 */
    static JSONObject categoryEdit(Request req) throws Exception {
        Catalogue.Shop shop = ownShop(req);
        String name = req.body.optString("name").trim();
        if (name.length() == 0) {
            return Backend.fail("分类名称不能为空");
        }
        for (Catalogue.ServiceCategory c : shop.categories) {
            if (c.name.equals(name)) {
                return Backend.fail("已有这个分类");
            }
        }
        Catalogue.ServiceCategory category;
        if (req.body.has("category_id")) {
            category = category(shop, req.body.optInt("category_id"));
            if (category == null) {
                return Backend.fail("分类不存在");
            }
            category.name = name;
        } else {
            category = Catalogue.addServiceCategory(shop, name);
        }
        return Backend.ok(categoryJson(category));
    }

    /** category_id：分类下还有服务时不能删 */
    static JSONObject categoryDelete(Request req) throws Exception {
        Catalogue.Shop shop = Catalogue.shopOfUser(req.user.user_id);
        Catalogue.ServiceCategory category = shop == null ? null : category(shop, req.body.optInt("category_id"));
        if (category == null) {
            return Backend.fail("分类不存在");
        }
        for (Catalogue.Service service : shop.services) {
            if (service.category_id == category.category_id) {
                return Backend.fail("该分类下还有服务，不能删除");
            }
        }
        shop.categories.remove(category);
        return Backend.ok(new JSONObject());
    }

    // ---- 服务 ----

    /** page, pagesize, category_id（不发为全部）：新加的在前 */
    static JSONObject services(Request req) throws Exception {
        Catalogue.Shop shop = ownShop(req);
        int categoryId = req.body.optInt("category_id", 0);
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (int i = shop.services.size() - 1; i >= 0; i--) {
            Catalogue.Service service = shop.services.get(i);
            if (categoryId != 0 && service.category_id != categoryId) {
                continue;
            }
            Catalogue.ServiceCategory category = category(shop, service.category_id);
            JSONObject json = new JSONObject();
            json.put("service_id", service.service_id);
            json.put("service_name", service.name);
            json.put("summary", service.summary);
            json.put("price", service.price);
            json.put("logo_url", service.logo_url);
            json.put("category_id", service.category_id);
            json.put("category_name", category == null ? "" : category.name);
            json.put("status", service.status);
            json.put("time", Backend.time(service.time));
            all.add(json);
        }
        return Backend.ok(page(req, all, "service_list"));
    }

    /** summary, price, service_name, category_id, degree, 文件 img；带 service_id 为修改（图片可不发） */
    static JSONObject serviceEdit(Request req) throws Exception {
        JSONObject b = req.body;
        Catalogue.Shop shop = ownShop(req);
        Catalogue.Service service = null;
        if (b.has("service_id")) {
            service = Catalogue.service(b.optInt("service_id"));
            if (service == null || !shop.store_id.equals(service.store_id)) {
                return Backend.fail("服务不存在");
            }
        }
        String name = b.optString("service_name").trim();
        double price;
        try {
            price = Double.parseDouble(b.optString("price"));
        } catch (NumberFormatException e) {
            return Backend.fail("服务价格不正确");
        }
        if (name.length() == 0 || price < 0) {
            return Backend.fail(name.length() == 0 ? "未填写服务名称" : "服务价格不正确");
        }
        if (category(shop, b.optInt("category_id")) == null) {
            return Backend.fail("未选择服务分类");
        }
        String img = saveImage(req, "img");
        if (service == null && img == null) {
            return Backend.fail("未上传服务图片");
        }
        if (service == null) {
            service = new Catalogue.Service();
        }
        service.name = name;
        service.price = price;
        service.summary = b.optString("summary");
        service.category_id = b.optInt("category_id");
        if (img != null) {
            service.logo_url = img;
            service.logo_url_big = img;
        }
        if (service.store_id == null) {
            Catalogue.addService(shop, service);
        }
        JSONObject data = new JSONObject();
        data.put("service_id", service.service_id);
        return Backend.ok(data);
    }

    /** service_id：只有下架了的才能删 */
    static JSONObject serviceDelete(Request req) throws Exception {
        Catalogue.Shop shop = Catalogue.shopOfUser(req.user.user_id);
        Catalogue.Service service = Catalogue.service(req.body.optInt("service_id"));
        if (shop == null || service == null || !shop.store_id.equals(service.store_id)) {
            return Backend.fail("服务不存在");
        }
        if (service.status == 1) {
            return Backend.fail("只有下架了的商品才能删除");
        }
        shop.services.remove(service);
        return Backend.ok(new JSONObject());
    }

    /** service_id, type：1 上架，0 下架 */
    static JSONObject serviceShelf(Request req) throws Exception {
        Catalogue.Shop shop = Catalogue.shopOfUser(req.user.user_id);
        Catalogue.Service service = Catalogue.service(req.body.optInt("service_id"));
        if (shop == null || service == null || !shop.store_id.equals(service.store_id)) {
            return Backend.fail("服务不存在");
        }
        service.status = "1".equals(req.body.optString("type")) ? 1 : 0;
        return Backend.ok(new JSONObject());
    }

    // ---- 轮播图 ----

    static JSONObject slides(Request req) throws Exception {
        Catalogue.Shop shop = ownShop(req);
        JSONArray imgs = new JSONArray();
        for (Catalogue.Slide slide : shop.slides) {
            imgs.put(slideJson(slide));
        }
        JSONObject data = new JSONObject();
        data.put("imgs", imgs);
        return Backend.ok(data);
    }

    /** 文件 img, degree：最多五张 */
    static JSONObject slideEdit(Request req) throws Exception {
        Catalogue.Shop shop = ownShop(req);
        if (shop.slides.size() >= 5) {
            return Backend.fail("轮播图最多五张");
        }
        String url = saveImage(req, "img");
        if (url == null) {
            return Backend.fail("没有上传图片");
        }
        return Backend.ok(slideJson(Catalogue.addSlide(shop, url)));
    }

    /** img_id */
    static JSONObject slideDelete(Request req) throws Exception {
        Catalogue.Shop shop = Catalogue.shopOfUser(req.user.user_id);
        if (shop != null) {
            for (Catalogue.Slide slide : shop.slides) {
                if (slide.imgid == req.body.optInt("img_id")) {
                    shop.slides.remove(slide);
                    return Backend.ok(new JSONObject());
                }
            }
        }
        return Backend.fail("图片不存在");
    }

    // ---- 服务人员 ----

    /** page, pagesize */
    static JSONObject waiters(Request req) throws Exception {
        Catalogue.Shop shop = ownShop(req);
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Catalogue.Staff staff : shop.staff) {
            JSONObject json = new JSONObject();
            json.put("waiter_id", staff.waiter_id);
            json.put("waiter_name", staff.waiter_name);
            json.put("id_num", staff.id_num);
            json.put("head_img", staff.head_img);
            json.put("front_id_img", staff.front_id_img);
            json.put("back_id_img", staff.back_id_img);
            json.put("inhand_id_img", staff.inhand_id_img);
            json.put("auth", staff.auth);
            all.add(json);
        }
        return Backend.ok(page(req, all, "waiter_list"));
    }

    /** waiter_name, id_num, degree, 四张照片；带 waiter_id 为修改（只发改了的照片） */
    static JSONObject waiterEdit(Request req) throws Exception {
        JSONObject b = req.body;
        Catalogue.Shop shop = ownShop(req);
        Catalogue.Staff staff = null;
        if (b.has("waiter_id")) {
            staff = staff(shop, b.optInt("waiter_id"));
            if (staff == null) {
                return Backend.fail("服务人员不存在");
            }
        }
        String name = b.optString("waiter_name").trim();
        if (name.length() == 0 || b.optString("id_num").trim().length() == 0) {
            return Backend.fail(name.length() == 0 ? "姓名不能为空" : "身份证号不能为空");
        }
        String[] keys = { "front_id_img", "back_id_img", "inhand_id_img", "head_img" };
        String[] urls = new String[4];
        for (int i = 0; i < 4; i++) {
            urls[i] = saveImage(req, keys[i]);
            if (staff == null && urls[i] == null) {
                return Backend.fail("照片未上传完整");
            }
        }
        boolean add = staff == null;
        if (add) {
            staff = new Catalogue.Staff();
        }
        staff.waiter_name = name;
        staff.id_num = b.optString("id_num").trim();
        staff.front_id_img = urls[0] == null ? staff.front_id_img : urls[0];
        staff.back_id_img = urls[1] == null ? staff.back_id_img : urls[1];
        staff.inhand_id_img = urls[2] == null ? staff.inhand_id_img : urls[2];
        staff.head_img = urls[3] == null ? staff.head_img : urls[3];
        // 新加或改过的人员待审核（WorkerAdapter：1 未认证，2 已认证，3 未通过）
        staff.auth = 1;
        if (add) {
            Catalogue.addStaff(shop, staff);
        }
        JSONObject data = new JSONObject();
        data.put("waiter_id", staff.waiter_id);
        return Backend.ok(data);
    }

    /** waiter_id */
    static JSONObject waiterDelete(Request req) throws Exception {
        Catalogue.Shop shop = Catalogue.shopOfUser(req.user.user_id);
        Catalogue.Staff staff = shop == null ? null : staff(shop, req.body.optInt("waiter_id"));
        if (staff == null) {
            return Backend.fail("服务人员不存在");
        }
        shop.staff.remove(staff);
        return Backend.ok(new JSONObject());
    }

    // ---- 店铺的订单 ----

    /** status："" 全部，"2" 待服务，"6" 退款（申请过退款的）；page, pagesize */
    static JSONObject orders(Request req) throws Exception {
        Catalogue.Shop shop = ownShop(req);
        String status = req.body.optString("status");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Orders.Order order : Orders.forShop(shop.store_id)) {
            boolean in = status.length() == 0
                    || ("2".equals(status) && order.status == Orders.PAID)
                    || ("6".equals(status) && order.refund_apply_status != Orders.REFUND_NONE);
            if (in) {
                all.add(Orders.toListJson(order, true));
            }
        }
        return Backend.ok(page(req, all, "order_list"));
    }

    /** 已关闭的订单（MyClosedOrdersFragment）：取消的、评价过的、完成的活动订单、退款成功的；page, pagesize */
    static JSONObject closedOrders(Request req) throws Exception {
        Catalogue.Shop shop = ownShop(req);
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (Orders.Order order : Orders.forShop(shop.store_id)) {
            if (order.status == Orders.CANCELLED || order.status == Orders.COMMENTED
                    || order.status == Orders.DONE || order.status == Orders.REFUNDED) {
                all.add(Orders.toListJson(order, true));
            }
        }
        return Backend.ok(page(req, all, "order_list"));
    }

    /** order_id：去服务（待服务 → 已去服务，给买家留消息） */
    static JSONObject serve(Request req) throws Exception {
        Orders.Order order = shopOrder(req);
        if (order == null) {
            return Backend.fail("订单不存在");
        }
        if (!Orders.serve(order)) {
            return Backend.fail("订单不是待服务状态");
        }
        return Backend.ok(new JSONObject());
    }

    /** order_id, shop_id, agree_type（1 同意，0 拒绝）, noagreeRefundReason（拒绝时） */
    static JSONObject refundAudit(Request req) throws Exception {
        Orders.Order order = shopOrder(req);
        if (order == null || !order.store_id.equals(req.body.optString("shop_id"))) {
            return Backend.fail("订单不存在");
        }
        boolean agree = req.body.optInt("agree_type") == 1;
        if (!agree && req.body.optString("noagreeRefundReason").trim().length() == 0) {
            return Backend.fail("请填写不同意退款的理由");
        }
        if (agree ? !Orders.refundAgree(order) : !Orders.refundRefuse(order, req.body.optString("noagreeRefundReason").trim())) {
            return Backend.fail("订单不在退款申请中");
        }
        return Backend.ok(new JSONObject());
    }

    /** 请求里 order_id 的订单，须是这个用户的店铺的 */
    private static Orders.Order shopOrder(Request req) {
        Catalogue.Shop shop = Catalogue.shopOfUser(req.user.user_id);
        Orders.Order order = Orders.get(req.body.optInt("order_id"));
        if (shop == null || order == null || !shop.store_id.equals(order.store_id)) {
            return null;
        }
        return order;
    }

    // ---- 共用 ----

    /** 这个用户开的店；还没开店就拒绝这次请求 */
    private static Catalogue.Shop ownShop(Request req) throws Backend.Refused {
        Catalogue.Shop shop = Catalogue.shopOfUser(req.user.user_id);
        if (shop == null) {
            throw new Backend.Refused("您还没有开店");
        }
        return shop;
    }

    /** 分页：{name: 这一页, page_count, current_page} */
    private static JSONObject page(Request req, List<JSONObject> all, String name) throws Exception {
        JSONObject data = new JSONObject();
        data.put(name, new JSONArray(req.page(all)));
        data.put("page_count", req.pageCount(all.size()));
        data.put("current_page", req.page());
        return data;
    }

    private static JSONObject categoryJson(Catalogue.ServiceCategory category) throws Exception {
        JSONObject json = new JSONObject();
        json.put("category_id", category.category_id);
        json.put("name", category.name);
        return json;
    }

    private static JSONObject slideJson(Catalogue.Slide slide) throws Exception {
        JSONObject json = new JSONObject();
        json.put("img_id", slide.imgid);
        json.put("img_url", slide.imgurl);
        json.put("order", slide.orderby);
        return json;
    }

    private static Catalogue.ServiceCategory category(Catalogue.Shop shop, int categoryId) {
        for (Catalogue.ServiceCategory category : shop.categories) {
            if (category.category_id == categoryId) {
                return category;
            }
        }
        return null;
    }

    private static Catalogue.Staff staff(Catalogue.Shop shop, int waiterId) {
        for (Catalogue.Staff staff : shop.staff) {
            if (staff.waiter_id == waiterId) {
                return staff;
            }
        }
        return null;
    }

    /** 把上传的文件写进临时目录，回 file:// 地址；没有这个文件为 null */
    private static String saveImage(Request req, String field) throws Exception {
        byte[] bytes = req.files.get(field);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        if (imageDir == null) {
            imageDir = Files.createTempDirectory("hzd-img").toFile();
            imageDir.deleteOnExit();
        }
        File file = new File(imageDir, (nextImage++) + ".png");
        Files.write(file.toPath(), bytes);
        file.deleteOnExit();
        return "file://" + file.getAbsolutePath();
    }
}
