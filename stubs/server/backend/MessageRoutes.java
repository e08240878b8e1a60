// 后端替身（代替 app 的后端 BASE_URL）：我的消息——列表和删除（MessageListActivity）。
package backend;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageRoutes {

    public static void register() {
        Backend.route("/e/v/personal/msg_list", req -> list(req));
        Backend.route("/e/v/personal/msg_del", req -> delete(req));
    }

    /** page（从 1 起）, pagesize：data.msgs[]{msg_id, msg_type, ctime, content}，新的在前 */
    static JSONObject list(Request req) throws Exception {
        List<Messages.Message> all = Messages.of(req.user.user_id);
        JSONArray msgs = new JSONArray();
        for (Messages.Message message : req.page(all)) {
            JSONObject json = new JSONObject();
            json.put("msg_id", message.msg_id);
            json.put("msg_type", "1");
            json.put("ctime", Backend.time(message.time));
            json.put("content", message.title + "：" + message.content);
            msgs.put(json);
        }
        JSONObject data = new JSONObject();
        data.put("msgs", msgs);
        return Backend.ok(data);
    }

    /** msg_id：删除自己的一条消息 */
    static JSONObject delete(Request req) throws Exception {
        if (!Messages.delete(req.user.user_id, req.body.optInt("msg_id"))) {
            return Backend.fail("消息不存在");
        }
        return Backend.ok(new JSONObject());
    }
}
