package com.zalrevio.mobileplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    static void show(String tag, Activity a) {
        System.out.println("SCREEN " + tag + " " + a + " " + (a == null ? "" : AppTestSupport.texts(a.getWindow().getDecorView())) + " MSG " + AppTestSupport.message()
                + (a == null ? "" : " URL " + a.getIntent().getStringExtra("url")));
    }

    @Test
    public void deepLink() {
        Activity main = AppTestSupport.logIn("zhangsan", "123456");
        show("main", main);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("weizhushou://app/h5/link?url=" + Uri.encode(AppTestSupport.server().getAddress() + "/wzshelp/news.html")));
        Activity splash = AppTestSupport.launch(view);
        show("splash", splash);
        for (int i = 0; i < 4; i++) {
            Activity a = AppTestSupport.next();
            show("n" + i, a);
            if (a == null) break;
        }
    }

    @Test
    public void promo() {
        Activity main = AppTestSupport.logIn("zhangsan", "123456");
        AppTestSupport.run(2000);
        Activity splash = AppTestSupport.launch();
        show("splash", splash);
        AppTestSupport.click(splash.findViewById(R.id.show_detail));
        for (int i = 0; i < 4; i++) {
            Activity a = AppTestSupport.next();
            show("n" + i, a);
            if (a == null) break;
        }
    }

    @Test
    public void logout() {
        Activity main = AppTestSupport.logIn("zhangsan", "123456");
        AppTestSupport.clickText(main.getWindow().getDecorView(), "设置");
        Activity setting = AppTestSupport.next();
        show("setting", setting);
        AppTestSupport.clickText(setting.getWindow().getDecorView(), "退出登录");
        show("dialog", setting);
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        Activity login = AppTestSupport.next();
        show("login", login);
    }

    @Test
    public void switchAccount() {
        Activity main = AppTestSupport.logIn("zhangsan", "123456");
        AppTestSupport.clickText(main.getWindow().getDecorView(), "切换账号");
        Activity sw = AppTestSupport.next();
        AppTestSupport.run(500);
        show("switch", sw);
    }

    @Test
    public void userInfoInvalid() {
        Activity main = AppTestSupport.logIn("north", "wangwu", "123456");
        show("main", main);
        for (com.google.gson.JsonElement u : AppTestSupport.server().data().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("wzs_user_id").getAsString().equals("w2001")) u.getAsJsonObject().addProperty("enabled", false);
        }
        Activity splash = AppTestSupport.launch();
        for (int i = 0; i < 3; i++) {
            Activity a = AppTestSupport.next();
            show("n" + i, a);
            if (a == null) break;
        }
        System.out.println("DIALOG " + AppTestSupport.message());
    }

    @Test
    public void lockOut() {
        Activity account = AppTestSupport.toLogInScreen();
        AppTestSupport.click(account.findViewById(R.id.btn_goto_phone_login));
        Activity phone = AppTestSupport.next();
        com.zalrevio.widget.PrivacyPolicyView privacy = phone.findViewById(R.id.privacyPolicyView);
        AppTestSupport.click(privacy.getChildAt(0));
        AppTestSupport.type(phone.findViewById(R.id.phone_number_ce), "13800000001");
        AppTestSupport.type(phone.findViewById(R.id.et_pw_ce), "999999");
        for (int i = 0; i < 4; i++) {
            AppTestSupport.click(phone.findViewById(R.id.button_login));
            AppTestSupport.run(1000);
            System.out.println("TRY " + i + " " + AppTestSupport.message());
            if (AppTestSupport.dialog() != null) AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        }
    }
}
