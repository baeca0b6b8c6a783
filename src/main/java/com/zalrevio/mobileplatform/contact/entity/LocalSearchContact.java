/*
 * Adds to a phone contact the number that matched a search: phone is the displayed form and
 * callPhone the dialable one. The inherited writeToParcel and CREATOR cover only PhoneContact's
 * fields.
 */
package com.zalrevio.mobileplatform.contact.entity;

/**
 * @Description 手机通讯录搜索结果：联系人及匹配的电话号码
 */
public class LocalSearchContact extends PhoneContact {
    /**
     * 展示的电话号码
     */
    private String phone = "";
    /**
     * 可拨打的号码(去掉空格、横线等)
     */
    private String callPhone = "";

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCallPhone() {
        return callPhone;
    }

    public void setCallPhone(String callPhone) {
        this.callPhone = callPhone;
    }
}
