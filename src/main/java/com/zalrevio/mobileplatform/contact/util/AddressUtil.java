/*
 * Process-wide cache of contact permission state behind a lazily created singleton. It holds the
 * viewer's department codes parsed from stored preferences, a main party id, and the hide and
 * limit lists that the permission helpers read. Static accessors hand out the live lists, so
 * anything that fills or clears them changes what every later check sees. checkContactVisible is
 * the entry point: it routes persons to PersonPermissionHelper and departments to
 * DeptPermissionHelper, and clear resets the whole cache.
 */
package com.zalrevio.mobileplatform.contact.util;

import android.text.TextUtils;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.contact.entity.BelongDept;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.util.ListUtil;

import java.util.ArrayList;

import org.apache.cordova.PluginUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressUtil {


    /*************************************************************************************
 ******************缓存逻辑***************************
 */
    private ArrayList<String> selfDept = new ArrayList<String>();

    /**
     * An empty string means no main party is set, and clear restores this value.
     */
    private String mainPartyId = "";

    private ArrayList<SubContact> hideContact = new ArrayList<SubContact>();

    private ArrayList<SubContact> limitExtContact = new ArrayList<SubContact>();

    private AddressUtil() {
    }

    /**
     * Reads a stored flag that defaults to enabled when nothing has been saved yet.
     */
    public static boolean enableAddress() {
        return (Boolean) SpfUtil.getValue("address_enable", true);
    }

    /**
     * 设置获取通讯录开关
     *
     * @param isEnable true 打开，false关闭
     */
    public static void setEnableAddress(boolean isEnable) {
        SpfUtil.setValue("address_enable", isEnable);
    }

    public static final AddressUtil getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Rebuilds selfDept from the stored JSON array under "belong_dept", taking each element's
     * hierarchy code and skipping non-object elements and empty codes. A parse failure is
     * swallowed and keeps whatever codes were added before it.
     */
    private static void parseSelfDept() {
        try {
            String hierarchyCode;
            JSONObject json;
            getInstance().selfDept.clear();
            JSONArray jsonArr = new JSONArray((String) SpfUtil.getValue("belong_dept", "[]"));
            if (!PluginUtils.isJsonArrayEmpty(jsonArr)) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    json = jsonArr.optJSONObject(i);
                    if (json == null)
                        continue;
                    hierarchyCode = json.optString("yzs_order_hierarchy_code", "");
                    if (!TextUtils.isEmpty(hierarchyCode))
                        getInstance().selfDept.add(hierarchyCode);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Parses lazily on first use and again whenever the cached list is empty, so a viewer with no
     * stored departments triggers a fresh parse on every call.
     */
    public static ArrayList<String> getSelfDept() {
        if (ListUtil.isEmpty(getInstance().selfDept)) {
            parseSelfDept();
        }
        return getInstance().selfDept;
    }


    public static String getMainPartyId() {
        return getInstance().mainPartyId;
    }

    public static void setMainPartyId(String pid) {
        getInstance().mainPartyId = pid;
    }


    /**
     * Both list getters return the cached list itself, so additions made by callers and clear()
     * act on the same shared state the checks read.
     */
    public static ArrayList<SubContact> getHideContact() {
        return getInstance().hideContact;
    }

    public static ArrayList<SubContact> getLimitExtContact() {
        return getInstance().limitExtContact;
    }


    public static String getSelfUserId() {
        return (String) SpfUtil.getValue("user_id", "");
    }


    public static void clear() {
        getInstance().selfDept.clear();
        AddressUtil.setMainPartyId("");
        getHideContact().clear();
        getLimitExtContact().clear();
    }


    /**
     * 验证下联系人可见性
     *
     * @param belongDepthierarchyCode
     * @param contact
     * @return
     */
    public static boolean checkContactVisible(String belongDepthierarchyCode, SubContact contact) {
        if (contact == null)
            return false;
        // With neither hide nor limit entries there is nothing to enforce, so every non-null
        // contact counts as visible.
        if (ListUtil.isEmpty(getHideContact()) && ListUtil.isEmpty(getLimitExtContact()))
            return true;
        if (!AdPermission.isMainAd(contact.isPerson(), contact.getHierarchyCode(), contact.getBelongDept())) {
            //不会进行权限控制
            return true;
        }
        AdPermission.PermissionStatus pemStatus = AdPermission.PermissionStatus.OK;
        if (contact.isPerson()) {
            BelongDept checkHandle;
            // With no department given, every department the person belongs to is tried. Otherwise
            // a one-element list built from the given code restricts the check to that department.
            if (TextUtils.isEmpty(belongDepthierarchyCode)) {
                checkHandle = PersonPermissionHelper.checkMultiPersonVisible(getSelfDept(), getInstance().getSelfUserId(), contact.getBelongDept(), contact.getUserId());
            } else {
                ArrayList<BelongDept> belongs = new ArrayList<BelongDept>();
                BelongDept targetDept = new BelongDept();
                targetDept.hierarchyCode = belongDepthierarchyCode;
                belongs.add(targetDept);
                checkHandle = PersonPermissionHelper.checkMultiPersonVisible(getSelfDept(), getInstance().getSelfUserId(), belongs, contact.getUserId());
            }
            // The person helper returns the first belonging department found visible, or null when
            // none is or the person is hidden outright, so null maps to ERROR.
            pemStatus = checkHandle == null ? AdPermission.PermissionStatus.ERROR : AdPermission.PermissionStatus.OK;
        } else {
            // If the viewer has no departments, checkMultiDeptVisible returns PARAM_ERROR and the
            // dept is hidden.
            pemStatus = DeptPermissionHelper.checkMultiDeptVisible(getSelfDept(), getInstance().getSelfUserId(), contact.getHierarchyCode());
        }
        return pemStatus == AdPermission.PermissionStatus.OK;
    }


    /**
     * The holder class is initialised on the first getInstance call, so the JVM's class loading
     * gives lazy creation of exactly one instance.
     */
    private static class SingleHolder {
        private static final AddressUtil INSTANCE = new AddressUtil();
    }
}
