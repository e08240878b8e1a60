// 后端替身（代替 app 的后端 BASE_URL）：账号——验证码、注册、登录。
package backend;

import org.json.JSONObject;

public class AccountRoutes {

    public static void register() {
        Backend.route("/e/nv/phone/getVerifyCode", req -> getVerifyCode(req));
        Backend.route("/e/nv/register", req -> register(req));
        Backend.route("/e/nv/login", req -> login(req));
    }

    /** phone, type：打印验证码并记下 */
    static JSONObject getVerifyCode(Request req) throws Exception {
        String phone = req.body.optString("phone");
        if (phone.length() == 0) {
            return Backend.fail("手机号码不能为空");
        }
        Store.sendCode(phone);
        return Backend.ok(new JSONObject());
    }

    /** phone, password（明文，RegisterActivity）, code：存密码的 md5，回用户并算作已登录 */
    static JSONObject register(Request req) throws Exception {
        String phone = req.body.optString("phone");
        String code = req.body.optString("code");
        if (code.length() == 0 || !code.equals(Store.lastCode(phone))) {
            return Backend.fail("验证码错误");
        }
        if (Store.userByPhone(phone) != null) {
            return Backend.fail("该手机号已注册");
        }
        User user = Store.addUser(phone, Store.md5(req.body.optString("password")));
        return Backend.ok(user.toJson());
    }

    /** username（手机号或用户名）, password（md5，LoginActivity）：给新 token，回用户 */
    static JSONObject login(Request req) throws Exception {
        User user = Store.userByName(req.body.optString("username"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        if (!user.password.equalsIgnoreCase(req.body.optString("password"))) {
            return Backend.fail("密码错误");
        }
        user.token = Store.newToken();
        return Backend.ok(user.toJson());
    }
}
