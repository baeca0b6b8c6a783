/*
 * Robolectric tests of voice search from the messages tab. The recogniser's result is preset with
 * SpeechRecognizer.setSpeechInput and cleared after each test. openVoiceSearch grants the
 * microphone permission, taps the search bar's mic icon and returns the listening screen.
 * holdAndSpeak presses the speak button, confirms the prompt, waits, and releases. One test checks
 * that a phrase lists a matching person and only today's messages; the other checks that an empty
 * result keeps the listening screen open with its not-heard text.
 */
package com.zalrevio.mobileplatform.voice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.cloud.SpeechRecognizer;
import com.zalrevio.db.entity.HistoryMessage;
import com.zalrevio.mobileplatform.voice.activity.VSResultActivity;
import com.zalrevio.mobileplatform.voice.activity.VoiceListenActivity;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.SearchView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Voice search from the messages tab: hold to speak, let go, the results of what was said.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    @After
    public void silence() {
        // Clears the preset phrase so that input set by one test cannot answer in another.
        SpeechRecognizer.setSpeechInput(null);
    }

    /** logged in, the microphone allowed; the listening screen, opened from the messages tab's search bar */
    private static VoiceListenActivity openVoiceSearch() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppTestSupport.openTab(main, "消息");
        AppTestSupport.click(AppTestSupport.find(main.getWindow().getDecorView(), SearchView.class).getMicIcon());
        return (VoiceListenActivity) AppTestSupport.next();
    }

    /** holds the speak button, agrees to the microphone prompt the first time, speaks, lets go */
    private static void holdAndSpeak(VoiceListenActivity listen) {
        View speak = listen.findViewById(R.id.touchSpeak);
        // Down and up share the down time t, and the up comes 500 ms later, which matches the
        // run(500) between them.
        long t = SystemClock.uptimeMillis();
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "确定");
        AppTestSupport.run(500);
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void whatWasSaidFindsThePersonAndTodaysMessages() {
        HistoryMessage today = new HistoryMessage();
        today.userId = "w1001";
        today.msgId = "msg9";
        today.type = "text";
        // Stamped with the current time, so this message falls on today.
        today.msgTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        today.content = "本周五下午三点在三楼会议室召开季度总结会。";
        today.appCode = "10001";
        today.appName = "公告通知";
        HistoryMessage lastYear = new HistoryMessage();    // the same day of the year, a year before
        lastYear.userId = "w1001";
        lastYear.msgId = "msg10";
        lastYear.type = "text";
        // The day of the year is read first, then the year is moved back and the day is set again.
        // For example, day 120 of this year gives day 120 of last year.
        Calendar then = Calendar.getInstance();
        int day = then.get(Calendar.DAY_OF_YEAR);
        then.add(Calendar.YEAR, -1);
        then.set(Calendar.DAY_OF_YEAR, day);
        lastYear.msgTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(then.getTime());
        lastYear.content = "年会报名截止。";
        lastYear.appCode = "10002";
        lastYear.appName = "人事通知";
        // Both rows are saved after the screen opens but before holdAndSpeak, so they exist when
        // the phrase is handled.
        VoiceListenActivity listen = openVoiceSearch();
        today.save();
        lastYear.save();
        // The preset phrase asks for a person and today's messages, and the recogniser yields it
        // for this press.
        SpeechRecognizer.setSpeechInput("查看李四和今天的消息");

        holdAndSpeak(listen);
        Activity results = AppTestSupport.next();
        assertTrue(results instanceof VSResultActivity);
        AppTestSupport.run(1500);
        AppTestSupport.until(() -> AppTestSupport.texts(results.findViewById(R.id.listView)).containsAll(List.of("李四", "公告通知")));

        List<String> shown = AppTestSupport.texts(results.findViewById(R.id.listView));
        assertTrue(shown.toString(), shown.containsAll(List.of("示例科技有限公司", "李四", "消息", "公告通知")));
        // The year-old message's app name must be absent, because only today's messages match the
        // phrase.
        assertFalse(shown.toString(), shown.contains("人事通知"));
    }

    @Test
    public void nothingSaidLeavesTheScreenAskingAgain() {
        VoiceListenActivity listen = openVoiceSearch();
        // An empty string is what the recogniser yields for this press.
        SpeechRecognizer.setSpeechInput("");

        holdAndSpeak(listen);
        AppTestSupport.run(500);

        // The screen must stay open and show the not-heard string from resources.
        assertTrue(!listen.isFinishing());
        assertTrue(AppTestSupport.texts(listen.getWindow().getDecorView()).toString(),
                AppTestSupport.texts(listen.getWindow().getDecorView()).contains(listen.getString(R.string.search_voice_not_heard)));
    }
}
