/*
 * One message record: an int id, a type string, a creation time string ctime and the content text.
 */
package com.dradario.hzd.models;

public class MessageEntity {
    private int msg_id;
    /**
     * msg_type is a string, so type checks must compare with equals against the exact text
     * received.
     */
    private String msg_type;
    private String ctime;
    private String content;

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
