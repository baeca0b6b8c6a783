/*
 * Tests the message tab of the main screen. Chats and groups are seeded in the EMCloud IM service
 * and app messages on the test server, then the test logs in and reads the merged list. Rows are
 * found by their title text. position turns a title's index into an adapter position by adding the
 * list's header count, and row, click and longClick all build on it. messageList, titles, row,
 * click, groupWithMessage and appMessage are public or package-visible, so other tests can reach
 * the message list and seed data the same way. Each test drives a single area of the tab: ordering
 * and badges, pin and delete, the to-do centre, the '+' menu, or the work group screen.
 */
package com.zalrevio.mobileplatform.work.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMCloud;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.zalrevio.app.zxing.ScanActivity;
import com.zalrevio.mobileplatform.activity.MainActivity;
import com.zalrevio.mobileplatform.contact.activity.ChooseUserActivity;
import com.zalrevio.mobileplatform.im.activity.ConversationActivity;
import com.zalrevio.mobileplatform.quick.activity.QuickEntryActivity;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.mobileplatform.work.activity.WorkGroupActivity;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The message tab: the merged list of app messages, IM chats and the work group; pin and delete a row;
 * the to-do centre; the '+' menu; the work group screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkListV3FragmentTest {

    /**
     * Starts the shared back end once for the class, and every log-in below goes against it.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void listMergesAppMessagesChatsAndWorkGroupNewestFirstWithUnreadCounts() {
        // Sent before log-in, so the chat is already present when the list first loads.
        EMCloud.sendMessageAs("im1002", EMMessage.createTxtSendMessage("下午开会吗", "im1001"));
        groupWithMessage("im1002", "季度项目群", new String[]{"im1001", "im1003"}, "方案已上传");

        ListView list = messageList(AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD));

        List<String> titles = titles(list);
        // The work group row is expected first and the direct chat second, both above the app
        // rows. Among the app rows, 流程审批 must come before 公告通知.
        assertEquals("工作群", titles.get(0));
        assertEquals("李四", titles.get(1));
        assertTrue(titles.indexOf("流程审批") < titles.indexOf("公告通知"));
        // text returns an empty string for a hidden view, so these checks also require the
        // description and the count badges to be visible.
        assertEquals("季度项目群: 方案已上传", text(row(list, "工作群"), R.id.description));
        assertEquals("2", text(row(list, "公告通知"), R.id.countIcon));
        assertEquals("1", text(row(list, "流程审批"), R.id.countIcon));
    }

    @Test
    public void pinnedRowStaysOnTopAndDeletedRowIsGoneAfterReload() {
        // A text message from app 10003 is queued on the server before log-in, so a further app
        // row is present to delete later.
        AppTestSupport.server().sendAppMessage(appMessage("10003", "text", "明天上午的会议室已为您预留"));
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        ListView list = messageList(main);

        longClick(list, "公告通知");
        // The dialog shows the row's title and then two buttons. button1 pins the row, as the
        // following checks show.
        assertEquals(Arrays.asList("公告通知", "置顶", "删除"), AppTestSupport.texts(AppTestSupport.dialog().getWindow().getDecorView()));
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.button1));
        AppTestSupport.run(1000);
        assertEquals("公告通知", titles(list).get(0));
        assertEquals(View.VISIBLE, row(list, "公告通知").findViewById(R.id.to_top).getVisibility());

        // A newer chat arrives after the pin. The pinned row must stay first, and the new chat
        // takes second place.
        EMCloud.sendMessageAs("im1003", EMMessage.createTxtSendMessage("文件收到了", "im1001"));
        AppTestSupport.run(2000);
        assertEquals("公告通知", titles(list).get(0));
        assertEquals("王五", titles(list).get(1));

        longClick(list, "会议室预定");
        // button2 deletes the row.
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.button2));
        AppTestSupport.run(2000);
        assertFalse(titles(list).contains("会议室预定"));

        // After the app restarts, the delete and the pin must both still hold, so both are kept
        // beyond the running screen.
        list = messageList(restart());
        assertFalse(titles(list).contains("会议室预定"));
        assertEquals("公告通知", titles(list).get(0));
    }

    @Test
    public void todoCentreShowsItsCountAndOpensItsPage() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        ListView list = messageList(main);
        View todo = main.findViewById(R.id.cl_todo);
        // The to-do centre sits on the main screen outside the list, and its badge is expected to
        // show 1.
        assertEquals("1", ((TextView) todo.findViewById(R.id.tv_count)).getText().toString());

        AppTestSupport.click(todo);

        Activity page = AppTestSupport.next();
        assertTrue(page instanceof WebAppActivity);
        assertEquals(AppTestSupport.server().getAddress() + "/h5/todo/index.html", page.getIntent().getStringExtra("url"));
        // The opened page carries both the to-do URL and a source extra naming the to-do centre.
        assertEquals("待办中心", page.getIntent().getStringExtra("source"));
    }

    @Test
    public void plusMenuOpensScanDiscussionChooserAndQuickEntry() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        messageList(main);
        // Camera permission is granted up front, so the scan item is not stopped by a system
        // permission request. The app's own confirm dialog still appears and is tapped below.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        View menu = openPlusMenu(main);
        AppTestSupport.click(menu.findViewById(R.id.menu_often));
        assertTrue(AppTestSupport.next() instanceof QuickEntryActivity);

        // The menu is opened fresh before each tap, because every item starts another activity.
        AppTestSupport.click(openPlusMenu(main).findViewById(R.id.menu_discussion));
        assertTrue(AppTestSupport.next() instanceof ChooseUserActivity);

        AppTestSupport.click(openPlusMenu(main).findViewById(R.id.menu_scan));
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        assertTrue(AppTestSupport.next() instanceof ScanActivity);
    }

    @Test
    public void workGroupRowOpensTheGroupChatsAndAChat() {
        // im1003 creates the group with im1001 as its only other member and posts one message, so
        // the group appears under the work group row.
        EMGroup group = groupWithMessage("im1003", "总经办通知群", new String[]{"im1001"}, "周五交周报");
        ListView list = messageList(AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD));

        click(list, "工作群");

        Activity workGroup = AppTestSupport.next();
        assertTrue(workGroup instanceof WorkGroupActivity);
        ListView groups = workGroup.findViewById(R.id.work_group_list);
        assertEquals("总经办通知群", titles(groups).get(0));
        click(groups, "总经办通知群");
        Activity chat = AppTestSupport.next();
        assertTrue(chat instanceof ConversationActivity);
        // The chat screen receives the IM group id as its sessionId extra.
        assertEquals(group.getGroupId(), chat.getIntent().getStringExtra("sessionId"));
    }

    // ---- helpers ----

    /** a group the owner creates in the IM cloud with these members, and a message the owner sends to it */
    public static EMGroup groupWithMessage(String owner, String name, String[] members, String text) {
        EMGroup group = EMCloud.createGroup(owner, name, members);
        // The message is addressed to the group id, and its chat type is set to GroupChat before
        // sending, so it counts as a group message.
        EMMessage message = EMMessage.createTxtSendMessage(text, group.getGroupId());
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMCloud.sendMessageAs(owner, message);
        return group;
    }

    /** a message to zhangsan as an app's server sends it */
    public static JsonObject appMessage(String appCode, String type, String content) {
        // The message is from tenant t1001 and is sent to user w1001 only. Its text goes under
        // msg_content.content, and app_code and msg_type sit at the top level.
        JsonObject message = new JsonObject();
        message.addProperty("tenant_id", "t1001");
        message.addProperty("app_code", appCode);
        JsonArray to = new JsonArray();
        to.add("w1001");
        message.add("to", to);
        message.addProperty("msg_type", type);
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        message.add("msg_content", body);
        return message;
    }

    /** the app started again after a log-in: the launcher leads to the main screen */
    private static Activity restart() {
        // Launches from the launcher and follows each next started activity until it reaches a
        // MainActivity. It returns null if the chain ends first, which relies on the log-in having
        // been kept.
        Activity activity = AppTestSupport.launch();
        while (activity != null && !(activity instanceof MainActivity)) {
            activity = AppTestSupport.next();
        }
        return activity;
    }

    /** taps the message tab's '+' and returns the menu's view */
    private static View openPlusMenu(Activity main) {
        View tab = main.findViewById(R.id.refreshWorkListView);
        // The header holding the '+' button lies outside the list, so the code walks up the
        // parents until one contains headview.
        while (tab.findViewById(R.id.headview) == null) {
            tab = (View) tab.getParent();
        }
        AppTestSupport.click(tab.findViewById(R.id.headview).findViewById(R.id.layout_right_two));
        return shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static ListView messageList(Activity main) {
        assertTrue(main instanceof MainActivity);
        // Waits for the list to load before handing it back. Every caller passes the activity
        // returned by a log-in or by restart.
        AppTestSupport.run(2000);
        return main.findViewById(R.id.refreshWorkListView);
    }

    /** the titles of the list's rows, top down */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Starts after the header rows and skips rows that have no title view.
        for (int position = list.getHeaderViewsCount(); position < adapter.getCount(); position++) {
            TextView title = adapter.getView(position, null, list).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    static int position(ListView list, String title) {
        int position = titles(list).indexOf(title);
        assertTrue(title + " not in " + titles(list), position >= 0);
        // This adds only the header count, so the returned position is correct only if no untitled
        // row comes before the match. If the title is missing, the assertion message lists the
        // titles that were found.
        return position + list.getHeaderViewsCount();
    }

    public static View row(ListView list, String title) {
        return list.getAdapter().getView(position(list, title), null, list);
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // A hidden view gives an empty string instead of its stale text.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    public static void click(ListView list, String title) {
        int position = position(list, title);
        // Performs the click through the list with a freshly built row view, so the list's
        // item-click listener handles it.
        list.performItemClick(row(list, title), position, list.getAdapter().getItemId(position));
    }

    private static void longClick(ListView list, String title) {
        int position = position(list, title);
        // Calls the long-click listener directly, and unlike the helper in
        // MsgDetailListActivityTest it does not run pending work afterwards.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, title), position, list.getAdapter().getItemId(position));
    }
}
