/*
 * Checks two rows of the profile tab after a fresh log-in. 推荐给朋友 shows the download page's QR
 * code, and its share panel can copy the download link or share it to QQ. 帮助与反馈 opens the message
 * list of app 20001. Both tests use the shared test server started once for the class.
 */
package com.zalrevio.mobileplatform.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.tauth.Tencent;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.work.activity.MsgDetailListActivity;
import com.zalrevio.mobileplatform.work.fragment.WorkListV3FragmentTest;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * 我的: 推荐给朋友 (the download page's QR code and its share panel) and 帮助与反馈 (the team's messages, app 20001).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendAndHelpTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    private static Activity openMineItem(String item) {
        // Each call logs in anew and opens the profile tab before tapping the named row.
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.openTab(main, "我的");
        AppTestSupport.clickText(main.getWindow().getDecorView(), item);
        return AppTestSupport.next();
    }

    @Test
    public void recommendShowsTheDownloadCodeAndItsPanelCopiesTheDownloadLink() {
        Activity recommend = openMineItem("推荐给朋友");
        assertTrue(recommend instanceof RecommendActivity);
        ImageView code = recommend.findViewById(R.id.icon);
        // The code's bitmap is 180 dp wide, converted to pixels with DensityUtils.
        assertEquals(DensityUtils.dip2px(180), ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());

        AppTestSupport.click(recommend.findViewById(R.id.btn_recommend));
        View panel = AppTestSupport.dialog().getWindow().getDecorView();
        List<String> shown = AppTestSupport.texts(panel);
        assertTrue(shown.toString(), shown.containsAll(List.of("推荐给朋友", "QQ好友", "复制链接")));
        // The panel must not offer browser items such as favourite, refresh or font size.
        assertFalse(shown.toString(), shown.contains("收藏") || shown.contains("刷新") || shown.contains("字体大小"));

        AppTestSupport.clickText(panel, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) recommend.getSystemService(Context.CLIPBOARD_SERVICE);
        // 复制链接 puts the download page's address, under the test server, on the clipboard.
        assertEquals(AppTestSupport.server().getAddress() + "/wzsdownload/index.html",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AppTestSupport.click(recommend.findViewById(R.id.btn_recommend));
        AppTestSupport.clickText(AppTestSupport.dialog().getWindow().getDecorView(), "QQ好友");
        AppTestSupport.run(1000);
        assertEquals("分享到QQ成功", AppTestSupport.message());
        // Tencent.lastShare gives back the share's bundle, whose title and target URL are checked.
        assertEquals("推荐你使用微助手", Tencent.lastShare().getString("title"));
        assertEquals(AppTestSupport.server().getAddress() + "/wzsdownload/index.html", Tencent.lastShare().getString("targetUrl"));
    }

    @Test
    public void helpAndFeedbackOpensTheTeamsMessages() {
        // The message is sent to app 20001 before the screen opens. The list then loads it
        // asynchronously, so the check below polls.
        AppTestSupport.server().sendAppMessage(WorkListV3FragmentTest.appMessage("20001", "text", "新版本已上线，欢迎反馈使用体验"));
        Activity team = openMineItem("帮助与反馈");
        assertTrue(team instanceof MsgDetailListActivity);
        ListView messages = team.findViewById(R.id.refreshListView);
        assertTrue(AppTestSupport.until(() -> AppTestSupport.rows(messages).toString().contains("新版本已上线，欢迎反馈使用体验")));
        assertTrue(AppTestSupport.texts(team).contains("微助手团队"));
    }
}
