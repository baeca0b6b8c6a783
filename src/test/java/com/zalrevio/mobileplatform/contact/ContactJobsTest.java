/*
 * Tests the contacts screens through the UI against one test server started for the whole class.
 * The helpers chain together: addressBook logs in and opens the 通讯录 tab, row finds a row by its
 * text, open taps it and returns the started screen, and rowsWith polls until a row appears, since
 * lists fill from server answers. Rows are strings whose parts are joined with " | ", which is
 * what the matching in row and rowsWith relies on. Started intents are read one at a time from the
 * shadow application, so the tests check each one right after the tap that caused it.
 */
package com.zalrevio.mobileplatform.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalrevio.mobileplatform.contact.activity.AddressCollectActivity;
import com.zalrevio.mobileplatform.contact.activity.CHContactAlreadyActivity;
import com.zalrevio.mobileplatform.contact.activity.ChooseUserActivity;
import com.zalrevio.mobileplatform.contact.activity.ContactDetailV3Activity;
import com.zalrevio.mobileplatform.contact.activity.ContactExplorerActivity;
import com.zalrevio.mobileplatform.contact.activity.LocalContactDetailActivity;
import com.zalrevio.mobileplatform.contact.sortlistview.PhoneContactsActivity;
import com.zalrevio.mobileplatform.im.activity.ConversationActivity;
import com.zalrevio.mobileplatform.work.fragment.WorkListV3Fragment;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.test.PhoneContacts;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;
import com.zalrevio.widget.MultiStateListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The contacts jobs: the address book tab, the org tree, a contact's card, my favourites, the phone's
 * contacts and the contact picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** logs in as zhangsan and opens the 通讯录 tab; returns its list */
    static ListView addressBook() {
        // The pause lets the log-in's follow-up answers arrive before the tab is opened.
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.run(1000);
        AppTestSupport.openTab(main, "通讯录");
        ListView list = main.findViewById(R.id.pull_refresh_listview);
        // The recent contact row appears only after the server answers, so the list is returned
        // once it is there.
        rowsWith(list, "李四");
        return list;
    }

    /** the row showing text: the whole row, its first part or its last (e.g. "L | 李雷") */
    public static int row(AdapterView<?> list, String text) {
        List<String> rows = AppTestSupport.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // A row matches when it equals the text, begins with "text |", or ends with "| text".
            // For example, "研发部" finds "研发部 | 2" and "李雷" finds "L | 李雷", but "研发" does not match
            // "研发部 | 2", because the separator must follow it directly.
            if (rows.get(i).equals(text) || rows.get(i).startsWith(text + " |") || rows.get(i).endsWith("| " + text)) {
                return i;
            }
        }
        // Not found fails the test and lists every row so the failure shows what was on screen.
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** taps the row showing text; returns the screen it opens (after its first answers) */
    public static Activity open(AdapterView<?> list, String text) {
        AppTestSupport.clickRow(list, row(list, text));
        // The started screen is taken before waiting, then the pause lets its first server answers
        // land.
        Activity opened = AppTestSupport.next();
        AppTestSupport.run(1000);
        return opened;
    }

    /** waits until the list shows a row with text (the org tree loads a level page by page) */
    public static List<String> rowsWith(AdapterView<?> list, String text) {
        // Matches only the whole row or its first part, unlike row, which also accepts the last
        // part.
        AppTestSupport.until(() -> AppTestSupport.rows(list).stream().anyMatch(r -> r.equals(text) || r.startsWith(text + " |")));
        return AppTestSupport.rows(list);
    }

    private static Intent nextIntent() {
        // Each call consumes one started intent, so calls must follow the taps in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void addressBookTabShowsOrgMyDepartmentPhoneContactsFavouritesAndRecentContacts() {
        List<String> rows = AppTestSupport.rows(addressBook());

        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("示例科技有限公司", "组织架构", "我的部门 | 研发部",
                "手机通讯录", "常用联系人", "最近联系人", "李四")));
    }

    @Test
    public void orgTreeDrillsDownShowingMemberCountsAndAnEmptyDepartmentShowsNoOne() {
        Activity explorer = open(addressBook(), "组织架构");
        ListView tree = explorer.findViewById(R.id.contactList);

        assertTrue(explorer instanceof ContactExplorerActivity);
        // Departments show their member counts after " | ", the empty 行政部 shows none, and the last
        // row totals the level.
        assertEquals(Arrays.asList("总经办 | 1", "研发部 | 2", "市场部 | 2", "行政部", "5人"), rowsWith(tree, "5人"));
        AppTestSupport.clickRow(tree, row(tree, "研发部"));
        // Drilling into 研发部 shows its sub-group, a blank row, then its direct member and the
        // department total.
        assertEquals(Arrays.asList("移动开发组 | 1", "", "张三", "2人"), rowsWith(tree, "2人"));

        // The path bar's company entry returns to the top level.
        AppTestSupport.clickText(explorer.findViewById(R.id.pathContainer), "示例科技有限公司");
        rowsWith(tree, "5人");
        AppTestSupport.clickRow(tree, row(tree, "行政部"));
        // The level loads asynchronously, so the adapter is polled until it leaves LOADING, and
        // only then is its state checked.
        AppTestSupport.until(() -> ((MultiStateAdapter) tree.getAdapter()).getState() != MultiStateListView.State.LOADING);
        assertEquals(MultiStateListView.State.EMPTY, ((MultiStateAdapter) tree.getAdapter()).getState());
    }

    @Test
    public void contactCardShowsTheDecryptedPhoneAndCallsTextsMailsSavesAndChats() {
        // With CALL_PHONE granted, the call button starts an ACTION_CALL intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity card = open(addressBook(), "李四");
        ListView info = card.findViewById(R.id.person_info_list);
        rowsWith(info, "手机");

        assertTrue(card instanceof ContactDetailV3Activity);
        List<String> rows = AppTestSupport.rows(info);
        int phone = row(info, "手机");
        // The phone number is shown decrypted and with its country code.
        assertEquals("手机 | +8613800000002", rows.get(phone));
        assertTrue(rows.toString(), rows.contains("邮箱 | lisi@example.com"));
        assertTrue(rows.toString(), rows.contains("部门 | 示例科技有限公司-市场部"));

        // A fresh view is built for the phone row so its two buttons can be clicked: the first
        // composes a text and the second calls.
        View phoneRow = info.getAdapter().getView(phone, null, info);
        AppTestSupport.click(phoneRow.findViewById(R.id.menu_one));
        assertEquals("smsto:+8613800000002", nextIntent().getDataString());
        AppTestSupport.click(phoneRow.findViewById(R.id.menu_two));
        // The call intent is started only after queued work runs, unlike the text intent just
        // before.
        AppTestSupport.run(100);
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+8613800000002", call.getDataString());
        // Tapping the mail row starts a mailto intent.
        AppTestSupport.clickRow(info, row(info, "邮箱"));
        assertEquals("mailto:lisi@example.com", nextIntent().getDataString());

        AppTestSupport.click(card.findViewById(R.id.menu));
        List<String> menu = AppTestSupport.texts(AppTestSupport.popup());
        // The first entry's wording depends on the favourite state, so only its position is fixed;
        // the save entry is the only other one.
        assertEquals(List.of(menu.get(0), "保存到手机通讯录"), menu);    // after the favourite entry (设为/取消常用联系人), only this
        // The save entry opens the system contact insert-or-edit screen, prefilled with name and
        // number.
        AppTestSupport.click(AppTestSupport.popup().findViewById(R.id.create_group));
        Intent save = nextIntent();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, save.getAction());
        assertEquals("李四", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+8613800000002", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // made a favourite or not and back (whether it is one at first is the favourites test's)
        AppTestSupport.click(card.findViewById(R.id.menu));
        TextView favourite = AppTestSupport.popup().findViewById(R.id.add_group);
        String first = favourite.getText().toString();
        // Two steps: first to the opposite wording, then back to the starting one, so the server
        // ends in the state it began with. For example, starting from 设为常用联系人 the targets are
        // 取消常用联系人 and then 设为常用联系人.
        for (String next : first.equals("设为常用联系人") ? new String[]{"取消常用联系人", first} : new String[]{"设为常用联系人", first}) {
            AppTestSupport.click(favourite);
            // the menu, opened again until the server's answer turned its entry over, stays open
            assertTrue(next, AppTestSupport.until(() -> {
                AppTestSupport.click(card.findViewById(R.id.menu));
                // Opening the menu again refreshes the entry, so its wording is read after that.
                boolean turned = favourite.getText().toString().equals(next);
                if (!turned) {
                    // The same menu button closes it when the change has not arrived yet, so the
                    // next poll opens it fresh.
                    AppTestSupport.click(card.findViewById(R.id.menu));
                }
                return turned;
            }));
        }
        // The last poll left the menu open, so it is closed before the chat button is used.
        AppTestSupport.click(card.findViewById(R.id.menu));

        AppTestSupport.click(card.findViewById(R.id.sendMsg));
        Activity chat = AppTestSupport.next();
        assertTrue(chat instanceof ConversationActivity);
        // The chat opens with the contact's chat id, not their name.
        assertEquals("im1002", chat.getIntent().getStringExtra("sessionId"));
    }

    @Test
    public void favouritesAreAddedThroughThePickerAndRemoved() {
        // The favourites list starts with a single person on the server.
        Activity collect = open(addressBook(), "常用联系人");
        ListView list = collect.findViewById(R.id.collectList);
        rowsWith(list, "王五");
        assertTrue(collect instanceof AddressCollectActivity);
        assertEquals(Arrays.asList("王五"), AppTestSupport.rows(list));

        // The head's right button opens the contact picker.
        AppTestSupport.click(collect.findViewById(R.id.im_right_one));
        Activity picker = AppTestSupport.next();
        assertTrue(picker instanceof ChooseUserActivity);
        ListView pickerList = picker.findViewById(R.id.pull_refresh_listview);
        rowsWith(pickerList, "李四");
        AppTestSupport.clickRow(pickerList, row(pickerList, "李四"));
        // Picking one person returns straight to the favourites list.
        assertTrue(AppTestSupport.back() instanceof AddressCollectActivity);
        // The list reloads from the server, so it is polled until the second row appears.
        AppTestSupport.until(() -> AppTestSupport.rows(list).size() == 2);
        assertEquals(Arrays.asList("李四", "王五"), AppTestSupport.rows(list));

        // A long press opens the delete dialog, and its delete text removes that favourite on the
        // server.
        AppTestSupport.longClickRow(list, row(list, "王五"));
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.msgDetailDeletePopText));
        AppTestSupport.until(() -> AppTestSupport.rows(list).size() == 1);
        assertEquals(Arrays.asList("李四"), AppTestSupport.rows(list));
    }

    @Test
    public void phoneContactsAreListedByLetterAndALocalCardShowsNumberAndMail() {
        // The contacts are put into the phone's contact store before the screen reads it; one has
        // a mail address and two have none.
        PhoneContacts.add("李雷", "13900000001", "lilei@example.com");
        PhoneContacts.add("韩梅梅", "13900000002", null);
        PhoneContacts.add("Anna", "13900000003", null);
        // With READ_CONTACTS granted, only the screen's own confirm dialog remains to be passed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity phone = open(addressBook(), "手机通讯录");
        assertTrue(phone instanceof PhoneContactsActivity);
        AppTestSupport.click(AppTestSupport.dialog().findViewById(R.id.btn_confirm));
        ListView list = phone.findViewById(R.id.contacts);
        AppTestSupport.until(() -> AppTestSupport.rows(list).size() == 3);
        // Rows are sorted and prefixed by their index letter: Anna under A, 韩梅梅 under H, 李雷 under
        // L.
        assertEquals(Arrays.asList("A | Anna", "H | 韩梅梅", "L | 李雷"), AppTestSupport.rows(list));
        // open finds 李雷 through the last part of "L | 李雷".
        Activity card = open(list, "李雷");
        assertTrue(card instanceof LocalContactDetailActivity);
        List<String> texts = AppTestSupport.texts(card.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("13900000001") && texts.contains("lilei@example.com"));
    }

    @Test
    public void pickerKeepsTheSelectedPeopleAndTheirListRemovesOne() {
        FragmentActivity main = (FragmentActivity) AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.run(1000);
        Activity picker = openPicker(main);
        ListView pickerList = picker.findViewById(R.id.pull_refresh_listview);
        // In the picker, tapping a recent contact selects them without leaving the picker.
        AppTestSupport.clickRow(pickerList, row(pickerList, "李四"));
        // The org tree opened from the picker keeps the selection and shows a select-all row.
        Activity explorer = open(pickerList, "组织架构");
        ListView tree = explorer.findViewById(R.id.contactList);
        rowsWith(tree, "市场部");
        AppTestSupport.clickRow(tree, row(tree, "市场部"));
        assertEquals(Arrays.asList("", "全选", "", "李四", "孙七"), rowsWith(tree, "孙七"));
        // Tapping a person in the tree adds them to the selection.
        AppTestSupport.clickRow(tree, row(tree, "孙七"));
        TextView chosen = explorer.findViewById(R.id.choosePerCount);
        // The count text lists the chosen names in the order they were picked.
        assertEquals("已选择：李四,孙七", chosen.getText().toString());

        // Tapping the count opens the list of people chosen so far.
        AppTestSupport.click(chosen);
        Activity selected = AppTestSupport.next();
        assertTrue(selected instanceof CHContactAlreadyActivity);
        ListView selectedList = selected.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("李四", "孙七"), AppTestSupport.rows(selectedList));
        // The delete button of the second row (孙七) is clicked on a freshly built view of that row.
        AppTestSupport.click(selectedList.getAdapter().getView(1, null, selectedList).findViewById(R.id.delete));
        AppTestSupport.run(300);
        assertEquals(Arrays.asList("李四"), AppTestSupport.rows(selectedList));
        // The removal also updates the tree screen's count text.
        assertEquals("已选择：李四", chosen.getText().toString());
    }

    /** the picker as the messages tab's + menu opens it (发起讨论) */
    public static Activity openPicker(FragmentActivity main) {
        // The messages tab is the WorkListV3Fragment among the main screen's fragments; its view
        // holds the + button.
        View messages = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorkListV3Fragment) {
                messages = fragment.getView();
            }
        }
        AppTestSupport.click(messages.findViewById(R.id.layout_right_two));
        // The discussion entry of the + menu starts the contact picker.
        AppTestSupport.click(AppTestSupport.popup().findViewById(R.id.menu_discussion));
        Activity picker = AppTestSupport.next();
        assertTrue(picker instanceof ChooseUserActivity);
        rowsWith(picker.findViewById(R.id.pull_refresh_listview), "李四");  // the recent contacts come with the server's answer
        return picker;
    }
}
