// Stand-in for jarlen PhotoEdit's DrawingBoardView (cn.jarlen.photoedit), which no registry
// serves: shows a picture and lets the finger draw on it with the pen of its DrawAttribute; the
// result is the picture with the drawing, at the picture's size.
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawingBoardView extends View {

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBrushPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mPicture;
    private Bitmap mDrawing;
    private Canvas mDrawingCanvas;
    private DrawAttribute mAttribute;
    private boolean mReady;
    private float mLastX;
    private float mLastY;

    public DrawingBoardView(Context context) {
        super(context);
        initLinePaint();
    }

    public DrawingBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLinePaint();
    }

    private void initLinePaint() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public boolean isReady() {
        return mReady;
    }

    public void setReady(boolean ready) {
        mReady = ready;
    }

    /** The picture with the drawing on it, or null before a picture is set. */
    public Bitmap getDrawBitmap() {
        if (mPicture == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(mPicture.getWidth(), mPicture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mPicture, 0, 0, mBitmapPaint);
        canvas.drawBitmap(mDrawing, 0, 0, mBitmapPaint);
        return result;
    }

    /** Kept as ARGB_8888 whatever the picture's config (the app hands RGB_565), like the drawing over it. */
    void setPicture(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        mPicture = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        mDrawing = Bitmap.createBitmap(mPicture.getWidth(), mPicture.getHeight(), Bitmap.Config.ARGB_8888);
        mDrawingCanvas = new Canvas(mDrawing);
        invalidate();
    }

    void setDrawAttribute(DrawAttribute attribute) {
        mAttribute = attribute;
        mLinePaint.setColor(attribute.color);
        mBrushPaint.setColorFilter(new PorterDuffColorFilter(attribute.color, PorterDuff.Mode.SRC_IN));
    }

    void clearDrawing() {
        if (mDrawing != null) {
            mDrawing.eraseColor(Color.TRANSPARENT);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPicture == null) {
            return;
        }
        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mPicture, null, dst, mBitmapPaint);
        canvas.drawBitmap(mDrawing, null, dst, mBitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mReady || mDrawing == null || mAttribute == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Touch points are in view pixels; the drawing is at the picture's size.
        float x = event.getX() * mDrawing.getWidth() / getWidth();
        float y = event.getY() * mDrawing.getHeight() / getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stamp(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drawSegment(mLastX, mLastY, x, y);
                break;
            default:
                return true;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    private void drawSegment(float fromX, float fromY, float toX, float toY) {
        Bitmap brush = mAttribute.brush;
        if (brush == null) {
            mDrawingCanvas.drawLine(fromX, fromY, toX, toY, mLinePaint);
            return;
        }
        float step = Math.max(1f, Math.min(brush.getWidth(), brush.getHeight()) / 4f);
        float distance = (float) Math.hypot(toX - fromX, toY - fromY);
        int steps = Math.max(1, (int) (distance / step));
        for (int i = 1; i <= steps; i++) {
            stamp(fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
        }
    }

    private void stamp(float x, float y) {
        Bitmap brush = mAttribute.brush;
        if (brush == null) {
            mDrawingCanvas.drawPoint(x, y, mLinePaint);
            return;
        }
        mDrawingCanvas.drawBitmap(brush, x - brush.getWidth() / 2f, y - brush.getHeight() / 2f, mBrushPaint);
    }
}
