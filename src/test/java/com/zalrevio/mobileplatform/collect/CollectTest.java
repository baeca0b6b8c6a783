/*
 * Tests the collections feature through the UI against a test server that is restarted before each
 * test, since every test adds or removes collections on it. The helpers form one path: open the 我的
 * tab, tap 收藏, take the started CollectActivity and wait for a known title. Pages open in
 * WebAppActivity, whose head button shows a share panel offering 收藏 or, for a page opened from the
 * list, 取消收藏. Each test compares what the list shows with what the server holds after the action.
 */
package com.zalrevio.mobileplatform.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zalrevio.mobileplatform.collect.activity.CollectActivity;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Collections: 我的 - 收藏 lists them, a row opens its page, a long press deletes it; the share panel of a page
 * collects it, or cancels the collection of a page opened from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    private static final String HOLIDAY = "关于五一劳动节放假安排的通知";

    @Before
    public void startServer() {
        AppTestSupport.startServer();    // each test changes the collections
    }

    /** logged in, 我的 - 收藏: the list, once it shows this title */
    private static CollectActivity openCollections(Activity main, String title) {
        AppTestSupport.openTab(main, "我的");
        AppTestSupport.clickText(main.getWindow().getDecorView(), "收藏");
        // The activity started by the 收藏 tap is taken from the started-activity queue, so this
        // must follow the click directly.
        CollectActivity collect = (CollectActivity) AppTestSupport.next();
        AppTestSupport.run(1000);
        // The list fills only after the server answers, so the helper polls for a known title
        // rather than checking once.
        AppTestSupport.until(() -> rows(collect).contains(title));
        return collect;
    }

    private static List<String> rows(Activity collect) {
        // Gathers every text under the recycler view, so titles and other row labels such as
        // categories all appear in one flat list.
        return AppTestSupport.texts(collect.findViewById(R.id.recyclerView));
    }

    /** the page's share panel: the head's right button */
    private static void openSharePanel(Activity web) {
        AppTestSupport.click(web.findViewById(R.id.layout_right_two));
    }

    @Test
    public void aCollectionOpensItsPageWhereItCanBeCancelled() {
        CollectActivity collect = openCollections(AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD), HOLIDAY);
        // The message is the full list of texts, so a failure shows what was on screen.
        assertTrue(rows(collect).toString(), rows(collect).containsAll(List.of(HOLIDAY, "公告通知")));

        AppTestSupport.clickText(collect.findViewById(R.id.recyclerView), HOLIDAY);
        WebAppActivity web = (WebAppActivity) AppTestSupport.next();
        WebView view = AppTestSupport.find(web.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(view).getLastLoadedUrl();
        // Checked by prefix, since the loaded address may carry more after the file path.
        assertTrue(url, url.startsWith(AppTestSupport.server().getAddress() + "/files/holiday.txt"));
        // Marks the page as loaded for this address before the share panel is used on it.
        AppTestSupport.pageLoaded(web, url);

        openSharePanel(web);
        // The page was opened from the list, so the panel offers cancelling rather than
        // collecting.
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "取消收藏");
        AppTestSupport.run(1000);
        // The server starts with this one collection, so an empty list there means the cancel
        // reached it.
        AppTestSupport.until(() -> AppTestSupport.server().collections().isEmpty());
        // Cancelling the collection also closes the page.
        assertTrue(web.isFinishing());
        assertTrue(AppTestSupport.server().collections().isEmpty());
        // Back on the list, the row has gone, and with no rows left the empty view shows.
        AppTestSupport.back();
        assertFalse(rows(collect).contains(HOLIDAY));
        assertEquals(android.view.View.VISIBLE, collect.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void aRefreshThatFailsKeepsTheCollectionsShown() {
        CollectActivity collect = openCollections(AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD), HOLIDAY);
        SmartRefreshLayout refresh = collect.findViewById(R.id.swipeContainer);
        // Stopping the server makes the pull-to-refresh fail; the finally block restarts it
        // whatever the assertions do.
        AppTestSupport.server().stop();
        try {
            refresh.autoRefresh();
            AppTestSupport.run(1000);
            // A refresh back in the None state has finished, here by failing.
            AppTestSupport.until(() -> refresh.getState() == RefreshState.None);
            assertTrue(rows(collect).toString(), rows(collect).contains(HOLIDAY));
            // The old rows stay, so the empty view stays hidden.
            assertEquals(android.view.View.GONE, collect.findViewById(R.id.emptyView).getVisibility());
        } finally {
            AppTestSupport.startServer();
        }
    }

    @Test
    public void thePagesSharePanelCollectsItAndALongPressInTheListDeletesIt() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        String page = AppTestSupport.server().getAddress() + "/wzsdownload/index.html";
        // Opened directly rather than from the list, so the share panel offers 收藏.
        WebAppActivity.jumpToWebPage(new JumpParam(main, page));
        WebAppActivity web = (WebAppActivity) AppTestSupport.next();
        AppTestSupport.pageLoaded(web, page);

        openSharePanel(web);
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "收藏");
        // The first message is the notice pointing to 我的-收藏; dismissing it with 我知道了 leads to the
        // short 收藏成功 message that is polled for next.
        AppTestSupport.run(100);
        assertEquals("收藏成功，可在“我的-收藏”中查看", AppTestSupport.message());
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "我知道了");
        AppTestSupport.run(1000);
        AppTestSupport.until(() -> "收藏成功".equals(AppTestSupport.message()));
        assertEquals("收藏成功", AppTestSupport.message());
        List<JsonObject> kept = AppTestSupport.server().collections();
        // The server starts with one collection, so the new one makes two and is appended as index
        // 1.
        assertEquals(2, kept.size());
        JsonObject saved = kept.get(1);
        assertEquals("w1001", saved.get("wzs_user_id").getAsString());
        // The saved open_url is checked by prefix, since more may follow the page address.
        assertTrue(saved.toString(), saved.getAsJsonObject("content").get("open_url").getAsString().startsWith(page));
        // The page is finished and one back step returns to the main screen before the list is
        // opened again.
        web.finish();
        AppTestSupport.back();

        // The list is waited for by a text shown on the new collection's row, so both rows are
        // present before checking.
        CollectActivity collect = openCollections(main, "张三");
        assertTrue(rows(collect).toString(), rows(collect).containsAll(List.of(HOLIDAY, "张三", "今天")));
        AppTestSupport.longClickText(collect.findViewById(R.id.recyclerView), HOLIDAY);
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "删除");
        AppTestSupport.run(1000);
        // Deleting by long press leaves only the collection added here on the server.
        AppTestSupport.until(() -> AppTestSupport.server().collections().size() == 1);
        assertFalse(rows(collect).contains(HOLIDAY));
        assertEquals(1, AppTestSupport.server().collections().size());
    }
}
