/*
 * Keeps a local database table of MultiUser records that group accounts by a group key, so the app
 * can offer switching between them. writeMultiUser reads the logged-in user's details from SpfUtil
 * preferences and inserts, updates or moves that user's record to a group, then saves the
 * resulting key as MULTI_USER_LAST_GROUP_KEY. Records are found by WZS_USER_ID or GROUP_KEY
 * through Sugar ORM queries, and the other helpers read or delete those records. isCurrentUser
 * compares an id against the stored logged-in id and the last login result.
 */
package com.zalrevio.mobileplatform.mine.util;

import android.text.TextUtils;

import com.zalrevio.common.http.Constant;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.db.entity.MultiUser;
import com.zalrevio.mobileplatform.AppProcessControlUtil;
import com.zalrevio.mobileplatform.mine.entity.SwitchItemType;
import com.zalrevio.mobileplatform.mine.entity.UserStatus;
import com.orm.query.Select;

import java.util.List;

public class SwitchAccountUtil {

    private static final String TAG = "SwitchAccountUtil";
    public static final String SHOW_SWITCH_ACTIVITY_KEY = "SHOW_SWITCH_ACTIVITY_KEY";
    public static final String MULTI_USER_LAST_GROUP_KEY = "MULTI_USER_LAST_GROUP_KEY";//最近一次选中的组
    public static final int GET_GROUP_FINISH = 1;


    /**
     * Placeholder entry for the "add" tile in a switch list; only its item type is set, and it is
     * not saved here.
     */
    public static MultiUser createAddIcon(){
        MultiUser multiUser = new MultiUser();
        multiUser.setItemType(SwitchItemType.ADD.ordinal());
        return multiUser;
    }

    /**
     * Runs on a new background thread and drops the returned key; the result can be read later
     * from the MULTI_USER_LAST_GROUP_KEY preference.
     */
    public static void writeMultiUserAsync(final String groupKey) {
        new Thread(() -> writeMultiUser(groupKey)).start();
    }

    /**
     * @return 返回最新的group key 每次操作完都需要返回个最新的 groupkey
     */
    public static String writeMultiUser(String groupKey) {
        // An empty groupKey means an ordinary login: reuse the user's stored group or start a new
        // one. A non-empty key places the user in that group.
        try {
            String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");
            MultiUser multiUser = getMultiUserByWzsUserId(wzsUserId);
            // A record counts as existing only when the stored user id is non-empty and a row with
            // that id is found.
            boolean isDbExist = multiUser != null;

            /*
            登录后取缺省的群号，或者指定要进入的群号switched账号用
            */
            if (TextUtils.isEmpty(groupKey)) {
                // 不是switched账号
                if (isDbExist) {
                    updateCurrentUserToMultiUser(multiUser);
                    groupKey = multiUser.getGroupKey();
                } else {
                    // The new group key is the current time in milliseconds written as a decimal
                    // string.
                    groupKey = System.currentTimeMillis() + "";
                    saveCurrentUserToMultiUser(groupKey);
                }
            } else {
                // switched账号
                if (isDbExist) {
                    // 跟上次是同一群号
                    if (groupKey.equalsIgnoreCase(multiUser.getGroupKey())) {
                        updateCurrentUserToMultiUser(multiUser);
                        groupKey = multiUser.getGroupKey();
                    } else {
                        // 清除上次的，存入新的群
                        deleteMultiUserByWzsUserId(wzsUserId);
                        // Placing the user in a different group first deletes every row with this
                        // user id, so the user ends up in one group only.
                        saveCurrentUserToMultiUser(groupKey);
                    }
                } else {
                    // 直接存入新的群
                    saveCurrentUserToMultiUser(groupKey);
                }
            }
        } catch (Exception e) {
            // On any exception the key chosen so far (at worst the incoming, possibly empty,
            // value) is still stored and returned.
            LogUtil.i(TAG, e.getMessage());
        }
        SpfUtil.setValue(MULTI_USER_LAST_GROUP_KEY, groupKey);
        return groupKey;
    }

    /**
     * Builds a new row from the logged-in user's preferences, marked as the CURRENT user and as a
     * USER list item.
     */
    private static void saveCurrentUserToMultiUser(String groupKey) {
        // An empty key saves nothing; every caller in writeMultiUser passes a non-empty key.
        if (!TextUtils.isEmpty(groupKey)) {
            MultiUser multiUser = new MultiUser();
            multiUser.setTenantId((String) SpfUtil.getValue("tenant_id", ""));
            multiUser.setTenantCode((String) SpfUtil.getValue("tenant_code", ""));
            multiUser.setTenantName((String) SpfUtil.getValue("tenant_name", ""));
            multiUser.setWzsUserId((String) SpfUtil.getValue("wzs_user_id", ""));
            multiUser.setUserCode((String) SpfUtil.getValue("erp_user_code", ""));
            multiUser.setPhone((String) SpfUtil.getValue("phone", ""));
            multiUser.setUserPw((String) SpfUtil.getValue("user_pw", ""));
            multiUser.setLoginType((int) SpfUtil.getValue("login_type", Constant.LOGIN_TYPE_ACCOUNT));
            multiUser.setGroupKey(groupKey);
            multiUser.setAvatar((String) SpfUtil.getValue("avatar", ""));
            multiUser.setName((String) SpfUtil.getValue("name", ""));
            multiUser.setUserStatus(UserStatus.CURRENT.ordinal());
            multiUser.setItemType(SwitchItemType.USER.ordinal());
            multiUser.save();
        }
    }

    /**
     * Overwrites the profile fields with the current preference values but leaves the group key,
     * user status and item type as they were.
     */
    private static void updateCurrentUserToMultiUser(MultiUser multiUser) {
        String tenantId = (String) SpfUtil.getValue("tenant_id", "");
        String tenantCode = (String) SpfUtil.getValue("tenant_code", "");
        String tenantName = (String) SpfUtil.getValue("tenant_name", "");
        String userId = (String) SpfUtil.getValue("wzs_user_id", "");
        String userCode = (String) SpfUtil.getValue("erp_user_code", "");
        String phone = (String) SpfUtil.getValue("phone", "");
        String userPw = (String) SpfUtil.getValue("user_pw", "");
        int loginType = (int) SpfUtil.getValue("login_type", Constant.LOGIN_TYPE_ACCOUNT);
        String avatarUrl = (String) SpfUtil.getValue("avatar", "");
        String name = (String) SpfUtil.getValue("name", "");
        if (multiUser != null) {
            multiUser.setTenantId(tenantId);
            multiUser.setTenantCode(tenantCode);
            multiUser.setTenantName(tenantName);
            multiUser.setWzsUserId(userId);
            multiUser.setUserCode(userCode);
            multiUser.setPhone(phone);
            multiUser.setUserPw(userPw);
            multiUser.setLoginType(loginType);
            multiUser.setAvatar(avatarUrl);
            multiUser.setName(name);
            multiUser.save();
        }
    }

    private static void deleteMultiUserByWzsUserId(String wzsUserId) {
        // Removes every row for this user id, whatever its group.
        MultiUser.deleteAll(MultiUser.class, "WZS_USER_ID=?", wzsUserId);
    }

    public static void deleteMultiUserByWzsUserIdAndGroupKey(String wzsUserId, String groupKey) {
        // Removes only the row where both the user id and the group key match.
        MultiUser.deleteAll(MultiUser.class, "WZS_USER_ID=? AND GROUP_KEY=?", wzsUserId, groupKey);
    }

    private static MultiUser getMultiUserByWzsUserId(String wzsUserId) {
        // An empty id returns null without a query, which writeMultiUser reads as "no existing
        // record".
        if (TextUtils.isEmpty(wzsUserId)) {
            return null;
        }

        return Select.from(MultiUser.class)
                .where("WZS_USER_ID=?", new String[]{wzsUserId})
                .first();
    }

    /**
     * Returns null for an empty key rather than an empty list; callers must check for that.
     */
    public static List<MultiUser> getGroupUserListByGroupKey(String groupKey) {
        if (TextUtils.isEmpty(groupKey)) {
            return null;
        }

        return Select.from(MultiUser.class)
                .where("GROUP_KEY=?", new String[]{groupKey})
                .list();
    }

    public static boolean isCurrentUser (String wzs_user_id) {
        //当前切换的userId是否是现在登录的userId
        String current_user_id = (String) SpfUtil.getValue("wzs_user_id", "");
        // True only when both ids are non-empty, they match ignoring case, and
        // AppProcessControlUtil reports that the last login succeeded.
        return !TextUtils.isEmpty(wzs_user_id) &&
                !TextUtils.isEmpty(current_user_id) &&
                wzs_user_id.equalsIgnoreCase(current_user_id)&&
                AppProcessControlUtil.isLoginSuccessLast();
    }
}
