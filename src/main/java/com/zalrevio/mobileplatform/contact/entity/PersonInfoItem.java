/*
 * One label/content row of a contact detail page. infoType, label and labelContent are set by the
 * constructor, and only labelContent can change afterwards. customField and originalData are
 * optional and stay null unless set.
 */
package com.zalrevio.mobileplatform.contact.entity;

/**
 * @Description 联系人详情中的一行：标签和内容
 */
public class PersonInfoItem {
    /**
     * PersonInfoListAdapter.ItemType的值，-1表示仅展示
     */
    private int infoType = -1;
    private String label = "";
    private String labelContent = "";
    /**
     * 自定义字段行对应的字段
     */
    private CustomField customField;
    /**
     * 原始数据，部门行为其层级路径 ArrayList<BaseContact>
     */
    private Object originalData;

    public PersonInfoItem(int infoType, String label, String labelContent) {
        this.infoType = infoType;
        this.label = label;
        this.labelContent = labelContent;
    }

    public int getInfoType() {
        return infoType;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelContent() {
        return labelContent;
    }

    public void setLabelContent(String labelContent) {
        this.labelContent = labelContent;
    }

    public CustomField getCustomField() {
        return customField;
    }

    public void setCustomField(CustomField customField) {
        this.customField = customField;
    }

    /**
     * Returns Object, so callers must cast. For a department row the cast is to
     * ArrayList<BaseContact>, and the value is null when it was never set.
     */
    public Object getOriginalData() {
        return originalData;
    }

    public void setOriginalData(Object originalData) {
        this.originalData = originalData;
    }
}
