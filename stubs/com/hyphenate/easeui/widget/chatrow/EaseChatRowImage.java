// Stand-in for EaseUI 3.x (customised) EaseChatRowImage: the row of an image message. The app sizes and loads the
// picture through the EaseChatRowImageUI it sets; without one the row shows the file scaled down.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

public class EaseChatRowImage extends EaseChatRow {
    /** Largest size of the picture in the row, in pixels. */
    public static final int IMAGE_MAX_WIDTH = 360;
    public static final int IMAGE_MAX_HEIGHT = 360;

    public interface EaseChatRowImageUI {
        void bindView(ImageView image, EMMessage message);
    }

    private static EaseChatRowImageUI chatRowImageUI;

    public static void setEaseChatRowImageUI(EaseChatRowImageUI imageUI) {
        chatRowImageUI = imageUI;
    }

    private ImageView imageView;

    public EaseChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        RelativeLayout frame = new RelativeLayout(context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image, new RelativeLayout.LayoutParams(IMAGE_MAX_WIDTH / 2, IMAGE_MAX_HEIGHT / 2));
        addView(frame);
    }

    @Override
    protected void onFindViewById() {
        imageView = (ImageView) ((RelativeLayout) bubbleLayout.getChildAt(0)).getChildAt(0);
    }

    @Override
    protected void onSetUpView() {
        if (chatRowImageUI != null) {
            chatRowImageUI.bindView(imageView, message);
            return;
        }
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (body.getWidth() / (options.inSampleSize * 2) >= IMAGE_MAX_WIDTH
                || body.getHeight() / (options.inSampleSize * 2) >= IMAGE_MAX_HEIGHT) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(body.getLocalUrl(), options);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The body is empty in this stub, so tapping an image bubble that the list's listener does not
     * take does nothing. EaseUI's image row opens the picture full-size instead.
     */
    @Override
    protected void onBubbleClick() {
    }
}
