/*
 * Drives the start and log-in path in a Robolectric app against a local test server. A right
 * password returns the main screen with its four tabs and signs the chat client in. A wrong one
 * returns null, stays on the log-in screen and shows its error message.
 */
package com.zalrevio.mobileplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.hyphenate.chat.EMClient;
import com.zalrevio.test.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The start and log-in job: launcher, privacy consent, splash, guide, account log-in, main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLogInTest {

    /**
     * A single server, started once, serves both tests.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    @Test
    public void rightPasswordReachesTheMainScreenWithItsTabs() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);

        assertTrue(main instanceof MainActivity);
        assertEquals(Arrays.asList("消息", "工作台", "通讯录", "我的"), AppTestSupport.tabs(main));
        // Lets queued work run so the chat client's log-in has finished before its current user is
        // read; that user is the chat id, not the account name.
        AppTestSupport.run(1000);
        assertEquals("im1001", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void wrongPasswordShowsTheLogInScreensError() {
        // A failed log-in gives null rather than a screen, so the screen still showing is fetched
        // separately.
        assertNull(AppTestSupport.logIn(AppTestSupport.ACCOUNT, "wrong-password"));

        assertTrue(AppTestSupport.current() instanceof AccountLoginActivity);
        assertEquals("账号或密码错误", AppTestSupport.message());
    }
}
