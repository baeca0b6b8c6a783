package com.zalrevio.mobileplatform.work.entity;

/**
 * One message of an app's message stream; msg_type ("text", "news" or "oa") tells which subclass
 * it is.
 */
public class BaseMsgEntity {
    private String msg_id;
    private String msg_time;
    private String msg_type;
    private int share_type;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public int getShare_type() {
        return share_type;
    }

    public void setShare_type(int share_type) {
        this.share_type = share_type;
    }
}
