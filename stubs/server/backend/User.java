// 后端替身（代替 app 的后端 BASE_URL）：一个用户，放在 Store 里。
package backend;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public int user_id;
    public String token;
    public String phone;
    public String username;
    /** 登录密码的 md5（小写十六进制） */
    public String password;
    /** 支付密码，没有设置为 null */
    public String pay_pwd;
    public double money;
    public String logo_url = "";
    public String login_type = "hzd";
    /** 没有店铺为 "-1" */
    public String store_id = "-1";
    public String store_name = "";
    public String store_logo = "";
    /** -1 未认证，0 审核中，2 通过，3 失败 */
    public int store_auth = -1;
    public int collect_count;
    /** 默认地址（Address 的键），没有为 null */
    public JSONObject default_address;
    /** QQ、微信登录的 openid，没有为 null */
    public String qq_openid;
    public String wx_openid;
    /** 第三方注册后还没登录过：这一次没绑手机也让登录 */
    public boolean fresh;
    /** 核实旧手机或登录密码后发的授权码，改绑手机、改密码时要带上 */
    public String auth_code;

    /** app 的 models.Users 读的键 */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("user_id", user_id);
        json.put("token", token);
        json.put("phone", phone);
        json.put("username", username);
        json.put("logo_url", logo_url);
        json.put("login_type", login_type);
        json.put("money", money);
        json.put("had_pay_pwd", pay_pwd != null);
        json.put("collect_count", collect_count);
        json.put("default_address", default_address);
        json.put("store_id", store_id);
        json.put("store_name", store_name);
        json.put("store_logo", store_logo);
        json.put("store_auth", store_auth);
        return json;
    }
}
