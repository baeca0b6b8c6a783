// Stand-in for the Hyphenate IM SDK 3.x EMImageMessageBody: an image file and its size. The in-process IM
// service serves the sent file itself, so the remote URL is the file's own URI.
package com.hyphenate.chat;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {
    private final String localUrl;
    private final String remoteUrl;
    private final int width;
    private final int height;

    EMImageMessageBody(File imageFile) {
        localUrl = imageFile.getAbsolutePath();
        remoteUrl = Uri.fromFile(imageFile).toString();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localUrl, options);
        width = Math.max(options.outWidth, 0);
        height = Math.max(options.outHeight, 0);
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
