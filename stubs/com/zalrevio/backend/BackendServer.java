/*
 * Stand-in for the app's own HTTP back end (the /api/wzs/... service that NewHttpUtil talks to).
 * Plain JVM code on the JDK's com.sun.net.httpserver, so it runs inside Robolectric and alone.
 *
 * Protocol, as the app speaks it: POST with access_token in the query string (MysoftAesCrypt of
 * "<app_id>:<millis>"), the body a JSON object encrypted by MysoftAesCrypt (AES/ECB/PKCS5Padding,
 * key = UTF-8 bytes of the setting wzs.aes.key / WZS_AES_KEY, standard Base64; no key: plain JSON).
 * Answers, always HTTP 200:
 *   {"success":1,"data":{"code":1,"message":"...",<payload>}}   ok
 *   {"success":1,"data":{"code":<c>,"message":"..."}}          business error (c != 1)
 *   {"success":0,"data":"<message>"}                            framework error (unknown path, bad token/body)
 * except get-tenant-config, answered with the tenant's config object alone (the app stores that body).
 * GET /media/<name> serves the data file's "media" (base64) and the pictures the app uploads.
 * GET /api/sso/open?sn=<message id>, what a tapped push opens: a redirect to that message's page.
 * GET /oss/<bucket>/<key> answers a file the app uploaded through the OSS stand-in (from its folder
 * wzs.oss.dir / WZS_OSS_DIR); the log-in hands the app that address as aliconf_oss.oss_access_url.
 *
 * Data: tenants, users (passwords, phones, IM accounts, departments), apps (also platform_apps), workbench, messages,
 * discussion groups, schedules and work reports come from a JSON file loaded at start (default
 * DATA_FILE) and live in memory after; saving changes memory only. Captchas go to the console ("短信") and to lastCaptcha(phone).
 * IM accounts are only read from the data file; the IM service (com.hyphenate stand-in) runs in the app, and a
 * discussion group's members are those it has.
 *
 * Start: BackendServer server = BackendServer.start(0, null);   // 0 = any free port, null = DATA_FILE
 *        System.setProperty("wzs.server", server.getAddress()); ... server.stop();
 * Alone: java -cp app/target/classes:<gson.jar> com.zalrevio.backend.BackendServer [port] [dataFile]
 *        (default port 8089), then run the app with -Dwzs.server=http://127.0.0.1:<port> and the same
 *        wzs.aes.key as the server.
 */
package com.zalrevio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.hyphenate.chat.EMCloud;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    public static final String DATA_FILE = "stubs/com/zalrevio/backend/data.json";

    private static final String API = "/api/wzs/";
    private static final String MEDIA = "/media/";
    /** uploaded files, read from the OSS stand-in's folder (wzs.oss.dir / WZS_OSS_DIR): /oss/<bucket>/<key> */
    private static final String OSS = "/oss/";
    /** answered with the payload alone, no envelope: the app keeps these bodies as they come */
    private static final Set<String> BARE = Set.of("get-tenant-config");
    private static final long CAPTCHA_VALIDITY = 5 * 60 * 1000L;
    /** user fields handed to the app as they are stored */
    private static final String[] PROFILE_FIELDS = {"id", "wzs_user_id", "erp_user_code", "name", "avatar", "sex",
            "phone", "page_code", "tab_index", "protected", "forced_gesture", "forced_protected", "gesture_password",
            "gesture_enable", "gesture_time_interval", "address_enable", "can_change_account_password",
            "change_account_password_tip", "change_account_password_url"};

    private interface Route {
        JsonObject handle(JsonObject body) throws Failure;
    }

    /** code null: framework error; else business error */
    private static class Failure extends Exception {
        final Integer code;

        Failure(Integer code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final SecretKeySpec key = readKey();
    private final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    /** wzs_user_id -> device_id -> {device fields, online, often} */
    private final Map<String, Map<String, JsonObject>> devices = new HashMap<>();
    /** files served under MEDIA: those of the data file (base64) and what the app uploads */
    private final Map<String, byte[]> files = new HashMap<>();
    /** FIDO challenges issued and not yet answered: serverData -> "<challenge> <wzs_user_id>/<deviceID>/<way>" */
    private final Map<String, String> fidoChallenges = new HashMap<>();
    /** wzs_user_id -> IM token of the last log-in */
    private final Map<String, String> imTokens = new HashMap<>();
    /** phone -> {code, expiry} */
    private final Map<String, String[]> captchas = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static BackendServer start(int port, String dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : null);
        System.out.println("back end stand-in on " + server.getAddress() + (server.key == null ? " (no AES key: plain JSON)" : ""));
    }

    private BackendServer(int port, String dataFile) throws IOException {
        File file = new File(dataFile != null ? dataFile : DATA_FILE);
        if (dataFile == null && !file.isFile()) {
            file = new File("..", DATA_FILE); // from the app module's directory, where Maven runs
        }
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        routes.put("login", this::login);
        routes.put("logoff", this::logoff);
        routes.put("update-device-token", this::updateDeviceToken);
        routes.put("verify-password", this::verifyPassword);
        routes.put("get-user-info", this::getUserInfo);
        routes.put("check-phone", this::checkPhone);
        routes.put("get-captcha", this::getCaptcha);
        routes.put("verify-captcha", this::verifyCaptcha);
        routes.put("bind-phone", this::bindPhone);
        routes.put("set-password", this::setPassword);
        routes.put("get-yzs-launch-config", this::getLaunchConfig);
        routes.put("get-tenant-config", body -> copy(tenantOf(user(body)), "config"));
        routes.put("gray-function", this::grayFunction);
        routes.put("get-activity-config", this::getActivityConfig);
        routes.put("upgrade", this::upgrade);
        routes.put("pv", body -> store("pv", body));
        routes.put("upload-events", body -> store("events", body));
        routes.put("get-message-list", this::getMessageList);
        routes.put("get-app-badge", this::getAppBadge);
        routes.put("get-tenant-app-and-modules", this::getTenantAppAndModules);
        routes.put("get-root-address", this::getRootAddress);
        routes.put("get-addressbook-auth-setting", this::getAddressbookAuthSetting);
        routes.put("get-im-user-info-v2", this::getImUserInfo);
        routes.put("get-all-discussions", this::getAllDiscussions);
        routes.put("get-favorite-people", this::getFavoritePeople);
        routes.put("get-message-notification-config", this::getMessageNotificationConfig);
        // mine tab and settings
        routes.put("edit", this::edit);
        routes.put("get-device-list", this::getDeviceList);
        routes.put("update-device", this::updateDevice);
        routes.put("del-device", this::delDevice);
        routes.put("set-message-notification-config", this::setMessageNotificationConfig);
        routes.put("get-pattern-lock", this::getPatternLock);
        routes.put("set-pattern-lock", this::setPatternLock);
        routes.put("set-account-protect-status", this::setAccountProtectStatus);
        routes.put("set-main-page", this::setMainPage);
        routes.put("unbind-phone", this::unbindPhone);
        routes.put("fido", this::fido);
        // schedule and work reports (jobs 38-43)
        routes.put("get-all-schedule", this::getAllSchedule);
        routes.put("get-schedule-detail", this::getScheduleDetail);
        routes.put("save-schedule", this::saveSchedule);
        routes.put("delete-schedule", this::deleteSchedule);
        routes.put("delete-repeat-schedule", this::deleteRepeatSchedule);
        routes.put("get-schedule-config", body -> with("config", copy(tenantOf(user(body)), "schedule_config")));
        routes.put("get-work-report-list", this::getWorkReportList);
        routes.put("get-report-detail", this::getReportDetail);
        routes.put("save-report", this::saveReport);
        routes.put("delete-report", this::deleteReport);
        // search, voice search, collections, feedback (the web-app area)
        routes.put("search-contact", this::searchContact);
        routes.put("voice-search", this::voiceSearch);
        routes.put("get-collections", this::getCollections);
        routes.put("save-collection", this::saveCollection);
        routes.put("delete-collections", this::deleteCollections);
        routes.put("feedback", this::feedback);
        routes.put("get-dcyjy-article-tj", this::getDcyjyArticleTj);
        routes.put("dcyjy-praise", this::dcyjyPraise);
        // contacts and IM
        routes.put("get-sub-address", this::getSubAddress);
        routes.put("get-user-can-see-dept-user-num", this::getUserCanSeeDeptUserNum);
        routes.put("get-contact-detail", this::getContactDetail);
        routes.put("add-favorite-people", this::addFavoritePeople);
        routes.put("remove-favorite-people", this::removeFavoritePeople);
        routes.put("create-discussion-group", this::createDiscussionGroup);
        routes.put("add-members-to-group", this::addMembersToGroup);
        routes.put("set-discussion-group-info", this::setDiscussionGroupInfo);
        routes.put("get-discussion-group-info", this::getDiscussionGroupInfo);
        routes.put("change-discussion-group-owner", this::changeDiscussionGroupOwner);
        routes.put("delete-discussion-group", this::deleteDiscussionGroup);
        routes.put("get-group-type-list", this::getGroupTypeList);
        // messages, workbench and quick entry
        routes.put("get-message-detail", this::getMessageDetail);
        routes.put("get-single-message-detail", this::getSingleMessageDetail);
        routes.put("delete-message-detail", this::deleteMessageDetail);
        routes.put("remove-message", this::removeMessage);
        routes.put("get-custom-menu", this::getCustomMenu);
        routes.put("get-app-config", this::getAppConfig);
        routes.put("set-app-config", this::setAppConfig);
        routes.put("get-all-often-used", this::getAllOftenUsed);
        routes.put("get-my-often-used", this::getMyOftenUsed);
        routes.put("set-my-often-used", this::setMyOftenUsed);
        // log-in area: another system's log-in confirmed by scanning its QR code
        routes.put("qrcode-login", this::qrcodeLogin);
        for (JsonObject group : objects(data, "discussions")) {
            EMCloud.createGroup(str(group, "discussion_group_id"), str(group, "owner"), str(group, "name"),
                    strings(group.getAsJsonArray("joined_member")).toArray(new String[0]));
        }

        for (Map.Entry<String, JsonElement> served : copy(data, "media").entrySet()) {
            files.put(served.getKey(), Base64.getDecoder().decode(served.getValue().getAsString()));
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.createContext(MEDIA, this::serveFile);
        server.createContext("/images/", this::serveImage);
        server.createContext("/api/sso/open", this::serveSsoOpen);
        for (String context : new String[]{"/feedback/", "/wzsdownload/", "/files/", "/dcyjy/"}) {
            server.createContext(context, this::servePage);
        }
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** the value for the app's wzs.server setting */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** the last captcha "sent" to this phone (area code included, e.g. +8613800000001), or null */
    public synchronized String lastCaptcha(String phone) {
        String[] captcha = captchas.get(phone);
        return captcha == null ? null : captcha[0];
    }

    /** the live data (as the data file gave it, with what the app changed since): read it or change it between requests */
    public synchronized JsonObject data() {
        return data;
    }

    /** a copy of what the back end keeps of the user's device (device_token, push_channel, online, often...) */
    public synchronized JsonObject deviceOf(String wzsUserId, String deviceId) {
        return device(userById(wzsUserId), deviceId).deepCopy();
    }

    // ---- protocol ----

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(OSS)) {
            serveObject(exchange, path.substring(OSS.length()));
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            String name = path.startsWith(API) ? path.substring(API.length()) : "";
            Route route = routes.get(name);
            if (route == null) {
                throw new Failure(null, "接口不存在：" + path);
            }
            checkAccessToken(queryParameter(exchange.getRequestURI().getRawQuery(), "access_token"));
            JsonObject body = readBody(exchange);
            // an address the app was handed (a scanned QR code) may carry its parameters in the query
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String parameter = URLDecoder.decode(pair.substring(0, Math.max(pair.indexOf('='), 0)), StandardCharsets.UTF_8);
                if (!parameter.isEmpty() && !parameter.equals("access_token") && !body.has(parameter)) {
                    body.addProperty(parameter, queryParameter(exchange.getRequestURI().getRawQuery(), parameter));
                }
            }
            JsonObject result = route.handle(body);
            if (BARE.contains(name)) {
                answer = result;
            } else {
                result.addProperty("code", 1);
                if (!result.has("message")) {
                    result.addProperty("message", "成功");
                }
                answer.addProperty("success", 1);
                answer.add("data", result);
            }
        } catch (Failure failure) {
            if (failure.code == null) {
                answer.addProperty("success", 0);
                answer.addProperty("data", failure.getMessage());
            } else {
                JsonObject result = new JsonObject();
                result.addProperty("code", failure.code);
                result.addProperty("message", failure.getMessage());
                answer.addProperty("success", 1);
                answer.add("data", result);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.addProperty("success", 0);
            answer.addProperty("data", "服务器内部错误：" + e);
        }
        JsonElement result = answer.get("data");
        System.out.println("[back end] " + path + " -> " + (result == null ? answer
                : result.isJsonObject() ? result.getAsJsonObject().get("code") + " " + result.getAsJsonObject().get("message")
                : "framework error " + result.getAsString()));
        respond(exchange, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** the answer: its status, content type (unless null) and body (none when empty) */
    private static void respond(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private void checkAccessToken(String token) throws Failure {
        String plain = token == null ? null : decrypt(token);
        int colon = plain == null ? -1 : plain.lastIndexOf(':');
        if (colon < 0 || !plain.substring(0, colon).equals(str(data, "app_id"))
                || !plain.substring(colon + 1).matches("\\d+")) {
            throw new Failure(null, "access_token 无效");
        }
    }

    private JsonObject readBody(HttpExchange exchange) throws IOException, Failure {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String plain = text.isEmpty() ? null : decrypt(text);
        try {
            return JsonParser.parseString(plain).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(null, "请求数据无法解析");
        }
    }

    private static SecretKeySpec readKey() {
        String setting = System.getProperty("wzs.aes.key");
        if (setting == null || setting.isEmpty()) {
            setting = System.getenv("WZS_AES_KEY");
        }
        if (setting == null || setting.isEmpty()) {
            return null;
        }
        byte[] bytes = setting.getBytes(StandardCharsets.UTF_8);
        if (bytes.length != 16 && bytes.length != 24 && bytes.length != 32) {
            System.err.println("[back end] wzs.aes.key must be 16, 24 or 32 bytes long, it is " + bytes.length);
            return null;
        }
        return new SecretKeySpec(bytes, "AES");
    }

    private String encrypt(String text) {
        if (key == null) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** null when the text is not such cipher text */
    private String decrypt(String text) {
        if (key == null) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- data ----

    private static String str(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int integer(JsonObject object, String name, int fallback) {
        String value = str(object, name);
        return value.matches("-?\\d+") ? Integer.parseInt(value) : fallback;
    }

    private static boolean flag(JsonObject object, String name, boolean fallback) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsBoolean();
    }

    private static List<JsonObject> objects(JsonObject object, String name) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement array = object == null ? null : object.get(name);
        if (array != null && array.isJsonArray()) {
            for (JsonElement element : array.getAsJsonArray()) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static boolean contains(JsonObject object, String name, String value) {
        JsonElement array = object.get(name);
        if (array != null && array.isJsonArray()) {
            for (JsonElement element : array.getAsJsonArray()) {
                if (element.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** a copy of the object member name, or {} */
    private static JsonObject copy(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject().deepCopy() : new JsonObject();
    }

    private static JsonObject with(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private JsonObject tenantById(String tenantId) {
        for (JsonObject tenant : objects(data, "tenants")) {
            if (str(tenant, "tenant_id").equals(tenantId)) {
                return tenant;
            }
        }
        return null;
    }

    private JsonObject tenantByCode(String tenantCode) {
        for (JsonObject tenant : objects(data, "tenants")) {
            if (str(tenant, "tenant_code").equalsIgnoreCase(tenantCode)) {
                return tenant;
            }
        }
        return null;
    }

    private JsonObject tenantOf(JsonObject user) {
        return tenantById(str(user, "tenant_id"));
    }

    private JsonObject userById(String wzsUserId) {
        for (JsonObject user : objects(data, "users")) {
            if (str(user, "wzs_user_id").equals(wzsUserId)) {
                return user;
            }
        }
        return null;
    }

    /** the signed-in user the body names */
    private JsonObject user(JsonObject body) throws Failure {
        JsonObject user = userById(str(body, "wzs_user_id"));
        if (user == null) {
            throw new Failure(-1, "用户不存在，请重新登录");
        }
        return user;
    }

    /** an app of the tenant, or a platform app (data file: platform_apps), which every user has */
    private JsonObject app(JsonObject tenant, String appCode) {
        List<JsonObject> apps = objects(tenant, "apps");
        apps.addAll(objects(data, "platform_apps"));
        for (JsonObject app : apps) {
            if (str(app, "app_code").equals(appCode)) {
                return app;
            }
        }
        return null;
    }

    private JsonObject device(JsonObject user, String deviceId) {
        return devicesOf(user).computeIfAbsent(deviceId, id -> with("device_id", new JsonPrimitive(id)));
    }

    /** the user's devices, first those the data file names */
    private Map<String, JsonObject> devicesOf(JsonObject user) {
        return devices.computeIfAbsent(str(user, "wzs_user_id"), id -> {
            Map<String, JsonObject> known = new LinkedHashMap<>();
            for (JsonObject device : objects(user, "devices")) {
                known.put(str(device, "device_id"), device.deepCopy());
            }
            return known;
        });
    }

    private JsonObject userInfo(JsonObject user, String deviceId) {
        JsonObject tenant = tenantOf(user);
        JsonObject info = new JsonObject();
        for (String field : PROFILE_FIELDS) {
            if (user.has(field)) {
                info.add(field, user.get(field));
            }
        }
        info.addProperty("tenant_id", str(tenant, "tenant_id"));
        info.addProperty("tenant_code", str(tenant, "tenant_code"));
        info.addProperty("tenant_name", str(tenant, "tenant_name"));
        info.addProperty("tenant_logo_url", str(tenant, "tenant_logo_url"));
        info.addProperty("setting_tel_password", !str(user, "phone_password").isEmpty());
        info.addProperty("often_device", !flag(user, "protected", false) || flag(device(user, deviceId), "often", false));

        JsonObject im = copy(tenant, "im");
        im.addProperty("im_user_id", str(user, "im_user_id"));
        im.addProperty("im_user_password", encrypt(str(user, "im_user_password")));
        im.addProperty("token", imTokens.getOrDefault(str(user, "wzs_user_id"), ""));
        info.add("im", im);
        info.add("belong_dept", belongDept(user, tenant));
        info.add("cloud", copy(tenant, "cloud"));
        if (tenant.has("upload_engine")) {
            info.add("upload_engine", tenant.get("upload_engine"));
        }
        if (tenant.has("aliconf_oss")) {
            JsonObject oss = copy(tenant, "aliconf_oss");
            for (String secret : new String[]{"oss_access_key_id", "oss_access_key_secret"}) {
                if (oss.has(secret)) {
                    oss.addProperty(secret, encrypt(str(oss, secret)));
                }
            }
            if (str(oss, "oss_access_url").isEmpty()) {
                oss.addProperty("oss_access_url", getAddress() + OSS + str(oss, "oss_bucket"));
            }
            info.add("aliconf_oss", oss);
        }
        return info;
    }

    private static JsonArray belongDept(JsonObject user, JsonObject tenant) {
        JsonArray belongDept = new JsonArray();
        for (JsonObject dept : objects(tenant, "departments")) {
            if (contains(user, "dept_ids", str(dept, "id"))) {
                JsonObject item = new JsonObject();
                item.addProperty("dept_id", str(dept, "id"));
                item.addProperty("dept_name", str(dept, "name"));
                item.addProperty("yzs_order_hierarchy_code", str(dept, "yzs_order_hierarchy_code"));
                belongDept.add(item);
            }
        }
        return belongDept;
    }

    /** a person as the contact lists show one (phone encrypted) */
    private JsonObject contact(JsonObject user) {
        JsonObject tenant = tenantOf(user);
        JsonObject contact = new JsonObject();
        for (String field : new String[]{"id", "wzs_user_id", "name", "avatar"}) {
            contact.addProperty(field, str(user, field));
        }
        contact.addProperty("org_id", str(tenant, "org_id"));
        contact.addProperty("phone", str(user, "phone").isEmpty() ? "" : encrypt(str(user, "phone")));
        contact.add("im", with("im_user_id", new JsonPrimitive(str(user, "im_user_id"))));
        contact.add("belong_dept", belongDept(user, tenant));
        return contact;
    }

    // ---- start and log-in ----

    private JsonObject login(JsonObject body) throws Failure {
        int loginType = integer(body, "login_type", -1);
        String userCode = str(body, "user_code").trim();
        String password = str(body, "password");
        String tenantCode = str(body, "tenant_code").trim();
        JsonObject tenant = tenantCode.isEmpty() ? null : tenantByCode(tenantCode);
        if (!tenantCode.isEmpty() && tenant == null) {
            throw new Failure(-3, "企业编码不存在");
        }
        JsonObject user = null;
        if (loginType == 1) {
            if (tenant == null) {
                throw new Failure(-3, "请输入企业编码");
            }
            for (JsonObject candidate : objects(data, "users")) {
                if (str(candidate, "tenant_id").equals(str(tenant, "tenant_id"))
                        && str(candidate, "erp_user_code").equalsIgnoreCase(userCode)) {
                    user = candidate;
                }
            }
            if (user == null) {
                throw new Failure(-2, "账号不存在");
            }
            if (!str(user, "password").equals(password)) {
                throw new Failure(-1, "账号或密码错误");
            }
        } else if (loginType == 2 || loginType == 3) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject candidate : objects(data, "users")) {
                if (str(candidate, "phone").equals(userCode)
                        && (tenant == null || str(candidate, "tenant_id").equals(str(tenant, "tenant_id")))) {
                    found.add(candidate);
                }
            }
            if (found.isEmpty()) {
                throw new Failure(-2, "该手机号未注册");
            }
            if (loginType == 3) {
                checkCaptcha(userCode, password);
            } else {
                found.removeIf(candidate -> str(candidate, "phone_password").isEmpty()
                        || !str(candidate, "phone_password").equals(password));
                if (found.isEmpty()) {
                    throw new Failure(-1, "手机号或密码错误");
                }
            }
            if (found.size() > 1) {
                throw new Failure(-5, "该手机号已加入多个企业，请输入企业编码");
            }
            user = found.get(0);
            if (loginType == 3) {
                captchas.remove(userCode);
            }
        } else {
            throw new Failure(0, "不支持的登录方式");
        }
        if (!flag(user, "enabled", true)) {
            throw new Failure(-4, "账号已停用，请联系管理员");
        }
        JsonObject device = recordDevice(user, body);
        device.addProperty("online", true);
        device.addProperty("last_login_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        imTokens.put(str(user, "wzs_user_id"), UUID.randomUUID().toString());
        return with("user_info", userInfo(user, str(body, "device_id")));
    }

    private JsonObject logoff(JsonObject body) throws Failure {
        device(user(body), str(body, "device_id")).addProperty("online", false);
        return new JsonObject();
    }

    private JsonObject updateDeviceToken(JsonObject body) throws Failure {
        recordDevice(user(body), body);
        return new JsonObject();
    }

    /** the body's device of the user, with what the body tells of it */
    private JsonObject recordDevice(JsonObject user, JsonObject body) {
        JsonObject device = device(user, str(body, "device_id"));
        for (String field : new String[]{"device_token", "push_channel", "device_name", "model", "brand", "os_version", "rom_version"}) {
            if (body.has(field) && !(field.equals("device_name") && flag(device, "renamed", false))) {
                device.add(field, body.get(field));
            }
        }
        return device;
    }

    private JsonObject verifyPassword(JsonObject body) throws Failure {
        JsonObject user = user(body);
        String stored = str(user, integer(body, "login_type", 1) == 1 ? "password" : "phone_password");
        if (stored.isEmpty() || !stored.equals(str(body, "password"))) {
            throw new Failure(-2, "密码错误");
        }
        return new JsonObject();
    }

    private JsonObject getUserInfo(JsonObject body) throws Failure {
        JsonObject user = user(body);
        if (!flag(user, "enabled", true)) {
            throw new Failure(-2, "账号已停用，请重新登录");
        }
        if (!str(user, "tenant_id").equals(str(body, "tenant_id"))) {
            throw new Failure(-3, "企业信息已变更，请重新登录");
        }
        if (!flag(device(user, str(body, "device_id")), "online", false)) {
            throw new Failure(-4, "登录已失效，请重新登录");
        }
        return with("user_info", userInfo(user, str(body, "device_id")));
    }

    /** another user of the tenant with this phone, or null */
    private JsonObject phoneOwner(String tenantId, String phone, String exceptWzsUserId) {
        for (JsonObject user : objects(data, "users")) {
            if (str(user, "tenant_id").equals(tenantId) && str(user, "phone").equals(phone)
                    && !str(user, "wzs_user_id").equals(exceptWzsUserId)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject checkPhone(JsonObject body) throws Failure {
        String phone = str(body, "phone");
        int type = integer(body, "type", 1);
        if (type == 1) {
            for (JsonObject user : objects(data, "users")) {
                if (str(user, "phone").equals(phone) && flag(user, "enabled", true)) {
                    return new JsonObject();
                }
            }
            throw new Failure(0, "该手机号未注册");
        }
        if (type == 2 && phoneOwner(str(user(body), "tenant_id"), phone, str(body, "wzs_user_id")) != null) {
            throw new Failure(0, "该手机号已被其他账号绑定");
        }
        return new JsonObject();
    }

    private JsonObject getCaptcha(JsonObject body) throws Failure {
        String phone = str(body, "phone");
        if (phone.isEmpty()) {
            throw new Failure(0, "请输入手机号");
        }
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CAPTCHA_VALIDITY)});
        System.out.println("[back end] 短信 " + phone + "：验证码 " + code + "，5分钟内有效");
        return new JsonObject();
    }

    private void checkCaptcha(String phone, String code) throws Failure {
        String[] captcha = captchas.get(phone);
        if (captcha == null || !captcha[0].equals(code) || System.currentTimeMillis() > Long.parseLong(captcha[1])) {
            throw new Failure(-6, "验证码错误或已过期");
        }
    }

    private JsonObject verifyCaptcha(JsonObject body) throws Failure {
        JsonObject user = user(body);
        checkCaptcha(str(body, "phone"), str(body, "captcha"));
        captchas.remove(str(body, "phone"));
        if (integer(body, "action", 0) == 1) {
            device(user, str(body, "device_id")).addProperty("often", true);
        }
        return new JsonObject();
    }

    private JsonObject bindPhone(JsonObject body) throws Failure {
        JsonObject user = user(body);
        String phone = str(body, "phone");
        checkCaptcha(phone, str(body, "password"));
        if (phoneOwner(str(user, "tenant_id"), phone, str(user, "wzs_user_id")) != null) {
            throw new Failure(0, "该手机号已被其他账号绑定");
        }
        captchas.remove(phone);
        user.addProperty("phone", phone);
        user.addProperty("protected", true);
        return new JsonObject();
    }

    private JsonObject setPassword(JsonObject body) throws Failure {
        JsonObject user = user(body);
        String password = str(body, "password");
        if (password.isEmpty()) {
            throw new Failure(0, "密码不能为空");
        }
        user.addProperty(integer(body, "password_type", 0) == 1 ? "password" : "phone_password", password);
        return new JsonObject();
    }

    private JsonObject getLaunchConfig(JsonObject body) throws Failure {
        JsonObject result = new JsonObject();
        if (data.has("launch_config")) {
            result.add("config", withAddress(copy(data, "launch_config")));
        }
        JsonObject tenant = tenantOf(user(body));
        if (tenant.has("launch_config")) {
            result.add("tenant_config", withAddress(copy(tenant, "launch_config")));
        }
        return result;
    }

    private JsonObject grayFunction(JsonObject body) throws Failure {
        JsonElement functions = tenantOf(user(body)).get("gray_functions");
        return with("functions", functions == null ? new JsonArray() : functions.deepCopy());
    }

    private JsonObject getActivityConfig(JsonObject body) throws Failure {
        JsonObject tenant = tenantOf(user(body));
        return tenant.has("activity_config") ? with("config", copy(tenant, "activity_config")) : new JsonObject();
    }

    private JsonObject upgrade(JsonObject body) {
        JsonObject release = copy(data, "release");
        int versionCode = integer(body, "version_code", 0);
        release.addProperty("can_update", versionCode < integer(release, "version_code", 0) ? 1 : 0);
        release.addProperty("force_update", versionCode < integer(release, "min_version_code", 0) ? 1 : 0);
        release.remove("min_version_code");
        if (str(release, "downloadurl").startsWith("/")) {
            release.addProperty("downloadurl", getAddress() + str(release, "downloadurl"));
        }
        return with("upgrade", release);
    }

    private JsonObject store(String name, JsonObject body) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        data.getAsJsonArray(name).add(body);
        return new JsonObject();
    }

    // ---- what the main screen and its tabs ask for ----

    /** the user's messages of the tenant (those the user deleted left out), per app, oldest first */
    private Map<String, List<JsonObject>> messagesByApp(JsonObject user) {
        Map<String, List<JsonObject>> byApp = new TreeMap<>();
        for (JsonObject message : objects(data, "messages")) {
            if (str(message, "tenant_id").equals(str(user, "tenant_id")) && contains(message, "to", str(user, "wzs_user_id"))
                    && !contains(message, "deleted_by", str(user, "wzs_user_id"))) {
                byApp.computeIfAbsent(str(message, "app_code"), code -> new ArrayList<>()).add(message);
            }
        }
        for (List<JsonObject> messages : byApp.values()) {
            messages.sort((a, b) -> str(a, "msg_time").compareTo(str(b, "msg_time")));
        }
        return byApp;
    }

    private static List<JsonObject> unread(JsonObject user, List<JsonObject> messages) {
        List<JsonObject> unread = new ArrayList<>();
        for (JsonObject message : messages) {
            if (!contains(message, "read_by", str(user, "wzs_user_id"))) {
                unread.add(message);
            }
        }
        return unread;
    }

    /** the line a message shows in the list */
    private static String summary(JsonObject message) {
        JsonObject content = copy(message, "msg_content");
        switch (str(message, "msg_type")) {
            case "news":
                List<JsonObject> articles = objects(content, "articles");
                return articles.isEmpty() ? "" : str(articles.get(0), "title");
            case "oa":
                String title = str(copy(content, "body"), "title");
                return title.isEmpty() ? str(copy(content, "head"), "text") : title;
            default:
                return str(content, "content");
        }
    }

    private JsonObject getMessageList(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject tenant = tenantOf(user);
        JsonObject settings = copy(user, "app_config");
        List<JsonObject> items = new ArrayList<>();
        int todoCount = 0;
        boolean needBadge = false;
        for (Map.Entry<String, List<JsonObject>> entry : messagesByApp(user).entrySet()) {
            JsonObject app = app(tenant, entry.getKey());
            if (app == null) {
                continue;
            }
            JsonObject last = entry.getValue().get(entry.getValue().size() - 1);
            int unread = unread(user, entry.getValue()).size();
            JsonObject item = new JsonObject();
            item.addProperty("app_code", str(app, "app_code"));
            item.addProperty("app_name", str(app, "app_name"));
            item.addProperty("app_secret", str(app, "app_secret"));
            item.addProperty("app_logo_url", str(app, "app_icon_url"));
            item.addProperty("openurl", absolute(str(app, "open_url")));
            item.addProperty("tenant_id", str(tenant, "tenant_id"));
            item.addProperty("msg_mode", integer(app, "msg_mode", 0));
            item.addProperty("is_app", integer(app, "is_app", 0));
            item.addProperty("app_type", integer(app, "app_type", 0));
            if (app.has("native")) {
                item.add("native", withAddress(app.get("native")));
            }
            item.addProperty("last_msg_content", summary(last));
            item.addProperty("last_msg_time", str(last, "msg_time"));
            item.addProperty("last_msg_type", str(last, "msg_type"));
            // a to-do app's count comes by get-app-badge
            boolean byBadge = integer(app, "msg_mode", 0) == 1 && integer(app, "app_type", 0) == 0;
            item.addProperty("new_msg_count", byBadge ? 0 : unread);
            item.addProperty("is_avoid_disturbing", integer(copy(settings, str(app, "app_code")), "is_avoid_disturbing", 0));
            items.add(item);
            if (integer(app, "msg_mode", 0) == 1) {
                todoCount += unread;
                needBadge |= integer(app, "app_type", 0) == 0;
            }
        }
        items.sort((a, b) -> str(b, "last_msg_time").compareTo(str(a, "last_msg_time")));
        JsonArray list = new JsonArray();
        items.forEach(list::add);

        JsonObject todoCenter = copy(tenant, "todo_center");
        todoCenter.addProperty("open_url", absolute(str(todoCenter, "open_url")));
        todoCenter.addProperty("new_msg_count", todoCount);
        JsonObject extra = with("todo_center", todoCenter);
        extra.addProperty("need_get_badge", needBadge ? 1 : 0);
        JsonObject result = with("message_list", list);
        result.add("extra", extra);
        if (tenant.has("message_tip")) {
            result.add("tip", copy(tenant, "message_tip"));
        }
        return result;
    }

    private JsonObject getAppBadge(JsonObject body) throws Failure {
        JsonObject user = user(body);
        List<JsonObject> unread = unread(user, messagesByApp(user).getOrDefault(str(body, "app_code"), new ArrayList<>()));
        JsonObject badge = new JsonObject();
        badge.addProperty("msg_count", unread.size());
        badge.addProperty("message", unread.isEmpty() ? "" : summary(unread.get(unread.size() - 1)));
        return with("message", badge);
    }

    private JsonObject getTenantAppAndModules(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject tenant = tenantOf(user);
        JsonArray groups = new JsonArray();
        for (JsonObject definition : objects(tenant, "workbench")) {
            JsonObject group = definition.deepCopy();
            group.remove("app_codes");
            if ("often".equals(str(definition, "group_type"))) {
                JsonArray items = new JsonArray();
                for (JsonElement moduleId : user.has("often_used") ? user.getAsJsonArray("often_used") : new JsonArray()) {
                    for (JsonObject app : objects(tenant, "apps")) {
                        for (JsonObject module : objects(app, "modules")) {
                            if (str(module, "id").equals(moduleId.getAsString())) {
                                items.add(moduleItem(app, module));
                            }
                        }
                    }
                }
                group.add("items", items);
            } else if (definition.has("app_codes")) {
                JsonArray items = new JsonArray();
                for (JsonElement appCode : definition.getAsJsonArray("app_codes")) {
                    JsonObject app = app(tenant, appCode.getAsString());
                    if (app != null) {
                        JsonObject item = withAddress(app).getAsJsonObject();
                        item.remove("modules");
                        item.remove("custom_menu");
                        items.add(item);
                    }
                }
                group.add("items", items);
            }
            groups.add(withAddress(group));
        }
        return with("group", groups);
    }

    private JsonObject getRootAddress(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject tenant = tenantOf(user);
        JsonArray org = new JsonArray();
        for (JsonObject dept : objects(tenant, "departments")) {
            JsonObject node = new JsonObject();
            node.addProperty("id", str(dept, "id"));
            node.addProperty("name", str(dept, "name"));
            node.addProperty("pid", str(dept, "pid"));
            node.addProperty("is_final_dept", contains(user, "dept_ids", str(dept, "id")));
            org.add(node);
        }
        JsonObject address = new JsonObject();
        address.addProperty("tenant_id", str(tenant, "tenant_id"));
        address.addProperty("org_id", str(tenant, "org_id"));
        address.add("org", org);
        JsonArray list = new JsonArray();
        list.add(address);
        return with("address", list);
    }

    private JsonObject getAddressbookAuthSetting(JsonObject body) throws Failure {
        JsonObject tenant = tenantOf(user(body));
        JsonObject auth = copy(tenant, "addressbook_auth");
        auth.addProperty("org_id", str(tenant, "org_id"));
        return with("auth_list", auth);
    }

    private JsonObject getImUserInfo(JsonObject body) throws Failure {
        user(body);
        JsonArray infos = new JsonArray();
        for (JsonObject user : objects(data, "users")) {
            if (!str(user, "im_user_id").isEmpty() && contains(body, "im_user_id", str(user, "im_user_id"))) {
                JsonObject info = new JsonObject();
                info.addProperty("im_user_id", str(user, "im_user_id"));
                info.addProperty("user_id", str(user, "id"));
                info.addProperty("wzs_user_id", str(user, "wzs_user_id"));
                info.addProperty("name", str(user, "name"));
                info.addProperty("avatar", str(user, "avatar"));
                infos.add(info);
            }
        }
        return with("im_user_info", infos);
    }

    /** type 1: the people the user contacted lately, 2: those the user collected (ids in the data file) */
    private JsonObject getFavoritePeople(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonArray contacts = new JsonArray();
        JsonElement ids = user.get(integer(body, "type", 1) == 1 ? "recent_contacts" : "collected_contacts");
        for (JsonElement id : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
            JsonObject other = userById(id.getAsString());
            if (other != null) {
                contacts.add(contact(other));
            }
        }
        return with("contacts", contacts);
    }

    /** the user's notification settings (data file: notification_config), by default: receive, no quiet time, show details */
    private JsonObject getMessageNotificationConfig(JsonObject body) throws Failure {
        JsonObject stored = copy(user(body), "notification_config");
        JsonObject config = new JsonObject();
        config.addProperty("can_receive_msg", integer(stored, "can_receive_msg", 1));
        config.addProperty("msg_freed", integer(stored, "msg_freed", 0));
        config.addProperty("show_msg_detail", integer(stored, "show_msg_detail", 1));
        return with("config", config);
    }

    private JsonObject getAllDiscussions(JsonObject body) throws Failure {
        JsonObject user = user(body);
        String businessId = str(body, "business_id");
        JsonArray groups = new JsonArray();
        for (JsonObject group : objects(data, "discussions")) {
            JsonObject info = withMembers(group);
            if (str(group, "tenant_id").equals(str(user, "tenant_id")) && contains(info, "joined_member", str(body, "im_user_id"))
                    && (businessId.isEmpty() || businessId.equals(str(group, "business_id")))) {
                groups.add(info);
            }
        }
        return with("discussion_group_info", groups);
    }

    // ---- schedule and work reports ----

    /** a file the app put into the OSS stand-in's folder (report photos), or 404 */
    private static void serveObject(HttpExchange exchange, String name) throws IOException {
        String dir = System.getProperty("wzs.oss.dir");
        if (dir == null || dir.isEmpty()) {
            dir = System.getenv("WZS_OSS_DIR");
        }
        File root = new File(dir == null || dir.isEmpty() ? "." : dir).getCanonicalFile();
        File file = new File(root, URLDecoder.decode(name, StandardCharsets.UTF_8)).getCanonicalFile();
        boolean found = dir != null && !dir.isEmpty() && file.isFile() && file.getPath().startsWith(root.getPath() + File.separator);
        respond(exchange, found ? 200 : 404, null, found ? Files.readAllBytes(file.toPath()) : new byte[0]);
    }

    /** the data's array of this name, made when there is none yet */
    private JsonArray array(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    private static int nextId(List<JsonObject> records, String idField) {
        int max = 0;
        for (JsonObject record : records) {
            max = Math.max(max, integer(record, idField, 0));
        }
        return max + 1;
    }

    /** the user's schedule of this id; code 0 (the detail screen shows the message) when there is none */
    private JsonObject ownSchedule(JsonObject user, int id) throws Failure {
        for (JsonObject schedule : objects(data, "schedules")) {
            if (integer(schedule, "id", 0) == id && str(schedule, "wzs_user_id").equals(str(user, "wzs_user_id"))) {
                return schedule;
            }
        }
        throw new Failure(0, "该日程已被删除");
    }

    /**
     * The user's schedules touching start_time..end_time ("yyyy-MM-dd HH:mm:ss"); a repeating one is
     * sent once, as its series (the app expands it), while it starts before the range ends and is
     * not over before it starts. Times are "yyyy-MM-dd HH:mm", compared as text.
     */
    private JsonObject getAllSchedule(JsonObject body) throws Failure {
        JsonObject user = user(body);
        String start = str(body, "start_time");
        String end = str(body, "end_time");
        start = start.substring(0, Math.min(16, start.length()));
        end = end.substring(0, Math.min(16, end.length()));
        JsonArray schedules = new JsonArray();
        for (JsonObject schedule : objects(data, "schedules")) {
            String last = integer(schedule, "repeat_type", 0) == 0 ? str(schedule, "end_time") : str(schedule, "repeat_until_time");
            if (str(schedule, "wzs_user_id").equals(str(user, "wzs_user_id")) && str(schedule, "start_time").compareTo(end) <= 0
                    && (last.isEmpty() || last.compareTo(start) >= 0)) {
                schedules.add(schedule.deepCopy());
            }
        }
        return with("schedules", schedules);
    }

    private JsonObject getScheduleDetail(JsonObject body) throws Failure {
        return with("schedule", ownSchedule(user(body), integer(body, "schedule_id", 0)).deepCopy());
    }

    /** adds (no id) or changes the user's schedule; answers its id */
    private JsonObject saveSchedule(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject sent = copy(body, "schedule");
        if (str(sent, "content").trim().isEmpty()) {
            throw new Failure(0, "请输入日程内容");
        }
        if (str(sent, "start_time").compareTo(str(sent, "end_time")) > 0) {
            throw new Failure(0, "开始时间不能晚于结束时间");
        }
        JsonObject schedule;
        if (sent.has("id")) {
            schedule = ownSchedule(user, integer(sent, "id", 0));
        } else {
            schedule = new JsonObject();
            schedule.addProperty("id", nextId(objects(data, "schedules"), "id"));
            schedule.addProperty("wzs_user_id", str(user, "wzs_user_id"));
            schedule.addProperty("repeat_delete", "");
            schedule.addProperty("repeat_until_time", "");
            array("schedules").add(schedule);
        }
        for (String field : new String[]{"is_select_all_day", "content", "start_time", "end_time", "notice_type", "app_code",
                "repeat_type", "repeat_interval", "repeat_freq", "open_url"}) {
            if (sent.has(field)) {
                schedule.add(field, sent.get(field));
            }
        }
        return with("id", schedule.get("id"));
    }

    /** non-repeating schedules, by ids */
    private JsonObject deleteSchedule(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonElement ids = body.get("id");
        for (JsonElement id : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
            array("schedules").remove(ownSchedule(user, id.getAsInt()));
        }
        return new JsonObject();
    }

    /**
     * One occurrence of a series (type 0, DeleteType.THIS: its start joins repeat_delete), or it and
     * the ones after (type 1, THIS_NEXT: the series ends the day before, or goes if that is its first).
     */
    private JsonObject deleteRepeatSchedule(JsonObject body) throws Failure {
        JsonObject sent = copy(body, "schedule");
        JsonObject schedule = ownSchedule(user(body), integer(sent, "id", 0));
        String time = str(sent, "time");
        int type = integer(sent, "type", -1);
        if (type == 0) {
            String deleted = str(schedule, "repeat_delete");
            schedule.addProperty("repeat_delete", deleted.isEmpty() ? time : deleted + "," + time);
        } else if (type == 1) {
            if (time.substring(0, 10).compareTo(str(schedule, "start_time").substring(0, 10)) <= 0) {
                array("schedules").remove(schedule);
            } else {
                schedule.addProperty("repeat_until_time", java.time.LocalDate.parse(time.substring(0, 10)).minusDays(1) + " 23:59");
            }
        } else {
            throw new Failure(0, "不支持的删除方式");
        }
        return new JsonObject();
    }

    /** the user's departments and the ones above them */
    private List<String> deptLine(JsonObject user) {
        List<String> line = new ArrayList<>();
        for (JsonObject dept : objects(tenantOf(user), "departments")) {
            if (contains(user, "dept_ids", str(dept, "id"))) {
                for (String id = str(dept, "id"); !id.isEmpty() && !line.contains(id); ) {
                    line.add(id);
                    String parent = "";
                    for (JsonObject other : objects(tenantOf(user), "departments")) {
                        if (str(other, "id").equals(id)) {
                            parent = str(other, "pid");
                        }
                    }
                    id = parent;
                }
            }
        }
        return line;
    }

    private boolean receives(JsonObject user, JsonObject report) {
        if (str(report, "wzs_user_id").equals(str(user, "wzs_user_id"))) {
            return false;
        }
        for (JsonObject person : objects(report, "send_person")) {
            if (flag(person, "is_person", false) ? str(person, "user_id").equals(str(user, "id"))
                    : deptLine(user).contains(str(person, "dept_id"))) {
                return true;
            }
        }
        return false;
    }

    /** a report of the user's tenant that the user wrote or received, or null */
    private JsonObject visibleReport(JsonObject user, int reportId) {
        for (JsonObject report : objects(data, "reports")) {
            if (integer(report, "report_id", 0) == reportId && str(report, "tenant_id").equals(str(user, "tenant_id"))
                    && (str(report, "wzs_user_id").equals(str(user, "wzs_user_id")) || receives(user, report))) {
                return report;
            }
        }
        return null;
    }

    /** a report as the lists and the detail show it: its author's id, name and avatar with it */
    private JsonObject reportAnswer(JsonObject report) {
        JsonObject answer = report.deepCopy();
        JsonObject author = userById(str(report, "wzs_user_id"));
        answer.remove("tenant_id");
        answer.addProperty("user_id", str(author, "id"));
        answer.addProperty("name", str(author, "name"));
        answer.addProperty("avatar", str(author, "avatar"));
        answer.addProperty("is_write", 1);
        answer.addProperty("is_send", 1);
        answer.addProperty("query_key", str(report, "report_id"));
        return answer;
    }

    /**
     * type 1: reports the user received, 2: the user's own, 3: both, filtered by authors
     * (filter.users, wzs_user_ids) and report days (filter.start_time..end_time, "yyyy-MM-dd").
     * Newest first; query_key is a report id: query_direct 1 (BACKWARD) pages to older reports,
     * 0 (FORWARD) to newer ones. total_count: how many lie that way, this page's included.
     */
    private JsonObject getWorkReportList(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject query = copy(body, "report");
        JsonObject filter = copy(query, "filter");
        int type = integer(query, "type", 1);
        String from = str(filter, "start_time");
        String to = str(filter, "end_time");
        int key = integer(query, "query_key", -1);
        boolean older = integer(query, "query_direct", 1) == 1;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject report : objects(data, "reports")) {
            int id = integer(report, "report_id", 0);
            boolean own = str(report, "wzs_user_id").equals(str(user, "wzs_user_id"));
            boolean received = receives(user, report);
            String day = str(report, "report_time");
            boolean chosen = !filter.has("users") || filter.getAsJsonArray("users").isEmpty()
                    || contains(filter, "users", str(report, "wzs_user_id"));
            boolean listed = type == 1 ? received : type == 2 ? own
                    : (own || received) && chosen && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
            if (str(report, "tenant_id").equals(str(user, "tenant_id")) && listed && (key < 0 || (older ? id < key : id > key))) {
                found.add(report);
            }
        }
        found.sort((a, b) -> integer(b, "report_id", 0) - integer(a, "report_id", 0));
        int size = Math.max(1, integer(query, "page_size", 20));
        List<JsonObject> page = older ? found.subList(0, Math.min(size, found.size()))
                : found.subList(Math.max(0, found.size() - size), found.size());
        JsonArray list = new JsonArray();
        page.forEach(report -> list.add(reportAnswer(report)));
        JsonObject result = with("list", list);
        result.addProperty("total_count", found.size());
        return with("report", result);
    }

    private JsonObject getReportDetail(JsonObject body) throws Failure {
        JsonObject report = visibleReport(user(body), integer(body, "report_id", 0));
        if (report == null) {
            throw new Failure(9, "该日报已被删除");
        }
        return with("report", reportAnswer(report));
    }

    /** writes a new report (no report_id) or changes the user's own; answers its report_id */
    private JsonObject saveReport(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject sent = copy(body, "report");
        if (str(sent, "content").trim().isEmpty()) {
            throw new Failure(0, "请输入日报内容");
        }
        JsonObject report;
        if (sent.has("report_id")) {
            report = visibleReport(user, integer(sent, "report_id", 0));
            if (report == null || !str(report, "wzs_user_id").equals(str(user, "wzs_user_id"))) {
                throw new Failure(0, "该日报已被删除");
            }
            report.add("content", sent.get("content"));
            report.add("images", sent.get("images"));
        } else {
            if (objects(sent, "send_person").isEmpty()) {
                throw new Failure(0, "请选择发送对象");
            }
            report = new JsonObject();
            report.addProperty("report_id", nextId(objects(data, "reports"), "report_id"));
            report.addProperty("tenant_id", str(user, "tenant_id"));
            report.addProperty("wzs_user_id", str(user, "wzs_user_id"));
            report.addProperty("report_time", str(sent, "report_time"));
            report.addProperty("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            report.add("content", sent.get("content"));
            report.add("images", sent.get("images"));
            report.add("send_person", sent.get("send_person"));
            array("reports").add(report);
        }
        return with("report", with("report_id", report.get("report_id")));
    }

    /** the user's own reports, by report_ids */
    private JsonObject deleteReport(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonElement ids = body.get("report_ids");
        for (JsonElement id : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
            JsonObject report = visibleReport(user, id.getAsInt());
            if (report == null || !str(report, "wzs_user_id").equals(str(user, "wzs_user_id"))) {
                throw new Failure(6, "只能删除自己的日报");
            }
            array("reports").remove(report);
        }
        return new JsonObject();
    }

    // ---- contacts and IM ----

    private static final int SUB_ADDRESS_PAGE_SIZE = 20;

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement element : array == null ? new JsonArray() : array) {
            list.add(element.isJsonObject() ? str(element.getAsJsonObject(), "im_user_id") : element.getAsString());
        }
        return list;
    }

    private static JsonArray array(Iterable<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    private JsonObject userByUserId(JsonObject tenant, String userId) {
        for (JsonObject user : objects(data, "users")) {
            if (str(user, "id").equals(userId) && str(user, "tenant_id").equals(str(tenant, "tenant_id"))) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject department(JsonObject tenant, String id) {
        for (JsonObject dept : objects(tenant, "departments")) {
            if (str(dept, "id").equals(id)) {
                return dept;
            }
        }
        return null;
    }

    /** the enabled users of the tenant in the department or any department below it */
    private List<JsonObject> members(JsonObject tenant, String deptId, boolean below) {
        Set<String> depts = new LinkedHashSet<>();
        depts.add(deptId);
        for (boolean grew = below; grew; ) {
            grew = false;
            for (JsonObject dept : objects(tenant, "departments")) {
                if (depts.contains(str(dept, "pid")) && depts.add(str(dept, "id"))) {
                    grew = true;
                }
            }
        }
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject user : objects(data, "users")) {
            if (str(user, "tenant_id").equals(str(tenant, "tenant_id")) && flag(user, "enabled", true)) {
                for (String dept : depts) {
                    if (contains(user, "dept_ids", dept)) {
                        members.add(user);
                        break;
                    }
                }
            }
        }
        return members;
    }

    /** one level of the org tree: the departments under pid, then its people, a page at a time */
    private JsonObject getSubAddress(JsonObject body) throws Failure {
        JsonObject tenant = tenantOf(user(body));
        JsonObject parent = department(tenant, str(body, "pid"));
        if (parent == null) {
            throw new Failure(0, "部门不存在");
        }
        List<JsonObject> level = new ArrayList<>();
        for (JsonObject dept : objects(tenant, "departments")) {
            if (str(dept, "pid").equals(str(parent, "id"))) {
                JsonObject node = new JsonObject();
                node.addProperty("id", str(dept, "id"));
                node.addProperty("name", str(dept, "name"));
                node.addProperty("pid", str(dept, "pid"));
                node.addProperty("org_id", str(tenant, "org_id"));
                node.addProperty("is_person", false);
                node.addProperty("yzs_order_hierarchy_code", str(dept, "yzs_order_hierarchy_code"));
                node.addProperty("count", members(tenant, str(dept, "id"), true).size());
                level.add(node);
            }
        }
        for (JsonObject member : members(tenant, str(parent, "id"), false)) {
            JsonObject person = contact(member);
            person.addProperty("pid", str(parent, "id"));
            person.addProperty("org_user_id", str(member, "id"));
            person.addProperty("is_person", true);
            level.add(person);
        }
        int from = Math.max(0, integer(body, "page_index", 0)) * SUB_ADDRESS_PAGE_SIZE;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(level.size(), from + SUB_ADDRESS_PAGE_SIZE); i++) {
            page.add(level.get(i));
        }
        JsonObject result = with("org", page);
        result.addProperty("total_count", level.size());
        result.addProperty("yzs_order_hierarchy_code", str(parent, "yzs_order_hierarchy_code"));
        return result;
    }

    private JsonObject getUserCanSeeDeptUserNum(JsonObject body) throws Failure {
        JsonObject tenant = tenantOf(user(body));
        if (department(tenant, str(body, "pid")) == null) {
            throw new Failure(0, "部门不存在");
        }
        return with("data", with("total_num", new JsonPrimitive(members(tenant, str(body, "pid"), true).size())));
    }

    /** a person's card in the tenant: departments as paths from the top (the own ones marked final), phone encrypted */
    private JsonObject getContactDetail(JsonObject body) throws Failure {
        JsonObject viewer = userById(str(body, "user_wzs_user_id"));
        if (viewer == null) {
            throw new Failure(-1, "用户不存在，请重新登录");
        }
        JsonObject tenant = tenantOf(viewer);
        JsonObject person = body.has("contact_user_id") ? userByUserId(tenant, str(body, "contact_user_id"))
                : userById(str(body, "contact_wzs_user_id"));
        if (person == null || !str(person, "tenant_id").equals(str(tenant, "tenant_id"))) {
            return with("details", new JsonArray());
        }
        JsonObject detail = contact(person);
        for (String field : new String[]{"email", "post"}) {
            detail.addProperty(field, str(person, field));
        }
        detail.addProperty("sex", integer(person, "sex", -1));
        detail.addProperty("tenant_id", str(tenant, "tenant_id"));
        detail.addProperty("tenant_name", str(tenant, "tenant_name"));
        detail.addProperty("org_name", str(department(tenant, str(tenant, "org_id")), "name"));
        detail.addProperty("org_user_id", str(person, "id"));
        detail.addProperty("user_code", str(person, "erp_user_code"));
        detail.addProperty("is_favorite", contains(viewer, "collected_contacts", str(person, "wzs_user_id")));
        Set<String> path = new LinkedHashSet<>();
        for (JsonElement deptId : person.has("dept_ids") ? person.getAsJsonArray("dept_ids") : new JsonArray()) {
            for (JsonObject dept = department(tenant, deptId.getAsString()); dept != null && path.add(str(dept, "id"));
                 dept = department(tenant, str(dept, "pid"))) {
            }
        }
        JsonArray org = new JsonArray();
        for (JsonObject dept : objects(tenant, "departments")) {
            if (path.contains(str(dept, "id"))) {
                JsonObject node = dept.deepCopy();
                node.addProperty("is_final_dept", contains(person, "dept_ids", str(dept, "id")));
                org.add(node);
            }
        }
        detail.add("org", org);
        JsonArray details = new JsonArray();
        details.add(detail);
        return with("details", details);
    }

    /** type 1: a recent contact (moves to the front), 2: a collected one; favorite_user_id is the person's id */
    private JsonObject addFavoritePeople(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject person = userByUserId(tenantOf(user), str(body, "favorite_user_id"));
        if (person == null) {
            throw new Failure(0, "联系人不存在");
        }
        String list = integer(body, "type", 1) == 1 ? "recent_contacts" : "collected_contacts";
        Set<String> ids = new LinkedHashSet<>();
        ids.add(str(person, "wzs_user_id"));
        ids.addAll(strings(user.getAsJsonArray(list)));
        user.add(list, array(ids));
        return new JsonObject();
    }

    private JsonObject removeFavoritePeople(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject person = userByUserId(tenantOf(user), str(body, "favorite_user_id"));
        String list = integer(body, "type", 1) == 1 ? "recent_contacts" : "collected_contacts";
        List<String> ids = strings(user.getAsJsonArray(list));
        if (person == null || !ids.remove(str(person, "wzs_user_id"))) {
            throw new Failure(0, "联系人不在列表中");
        }
        user.add(list, array(ids));
        return new JsonObject();
    }

    private JsonObject discussion(JsonObject user, String groupId) throws Failure {
        for (JsonObject group : objects(data, "discussions")) {
            if (str(group, "discussion_group_id").equals(groupId) && str(group, "tenant_id").equals(str(user, "tenant_id"))) {
                return group;
            }
        }
        throw new Failure(0, "讨论组不存在");
    }

    /** a copy of the group with its members as the IM cloud has them now (it holds the truth: none once the group is gone there) */
    private static JsonObject withMembers(JsonObject group) {
        JsonObject copy = group.deepCopy();
        EMGroup im = EMCloud.getGroup(str(group, "discussion_group_id"));
        copy.add("joined_member", array(im == null ? new ArrayList<>() : im.getMembers()));
        return copy;
    }

    /** the group is created in the IM cloud (owned by the user) and recorded here */
    private JsonObject createDiscussionGroup(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject request = copy(body, "group");
        String owner = str(user, "im_user_id");
        if (!owner.equals(str(request, "owner"))) {
            throw new Failure(0, "群主只能是创建者本人");
        }
        if (str(request, "group_name").trim().isEmpty()) {
            throw new Failure(0, "讨论组名称不能为空");
        }
        List<String> members = strings(request.getAsJsonArray("members"));
        members.remove(owner);
        String groupId = EMCloud.createGroup(owner, str(request, "group_name"), members.toArray(new String[0])).getGroupId();
        Set<String> joined = new LinkedHashSet<>();
        joined.add(owner);
        joined.addAll(members);
        JsonObject group = new JsonObject();
        group.addProperty("discussion_group_id", groupId);
        group.addProperty("tenant_id", str(user, "tenant_id"));
        group.addProperty("name", str(request, "group_name"));
        group.addProperty("desc", str(request, "desc"));
        group.addProperty("creator", owner);
        group.addProperty("owner", owner);
        group.add("joined_member", array(joined));
        group.addProperty("member_from", "any");
        group.addProperty("business_id", "");
        if (!data.has("discussions")) {
            data.add("discussions", new JsonArray());
        }
        data.getAsJsonArray("discussions").add(group);
        return with("group_id", new JsonPrimitive(groupId));
    }

    private JsonObject addMembersToGroup(JsonObject body) throws Failure {
        JsonObject request = copy(body, "group");
        JsonObject group = discussion(user(body), str(request, "group_id"));
        List<String> members = strings(request.getAsJsonArray("members"));
        try {
            EMCloud.addUsersToGroup(str(group, "discussion_group_id"), members.toArray(new String[0]));
        } catch (HyphenateException e) {
            throw new Failure(0, "添加成员失败：" + e.getMessage());
        }
        Set<String> joined = new LinkedHashSet<>(strings(group.getAsJsonArray("joined_member")));
        joined.addAll(members);
        group.add("joined_member", array(joined));
        return new JsonObject();
    }

    /** stores the fields the app sends (what the update type selected) */
    private JsonObject setDiscussionGroupInfo(JsonObject body) throws Failure {
        JsonObject info = copy(body, "discussion_group_info");
        JsonObject group = discussion(user(body), str(info, "discussion_group_id"));
        for (String field : new String[]{"name", "creator", "owner", "app_code", "group_type_id", "business_id", "member_from",
                "topic", "optional_member"}) {
            if (info.has(field)) {
                group.add(field, info.get(field));
            }
        }
        if (info.has("joined_member")) {
            group.add("joined_member", array(strings(info.getAsJsonArray("joined_member"))));
        }
        return new JsonObject();
    }

    private JsonObject getDiscussionGroupInfo(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject info = withMembers(discussion(user, str(body, "discussion_group_id")));
        for (JsonObject type : objects(tenantOf(user), "discussion_types")) {
            if (str(type, "group_type_id").equals(str(info, "group_type_id"))) {
                info.addProperty("group_type_name", str(type, "group_type_name"));
            }
        }
        return with("discussion_group_info", info);
    }

    /** only the owner hands the group over, to one of its members */
    private JsonObject changeDiscussionGroupOwner(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject group = discussion(user, str(body, "discussion_group_id"));
        if (!str(group, "owner").equals(str(user, "im_user_id"))) {
            throw new Failure(0, "只有群主可以转让讨论组");
        }
        try {
            EMCloud.changeOwner(str(group, "discussion_group_id"), str(body, "new_owner"));
        } catch (HyphenateException e) {
            throw new Failure(0, "新群主不在讨论组中");
        }
        group.addProperty("owner", str(body, "new_owner"));
        return new JsonObject();
    }

    /** only the owner deletes the group (the app has already destroyed it in the IM cloud) */
    private JsonObject deleteDiscussionGroup(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject group = discussion(user, str(body, "discussion_group_id"));
        if (!str(group, "owner").equals(str(user, "im_user_id"))) {
            throw new Failure(0, "只有群主可以解散讨论组");
        }
        data.getAsJsonArray("discussions").remove(group);
        return new JsonObject();
    }

    private JsonObject getGroupTypeList(JsonObject body) throws Failure {
        JsonElement types = tenantOf(user(body)).get("discussion_types");
        return with("list", types == null ? new JsonArray() : types.deepCopy());
    }

    // ---- mine tab and settings ----

    /** GET /media/<name>: a file of the data file or one the app uploaded */
    private synchronized void serveFile(HttpExchange exchange) throws IOException {
        byte[] bytes = files.get(exchange.getRequestURI().getPath().substring(MEDIA.length()));
        System.out.println("[back end] " + exchange.getRequestURI().getPath() + " -> " + (bytes == null ? 404 : 200));
        if (bytes == null) {
            respond(exchange, 404, null, new byte[0]);
            return;
        }
        String name = exchange.getRequestURI().getPath();
        respond(exchange, 200, name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", bytes);
    }

    /** name, sex and, as "data:image/...;base64,...", a new avatar: saved as a file the answer's URL serves */
    private JsonObject edit(JsonObject body) throws Failure {
        JsonObject user = user(body);
        String name = str(body, "name").trim();
        int sex = integer(body, "sex", -1);
        if (name.isEmpty()) {
            throw new Failure(0, "姓名不能为空");
        }
        if (sex != 0 && sex != 1) {
            throw new Failure(0, "性别不正确");
        }
        String avatar = str(body, "avatar");
        if (!avatar.isEmpty()) {
            int comma = avatar.indexOf(";base64,");
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(avatar.substring(comma + ";base64,".length()));
            } catch (RuntimeException e) {
                image = new byte[0];
            }
            if (!avatar.startsWith("data:image/") || comma < 0 || image.length == 0) {
                throw new Failure(0, "头像图片无效");
            }
            String file = "avatar-" + str(user, "wzs_user_id") + "-" + System.currentTimeMillis() + ".jpg";
            files.put(file, image);
            user.addProperty("avatar", getAddress() + MEDIA + file);
        }
        user.addProperty("name", name);
        user.addProperty("sex", sex);
        JsonObject info = new JsonObject();
        for (String field : new String[]{"name", "avatar", "sex"}) {
            info.add(field, user.get(field));
        }
        return with("user_info", info);
    }

    /** the devices the user logged in on (and those the data file names) */
    private JsonObject getDeviceList(JsonObject body) throws Failure {
        JsonArray list = new JsonArray();
        for (JsonObject device : devicesOf(user(body)).values()) {
            JsonObject item = new JsonObject();
            for (String field : new String[]{"device_id", "device_name", "os_version"}) {
                item.addProperty(field, str(device, field));
            }
            list.add(item);
        }
        return with("devices", list);
    }

    private JsonObject knownDevice(JsonObject body) throws Failure {
        JsonObject device = devicesOf(user(body)).get(str(body, "device_id"));
        if (device == null) {
            throw new Failure(0, "设备不存在");
        }
        return device;
    }

    private JsonObject updateDevice(JsonObject body) throws Failure {
        JsonObject device = knownDevice(body);
        if (str(body, "device_name").trim().isEmpty()) {
            throw new Failure(0, "设备名称不能为空");
        }
        device.addProperty("device_name", str(body, "device_name").trim());
        device.addProperty("renamed", true);
        return new JsonObject();
    }

    /** the device leaves the list, and its log-in is over */
    private JsonObject delDevice(JsonObject body) throws Failure {
        knownDevice(body);
        devicesOf(user(body)).remove(str(body, "device_id"));
        return new JsonObject();
    }

    /** keeps the settings the body carries (0 or 1), the others stay */
    private JsonObject setMessageNotificationConfig(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject config = copy(user, "notification_config");
        for (String field : new String[]{"can_receive_msg", "msg_freed", "show_msg_detail"}) {
            if (body.has(field)) {
                int value = integer(body, field, -1);
                if (value != 0 && value != 1) {
                    throw new Failure(0, "设置值不正确");
                }
                config.addProperty(field, value);
            }
        }
        user.add("notification_config", config);
        return new JsonObject();
    }

    /** the gesture is kept encrypted (as the app stores it) and answered so */
    private JsonObject getPatternLock(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject config = new JsonObject();
        config.addProperty("password", str(user, "gesture_password"));
        config.addProperty("enable", flag(user, "gesture_enable", false));
        return with("config", config);
    }

    private JsonObject setPatternLock(JsonObject body) throws Failure {
        JsonObject user = user(body);
        String password = str(body, "password");
        boolean enable = flag(body, "enable", false);
        if (enable && password.length() < 3) {
            throw new Failure(0, "手势密码至少连接3个点");
        }
        if (!enable && flag(user, "forced_gesture", false)) {
            throw new Failure(0, "企业要求开启手势密码，不能关闭");
        }
        user.addProperty("gesture_password", password.isEmpty() ? "" : encrypt(password));
        user.addProperty("gesture_enable", enable);
        return new JsonObject();
    }

    private JsonObject setAccountProtectStatus(JsonObject body) throws Failure {
        JsonObject user = user(body);
        boolean on = flag(body, "protected", false);
        if (on && str(user, "phone").isEmpty()) {
            throw new Failure(0, "请先绑定手机号");
        }
        if (!on && flag(user, "forced_protected", false)) {
            throw new Failure(0, "企业要求开启账号保护，不能关闭");
        }
        user.addProperty("protected", on);
        for (JsonObject device : devicesOf(user).values()) {
            if (on && flag(device, "online", false)) {
                device.addProperty("often", true); // the devices logged in now stay trusted
            }
        }
        return new JsonObject();
    }

    /** a tab (200100 messages, 200101 often used, 200200 apps, 200300 contacts, 200400 mine) or an app of the tenant */
    private JsonObject setMainPage(JsonObject body) throws Failure {
        JsonObject user = user(body);
        String code = str(body, "page_code");
        if (!code.matches("200100|200101|200200|200300|200400") && app(tenantOf(user), code) == null) {
            throw new Failure(-1, "该应用已不可用，请重新设置首页");
        }
        user.addProperty("page_code", code);
        return new JsonObject();
    }

    private JsonObject unbindPhone(JsonObject body) throws Failure {
        JsonObject user = user(body);
        if (str(user, "phone").isEmpty()) {
            throw new Failure(0, "未绑定手机号");
        }
        if (flag(user, "forced_protected", false)) {
            throw new Failure(0, "企业要求开启账号保护，不能解绑手机号");
        }
        user.addProperty("phone", "");
        user.addProperty("protected", false);
        return new JsonObject();
    }

    /**
     * The FIDO UAF server: regReq, authReq and deregReq answer a UAF request with a fresh challenge
     * (its serverData names it), the way asked for in its policy; deregReq forgets the registration.
     * regResp and authResp take the authenticator's answer to such a request (the FIDO stand-in's
     * format: fcParams naming the challenge, an assertion with keyID and a signature of fcParams):
     * regResp keeps the user's registration of that way on that device (keyID and public key) and
     * hands the accepted response back as uafRequest; authResp checks the signature with it.
     * Answers {"response":{"result":"<json>"}}, the json with statusCode (1200 ok) and uafRequest.
     */
    private JsonObject fido(JsonObject body) throws Failure {
        JsonObject user = user(body);
        String api = str(body, "api");
        JsonObject request = copy(body, "request");
        JsonObject result = new JsonObject();
        JsonObject registrations = copy(user, "fido_registrations");
        String way = str(request, "deviceID") + "/" + str(request, "userverification");
        switch (api) {
            case "regReq":
            case "authReq":
            case "deregReq":
                if (api.equals("deregReq")) {
                    registrations.remove(way);
                    user.add("fido_registrations", registrations);
                }
                String serverData = UUID.randomUUID().toString();
                String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
                        UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                fidoChallenges.put(serverData, challenge + " " + str(user, "wzs_user_id") + "/" + way);
                JsonObject header = new JsonObject();
                header.addProperty("op", api.substring(0, 1).toUpperCase() + api.substring(1, api.length() - 3));
                header.addProperty("appID", getAddress() + "/api/wzs/fido");
                header.addProperty("serverData", serverData);
                JsonObject uaf = with("header", header);
                uaf.addProperty("challenge", challenge);
                uaf.addProperty("username", str(request, "userName"));
                if (request.has("userverification")) {
                    uaf.add("policy", JsonParser.parseString("{\"accepted\":[[{\"userVerification\":"
                            + integer(request, "userverification", 0) + "}]]}"));
                }
                JsonArray uafRequest = new JsonArray();
                uafRequest.add(uaf);
                result.addProperty("statusCode", 1200);
                result.addProperty("uafRequest", uafRequest.toString());
                break;
            case "regResp":
            case "authResp":
                String[] answered = null;
                JsonObject response = null;
                JsonObject assertion = null;
                try {
                    response = JsonParser.parseString(str(request, "uafResponse")).getAsJsonArray().get(0).getAsJsonObject();
                    answered = fidoChallenges.remove(str(copy(response, "header"), "serverData")).split(" ", 2);
                    assertion = response.getAsJsonArray("assertions").get(0).getAsJsonObject();
                } catch (RuntimeException e) {
                    // not a UAF response
                }
                String prefix = str(user, "wzs_user_id") + "/";
                String answeredWay = assertion == null || !answered[1].startsWith(prefix) ? null : answered[1].substring(prefix.length());
                if (answeredWay == null) {
                    result.addProperty("statusCode", 1498);
                    result.addProperty("description", "认证请求无效或已过期");
                } else if (api.equals("authResp") && !registrations.has(answeredWay)) {
                    result.addProperty("statusCode", 1481);
                    result.addProperty("description", "该认证方式未开通");
                } else if (!signed(api.equals("regResp") ? assertion : copy(registrations, answeredWay), assertion,
                        str(response, "fcParams"), answered[0])) {
                    result.addProperty("statusCode", 1490);
                    result.addProperty("description", "认证失败");
                } else if (api.equals("regResp")) {
                    assertion.remove("signature");
                    registrations.add(answeredWay, assertion);
                    user.add("fido_registrations", registrations);
                    result.addProperty("statusCode", 1200);
                    result.addProperty("uafRequest", str(request, "uafResponse"));
                } else {
                    result.addProperty("statusCode", 1200);
                }
                break;
            default:
                throw new Failure(0, "不支持的操作：" + api);
        }
        return with("response", with("result", new JsonPrimitive(result.toString())));
    }

    /** whether the assertion is signed by the registered key (keyID, publicKey) over fcParams naming the challenge */
    private static boolean signed(JsonObject registered, JsonObject assertion, String fcParams, String challenge) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(str(registered, "publicKey")))));
            signature.update(fcParams.getBytes(StandardCharsets.UTF_8));
            JsonObject params = JsonParser.parseString(new String(Base64.getDecoder().decode(fcParams), StandardCharsets.UTF_8)).getAsJsonObject();
            return str(registered, "keyID").equals(str(assertion, "keyID")) && str(params, "challenge").equals(challenge)
                    && signature.verify(Base64.getDecoder().decode(str(assertion, "signature")));
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    // ---- messages, workbench and quick entry ----

    /** field names of URLs the app opens; a value starting with "/" is a path on this server */
    private static final Set<String> URL_FIELDS = Set.of("url", "open_url", "message_url", "app_store_url", "pic_url", "tenant_logo_url");

    /**
     * Server side: an app of the tenant sends a message through the open platform (as an app's own server
     * does): tenant_id, app_code, to[], msg_type, msg_content, optional share_type; it gets an id and the time.
     */
    public synchronized String sendAppMessage(JsonObject message) {
        JsonObject stored = message.deepCopy();
        String id = "msg" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        stored.addProperty("msg_id", id);
        stored.addProperty("msg_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (!stored.has("share_type")) {
            stored.addProperty("share_type", 1);
        }
        stored.add("read_by", new JsonArray());
        if (!data.has("messages")) {
            data.add("messages", new JsonArray());
        }
        data.getAsJsonArray("messages").add(stored);
        return id;
    }

    /**
     * GET /api/sso/open?sn=<sn>, what a tapped push opens: the sn is the id of a message sent (sendAppMessage; the
     * push carries it); a redirect to the message's own page (its url, else its app's open_url), else an error page.
     */
    private synchronized void serveSsoOpen(HttpExchange exchange) throws IOException {
        String sn = queryParameter(exchange.getRequestURI().getRawQuery(), "sn");
        String url = "";
        for (JsonObject message : objects(data, "messages")) {
            if (str(message, "msg_id").equals(sn)) {
                JsonObject content = copy(message, "msg_content");
                List<JsonObject> articles = objects(content, "articles");
                url = articles.isEmpty() ? str(content, "message_url") : str(articles.get(0), "url");
                if (url.isEmpty()) {
                    url = str(app(tenantById(str(message, "tenant_id")), str(message, "app_code")), "open_url");
                }
            }
        }
        System.out.println("[back end] GET /api/sso/open?sn=" + sn + " -> " + (url.isEmpty() ? 404 : 302));
        if (url.isEmpty()) {
            respond(exchange, 404, "text/html;charset=utf-8", html("404", "消息不存在或没有可打开的页面：" + sn));
        } else {
            exchange.getResponseHeaders().set("Location", absolute(url));
            respond(exchange, 302, null, new byte[0]);
        }
    }

    /** a path on this server made a full URL; other values as they are */
    private String absolute(String url) {
        return url.startsWith("/") ? getAddress() + url : url;
    }

    /** a copy with the URLs to open made full */
    private JsonElement withAddress(JsonElement element) {
        JsonElement copy = element.deepCopy();
        if (copy.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : copy.getAsJsonArray()) {
                array.add(withAddress(item));
            }
            return array;
        }
        if (copy.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : copy.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                object.add(entry.getKey(), URL_FIELDS.contains(entry.getKey()) && value.isJsonPrimitive()
                        ? new JsonPrimitive(absolute(value.getAsString())) : withAddress(value));
            }
            return object;
        }
        return copy;
    }

    private JsonObject appOf(JsonObject user, String appCode) throws Failure {
        JsonObject app = app(tenantOf(user), appCode);
        if (app == null) {
            throw new Failure(0, "应用不存在");
        }
        return app;
    }

    /** a message as the app's message stream shows it */
    private JsonObject messageEntry(JsonObject message) {
        JsonObject entry = new JsonObject();
        for (String field : new String[]{"msg_id", "msg_time", "msg_type", "share_type"}) {
            entry.add(field, message.get(field));
        }
        entry.add("msg_content", withAddress(copy(message, "msg_content")));
        return entry;
    }

    /** the user's message of this id (not deleted), or null */
    private JsonObject messageOf(JsonObject user, String msgId) {
        for (List<JsonObject> messages : messagesByApp(user).values()) {
            for (JsonObject message : messages) {
                if (str(message, "msg_id").equals(msgId)) {
                    return message;
                }
            }
        }
        return null;
    }

    private static void addOnce(JsonObject object, String name, String value) {
        if (!object.has(name) || !object.get(name).isJsonArray()) {
            object.add(name, new JsonArray());
        }
        if (!contains(object, name, value)) {
            object.getAsJsonArray(name).add(value);
        }
    }

    /**
     * A page of an app's messages, oldest first; reading them marks them read. No query_id: the newest
     * query_count; query_direct 0: the query_count before query_id; 1: those after it (query_count -1: all).
     */
    private JsonObject getMessageDetail(JsonObject body) throws Failure {
        JsonObject user = user(body);
        appOf(user, str(body, "app_code"));
        List<JsonObject> messages = messagesByApp(user).getOrDefault(str(body, "app_code"), new ArrayList<>());
        int count = integer(body, "query_count", 10);
        String queryId = str(body, "query_id");
        int from = 0;
        int to = messages.size();
        if (!queryId.isEmpty()) {
            int at = -1;
            for (int i = 0; i < messages.size(); i++) {
                if (str(messages.get(i), "msg_id").equals(queryId)) {
                    at = i;
                }
            }
            if (at < 0) {
                to = 0;
            } else if (integer(body, "query_direct", 1) == 0) {
                to = at;
            } else {
                from = at + 1;
                if (count >= 0) {
                    to = Math.min(to, from + count);
                }
            }
        }
        if (count >= 0 && (queryId.isEmpty() || integer(body, "query_direct", 1) == 0)) {
            from = Math.max(from, to - count);
        }
        JsonArray list = new JsonArray();
        for (JsonObject message : messages.subList(from, Math.max(from, to))) {
            addOnce(message, "read_by", str(user, "wzs_user_id"));
            list.add(messageEntry(message));
        }
        return with("message_list", list);
    }

    private JsonObject getSingleMessageDetail(JsonObject body) throws Failure {
        JsonObject message = messageOf(user(body), str(body, "msg_id"));
        if (message == null) {
            throw new Failure(0, "消息不存在或已删除");
        }
        return with("detail", messageEntry(message));
    }

    /** deletes one message of an app's stream for this user */
    private JsonObject deleteMessageDetail(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject message = messageOf(user, str(body, "msg_id"));
        if (message == null || !str(message, "app_code").equals(str(body, "app_code"))) {
            throw new Failure(0, "消息不存在或已删除");
        }
        addOnce(message, "deleted_by", str(user, "wzs_user_id"));
        return new JsonObject();
    }

    /** removes an app's row from the user's message list: its messages so far are deleted for the user */
    private JsonObject removeMessage(JsonObject body) throws Failure {
        JsonObject user = user(body);
        appOf(user, str(body, "app_code"));
        for (JsonObject message : messagesByApp(user).getOrDefault(str(body, "app_code"), new ArrayList<>())) {
            addOnce(message, "deleted_by", str(user, "wzs_user_id"));
        }
        return new JsonObject();
    }

    /** the app's bottom menu (data file: the app's custom_menu, children under _child) */
    private JsonObject getCustomMenu(JsonObject body) throws Failure {
        JsonObject app = appOf(user(body), str(body, "app_code"));
        JsonElement menu = app.get("custom_menu");
        return with("list", menu == null ? new JsonArray() : withAddress(menu));
    }

    /** the user's settings for an app (data file: the user's app_config, by app code); do-not-disturb off by default */
    private JsonObject getAppConfig(JsonObject body) throws Failure {
        JsonObject user = user(body);
        appOf(user, str(body, "app_code"));
        JsonObject config = new JsonObject();
        config.addProperty("is_avoid_disturbing", integer(copy(copy(user, "app_config"), str(body, "app_code")), "is_avoid_disturbing", 0));
        return with("config", config);
    }

    private JsonObject setAppConfig(JsonObject body) throws Failure {
        JsonObject user = user(body);
        appOf(user, str(body, "app_code"));
        int avoidDisturbing = integer(copy(body, "config"), "is_avoid_disturbing", -1);
        if (avoidDisturbing != 0 && avoidDisturbing != 1) {
            throw new Failure(0, "设置项无效");
        }
        if (!user.has("app_config")) {
            user.add("app_config", new JsonObject());
        }
        JsonObject settings = user.getAsJsonObject("app_config");
        if (!settings.has(str(body, "app_code"))) {
            settings.add(str(body, "app_code"), new JsonObject());
        }
        settings.getAsJsonObject(str(body, "app_code")).addProperty("is_avoid_disturbing", avoidDisturbing);
        return new JsonObject();
    }

    /** a module as the often-used lists show it */
    private JsonObject moduleItem(JsonObject app, JsonObject module) {
        JsonObject item = new JsonObject();
        item.addProperty("id", str(module, "id"));
        item.addProperty("app_code", str(app, "app_code"));
        item.addProperty("module_name", str(module, "module_name"));
        item.addProperty("icon_url", str(module, "icon_url"));
        item.addProperty("open_url", absolute(str(module, "open_url")));
        return item;
    }

    /** every app of the tenant with its modules */
    private JsonObject getAllOftenUsed(JsonObject body) throws Failure {
        JsonArray apps = new JsonArray();
        for (JsonObject app : objects(tenantOf(user(body)), "apps")) {
            JsonArray modules = new JsonArray();
            for (JsonObject module : objects(app, "modules")) {
                modules.add(moduleItem(app, module));
            }
            JsonObject item = new JsonObject();
            item.addProperty("app_code", str(app, "app_code"));
            item.addProperty("app_name", str(app, "app_name"));
            item.add("modules", modules);
            apps.add(item);
        }
        return with("apps", apps);
    }

    /** the user's often-used modules, in the user's order */
    private JsonObject getMyOftenUsed(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonArray modules = new JsonArray();
        for (JsonElement id : user.has("often_used") ? user.getAsJsonArray("often_used") : new JsonArray()) {
            for (JsonObject app : objects(tenantOf(user), "apps")) {
                for (JsonObject module : objects(app, "modules")) {
                    if (str(module, "id").equals(id.getAsString())) {
                        modules.add(moduleItem(app, module));
                    }
                }
            }
        }
        return with("modules", modules);
    }

    /** saves the user's often-used modules (ids, in order); each must be a module of the tenant */
    private JsonObject setMyOftenUsed(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonArray ids = new JsonArray();
        for (JsonElement id : body.has("modules") && body.get("modules").isJsonArray() ? body.getAsJsonArray("modules") : new JsonArray()) {
            boolean known = false;
            for (JsonObject app : objects(tenantOf(user), "apps")) {
                for (JsonObject module : objects(app, "modules")) {
                    known |= str(module, "id").equals(id.getAsString());
                }
            }
            if (!known) {
                throw new Failure(0, "应用模块不存在");
            }
            ids.add(id.getAsString());
        }
        user.add("often_used", ids);
        return new JsonObject();
    }

    // ---- log-in area: its images, QR code log-in ----

    /** GET /images/<name>.png: a plain placeholder picture (one solid colour) for each name */
    private void serveImage(HttpExchange exchange) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = exchange.getRequestURI().getPath().hashCode() & 0x7f7f7f | 0x404040;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        respond(exchange, 200, "image/png", png.toByteArray());
    }

    /**
     * Another system shows a QR code with the address .../api/wzs/qrcode-login?uuid=<its session>&title=<its name>;
     * the signed-in user who posts to it logs that session in (kept in qrcode_logins).
     */
    private JsonObject qrcodeLogin(JsonObject body) throws Failure {
        JsonObject user = user(body);
        if (str(body, "uuid").isEmpty()) {
            throw new Failure(0, "二维码已失效，请刷新后重新扫描");
        }
        JsonObject login = new JsonObject();
        login.addProperty("uuid", str(body, "uuid"));
        login.addProperty("title", str(body, "title"));
        login.addProperty("wzs_user_id", str(user, "wzs_user_id"));
        return store("qrcode_logins", login);
    }

    // ---- search, voice search, collections, feedback and the pages of the web-app area ----

    /** the enabled people of the user's tenant whose name, account or phone contains the keyword (ignoring case) */
    private List<JsonObject> peopleMatching(JsonObject user, String keyword) {
        List<JsonObject> found = new ArrayList<>();
        String key = keyword.trim().toLowerCase();
        for (JsonObject other : objects(data, "users")) {
            if (str(other, "tenant_id").equals(str(user, "tenant_id")) && flag(other, "enabled", true) && !key.isEmpty()
                    && (str(other, "name").toLowerCase().contains(key) || str(other, "erp_user_code").toLowerCase().contains(key)
                    || str(other, "phone").contains(key))) {
                found.add(other);
            }
        }
        return found;
    }

    /** a person as the search results show one: the contact fields, the department names, the user id */
    private JsonObject searchRecord(JsonObject user) {
        JsonObject record = contact(user);
        List<String> depts = new ArrayList<>();
        for (JsonElement dept : record.getAsJsonArray("belong_dept")) {
            depts.add(str(dept.getAsJsonObject(), "dept_name"));
        }
        record.addProperty("dept", String.join("、", depts));
        record.addProperty("org_user_id", str(user, "id"));
        return record;
    }

    /** a group of results: the first `limit` of all, with the count of all */
    private static JsonObject resultGroup(JsonObject group, String listName, List<JsonObject> all, int limit) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < all.size() && i < limit; i++) {
            list.add(all.get(i));
        }
        group.addProperty("total_count", all.size());
        group.add(listName, list);
        return group;
    }

    /** contacts of the user's tenant, one group; 5 of them, or all when the body names the group */
    private JsonObject searchContact(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject tenant = tenantOf(user);
        String groupId = str(body, "group_id");
        JsonArray groups = new JsonArray();
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject other : peopleMatching(user, str(body, "keyword"))) {
            records.add(searchRecord(other));
        }
        if (!records.isEmpty() && (groupId.isEmpty() || groupId.equals(str(tenant, "tenant_id")))) {
            JsonObject group = new JsonObject();
            group.addProperty("group_id", str(tenant, "tenant_id"));
            group.addProperty("group_name", str(tenant, "tenant_name"));
            group.addProperty("org_id", str(tenant, "org_id"));
            groups.add(resultGroup(group, "contacts", records, groupId.isEmpty() ? 5 : Integer.MAX_VALUE));
        }
        return with("group", groups);
    }

    /**
     * What was said: the people of the tenant named in it (fenci items of type PER, and one contact group),
     * and the apps named in it by app or module name (one group per app, its modules as records).
     */
    private JsonObject voiceSearch(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject tenant = tenantOf(user);
        String said = str(body, "keyword");
        String groupId = str(body, "group_id");
        int limit = groupId.isEmpty() ? 5 : Integer.MAX_VALUE;
        JsonArray items = new JsonArray();
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject other : objects(data, "users")) {
            if (str(other, "tenant_id").equals(str(user, "tenant_id")) && flag(other, "enabled", true)
                    && !str(other, "name").isEmpty() && said.contains(str(other, "name"))) {
                JsonObject item = new JsonObject();
                item.addProperty("item", str(other, "name"));
                item.addProperty("ne", "PER");
                items.add(item);
                people.add(searchRecord(other));
            }
        }
        JsonArray contacts = new JsonArray();
        if (!people.isEmpty() && (groupId.isEmpty() || groupId.equals(str(tenant, "tenant_id")))) {
            JsonObject group = new JsonObject();
            group.addProperty("group_id", str(tenant, "tenant_id"));
            group.addProperty("group_name", str(tenant, "tenant_name"));
            group.addProperty("org_id", str(tenant, "org_id"));
            contacts.add(resultGroup(group, "records", people, limit));
        }
        JsonArray apps = new JsonArray();
        for (JsonObject app : objects(tenant, "apps")) {
            List<JsonObject> records = new ArrayList<>();
            boolean named = said.contains(str(app, "app_name"));
            for (JsonObject module : objects(app, "modules")) {
                if (named || said.contains(str(module, "module_name"))) {
                    JsonObject record = new JsonObject();
                    record.addProperty("title", str(module, "module_name"));
                    record.addProperty("description", str(app, "app_description"));
                    record.addProperty("open_url", absolute(str(module, "open_url")));
                    record.addProperty("icon", str(module, "icon_url"));
                    records.add(record);
                }
            }
            if (!records.isEmpty() && (groupId.isEmpty() || groupId.equals(str(app, "app_code")))) {
                JsonObject group = new JsonObject();
                group.addProperty("group_id", str(app, "app_code"));
                group.addProperty("group_name", str(app, "app_name"));
                for (String field : new String[]{"app_code", "app_name", "app_type", "share_type", "app_secret"}) {
                    if (app.has(field)) {
                        group.add(field, app.get(field));
                    }
                }
                group.addProperty("app_logo_url", str(app, "app_icon_url"));
                if (app.has("native")) {
                    group.add("native", app.get("native"));
                }
                apps.add(resultGroup(group, "records", records, limit));
            }
        }
        JsonObject result = with("fenci", with("items", items));
        result.add("contacts", contacts);
        result.add("apps", apps);
        return result;
    }

    /** the user's collections, newest first: those older than collect_id (0: from the newest), matching the keyword, page_size of them */
    private JsonObject getCollections(JsonObject body) throws Failure {
        JsonObject user = user(body);
        int before = integer(body, "collect_id", 0);
        int pageSize = integer(body, "page_size", 20);
        String keyword = str(body, "keyword").trim().toLowerCase();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject collect : objects(data, "collections")) {
            if (str(collect, "wzs_user_id").equals(str(user, "wzs_user_id")) && (before <= 0 || integer(collect, "collect_id", 0) < before)
                    && (keyword.isEmpty() || str(collect, "keyword").toLowerCase().contains(keyword))) {
                mine.add(collect);
            }
        }
        mine.sort((a, b) -> integer(b, "collect_id", 0) - integer(a, "collect_id", 0));
        JsonArray list = new JsonArray();
        for (JsonObject collect : mine.subList(0, Math.min(pageSize, mine.size()))) {
            JsonObject item = collect.deepCopy();
            item.remove("wzs_user_id");
            JsonObject content = copy(collect, "content");
            content.addProperty("open_url", absolute(str(content, "open_url")));
            item.addProperty("content", content.toString());
            list.add(item);
        }
        return with("list", list);
    }

    private JsonObject saveCollection(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject collect = copy(body, "collect");
        JsonObject content = copy(collect, "content");
        if (str(content, "open_url").isEmpty()) {
            throw new Failure(0, "收藏内容不完整");
        }
        int id = 0;
        for (JsonObject other : objects(data, "collections")) {
            id = Math.max(id, integer(other, "collect_id", 0));
        }
        collect.addProperty("collect_id", id + 1);
        collect.addProperty("wzs_user_id", str(user, "wzs_user_id"));
        collect.addProperty("keyword", str(content, "title") + " " + str(collect, "source"));
        collect.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (!data.has("collections")) {
            data.add("collections", new JsonArray());
        }
        data.getAsJsonArray("collections").add(collect);
        return with("collect_id", new JsonPrimitive(id + 1));
    }

    private JsonObject deleteCollections(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonElement ids = body.get("collect_ids");
        if (data.has("collections") && ids != null && ids.isJsonArray()) {
            for (Iterator<JsonElement> it = data.getAsJsonArray("collections").iterator(); it.hasNext(); ) {
                JsonObject collect = it.next().getAsJsonObject();
                if (str(collect, "wzs_user_id").equals(str(user, "wzs_user_id")) && ids.getAsJsonArray().contains(collect.get("collect_id"))) {
                    it.remove();
                }
            }
        }
        return new JsonObject();
    }

    /** the reads and praises of an article (data: dcyjy_articles, its url to {read_num, praised_by}) */
    private JsonObject article(String url) {
        if (!data.has("dcyjy_articles")) {
            data.add("dcyjy_articles", new JsonObject());
        }
        JsonObject articles = data.getAsJsonObject("dcyjy_articles");
        if (!articles.has(url)) {
            JsonObject article = new JsonObject();
            article.addProperty("read_num", 0);
            article.add("praised_by", new JsonArray());
            articles.add(url, article);
        }
        return articles.getAsJsonObject(url);
    }

    /** an article opened: one read more; its reads, its praises and whether the user praised it */
    private JsonObject getDcyjyArticleTj(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject article = article(str(body, "url"));
        article.addProperty("read_num", integer(article, "read_num", 0) + 1);
        JsonArray praisedBy = article.getAsJsonArray("praised_by");
        JsonObject info = new JsonObject();
        info.addProperty("read_num", integer(article, "read_num", 0));
        info.addProperty("praise_num", praisedBy.size());
        info.addProperty("is_praise", praisedBy.contains(new JsonPrimitive(str(user, "wzs_user_id"))) ? 1 : 0);
        return with("info", info);
    }

    /** operate 1 praises the article, 0 takes the user's praise back */
    private JsonObject dcyjyPraise(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonArray praisedBy = article(str(body, "url")).getAsJsonArray("praised_by");
        JsonPrimitive me = new JsonPrimitive(str(user, "wzs_user_id"));
        praisedBy.remove(me);
        if (integer(body, "operate", 0) == 1) {
            praisedBy.add(me);
        }
        return new JsonObject();
    }

    /** the users who praised the article at url */
    public synchronized List<String> praisesOf(String url) {
        List<String> users = new ArrayList<>();
        for (JsonElement user : article(url).getAsJsonArray("praised_by")) {
            users.add(user.getAsString());
        }
        return users;
    }

    /** the collections kept, of every user */
    public synchronized List<JsonObject> collections() {
        return objects(data, "collections");
    }

    /** a feedback of the user: its text and the addresses of its pictures */
    private JsonObject feedback(JsonObject body) throws Failure {
        JsonObject user = user(body);
        JsonObject feedback = copy(body, "feedback");
        if (str(feedback, "description").trim().isEmpty()) {
            throw new Failure(0, "请输入反馈内容");
        }
        feedback.addProperty("wzs_user_id", str(user, "wzs_user_id"));
        feedback.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return store("feedback", feedback);
    }

    /** the feedback received, oldest first (from the app and from the feedback page) */
    public synchronized List<JsonObject> feedbackReceived() {
        return objects(data, "feedback");
    }

    /** a page of this server: its title and body */
    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * GET of the pages the app opens on this server (data file: pages, path to {title, body}) and of the
     * files it downloads (files, path to text); a POST of the feedback page's form is kept as a feedback.
     */
    private synchronized void servePage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject page = copy(copy(data, "pages"), path);
        JsonObject files = copy(data, "files");
        byte[] bytes;
        String type;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/feedback/feedback/feedback")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String description = queryParameter(form, "description");
            JsonObject feedback = new JsonObject();
            feedback.addProperty("description", description == null ? "" : description);
            feedback.add("pics", new JsonArray());
            feedback.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            if (description != null && !description.trim().isEmpty()) {
                store("feedback", feedback);
            }
            page = copy(copy(data, "pages"), "/feedback/feedback/done");
        }
        if (files.has(path)) {
            bytes = str(files, path).getBytes(StandardCharsets.UTF_8);
            type = "text/plain;charset=utf-8";
            exchange.getResponseHeaders().set("Content-Disposition", "attachment");
        } else {
            if (page.size() == 0) {
                status = 404;
                page = with("title", new JsonPrimitive("404"));
                page.addProperty("body", "页面不存在：" + path);
            }
            bytes = html(str(page, "title"), str(page, "body"));
            type = "text/html;charset=utf-8";
        }
        System.out.println("[back end] " + exchange.getRequestMethod() + " " + path + " -> " + status);
        respond(exchange, status, type, bytes);
    }
}
