/*
 * Robolectric tests log in, open the workbench tab and check what it shows and what tapping it
 * opens. workbench() taps the second tab of MainActivity's tab bar, lets fake time pass and
 * returns the view of the MicroAppFragment it finds. texts() and clickText() go through that
 * view's RecyclerView one position at a time, scrolling each group into view before reading it.
 * The back end starts once for the class, so both tests see its data.
 */
package com.zalrevio.mobileplatform.workbench.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.mobileplatform.activity.MainActivity;
import com.zalrevio.mobileplatform.quick.activity.QuickEntryActivity;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The workbench tab: banners, my often-used modules, cards and the app grid; opening an app. */
@RunWith(RobolectricTestRunner.class)
public class MicroAppFragmentTest {

    @BeforeClass
    public static void server() {
        // Log-in and the workbench's data come from this back end, so it must run before any test.
        AppTestSupport.startServer();
    }

    @Test
    public void workbenchShowsOftenUsedCardsAndAppsAndOpensAnApp() {
        View bench = workbench(AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD));

        List<String> texts = texts(bench);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("我的待办", "预定会议室", "数据看板",
                "日常办公", "公告通知", "流程审批", "会议室预定", "移动考勤")));

        clickText(bench, "会议室预定");
        // next() returns null if no activity starts within 10 s, which fails the instanceof check
        // below.
        Activity page = AppTestSupport.next();
        assertTrue(page instanceof WebAppActivity);
        // The expected url is built from the running back end's address, so the check holds on
        // whatever port it got.
        assertEquals(AppTestSupport.server().getAddress() + "/h5/meeting/index.html", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void withoutOftenUsedModulesTheWorkbenchOffersToAddThem() {
        // Another account of the same tenant; the test expects it to have no often-used modules.
        View bench = workbench(AppTestSupport.logIn(AppTestSupport.TENANT, "wangwu", AppTestSupport.PASSWORD));

        assertTrue(texts(bench).contains("添加常用应用"));
        clickText(bench, "添加常用应用");
        assertTrue(AppTestSupport.next() instanceof QuickEntryActivity);
    }

    /** on the main screen: taps the workbench tab; returns the tab's view once its data is shown */
    public static View workbench(Activity main) {
        assertTrue(main instanceof MainActivity);
        // One second of fake time lets the main screen settle before its tab bar is used.
        AppTestSupport.run(1000);
        ViewGroup bar = main.findViewById(R.id.tab_indicator);
        // Index 1 is the workbench tab; the cast is needed to reach getTab().
        AppTestSupport.click(((com.viewpagerindicator.TabPageIndicator) bar).getTab(1));
        // Two seconds of fake time let the fragment's server answers be shown.
        AppTestSupport.run(2000);
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MicroAppFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no workbench");
    }

    /** the texts of the workbench's groups, top down (each scrolled into view) */
    public static List<String> texts(View bench) {
        List<String> texts = new ArrayList<>();
        RecyclerView groups = bench.findViewById(R.id.recyclerView);
        // Counts the adapter's items rather than child views, since the list only has views for
        // items near the screen.
        for (int position = 0; position < groups.getAdapter().getItemCount(); position++) {
            texts.addAll(AppTestSupport.texts(group(groups, position)));
        }
        return texts;
    }

    /** taps the view with the text in the workbench's groups (each scrolled into view) */
    public static void clickText(View bench, String text) {
        RecyclerView groups = bench.findViewById(R.id.recyclerView);
        for (int position = 0; position < groups.getAdapter().getItemCount(); position++) {
            View group = group(groups, position);
            // Only the first group that shows the text is tapped.
            if (AppTestSupport.texts(group).contains(text)) {
                AppTestSupport.clickText(group, text);
                return;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    private static View group(RecyclerView groups, int position) {
        // Without the scroll and the run, an off-screen position has no bound holder and
        // findViewHolderForAdapterPosition returns null.
        groups.scrollToPosition(position);
        AppTestSupport.run(200);
        return groups.findViewHolderForAdapterPosition(position).itemView;
    }
}
