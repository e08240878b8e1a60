// 后端替身（代替 app 的后端 BASE_URL）：买家的上门地址——列表、新增和修改、设为默认、删除。
// 默认地址也记在 User.default_address 里（登录时 app 读它）。省、市的名字按 app 的 assets/area.json 由编号查出。
package backend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressRoutes {

    /** 用户 id -> 地址（models.Address 的键） */
    static final Map<Integer, List<JSONObject>> addresses = new HashMap<Integer, List<JSONObject>>();
    private static int nextId = 1;
    private static Map<String, String> areaNames;

    public static void register() {
        Backend.route("/e/v/personal/cs_addr", req -> list(req));
        Backend.route("/e/v/personal/cs_addr_edit", req -> edit(req));
        Backend.route("/e/v/personal/cs_addr_set_def", req -> setDefault(req));
        Backend.route("/e/v/personal/cs_addr_delete", req -> delete(req));
    }

    /** 这个用户的地址，没有为 null */
    public static synchronized JSONObject address(User user, int addressId) {
        for (JSONObject address : of(user)) {
            if (address.optInt("address_id") == addressId) {
                return address;
            }
        }
        return null;
    }

    /** 订单上的地址：省、市和街道连在一起 */
    public static String whole(JSONObject address) {
        return address.optString("province_name") + address.optString("city_name") + address.optString("address");
    }

    private static List<JSONObject> of(User user) {
        List<JSONObject> list = addresses.get(user.user_id);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            addresses.put(user.user_id, list);
        }
        return list;
    }

    /** page, pagesize：{address_list, current_page, page_count} */
    static synchronized JSONObject list(Request req) throws Exception {
        List<JSONObject> all = of(req.user);
        JSONObject data = new JSONObject();
        data.put("address_list", new JSONArray(req.page(all)));
        data.put("current_page", req.page());
        data.put("page_count", req.pageCount(all.size()));
        return Backend.ok(data);
    }

    /** address_id（没有就是新增）, contact_man, contact_phone, address, province, city（直辖市不送） */
    static synchronized JSONObject edit(Request req) throws Exception {
        JSONObject address;
        if (req.body.has("address_id")) {
            address = address(req.user, req.body.optInt("address_id"));
            if (address == null) {
                return Backend.fail("地址不存在");
            }
        } else {
            address = new JSONObject();
            address.put("address_id", nextId++);
            address.put("isDefault", 0);
            of(req.user).add(address);
        }
        fill(address, req.body.optString("contact_man"), req.body.optString("contact_phone"),
                req.body.optString("province"), req.body.optString("city", req.body.optString("province")),
                req.body.optString("address"));
        if (address.optInt("isDefault") == 1) {
            req.user.default_address = address;
        }
        return Backend.ok(address);
    }

    /** 给用户加一个地址并设为默认（别的方面和测试用） */
    public static synchronized JSONObject addDefault(User user, String contactMan, String contactPhone,
                                                    String province, String city, String address) throws Exception {
        JSONObject json = new JSONObject();
        json.put("address_id", nextId++);
        fill(json, contactMan, contactPhone, province, city, address);
        for (JSONObject other : of(user)) {
            other.put("isDefault", 0);
        }
        json.put("isDefault", 1);
        of(user).add(json);
        user.default_address = json;
        return json;
    }

    private static void fill(JSONObject address, String contactMan, String contactPhone, String province,
                             String city, String text) throws Exception {
        address.put("contact_man", contactMan);
        address.put("contact_phone", contactPhone);
        address.put("address", text);
        address.put("province", province);
        address.put("province_name", areaName("p" + province));
        address.put("city", city);
        address.put("city_name", city.equals(province) ? "" : areaName("c" + city));
    }

    /** address_id：设为默认 */
    static synchronized JSONObject setDefault(Request req) throws Exception {
        JSONObject address = address(req.user, req.body.optInt("address_id"));
        if (address == null) {
            return Backend.fail("地址不存在");
        }
        for (JSONObject other : of(req.user)) {
            other.put("isDefault", 0);
        }
        address.put("isDefault", 1);
        req.user.default_address = address;
        return Backend.ok(new JSONObject());
    }

    /** address_id */
    static synchronized JSONObject delete(Request req) throws Exception {
        JSONObject address = address(req.user, req.body.optInt("address_id"));
        if (address == null) {
            return Backend.fail("地址不存在");
        }
        of(req.user).remove(address);
        if (address.optInt("isDefault") == 1) {
            req.user.default_address = null;
        }
        return Backend.ok(new JSONObject());
    }

    /** "p"+省的编号或 "c"+市的编号 -> 名字，按 app 的 assets/area.json；查不到为空串 */
    static String areaName(String code) throws Exception {
        if (areaNames == null) {
            areaNames = new HashMap<String, String>();
            File file = new File("src/main/assets/area.json");
            if (file.exists()) {
                JSONArray provinces = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
                for (int i = 0; i < provinces.length(); i++) {
                    JSONObject province = provinces.getJSONObject(i).getJSONObject("province");
                    areaNames.put("p" + province.getString("code"), province.getString("name"));
                    JSONArray citys = provinces.getJSONObject(i).getJSONArray("citys");
                    for (int j = 0; j < citys.length(); j++) {
                        areaNames.put("c" + citys.getJSONObject(j).getString("code"), citys.getJSONObject(j).getString("name"));
                    }
                }
            }
        }
        String name = areaNames.get(code);
        return name == null ? "" : name;
    }
}
