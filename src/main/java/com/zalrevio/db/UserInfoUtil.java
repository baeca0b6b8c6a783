/*
 * Keeps a local UserInfo record of the current account and uses stored records to fill an
 * ImageView and a TextView with an avatar and a welcome text. updateUserInfo copies the current
 * SpfUtil values into one row per wzs user id and environment. The two select methods query on a
 * new thread of their own and hand the list back through DbUserInfoSelectInterface on that thread.
 * Android views must be touched on the main thread, so a result has to move there before
 * refreshLogo is called with it.
 */
package com.zalrevio.db;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.MyExtendsKt;
import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.entity.UserInfo;
import com.zalrevio.mobileplatform.CountryAreaUtil;
import com.zalrevio.mobileplatform.contact.net.ContactManager;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.orm.query.Select;

import java.util.List;
import java.util.Locale;

public class UserInfoUtil {

    public interface DbUserInfoSelectInterface {

        void onResult(QueryResultUserInfo resultUserInfo);
    }

    /**
     * queryTimestamp is the caller's own value echoed back unchanged, which lets a caller tell
     * which of several overlapping queries a result belongs to. results is ordered newest first by
     * the TIME column.
     */
    public static class QueryResultUserInfo {

        public long          queryTimestamp;

        public List<UserInfo> results;
    }

    public static void updateUserInfo() {
        Thread thread = new Thread(() -> {
            String tenantId = (String) SpfUtil.getValue("tenant_id", "");
            String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");
            String tenantCode = (String) SpfUtil.getValue("tenant_code", "");
            String erpUserCode = (String) SpfUtil.getValue("erp_user_code", "");
            String userName = (String) SpfUtil.getValue("name", "");
            String phone = (String) SpfUtil.getValue("phone", "");
            String pageCode = (String) SpfUtil.getValue("page_code", "");
            String avatar = (String) SpfUtil.getValue("avatar", "");
            int environment = Constants.productMode.value();
            String tenantLogoUrl = (String) SpfUtil.getValue("tenant_logo_url", "");
            UserInfo userInfo = new UserInfo();
            userInfo.tenantId = tenantId;
            userInfo.wzsUserId = wzsUserId;
            userInfo.time = System.currentTimeMillis();
            userInfo.environment = environment;
            // Codes are stored lowercased with the default locale, while
            // selectByTenantCodeAndErpUserCode binds its arguments as given. Lookups therefore
            // need codes in the same lowercase form.
            userInfo.tenantCode = tenantCode.toLowerCase(Locale.getDefault());
            userInfo.erpUserCode = erpUserCode.toLowerCase(Locale.getDefault());
            userInfo.tenantLogoUrl = tenantLogoUrl;
            // A non-empty phone without a recognised area code gets the China code prefixed, so
            // stored phones carry a code and selectByPhone has to be given a phone in that form.
            if (!TextUtils.isEmpty(phone) && !CountryAreaUtil.startWithAreaCode(phone)) {
                phone = CountryAreaUtil.CodeEnum.China.value() + phone;
            }
            userInfo.phone = phone;
            userInfo.pageCode = pageCode;
            userInfo.avatar = avatar;
            userInfo.name = userName;

            try {
                // Replacing any earlier row for this user and environment keeps one row per pair,
                // with time refreshed to now. Any failure is swallowed, so the caller gets no
                // signal, and the earlier row may already be deleted.
                UserInfo.deleteAll(UserInfo.class, "WZS_USER_ID=? AND ENVIRONMENT=?", wzsUserId, environment + "");
                userInfo.save();
            } catch (Exception e) {
                // 保存失败时忽略
            }
        });
        thread.start();
    }

    public static void selectByTenantCodeAndErpUserCode(final String tenantCode, final String erpUserCode, final int environment, final long queryTimestamp, final DbUserInfoSelectInterface dbinterface) {
        // If either code fails the StringUtils.isNull check, no thread starts and the callback is
        // never invoked, so callers must not wait on it.
        if (!StringUtils.isNull(tenantCode) && !StringUtils.isNull(erpUserCode)) {
            Thread thread = new Thread(() -> {
                List<UserInfo> userCodes = Select.from(UserInfo.class)
                        .where("TENANT_CODE=? AND ERP_USER_CODE=? AND ENVIRONMENT=?", new String[]{tenantCode, erpUserCode, environment + ""})
                        .orderBy("TIME DESC")
                        .list();
                // The query still runs when the callback is null; its result is then dropped.
                if (dbinterface != null) {
                    QueryResultUserInfo queryResult = new QueryResultUserInfo();
                    queryResult.queryTimestamp = queryTimestamp;
                    queryResult.results = userCodes;
                    dbinterface.onResult(queryResult);
                }
            });
            thread.start();
        }
    }


    public static void selectByPhone(final String phone, final int environment, final long queryTimestamp, final DbUserInfoSelectInterface dbinterface) {
        // Follows the same pattern as the code lookup: a phone rejected by StringUtils.isNull
        // means no query and no callback.
        if (!StringUtils.isNull(phone)) {
            Thread thread = new Thread(() -> {
                List<UserInfo> userCodes = Select.from(UserInfo.class)
                        .where("PHONE=? AND ENVIRONMENT=?", new String[]{phone, environment + ""})
                        .orderBy("TIME DESC")
                        .list();
                if (dbinterface != null) {
                    QueryResultUserInfo queryResult = new QueryResultUserInfo();
                    queryResult.queryTimestamp = queryTimestamp;
                    queryResult.results = userCodes;
                    dbinterface.onResult(queryResult);
                }
            });
            thread.start();
        }
    }

    /**
     * Picks one of three looks. A stored avatar loads as a thumbnail with welcome_2. Without an
     * avatar, a non-empty name yields a round default drawable built from the name's full pinyin,
     * drawn behind avatar_default, also with welcome_2. Otherwise, and for a null userInfo, the
     * launcher icon fallback is shown with welcome_1.
     */
    public static void refreshLogo(UserInfo userInfo, ImageView login_icon_pic, TextView name) {
        if (userInfo != null) {
            String avatar = userInfo.avatar;
            MyExtendsKt.loge(avatar, "");
            Object tenantId = SpfUtil.getValue("tenant_id", "");
            MyExtendsKt.loge(tenantId, "");
            if (!StringUtils.isNull(avatar)) {
                MyExtendsKt.loge("个人头像", "");
                // Clearing the background stops a default drawable left by an earlier call from
                // showing behind the avatar.
                ViewUtil.setBackground(login_icon_pic, null);
                ContactManager.showThumbnail(avatar, login_icon_pic, R.mipmap.ic_launcher);
                name.setText(R.string.login_welcome_2);
            } else {
                String userName = userInfo.name;
                if (!StringUtils.isNull(userName)) {
                    MyExtendsKt.loge("个人默认头像", "");
                    Drawable defaultDrawable = DrawableUtil.getDefaultRoundIconDrawable(PinYinUtil.getInstance().getFullPinYin(userName));
                    ViewUtil.setBackground(login_icon_pic, defaultDrawable);
                    login_icon_pic.setImageResource(R.drawable.avatar_default);
                    name.setText(R.string.login_welcome_2);
                } else {
                    ViewUtil.setBackground(login_icon_pic, null);
                    ContactManager.showThumbnail("", login_icon_pic, R.mipmap.ic_launcher);
                    name.setText(R.string.login_welcome_1);
                }
            }
        } else {
            ViewUtil.setBackground(login_icon_pic, null);
            ContactManager.showThumbnail("", login_icon_pic, R.mipmap.ic_launcher);
            name.setText(R.string.login_welcome_1);
        }
    }
}
