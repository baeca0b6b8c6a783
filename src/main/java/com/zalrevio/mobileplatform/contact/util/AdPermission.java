/*
 * Holds the visibility rules shared by the contact permission checks. The status enum's OK value
 * is the only result that means visible. It also decides whether a contact is under permission
 * control at all, and looks up the limiting departments that apply to a viewer; both helper
 * subclasses reuse these.
 */
package com.zalrevio.mobileplatform.contact.util;

import android.text.TextUtils;

import com.zalrevio.mobileplatform.contact.entity.BelongDept;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.util.ListUtil;

import java.util.ArrayList;

public class AdPermission {


    /**
     * Each status carries a fixed integer: zero for OK and a negative number for every refusal or
     * bad-input case.
     */
    public enum PermissionStatus {
        OK(0), ERROR(-1), PARAM_ERROR(-2), CHECKED_DEPT_HIDED(-3), VIEWER_LIMIT(-4), CHECKED_PERSON_HIDED(-5)
        , CHECKED_PERSON_DEPT_HIDED(-6);

        private int value;

        private PermissionStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }


    /**
     * A person is controlled when it lists at least one belonging department, and a department is
     * controlled when its own hierarchy code is non-empty.
     */
    public static boolean isMainAd(boolean isPersonAd, String hierarchyCode,ArrayList<BelongDept> hierarchyCodes) {
        return (isPersonAd && !ListUtil.isEmpty(hierarchyCodes)) || (!isPersonAd && !TextUtils.isEmpty(hierarchyCode));
    }


    /**
     * Scans AddressUtil's limit list and drops duplicates. A person entry whose id matches userId
     * ignoring case adds the viewer's own code, and a department entry whose code prefixes
     * userDeptCode adds that entry's code. For example, viewer "0102" with limit departments "01"
     * and "0102" yields ["01","0102"]. An empty result means no limit applies.
     */
    protected static ArrayList<String> getUserLimitDept(String userDeptCode, String userId) {
        ArrayList<String> deepDeptFromLimit = new ArrayList<String>();
        String checkId;
        ArrayList<SubContact> contactList = AddressUtil.getLimitExtContact();
        for (SubContact item : contactList) {
            if (item == null)
                continue;
            if (item.isPerson()) {
                checkId = item.getId();
                if (userId.equalsIgnoreCase(checkId)) {
                    if (!deepDeptFromLimit.contains(userDeptCode))
                        deepDeptFromLimit.add(userDeptCode);
                }
            } else {
                checkId = item.getHierarchyCode();
                if (userDeptCode.startsWith(checkId)) {
                    if (!deepDeptFromLimit.contains(item.getHierarchyCode()))
                        deepDeptFromLimit.add(item.getHierarchyCode());
                }
            }
        }
        return deepDeptFromLimit;
    }


}
