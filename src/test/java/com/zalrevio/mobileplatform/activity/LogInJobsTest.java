/*
 * Robolectric tests of the log-in paths beside the account log-in, each driven through the real
 * screens against the test back end. The helpers chain together. phoneLogInScreen reaches the
 * phone log-in with privacy agreed, and submitPhoneLogIn fills it in, submits it and returns the
 * next screen (null when none opens). typeSentCaptcha types the captcha the back end recorded for
 * a phone. Assertions check both the screen reached and the back end's state, read through user()
 * or deviceOf(). DevelopBuild shadows the package manager so that one test sees a non-production
 * build.
 */
package com.zalrevio.mobileplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ApplicationPackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalrevio.backend.BackendServer;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.DeviceUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.util.PwVerifyUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.PrivacyPolicyView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;


/**
 * The log-in jobs beside the account log-in: phone and password, SMS captcha, the enterprise code of a
 * phone in several enterprises, the dialling code, new-device protection, the first log-in's forced
 * phone binding and phone password, a non-production build's environment switch; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LogInJobsTest {

    @BeforeClass
    public static void startServer() {
        // One back end serves every test of the class.
        AppTestSupport.startServer();
    }

    /** from the account log-in screen to the phone log-in screen, the privacy box ticked */
    private static Activity phoneLogInScreen() {
        Activity account = AppTestSupport.toLogInScreen();
        AppTestSupport.click(account.findViewById(R.id.btn_goto_phone_login));
        Activity phone = AppTestSupport.next();
        PrivacyPolicyView privacy = phone.findViewById(R.id.privacyPolicyView);
        // Clicked only when unticked, since a second click would clear the box.
        if (!privacy.isAgreePrivacyPolicy()) {
            AppTestSupport.click(privacy.getChildAt(0));
        }
        return phone;
    }

    private static Activity submitPhoneLogIn(Activity phone, String number, String password) {
        AppTestSupport.type(phone.findViewById(R.id.phone_number_ce), number);
        AppTestSupport.type(phone.findViewById(R.id.et_pw_ce), password);
        AppTestSupport.click(phone.findViewById(R.id.button_login));
        // Null when the log-in opens no screen, as after a refusal.
        return AppTestSupport.next();
    }

    /** on the captcha screen: types the captcha the back end sent to this phone; returns the screen that opens */
    private static Activity typeSentCaptcha(Activity captchaScreen, String phone) {
        // Lets the send request finish so the back end has recorded the captcha before it is read.
        AppTestSupport.run(500);
        // Typing the captcha is all it takes; no button is pressed before the next screen is
        // awaited.
        AppTestSupport.type(captchaScreen.findViewById(R.id.et_captcha), AppTestSupport.server().lastCaptcha(phone));
        return AppTestSupport.next();
    }

    private static JsonObject user(String wzsUserId) {
        for (JsonElement user : AppTestSupport.server().data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("wzs_user_id").getAsString().equals(wzsUserId)) {
                return user.getAsJsonObject();
            }
        }
        // An unknown id throws, so a mistyped id fails the test instead of reading null.
        throw new IllegalArgumentException(wzsUserId);
    }

    @Test
    public void phoneAndPasswordLogInReachesTheMainScreen() {
        // The fixture user's phone and password.
        Activity main = submitPhoneLogIn(phoneLogInScreen(), "13800000001", "123456");

        assertTrue(main instanceof MainActivity);
        assertTrue(AppTestSupport.texts(main).contains("张三"));
    }

    @Test
    public void aLogInLeftWithTheBackKeyCanBeTriedAgain() {
        Activity phone = phoneLogInScreen();
        AppTestSupport.type(phone.findViewById(R.id.phone_number_ce), "13800000001");
        AppTestSupport.type(phone.findViewById(R.id.et_pw_ce), "123456");
        // A bare performClick sends the request, and the back key below is then pressed on the
        // waiting dialog.
        phone.findViewById(R.id.button_login).performClick();
        // the back key on the waiting dialog, before the answer is handled: that answer is dropped
        Dialog waiting = AppTestSupport.dialog();
        waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppTestSupport.run(1000);
        // No screen was started, because the dropped answer was never acted on.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // A second attempt still reaches the main screen, so the abandoned one left nothing in its
        // way.
        AppTestSupport.click(phone.findViewById(R.id.button_login));
        assertTrue(AppTestSupport.next() instanceof MainActivity);
    }

    @Test
    public void smsCaptchaLogInReachesTheMainScreen() {
        Activity phone = phoneLogInScreen();
        AppTestSupport.type(phone.findViewById(R.id.phone_number_ce), "13800000001");
        AppTestSupport.click(phone.findViewById(R.id.btn_goto_captcha_login));
        Activity phoneStep = AppTestSupport.next();
        assertTrue(phoneStep instanceof CaploginPhoneActivity);
        AppTestSupport.click(phoneStep.findViewById(R.id.button_to_do));
        Activity captcha = AppTestSupport.next();
        // The captcha screen shows the number with the default +86 dialling code in front.
        assertTrue(AppTestSupport.texts(captcha).contains("验证码已发送至+8613800000001"));

        // The back end records the captcha under the number in that full form.
        Activity main = typeSentCaptcha(captcha, "+8613800000001");

        assertTrue(main instanceof MainActivity);
        assertTrue(AppTestSupport.texts(main).contains("张三"));
    }

    @Test
    public void phoneOfSeveralEnterprisesLogsInToTheEnterpriseWhoseCodeIsTyped() {
        // This phone belongs to several enterprises, so the log-in stops at the enterprise-code
        // screen.
        Activity enterprise = submitPhoneLogIn(phoneLogInScreen(), "13800000003", "123456");
        assertTrue(enterprise instanceof EnterprisesCodeActivity);

        // The typed code picks which enterprise to enter; the main screen then shows that
        // enterprise's name.
        AppTestSupport.type(enterprise.findViewById(R.id.ent_code), "north");
        AppTestSupport.click(enterprise.findViewById(R.id.button_to_do));
        Activity main = AppTestSupport.next();

        assertTrue(main instanceof MainActivity);
        assertTrue(AppTestSupport.texts(main).contains("北方贸易有限公司"));
        // w2001 is that enterprise's user, and this device is now online for it.
        assertTrue(AppTestSupport.server().deviceOf("w2001", DeviceUtil.getDeviceIdWithMD5()).get("online").getAsBoolean());
    }

    @Test
    public void pickedDiallingCodeIsTheOneTheLogInSends() {
        Activity phone = phoneLogInScreen();
        AppTestSupport.click(phone.findViewById(R.id.countryCodeView));
        Activity areas = AppTestSupport.next();
        AppTestSupport.run(500);
        // The list is in the common module's layout, hence that module's R.
        RecyclerView list = areas.findViewById(com.zalrevio.common.R.id.recyclerView);
        AppTestSupport.clickText(list, "+852");
        assertTrue(areas.isFinishing());
        // Delivers the finishing list screen's result to the phone screen.
        AppTestSupport.returnTo(phone, areas);
        assertEquals("+852", ((TextView) phone.findViewById(R.id.countryCodeView)).getText().toString());

        // the number that logs in under +86 is not one under +852
        assertNull(submitPhoneLogIn(phone, "13800000001", "123456"));
        assertEquals("该手机号未注册", AppTestSupport.message());
    }

    @Test
    public void newDeviceOfAProtectedAccountIsLetInAfterTheBoundPhonesCaptcha() {
        // This account has new-device protection, so the account log-in opens nothing and shows a
        // warning.
        assertNull(AppTestSupport.logIn("lisi", "123456"));
        assertEquals("您正在新设备上登录，为了账号安全，需要验证您绑定的手机号", AppTestSupport.message());
        // Confirming the warning opens the captcha screen for the bound phone.
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        Activity captcha = AppTestSupport.next();
        assertTrue(captcha instanceof CaploginCaptchaActivity);

        Activity main = typeSentCaptcha(captcha, "+8613800000002");

        assertTrue(main instanceof MainActivity);
        // After the captcha, the device is stored as an often-used one for that user.
        assertTrue(AppTestSupport.server().deviceOf("w1002", DeviceUtil.getDeviceIdWithMD5()).get("often").getAsBoolean());
    }

    @Test
    public void firstLogInWithoutAPhoneBindsOneBeforeTheMainScreen() {
        // This user has no phone, so the first log-in leads to the binding screen instead of the
        // main screen.
        Activity bind = AppTestSupport.logIn("sunqi", "123456");
        assertTrue(bind instanceof CaploginPhoneActivity);
        assertTrue(AppTestSupport.texts(bind).contains("绑定手机号"));
        AppTestSupport.type(bind.findViewById(R.id.et_phone), "13800000005");
        AppTestSupport.click(bind.findViewById(R.id.button_to_do));

        Activity main = typeSentCaptcha(AppTestSupport.next(), "+8613800000005");

        assertTrue(main instanceof MainActivity);
        // The bound number is stored with the +86 prefix.
        assertEquals("+8613800000005", user("w1005").get("phone").getAsString());
    }

    @Test
    public void captchaLogInWithoutAPhonePasswordSetsOneBeforeTheMainScreen() {
        Activity phone = phoneLogInScreen();
        AppTestSupport.type(phone.findViewById(R.id.phone_number_ce), "13800000002");
        AppTestSupport.click(phone.findViewById(R.id.btn_goto_captcha_login));
        // Presses the phone step's button, which sends the captcha.
        AppTestSupport.click(AppTestSupport.next().findViewById(R.id.button_to_do));
        Activity setPassword = typeSentCaptcha(AppTestSupport.next(), "+8613800000002");
        // This user has no phone password, so the captcha log-in must set one first.
        assertTrue(setPassword instanceof SetPwActivity);

        AppTestSupport.type(setPassword.findViewById(R.id.et_pw), "654321");
        AppTestSupport.type(setPassword.findViewById(R.id.et_pw_confirm), "654321");
        AppTestSupport.click(setPassword.findViewById(R.id.button_next));

        assertTrue(AppTestSupport.next() instanceof MainActivity);
        // The new password reached the back end's record.
        assertEquals("654321", user("w1002").get("phone_password").getAsString());
    }

    @Test
    public void productionBuildShowsNoEnvironmentSwitchOnTheLogInScreens() {
        Activity account = AppTestSupport.toLogInScreen();
        // Under the default build the environment switch is hidden on both log-in screens.
        assertEquals(View.GONE, account.findViewById(R.id.layout_environment).getVisibility());
        AppTestSupport.click(account.findViewById(R.id.btn_goto_phone_login));

        assertEquals(View.GONE, AppTestSupport.next().findViewById(R.id.layout_environment).getVisibility());
    }

    /** a non-production build: the app's meta-data, as the package manager hands it over, says PRODUCT_MODE 3 (DEVELOP) */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class DevelopBuild extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
            ApplicationInfo info = super.getApplicationInfo(packageName, flags);
            // Only meta-data that is present is changed; an answer without any is passed through
            // as it is.
            if (info.metaData != null) {
                // The app reads the develop value, whatever its manifest says.
                info.metaData.putInt("PRODUCT_MODE", Constants.PRODUCT_MODE.DEVELOP.value());
            }
            return info;
        }
    }

    @Test
    @Config(shadows = DevelopBuild.class)
    public void nonProductionBuildLogsInToTheEnvironmentPickedOnTheLogInScreen() {
        // A second back end for the QA environment, used by this test alone and stopped in finally
        // so later tests never reach it.
        BackendServer qa = AppTestSupport.startServer("wzs.server.qa");
        try {
            Activity account = AppTestSupport.toLogInScreen();
            assertEquals(View.VISIBLE, account.findViewById(R.id.layout_environment).getVisibility());
            // Picking QA points the log-in at the second back end.
            AppTestSupport.click(account.findViewById(R.id.btn_qa));

            assertTrue(AppTestSupport.submitLogIn(account, AppTestSupport.TENANT, AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD) instanceof MainActivity);
            // The device is online on the QA back end, so the log-in went there.
            assertTrue(qa.deviceOf("w1001", DeviceUtil.getDeviceIdWithMD5()).get("online").getAsBoolean());
        } finally {
            qa.stop();
        }
    }

    @Test
    public void threeWrongPasswordsLockThePhoneLogInEvenForTheRightOne() {
        Activity phone = phoneLogInScreen();
        // Each wrong password brings the next message: two plain refusals, then the lock on the
        // third.
        for (String expected : new String[]{"手机号或密码错误", "手机号或密码错误", "密码错误次数过多，请10分钟后再试"}) {
            assertNull(submitPhoneLogIn(phone, "13800000001", "999999"));
            assertEquals(expected, AppTestSupport.message());
            // Closes the error dialog before the next attempt.
            AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        }

        // While the lock holds, even the right password is refused.
        assertNull(submitPhoneLogIn(phone, "13800000001", "123456"));
        assertEquals("密码错误次数过多，请10分钟后再试", AppTestSupport.message());
    }

    @Test
    public void wrongCaptchaIsRefusedAndTheDailyCaptchaLimitHolds() {
        Activity phone = phoneLogInScreen();
        AppTestSupport.type(phone.findViewById(R.id.phone_number_ce), "13800000001");
        AppTestSupport.click(phone.findViewById(R.id.btn_goto_captcha_login));
        Activity phoneStep = AppTestSupport.next();
        AppTestSupport.click(phoneStep.findViewById(R.id.button_to_do));
        Activity captcha = AppTestSupport.next();
        AppTestSupport.run(500);
        String sent = AppTestSupport.server().lastCaptcha("+8613800000001");
        // Four digits that differ from the sent code; 1111 is used only when the sent code is
        // 0000.
        String wrong = sent.equals("0000") ? "1111" : "0000";

        AppTestSupport.type(captcha.findViewById(R.id.et_captcha), wrong);
        AppTestSupport.run(1000);
        assertEquals("验证码错误或已过期", AppTestSupport.message());
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        // The refused captcha is cleared from the field, and the screen stays open for another
        // try.
        assertEquals("", ((TextView) captcha.findViewById(R.id.et_captcha)).getText().toString());
        assertFalse(captcha.isFinishing());

        // ten captchas sent to this phone today: the next screen sends none
        SpfUtil.setValue(PwVerifyUtil.getCaptchaCacheKey("+8613800000001"), 10);
        AppTestSupport.click(phoneStep.findViewById(R.id.button_to_do));
        AppTestSupport.next();
        AppTestSupport.run(500);
        assertEquals("今日获取验证码次数已达上限，请明天再试", AppTestSupport.message());
        // The last recorded captcha is still the earlier one, so no new captcha was sent.
        assertEquals(sent, AppTestSupport.server().lastCaptcha("+8613800000001"));
    }
}
