/*
 * A custom View that records finger strokes as Paths, draws them in order, and can drop the last
 * stroke, clear them all or render them onto a white bitmap. onTouchEvent builds each stroke from
 * a down event through moves to the lift or cancel. The listener hears onSigned when a stroke
 * starts on an empty pad, onStokeFinish when a stroke ends and onClear when the pad becomes empty.
 */
package com.zalrevio.mobileplatform.webapp.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrevio.common.util.DensityUtils;

import java.util.ArrayList;

/**
 * 手写签名板：记录手指的笔画，可撤销最后一笔、清空，并生成白底的签名图片
 */
public class SignaturePad extends View {

    public interface OnSignedListener {
        /** 板上开始有笔画 */
        void onSigned();

        /** 板上已没有笔画 */
        void onClear();

        /** 一笔写完 */
        void onStokeFinish();
    }

    /**
     * The only drawn state. The stroke in progress is already the last element, so it shows while
     * the finger is still moving.
     */
    private final ArrayList<Path> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Non-null only between a down event and the matching up or cancel; move and up events are
     * ignored while it is null.
     */
    private Path currentStroke;
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    private float lastX;
    private float lastY;
    private OnSignedListener onSignedListener;

    public SignaturePad(Context context) {
        this(context, null);
    }

    /**
     * The one Paint is shared by onDraw and getSignatureBitmap, so the exported image matches the
     * screen.
     */
    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DensityUtils.dip2px(3));
    }

    public void setOnSignedListener(OnSignedListener listener) {
        this.onSignedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled pad consumes no touches, so no strokes are added.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent views such as scroll containers from taking over the gesture in the
                // middle of a stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Checked before the add, so onSigned fires only for the first stroke on an empty
                // pad, including after cancel or clear has emptied it.
                boolean wasEmpty = isEmpty();
                currentStroke = new Path();
                currentStroke.moveTo(x, y);
                // 只点一下也留下一个点
                currentStroke.lineTo(x + 0.1f, y);
                strokes.add(currentStroke);
                lastX = x;
                lastY = y;
                if (wasEmpty && onSignedListener != null) {
                    onSignedListener.onSigned();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    // Smooths the line: with the last point (10,10) and the new point (20,30), the
                    // curve is controlled by (10,10) and ends at the midpoint (15,20), so the path
                    // trails half a segment behind the finger.
                    currentStroke.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    // Closes the gap from the last midpoint to the point where the finger lifted.
                    currentStroke.lineTo(x, y);
                    currentStroke = null;
                    if (onSignedListener != null) {
                        onSignedListener.onStokeFinish();
                    }
                }
                break;
            // Any other action, a second finger's included, returns false without a redraw.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    /** 是否还有可撤销的笔画 */
    public boolean canCancel() {
        return !strokes.isEmpty();
    }

    /** 撤销最后一笔 */
    public void cancel() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
            // onClear fires only when this removal empties the pad; removing one of several
            // strokes notifies nothing.
            if (strokes.isEmpty() && onSignedListener != null) {
                onSignedListener.onClear();
            }
        }
    }

    public void clear() {
        strokes.clear();
        currentStroke = null;
        invalidate();
        // onClear fires here even when the pad was already empty.
        if (onSignedListener != null) {
            onSignedListener.onClear();
        }
    }

    /** 签名图片：白底，与签名板同样大小 */
    public Bitmap getSignatureBitmap() {
        // Bitmap.createBitmap rejects zero sizes, so before layout, when the width is 0, this
        // yields a 1x1 white bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // onDraw paints no background, so the white is added only in the exported image.
        canvas.drawColor(Color.WHITE);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
        return bitmap;
    }

    /** 页面关闭时释放笔画 */
    public void destory() {
        strokes.clear();
        currentStroke = null;
        // Nothing is invalidated here; dropping the listener stops any later callbacks.
        onSignedListener = null;
    }
}
