/*
 * The runner of the start command (./start): starts the back end stand-in, launches the app through
 * the launcher intent and goes through it like a user, printing each screen it reaches ("» " lines).
 * Its name keeps it out of the normal test run; it prints, it does not assert:
 *   mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.account=.. -Dstart.password=.. -Dstart.tenant=..
 */
package com.zalrevio.test;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.zalrevio.mobileplatform.activity.MainActivity;
import com.zalrevio.weizhushou.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void start() {
        String tenant = System.getProperty("start.tenant", AppTestSupport.TENANT);
        String account = System.getProperty("start.account", AppTestSupport.ACCOUNT);
        String password = System.getProperty("start.password", AppTestSupport.PASSWORD);
        print("back end stand-in at " + System.getProperty("wzs.server"));

        screen(AppTestSupport.launch());
        AppTestSupport.run(100);
        print("  dialog: " + AppTestSupport.message() + "  -> 同意");
        AppTestSupport.acceptPrivacy();
        Activity guide = screen(AppTestSupport.next());
        ViewPager pages = guide.findViewById(R.id.poi_fragments_viewpager);
        print("  swipes through its " + pages.getAdapter().getCount() + " pages  -> 立即体验");
        Activity login = screen(AppTestSupport.passGuide(guide));
        print("  types: " + tenant + " / " + account + " / " + password.replaceAll(".", "*") + "  -> 登录");
        Activity next = AppTestSupport.submitLogIn(login, tenant, account, password);
        if (next == null) {
            print("  the log-in screen says: " + AppTestSupport.message());
        } else if (next instanceof MainActivity) {
            print("MainActivity \"" + next.getTitle() + "\", tabs: " + String.join(" | ", AppTestSupport.tabs(next)));
        } else {
            screen(next);
        }
    }

    private static Activity screen(Activity activity) {
        print(activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\": "
                + String.join(" | ", AppTestSupport.texts(activity.getWindow().getDecorView())));
        return activity;
    }

    private static void print(String line) {
        System.out.println("» " + line);
    }
}
