/*
 * Groups the detail rows for one contact under one tenant organization: the tenant and org
 * identity plus an ordered list of PersonInfoItem rows. Strings default to empty and the row list
 * to an empty list. tenantId has a setter but no getter here.
 */
package com.zalrevio.mobileplatform.contact.entity;

import java.util.ArrayList;

/**
 * @Description 联系人在一个租户组织中的详情，详情页每个租户一个标签
 */
public class PersonInfoInTenant {
    private String tenantId = "";
    private String tenantName = "";
    private String orgId = "";
    private String orgName = "";
    private ArrayList<PersonInfoItem> infoItems = new ArrayList<>();

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Returns the live list, so rows can be appended in place.
     */
    public ArrayList<PersonInfoItem> getInfoItems() {
        return infoItems;
    }

    public void setInfoItems(ArrayList<PersonInfoItem> infoItems) {
        this.infoItems = infoItems;
    }
}
