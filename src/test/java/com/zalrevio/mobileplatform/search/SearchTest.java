/*
 * Robolectric tests of the search screen reached from the messages tab, run against the test
 * server that is started once per class. openSearch logs in, adds one phone contact and saves one
 * kept HistoryMessage, so a single query can match all three sources. It then taps the tab's
 * SearchView and returns the activity that tap started. Each test types into the head view's
 * clear-edit field, advances the scheduler, and polls the list's texts before it asserts anything.
 */
package com.zalrevio.mobileplatform.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.app.Activity;

import com.zalrevio.db.entity.HistoryMessage;
import com.zalrevio.mobileplatform.contact.activity.ContactDetailV3Activity;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.test.PhoneContacts;
import com.zalrevio.widget.SearchView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Global search from the messages tab: the back end's contacts, the phone's contacts and the messages kept on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    /** logged in, with a phone contact in the address book and a message kept from an earlier session; the search screen */
    static Activity openSearch() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        PhoneContacts.add("李雷", "139 0000 0007", null);
        HistoryMessage kept = new HistoryMessage();
        kept.userId = "w1001";
        kept.msgId = "msg3";
        kept.type = "oa";
        kept.msgTime = "2024-04-30 10:15:00";
        kept.title = "李四的请假申请";
        kept.content = "事假1天，请审批。";
        kept.appCode = "10002";
        kept.appName = "流程审批";
        // save() stores the row in the local database, and its title is the text the first test
        // waits for in the result list.
        kept.save();

        AppTestSupport.openTab(main, "消息");
        AppTestSupport.click(AppTestSupport.find(main.getWindow().getDecorView(), SearchView.class));
        return AppTestSupport.next();
    }

    @Test
    public void searchFindsServerAndPhoneContactsAndKeptMessagesAndOpensAPerson() {
        SearchActivity search = (SearchActivity) openSearch();

        AppTestSupport.type(search.getHeadView().getClearEdit(), "李");
        // Advances the clock by 1000 ms, then keeps polling until the kept message's title shows;
        // only after that does the test read the list for its assertions.
        AppTestSupport.run(1000);
        AppTestSupport.until(() -> AppTestSupport.texts(search.findViewById(com.zalrevio.weizhushou.R.id.main_listview)).contains("李四的请假申请"));
        List<String> shown = AppTestSupport.texts(search.findViewById(com.zalrevio.weizhushou.R.id.main_listview));
        assertTrue(shown.toString(), shown.containsAll(List.of("手机通讯录", "李雷", "示例科技有限公司", "李四", "消息", "李四的请假申请")));
        // indexOf returns -1 for a missing label, but containsAll above has already shown both
        // labels are present. This line therefore compares real positions: the phone section must
        // come before the back end's organisation entry.
        assertTrue(shown.toString(), shown.indexOf("手机通讯录") < shown.indexOf("示例科技有限公司"));

        // Clicks the back-end person in the list; the detail screen must receive a SubContact
        // parcelable under the contact extra, with user id w1002.
        AppTestSupport.clickText(search.findViewById(com.zalrevio.weizhushou.R.id.main_listview), "李四");
        Activity detail = AppTestSupport.next();
        assertTrue(detail instanceof ContactDetailV3Activity);
        assertEquals("w1002", ((SubContact) detail.getIntent().getParcelableExtra("contact")).getWzsUserId());
    }

    @Test
    public void aSearchWithNoMatchSaysSoAndAnOpenedPersonStaysInTheHistory() {
        SearchActivity search = (SearchActivity) openSearch();

        AppTestSupport.type(search.getHeadView().getClearEdit(), "王");
        AppTestSupport.run(1000);
        AppTestSupport.until(() -> AppTestSupport.texts(search.findViewById(com.zalrevio.weizhushou.R.id.main_listview)).contains("王五"));
        // Opening a match is what puts this person into the search history checked at the end; the
        // detail activity that next() returns is not used further.
        AppTestSupport.clickText(search.findViewById(com.zalrevio.weizhushou.R.id.main_listview), "王五");
        AppTestSupport.next();
        AppTestSupport.type(search.getHeadView().getClearEdit(), "zzz");
        AppTestSupport.run(1000);
        // A query with no match shows a message that quotes the query. It is read from the whole
        // window because it is not part of the result list.
        AppTestSupport.until(() -> AppTestSupport.texts(search.getWindow().getDecorView()).contains("没有找到与“zzz”相关的结果"));
        assertTrue(AppTestSupport.texts(search.getWindow().getDecorView()).contains("没有找到与“zzz”相关的结果"));

        // Clearing the text brings the history view back, and that view must still hold the person
        // opened earlier.
        AppTestSupport.type(search.getHeadView().getClearEdit(), "");
        AppTestSupport.run(100);
        assertTrue(AppTestSupport.texts(search.findViewById(com.zalrevio.weizhushou.R.id.history)).contains("王五"));
    }
}
