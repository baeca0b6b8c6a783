// Stand-in for jarlen PhotoEdit's OperateUtils (cn.jarlen.photoedit), which no registry serves:
// scales a picture to fill a view (or, before the view is laid out, the screen) as far as its
// aspect ratio allows.
package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

public class OperateUtils {

    private final Context mContext;

    public OperateUtils(Context context) {
        mContext = context;
    }

    public Bitmap compressionFiller(Bitmap bitmap, View contentView) {
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int outWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int outHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
    }
}
