/*
 * Shows a dialog at the bottom of the screen with a seek bar that steps through five font scales,
 * and reports each percentage the user picks to a LevelChangeListener. The chosen level is kept in
 * a static field, so every panel in the process opens at the last choice. showPanel builds a new
 * dialog on each call and needs an activity that is not finishing.
 */
package com.zalrevio.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.zalrevio.weizhushou.R;

/**
 * 调整字号面板：底部弹出，拖动选择网页字体缩放比例（百分比）
 */
public class ChangeFontPanel {

    public interface LevelChangeListener {
        /**
         * @param level 字体缩放百分比，100为标准
         */
        void onLevelChange(int level);
    }

    /**
     * Seek bar positions 0 to 4 map to these percentages, so position 2 means 120.
     */
    private static final int[] LEVELS = {80, 100, 120, 140, 160};
    /**
     * The last chosen level, shown again the next time the panel opens.
     */
    private static int currentLevel = 100;

    private final Activity activity;
    private LevelChangeListener levelChangeListener;
    private AlertDialog dialog;

    public ChangeFontPanel(Activity activity) {
        this.activity = activity;
    }

    public void setLevelChangelistener(LevelChangeListener listener) {
        this.levelChangeListener = listener;
    }

    public void showPanel() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity, cn.com.fidolibrary.R.style.MyDialogStyle).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        // The dialog is stretched to full width and pinned to the bottom of the screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // Set after show(), which installs the default alert content first.
        window.setContentView(R.layout.widget_change_font_panel);

        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.fontSeekBar);
        // Max is the last index, so each progress step lands on exactly one entry of LEVELS.
        seekBar.setMax(LEVELS.length - 1);
        // The seek bar opens at the position of the remembered level.
        seekBar.setProgress(indexOf(currentLevel));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are stored and reported; progress set from code is
                // ignored.
                if (fromUser) {
                    currentLevel = LEVELS[progress];
                    if (levelChangeListener != null) {
                        levelChangeListener.onLevelChange(currentLevel);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialog.findViewById(R.id.fontPanelClose).setOnClickListener(v -> dialog.dismiss());
    }

    private static int indexOf(int level) {
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i] == level) {
                return i;
            }
        }
        // A level not found in LEVELS falls back to position 1, the 100 percent entry.
        return 1;
    }
}
