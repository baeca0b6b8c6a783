/*
 * A RelativeLayout that guesses whether the soft keyboard is shown from how far its laid-out
 * bottom edge drops below the tallest bottom it has seen. It reports INIT, SHOW or HIDE to an
 * OnKybdsChangeListener. onLayout keeps that tallest bottom and the largest width and height ever
 * laid out. dispatchDraw uses the largest size to paint an optional bitmap background at full size
 * even while the layout is shrunk.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalrevio.weizhushou.R;

public class ResizeLayout extends RelativeLayout {

    /**
     * 键盘状态初始状态  -1
     */
    public static final byte KEYBOARD_STATE_INIT = -1;
    /**
     * 键盘状态，隐藏 -2
     */
    public static final byte KEYBOARD_STATE_HIDE = -2;
    /**
     * 键盘状态，显示 -3
     */
    public static final byte KEYBOARD_STATE_SHOW = -3;
    /**
     * 是否已初始化
     */
    private boolean mHasInit;
    /**
     * 记录键盘上一次状态 hide or show
     */
    private boolean mHasKeybord;
    /**
     * 记录当前界面的高度
     */
    private int mHeight;
    /**
     * 当前界面的形态, 隐藏 or 显示
     */
    private int mState;
    /**
     * 当前界面的最大宽度
     */
    private int maxWidth;
    /**
     * 当前界面的最大高度
     */
    private int maxHeight;

    private BitmapDrawable backgroudDrawable;

    private OnKybdsChangeListener mListener;

    /**
     * Minimum drop in pixels below the tallest bottom that counts as the keyboard. It is read from
     * a dimension only in the two-argument constructor; otherwise it is 0 unless setFilterHeight
     * is used.
     */
    private int filterHeight;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        filterHeight = getResources().getDimensionPixelSize(R.dimen.main_footer_height);
    }

    public void setOnkbdStateListener(OnKybdsChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        maxWidth = Math.max(maxWidth, (right - left));
        maxHeight = Math.max(maxHeight, (bottom - top));


        // The first layout records the starting bottom and reports INIT. mState begins at 0, so
        // this event always fires if a listener is already set.
        if (!mHasInit) {
            mHasInit = true;
            mHeight = bottom;
            if (mListener != null) {
                if (mState != KEYBOARD_STATE_INIT) {
                    mState = KEYBOARD_STATE_INIT;
                    mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
                }
            }
        } else {
            mHeight = mHeight < bottom ? bottom : mHeight;
        }
        // For example, with mHeight 1920 and filterHeight 150, a bottom of 1100 reports SHOW since
        // 1920 > 1250, while a bottom of 1800 changes nothing since 1920 > 1950 is false.
        if (mHasInit && (mHeight > (filterHeight + bottom))) {
            mHasKeybord = true;
            if (mListener != null) {
                if (mState != KEYBOARD_STATE_SHOW) {
                    mState = KEYBOARD_STATE_SHOW;
                    mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
                }
            }
        }

        // HIDE needs a prior SHOW and the bottom back at exactly the tallest value seen. mState is
        // only updated while a listener is set.
        if (mHasInit && mHasKeybord && mHeight == bottom) {
            mHasKeybord = false;
            if (mListener != null) {
                if (mState != KEYBOARD_STATE_HIDE) {
                    mState = KEYBOARD_STATE_HIDE;
                    mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
                }
            }
        }
    }

    public void setFilterHeight(int filterHeight) {
        this.filterHeight = filterHeight;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (backgroudDrawable != null) {
            // Bounds use the largest size ever laid out, so the background is not squeezed when
            // the keyboard shrinks the layout. It is drawn before the children so they sit on top.
            backgroudDrawable.setBounds(0, 0, maxWidth, maxHeight);
            backgroudDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    public void setBackground2(BitmapDrawable background) {
        // The previous drawable's bitmap is recycled, so it must not still be in use elsewhere.
        if (this.backgroudDrawable != null) {
            if (this.backgroudDrawable.getBitmap() != null) {
                this.backgroudDrawable.getBitmap().recycle();
            }
        }
        this.backgroudDrawable = background;
        invalidate();
    }

    public interface OnKybdsChangeListener {
        /**
         * 键盘的显示或隐藏状态改变
         * 键盘显示时，bottom 比正常小
         */
        void onKeyBoardStateChange(int isKeyBoardShow);
    }


}
