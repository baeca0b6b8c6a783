/*
 * Embeds a TbsReaderView that fills this frame and decides how a file with a given extension
 * should be shown. Callers first pass the extension to preOpen and compare the returned integer
 * with OpenWay ordinals. When the result is X5, they call openFile with the file and temp paths,
 * and onStop when finished. Reader callbacks are only logged.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.mobileplatform.file.util.FileReaderHelper;
import com.tencent.smtt.sdk.TbsReaderView;

public class FileReaderView extends FrameLayout implements TbsReaderView.ReaderCallback {

    private static final String TAG = "FileReaderView";
    private TbsReaderView tbsReaderView;

    /**
     * The constants' ordinals are the integers preOpen returns, so reordering them changes what
     * callers receive.
     */
    public enum OpenWay {
        OTHER,      //使用其他方式打开
        IMG_PLUGIN, //图片预览
        X5          //使用x5预览
    }

    public FileReaderView(Context context) {
        super(context);
        init(context);
    }

    public FileReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FileReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FileReaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        tbsReaderView = new TbsReaderView(context, this);
        // The reader fills the frame in both directions.
        addView(tbsReaderView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Checks run in order. An empty or null extension gives OTHER (0), and an extension in
     * FileReaderHelper's image list gives IMG_PLUGIN (1). Otherwise the reader's own preOpen
     * chooses between X5 (2) and OTHER.
     */
    public int preOpen(String ext) {
        if(TextUtils.isEmpty(ext)){
            return OpenWay.OTHER.ordinal();
        } else if(FileReaderHelper.INSTANCE.getSupportImg().contains(ext)){
            return OpenWay.IMG_PLUGIN.ordinal();
        } else {
            //使用x5打开
            boolean preOpen = tbsReaderView.preOpen(ext, false);
            return (preOpen ? OpenWay.X5 : OpenWay.OTHER).ordinal();
        }
    }

    /**
     * Passes both paths to the reader in one Bundle under the keys filePath and tempPath.
     */
    public void openFile(String filePath, String tempPath) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tempPath);
        tbsReaderView.openFile(bundle);
    }

    /**
     * Forwards to the embedded reader; nothing in this view calls it, so the host must.
     */
    public void onStop() {
        tbsReaderView.onStop();
    }

    /**
     * Only logs the action code and any non-null arguments; no state changes.
     */
    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
        LogUtil.i(TAG, "isTbsCoreInited..." + integer);
        if (o != null) {
            LogUtil.i(TAG, o.toString());
        }
        if (o1 != null) {
            LogUtil.i(TAG, o1.toString());
        }
    }
}
