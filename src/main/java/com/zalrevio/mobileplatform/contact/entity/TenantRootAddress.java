/*
 * Holds one tenant's root address book: the flat list of organization nodes, the node chosen as
 * root, the final departments and the paths down to the user's own departments. root is null until
 * setRoot is called. All lists start empty. organization has a setter, while finalDeptList and
 * myDepartment are filled only in place through their getters, which return the live lists.
 */
package com.zalrevio.mobileplatform.contact.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 租户的根通讯录(get-root-address)：组织节点、根节点及我所在的部门
 */
public class TenantRootAddress {
    private String tenantId = "";
    private String orgId = "";
    /**
     * 根节点：第一个pid为空的组织节点
     */
    private BaseContact root;
    /**
     * 租户下返回的所有组织节点
     */
    private List<BaseContact> organization = new ArrayList<>();
    /**
     * 最终部门(我所在的部门)，未标记时为叶子节点
     */
    private List<BaseContact> finalDeptList = new ArrayList<>();
    /**
     * 我所在的部门，每条为从根节点到最终部门的层级路径
     */
    private List<ArrayList<BaseContact>> myDepartment = new ArrayList<>();

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public BaseContact getRoot() {
        return root;
    }

    public void setRoot(BaseContact root) {
        this.root = root;
    }

    public List<BaseContact> getOrganization() {
        return organization;
    }

    public void setOrganization(List<BaseContact> organization) {
        this.organization = organization;
    }

    public List<BaseContact> getFinalDeptList() {
        return finalDeptList;
    }

    public List<ArrayList<BaseContact>> getMyDepartment() {
        return myDepartment;
    }
}
