// 后端替身：代替 app 访问的后端（UrlsConstant.BASE_URL），那个后端拿不到。
// JDK 自带的 com.sun.net.httpserver，只监听回环地址，数据都在内存里（Store）。
// 加解密和 app 的 utils.http.ClientEncryptionPolicy 一样：/nv/shakeHands 给出会话 id 和 AES 密钥，
// /e/ 下的请求是表单 security_session_id、iv、data（AES/CBC/PKCS5Padding，Base64，app 先 URL 编码过一次），
// 回复 {"data":密文,"iv":向量}；会话 id 不认识时回明文 {"status":-90}。/nv/ 下是明文表单，回明文 JSON。
// /e/v/ 下的路径要登录：token 不认识时回 status -1。
// 各个方面的路径写在本包里名字以 Routes 结尾的类中，类里有 public static void register()，
// 用 Backend.route(path, handler) 登记；start 时自动找到这些类并调用 register。
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    private static final Map<String, Handler> routes = new HashMap<String, Handler>();
    private static final Map<String, SecretKeySpec> sessions = new HashMap<String, SecretKeySpec>();
    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;

    /** 用法：Backend 端口 */
    public static void main(String[] args) throws Exception {
        int port = start(Integer.parseInt(args[0]));
        System.out.println("backend: http://127.0.0.1:" + port);
    }

    /** 在回环地址上启动，port 为 0 时取一个空闲端口；返回实际端口 */
    public static synchronized int start(int port) throws Exception {
        if (routes.isEmpty()) {
            route("/nv/shakeHands", req -> shakeHands());
            loadRoutes();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** 忘掉所有会话（如同后台重启），app 下一次请求收到 {"status":-90} */
    public static synchronized void forgetSessions() {
        sessions.clear();
    }

    public static synchronized void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** {status:1, data:data} */
    public static JSONObject ok(JSONObject data) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("status", 1);
        reply.put("data", data);
        return reply;
    }

    /** 回复里的时间：yyyy-MM-dd HH:mm */
    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** {status:0, data:{text}}，app 把 text 当提示 */
    public static JSONObject fail(String text) throws JSONException {
        return status(0, text);
    }

    /** 处理中途拒绝一次请求：回 fail(text) */
    public static class Refused extends Exception {
        public Refused(String text) {
            super(text);
        }
    }

    /** {status, data:{text}} */
    public static JSONObject status(int status, String text) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("text", text);
        JSONObject reply = new JSONObject();
        reply.put("status", status);
        reply.put("data", data);
        return reply;
    }

    private static synchronized JSONObject shakeHands() throws JSONException {
        byte[] key = new byte[16];
        random.nextBytes(key);
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, new SecretKeySpec(key, "AES"));
        JSONObject data = new JSONObject();
        data.put("security_session_id", sessionId);
        data.put("key", Base64.getEncoder().encodeToString(key));
        return ok(data);
    }

    /** 找本包里名字以 Routes 结尾的类，调用它们的 register() */
    private static void loadRoutes() throws Exception {
        URL url = Backend.class.getResource("Backend.class");
        List<String> names = new ArrayList<String>();
        if ("jar".equals(url.getProtocol())) {
            Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("backend/") && name.endsWith("Routes.class")) {
                    names.add(name.substring("backend/".length()));
                }
            }
        } else {
            for (String name : new File(url.toURI()).getParentFile().list()) {
                if (name.endsWith("Routes.class")) {
                    names.add(name);
                }
            }
        }
        for (String name : names) {
            String className = "backend." + name.substring(0, name.length() - ".class".length());
            Class.forName(className, true, Backend.class.getClassLoader()).getMethod("register").invoke(null);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<String, String>();
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, files);
            } else {
                parseForm(new String(body, "UTF-8"), params);
            }
            reply = answer(path, params, files);
            if (reply == null) {
                System.out.println("backend: no route " + path);
                code = 404;
                reply = "no route " + path;
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static synchronized String answer(String path, Map<String, String> params, Map<String, byte[]> files) throws Exception {
        Handler handler = routes.get(path);
        if (handler == null) {
            return null;
        }
        if (path.startsWith("/e/")) {
            SecretKeySpec key = sessions.get(params.get("security_session_id"));
            if (key == null) {
                return "{\"status\":-90}";
            }
            // app 把密文 URL 编码后才放进表单，这里表单解码之后还要再解一次
            String data = URLDecoder.decode(params.get("data"), "UTF-8");
            JSONObject body = new JSONObject(decrypt(key, data, params.get("iv")));
            JSONObject reply = dispatch(handler, path, body, files);
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            JSONObject envelope = new JSONObject();
            envelope.put("data", encrypt(key, reply.toString(), iv));
            envelope.put("iv", Base64.getEncoder().encodeToString(iv));
            return envelope.toString();
        }
        return dispatch(handler, path, new JSONObject(params), files).toString();
    }

    private static JSONObject dispatch(Handler handler, String path, JSONObject body, Map<String, byte[]> files) throws Exception {
        User user = Store.userByToken(body.optString("token", null));
        if (path.startsWith("/e/v/") && user == null) {
            return status(-1, "登录已失效，请重新登录");
        }
        try {
            return handler.handle(new Request(path, body, files, user));
        } catch (Refused e) {
            return fail(e.getMessage());
        }
    }

    private static String encrypt(SecretKeySpec key, String text, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    private static String decrypt(SecretKeySpec key, String data, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Base64.getMimeDecoder().decode(iv)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** a=1&b=2，键和值都 URL 解码 */
    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** HttpUtil 发的 multipart/form-data：文本字段放进 params，文件放进 files */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!boundary.find()) {
            return;
        }
        String delimiter = "--" + boundary.group(1);
        String text = new String(body, "ISO-8859-1");
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            int next = text.indexOf(delimiter, start);
            if (text.startsWith("--", start) || next < 0) {
                break;
            }
            String part = text.substring(start + 2, next - 2);
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4).getBytes("ISO-8859-1");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, "UTF-8"));
                }
            }
            pos = next;
        }
    }
}
