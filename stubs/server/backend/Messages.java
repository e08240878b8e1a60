// 后端替身（代替 app 的后端 BASE_URL）：给用户的消息——订单付款、服务、退款、认证结果等事件各留一条。
package backend;

import java.util.ArrayList;
import java.util.List;

public class Messages {

    public static class Message {
        public int msg_id;
        public int user_id;
        public String title;
        public String content;
        public long time;
    }

    static final List<Message> messages = new ArrayList<Message>();

    public static synchronized Message add(int userId, String title, String content) {
        Message message = new Message();
        message.msg_id = messages.size() + 1;
        message.user_id = userId;
        message.title = title;
        message.content = content;
        message.time = System.currentTimeMillis();
        messages.add(message);
        return message;
    }
}
