package com.zalrevio.common.http;

import android.text.TextUtils;
import android.util.Log;

import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.util.SpfUtil;

/**
 * Server addresses and login constants.
 * <p>
 * Every address derives from one setting: the Java system property {@code wzs.server}, else the
 * environment variable {@code WZS_SERVER}, e.g. {@code http://127.0.0.1:8089}. Its scheme is the
 * default protocol; the rest (host, port, optional path) is the production address. The QA and DEV
 * addresses come the same way from {@code wzs.server.qa} / {@code WZS_SERVER_QA} and
 * {@code wzs.server.dev} / {@code WZS_SERVER_DEV}; unset, they are the production address.
 */
public class Constant {
    private static final String TAG = "Constant";

    private static final String SERVER = readServerSetting();

    public static final String SERVER_ADDRESS_V3_PROD = addressOf(SERVER);
    public static final String SERVER_ADDRESS_V3_QA = addressOf(readSetting("wzs.server.qa", "WZS_SERVER_QA", SERVER));
    public static final String SERVER_ADDRESS_V3_DEV = addressOf(readSetting("wzs.server.dev", "WZS_SERVER_DEV", SERVER));

    /** 登录帮助页 */
    public static final String LOGIN_HELP = "/wzshelp/login/list-login.html";

    /** 登录方式，登录时作为 login_type 上传 */
    public static final int LOGIN_TYPE_INVALID = -1;
    public static final int LOGIN_TYPE_ACCOUNT = 1;
    public static final int LOGIN_TYPE_PHONE = 2;
    public static final int LOGIN_TYPE_CAPTCHA = 3;

    /** 获取验证码的用途 */
    public static final int CAPTCHA_LOGIN = 1;
    public static final int CAPTCHA_BIND = 2;
    public static final int CAPTCHA_VERIFY = 3;
    public static final int CAPLOGIN_PHONE_BIND = 4;

    private static String readServerSetting() {
        String server = System.getProperty("wzs.server");
        if (TextUtils.isEmpty(server)) {
            server = System.getenv("WZS_SERVER");
        }
        if (TextUtils.isEmpty(server)) {
            Log.e(TAG, "no server address: set wzs.server or WZS_SERVER");
            return "";
        }
        return server.trim();
    }

    /** as wzs.server is read: the system property, else the environment variable; unset, the fallback */
    private static String readSetting(String property, String variable, String fallback) {
        String value = System.getProperty(property);
        if (TextUtils.isEmpty(value)) {
            value = System.getenv(variable);
        }
        return TextUtils.isEmpty(value) ? fallback : value.trim();
    }

    private static String addressOf(String server) {
        int index = server.indexOf("://");
        String address = index >= 0 ? server.substring(index + 3) : server;
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        return address;
    }

    /**
     * 当前协议头，开发选项中可在 http:// 与 https:// 之间切换；默认取设置中的协议
     */
    public static String getProtocol() {
        int index = SERVER.indexOf("://");
        String defaultProtocol = index > 0 ? SERVER.substring(0, index + 3) : "http://";
        return (String) SpfUtil.getValue("protocol", defaultProtocol);
    }

    public static String getV3AddressURL(String path) {
        return getV3AddressURL(false, path);
    }

    /**
     * @param mainServer true：当前环境的主服务器（登录前的接口、帮助页、统计、升级）；
     *                   false：租户所在的服务器（登录返回的 cloud.host），未返回时同主服务器
     */
    public static String getV3AddressURL(boolean mainServer, String path) {
        String address = MySoftCommonDataManager.getInstance().getWzsV3Address();
        if (!mainServer) {
            String host = (String) SpfUtil.getValue("host", "");
            if (!TextUtils.isEmpty(host)) {
                address = addressOf(host);
            }
        }
        return getProtocol() + address + path;
    }

    /**
     * 客服（帮助中心）
     */
    public static String getCustomerServiceURL() {
        return getV3AddressURL(true, "/feedback/feedback/index");
    }

    /**
     * 收不到消息通知的帮助
     */
    public static String getNewsHelpURL() {
        return getV3AddressURL(true, "/feedback/feedback/more");
    }
}
