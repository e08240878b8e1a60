// 后端替身（代替 app 的后端 BASE_URL）：内存里的用户和验证码，各路径共用。
package backend;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {

    /**
     * Users exist only in this static list for the life of the process, and nothing is persisted.
     * user_id is the list position plus one, so ids start at 1.
     */
    private static final List<User> users = new ArrayList<User>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized User addUser(String phone, String passwordMd5) {
        User user = new User();
        user.user_id = users.size() + 1;
        user.phone = phone;
        user.username = phone;
        user.password = passwordMd5;
        user.token = newToken();
        users.add(user);
        return user;
    }

    public static User userByToken(String token) {
        return token == null ? null : find(u -> token.equals(u.token));
    }

    public static User userByPhone(String phone) {
        return find(u -> u.phone != null && u.phone.equals(phone));
    }

    /** 按手机号或用户名找 */
    public static synchronized User userByName(String name) {
        User user = userByPhone(name);
        return user != null ? user : find(u -> u.username != null && u.username.equals(name));
    }

    public static User userById(int userId) {
        return find(u -> u.user_id == userId);
    }

    /** 第一个符合条件的用户，没有为 null */
    public static synchronized User find(Predicate<User> test) {
        for (User user : users) {
            if (test.test(user)) {
                return user;
            }
        }
        return null;
    }

    /** 验证码对得上就用掉它，返回 true */
    public static synchronized boolean useCode(String phone, String code) {
        if (code == null || code.length() == 0 || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** “发短信”：生成 6 位验证码，打印出来并记下 */
    public static synchronized String sendCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("验证码 " + phone + ": " + code);
        return code;
    }

    /** 最近一次发给这个手机号的验证码，没有为 null */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 小写十六进制的 md5 */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
