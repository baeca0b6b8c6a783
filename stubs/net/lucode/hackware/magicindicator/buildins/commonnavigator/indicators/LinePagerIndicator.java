// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: a
// line along the bottom under the selected tab (as wide as the tab, or as its text in
// MODE_WRAP_CONTENT) that slides between tabs as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /** The line spans the whole tab. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the tab's text. */
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private int[] mColors = {Color.BLACK};
    private List<Rect> mTitleBounds = new ArrayList<>();
    private List<Rect> mContentBounds = new ArrayList<>();
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    /** One colour per tab, repeated when there are fewer colours than tabs. */
    public void setColors(int... colors) {
        mColors = colors.length > 0 ? colors : new int[]{Color.BLACK};
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds, List<Rect> contentBounds) {
        mTitleBounds = titleBounds;
        mContentBounds = contentBounds;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Rect> bounds = mMode == MODE_WRAP_CONTENT ? mContentBounds : mTitleBounds;
        if (bounds.isEmpty()) {
            return;
        }
        int current = Math.min(Math.max(mPosition, 0), bounds.size() - 1);
        int next = Math.min(current + 1, bounds.size() - 1);
        Rect from = bounds.get(current);
        Rect to = bounds.get(next);
        float left = from.left + (to.left - from.left) * mPositionOffset;
        float right = from.right + (to.right - from.right) * mPositionOffset;
        int fromColor = mColors[current % mColors.length];
        int toColor = mColors[next % mColors.length];
        mPaint.setColor(ColorUtils.blendARGB(fromColor, toColor, mPositionOffset));
        canvas.drawRect(left, getHeight() - mLineHeight, right, getHeight(), mPaint);
    }
}
