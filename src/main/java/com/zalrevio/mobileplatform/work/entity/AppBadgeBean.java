/*
 * Holds a count and a message text, both set at construction and changeable through setters;
 * getMessage turns a null text into an empty string, but toString prints the raw field, so a null
 * text shows as null there.
 */
package com.zalrevio.mobileplatform.work.entity;

public class AppBadgeBean {
    private  int msg_count;
    private String message;

    public AppBadgeBean(int msg_count, String message) {
        this.msg_count = msg_count;
        this.message = message;
    }

    public int getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AppBadgeBean{" +
                "msg_count=" + msg_count +
                ", message='" + message + '\'' +
                '}';
    }
}
