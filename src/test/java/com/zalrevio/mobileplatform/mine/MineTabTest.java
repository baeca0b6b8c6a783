/*
 * Drives the logged-in app under Robolectric through the profile tab. It covers the profile rows,
 * editing name, sex and avatar, the settings screen and the screens it opens, developer mode,
 * upgrade prompts, notification and home-page settings, language switching and a promotion prompt.
 * Each test logs in through AppTestSupport against a test server that is started once per class,
 * then checks both what the screens show and what the server's JSON data recorded. Tests that
 * change that data restore it in a finally block, because the data outlives each test while
 * AppTestSupport.close runs after every one. Tests that check activity starts read Robolectric's
 * started-activity queue through started, which consumes one intent per call.
 */
package com.zalrevio.mobileplatform.mine;

import static com.zalrevio.test.AppTestSupport.click;
import static com.zalrevio.test.AppTestSupport.message;
import static com.zalrevio.test.AppTestSupport.next;
import static com.zalrevio.test.AppTestSupport.run;
import static com.zalrevio.test.AppTestSupport.server;
import static com.zalrevio.test.AppTestSupport.clickText;
import static com.zalrevio.test.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zalrevio.mobileplatform.activity.MainActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.zalrevio.common.util.SpfUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalrevio.mobileplatform.mine.activity.AboutMeInfoEditActivity;
import com.zalrevio.mobileplatform.mine.activity.DevelopActivity;
import com.zalrevio.mobileplatform.mine.activity.DimensionalCodeActivity;
import com.zalrevio.mobileplatform.mine.activity.MainPageSettingActivity;
import com.zalrevio.mobileplatform.mine.activity.MultiLangActivity;
import com.zalrevio.mobileplatform.mine.activity.NewMsgNoticeActivity;
import com.zalrevio.mobileplatform.mine.activity.SwitchAccountActivity;
import com.zalrevio.mobileplatform.mine.activity.EditPersonImageActivity;
import com.zalrevio.mobileplatform.mine.activity.SettingActivity;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import java.util.Arrays;

/**
 * The mine tab, editing the profile and the settings hub with its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * The server starts once for the whole class, so any change a test makes to its data is seen
     * by later tests unless that test puts it back.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    @After
    public void closeApp() {
        AppTestSupport.close();
    }

    /** logs in by account and shows the 我的 tab; returns its page */
    static View mineTab(String tenant, String account) {
        return mineTab(AppTestSupport.logIn(tenant, account, AppTestSupport.PASSWORD));
    }

    /** shows the 我的 tab of the main screen; returns its page */
    static View mineTab(Activity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        // Gives the pager time to attach the fourth page's fragment before the fragment manager is
        // searched for it.
        run(300);
        // The search uses the fragment manager rather than the pager's adapter, and returns the
        // first AboutMineV3Fragment's root view.
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AboutMineV3Fragment) {
                return fragment.getView();
            }
        }
        // Reached only when no attached fragment is an AboutMineV3Fragment, for example when the
        // pager never showed that page.
        throw new AssertionError("no mine tab");
    }

    /**
     * Scans the server's users array for a matching wzs_user_id and returns that live JsonObject.
     * Tests can therefore read what the app saved, and change or restore the record in place. An
     * unknown id fails with the id as the message.
     */
    static JsonObject user(String wzsUserId) {
        for (com.google.gson.JsonElement user : server().data().getAsJsonArray("users")) {
            if (wzsUserId.equals(user.getAsJsonObject().get("wzs_user_id").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError(wzsUserId);
    }

    @Test
    public void mineTabShowsTheProfileAndItsRows() {
        View mine = mineTab(AppTestSupport.TENANT, AppTestSupport.ACCOUNT);

        // The name and company rows come from the test account's server record. The remaining rows
        // are fixed, and texts returns them in screen order.
        assertEquals(Arrays.asList("我的", "张三", "示例科技有限公司", "收藏", "在线客服", "推荐给朋友", "帮助与反馈", "设置"),
                texts(mine));
        clickText(mine, "设置");
        assertTrue(next() instanceof SettingActivity);
    }

    @Test
    public void editProfileSavesNameAndSexAndTheMineTabFollows() {
        View mine = mineTab(AppTestSupport.TENANT, AppTestSupport.ACCOUNT);
        clickText(mine, "张三");
        Activity edit = next();
        assertTrue(edit instanceof AboutMeInfoEditActivity);
        // Lets the edit screen load the profile before its rows are tapped.
        run(500);

        clickText(edit.getWindow().getDecorView(), "姓名");
        Dialog dialog = AppTestSupport.dialog();
        AppTestSupport.type(dialog.findViewById(R.id.et_name), "张三丰");
        click(dialog.findViewById(R.id.btn_confirm));
        // Gives the save request time to reach the server. Both the screen and the server record
        // must then carry the new name.
        run(1000);
        assertEquals("张三丰", ((android.widget.TextView) edit.findViewById(R.id.name)).getText().toString());
        assertEquals("张三丰", user("w1001").get("name").getAsString());

        assertEquals("男", ((android.widget.TextView) edit.findViewById(R.id.sex)).getText().toString());
        clickText(edit.getWindow().getDecorView(), "性别");
        dialog = AppTestSupport.dialog();
        clickText(dialog.getWindow().getDecorView(), "女");
        click(dialog.findViewById(R.id.btn_confirm));
        run(1000);
        assertEquals("女", ((android.widget.TextView) edit.findViewById(R.id.sex)).getText().toString());
        // The server stores sex as a number: after choosing 女 the record holds 1.
        assertEquals(1, user("w1001").get("sex").getAsInt());

        AppTestSupport.pressBack();
        run(300);
        // After going back, the tab shows the new name with no new log-in.
        assertEquals("张三丰", ((android.widget.TextView) AppTestSupport.find(mine, "张三丰")).getText().toString());
    }

    @Test
    public void newAvatarFromTheCameraIsCroppedAndUploaded() throws Exception {
        View mine = mineTab(AppTestSupport.TENANT, AppTestSupport.ACCOUNT);
        clickText(mine, "张三");
        clickText(next().getWindow().getDecorView(), "头像");
        Activity image = next();
        assertTrue(image instanceof EditPersonImageActivity);

        click(image.findViewById(R.id.menu));
        Activity picker = next();
        assertTrue(picker instanceof PhotoSelectorActivity);
        // The 拍照 text is a direct child of the picker's grid, and it takes the first cell,
        // position 0.
        GridView grid = (GridView) AppTestSupport.find(picker.getWindow().getDecorView(), "拍照").getParent();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Robolectric records the capture request instead of launching a camera, so the test plays
        // the camera itself.
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera's picture, where the capture request points (the file behind that content URI)
        File photo = new File(picker.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // A real 640x480 JPEG at quality 90 gives the crop and upload steps an image to decode.
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK to the picker as the camera app would; the picker then finishes on
        // its own.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertTrue(AppTestSupport.until(picker::isFinishing));
        AppTestSupport.returnTo(image, picker);
        // The saved avatar preference turns non-empty once the upload has finished. The asserts
        // below check its value.
        AppTestSupport.until(() -> !"".equals(SpfUtil.getValue("avatar", "")));

        String avatar = user("w1001").get("avatar").getAsString();
        // The server names an uploaded avatar under /media/ with the user id as a prefix.
        assertTrue(avatar, avatar.startsWith(server().getAddress() + "/media/avatar-w1001-"));
        assertEquals(avatar, SpfUtil.getValue("avatar", ""));
    }

    @Test
    public void settingsHubLeadsToEachSettingScreen() {
        clickText(mineTab(AppTestSupport.TENANT, AppTestSupport.ACCOUNT), "设置");
        View settings = next().getWindow().getDecorView();

        assertEquals(Arrays.asList("设置", "账号与安全", "新消息通知", "首页设置", "多语言", "关于微助手", "切换账号", "退出登录"),
                texts(settings));
        // Pairs each row's text with the class it must open. The check compares the class name in
        // the queued intent, so no screen needs to start.
        String[][] rows = {{"账号与安全", AccountSecurityActivity.class.getName()},
                {"新消息通知", NewMsgNoticeActivity.class.getName()}, {"首页设置", MainPageSettingActivity.class.getName()},
                {"多语言", MultiLangActivity.class.getName()}, {"关于微助手", AboutYzsActivity.class.getName()},
                {"切换账号", SwitchAccountActivity.class.getName()}};
        for (String[] row : rows) {
            clickText(settings, row[0]);
            // Each click queues one intent and started consumes it, so each row is checked against
            // its own intent only. The row text is the failure message.
            assertEquals(row[0], row[1], started().getComponent().getClassName());
        }
    }

    @Test
    public void developerModeFromTheAboutIconOpensDeveloperOptionsAndDeviceInfo() throws Exception {
        clickText(mineTab(AppTestSupport.TENANT, AppTestSupport.ACCOUNT), "设置");
        View settings = next().getWindow().getDecorView();
        clickText(settings, "关于微助手");
        Activity about = next();
        // Five taps, 100 ms apart, on the about screen's icon switch developer mode on and show
        // the toast checked below.
        for (int i = 0; i < 5; i++) {
            click(about.findViewById(R.id.icon));
            run(100);
        }
        assertEquals("您已进入开发者模式", message());

        // Back on the settings screen, a 开发者选项 row now exists.
        AppTestSupport.pressBack();
        clickText(settings, "开发者选项");
        Activity develop = next();
        assertTrue(develop instanceof DevelopActivity);
        clickText(develop.getWindow().getDecorView(), "设备信息");
        String info = String.join("\n", texts(next().getWindow().getDecorView()));
        // Device info lines take the form 【key】:value; the user id and tenant code must both
        // appear.
        assertTrue(info, info.contains("【wzs_user_id】:w1001") && info.contains("【tenant_code】:demo"));

        // the server's QR code: a screen no code of the app starts
        Activity qr = Robolectric.buildActivity(DimensionalCodeActivity.class).setup().get();
        // Reads the shown bitmap's ARGB pixels into a zxing luminance source. The hybrid binarizer
        // then turns it into the black-and-white image the QR reader decodes.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.im_dcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(server().getAddress(), new QRCodeReader().decode(image).getText());
    }

    @Test
    public void newVersionIsOfferedAfterLogInAndFromAboutThenDownloadedAndInstalled() {
        // The release record is live server data, so a deep copy is kept and put back in finally.
        JsonObject release = server().data().getAsJsonObject("release");
        JsonObject published = release.deepCopy();
        // Advertises version 1.1.0 with code 2 and a download path in the server's media.
        release.addProperty("version", "1.1.0");
        release.addProperty("version_code", 2);
        release.addProperty("remark", "修复已知问题");
        release.addProperty("downloadurl", "/media/wzs-1.1.0.apk");
        try {
            View mine = mineTab(AppTestSupport.TENANT, AppTestSupport.ACCOUNT);
            // Leaves time for the check made after log-in to run and for its prompt to show.
            run(2000);
            assertEquals(Arrays.asList("V1.1.0", "修复已知问题", "以后再说", "立即更新"),
                    texts(AppTestSupport.dialog().getWindow().getDecorView()));
            clickText(AppTestSupport.dialog().getWindow().getDecorView(), "以后再说");

            clickText(mine, "设置");
            clickText(next().getWindow().getDecorView(), "关于微助手");
            Activity about = next();
            clickText(about.getWindow().getDecorView(), "检查更新");
            run(1000);
            // Exactly one prompt must show: the one from log-in was put off, so the manual check
            // must not stack a second.
            assertEquals(1, upgradePrompts());
            clickText(AppTestSupport.dialog().getWindow().getDecorView(), "立即更新");
            // Waits until the app queues an activity start, which is the install request made
            // after the download.
            AppTestSupport.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

            Intent install = started();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The downloaded file's name carries the version code 2 set above.
            File apk = new File(about.getExternalFilesDir(null), "download/wzs_2.apk");
            // The server keeps media as Base64, so encoding the file's bytes the same way proves
            // the download arrived whole.
            assertEquals(server().data().getAsJsonObject("media").get("wzs-1.1.0.apk").getAsString(),
                    java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(apk.toPath())));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        } finally {
            // Replaces the changed release with the saved copy, even when an assert failed.
            server().data().add("release", published);
        }
    }

    @Test
    public void forcedUpgradeCannotBePutOff() {
        JsonObject release = server().data().getAsJsonObject("release");
        JsonObject published = release.deepCopy();
        release.addProperty("version", "2.0.0");
        release.addProperty("version_code", 3);
        // Sets the minimum version code equal to the new version code, which makes the prompt
        // offer only 立即更新.
        release.addProperty("min_version_code", 3);
        release.addProperty("downloadurl", "/media/wzs-1.1.0.apk");
        try {
            AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
            run(2000);
            Dialog prompt = AppTestSupport.dialog();
            assertEquals(Arrays.asList("V2.0.0", "立即更新"), texts(prompt.getWindow().getDecorView()));
            // Neither a back press nor tapping 立即更新 may close the forced prompt.
            prompt.onBackPressed();
            clickText(prompt.getWindow().getDecorView(), "立即更新");
            assertTrue(prompt.isShowing());
        } finally {
            server().data().add("release", published);
        }
    }

    /** logs in and opens 我的 > 设置; returns the settings screen */
    private static Activity settings() {
        clickText(mineTab(AppTestSupport.TENANT, AppTestSupport.ACCOUNT), "设置");
        return next();
    }

    @Test
    public void notificationSettingsAreSavedAndReceivingOffHidesTheOthers() throws InterruptedException {
        // The live user record; the app's saves add notification_config to it, and finally removes
        // it again.
        JsonObject zhangsan = user("w1001");
        try {
            clickText(settings().getWindow().getDecorView(), "新消息通知");
            Activity notice = next();
            run(1000);
            View page = notice.getWindow().getDecorView();
            assertTrue(texts(page).containsAll(Arrays.asList("接收新消息通知", "通知显示消息详情", "夜间免打扰")));

            // Night do-not-disturb is switched on, then receiving is tapped at once.
            click(notice.findViewById(R.id.msg_notice_freed_switch));
            click(notice.findViewById(R.id.msg_notice_receive_switch));
            run(1000);
            assertEquals(1, zhangsan.getAsJsonObject("notification_config").get("msg_freed").getAsInt());
            // The receive tap came right after the other switch's tap and was dropped, so nothing
            // about receiving was saved.
            assertFalse(zhangsan.getAsJsonObject("notification_config").has("can_receive_msg"));
            Thread.sleep(400); // a switch takes one tap per 400 ms of wall-clock time
            click(notice.findViewById(R.id.msg_notice_receive_switch));
            run(1000);
            // After the wait the tap goes through, and 0 is saved for receiving.
            assertEquals(0, zhangsan.getAsJsonObject("notification_config").get("can_receive_msg").getAsInt());
            assertTrue(texts(page).contains("接收新消息通知"));
            // With receiving off, the night and detail rows leave the screen while the receive row
            // stays.
            assertNull(AppTestSupport.find(page, "夜间免打扰"));
            assertNull(AppTestSupport.find(page, "通知显示消息详情"));
        } finally {
            zhangsan.remove("notification_config");
        }
    }

    @Test
    public void homePageSettingIsSavedAndTheNextLogInOpensThatTab() {
        JsonObject zhangsan = user("w1001");
        try {
            Activity settings = settings();
            clickText(settings.getWindow().getDecorView(), "首页设置");
            Activity setting = next();
            run(1000);
            android.widget.ListView choices = setting.findViewById(R.id.list);
            choices.setSelection(choices.getCount() - 1); // the user scrolls down to the last choice
            run(300);
            // Choosing the last row and saving stores page code 200400 on the server.
            clickText(setting.getWindow().getDecorView(), "我的");
            clickText(setting.getWindow().getDecorView(), "保存");
            run(1000);
            assertTrue(setting.isFinishing());
            assertEquals("200400", zhangsan.get("page_code").getAsString());

            AppTestSupport.back();
            clickText(settings.getWindow().getDecorView(), "退出登录");
            clickText(AppTestSupport.dialog().getWindow().getDecorView(), "确定");
            Activity login = next();
            assertTrue(login instanceof com.zalrevio.mobileplatform.activity.AccountLoginActivity);
            Activity main = AppTestSupport.submitLogIn(login, AppTestSupport.TENANT, AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
            // The next log-in opens pager index 3, the page mineTab shows.
            assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        } finally {
            // Puts back the page code the other tests start from.
            zhangsan.addProperty("page_code", "200100");
        }
    }

    @Test
    public void englishChosenRestartsTheAppInEnglishAndChineseBack() {
        clickText(settings().getWindow().getDecorView(), "多语言");
        Activity languages = next();
        // Saving with no change finishes the screen and queues no restart.
        clickText(languages.getWindow().getDecorView(), "保存");
        assertTrue(languages.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        AppTestSupport.back();
        clickText(AppTestSupport.current().getWindow().getDecorView(), "多语言");
        languages = next();
        clickText(languages.getWindow().getDecorView(), "English");
        clickText(languages.getWindow().getDecorView(), "保存");
        // Choosing English and saving starts a fresh MainActivity with English tab titles.
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        assertEquals(Arrays.asList("Messages", "Workbench", "Contacts", "Me"), AppTestSupport.tabs(main));
        clickText(mineTab(main), "Settings");
        Activity settings = next();
        assertEquals(Arrays.asList("Settings", "Account and security", "Notifications", "Home page", "Language",
                "About Weizhushou", "Switch account", "Log out"), texts(settings));

        clickText(settings.getWindow().getDecorView(), "Language");
        languages = next();
        // Choosing 简体中文 brings back the Chinese titles on both the tabs and the settings screen.
        clickText(languages.getWindow().getDecorView(), "简体中文");
        clickText(languages.getWindow().getDecorView(), "Save");
        main = next();
        assertEquals(Arrays.asList("消息", "工作台", "通讯录", "我的"), AppTestSupport.tabs(main));
        clickText(mineTab(main), "设置");
        assertEquals(Arrays.asList("设置", "账号与安全", "新消息通知", "首页设置", "多语言", "关于微助手", "切换账号", "退出登录"),
                texts(next()));
    }

    @Test
    public void promotionIsShownAfterLogInAndOpensItsPage() {
        // The first tenant record gets an activity_config, which is removed again in finally.
        JsonObject demo = server().data().getAsJsonArray("tenants").get(0).getAsJsonObject();
        JsonObject promotion = new JsonObject();
        promotion.addProperty("activity_id", "618");
        // The picture and the page to open both point at the same image on the test server.
        promotion.addProperty("pic_url", server().getAddress() + "/images/activity-618.png");
        promotion.addProperty("open_url", server().getAddress() + "/images/activity-618.png");
        promotion.addProperty("title", "年中活动");
        promotion.addProperty("description", "年中活动上线了");
        demo.add("activity_config", promotion);
        try {
            AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
            // the prompt shows only once its picture is downloaded: the show event comes again then
            assertTrue(AppTestSupport.until(() -> com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(
                    server().getAddress() + "/images/activity-618.png", com.zalrevio.mobileplatform.MyApplication.getInstance().imageLoader.getDiskCache()) != null));
            // The test sends the show event itself once the picture is in the disk cache.
            com.zalrevio.mobileplatform.AppProcessControlUtil.sendShowActivityConfigMessage();
            assertTrue(AppTestSupport.until(() -> AppTestSupport.dialog() != null && AppTestSupport.dialog().findViewById(R.id.pic) != null));
            click(AppTestSupport.dialog().findViewById(R.id.pic));
            Activity page = next();
            assertTrue(page instanceof com.zalrevio.mobileplatform.webapp.WebAppActivity);
            // The preference key joins the user id and the activity id, w1001 plus 618, and it is
            // true once the page opens.
            assertEquals(true, SpfUtil.getValue("w1001618", false));
        } finally {
            demo.remove("activity_config");
        }
    }

    /** the upgrade prompts showing */
    private static int upgradePrompts() {
        // Counts the dialogs Robolectric has seen shown that are still showing and contain a 立即更新
        // button. Dialogs that were put off are therefore not counted.
        int prompts = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            prompts += dialog.isShowing() && AppTestSupport.find(dialog.getWindow().getDecorView(), "立即更新") != null ? 1 : 0;
        }
        return prompts;
    }

    /** the activity the app asked to start last (not started here) */
    private static Intent started() {
        // Takes the next intent off the application's queue, so each call sees a different intent.
        // An empty queue fails the test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }
}
