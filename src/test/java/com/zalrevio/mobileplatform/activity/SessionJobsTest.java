/*
 * Robolectric tests of a logged-in session, run against the shared test back end. They cover deep
 * links and the splash promo after a restart, switching and adding accounts, and logging out. They
 * also cover the server ending a session, the tenant's idle limit, gray functions, push
 * registration and tapped notifications. restart relaunches the app through splash and guide.
 * pushedNotice, tapNotification and shownPage chain together: the back end sends a notice, its
 * push is tapped, and the page that opens is fetched. Tests that change back-end data restore it
 * in finally.
 */
package com.zalrevio.mobileplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.DeviceUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.gray.GrayUtil;
import com.zalrevio.mobileplatform.im.activity.ConversationActivity;
import com.zalrevio.mobileplatform.mine.activity.SettingActivity;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The session jobs: a deep link and the splash promo opened after the automatic log-in, switching and
 * adding accounts, logging out from the settings, the server's word on the session (user info, tenant
 * config) and its feature flags; the push token and tapped push notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @BeforeClass
    public static void startServer() {
        // Shared by every test; a test that changes stored data puts it back before it ends.
        AppTestSupport.startServer();
    }

    /** the app started again (a new process) with the user logged in before: splash, guide, then where it leads */
    private static Activity restart(Intent intent) {
        // The launch must land on the splash screen, which hands over to the guide before the
        // destination opens.
        assertTrue(AppTestSupport.launch(intent) instanceof SplashActivity);
        assertTrue(AppTestSupport.next() instanceof GuideActivity);
        return AppTestSupport.next();
    }

    @Test
    public void deepLinkOpensItsPageAfterTheAutomaticLogIn() {
        AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        // A page served by the test back end.
        String page = AppTestSupport.server().getAddress() + "/wzshelp/news.html";

        // The target page travels encoded as the url parameter of the app's link scheme.
        Activity main = restart(new Intent(Intent.ACTION_VIEW, Uri.parse("weizhushou://app/h5/link?url=" + Uri.encode(page))));
        assertTrue(main instanceof MainActivity);
        // The main screen opens first and the page after it, so the link is followed only after
        // the automatic log-in.
        Activity web = AppTestSupport.next();

        assertTrue(web instanceof WebAppActivity);
        assertEquals(page, web.getIntent().getStringExtra("url"));
    }

    @Test
    public void splashPromosDetailOpensItsPage() {
        AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.run(2000); // the main screen fetched the launch config and its picture

        Activity splash = AppTestSupport.launch();
        // The detail link shows only because the earlier run fetched the launch config and its
        // picture.
        assertTrue(AppTestSupport.texts(splash).contains("查看详情"));
        AppTestSupport.click(splash.findViewById(R.id.show_detail));
        assertTrue(AppTestSupport.next() instanceof GuideActivity);
        assertTrue(AppTestSupport.next() instanceof MainActivity);
        // The promo page opens after the main screen, in the same way as a deep link.
        Activity web = AppTestSupport.next();

        assertTrue(web instanceof WebAppActivity);
        assertEquals(AppTestSupport.server().getAddress() + "/wzshelp/promo.html", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void addedAccountIsSwitchedToAndBack() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.clickText(main.getWindow().getDecorView(), "切换账号");
        Activity accounts = AppTestSupport.next();
        AppTestSupport.run(500);
        RecyclerView grid = accounts.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount()); // 张三 and the add tile
        // Index 1 is the add tile, which leads to the account log-in.
        AppTestSupport.click(grid.getChildAt(1).findViewById(R.id.avatarView));
        Activity login = AppTestSupport.next();
        assertTrue(login instanceof AccountLoginActivity);
        main = AppTestSupport.submitLogIn(login, AppTestSupport.TENANT, "wangwu", "123456");
        assertTrue(main instanceof MainActivity);
        assertTrue(AppTestSupport.texts(main).contains("王五"));

        AppTestSupport.clickText(main.getWindow().getDecorView(), "切换账号");
        accounts = AppTestSupport.next();
        AppTestSupport.run(500);
        grid = accounts.findViewById(R.id.recyclerView);
        assertTrue(AppTestSupport.texts(grid).containsAll(List.of("张三", "王五", "当前使用")));
        // The tile order is not fixed, so the first user's tile is found from which name comes
        // first in the grid's texts.
        AppTestSupport.click(grid.getChildAt(AppTestSupport.texts(grid).indexOf("张三") < AppTestSupport.texts(grid).indexOf("王五") ? 0 : 1)
                .findViewById(R.id.avatarView));
        main = AppTestSupport.next();

        assertTrue(main instanceof MainActivity);
        assertTrue(AppTestSupport.texts(main).contains("张三"));
        String device = DeviceUtil.getDeviceIdWithMD5();
        // Switching back took the second account's device offline and put the first one's online.
        assertFalse(AppTestSupport.server().deviceOf("w1003", device).get("online").getAsBoolean());
        assertTrue(AppTestSupport.server().deviceOf("w1001", device).get("online").getAsBoolean());
    }

    @Test
    public void logOutFromTheSettingsEndsTheSession() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.clickText(main.getWindow().getDecorView(), "设置");
        Activity settings = AppTestSupport.next();
        assertTrue(settings instanceof SettingActivity);
        AppTestSupport.clickText(settings.getWindow().getDecorView(), "退出登录");
        // Asks for confirmation before anything is done.
        assertEquals("确定退出当前账号吗？", AppTestSupport.message());
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));

        assertTrue(AppTestSupport.next() instanceof AccountLoginActivity);
        AppTestSupport.run(500);
        // The back end now marks this device offline for the user.
        assertFalse(AppTestSupport.server().deviceOf("w1001", DeviceUtil.getDeviceIdWithMD5()).get("online").getAsBoolean());
        // A new start now leads to the log-in screen instead of the main screen.
        assertTrue(restart(AppTestSupport.launch().getIntent()) instanceof AccountLoginActivity);
    }

    @Test
    public void sessionThatTheServerNoLongerKnowsEndsInALogOut() {
        AppTestSupport.logIn("north", "wangwu", "123456");
        // Disabling the user on the back end makes the app's next user-info request fail.
        AppTestSupport.stored("users", "wzs_user_id", "w2001").addProperty("enabled", false);
        try {
            assertTrue(restart(AppTestSupport.launch().getIntent()) instanceof MainActivity);
            AppTestSupport.run(1500); // the main screen asks for the user's info
            // The app turns that failure into a log-out with this message.
            assertEquals("账号已停用，请重新登录", AppTestSupport.message());
            AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));

            assertTrue(AppTestSupport.next() instanceof AccountLoginActivity);
        } finally {
            // Re-enabled in finally so that other tests can still log in as this user.
            AppTestSupport.stored("users", "wzs_user_id", "w2001").addProperty("enabled", true);
        }
    }

    @Test
    public void tenantsLogInStateValidityEndsAnIdleSession() {
        AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        // Sets the demo tenant's validity to 1; the restart below lets the app fetch and keep that
        // config.
        AppTestSupport.stored("tenants", "tenant_code", "demo").getAsJsonObject("config").addProperty("login_state_validity", 1);
        Intent launcher = AppTestSupport.current().getPackageManager().getLaunchIntentForPackage(AppTestSupport.current().getPackageName());
        assertTrue(restart(launcher) instanceof MainActivity); // which fetches the tenant's config
        AppTestSupport.run(1000);

        // Last use set 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms ago, which a validity of 1 no
        // longer covers.
        SpfUtil.setValue("lastUseWzsTime", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        try {
            assertTrue(restart(launcher) instanceof AccountLoginActivity);
        } finally {
            // Set back to 14 so that other tests are not logged out.
            AppTestSupport.stored("tenants", "tenant_code", "demo").getAsJsonObject("config").addProperty("login_state_validity", 14);
        }
    }

    @Test
    public void grayFunctionsHideTheirRowsOfTheMineTab() {
        JsonArray gray = AppTestSupport.stored("tenants", "tenant_code", "north").getAsJsonArray("gray_functions");
        // The two flags for the service row and the recommend row.
        gray.add("HIDE-SERVICE");
        gray.add("HIDE-RECOMMEND-APP");
        try {
            AppTestSupport.logIn("north", "wangwu", "123456");
            // the tab builds its rows from the gray functions the app kept from the server's last answer,
            // which may come after the first build: the next start shows them
            assertTrue(AppTestSupport.runUntil(() -> GrayUtil.hasGray("HIDE-SERVICE")));
            Activity main = restart(AppTestSupport.current().getPackageManager().getLaunchIntentForPackage(AppTestSupport.current().getPackageName()));
            assertTrue(main instanceof MainActivity);
            AppTestSupport.run(1000);

            List<String> texts = AppTestSupport.texts(main);
            // The other rows still show.
            assertTrue(texts.containsAll(List.of("收藏", "帮助与反馈", "设置")));
            assertFalse(texts.contains("在线客服"));
            assertFalse(texts.contains("推荐给朋友"));
        } finally {
            // Removed in finally so that other tests of this tenant see no gray functions.
            gray.remove(new JsonPrimitive("HIDE-SERVICE"));
            gray.remove(new JsonPrimitive("HIDE-RECOMMEND-APP"));
        }
    }

    /** the user taps a pushed notification (tap: its push service's delivery): the main screen comes to the front and opens the screen returned */
    private static Activity tapNotification(Runnable tap) {
        // The tap goes through the push client's own click delivery.
        tap.run();
        AppTestSupport.run(1000);
        Activity opened = AppTestSupport.next();
        // The main screen's start is recorded as well, which brings it to the front beneath the
        // opened screen.
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        return opened;
    }

    private static Activity tapXiaomiNotification(String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        // MiPushClient's click path, given a message with the given content.
        return tapNotification(() -> MiPushClient.deliverClick(RuntimeEnvironment.getApplication(), message));
    }

    /** a notice sent to zhangsan (by its app's server) that a push tells of: the sn the push carries */
    private static String pushedNotice() {
        // Returns the sn the back end assigns; the article's url is a file on the test back end.
        return AppTestSupport.server().sendAppMessage(JsonParser.parseString("{\"tenant_id\":\"t1001\",\"app_code\":\"10004\",\"to\":[\"w1001\"],"
                + "\"msg_type\":\"news\",\"msg_content\":{\"articles\":[{\"title\":\"放假安排\",\"url\":\"/files/holiday.txt\"}]}}").getAsJsonObject());
    }

    /** what the web view of the screen shows: the page it loads, got from the back end as a browser does (redirects followed) */
    private static String shownPage(Activity web) throws IOException {
        // Robolectric does not render pages, so the last loaded URL is fetched directly.
        String url = shadowOf(AppTestSupport.find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        try (InputStream page = new URL(url).openStream()) {
            return new String(page.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pushTokenIsRegisteredAndATappedNotificationOpensItsPage() throws IOException {
        AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.run(1000);
        JsonObject device = AppTestSupport.server().deviceOf("w1001", DeviceUtil.getDeviceIdWithMD5());
        // A registration id exists, and it is the token the back end stored for this device.
        assertFalse(DeviceUtil.getPushRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
        assertEquals(DeviceUtil.getPushRegistrationId(RuntimeEnvironment.getApplication()), device.get("device_token").getAsString());
        // The device is registered on the XM channel.
        assertEquals(Constants.PUSH_CHANNEL.XM.value(), device.get("push_channel").getAsInt());

        // The push carries only the sn; the app resolves it to the notice page.
        Activity web = tapXiaomiNotification("{\"sn\":\"" + pushedNotice() + "\"}");

        assertTrue(web instanceof WebAppActivity);
        // The page shown is the file the notice points at.
        assertTrue(shownPage(web).contains("5月1日至5月5日放假调休"));
    }

    @Test
    public void tappedImNotificationOpensItsConversation() {
        AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.run(1000);

        Activity conversation = tapXiaomiNotification("{\"f\":\"im1002\",\"t\":\"im1001\"}");

        assertTrue(conversation instanceof ConversationActivity);
        // The f field names the conversation that opens.
        assertEquals("im1002", conversation.getIntent().getStringExtra("sessionId"));
    }

    @Test
    public void huaweiOppoAndVivoPhonesRegisterWithTheirOwnPushChannel() throws IOException {
        AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        Intent launcher = AppTestSupport.current().getPackageManager().getLaunchIntentForPackage(AppTestSupport.current().getPackageName());
        String[] makers = {"HUAWEI", "OPPO", "vivo"};
        Constants.PUSH_CHANNEL[] channels = {Constants.PUSH_CHANNEL.HW, Constants.PUSH_CHANNEL.OPPO, Constants.PUSH_CHANNEL.VIVO};
        // Each manufacturer's token is kept in preferences under its own key.
        String[] tokens = {DeviceUtil.HW_REGISTRATION_ID, DeviceUtil.OPPO_REGISTRATION_ID, DeviceUtil.VIVO_REGISTRATION_ID};
        for (int i = 0; i < makers.length; i++) {
            // The manufacturer is set before each restart, and the back end's channel is checked
            // against it after the start.
            ShadowBuild.setManufacturer(makers[i]);
            assertTrue(restart(launcher) instanceof MainActivity);
            AppTestSupport.run(1000);

            JsonObject device = AppTestSupport.server().deviceOf("w1001", DeviceUtil.getDeviceIdWithMD5());
            assertEquals(channels[i].value(), device.get("push_channel").getAsInt());
            // The token the app saved for this channel must match the one the back end holds.
            String token = (String) SpfUtil.getValue(tokens[i], "");
            assertFalse(token.isEmpty());
            assertEquals(token, device.get("device_token").getAsString());
        }

        String sn = pushedNotice();
        // The loop ended on the vivo manufacturer, so the tap goes through PushClient with the sn
        // as its payload.
        Activity web = tapNotification(() -> PushClient.deliverClick(RuntimeEnvironment.getApplication(),
                new UPSNotificationMessage(Map.of("sn", sn))));

        assertTrue(shownPage(web).contains("5月1日至5月5日放假调休"));
    }
}
