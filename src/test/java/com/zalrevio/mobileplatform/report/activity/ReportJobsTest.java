package com.zalrevio.mobileplatform.report.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The work report jobs: the received and sent lists and the filter by person, a report's detail
 * with its deletion and sharing, writing a report to chosen recipients.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @After
    public void close() {
        AppTestSupport.close();
    }

    /** logs in and opens 工作报表 from the workbench tab */
    private static Activity openReports() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.clickText(main.findViewById(R.id.tab_indicator), "工作台");
        View root = main.getWindow().getDecorView();
        AppTestSupport.runUntil(() -> AppTestSupport.find(root, "工作报表") != null);
        AppTestSupport.clickText(root, "工作报表");
        return AppTestSupport.next();
    }

    /** the list of the tab (0 received, 1 sent), once its first page has come */
    private static View list(Activity reports, int tab) {
        View page = ((FragmentActivity) reports).getSupportFragmentManager().getFragments().get(tab).getView();
        View list = page.findViewById(com.zalrevio.common.R.id.recyclerView);
        AppTestSupport.runUntil(() -> !AppTestSupport.texts(list).isEmpty());
        return list;
    }

    private static JsonObject storedReport(String content) {
        for (JsonObject report : AppTestSupport.server().records("reports")) {
            if (content.equals(report.get("content").getAsString())) {
                return report;
            }
        }
        return null;
    }

    /** the picker's row of this contact tapped, then 确定 */
    private static void choose(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.pull_refresh_listview);
        AppTestSupport.runUntil(() -> AppTestSupport.find(list, name) != null);
        View row = AppTestSupport.find(list, name);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppTestSupport.run(100);
        AppTestSupport.click(picker.findViewById(R.id.choosePerConfirm));
    }

    @Test
    public void theReceivedListShowsWhatReachedMeAndTheFilterOnePersons() {
        Activity reports = openReports();

        assertTrue(reports instanceof ReportListActivity);
        assertEquals(List.of("2024-05-07王五的汇报", "2024-05-07", "审阅研发部季度计划。",
                        "2024-05-06李四的汇报", "2024-05-06", "完成华东区市场调研，整理客户反馈12条。"),
                AppTestSupport.texts(list(reports, 0)));

        // 李四's reports that reached me: not the one he sent to 王五
        AppTestSupport.click(reports.findViewById(R.id.filter));
        Activity filter = AppTestSupport.next();
        AppTestSupport.click(((ViewGroup) filter.findViewById(R.id.recyclerView)).getChildAt(0));
        choose(AppTestSupport.next(), "李四");
        assertTrue(AppTestSupport.back() == filter);
        AppTestSupport.click(filter.findViewById(R.id.confirm));
        Activity result = AppTestSupport.next();

        assertTrue(result instanceof ReportFilterResultActivity);
        assertEquals(List.of("2024-05-06李四的汇报", "2024-05-06", "完成华东区市场调研，整理客户反馈12条。"),
                AppTestSupport.texts(list(result, 0)));
    }

    @Test
    public void aReportsDetailShowsItAndItsAuthorDeletesIt() {
        Activity reports = openReports();
        assertTrue(AppTestSupport.texts(list(reports, 1)).containsAll(List.of("2024-05-07张三的汇报", "2024-05-07", "完成日程模块联调。")));
        AppTestSupport.clickText(list(reports, 1), "完成日程模块联调。");
        Activity detail = AppTestSupport.next();
        AppTestSupport.run(1000);

        assertTrue(detail instanceof ReportDetailActivity);
        assertEquals(List.of("2024-05-07张三的汇报", "2024-05-07", "完成日程模块联调。"),
                AppTestSupport.texts(detail.findViewById(R.id.detailPage)));

        AppTestSupport.click(detail.findViewById(R.id.layout_right_two));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(List.of("修改", "删除", "分享", "取消"), AppTestSupport.texts(menu));
        AppTestSupport.click(menu.findViewById(R.id.delete));
        assertEquals("确定删除这条汇报吗？", AppTestSupport.message());
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "确定");

        assertTrue(AppTestSupport.runUntil(detail::isFinishing));
        assertEquals("删除成功", AppTestSupport.message());
        assertEquals(null, storedReport("完成日程模块联调。"));
        assertTrue(AppTestSupport.back() == reports);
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

        ((EditText) write.findViewById(R.id.contentView)).setText("整理五月客户回访记录。");
        AppTestSupport.click(((ViewGroup) write.findViewById(R.id.rv_target)).getChildAt(0));
        choose(AppTestSupport.next(), "李四");
        assertTrue(AppTestSupport.back() == write);
        AppTestSupport.click(write.findViewById(R.id.commit));
        assertTrue(AppTestSupport.runUntil(() -> "汇报提交成功".equals(AppTestSupport.message())));
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "查看汇报");

        assertTrue(write.isFinishing());
        JsonObject saved = storedReport("整理五月客户回访记录。");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), saved.get("report_time").getAsString());
        JsonObject recipient = saved.getAsJsonArray("send_person").get(0).getAsJsonObject();
        assertEquals("1002", recipient.get("user_id").getAsString());
        assertEquals(1, saved.getAsJsonArray("send_person").size());
    }
}
