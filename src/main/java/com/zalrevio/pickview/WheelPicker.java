/*
 * Base class for a bottom-sheet dialog of number wheels. Each show() builds a fresh Dialog from
 * buildContentView. That method lays out a cancel and confirm bar and a line, then calls the
 * subclass's addWheels. addWheels adds one column per wheel through addWheel and fills each wheel
 * through setWheelRange. The style fields are read only while views are built, so their setters
 * apply from the next show(). Confirm dismisses the dialog first and then calls onSubmit.
 */
package com.zalrevio.pickview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalrevio.weizhushou.R;

/**
 * 底部弹出的滚轮选择框：顶部取消、确定，下面一列或多列数字滚轮，每列后跟单位标签
 */
public abstract class WheelPicker {

    /**
     * Used as the context for every view and for the dp conversion.
     */
    protected final Activity activity;
    private Dialog dialog;
    private boolean canceledOnTouchOutside = true;
    private boolean useWeight = true;
    private boolean cycleDisable = true;
    private boolean resetWhileWheel = true;
    /**
     * Applied as the wheel area's top padding in pixels.
     */
    private int topPadding;
    private int textPadding;
    private int topLineColor = Color.parseColor("#FFDDDDDD");
    private int labelTextColor = Color.parseColor("#FF333333");
    private int dividerColor = Color.parseColor("#FF1E88E5");

    WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    /**
     * 各列是否平分宽度，否则各列按内容宽度居中排列
     */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /**
     * 滚轮是否不循环滚动
     */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    /**
     * 滚动高位列（如年）时，低位列（如月、日）是否回到第一项；否则保持原值（超出范围时取最近值）
     */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    public boolean isResetWhileWheel() {
        return resetWhileWheel;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    /**
     * 每列滚轮左右的间距（像素）
     */
    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
    }

    public void setTopLineColor(int topLineColor) {
        this.topLineColor = topLineColor;
    }

    public int getTopLineColor() {
        return topLineColor;
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public int getLabelTextColor() {
        return labelTextColor;
    }

    /**
     * 选中行上下分割线的颜色
     */
    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        // For a missing or finishing activity nothing is built, and the dialog field is left as it
        // was.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A new dialog is created on every call, so isShowing and dismiss act on the most recent
        // one.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setContentView(buildContentView());
        Window window = dialog.getWindow();
        if (window != null) {
            // The window is stretched to full width with its own height and pinned to the bottom
            // of the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        dialog.show();
    }

    /**
     * 创建各列滚轮并放入容器，列的当前值在这里设置
     */
    protected abstract void addWheels(LinearLayout wheelLayout);

    /**
     * 点击确定时调用
     */
    protected abstract void onSubmit();

    protected NumberPicker addWheel(LinearLayout wheelLayout, int labelRes) {
        Context context = activity;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.HORIZONTAL);
        column.setGravity(Gravity.CENTER);
        column.setPadding(textPadding, 0, textPadding, 0);

        FrameLayout wheelFrame = new FrameLayout(context);
        NumberPicker wheel = new NumberPicker(context);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus, so
        // values are only scrolled.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // On API 29 and later the built-in divider is hidden so that only SelectionLines shows;
        // older versions have no such setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setSelectionDividerHeight(0);
        }
        wheelFrame.addView(wheel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The overlay fills the same frame as the wheel, so its lines line up with the wheel's
        // rows.
        wheelFrame.addView(new SelectionLines(context, dividerColor),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        column.addView(wheelFrame);

        TextView label = new TextView(context);
        label.setText(labelRes);
        label.setTextColor(labelTextColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setPadding(dp(4), 0, 0, 0);
        column.addView(label);

        // With weight, each column gets width 0 and weight 1, so the columns share the width
        // equally.
        LinearLayout.LayoutParams lp = useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wheelLayout.addView(column, lp);
        return wheel;
    }

    /**
     * 设置滚轮范围并把当前值限制在范围内
     */
    protected void setWheelRange(NumberPicker wheel, int min, int max, int value) {
        // The displayed values must be cleared before the range shrinks below their count.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        // Labels run from min to max, padded, so 1..12 gives "01".."12".
        String[] values = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            values[i - min] = DateUtils.fillZero(i);
        }
        wheel.setDisplayedValues(values);
        // Wrapping is off while cycleDisable is true.
        wheel.setWrapSelectorWheel(!cycleDisable);
        // The value is clamped into range, so 31 with a max of 30 becomes 30.
        wheel.setValue(Math.max(min, Math.min(max, value)));
    }

    private View buildContentView() {
        Context context = activity;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = buildTopButton(R.string.cancel, labelTextColor);
        cancel.setOnClickListener(v -> dismiss());
        TextView submit = buildTopButton(R.string.ok, dividerColor);
        submit.setOnClickListener(v -> {
            // The selection already sits in the subclass fields updated by the listeners, so
            // dismissing first loses nothing.
            dismiss();
            onSubmit();
        });
        View space = new View(context);
        topBar.addView(cancel);
        // The weighted space pushes cancel to the left edge and confirm to the right.
        topBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        topBar.addView(submit);
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        View topLine = new View(context);
        topLine.setBackgroundColor(topLineColor);
        // The line under the bar is 1 pixel high.
        root.addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheelLayout = new LinearLayout(context);
        wheelLayout.setOrientation(LinearLayout.HORIZONTAL);
        wheelLayout.setGravity(Gravity.CENTER);
        wheelLayout.setPadding(0, topPadding, 0, dp(10));
        addWheels(wheelLayout);
        root.addView(wheelLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private TextView buildTopButton(int textRes, int color) {
        TextView button = new TextView(activity);
        button.setText(textRes);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), 0, dp(16), 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    private int dp(int value) {
        // Converts dp to pixels by screen density, so 48dp at density 2 gives 96 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    /**
     * Two lines around the middle row of a three-row wheel.
     */
    private static class SelectionLines extends View {
        private final Paint paint = new Paint();

        SelectionLines(Context context, int color) {
            super(context);
            paint.setColor(color);
            paint.setStrokeWidth(2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The lines sit at one third and two thirds of the height, framing the middle of three
            // rows; a height of 300 puts them at 100 and 200.
            float top = getHeight() / 3f;
            float bottom = getHeight() * 2f / 3f;
            canvas.drawLine(0, top, getWidth(), top, paint);
            canvas.drawLine(0, bottom, getWidth(), bottom, paint);
        }
    }
}
