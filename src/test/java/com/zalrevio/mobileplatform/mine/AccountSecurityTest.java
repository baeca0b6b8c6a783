/*
 * Robolectric tests that walk the account-and-security screens and check the results both on
 * screen and in the test server's JSON data, where user(id) returns a user's record as the server
 * holds it. The server starts once for the whole class and the app closes after each test. Any
 * test that edits a record therefore resets the field in a finally block, so the tests do not
 * depend on one another. Helpers chain: security logs in and opens the hub, enterPhone then
 * enterCaptcha bind a phone, and draw, setGesture and leaveAndComeBack drive the gesture lock.
 */
package com.zalrevio.mobileplatform.mine;

import static com.zalrevio.mobileplatform.mine.MineTabTest.mineTab;
import static com.zalrevio.mobileplatform.mine.MineTabTest.user;
import static com.zalrevio.test.AppTestSupport.click;
import static com.zalrevio.test.AppTestSupport.dialog;
import static com.zalrevio.test.AppTestSupport.message;
import static com.zalrevio.test.AppTestSupport.next;
import static com.zalrevio.test.AppTestSupport.run;
import static com.zalrevio.test.AppTestSupport.server;
import static com.zalrevio.test.AppTestSupport.clickText;
import static com.zalrevio.test.AppTestSupport.texts;
import static com.zalrevio.test.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.mobileplatform.activity.CaploginCaptchaActivity;
import com.zalrevio.mobileplatform.activity.CaploginPhoneActivity;
import com.zalrevio.mobileplatform.activity.AccountLoginActivity;
import com.zalrevio.mobileplatform.activity.ModifyPwActivity;
import com.zalrevio.mobileplatform.activity.PhoneBindActivity;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.fido.activity.FidoSettingActivity;
import com.zalrevio.mobileplatform.mine.SetGesturePwActivity;
import com.zalrevio.mobileplatform.mine.activity.AccountProtectActivity;
import com.zalrevio.mobileplatform.mine.activity.DeviceManageActivity;
import com.zalrevio.mobileplatform.mine.activity.GesturePwLockActivity;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.widget.PrivacyPolicyView;
import com.zalrevio.weizhushou.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Account and security: the hub, the log-in password (old password or captcha), the phone password,
 * the bound phone, account protection, log-in devices, the gesture lock and the biometric log-in setting.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    /**
     * Runs once per class, so the added gray function and every data edit stay in place for all
     * tests here.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
        // the biometric log-in row shows for an enterprise with the FIDO gray function
        server().data().getAsJsonArray("tenants").get(0).getAsJsonObject().getAsJsonArray("gray_functions").add("FIDO");
    }

    @After
    public void closeApp() {
        // Closing after each test lets the next one log in from a fresh app while the server data
        // carries over.
        AppTestSupport.close();
    }

    /** logs in by account (an account without phone skips binding one) and opens 我的 > 设置 > 账号与安全 */
    private static Activity security(String account) {
        Activity main = AppTestSupport.logIn(account, AppTestSupport.PASSWORD);
        // An account without a phone lands on the phone screen; its header's right button skips
        // binding, and the dialog that follows is dismissed before the main screen comes next.
        if (main instanceof CaploginPhoneActivity) {
            click(((SoftBaseActivity) main).getHeadView().getRightOneBtn());
            clickText(root(dialog()), "我知道了");
            main = next();
        }
        clickText(mineTab(main), "设置");
        clickText(next().getWindow().getDecorView(), "账号与安全");
        return next();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View root(android.app.Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /**
     * Robolectric's getNextStartedActivity removes the start from its queue, so each call reports
     * a later start than the call before.
     */
    private static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** on the captcha screen: types the code the back end sent to the phone (area code included) */
    private static Activity enterCaptcha(Activity captchaScreen, String phone) {
        assertTrue(captchaScreen instanceof CaploginCaptchaActivity);
        // Polls up to 20 times at 100 ms, two seconds of simulated time, until the server has
        // recorded a code for the number.
        for (int i = 0; i < 20 && server().lastCaptcha(phone) == null; i++) {
            run(100);
        }
        // The next screen is taken right after typing, with no button tap.
        type(captchaScreen.findViewById(R.id.et_captcha), server().lastCaptcha(phone));
        return next();
    }

    /** on the phone screen: types the number (no area code) and taps 下一步 */
    private static Activity enterPhone(Activity phoneScreen, String phone) {
        assertTrue(phoneScreen instanceof CaploginPhoneActivity);
        type(phoneScreen.findViewById(R.id.et_phone), phone);
        click(phoneScreen.findViewById(R.id.button_to_do));
        // peek leaves the start queued, so next can still take it.
        AppTestSupport.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    /**
     * The hub lists each row's label and value in order, and tapping each row must start that
     * row's screen, checked one row at a time.
     */
    @Test
    public void hubShowsTheAccountsStateAndOpensItsScreens() {
        View hub = root(security(AppTestSupport.ACCOUNT));

        assertEquals(Arrays.asList("账号与安全", "账号保护", "未保护", "登录设备管理", "登录账号", "zhangsan", "登录密码",
                "手机号", "+8613800000001", "手势密码", "生物识别登录"), texts(hub));
        String[][] rows = {{"账号保护", AccountProtectActivity.class.getName()}, {"登录设备管理", DeviceManageActivity.class.getName()},
                {"登录密码", ModifyPwActivity.class.getName()}, {"手机号", PhoneBindActivity.class.getName()},
                {"手势密码", GesturePwLockActivity.class.getName()}};
        for (String[] row : rows) {
            clickText(hub, row[0]);
            // The row label is the failure message, naming the row whose screen was wrong.
            assertEquals(row[0], row[1], started());
        }
    }

    /**
     * The new password reaches the server record; finally puts back 123456, since the server is
     * shared by the whole class.
     */
    @Test
    public void accountPasswordIsChangedWithTheOldOne() {
        JsonObject zhangsan = user("w1001");
        try {
            clickText(root(security(AppTestSupport.ACCOUNT)), "登录密码");
            Activity modify = next();
            type(modify.findViewById(R.id.originalPwEt), "123456");
            type(modify.findViewById(R.id.newPwEt), "654321");
            type(modify.findViewById(R.id.confirmPwEt), "654321");
            clickText(root(modify), "完成");
            AppTestSupport.until(() -> "密码修改成功，请重新登录".equals(message()));
            assertEquals("密码修改成功，请重新登录", message());
            assertEquals("654321", zhangsan.get("password").getAsString());
        } finally {
            zhangsan.addProperty("password", "123456");
        }
    }

    /**
     * Both refusals leave the server's password unchanged.
     */
    @Test
    public void wrongOldPasswordAndDifferingNewPasswordsAreRefused() {
        clickText(root(security(AppTestSupport.ACCOUNT)), "登录密码");
        Activity modify = next();
        type(modify.findViewById(R.id.originalPwEt), "111111");
        type(modify.findViewById(R.id.newPwEt), "654321");
        type(modify.findViewById(R.id.confirmPwEt), "654321");
        clickText(root(modify), "完成");
        run(1000);
        assertEquals("原密码错误", message());
        // The error shows in a dialog, which is dismissed before the form is used again.
        clickText(root(dialog()), "确定");

        type(modify.findViewById(R.id.originalPwEt), "123456");
        // The new-password field keeps 654321 from the first try, so only the confirmation is
        // retyped, one digit longer.
        type(modify.findViewById(R.id.confirmPwEt), "6543210");
        clickText(root(modify), "完成");
        run(1000);
        assertEquals("两次输入的新密码不一致", message());
        assertEquals("123456", user("w1001").get("password").getAsString());
    }

    /**
     * A phone-number log-in leads the password change through a captcha and changes phone_password
     * instead of password.
     */
    @Test
    public void phonePasswordIsChangedWithACaptcha() {
        JsonObject zhangsan = user("w1001");
        try {
            clickText(root(AppTestSupport.toLogInScreen()), "手机号登录");
            Activity phoneLogIn = next();
            type(phoneLogIn.findViewById(R.id.phone_number_ce), "13800000001");
            type(phoneLogIn.findViewById(R.id.et_pw_ce), AppTestSupport.PASSWORD);
            // The privacy-policy view's first child is tapped before the log-in button.
            click(((PrivacyPolicyView) phoneLogIn.findViewById(R.id.privacyPolicyView)).getChildAt(0));
            click(phoneLogIn.findViewById(R.id.button_login));
            clickText(mineTab(next()), "设置");
            clickText(root(next()), "账号与安全");
            Activity hub = next();
            // After a phone log-in the hub shows a 登录手机号 row.
            assertNotNull(AppTestSupport.find(root(hub), "登录手机号"));
            clickText(root(hub), "登录密码");
            clickText(root(next()), "通过手机验证码验证");
            Activity modify = next();
            for (int i = 0; i < 20 && server().lastCaptcha("+8613800000001") == null; i++) {
                run(100);
            }
            type(modify.findViewById(R.id.captchaEt), server().lastCaptcha("+8613800000001"));
            type(modify.findViewById(R.id.newPwEt), "135790");
            type(modify.findViewById(R.id.confirmPwEt), "135790");
            clickText(root(modify), "完成");
            AppTestSupport.until(() -> "密码修改成功，请重新登录".equals(message()));
            assertEquals("密码修改成功，请重新登录", message());
            assertEquals("135790", zhangsan.get("phone_password").getAsString());
        } finally {
            zhangsan.addProperty("phone_password", AppTestSupport.PASSWORD);
        }
    }

    /**
     * An account without a phone binds one, changes it and unbinds it, with each step checked in
     * the server record, which stores numbers with +86 in front.
     */
    @Test
    public void phoneIsBoundChangedAndUnbound() {
        JsonObject sunqi = user("w1005");
        try {
            Activity hub = security("sunqi");
            assertNotNull(AppTestSupport.find(root(hub), "未绑定"));
            clickText(root(hub), "手机号");
            enterCaptcha(enterPhone(next(), "13800000005"), "+8613800000005");
            assertEquals("+8613800000005", sunqi.get("phone").getAsString());

            // After the captcha flow the hub is current again, and its 手机号 row now opens the
            // bound-phone screen.
            clickText(root(AppTestSupport.current()), "手机号");
            Activity bound = next();
            assertTrue(bound instanceof PhoneBindActivity);
            click(bound.findViewById(R.id.change_bind));
            enterCaptcha(enterPhone(next(), "13800000009"), "+8613800000009");
            assertEquals("+8613800000009", sunqi.get("phone").getAsString());

            clickText(root(AppTestSupport.current()), "手机号");
            bound = next();
            // The menu opens from the parent of the header's right button, and its popup holds
            // 解除绑定.
            click((View) ((SoftBaseActivity) bound).getHeadView().getRightOneBtn().getParent());
            clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "解除绑定");
            clickText(root(dialog()), "确定");
            run(1000);
            assertTrue(bound.isFinishing());
            // Unbinding leaves an empty string, not a missing field.
            assertEquals("", sunqi.get("phone").getAsString());
        } finally {
            // Resets phone and protected for the later tests in the class.
            sunqi.addProperty("phone", "");
            sunqi.addProperty("protected", false);
        }
    }

    @Test
    public void phoneOfAnotherAccountCannotBeBound() {
        // This number already belongs to w1001, so it is refused with a message and the phone
        // screen stays current.
        clickText(root(security("sunqi")), "手机号");
        Activity phone = next();
        type(phone.findViewById(R.id.et_phone), "13800000001");
        click(phone.findViewById(R.id.button_to_do));
        run(1000);

        assertEquals("该手机号已被其他账号绑定", message());
        assertTrue(AppTestSupport.current() instanceof CaploginPhoneActivity);
    }

    /**
     * Turning protection on takes effect at once; turning it off first asks for confirmation.
     */
    @Test
    public void accountProtectionIsTurnedOnAndOff() {
        JsonObject zhangsan = user("w1001");
        try {
            clickText(root(security(AppTestSupport.ACCOUNT)), "账号保护");
            Activity protect = next();
            click(protect.findViewById(R.id.switchBtn));
            run(1000);
            assertEquals("账号保护已开启", message());
            assertTrue(zhangsan.get("protected").getAsBoolean());

            click(protect.findViewById(R.id.switchBtn));
            clickText(root(dialog()), "确定");
            run(1000);
            assertEquals("账号保护已关闭", message());
            assertFalse(zhangsan.get("protected").getAsBoolean());
        } finally {
            zhangsan.addProperty("protected", false);
        }
    }

    @Test
    public void protectionWithoutAPhoneLeadsToBindingOne() {
        // Without a phone the switch opens the phone screen instead, and the flag stays false.
        clickText(root(security("sunqi")), "账号保护");
        click(next().findViewById(R.id.switchBtn));

        assertTrue(next() instanceof CaploginPhoneActivity);
        assertFalse(user("w1005").get("protected").getAsBoolean());
    }

    @Test
    public void logInDevicesAreListedRenamedAndRemoved() {
        clickText(root(security(AppTestSupport.ACCOUNT)), "登录设备管理");
        Activity devices = next();
        run(1000);
        ListView list = devices.findViewById(R.id.multilistview);
        List<String> shown = texts(list);
        // Besides the named tablet and 13, more than three texts must show.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("张三的平板", "13")) && shown.size() > 3);

        // Tapping a device's name opens the rename dialog.
        clickText(list, "张三的平板");
        type(dialog().findViewById(R.id.et_name), "旧平板");
        click(dialog().findViewById(R.id.btn_confirm));
        run(1000);
        assertEquals("修改设备名称成功", message());
        assertNotNull(AppTestSupport.find(list, "旧平板"));

        // The row is the name text's parent; its position is passed to the list's long-click
        // listener directly, with the position also used as the id.
        View row = (View) AppTestSupport.find(list, "旧平板").getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        clickText(root(dialog()), "确定");
        run(1000);
        assertEquals("删除设备成功", message());
        assertNull(AppTestSupport.find(list, "旧平板"));
        AppTestSupport.pressBack();
        // Reopening the screen reloads the list, so the removal is checked there as well.
        clickText(root(AppTestSupport.current()), "登录设备管理");
        run(1000);
        assertNull(AppTestSupport.find(root(next()), "旧平板"));
    }

    @Test
    public void biometricLogInRegistersAWayWithTheBackEndAndTurnsItOff() {
        // The row asks for the password and then opens FidoSettingActivity, which lists the way
        // with 去开启 until it is registered.
        clickText(root(security(AppTestSupport.ACCOUNT)), "生物识别登录");
        type(dialog().findViewById(R.id.et_name), AppTestSupport.PASSWORD);
        click(dialog().findViewById(R.id.btn_confirm));
        Activity fido = next();
        assertTrue(fido instanceof FidoSettingActivity);
        run(1000);
        assertEquals(Arrays.asList("生物识别登录", "手势密码", "去开启"), texts(root(fido)));

        clickText(root(fido), "手势密码");
        run(1000);
        // Without a secure screen lock the app refuses with this message and registers nothing.
        assertEquals("设备未设置锁屏密码，无法使用生物识别", message());
        clickText(root(dialog()), "确定");

        // with a screen lock the device's authenticator registers the way, the back end keeps it
        shadowOf((KeyguardManager) fido.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        clickText(root(fido), "手势密码");
        assertTrue(AppTestSupport.runUntil(() -> texts(root(fido)).contains("已开启 (默认)")));
        assertEquals(Arrays.asList("生物识别登录", "手势密码", "已开启 (默认)"), texts(root(fido)));
        // The server keeps exactly one registration, keyed by a string ending in /128.
        assertEquals(1, user("w1001").getAsJsonObject("fido_registrations").size());
        assertTrue(user("w1001").getAsJsonObject("fido_registrations").keySet().iterator().next().endsWith("/128"));

        // turned off from the row's menu: deregistered, the back end forgets it
        clickText(root(fido), "手势密码");
        // Once the way is registered, tapping the row opens a popup whose only item is 关闭.
        assertEquals(Arrays.asList("关闭"), texts(AppTestSupport.popup()));
        clickText(AppTestSupport.popup(), "关闭");
        assertTrue(AppTestSupport.runUntil(() -> texts(root(fido)).contains("去开启")));
        assertEquals(0, user("w1001").getAsJsonObject("fido_registrations").size());
    }

    /** draws a pattern on the gesture screen's nine points (0..8, left to right, top to bottom) with a finger */
    private static void draw(Activity gestureScreen, int... points) {
        View pad = gestureScreen.findViewById(R.id.ninePointView);
        // Points sit in a 3 by 3 grid of 60 dp cells, with equal gaps at the edges and between
        // cells. Point p has column p % 3 and row p / 3. With density 1 and a 300 px wide pad,
        // size is 60 and xGap is (300 - 180) / 4 = 30, so point 5 (column 2) gets x = 30 * 3 + 2 *
        // 60 + 30 = 240.
        int size = Math.round(60 * pad.getResources().getDisplayMetrics().density);
        int xGap = (pad.getWidth() - 3 * size) / 4;
        int yGap = (pad.getHeight() - 3 * size) / 4;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int x = xGap * (points[i] % 3 + 1) + points[i] % 3 * size + size / 2;
            int y = yGap * (points[i] / 3 + 1) + points[i] / 3 * size + size / 2;
            // The first point is sent as DOWN and the rest as MOVEs of one gesture starting at
            // down, each 1 ms after the last.
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP ends the gesture after the last point.
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + points.length, MotionEvent.ACTION_UP, 0, 0, 0));
        // The pad is then drawn once into an off-screen bitmap of its own size before the 300 ms
        // run.
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        run(300);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** from the hub: turns the gesture lock on with the pattern drawn twice; returns the gesture lock screen */
    private static Activity setGesture(Activity hub, int... points) {
        clickText(root(hub), "手势密码");
        Activity locks = next();
        run(1000);
        // The switch is the right_img inside the row that holds the 开启手势密码 text.
        click(((View) AppTestSupport.find(root(locks), "开启手势密码").getParent()).findViewById(R.id.right_img));
        Activity set = next();
        assertTrue(set instanceof SetGesturePwActivity);
        assertEquals("请绘制手势密码", text(set, R.id.title));
        draw(set, points);
        assertEquals("请再次绘制手势密码", text(set, R.id.title));
        draw(set, points);
        run(1000);
        assertEquals("手势密码设置成功", message());
        assertTrue(set.isFinishing());
        // back returns the gesture lock screen once the set screen has finished.
        return AppTestSupport.back();
    }

    /** the user leaves the app for longer than the lock's interval and comes back: the gesture screen asks */
    private static Activity leaveAndComeBack() {
        AppTestSupport.toBackground();
        try {
            Thread.sleep(1100); // the lock's interval (1 s for this user) counts on the wall clock
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Back in the foreground, the next started activity must be the pattern check.
        AppTestSupport.toForeground();
        Activity compare = next();
        assertTrue(compare instanceof SetGesturePwActivity);
        return compare;
    }

    @Test
    public void gestureLockIsSetAndUnlocksTheAppWhenItComesBack() {
        JsonObject zhangsan = user("w1001");
        // The 1 s interval is put in the server record before logging in.
        zhangsan.addProperty("gesture_time_interval", 1);
        try {
            Activity locks = setGesture(security(AppTestSupport.ACCOUNT), 0, 1, 2, 5);
            assertTrue(zhangsan.get("gesture_enable").getAsBoolean());
            // The stored pattern is encrypted; points 0, 1, 2, 5 decrypt to 0125, the indices in
            // the order drawn.
            assertEquals("0125", MysoftAesCrypt.decrypt(zhangsan.get("gesture_password").getAsString()));
            assertTrue(texts(root(locks)).containsAll(Arrays.asList("修改手势密码", "忘记手势密码")));

            Activity compare = leaveAndComeBack();
            // A wrong pattern keeps the check screen open and shows how many tries are left.
            draw(compare, 0, 1, 2);
            assertEquals("手势密码错误，还可以再输入4次", text(compare, R.id.tip));
            assertFalse(compare.isFinishing());
            draw(compare, 0, 1, 2, 5);
            assertTrue(compare.isFinishing());
        } finally {
            zhangsan.addProperty("gesture_password", "");
            zhangsan.addProperty("gesture_enable", false);
            zhangsan.remove("gesture_time_interval");
        }
    }

    @Test
    public void shortOrDifferingPatternsAreNotSetAndAForgottenOneLogsOutAndTurnsTheLockOff() {
        JsonObject zhangsan = user("w1001");
        zhangsan.addProperty("gesture_time_interval", 1);
        try {
            clickText(root(security(AppTestSupport.ACCOUNT)), "手势密码");
            Activity locks = next();
            run(1000);
            click(((View) AppTestSupport.find(root(locks), "开启手势密码").getParent()).findViewById(R.id.right_img));
            Activity set = next();
            // Two points are too few: the title still asks for the first drawing.
            draw(set, 0, 1);
            assertEquals("请绘制手势密码", text(set, R.id.title));
            draw(set, 0, 1, 2);
            // A second drawing that differs sends the user back to the first prompt with a tip,
            // and nothing is saved.
            draw(set, 0, 4, 8);
            assertEquals("与上次绘制的不一致，请重新绘制", text(set, R.id.tip));
            assertEquals("请绘制手势密码", text(set, R.id.title));
            assertFalse(zhangsan.get("gesture_enable").getAsBoolean());
            draw(set, 3, 4, 5);
            draw(set, 3, 4, 5);
            run(1000);
            assertTrue(set.isFinishing());
            AppTestSupport.back();

            Activity compare = leaveAndComeBack();
            // Forgetting the pattern offers a fresh log-in, which lands on the account log-in
            // screen with the server's lock turned off.
            clickText(root(compare), "忘记手势密码?");
            clickText(root(dialog()), "重新登录");
            run(1000);
            assertTrue(next() instanceof AccountLoginActivity);
            assertFalse(zhangsan.get("gesture_enable").getAsBoolean());
        } finally {
            zhangsan.addProperty("gesture_password", "");
            zhangsan.addProperty("gesture_enable", false);
            zhangsan.remove("gesture_time_interval");
        }
    }
}
