package com.zalrevio.mobileplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.PrivacyPolicyView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogInJobsTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    static void show(String tag, Activity a) {
        System.out.println("SCREEN " + tag + " " + a + " " + (a == null ? "" : AppTestSupport.texts(a.getWindow().getDecorView())) + " MSG " + AppTestSupport.message());
    }

    static Activity phoneScreen() {
        Activity account = AppTestSupport.toLogInScreen();
        AppTestSupport.click(account.findViewById(R.id.btn_goto_phone_login));
        Activity phone = AppTestSupport.next();
        PrivacyPolicyView privacy = phone.findViewById(R.id.privacyPolicyView);
        if (!privacy.isAgreePrivacyPolicy()) AppTestSupport.click(privacy.getChildAt(0));
        return phone;
    }

    @Test
    public void captcha() {
        Activity phone = phoneScreen();
        AppTestSupport.type(phone.findViewById(R.id.phone_number_ce), "13800000001");
        AppTestSupport.click(phone.findViewById(R.id.btn_goto_captcha_login));
        Activity cp = AppTestSupport.next();
        show("cp", cp);
        AppTestSupport.click(cp.findViewById(R.id.button_to_do));
        Activity cc = AppTestSupport.next();
        show("cc", cc);
        AppTestSupport.run(500);
        String code = AppTestSupport.server().lastCaptcha("+8613800000001");
        System.out.println("CODE " + code);
        AppTestSupport.type(cc.findViewById(R.id.et_captcha), code);
        Activity main = AppTestSupport.next();
        show("main", main);
    }

    @Test
    public void enterprise() {
        Activity phone = phoneScreen();
        AppTestSupport.type(phone.findViewById(R.id.phone_number_ce), "13800000003");
        AppTestSupport.type(phone.findViewById(R.id.et_pw_ce), "123456");
        AppTestSupport.click(phone.findViewById(R.id.button_login));
        Activity ent = AppTestSupport.next();
        show("ent", ent);
        AppTestSupport.type(ent.findViewById(R.id.ent_code), "north");
        AppTestSupport.click(ent.findViewById(R.id.button_to_do));
        Activity main = AppTestSupport.next();
        show("main", main);
    }

    @Test
    public void country() {
        Activity phone = phoneScreen();
        AppTestSupport.click(phone.findViewById(R.id.countryCodeView));
        Activity c = AppTestSupport.next();
        AppTestSupport.run(500);
        show("country", c);
        androidx.recyclerview.widget.RecyclerView rv = c.findViewById(com.zalrevio.common.R.id.recyclerView);
        System.out.println("ITEMS " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
    }

    @Test
    public void newDevice() {
        Activity r = AppTestSupport.logIn("lisi", "123456");
        show("after", r);
        System.out.println("DIALOG " + AppTestSupport.dialog());
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        Activity cc = AppTestSupport.next();
        show("cc", cc);
        AppTestSupport.run(500);
        String code = AppTestSupport.server().lastCaptcha("+8613800000002");
        System.out.println("CODE " + code);
        AppTestSupport.type(cc.findViewById(R.id.et_captcha), code);
        Activity main = AppTestSupport.next();
        show("main", main);
    }

    @Test
    public void firstLogIn() {
        Activity r = AppTestSupport.logIn("sunqi", "123456");
        show("after", r);
        AppTestSupport.type(r.findViewById(R.id.et_phone), "13800000005");
        AppTestSupport.click(r.findViewById(R.id.button_to_do));
        Activity cc = AppTestSupport.next();
        show("cc", cc);
        AppTestSupport.run(500);
        String code = AppTestSupport.server().lastCaptcha("+8613800000005");
        System.out.println("CODE " + code);
        AppTestSupport.type(cc.findViewById(R.id.et_captcha), code);
        Activity main = AppTestSupport.next();
        show("main", main);
    }
}
