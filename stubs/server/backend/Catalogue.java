// 后端替身（代替 app 的后端 BASE_URL）：商品目录——商家（服务、服务分类、轮播图、服务人员、评论）、
// 应用、首页的轮播和消息。启动时从旁边的 catalogue.json 读一份种子数据；商家开的店、加的服务也放在这里，
// 买家在分类页和搜索里能找到。别的方面用下面的 public 方法来加、来找。
package backend;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Catalogue {

    /** 一家商家（店铺） */
    public static class Shop {
        public String store_id;
        /** 店主的 user_id，种子数据里的商家为 0 */
        public int user_id;
        public String name = "";
        public String logo = "";
        public String address = "";
        public String phone = "";
        /** 营业时间，当天的分钟：480 和 1200 即 08:00-20:00 */
        public int start_time = 480;
        public int end_time = 1200;
        public String summary = "";
        /** 7 位 0/1，周一到周日是否营业 */
        public String week = "1111111";
        public String text = "";
        /** 分类列表里显示的一句描述 */
        public String desc = "";
        /** 认证：-1 未认证，0 审核中，2 通过，3 失败 */
        public int auth = 2;
        public String province = "";
        public String city = "";
        public int area;
        public int category_id;
        public double latitude;
        public double longitude;
        public int call_count;
        public final List<ServiceCategory> categories = new ArrayList<ServiceCategory>();
        public final List<Service> services = new ArrayList<Service>();
        public final List<Slide> slides = new ArrayList<Slide>();
        public final List<Staff> staff = new ArrayList<Staff>();
        public final List<Comment> comments = new ArrayList<Comment>();

        /** 评论的平均分（四项的平均），没有评论为 0 */
        public synchronized double score() {
            if (comments.isEmpty()) {
                return 0;
            }
            double sum = 0;
            for (Comment c : comments) {
                sum += (c.quality + c.speed + c.service + c.attitude) / 4.0;
            }
            return Math.round(sum / comments.size() * 10) / 10.0;
        }

        /** "08:00-20:00" */
        public String time() {
            return String.format("%02d:%02d-%02d:%02d", start_time / 60, start_time % 60, end_time / 60, end_time % 60);
        }
    }

    /** 商家自己的服务分类 */
    public static class ServiceCategory {
        public int category_id;
        public String name = "";
    }

    /** 商家的一项服务 */
    public static class Service {
        public int service_id;
        public String store_id;
        /** 所属的服务分类（ServiceCategory.category_id） */
        public int category_id;
        public String name = "";
        public String logo_url = "";
        public String logo_url_big = "";
        public String summary = "";
        public double price;
        public int sales_num;
        /** 1 上架，0 下架 */
        public int status = 1;
        public long time = System.currentTimeMillis();
    }

    /** 商家的一张轮播图 */
    public static class Slide {
        public int imgid;
        public String imgurl = "";
        public int orderby;
    }

    /** 商家的一位服务人员 */
    public static class Staff {
        public int waiter_id;
        public String waiter_name = "";
        public String head_img = "";
        public String inhand_id_img = "";
        public String back_id_img = "";
        public String front_id_img = "";
        public String id_num = "";
        public int auth;
    }

    /** 一条评论，四项分数 1-5 */
    public static class Comment {
        public int user_id;
        public String user_name = "";
        public String logo = "";
        public String content = "";
        public String time = "";
        public int quality;
        public int speed;
        public int service;
        public int attitude;
    }

    /** 一个应用（分类页里和商家并列） */
    public static class App {
        public String shop_id;
        public String name = "";
        public String logo = "";
        public String phone = "";
        public int score;
        public String size = "";
        public String down_link = "";
        public int category_id;
        public String summary = "";
        public String text = "";
        public String province = "";
        public String city = "";
        public final List<String> imgs = new ArrayList<String>();
        /** 每项 {name, logo, price} */
        public final List<JSONObject> services = new ArrayList<JSONObject>();
    }

    private static final List<Shop> shops = new ArrayList<Shop>();
    private static final List<App> apps = new ArrayList<App>();
    /** 首页：轮播图地址、消息、活动图片和名称 */
    public static final List<String> banners = new ArrayList<String>();
    public static final List<String> msgs = new ArrayList<String>();
    public static String act_img = "";
    public static String act_name = "";
    private static int nextStore = 1000;
    private static int nextId = 1;

    static {
        try {
            seed(new JSONObject(readSeed()));
        } catch (Exception e) {
            throw new RuntimeException("catalogue.json: " + e, e);
        }
    }

    // ---- 商家 ----

    /** 加一家商家，给它一个 store_id */
    public static synchronized Shop addShop(Shop shop) {
        shop.store_id = String.valueOf(nextStore++);
        shops.add(shop);
        return shop;
    }

    public static synchronized Shop shop(String storeId) {
        for (Shop shop : shops) {
            if (shop.store_id.equals(storeId)) {
                return shop;
            }
        }
        return null;
    }

    /** 这个用户开的店，没有为 null */
    public static synchronized Shop shopOfUser(int userId) {
        for (Shop shop : shops) {
            if (userId != 0 && shop.user_id == userId) {
                return shop;
            }
        }
        return null;
    }

    public static synchronized List<Shop> shops() {
        return new ArrayList<Shop>(shops);
    }

    public static synchronized ServiceCategory addServiceCategory(Shop shop, String name) {
        ServiceCategory category = new ServiceCategory();
        category.category_id = nextId++;
        category.name = name;
        shop.categories.add(category);
        return category;
    }

    /** 加一项服务，给它 service_id 和 store_id */
    public static synchronized Service addService(Shop shop, Service service) {
        service.service_id = nextId++;
        service.store_id = shop.store_id;
        shop.services.add(service);
        return service;
    }

    /** 按 service_id 找服务（所有商家） */
    public static synchronized Service service(int serviceId) {
        for (Shop shop : shops) {
            for (Service service : shop.services) {
                if (service.service_id == serviceId) {
                    return service;
                }
            }
        }
        return null;
    }

    public static synchronized Slide addSlide(Shop shop, String imgurl) {
        Slide slide = new Slide();
        slide.imgid = nextId++;
        slide.imgurl = imgurl;
        slide.orderby = shop.slides.size();
        shop.slides.add(slide);
        return slide;
    }

    public static synchronized Staff addStaff(Shop shop, Staff staff) {
        staff.waiter_id = nextId++;
        shop.staff.add(staff);
        return staff;
    }

    public static synchronized Comment addComment(Shop shop, Comment comment) {
        shop.comments.add(0, comment);
        return comment;
    }

    // ---- 应用 ----

    public static synchronized App app(String shopId) {
        for (App app : apps) {
            if (app.shop_id.equals(shopId)) {
                return app;
            }
        }
        return null;
    }

    public static synchronized List<App> apps() {
        return new ArrayList<App>(apps);
    }

    // ---- 种子数据 ----

    private static String readSeed() throws Exception {
        InputStream in = Catalogue.class.getResourceAsStream("catalogue.json");
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void seed(JSONObject json) throws Exception {
        JSONObject index = json.getJSONObject("index");
        act_img = index.optString("act_img");
        act_name = index.optString("act_name");
        strings(index.getJSONArray("imgs"), banners);
        strings(index.getJSONArray("msgs"), msgs);
        JSONArray shopList = json.getJSONArray("shops");
        for (int i = 0; i < shopList.length(); i++) {
            JSONObject s = shopList.getJSONObject(i);
            Shop shop = new Shop();
            shop.name = s.getString("name");
            shop.logo = s.optString("logo");
            shop.address = s.optString("address");
            shop.phone = s.optString("phone");
            shop.summary = s.optString("summary");
            shop.desc = s.optString("desc");
            shop.text = s.optString("text");
            shop.province = s.optString("province");
            shop.city = s.optString("city");
            shop.area = s.optInt("area");
            shop.category_id = s.getInt("category_id");
            shop.latitude = s.optDouble("latitude", 0);
            shop.longitude = s.optDouble("longitude", 0);
            shop.start_time = s.optInt("start_time", 480);
            shop.end_time = s.optInt("end_time", 1200);
            addShop(shop);
            List<String> imgs = new ArrayList<String>();
            strings(s.optJSONArray("slides"), imgs);
            for (String img : imgs) {
                addSlide(shop, img);
            }
            JSONArray staffList = s.optJSONArray("staff");
            for (int j = 0; staffList != null && j < staffList.length(); j++) {
                Staff staff = new Staff();
                staff.waiter_name = staffList.getJSONObject(j).getString("waiter_name");
                staff.head_img = staffList.getJSONObject(j).optString("head_img");
                staff.auth = 2;
                addStaff(shop, staff);
            }
            JSONArray cats = s.optJSONArray("categories");
            for (int j = 0; cats != null && j < cats.length(); j++) {
                JSONObject c = cats.getJSONObject(j);
                ServiceCategory category = addServiceCategory(shop, c.getString("name"));
                JSONArray services = c.getJSONArray("services");
                for (int k = 0; k < services.length(); k++) {
                    JSONObject v = services.getJSONObject(k);
                    Service service = new Service();
                    service.category_id = category.category_id;
                    service.name = v.getString("name");
                    service.price = v.getDouble("price");
                    service.summary = v.optString("summary");
                    service.logo_url = v.optString("logo_url");
                    service.logo_url_big = v.optString("logo_url");
                    service.sales_num = v.optInt("sales_num");
                    addService(shop, service);
                }
            }
            JSONArray comments = s.optJSONArray("comments");
            for (int j = 0; comments != null && j < comments.length(); j++) {
                JSONObject c = comments.getJSONObject(j);
                Comment comment = new Comment();
                comment.user_name = c.getString("user_name");
                comment.content = c.getString("content");
                comment.time = c.optString("time");
                comment.quality = c.getInt("quality");
                comment.speed = c.getInt("speed");
                comment.service = c.getInt("service");
                comment.attitude = c.getInt("attitude");
                shop.comments.add(comment);
            }
        }
        JSONArray appList = json.getJSONArray("apps");
        for (int i = 0; i < appList.length(); i++) {
            JSONObject a = appList.getJSONObject(i);
            App app = new App();
            app.shop_id = String.valueOf(nextStore++);
            app.name = a.getString("name");
            app.logo = a.optString("logo");
            app.phone = a.optString("phone");
            app.score = a.optInt("score");
            app.size = a.optString("size");
            app.down_link = a.optString("down_link");
            app.category_id = a.getInt("category_id");
            app.summary = a.optString("summary");
            app.text = a.optString("text");
            app.province = a.optString("province");
            app.city = a.optString("city");
            strings(a.optJSONArray("imgs"), app.imgs);
            JSONArray services = a.optJSONArray("services");
            for (int j = 0; services != null && j < services.length(); j++) {
                app.services.add(services.getJSONObject(j));
            }
            apps.add(app);
        }
    }

    private static void strings(JSONArray array, List<String> into) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(array.getString(i));
        }
    }
}
