/*
 * Decides whether a viewer may see a person contact. checkMultiPersonVisible pairs each viewer
 * department with each department the person belongs to and calls checkPersonVisible. That check
 * lets a viewer always see themself, then consults the hide list, where person entries hide the
 * person outright and department entries require the viewer to sit beneath every hiding
 * department. Finally it applies the limit list. Hierarchy codes are compared by prefix, and both
 * lists come from AddressUtil's shared cache.
 */
package com.zalrevio.mobileplatform.contact.util;

import android.text.TextUtils;

import com.zalrevio.mobileplatform.contact.entity.BelongDept;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.util.ListUtil;

import java.util.ArrayList;

public class PersonPermissionHelper extends AdPermission {

    /**
     * Result of the hide scan: which kind of hiding was found, plus the distinct hiding department
     * codes that prefix the person's department.
     */
    static class PersonHide {
        public PermissionStatus status = PermissionStatus.OK;
        public ArrayList<String> hideList = new ArrayList<String>();

        public PersonHide() {
        }
    }

    /**
     * 判定所属多人部门权限
     *
     * @param checklList   当前用户的所属部门
     * @param selfUserId   当前用户
     * @param ckecklDept   检查用户所属部分
     * @param checkUserId  checkUserId
     * @return
     */
    public static BelongDept checkMultiPersonVisible(ArrayList<String> checklList, String selfUserId, ArrayList<BelongDept> ckecklDept, String checkUserId) {
        // Pairs are tried viewer department first, then person department. The first OK returns
        // that person department, CHECKED_PERSON_HIDED ends the search with null at once, and
        // other refusals move on to the next pair. Empty lists give null.
        PermissionStatus result;
        for (String item : checklList) {
            for (BelongDept belong : ckecklDept) {
                result = checkPersonVisible(item, selfUserId, belong.hierarchyCode, checkUserId);
                if (result == PermissionStatus.CHECKED_PERSON_HIDED) {
                    return null;
                } else if (result == PermissionStatus.OK) {
                    return belong;
                }
            }
        }
        return null;
    }


    /**
     * 判定联系人可见性
     * 验证依据
     * 步骤1：先验证是否被人员隐藏,套用部门隐藏
     * 步骤2：如果该人未被人员隐藏，则检测是否被部门隐藏，套用部门隐藏
     *
     * @param checkHierarchyCode 目标用户所属部门
     * @param checkUserId        目标用户
     * @param selfHierarchyCode  当前用户所属部门
     * @param selfUserId         当前用户
     * @return
     */
    public static PermissionStatus checkPersonVisible(String selfHierarchyCode, String selfUserId, String checkHierarchyCode, String checkUserId) {
        if (TextUtils.isEmpty(selfHierarchyCode) || TextUtils.isEmpty(selfUserId)
                || TextUtils.isEmpty(checkHierarchyCode) || TextUtils.isEmpty(checkUserId))
            return PermissionStatus.PARAM_ERROR;
        // The comparison ignores case, as the user id comparisons in the hide and limit scans do.
        if (selfUserId.equalsIgnoreCase(checkUserId))
            return PermissionStatus.OK;

        PermissionStatus ret ;
        //步骤1：先验证是否被人员隐藏
        PersonHide personHideStatus = getPersonHideStatus(checkHierarchyCode, checkUserId);
        if (personHideStatus.status == PermissionStatus.CHECKED_PERSON_HIDED)
            return PermissionStatus.CHECKED_PERSON_HIDED;
        // Department hiding requires the viewer department to start with every hiding code. For
        // example, with hide list ["0103"], viewer "010301" passes on to the limit check while
        // viewer "0102" gets CHECKED_DEPT_HIDED.
        if (personHideStatus.status == PermissionStatus.CHECKED_PERSON_DEPT_HIDED) {
            //深度部门隐藏，存在当前用户部门的隐藏
            ret = checkDeepDeptHide(personHideStatus.hideList, selfHierarchyCode);
            if (ret == PermissionStatus.OK) {
                //如果没有被隐藏，需要检测部门限制
                ret = checkDeepDeptLimit(selfHierarchyCode, selfUserId, checkHierarchyCode);
            }

        } else {
            //如果没有被隐藏，需要检测部门限制
            ret = checkDeepDeptLimit(selfHierarchyCode, selfUserId, checkHierarchyCode);
        }
        return ret;
    }


    /**
     * 检测部门限制
     *
     * @param targetDept
     * @param selfDept
     * @param userId
     * @return
     */
    private static PermissionStatus checkDeepDeptLimit(String selfDept, String userId, String targetDept) {
        //是否存在部门外的可见人员
        PermissionStatus ret = PermissionStatus.OK;
        // Each limit code must prefix the person's department; the first one that does not gives
        // VIEWER_LIMIT, and having no limit codes leaves OK.
        ArrayList<String> limitDept = getUserLimitDept(selfDept, userId);
        if (!ListUtil.isEmpty(limitDept)) {
            for (String lm : limitDept) {
                if (!targetDept.startsWith(lm)) {
                    //当前用户的权限圈中不存在目标人员
                    ret = PermissionStatus.VIEWER_LIMIT;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 部门隐藏检测
     * @param hideList
     * @param selfDept
     * @return
     */
    private static PermissionStatus checkDeepDeptHide(ArrayList<String> hideList, String selfDept) {
        //深层部门隐藏 部门 失败： 必须满足所有条件
        PermissionStatus ret = PermissionStatus.OK;
        // An empty hide list means nothing is hidden, so the result stays OK.
        if (!ListUtil.isEmpty(hideList)) {
            for (String hd : hideList) {
                if (!selfDept.startsWith(hd)) {
                    //当前用户不在隐藏部门内，则不可见
                    ret = PermissionStatus.CHECKED_DEPT_HIDED;
                    break;
                }
            }
        }
        return ret;
    }



    /**
     * A person entry whose id matches userId ignoring case stops the scan with
     * CHECKED_PERSON_HIDED, even after department matches were found. Otherwise every department
     * entry prefixing userDeptCode is collected and the status becomes CHECKED_PERSON_DEPT_HIDED.
     * With no match the status stays OK and the list stays empty.
     */
    private static PersonHide getPersonHideStatus(String userDeptCode, String userId) {
        PersonHide hide = new PersonHide();
        String checkId;
        ArrayList<SubContact> contactList = AddressUtil.getHideContact();
        for (SubContact item : contactList) {
            if (item == null)
                continue;
            if (item.isPerson()) {
                checkId = item.getId();
                if (userId.equalsIgnoreCase(checkId)) {
                    hide.status = PermissionStatus.CHECKED_PERSON_HIDED;
                    break;
                }
            } else {
                checkId = item.getHierarchyCode();
                if (userDeptCode.startsWith(checkId)) {
                    hide.status = PermissionStatus.CHECKED_PERSON_DEPT_HIDED;
                    if (!hide.hideList.contains(item.getHierarchyCode()))
                        hide.hideList.add(item.getHierarchyCode());
                }
            }
        }
        return hide;
    }

}
