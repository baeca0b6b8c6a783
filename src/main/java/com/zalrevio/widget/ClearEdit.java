/*
 * A compound input widget: a RelativeLayout holding an inflated EditText with a clear icon and a
 * microphone icon on its right. Construction inflates the layout, registers this object as the
 * EditText's text watcher and focus listener, applies the styled XML attributes, and then attaches
 * the inflated view. Every text change and focus change goes to updateRightIcon. That method shows
 * the clear icon only while the field is focused and not empty, and in ALL mode it shows the
 * microphone exactly when the clear icon is hidden. The public setters forward to the EditText and
 * do nothing when it is null.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.voice.activity.VoiceListenActivity;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

/**
 * 带清除按钮的输入框控件
 */

public class ClearEdit extends RelativeLayout implements View.OnFocusChangeListener, TextWatcher {
    private final String TAG = "ClearEdit";

    /**
     * Root of the inflated layout; it holds editText, clearIcon and micIcon, and initView adds it
     * as a child last.
     */
    private View innerView;
    private EditText editText;
    private ImageView clearIcon;
    private ImageView micIcon;
    /**
     * Last visibility passed to the matching setter; it is only recorded when that icon exists, so
     * it stays false if the layout lacks the icon.
     */
    private boolean micVisible = false;
    private boolean clearVisible = false;
    /**
     * Stored as the int value of a RightIconMode so it can come straight from the styleable int;
     * only ALL changes the behaviour of updateRightIcon.
     */
    private int rightIconMode = RightIconMode.CLEAR.value;

    /**
     * Used for reading attributes and for starting the voice activity from the mic icon.
     */
    private Context context;

    public ClearEdit(Context context) {
        super(context);
        initView(context, null);
    }

    public ClearEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ClearEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context newContext, AttributeSet attrs) {
        context = newContext;
        // attachToRoot is false, so the parent only supplies layout params for the root; the view
        // is attached at the end, after readTypedArray has adjusted its children.
        innerView = LayoutInflater.from(newContext).inflate(R.layout.view_clear_edit, this, false);

        editText = (EditText) innerView.findViewById(R.id.editText);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);

        clearIcon = (ImageView) innerView.findViewById(R.id.clearIcon);
        setClearIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through setText, so onTextChanged fires and updateRightIcon hides
                // the clear icon once the field is empty.
                setText("");
            }
        });

        micIcon = (ImageView) innerView.findViewById(R.id.micIcon);
        setMicIconOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the default mic action; setMicIconOnClickListener can replace it.
                context.startActivity(new Intent(context, VoiceListenActivity.class));
            }
        });

        readTypedArray(attrs);
        addView(innerView);
    }

    /**
     * 设置公用的清除按钮点击事件
     */
    public void setClearIconOnClickListener(View.OnClickListener listener) {
        // A null listener is ignored, so this setter cannot remove the default clear behaviour.
        if (clearIcon != null && listener != null) {
            clearIcon.setOnClickListener(listener);
        }
    }

    /**
     * 设置公共的语音按钮的点击事件，注意，会覆盖原有的点击事件，请谨慎使用
     */
    public void setMicIconOnClickListener(View.OnClickListener listener) {
        // Null is ignored here too; a non-null listener replaces the default voice action.
        if (micIcon != null && listener != null) {
            micIcon.setOnClickListener(listener);
        }
    }

    /**
     * Applies the ClearEdit styleable attributes by index. With no AttributeSet it does nothing,
     * which leaves the inflated layout's settings and the CLEAR mode default in place.
     */
    private void readTypedArray(AttributeSet attrs) {
        TypedArray t = null;
        if (attrs != null && context != null) {
            t = context.obtainStyledAttributes(attrs, R.styleable.ClearEdit);
        }
        if (t != null) {
            // The mode is read as a raw int and any value is accepted; updateRightIcon treats only
            // 2 (ALL) specially.
            rightIconMode = t.getInt(19, RightIconMode.CLEAR.value);

            if (editText != null) {
                //控件大小
                int innerWidth = t.getDimensionPixelOffset(16, -1);
                int innerHeight = t.getDimensionPixelOffset(5, DensityUtils.dip2px(50.0F));
                // Width falls back to -1, which is LayoutParams.MATCH_PARENT, and height falls
                // back to 50dp in pixels; the existing params object is changed and set back so
                // the parent picks it up.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                params.width = innerWidth;
                params.height = innerHeight;
                editText.setLayoutParams(params);

                //控件背景图片
                int resourceIdBg = t.getResourceId(2, 0);
                // When the attribute is absent, the EditText's background is cleared rather than
                // kept from the layout.
                if (resourceIdBg != 0) {
                    editText.setBackgroundResource(resourceIdBg);
                } else {
                    ViewUtil.setBackground(editText, null);
                }

                //控件左边的drawable
                int drawableLeftId = t.getResourceId(3, 0);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to the intrinsic size first; the call also empties the top, right and
                // bottom drawables.
                if (drawableLeftId != 0) {
                    Drawable drawableLeft = ContextCompat.getDrawable(context, drawableLeftId);
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                    editText.setCompoundDrawables(drawableLeft, null, null, null);
                }

                //左边的drawable和文字的间隔
                int drawablePadding = t.getDimensionPixelOffset(4, DensityUtils.dip2px(20.0F));
                // The padding, which defaults to 20dp, is applied only when a left drawable was
                // set.
                if (drawableLeftId != 0) {
                    editText.setCompoundDrawablePadding(drawablePadding);
                }

                //控件hint属性
                String hint = t.getString(6);
                // An empty or absent hint keeps whatever hint the layout defines.
                if (!TextUtils.isEmpty(hint)) {
                    editText.setHint(hint);
                }

                //左右的padding
                int paddingLeft = t.getDimensionPixelOffset(10, DensityUtils.dip2px(7.0F));
                int paddingRight = t.getDimensionPixelOffset(11, DensityUtils.dip2px(10.0F));
                // Top and bottom padding are forced to 0; left defaults to 7dp and right to 10dp.
                editText.setPadding(paddingLeft, 0, paddingRight, 0);

                //是否是单行文本
                boolean singleLine = t.getBoolean(12, false);
                // This is always applied with a default of false, so it overrides the layout's
                // single-line setting either way.
                editText.setSingleLine(singleLine);

                //文本颜色
                int textColor = t.getColor(13, Color.BLACK);
                // Text and hint colours both default to black when the attribute is absent.
                editText.setTextColor(textColor);

                //hint颜色
                int hintColor = t.getColor(14, Color.BLACK);
                editText.setHintTextColor(hintColor);

                //文字大小
                float textSize = t.getDimension(15, DensityUtils.sp2px(18.0F));
                // getDimension already returns pixels (the 18sp default goes through sp2px), so
                // the size is set with COMPLEX_UNIT_PX to avoid scaling it twice.
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                //控制输入内容的类型，支持密码和数字
                String inputType = t.getString(8);
                // Only "textPassword" and "number" are recognised, case-insensitively; any other
                // value, including null, keeps the layout's input type.
                if ("textPassword".equalsIgnoreCase(inputType)) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else if ("number".equalsIgnoreCase(inputType)) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }

                //设置最大长度
                int maxLength = t.getInt(9, -1);
                // -1 means no limit. A limit of 0 is still applied and blocks all input, and
                // setFilters replaces any filters the layout set.
                if (maxLength > -1) {
                    InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
                    editText.setFilters(new InputFilter[]{lengthFilter});
                }

                //设置action属性
                String imeOptions = t.getString(7);
                // Only actionSearch is mapped; any other value keeps the layout's IME options.
                if ("actionSearch".equalsIgnoreCase(imeOptions)) {
                    editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                }
            }

            //是否一开始就显示清除按钮和语音按钮
            boolean clearIconVisible = t.getBoolean(1, false);
            // These starting visibilities hold until updateRightIcon runs on the first focus or
            // text change; it then recomputes the clear icon, and the mic too in ALL mode.
            boolean micIconVisible = t.getBoolean(18, false);

            if (clearIcon != null) {
                setClearIconVisible(clearIconVisible);
                //清除按钮的右边距
                int clearIconRightMargin = t.getDimensionPixelOffset(0, DensityUtils.dip2px(10.0F));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clearIcon.getLayoutParams();
                params.rightMargin = clearIconRightMargin;
                // The clear icon is always resized to 20x20dp, whatever the layout specified; its
                // right margin defaults to 10dp.
                params.width = DensityUtils.dip2px(20.0F);
                params.height = DensityUtils.dip2px(20.0F);
                clearIcon.setLayoutParams(params);
            }

            if (micIcon != null) {
                setMicIconVisible(micIconVisible);
                //语音按钮的右边距
                int widgetRightMargin = t.getDimensionPixelOffset(17, DensityUtils.dip2px(10.0F));
                // Only the mic's right margin changes; it keeps its inflated size.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micIcon.getLayoutParams();
                params.rightMargin = widgetRightMargin;
                micIcon.setLayoutParams(params);
            }

            // Returns the TypedArray for reuse; it must not be read after this call.
            t.recycle();
        }
    }

    /**
     * 设置输入框的文字
     */
    public void setText(String text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    /**
     * 设置输入框的文字
     */
    public void setText(int resid) {
        if (editText != null) {
            editText.setText(resid);
        }
    }

    /**
     * 设置当前的光标
     */
    public void setSelection(int index) {
        if (editText != null) {
            editText.setSelection(index);
        }
    }

    public String getText() {
        if (editText != null) {
            // Returns "" when editText is null, so callers can test the length without a null
            // check.
            return StringUtils.getNoneNullString(editText.getText().toString());
        }
        return "";
    }

    public Spannable getSpannableText() {
        if (editText != null) {
            // Unlike getText, this returns null when editText is null; otherwise it returns the
            // EditText's live Editable.
            return editText.getText();
        }
        return null;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        if (editText != null && watcher != null) {
            // Extra watchers run alongside this widget's own watcher, which still drives the right
            // icons.
            editText.addTextChangedListener(watcher);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * 设置清除按钮是否可见
     */
    public void setClearIconVisible(boolean visible) {
        if (clearIcon != null) {
            clearVisible = visible;
            // GONE rather than INVISIBLE lets the layout reclaim the icon's space.
            clearIcon.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public boolean getClearIconVisible() {
        return clearVisible;
    }

    public void setMicIconVisible(boolean visible) {
        if (micIcon != null) {
            micVisible = visible;
            micIcon.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public boolean getMicIconVisible() {
        return micVisible;
    }

    /**
     * Mirrors the EditText's focus state and is written only by onFocusChange; updateRightIcon
     * needs it because text changes carry no focus information.
     */
    private boolean hasFocused;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including setText calls, so text set in code also updates the icons.
        updateRightIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        hasFocused = hasFocus;
        updateRightIcon();
    }

    /**
     * Example in ALL mode: while focused, "ab" shows clear and hides the mic, and deleting to
     * empty hides clear and shows the mic. On focus loss only the clear icon is hidden and the mic
     * keeps its last state. In CLEAR and MIC modes the mic is never touched here.
     */
    private void updateRightIcon() {
        if (hasFocused) {
            setClearIconVisible(getText().length() > 0);
            if (rightIconMode == RightIconMode.ALL.value) {
                setMicIconVisible(!getClearIconVisible());
            }
        } else {
            setClearIconVisible(false);
        }
    }

    public void requestEtFocus() {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * 设置输入框是否可获取焦点
     */
    public void setEtFocusable(boolean focusable) {
        if (editText != null) {
            editText.setFocusable(focusable);
        }
    }

    /**
     * 设置触摸模式下是否可以获取焦点
     */
    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        // Overrides the View method but only forwards to the EditText without calling super, so
        // this layout's own touch-mode focusability stays unchanged.
        if (editText != null) {
            editText.setFocusableInTouchMode(focusableInTouchMode);
        }
    }

    /**
     * 设置hint属性
     */
    public void setHint(String hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    /**
     * 设置hint属性
     */
    public void setHint(int resid) {
        if (editText != null) {
            editText.setHint(resid);
        }
    }

    /**
     * 设置输入框的action事件
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        // Unlike most setters here, null is passed through, which removes a listener set earlier.
        if (editText != null) {
            editText.setOnEditorActionListener(listener);
        }
    }

    /**
     * 设置右边的图标模式
     *
     * @param mode 当前有语音、清除、语音+清除模式, 值为对应枚举RightIconMode
     */
    public void setRightIconMode(int mode) {
        // Only stores the mode; the icons are not refreshed until the next text or focus change.
        rightIconMode = mode;
    }

    /**
     * rightIconMode and the styleable attribute use the value field, not the ordinal; for these
     * three constants the two are equal.
     */
    public enum RightIconMode {
        CLEAR(0),
        MIC(1),
        ALL(2);

        public int value = 0;

        RightIconMode(int value) {
            this.value = value;
        }
    }
}
