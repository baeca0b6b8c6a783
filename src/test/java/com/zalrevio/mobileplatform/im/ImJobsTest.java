package com.zalrevio.mobileplatform.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCloud;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The IM jobs: a conversation, creating a discussion group, the group's info screens, searching the
 * chat history and sharing into IM.
 */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {
    private static final String GROUP = "g1001";

    /** each test starts from the data file's groups */
    @Before
    public void startServer() {
        AppTestSupport.startServer();
    }

    private static Activity main() {
        Activity main = AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
        AppTestSupport.run(1000);
        return main;
    }

    private static Activity groupChat(Activity main) {
        ImHelper.startConversationActivity(main, GROUP, "研发与市场讨论组", 2);
        Activity chat = AppTestSupport.next();
        AppTestSupport.run(1000);
        return chat;
    }

    private static void send(Activity chat, String text) {
        EditText field = ((com.hyphenate.easeui.widget.EaseChatInputMenu) chat.findViewById(R.id.easeChatInputMenu)).getEditText();
        field.setText(text);
        AppTestSupport.click(AppTestSupport.view(chat.findViewById(R.id.easeChatInputMenu), "发送"));
        AppTestSupport.run(300);
    }

    private static List<String> messages(Activity chat) {
        ListView list = ((com.hyphenate.easeui.widget.EaseChatMessageList) chat.findViewById(R.id.easeChatMessageList)).getListView();
        return AppTestSupport.rows(list);
    }

    @Test
    public void groupChatDetail() {
        Activity main = main();
        Activity chat = groupChat(main);
        System.out.println("CHAT " + AppTestSupport.texts(chat.getWindow().getDecorView()));
        send(chat, "大家好");
        System.out.println("MSGS " + messages(chat));
        EMMessage incoming = EMMessage.createTxtSendMessage("收到", GROUP);
        incoming.setChatType(EMMessage.ChatType.GroupChat);
        EMCloud.sendMessageAs("im1002", incoming);
        AppTestSupport.run(500);
        System.out.println("MSGS2 " + messages(chat));
        AppTestSupport.click(chat.findViewById(R.id.layout_right_one));
        Activity detail = AppTestSupport.next();
        AppTestSupport.run(1000);
        RecyclerView grid = detail.findViewById(R.id.recyclerView);
        System.out.println("DETAIL " + detail + AppTestSupport.items(grid));
    }
}
