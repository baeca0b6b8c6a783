/*
 * Plain mutable holder for a last password-error time and an error count, set through the
 * constructor or setters; it does no counting or validation itself.
 */
package com.zalrevio.mobileplatform.entity;

public class LoginErrBean {
    private long last_err_time; // 最后一次回调密码错误的系统时间
    private int err_count;      // 刚才回调密码错误的次数

    public LoginErrBean(long last_err_time, int err_count) {
        this.last_err_time = last_err_time;
        this.err_count = err_count;
    }

    public long getLast_err_time() {
        return last_err_time;
    }

    public void setLast_err_time(long last_err_time) {
        this.last_err_time = last_err_time;
    }

    public int getErr_count() {
        return err_count;
    }

    public void setErr_count(int err_count) {
        this.err_count = err_count;
    }
}
