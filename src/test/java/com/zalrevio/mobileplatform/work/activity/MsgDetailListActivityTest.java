/*
 * Tests the per-app message stream screen under Robolectric, against a test back end that is
 * started once for the class. Each test reaches the screen through openStream, which logs in and
 * taps the app's row using the message-tab helpers of WorkListV3FragmentTest. The test then drives
 * the screen's views and checks two things: what the screen shows, and what the server's JSON data
 * records afterwards. The do-not-disturb test stops the server part way through and starts it
 * again in a finally block, so the back end is running for the tests that follow.
 */
package com.zalrevio.mobileplatform.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.mobileplatform.work.fragment.WorkListV3FragmentTest;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An app's message stream (from the message list): its messages, bottom menu, opening and deleting; its do-not-disturb setting. */
@RunWith(RobolectricTestRunner.class)
public class MsgDetailListActivityTest {

    /**
     * Starts the shared back end once, before any test in the class runs, and every log-in below
     * goes against it.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void streamShowsMessagesAndMenuDeletesAMessageAndOpensMenuAndMessagePages() {
        Activity stream = openStream("公告通知");
        ListView list = stream.findViewById(R.id.refreshListView);
        // Each entry joins all of a row's texts with spaces, so a contains check matches a title
        // or a body anywhere in the row.
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("关于五一劳动节放假安排的通知"));
        assertTrue(rows.get(1), rows.get(1).contains("本周五下午三点在三楼会议室召开季度总结会。"));
        ViewGroup menu = stream.findViewById(R.id.bottom_layout);
        assertEquals(Arrays.asList("公告列表", "更多"), AppTestSupport.texts(menu));

        // The second row is expected to be message msg2, because the server check below looks up
        // that id after the delete in the long-press dialog.
        longClick(list, 1);
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.delete));
        // The row count is only checked after this run, so the delete request and the list refresh
        // must finish within it.
        AppTestSupport.run(1000);
        assertEquals(1, rows(list).size());
        // The deletion is recorded on the server by adding the user id to the message's deleted_by
        // array, and the message itself is not removed.
        assertTrue(deletedBy("msg2").contains("w1001"));

        // 更多: its children in the order of their sequence, a tap opens the child's page
        AppTestSupport.click(menu.getChildAt(1));
        // The popup content is measured at exactly 600 wide and at most 1000 high, then laid out
        // at that size. List-style containers create their child rows during layout, so
        // getChildAt(0) below depends on this step.
        View popup = shadowOf(stream.getApplication()).getLatestPopupWindow().getContentView();
        popup.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        popup.layout(0, 0, popup.getMeasuredWidth(), popup.getMeasuredHeight());
        assertEquals(Arrays.asList("我的收藏", "历史公告"), AppTestSupport.texts(popup));
        ViewGroup children = popup.findViewById(R.id.menuList);
        AppTestSupport.click(children.getChildAt(0));
        // The first child, 我的收藏, opens a WebAppActivity whose url extra is the server address
        // followed by the page path.
        assertEquals(AppTestSupport.server().getAddress() + "/h5/notice/favorites.html", page().getIntent().getStringExtra("url"));

        // After the delete only one row is left, so position 0 is the holiday notice, and tapping
        // it opens that notice's page.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        assertEquals(AppTestSupport.server().getAddress() + "/h5/notice/holiday.html", page().getIntent().getStringExtra("url"));
    }

    @Test
    public void doNotDisturbSwitchIsSavedForTheApp() {
        Activity stream = openStream("公告通知");
        AppTestSupport.click(stream.findViewById(R.id.layout_right_two));
        Activity setting = AppTestSupport.next();
        assertTrue(setting instanceof SetMsgAvoidDisturbActivity);
        AppTestSupport.run(1000);

        // The first tap turns the switch on, and the server is expected to store
        // is_avoid_disturbing as 1.
        AppTestSupport.click(setting.findViewById(R.id.switchBtn));
        AppTestSupport.run(1000);

        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = null;
        // The loop scans every user and keeps the last one whose wzs_user_id is w1001. If none
        // matches, user stays null and the next assertion fails with an exception instead of a
        // mismatch.
        for (JsonElement element : AppTestSupport.server().data().getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("wzs_user_id").getAsString().equals("w1001")) {
                user = element.getAsJsonObject();
            }
        }
        // The setting is stored per app under app_config, in the entry keyed 10004.
        assertEquals(1, user.getAsJsonObject("app_config").getAsJsonObject("10004").get("is_avoid_disturbing").getAsInt());

        // the back end unreachable: the user is told, the switch goes back
        AppTestSupport.server().stop();
        // With the server stopped, the second tap tries to turn the switch off. After the failure
        // toast, the background is expected to be pw_open again, meaning the switch shows it is
        // still on.
        try {
            AppTestSupport.click(setting.findViewById(R.id.switchBtn));
            AppTestSupport.run(2000);
            assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.pw_open, shadowOf(setting.findViewById(R.id.switchBtn).getBackground()).getCreatedFromResId());
        } finally {
            // Runs even when an assertion above fails, so later tests still find a running back
            // end.
            AppTestSupport.startServer();
        }
    }

    /** logs in and taps the app's row in the message list */
    private static Activity openStream(String app) {
        // logIn returns the main activity, and messageList waits for the list to load before
        // returning it.
        ListView messages = WorkListV3FragmentTest.messageList(AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD));
        WorkListV3FragmentTest.click(messages, app);
        Activity stream = AppTestSupport.next();
        assertTrue(stream instanceof MsgDetailListActivity);
        // Gives the stream time to load its messages before the caller reads the list.
        AppTestSupport.run(1000);
        return stream;
    }

    /**
     * Returns the next started activity, and asserts that it is a web page screen.
     */
    private static Activity page() {
        Activity page = AppTestSupport.next();
        assertTrue(page instanceof WebAppActivity);
        return page;
    }

    /** each row's texts, joined */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // No header offset is applied here, unlike titles in WorkListV3FragmentTest, so every
        // adapter position counts toward the size.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            rows.add(String.join(" ", AppTestSupport.texts(list.getAdapter().getView(position, null, list))));
        }
        return rows;
    }

    private static void longClick(ListView list, int position) {
        // Calls the long-click listener directly with a freshly built row view instead of
        // simulating a touch, then runs briefly so the dialog can appear.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        AppTestSupport.run(100);
    }

    private static List<String> deletedBy(String msgId) {
        List<String> users = new ArrayList<>();
        for (JsonElement element : AppTestSupport.server().data().getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            // Messages that match the id but have no deleted_by array add nothing, so an unknown
            // id or an undeleted message gives an empty list.
            if (message.get("msg_id").getAsString().equals(msgId) && message.has("deleted_by")) {
                message.getAsJsonArray("deleted_by").forEach(user -> users.add(user.getAsString()));
            }
        }
        return users;
    }
}
