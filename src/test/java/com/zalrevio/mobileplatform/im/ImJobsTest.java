/*
 * Robolectric tests that drive the app's chat screens through AppTestSupport, then check both the
 * rows on screen and the chat server's own state through EMClient. Most tests follow one path:
 * main logs in, chat opens a conversation from that activity, and send, messages, detailGrid and
 * item act on the screens returned. Each helper therefore expects the activity handed back by the
 * one before it. Messages and members from other users are injected with EMCloud. The server data
 * is restored before every test, so a rename or removal in one test does not carry into the next.
 */
package com.zalrevio.mobileplatform.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCloud;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.exceptions.HyphenateException;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.contact.ContactJobsTest;
import com.zalrevio.mobileplatform.im.activity.ConversationActivity;
import com.zalrevio.mobileplatform.im.activity.ConversationDetailActivity;
import com.zalrevio.mobileplatform.im.activity.ImSearchActivity;
import com.zalrevio.mobileplatform.im.activity.RemoveUserActivity;
import com.zalrevio.mobileplatform.im.entity.ConversationCreate;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.share.util.YzsContentType;
import com.zalrevio.mobileplatform.work.activity.WorkGroupActivity;
import com.zalrevio.mobileplatform.work.fragment.WorkListV3FragmentTest;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.apache.cordova.MIm.MIm;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The IM jobs: a conversation, creating a discussion group, the group's info screen, searching the
 * chat history and sharing into IM.
 */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {
    /**
     * Group id that most tests open; the data gives it im1001 and im1002 as members, the state the
     * membership assertions start from.
     */
    private static final String GROUP = "g1001";

    /** each test starts from the data file's groups, and without the chat screens of an earlier test's app listening */
    @Before
    public void startServer() {
        AppTestSupport.startServer();
        ImHelper.getInstance().imEventListener.clear();
    }

    /**
     * Logs in the default account and gives the main screen a second of simulated time to load
     * before returning it.
     */
    private static Activity main() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.run(1000);
        return main;
    }

    /**
     * Opens a conversation through ImHelper and returns the activity it started, after a second of
     * loading; the tests pass chatType 2 for the group and 1 for a one-to-one chat.
     */
    private static Activity chat(Activity from, String id, String name, int chatType) {
        ImHelper.startConversationActivity(from, id, name, chatType);
        Activity chat = AppTestSupport.next();
        AppTestSupport.run(1000);
        return chat;
    }

    /**
     * Sets the input menu's edit text directly and taps its 发送 text, then runs 300 ms so that the
     * sent row is listed.
     */
    private static void send(Activity chat, String text) {
        EaseChatInputMenu input = chat.findViewById(R.id.easeChatInputMenu);
        input.getEditText().setText(text);
        AppTestSupport.clickText(input, "发送");
        AppTestSupport.run(300);
    }

    /**
     * Each row of the message ListView as one string; the assertions rely on own messages ending
     * with their text and others' rows reading as sender | text.
     */
    private static List<String> messages(Activity chat) {
        ListView list = ((EaseChatMessageList) chat.findViewById(R.id.easeChatMessageList)).getListView();
        return AppTestSupport.rows(list);
    }

    /**
     * Rows render as label | value strings, so text may match the whole row, its first part or its
     * last part. For example 群聊名称 matches 群聊名称 | 研发与市场讨论组 through startsWith. A missing label
     * fails the test, with the full item list in the message, instead of returning -1.
     */
    private static int item(RecyclerView list, String text) {
        List<String> items = AppTestSupport.items(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(text) || items.get(i).startsWith(text + " |") || items.get(i).endsWith("| " + text)) {
                return i;
            }
        }
        throw new AssertionError("no item " + text + " in " + items);
    }

    /**
     * Opens the info screen from the chat header's right button, then waits until the member grid
     * shows the other member, so that index-based clicks land on loaded tiles; the info activity
     * stays current for the caller.
     */
    private static RecyclerView detailGrid(Activity chat) {
        AppTestSupport.click(chat.findViewById(R.id.layout_right_one));
        Activity detail = AppTestSupport.next();
        assertTrue(detail instanceof ConversationDetailActivity);
        RecyclerView grid = detail.findViewById(R.id.recyclerView);
        AppTestSupport.until(() -> AppTestSupport.items(grid).contains("李四"));
        return grid;
    }

    /** what 选择讨论组 of the picker (发起讨论, sharing) offers the user once the server answered: its rows, or what shows instead */
    private static List<String> offeredGroups(Activity main) {
        Activity picker = ContactJobsTest.openPicker((FragmentActivity) main);
        Activity chooser = ContactJobsTest.open(picker.findViewById(R.id.pull_refresh_listview), "选择讨论组");
        assertTrue(chooser instanceof WorkGroupActivity);
        RecyclerView list = chooser.findViewById(R.id.work_group_discuss_list);
        View none = chooser.findViewById(R.id.work_group_empty);
        // The list loads asynchronously, so this waits until it has rows or the empty view shows;
        // the result joins the list rows with the empty view's texts.
        AppTestSupport.until(() -> !AppTestSupport.items(list).isEmpty() || none.getVisibility() == View.VISIBLE);
        List<String> shown = new ArrayList<>(AppTestSupport.items(list));
        shown.addAll(AppTestSupport.texts(none));
        return shown;
    }

    /**
     * A message sent here shows second to last, and one injected from im1002 comes last under the
     * sender's name; typing @ then opens the member picker, and the member picked is mentioned in
     * the next message.
     */
    @Test
    public void aGroupChatSendsAndShowsWhatMembersSend() {
        Activity chat = chat(main(), GROUP, "研发与市场讨论组", 2);
        assertTrue(chat instanceof ConversationActivity);
        assertTrue(AppTestSupport.texts(chat.getWindow().getDecorView()).contains("研发与市场讨论组"));

        send(chat, "大家好");
        EMMessage incoming = EMMessage.createTxtSendMessage("收到", GROUP);
        incoming.setChatType(EMMessage.ChatType.GroupChat);
        // EMCloud delivers the message as if im1002 had sent it, so it reaches this client like a
        // real member's message.
        EMCloud.sendMessageAs("im1002", incoming);
        AppTestSupport.run(500);
        List<String> shown = messages(chat);
        assertTrue(shown.toString(), shown.get(shown.size() - 2).endsWith("大家好"));
        assertEquals("李四 | 收到", shown.get(shown.size() - 1));

        // @ opens the group's people; the one picked is mentioned
        EaseChatInputMenu input = chat.findViewById(R.id.easeChatInputMenu);
        // Only the @ inserted at the cursor, not a replacement of the whole text, is needed to
        // open the member picker as the next activity.
        input.getEditText().getText().insert(input.getEditText().getSelectionStart(), "@");
        Activity at = AppTestSupport.next();
        RecyclerView people = at.findViewById(R.id.recyclerView);
        AppTestSupport.until(() -> AppTestSupport.items(people).toString().contains("李四"));
        // The picker lists a search row, the all-members row with a count of 1, an index letter
        // and the single other member.
        assertEquals(Arrays.asList("搜索", "全体成员(1)", "L", "李四"), AppTestSupport.items(people));
        AppTestSupport.clickItem(people, item(people, "李四"));
        // Picking returns to the chat, and the words are appended after the mention already in the
        // input.
        assertEquals(chat, AppTestSupport.back());
        input.getEditText().append("周会");
        AppTestSupport.clickText(input, "发送");
        AppTestSupport.run(300);
        shown = messages(chat);
        assertTrue(shown.toString(), shown.get(shown.size() - 1).endsWith("@李四 周会"));
    }

    /**
     * Picking one contact and confirming creates a discussion of the logged-in account and that
     * contact, named from both names joined by 、, and opens its chat.
     */
    @Test
    public void aDiscussionIsCreatedWithThePeoplePickedAndOpens() {
        FragmentActivity main = (FragmentActivity) main();
        Activity picker = ContactJobsTest.openPicker(main);
        ListView pickerList = picker.findViewById(R.id.pull_refresh_listview);
        AppTestSupport.clickRow(pickerList, ContactJobsTest.row(pickerList, "李四"));
        AppTestSupport.click(picker.findViewById(R.id.choosePerConfirm));
        // Back closes the picker; the new chat is then the next started activity.
        AppTestSupport.back();
        Activity chat = AppTestSupport.next();
        AppTestSupport.run(1000);
        assertTrue(chat instanceof ConversationActivity);
        assertTrue(AppTestSupport.texts(chat.getWindow().getDecorView()).contains("张三、李四"));
        send(chat, "开会");
        // The sent message is checked at index 1, the row after the first one the new chat lists.
        assertTrue(messages(chat).get(1).endsWith("| 开会"));

        // The group id comes from the chat's sessionId extra; the group manager then reports the
        // name, owner im1001 and both members in that order.
        EMGroup created = EMClient.getInstance().groupManager().getGroup(chat.getIntent().getStringExtra("sessionId"));
        assertEquals("张三、李四", created.getGroupName());
        assertEquals("im1001", created.getOwner());
        assertEquals(Arrays.asList("im1001", "im1002"), created.getMembers());
    }

    @Test
    public void theGroupIsRenamedAndItsHistorySearched() {
        Activity chat = chat(main(), GROUP, "研发与市场讨论组", 2);
        send(chat, "周五发布新版本");
        send(chat, "午饭吃什么");
        RecyclerView grid = detailGrid(chat);
        assertEquals("群聊名称 | 研发与市场讨论组", AppTestSupport.items(grid).get(item(grid, "群聊名称")));

        // An empty name is tried first, then a real one; the assertions below expect the refusal
        // message and only the second name, both in the grid and on the server.
        for (String name : new String[]{"", "发布讨论组"}) {
            AppTestSupport.clickItem(grid, item(grid, "群聊名称"));
            Dialog rename = AppTestSupport.dialog();
            ((EditText) rename.findViewById(R.id.et_name)).setText(name);
            AppTestSupport.click(rename.findViewById(R.id.btn_confirm));
            AppTestSupport.run(1000);
        }
        // The grid refreshes asynchronously after the rename, so the new value is waited for
        // before asserting.
        AppTestSupport.until(() -> AppTestSupport.items(grid).contains("群聊名称 | 发布讨论组"));
        assertEquals("讨论组名称不能为空", AppTestSupport.message());
        assertEquals("群聊名称 | 发布讨论组", AppTestSupport.items(grid).get(item(grid, "群聊名称")));
        assertEquals("发布讨论组", EMClient.getInstance().groupManager().getGroup(GROUP).getGroupName());

        AppTestSupport.clickItem(grid, item(grid, "查找聊天内容"));
        Activity search = AppTestSupport.next();
        assertTrue(search instanceof ImSearchActivity);
        ((SoftBaseActivity) search).getHeadView().getClearEdit().setText("发布");
        ListView results = search.findViewById(R.id.searchList);
        AppTestSupport.until(() -> AppTestSupport.rows(results).toString().contains("周五"));
        assertEquals(Arrays.asList("张三 | 周五发布新版本"), AppTestSupport.rows(results));
        ((SoftBaseActivity) search).getHeadView().getClearEdit().setText("不存在的话");
        AppTestSupport.until(() -> AppTestSupport.rows(results).toString().contains("没有找到"));
        assertEquals(Arrays.asList("没有找到与“不存在的话”相关的结果"), AppTestSupport.rows(results));
    }

    @Test
    public void theHistoryIsClearedAndTheOwnerLeavingHandsTheGroupToAnotherMemberAndIsNoLongerOfferedIt() throws HyphenateException {
        // A second work group is seeded so that the work-group list still holds one group after
        // this one is left.
        WorkListV3FragmentTest.groupWithMessage("im1003", "总经办通知群", new String[]{"im1001"}, "周五交周报");
        for (int i = 0; i < 30; i++) {  // more than the chat loads at once
            EMMessage earlier = EMMessage.createTxtSendMessage("早先的消息" + i, GROUP);
            earlier.setChatType(EMMessage.ChatType.GroupChat);
            EMCloud.sendMessageAs("im1002", earlier);
        }
        Activity chat = chat(main(), GROUP, "研发与市场讨论组", 2);
        send(chat, "稍后清空");
        RecyclerView grid = detailGrid(chat);
        Activity detail = AppTestSupport.current();
        AppTestSupport.clickItem(grid, item(grid, "清空聊天记录"));
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        // The count is read from the conversation itself, so messages the chat never loaded must
        // be gone as well.
        assertTrue(AppTestSupport.until(() -> EMClient.getInstance().chatManager().getConversation(GROUP).getAllMsgCount() == 0));

        AppTestSupport.clickItem(grid, item(grid, "删除并退出"));
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        // Leaving finishes both the info screen and the chat; if the wait runs out, the last shown
        // message becomes the failure text.
        assertTrue(AppTestSupport.message(), AppTestSupport.until(() -> detail.isFinishing() && chat.isFinishing()));

        // Read from the server rather than the local cache: ownership has passed to im1002, now
        // the only member.
        EMGroup left = EMClient.getInstance().groupManager().getGroupFromServer(GROUP);
        assertEquals("im1002", left.getOwner());
        assertEquals(Arrays.asList("im1002"), left.getMembers());

        // Two backs return to the main screen, whose message list leads to the work groups.
        AppTestSupport.back();
        Activity main = AppTestSupport.back();
        WorkListV3FragmentTest.click(WorkListV3FragmentTest.messageList(main), "工作群");
        List<String> workGroups = WorkListV3FragmentTest.titles(AppTestSupport.next().findViewById(R.id.work_group_list));
        assertTrue(workGroups.toString(), workGroups.contains("总经办通知群") && !workGroups.contains("研发与市场讨论组"));
        // pressBack leaves the work-group list; with no discussion left, the chooser shows only
        // its empty text.
        assertEquals(Arrays.asList("暂无讨论组"), offeredGroups(AppTestSupport.pressBack()));
    }

    /**
     * Removing the only other member leaves a one-person group, and the discussion chooser then
     * counts one member for it.
     */
    @Test
    public void aRemovedMemberNoLongerCountsInTheGroupThatTheDiscussionChooserOffers() {
        RecyclerView grid = detailGrid(chat(main(), GROUP, "研发与市场讨论组", 2));
        AppTestSupport.clickItem(grid, 3);  // after the members and the add tile: the remove tile
        Activity remove = AppTestSupport.next();
        assertTrue(remove instanceof RemoveUserActivity);
        RecyclerView members = remove.findViewById(R.id.recyclerView);
        AppTestSupport.clickItem(members, item(members, "李四"));
        // The header's second right button confirms the removal and finishes the remove screen.
        AppTestSupport.click(remove.findViewById(R.id.layout_right_two));
        assertTrue(AppTestSupport.until(remove::isFinishing));
        // back returns to the info screen; this pressBack leaves it for the chat, and the one
        // below leaves the chat, so offeredGroups starts from main.
        AppTestSupport.back();
        AppTestSupport.pressBack();

        assertEquals(Arrays.asList("选择讨论组", "研发与市场讨论组 | (1人)"), offeredGroups(AppTestSupport.pressBack()));
    }

    @Test
    public void theOpenGroupInfoDropsARemovedMemberAtOnceAndLeavingThenHandsTheGroupToOneStillInIt() throws HyphenateException {
        // Adding two members on the server before the screen opens makes four member tiles, which
        // moves the remove tile to index 5.
        EMCloud.addUsersToGroup(GROUP, new String[]{"im1005", "im1006"});
        RecyclerView grid = detailGrid(chat(main(), GROUP, "研发与市场讨论组", 2));
        Activity detail = AppTestSupport.current();
        AppTestSupport.clickItem(grid, 5);  // after the four members and the add tile: the remove tile
        Activity remove = AppTestSupport.next();
        RecyclerView members = remove.findViewById(R.id.recyclerView);
        AppTestSupport.clickItem(members, item(members, "李四"));
        AppTestSupport.click(remove.findViewById(R.id.layout_right_two));
        assertTrue(AppTestSupport.until(remove::isFinishing));
        assertEquals(detail, AppTestSupport.back());
        // The still-open info screen drops the removed member without being reopened, so the wait
        // is on the same grid.
        assertTrue(AppTestSupport.until(() -> !AppTestSupport.items(grid).contains("李四")));
        // The empty label is the add tile following the three remaining members.
        assertEquals(Arrays.asList("张三", "孙七", "周八", ""), AppTestSupport.items(grid).subList(0, 4));

        AppTestSupport.clickItem(grid, item(grid, "删除并退出"));
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        assertTrue(AppTestSupport.message(), AppTestSupport.until(detail::isFinishing));
        EMGroup left = EMClient.getInstance().groupManager().getGroupFromServer(GROUP);
        // The new owner is im1005, which precedes im1006 in the member list, and the server's
        // stored discussions record carries the same owner.
        assertEquals("im1005", left.getOwner());
        assertEquals(Arrays.asList("im1005", "im1006"), left.getMembers());
        assertEquals("im1005", AppTestSupport.stored("discussions", "discussion_group_id", GROUP).get("owner").getAsString());
    }

    @Test
    public void aMemberIsAddedAndTheOwnerHandsTheGroupOver() throws HyphenateException {
        Activity chat = chat(main(), GROUP, "研发与市场讨论组", 2);
        RecyclerView grid = detailGrid(chat);
        // Index 2 is the add tile after the two member tiles.
        AppTestSupport.clickItem(grid, 2);
        Activity add = AppTestSupport.next();
        AppTestSupport.run(1000);
        RecyclerView addList = add.findViewById(R.id.recyclerView);
        AppTestSupport.until(() -> !AppTestSupport.items(addList).isEmpty());
        assertEquals(Arrays.asList("从通讯录选择"), AppTestSupport.items(addList));
        // The single entry's category view opens the contact picker, whose 组织架构 row opens the org
        // tree.
        AppTestSupport.click(AppTestSupport.itemView(addList, 0).findViewById(R.id.contactCategory));
        Activity picker = AppTestSupport.next();
        AppTestSupport.run(1000);
        ListView pickerList = picker.findViewById(R.id.pull_refresh_listview);
        Activity explorer = ContactJobsTest.open(pickerList, "组织架构");
        ListView tree = explorer.findViewById(R.id.contactList);
        // rowsWith waits for the department, and later for the person inside it, before each
        // click.
        ContactJobsTest.rowsWith(tree, "市场部");
        AppTestSupport.clickRow(tree, ContactJobsTest.row(tree, "市场部"));
        ContactJobsTest.rowsWith(tree, "孙七");
        AppTestSupport.clickRow(tree, ContactJobsTest.row(tree, "孙七"));
        AppTestSupport.click(explorer.findViewById(R.id.choosePerConfirm));
        AppTestSupport.back();  // the org tree and the picker both finished
        // A second back returns to the add screen, whose own confirm sends the selection.
        assertEquals(add, AppTestSupport.back());
        AppTestSupport.click(add.findViewById(R.id.choosePerConfirm));
        assertTrue(AppTestSupport.until(add::isFinishing));
        // im1005 is appended after the two existing members.
        assertEquals(Arrays.asList("im1001", "im1002", "im1005"), EMClient.getInstance().groupManager().getGroupFromServer(GROUP).getMembers());
        AppTestSupport.back();
        AppTestSupport.run(1000);

        AppTestSupport.clickItem(grid, item(grid, "群管理"));
        Activity manage = AppTestSupport.next();
        AppTestSupport.click(manage.findViewById(R.id.changeOwner));
        Activity owners = AppTestSupport.next();
        ListView members = owners.findViewById(R.id.memberList);
        AppTestSupport.until(() -> AppTestSupport.rows(members).toString().contains("李四"));
        // Only members other than the logged-in owner are offered, each under its index letter.
        assertEquals(Arrays.asList("L | 李四", "S | 孙七"), AppTestSupport.rows(members));
        AppTestSupport.clickRow(members, ContactJobsTest.row(members, "李四"));
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        // After the dialog is confirmed, back leaves the member list and the management screen
        // then finishes.
        AppTestSupport.back();
        assertTrue(AppTestSupport.until(manage::isFinishing));
        assertEquals("im1002", EMClient.getInstance().groupManager().getGroupFromServer(GROUP).getOwner());
    }

    /** a page shared into IM from a web app (MIm's share) to this chat: the share dialog that opens */
    private static Dialog shareDialog(Activity main, String id, String name, int chatType) {
        // With needChooseUser false the share goes straight to the given id and chat type; the
        // open URL is served by the test server.
        ConversationCreate share = new ConversationCreate();
        share.mode = MIm.Mode.SHARE.value();
        share.contentType = YzsContentType.WEB.value();
        share.needChooseUser = false;
        share.imUserId = id;
        share.name = name;
        share.chatType = chatType;
        share.title = "季度总结会纪要";
        share.description = "三楼会议室";
        share.openUrl = AppTestSupport.server().getAddress() + "/notes/1";
        MIm.shareOrTalk((SoftBaseActivity) main, share);
        AppTestSupport.run(300);
        return AppTestSupport.dialog();
    }

    /**
     * The card is sent first and the typed words follow as a separate message; both show when the
     * chat is opened afterwards.
     */
    @Test
    public void aSharedPageIsSentToTheChosenPersonWithTheTypedWords() {
        Activity main = main();
        Dialog dialog = shareDialog(main, "im1002", "李四", 1);
        assertEquals("李四", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.sendTxt)).setText("请看一下");
        AppTestSupport.click(dialog.findViewById(R.id.okBtn));
        AppTestSupport.run(500);

        Activity chat = chat(main, "im1002", "李四", 1);
        List<String> shown = messages(chat);
        // The card row ends with the title and the description.
        assertTrue(shown.toString(), shown.get(shown.size() - 2).endsWith("| 季度总结会纪要 | 三楼会议室"));
        assertEquals("请看一下", shown.get(shown.size() - 1));
    }

    @Test
    public void linkSearchListsASharedPageWithTheTimeItWasSent() {
        Activity main = main();
        AppTestSupport.click(shareDialog(main, GROUP, "研发与市场讨论组", 2).findViewById(R.id.okBtn));
        AppTestSupport.run(500);
        // Send time of the shared card, in epoch milliseconds.
        long sent = EMClient.getInstance().chatManager().getConversation(GROUP).getLastMessage().getMsgTime();
        // a time zone whose clocks showed minute 5 of an hour when the page was shared
        TimeZone zone = TimeZone.getDefault();
        // sent / 60000 % 60 is the minute within the UTC hour, and the offset adds enough minutes
        // to reach minute 5. For example, a send at minute 42 gives (65 - 42) % 60 = 23, so
        // GMT+00:23 shows 42 + 23 = 65, minute 05 of the next hour; a send at minute 5 gives
        // offset 0.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", (65 - sent / 60000 % 60) % 60)));
        // The default time zone is global to the JVM, so finally restores it for the tests that
        // follow.
        try {
            RecyclerView grid = detailGrid(chat(main, GROUP, "研发与市场讨论组", 2));
            AppTestSupport.clickItem(grid, item(grid, "查找聊天内容"));
            Activity search = AppTestSupport.next();
            // The search screen's 链接 text opens the list of the conversation's links.
            AppTestSupport.clickText(search.getWindow().getDecorView(), "链接");
            RecyclerView links = AppTestSupport.next().findViewById(R.id.recyclerView);
            AppTestSupport.until(() -> AppTestSupport.items(links).size() > 1);
            List<String> shown = AppTestSupport.items(links);
            // Exactly two items must show, the second being the card row with sender, an HH:05
            // time, title and description.
            assertTrue(shown.toString(), shown.size() == 2 && shown.get(1).matches("张三 \\| \\d\\d:05 \\| 季度总结会纪要 \\| 三楼会议室"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
