/*
 * Public-field holder for one labelled custom contact value. The flags are strings, and only "1"
 * turns a feature on.
 */
package com.zalrevio.mobileplatform.contact.entity;

/**
 * @Description 联系人自定义字段
 */
public class CustomField {
    public String label = "";
    public String value = "";
    /**
     * "1" 支持搜索
     */
    public String supportSearch = "";
    /**
     * "1" 支持拨打电话
     */
    public String supportCall = "";
}
