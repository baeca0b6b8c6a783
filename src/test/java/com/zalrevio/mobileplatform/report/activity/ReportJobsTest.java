/*
 * Drives the work report screens end to end under Robolectric against a test server started once
 * for the class. Each test logs in afresh and walks activities in the order the app starts them,
 * checking visible texts, toasts, dialogs and the rows the server stored. The helpers act on
 * whichever activity is in front, so openReports must come before list, and choose or tapRow only
 * once a picker has been started. The helpers wait on AppTestSupport.runUntil because lists,
 * details and submissions load asynchronously.
 */
package com.zalrevio.mobileplatform.report.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.iflytek.cloud.SpeechRecognizer;
import com.tencent.tauth.Tencent;
import com.zalrevio.util.SchemeUtil;
import com.zalrevio.mobileplatform.workbench.fragment.MicroAppFragmentTest;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The work report jobs: the received and sent lists and the filter by person, a report's detail
 * shared to a colleague and deleted, writing a report (typed and spoken) to chosen recipients, a
 * message's link to a report gone meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @BeforeClass
    public static void server() {
        // Runs once in @BeforeClass, so every test in the class talks to the same server.
        AppTestSupport.startServer();
    }

    @After
    public void close() {
        // Runs after each test, passed or failed, so the next test's login does not start among
        // the previous test's screens.
        AppTestSupport.close();
    }

    /** logs in and opens 工作报表 from the workbench tab */
    private static Activity openReports() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        // The workbench tab of the activity returned by logIn holds the 工作报表 entry; clicking it
        // starts the report list, which next() hands back.
        MicroAppFragmentTest.clickText(MicroAppFragmentTest.workbench(main), "工作报表");
        return AppTestSupport.next();
    }

    /** the list of the tab (0 received, 1 sent), once its first page has come */
    private static View list(Activity reports, int tab) {
        // The fragment is taken by position in the support fragment manager, so tab 0 must be the
        // received page and tab 1 the sent page, as the tests below assume.
        View page = ((FragmentActivity) reports).getSupportFragmentManager().getFragments().get(tab).getView();
        View list = page.findViewById(com.zalrevio.common.R.id.recyclerView);
        // The first page loads asynchronously, so this waits until the list shows any text; a page
        // that stays empty never meets this condition.
        AppTestSupport.runUntil(() -> !AppTestSupport.texts(list).isEmpty());
        return list;
    }

    /** the picker's row of this contact tapped, then 确定 */
    private static void choose(Activity picker, String name) {
        tapRow(picker, name);
        AppTestSupport.click(picker.findViewById(R.id.choosePerConfirm));
    }

    private static void tapRow(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.pull_refresh_listview);
        // Picker rows come from the server, so this waits for a view with the name before looking
        // it up.
        AppTestSupport.runUntil(() -> AppTestSupport.find(list, name) != null);
        View row = AppTestSupport.find(list, name);
        // find gives the innermost view holding the text; climbing until the parent is the
        // ListView yields the row itself, which getPositionForView and performItemClick need
        // because they work on the list's direct children.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // A short run lets the click's follow-up work happen before the caller acts on the picker.
        AppTestSupport.run(100);
    }

    @Test
    public void theReceivedListShowsWhatReachedMeAndTheFilterOnePersonsWithItsDayRule() {
        Activity reports = openReports();

        assertTrue(reports instanceof ReportListActivity);
        // Newest first, and each report gives three texts (title, date, content), so two reports
        // make six entries.
        assertEquals(List.of("2024-05-07王五的汇报", "2024-05-07", "审阅研发部季度计划。",
                        "2024-05-06李四的汇报", "2024-05-06", "完成华东区市场调研，整理客户反馈12条。"),
                AppTestSupport.texts(list(reports, 0)));

        // 李四's reports that reached me: not the one he sent to 王五
        AppTestSupport.click(reports.findViewById(R.id.filter));
        Activity filter = AppTestSupport.next();
        // The first row of the filter's list opens the person picker.
        AppTestSupport.click(((ViewGroup) filter.findViewById(R.id.recyclerView)).getChildAt(0));
        choose(AppTestSupport.next(), "李四");
        // Back from the picker must land on the filter screen; comparing pressBack's result with
        // filter checks that no other screen is left in front.
        assertTrue(AppTestSupport.pressBack() == filter);
        AppTestSupport.click(filter.findViewById(R.id.confirm));
        Activity result = AppTestSupport.next();

        assertTrue(result instanceof ReportFilterResultActivity);
        // The filter result keeps its list at fragment index 0 of its own fragment manager, so
        // list(result, 0) applies; one report means three texts.
        assertEquals(List.of("2024-05-06李四的汇报", "2024-05-06", "完成华东区市场调研，整理客户反馈12条。"),
                AppTestSupport.texts(list(result, 0)));

        // a start day without an end day is not searched
        assertTrue(AppTestSupport.pressBack() == filter);
        // Opening the start-day picker and confirming its dialog with the preset date sets a start
        // day while the end day stays empty.
        AppTestSupport.click(filter.findViewById(R.id.startTimeLayout));
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "确定");
        AppTestSupport.click(filter.findViewById(R.id.confirm));
        assertEquals("请选择结束时间", AppTestSupport.message());
        // next() returning null shows that no result screen was started after the refusal.
        assertEquals(null, AppTestSupport.next());
    }

    @Test
    public void aReportsDetailShowsItSharesItAndItsAuthorDeletesIt() {
        Activity reports = openReports();
        // containsAll because the sent tab may hold other sent reports besides the one opened
        // here.
        assertTrue(AppTestSupport.texts(list(reports, 1)).containsAll(List.of("2024-05-07张三的汇报", "2024-05-07", "完成日程模块联调。")));
        AppTestSupport.clickText(list(reports, 1), "完成日程模块联调。");
        Activity detail = AppTestSupport.next();
        // Gives the detail time to fetch the report before its texts are read.
        AppTestSupport.run(1000);

        assertTrue(detail instanceof ReportDetailActivity);
        assertEquals(List.of("2024-05-07张三的汇报", "2024-05-07", "完成日程模块联调。"),
                AppTestSupport.texts(detail.findViewById(R.id.detailPage)));

        // shared from the more menu
        AppTestSupport.click(detail.findViewById(R.id.layout_right_two));
        // The more menu is a PopupWindow, reached through Robolectric's shadow of the application
        // as the latest popup shown.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(List.of("修改", "删除", "分享", "取消"), AppTestSupport.texts(menu));
        AppTestSupport.click(menu.findViewById(R.id.share));
        View panel = AppTestSupport.dialog().getWindow().getDecorView();
        assertEquals(List.of("分享汇报", "微助手好友", "QQ好友", "取消"), AppTestSupport.texts(panel));
        AppTestSupport.clickText(panel, "微助手好友");
        Activity picker = AppTestSupport.next();
        // tapRow rather than choose: picking the colleague opens the send dialog at once, with no
        // confirm button on the picker.
        tapRow(picker, "李四");
        View share = AppTestSupport.dialog().getWindow().getDecorView();
        assertEquals(List.of("李四", "张三的汇报", "取消", "发送"), AppTestSupport.texts(share));
        AppTestSupport.click(share.findViewById(R.id.okBtn));
        AppTestSupport.run(1000);
        // The share is sent into the chat conversation with IM id im1002; its last message carries
        // the share attributes, each read with an empty-string default.
        EMMessage shared = EMClient.getInstance().chatManager().getConversation("im1002").getLastMessage();
        assertEquals("完成日程模块联调。", shared.getStringAttribute("MYSOFT_SHARE_MSG_DESCR", ""));
        // The link is built from the test server's address, the tenant path and report id 3, so it
        // follows wherever the server listens.
        assertEquals(AppTestSupport.server().getAddress() + "/t1001/home/work-report/show?report_id=3",
                shared.getStringAttribute("MYSOFT_SHARE_MSG_OPEN_URL", ""));
        // Back leaves the screen the share opened and must return to the detail.
        AppTestSupport.pressBack();
        assertTrue(AppTestSupport.current() == detail);

        // and to QQ
        AppTestSupport.click(detail.findViewById(R.id.layout_right_two));
        AppTestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share));
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "QQ好友");
        AppTestSupport.run(1000);
        assertEquals("分享到QQ成功", AppTestSupport.message());
        // The QQ share uses the report's heading as title and the same link as the IM share.
        assertEquals("张三的汇报", Tencent.lastShare().getString("title"));
        assertEquals(AppTestSupport.server().getAddress() + "/t1001/home/work-report/show?report_id=3",
                Tencent.lastShare().getString("targetUrl"));

        AppTestSupport.click(detail.findViewById(R.id.layout_right_two));
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppTestSupport.click(menu.findViewById(R.id.delete));
        // Delete asks first; the message checked is the confirmation question.
        assertEquals("确定删除这条汇报吗？", AppTestSupport.message());
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "确定");

        // The detail finishes on success, and stored returning null shows the server holds no
        // report with that content.
        assertTrue(AppTestSupport.runUntil(detail::isFinishing));
        assertEquals("删除成功", AppTestSupport.message());
        assertEquals(null, AppTestSupport.stored("reports", "content", "完成日程模块联调。"));
        assertTrue(AppTestSupport.pressBack() == reports);
        // Read directly instead of through list(), which would wait for texts; the sent page must
        // no longer show the deleted content.
        View sent = ((FragmentActivity) reports).getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(null, AppTestSupport.find(sent, "完成日程模块联调。"));
    }

    @Test
    public void aWrittenReportGoesToTheChosenRecipients() {
        Activity reports = openReports();
        AppTestSupport.click(reports.findViewById(R.id.layout_right_two));
        Activity write = AppTestSupport.next();
        assertTrue(write instanceof WriteReportActivity);

        // with no text it is not sent
        AppTestSupport.click(write.findViewById(R.id.commit));
        assertEquals("请填写汇报内容", AppTestSupport.message());

        EditText content = write.findViewById(R.id.contentView);
        content.setText("整理五月");

        // press and hold to dictate the rest (the level bars' animation draws at the display's pace,
        // with the clock, not frame upon frame at once)
        ShadowChoreographer.setPaused(true);
        // Recording permission is granted before the press, so the mic can record when pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Sets what the next dictation returns.
        SpeechRecognizer.setSpeechInput("客户回访记录。");
        View mic = write.findViewById(R.id.tv_mic);
        // Down and up are made at the current uptime at point (1, 1); waiting for recorded in
        // between lets recording start before release.
        mic.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppTestSupport.runUntil(() -> AppTestSupport.recorded(write));
        mic.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // The dictated text is appended after the typed text, so the field reads the two joined.
        AppTestSupport.runUntil(() -> content.getText().toString().equals("整理五月客户回访记录。"));
        assertEquals("整理五月客户回访记录。", content.getText().toString());

        // The first child of the recipients row opens the contact picker.
        AppTestSupport.click(((ViewGroup) write.findViewById(R.id.rv_target)).getChildAt(0));
        choose(AppTestSupport.next(), "李四");
        assertTrue(AppTestSupport.pressBack() == write);
        AppTestSupport.click(write.findViewById(R.id.commit));
        // Submission answers asynchronously, so this waits for the success message rather than
        // reading it at once.
        assertTrue(AppTestSupport.runUntil(() -> "汇报提交成功".equals(AppTestSupport.message())));
        assertEquals("再写一篇", ((TextView) AppTestSupport.dialog().findViewById(R.id.btn_cancel)).getText().toString());
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "查看汇报");

        // Choosing to view the report closes the write screen.
        assertTrue(write.isFinishing());
        JsonObject saved = AppTestSupport.stored("reports", "content", "整理五月客户回访记录。");
        // report_time is today's date from the device clock in yyyy-MM-dd, so the check holds on
        // whatever day the test runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), saved.get("report_time").getAsString());
        JsonObject recipient = saved.getAsJsonArray("send_person").get(0).getAsJsonObject();
        assertEquals("1002", recipient.get("user_id").getAsString());
        // Exactly one recipient, the chosen one with user id 1002.
        assertEquals(1, saved.getAsJsonArray("send_person").size());
    }

    @Test
    public void aMessagesLinkToAGoneReportSaysSo() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        // Opens the detail through the scheme handler, as a message's link would, with report id
        // 99, which the server does not have.
        SchemeUtil.execAction(main, "weizhushou://action/report/detail?report_id=99");
        Activity detail = AppTestSupport.next();
        AppTestSupport.run(1000);

        assertTrue(detail instanceof ReportDetailActivity);
        // Only the title and the empty text remain, and the more button is hidden, so a missing
        // report cannot be edited, shared or deleted.
        assertEquals(List.of("汇报详情", "暂无数据"), AppTestSupport.texts(detail.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_right_two).getVisibility());
    }
}
