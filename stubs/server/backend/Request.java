// 后端替身（代替 app 的后端 BASE_URL）：交给 Handler 的一次请求。
package backend;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Request {

    /** 路径，如 /e/nv/login */
    public final String path;
    /** 加密请求解密后的 JSON；明文请求的表单字段（值都是字符串） */
    public final JSONObject body;
    /** multipart 里的文件：字段名 -> 内容 */
    public final Map<String, byte[]> files;
    /** body 里 token 对应的用户，没有就是 null（/e/v/ 的路径到这里时一定有） */
    public final User user;

    Request(String path, JSONObject body, Map<String, byte[]> files, User user) {
        this.path = path;
        this.body = body;
        this.files = files;
        this.user = user;
    }

    /** page（从 1 起） */
    public int page() {
        return Math.max(1, body.optInt("page", 1));
    }

    /** 第 page 页上的那几项，每页 pagesize 项（默认 10） */
    public <T> List<T> page(List<T> all) {
        long from = (long) (page() - 1) * pageSize();
        return all.subList((int) Math.min(from, all.size()), (int) Math.min(from + pageSize(), all.size()));
    }

    /** 这么多项一共几页 */
    public int pageCount(int total) {
        return (total + pageSize() - 1) / pageSize();
    }

    private int pageSize() {
        return Math.max(1, body.optInt("pagesize", 10));
    }
}
