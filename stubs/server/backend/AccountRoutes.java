// 后端替身（代替 app 的后端 BASE_URL）：账号——验证码、注册、登录、QQ 和微信登录、绑定和解绑手机、
// 找回和修改密码、改昵称、头像、意见反馈、个人中心。
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves the app's account requests from in-memory state: register maps each path to a handler,
 * which reads fields from req.body and the signed-in req.user, checks phone ownership and one-time
 * codes through Store, edits the User in place and answers through Backend.ok, fail or status. A
 * code from getVerifyCode must come before register, bind, unbind, resetPassword, verifyPhone or
 * bindNew. verifyPhone and validatePassword hand out an auth_code that bindNew and updatePassword
 * then clear. A social register marks the user fresh, so its first social login succeeds; later
 * logins without a phone answer -39. Feedback and uploaded images stay in opinions and headImages.
 */
public class AccountRoutes {

    /** 收到的意见反馈：{user_id, content, contact} */
    public static final List<JSONObject> opinions = new ArrayList<JSONObject>();
    /** 上传的头像：回给 app 的地址 -> 文件内容 */
    public static final Map<String, byte[]> headImages = new HashMap<String, byte[]>();

    public static void register() {
        Backend.route("/e/nv/phone/getVerifyCode", req -> getVerifyCode(req));
        Backend.route("/e/v/phone/getVerifyCode", req -> getVerifyCode(req));
        Backend.route("/e/nv/register", req -> register(req));
        Backend.route("/e/nv/login", req -> login(req));
        Backend.route("/e/nv/qq_login", req -> socialLogin(req, true));
        Backend.route("/e/nv/wx_login", req -> socialLogin(req, false));
        Backend.route("/e/nv/qq_register", req -> socialRegister(req, true));
        Backend.route("/e/nv/wx_register", req -> socialRegister(req, false));
        Backend.route("/e/v/phone/bind", req -> bind(req));
        Backend.route("/e/nv/phone/unbind", req -> unbind(req));
        Backend.route("/e/nv/reset_pwd", req -> resetPassword(req));
        Backend.route("/e/v/phone/verify_phone", req -> verifyPhone(req));
        Backend.route("/e/v/phone/bind_new", req -> bindNew(req));
        Backend.route("/e/v/personal/validateLoginPassword", req -> validatePassword(req));
        Backend.route("/e/v/personal/updateLoginPassword", req -> updatePassword(req));
        Backend.route("/e/v/personal/rename", req -> rename(req));
        Backend.route("/e/v/personal/head_img_edit", req -> headImage(req));
        Backend.route("/e/v/personal/opinion", req -> opinion(req));
        Backend.route("/e/v/personal/center", req -> Backend.ok(req.user.toJson()));
    }

    /**
     * phone, type（1 绑定、2 注册、3 找回密码、4 核实旧手机、5 绑新手机、6 解绑）：打印验证码并记下。
     * 绑定时号码已在别的账号上回 -78。
     */
    static JSONObject getVerifyCode(Request req) throws Exception {
        String phone = req.body.optString("phone");
        if (phone.length() == 0) {
            return Backend.fail("手机号码不能为空");
        }
        User owner = Store.userByPhone(phone);
        switch (req.body.optInt("type")) {
        case 1:
            if (owner != null && owner != req.user) {
                return Backend.status(-78, "该手机号已绑定其他账号");
            }
            break;
        case 2:
            if (owner != null) {
                return Backend.fail("该手机号已注册");
            }
            break;
        case 3:
            if (owner == null) {
                return Backend.fail("该手机号未注册");
            }
            break;
        case 4:
            if (req.user == null || !phone.equals(req.user.phone)) {
                return Backend.fail("不是当前绑定的手机号");
            }
            break;
        case 5:
            if (owner != null) {
                return Backend.fail("该手机号已被绑定");
            }
            break;
        case 6:
            if (owner == null) {
                return Backend.fail("该手机号未绑定");
            }
            break;
        }
        Store.sendCode(phone);
        return Backend.ok(new JSONObject());
    }

    /** phone, password（明文，RegisterActivity）, code：存密码的 md5，回用户并算作已登录 */
    static JSONObject register(Request req) throws Exception {
        String phone = req.body.optString("phone");
        if (Store.userByPhone(phone) != null) {
            return Backend.fail("该手机号已注册");
        }
        if (!Store.useCode(phone, req.body.optString("code"))) {
            return Backend.fail("验证码错误");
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
        if (user.password == null || !user.password.equalsIgnoreCase(req.body.optString("password"))) {
            return Backend.fail("密码错误");
        }
        user.token = Store.newToken();
        return Backend.ok(user.toJson());
    }

    /**
     * openid：没注册过回 2；注册后第一次登录直接登录；以后没绑手机的回 -39（data 是用户，app 拿它的 token 去绑手机）
     */
    static JSONObject socialLogin(Request req, boolean qq) throws Exception {
        final String openid = req.body.optString("openid");
        User user = Store.find(u -> openid.equals(qq ? u.qq_openid : u.wx_openid));
        if (openid.length() == 0 || user == null) {
            return Backend.status(2, "未注册");
        }
        user.token = Store.newToken();
        if (user.phone == null && !user.fresh) {
            JSONObject reply = new JSONObject();
            reply.put("status", -39);
            reply.put("data", user.toJson());
            return reply;
        }
        user.fresh = false;
        return Backend.ok(user.toJson());
    }

    /** QQ：openid, nickname, figureurl_qq_2, gender；微信：openid, unionid, nickname, headimgurl, sex */
    static JSONObject socialRegister(Request req, boolean qq) throws Exception {
        final String openid = req.body.optString("openid");
        if (openid.length() == 0) {
            return Backend.fail("授权信息不全");
        }
        if (Store.find(u -> openid.equals(qq ? u.qq_openid : u.wx_openid)) != null) {
            return Backend.fail("该账号已注册");
        }
        User user = Store.addUser(null, null);
        user.username = req.body.optString("nickname");
        user.logo_url = req.body.optString(qq ? "figureurl_qq_2" : "headimgurl");
        user.login_type = qq ? "qq" : "wx";
        if (qq) {
            user.qq_openid = openid;
        } else {
            user.wx_openid = openid;
        }
        user.fresh = true;
        return Backend.ok(new JSONObject());
    }

    /** phone, code：给登录的用户绑上手机，回用户 */
    static JSONObject bind(Request req) throws Exception {
        String phone = req.body.optString("phone");
        User owner = Store.userByPhone(phone);
        if (owner != null && owner != req.user) {
            return Backend.status(-78, "该手机号已绑定其他账号");
        }
        if (!Store.useCode(phone, req.body.optString("code"))) {
            return Backend.fail("验证码错误");
        }
        req.user.phone = phone;
        req.user.fresh = false;
        return Backend.ok(req.user.toJson());
    }

    /** phone, code, user_id：把手机号从原来的账号上解下，绑到 user_id 上，并登录它 */
    static JSONObject unbind(Request req) throws Exception {
        String phone = req.body.optString("phone");
        User user = Store.userById(req.body.optInt("user_id"));
        if (user == null) {
            return Backend.fail("请先登录");
        }
        if (!Store.useCode(phone, req.body.optString("code"))) {
            return Backend.fail("验证码错误");
        }
        User owner = Store.userByPhone(phone);
        if (owner != null) {
            owner.phone = null;
        }
        user.phone = phone;
        user.fresh = false;
        user.token = Store.newToken();
        return Backend.ok(user.toJson());
    }

    /** phone, pwd（明文）, code */
    static JSONObject resetPassword(Request req) throws Exception {
        String phone = req.body.optString("phone");
        User user = Store.userByPhone(phone);
        if (user == null) {
            return Backend.fail("该手机号未注册");
        }
        if (!Store.useCode(phone, req.body.optString("code"))) {
            return Backend.fail("验证码错误");
        }
        user.password = Store.md5(req.body.optString("pwd"));
        return Backend.ok(new JSONObject());
    }

    /** phone（当前绑定的）, code：回 auth_code */
    static JSONObject verifyPhone(Request req) throws Exception {
        String phone = req.body.optString("phone");
        if (!phone.equals(req.user.phone)) {
            return Backend.fail("不是当前绑定的手机号");
        }
        if (!Store.useCode(phone, req.body.optString("code"))) {
            return Backend.fail("验证码错误");
        }
        return authCode(req.user);
    }

    /** phone（新的）, code, auth_code */
    static JSONObject bindNew(Request req) throws Exception {
        String phone = req.body.optString("phone");
        if (req.user.auth_code == null || !req.user.auth_code.equals(req.body.optString("auth_code"))) {
            return Backend.fail("授权码无效，请重新验证");
        }
        if (Store.userByPhone(phone) != null) {
            return Backend.fail("该手机号已被绑定");
        }
        if (!Store.useCode(phone, req.body.optString("code"))) {
            return Backend.fail("验证码错误");
        }
        req.user.phone = phone;
        req.user.auth_code = null;
        return Backend.ok(req.user.toJson());
    }

    /** password（明文）：对了回 auth_code */
    static JSONObject validatePassword(Request req) throws Exception {
        if (req.user.password == null || !req.user.password.equals(Store.md5(req.body.optString("password")))) {
            return Backend.fail("原密码错误");
        }
        return authCode(req.user);
    }

    /** password（明文，新的）, auth_code */
    static JSONObject updatePassword(Request req) throws Exception {
        if (req.user.auth_code == null || !req.user.auth_code.equals(req.body.optString("auth_code"))) {
            return Backend.fail("授权码无效，请重新核实密码");
        }
        req.user.password = Store.md5(req.body.optString("password"));
        req.user.auth_code = null;
        return Backend.ok(new JSONObject());
    }

    private static JSONObject authCode(User user) throws Exception {
        user.auth_code = Store.newToken();
        JSONObject data = new JSONObject();
        data.put("auth_code", user.auth_code);
        return Backend.ok(data);
    }

    /** name */
    static JSONObject rename(Request req) throws Exception {
        String name = req.body.optString("name").trim();
        if (name.length() == 0) {
            return Backend.fail("昵称不能为空");
        }
        req.user.username = name;
        return Backend.ok(req.user.toJson());
    }

    /** degree, 文件 head_img：留下文件，回它的地址 img_url */
    static JSONObject headImage(Request req) throws Exception {
        byte[] image = req.files.get("head_img");
        if (image == null || image.length == 0) {
            return Backend.fail("请选择图片");
        }
        String url = "http://img.hzd.local/head/" + req.user.user_id + "_" + (headImages.size() + 1) + ".png";
        headImages.put(url, image);
        req.user.logo_url = url;
        JSONObject data = new JSONObject();
        data.put("img_url", url);
        return Backend.ok(data);
    }

    /** content, contact */
    static JSONObject opinion(Request req) throws Exception {
        String content = req.body.optString("content").trim();
        if (content.length() == 0) {
            return Backend.fail("请填写您的宝贵意见");
        }
        JSONObject opinion = new JSONObject();
        opinion.put("user_id", req.user.user_id);
        opinion.put("content", content);
        opinion.put("contact", req.body.optString("contact"));
        opinions.add(opinion);
        return Backend.ok(new JSONObject());
    }
}
