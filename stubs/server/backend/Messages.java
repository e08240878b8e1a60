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
    private static int lastId;

    public static synchronized Message add(int userId, String title, String content) {
        Message message = new Message();
        message.msg_id = ++lastId;
        message.user_id = userId;
        message.title = title;
        message.content = content;
        message.time = System.currentTimeMillis();
        messages.add(message);
        return message;
    }

    /** 用户的消息，新的在前 */
    public static synchronized List<Message> of(int userId) {
        List<Message> list = new ArrayList<Message>();
        for (Message message : messages) {
            if (message.user_id == userId) {
                list.add(0, message);
            }
        }
        return list;
    }

    /** 删除用户自己的一条消息；没有这条返回 false */
    public static synchronized boolean delete(int userId, int msgId) {
        for (Message message : messages) {
            if (message.msg_id == msgId && message.user_id == userId) {
                messages.remove(message);
                return true;
            }
        }
        return false;
    }
}
