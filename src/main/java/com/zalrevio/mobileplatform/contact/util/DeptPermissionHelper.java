/*
 * Decides whether a viewer may see a department, given the viewer's department codes and user id.
 * Hierarchy codes are compared by prefix, so a code that starts with another lies beneath it.
 * checkMultiDeptVisible tries each viewer department through checkDeptVisible. That method first
 * accepts ancestors of the viewer, then applies the limit list and finally the hide list, both
 * read from AddressUtil's shared cache.
 */
package com.zalrevio.mobileplatform.contact.util;

import android.text.TextUtils;

import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.util.ListUtil;

import java.util.ArrayList;

public class DeptPermissionHelper extends AdPermission {



    /**
     * 判定所属多部门权限
     * @param checklList
     * @param userId
     * @param targetDept
     * @return
     */
    public static PermissionStatus checkMultiDeptVisible(ArrayList<String> checklList, String userId, String targetDept) {

        // Visible if any viewer dept yields OK. Otherwise the status of the last dept checked is
        // returned. An empty list returns PARAM_ERROR, which counts as not visible.
        PermissionStatus result = PermissionStatus.PARAM_ERROR;
        for (String item : checklList) {
            result = checkDeptVisible(item, userId, targetDept);
            if (result == PermissionStatus.OK) {
                break;
            }
        }
        return result;
    }

    /**
     * 判定部门可见性
     * @param selfDept
     * @param userId
     * @param targetDept
     * @return
     */
    public static PermissionStatus checkDeptVisible(String selfDept, String userId, String targetDept) {
        if (TextUtils.isEmpty(selfDept) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(targetDept))
            return PermissionStatus.PARAM_ERROR;
        PermissionStatus ret = PermissionStatus.ERROR;
        // Ancestor case: viewer "0102" sees target "01" without any hide or limit entry being
        // consulted.
        if (selfDept.startsWith(targetDept)) {  //如果被查部门是上级部门，则直接返回
            ret = PermissionStatus.OK;
        } else {   //子部门
            // 是否存在特殊用户权限之外的部门
            ArrayList<String> userTarget = getUserLimitDept(selfDept, userId);
            if (ListUtil.isEmpty(userTarget)) {
                //不存在，则不进行用户部门检测
                ret = checkDeepDeptHide(selfDept, targetDept);
            } else {
                // Every limiting code must prefix the target. For example, limits ["01","0102"]
                // with target "0103" fail on "0102" and give VIEWER_LIMIT, and the hide list is
                // then never checked.
                boolean limited = false;
                for (String limit : userTarget) {
                    if (!targetDept.startsWith(limit)) {
                        //不存在，当前用户无法访问 ,则是权限限定了
                        limited = true;
                        break;
                    }
                }
                //存在目标用户的部门的，则检测是否存在隐藏部门
                ret = limited ? PermissionStatus.VIEWER_LIMIT : checkDeepDeptHide(selfDept, targetDept);
            }
        }
        return ret;
    }



    /**
     * 检测子部门隐藏
     * @param selfDept
     * @param targetDept
     * @return
     */
    private static PermissionStatus checkDeepDeptHide(String selfDept, String targetDept) {
        //是否有存在子部门隐藏
        ArrayList<String> hideDeptList = getDeptHidedDept(targetDept);
        // Hide entries here are the target or its ancestors, and the viewer must sit beneath each
        // of them. For example, with hide "0103" and target "010305", viewer "0102" gets
        // CHECKED_DEPT_HIDED while viewer "010301" gets OK. No entries gives OK.
        if (!ListUtil.isEmpty(hideDeptList)) {
            for (String hd : hideDeptList) {
                if (!selfDept.startsWith(hd)) {
                    //当前用户不在隐藏部门内，则不可见
                    return PermissionStatus.CHECKED_DEPT_HIDED;
                }
            }
        }
        return PermissionStatus.OK;
    }



    /**
     * 获取隐藏部门的下级层级部门
     *
     * @param userDeptCode
     * @return
     */
    private static ArrayList<String> getDeptHidedDept(String userDeptCode) {
        // Collects the distinct department codes from the hide list that prefix userDeptCode.
        // Person entries are skipped here because only department hiding applies to a department
        // target.
        ArrayList<String> deptHideDept = new ArrayList<String>();
        String checkId;
        ArrayList<SubContact> contactList = AddressUtil.getHideContact();
        for (SubContact item : contactList) {
            if (item == null)
                continue;
            if (item.isPerson()) {
                continue;
            } else {
                checkId = item.getHierarchyCode();
                if (userDeptCode.startsWith(checkId)) {
                    if (!deptHideDept.contains(item.getHierarchyCode()))
                        deptHideDept.add(item.getHierarchyCode());

                }
            }
        }
        return deptHideDept;
    }

}
