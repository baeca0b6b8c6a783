// Stand-in for EaseUI 3.x (customised) EaseUserUtils: looks users up through the app's user-profile provider and
// shows their avatar and nickname in chat rows (the avatar through the app's UIInterface when it sets one).
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserUtils {
    private static UIInterface uiInterface;

    public interface UIInterface {
        void setUserAvatar(Context context, String username, ImageView imageView, int defaultImgRes);
    }

    public static void setUiInterface(UIInterface ui) {
        uiInterface = ui;
    }

    /** The provider's user, or null without a provider. */
    public static EaseUser getUserInfo(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        return provider == null ? null : provider.getUser(username);
    }

    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        if (uiInterface != null) {
            uiInterface.setUserAvatar(context, username, imageView, 0);
        } else {
            imageView.setImageDrawable(null);
            imageView.setBackgroundColor(Color.LTGRAY);
        }
    }

    public static void setUserNick(String username, TextView textView) {
        EaseUser user = getUserInfo(username);
        String nick = user != null ? user.getNickname() : null;
        textView.setText(nick == null || nick.isEmpty() ? username : nick);
    }
}
