// 后端替身（代替 app 的后端 BASE_URL）：一个路径的处理。
package backend;

import org.json.JSONObject;

public interface Handler {

    /** 返回整个回复 {status, data:{...}}，用 Backend.ok / fail / status 来做。 */
    JSONObject handle(Request req) throws Exception;
}
