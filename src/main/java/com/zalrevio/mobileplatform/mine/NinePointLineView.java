/*
 * Draws a 3×3 grid of dots and lets the user trace a pattern across them with one finger,
 * reporting the traced sequence as a string of digits. Touch events go to handlingEvent, which
 * hit-tests each point and calls addPointKey to append the point's digit to lockString and link
 * the previous point to it through nextId; each event then invalidates the view. onDraw paints the
 * background dots, the linked lines plus a line to the finger, and the selected dots, and after a
 * lift passes lockString to the OnDrawListerner. Point centres are only meaningful after
 * layoutPoints runs from onMeasure. Selection flags and links persist until clear() is called.
 */
package com.zalrevio.mobileplatform.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.weizhushou.R;

/**
 * 自定义的图案解锁控件
 * 1、可设置未被选中时圆点的背景图 PointBackgroundId
 * 2、可设置被选中时圆点的背景图 PointBackgroundSelId
 * 3、可设置连线的颜色、连线的粗细 LineColor LineWidth
 * 4、可设置背景图的大小 PointBackgroundSize，默认为0
 */
public class NinePointLineView extends View {

    private static final String TAG = "NinePointLineView";

    /**
     * Fully opaque ARGB colour, used when the LineColor attribute is absent.
     */
    private static final int DEFAULT_LINE_COLOR = 0xFF2BB5F6;
    /**
     * Stroke width in pixels, passed as the fallback to getDimensionPixelSize, so it is not scaled
     * by density.
     */
    private static final int DEFAULT_LINE_WIDTH = 8;
    /**
     * Rows and columns used by layoutPoints; points is sized 9 and keys are single digits, so both
     * stay tied to a 3×3 grid.
     */
    private static final int POINT_LINES = 3; // 行
    private static final int POITN_COLUMNS = 3;  // 列

    int mWidth, mHeight;
    /**
     * Indexed by point id in row-major order: id = 3 * row + column, so top-left is 0 and
     * bottom-right is 8.
     */
    PointInfo[] points;
    /**
     * isUp is set on ACTION_UP and consumed by the next onDraw; isListening gates both touch
     * handling and result reporting.
     */
    boolean isUp, isListening;
    OnDrawListerner displayListener;
    /**
     * Traced pattern, one digit per selected point in selection order; "0148" means top-left,
     * top-middle, centre, bottom-right.
     */
    StringBuffer lockString;
    /**
     * Last finger position while moving; reset to 0 on lift or clear(), which turns off the line
     * drawn to the finger.
     */
    int moveX, moveY;

    Bitmap pointImage; // 九宫格 点的图片
    Bitmap pointBackground; // 九宫格 未选中时的背景
    Bitmap pointBackgroundSel; // 九宫格 选中后的背景
    int pointImageSize; // 点的尺寸 需要自定义
    int pointBackgroundSize; // 点的尺寸 需要自定义

    int lineColor; // 连线颜色
    int lineWidth; // 笔触宽度

    int pointImageRadius; // 点图片的半径
    /**
     * Half of pointBackgroundSize; with size 0 the hit box in isInMyPlace has no width, so no
     * point can be selected.
     */
    int pointBackgroundRadius; // 点背景的半径，用于绘制圆点和判断触摸范围

    int[] line1, line2, line3;

    public interface OnDrawListerner{
        void onDrawFinished(String psw);
    }

    public OnDrawListerner getOnDrawListerner() {
        return displayListener;
    }

    /**
     * Registers the callback that onDraw invokes with lockString after the finger lifts; null
     * disables reporting.
     */
    public void setDisplayListerner(OnDrawListerner orderNo){
        this.displayListener = orderNo;
    }

    /**
     * Swaps the selected-dot bitmap and the line colour, then redraws; the unselected bitmap and
     * the sizes stay as they are.
     */
    public void setPaintStyle(int bitId, int lineColor){
        pointBackgroundSel = BitmapFactory.decodeResource(getResources(), bitId);
        this.lineColor = lineColor;
        invalidate();
    }

    /**
     * 开始监听图案
     */
    public void startListening(){
        this.isListening = true;
    }

    /**
     * 停止监听图案
     */
    public void stopListening(){
        // While stopped, touches are consumed but ignored, and onDraw reports nothing.
        this.isListening = false;
    }

    /**
     * 初始化
     */
    private void init(Context context,AttributeSet attrs) {
        // One PointInfo per cell with a placeholder centre of (0,0); layoutPoints sets the real
        // centres once the size is known.
        points = new PointInfo[9];
        for(int i=0; i< points.length; i++){
            points[i] = new PointInfo(i, 0, 0);
        }
        isUp = false;
        isListening = true;
        lockString = new StringBuffer();
        pointImage = null;
        pointBackground = null;
        pointBackgroundSel = null;
        pointImageSize = 0;
        pointBackgroundSize = 0;
        lineColor = DEFAULT_LINE_COLOR;
        lineWidth = DEFAULT_LINE_WIDTH;
        moveX = moveY = 0;
        this.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        TypedArray t = context.obtainStyledAttributes(attrs,
                R.styleable.NinePointLineView);
        if (t != null) {
            // Background bitmaps are only decoded for a positive size, so without
            // PointBackgroundSize no dots are drawn.
            pointBackgroundSize = t.getDimensionPixelSize(R.styleable.NinePointLineView_PointBackgroundSize, 0); // 获取的单位为像素值
            if(pointBackgroundSize > 0){
                int bitId = t.getResourceId(R.styleable.NinePointLineView_PointBackgroundId, -1);
                int bitSelId = t.getResourceId(R.styleable.NinePointLineView_PointBackgroundSelId, -1);
                pointBackground = BitmapFactory.decodeResource(getResources(), bitId);
                pointBackgroundSel = BitmapFactory.decodeResource(getResources(), bitSelId);
            }
            // Read from the PointImageRadius attribute but stored as a size, then halved below
            // into pointImageRadius.
            pointImageSize = t.getDimensionPixelSize(R.styleable.NinePointLineView_PointImageRadius, 0); // 获取的单位为像素值
            if(pointImageSize > 0){
                int bitId = t.getResourceId(R.styleable.NinePointLineView_PointImageId, -1);
                pointImage = BitmapFactory.decodeResource(getResources(), bitId);
            }
            lineColor = t.getColor(R.styleable.NinePointLineView_LineColor, DEFAULT_LINE_COLOR);
            lineWidth = t.getDimensionPixelSize(R.styleable.NinePointLineView_LineWidth, DEFAULT_LINE_WIDTH);
            t.recycle();
        }
        // Integer halving: a 75 px size gives a radius of 37.
        pointImageRadius = pointImageSize / 2;
        pointBackgroundRadius = pointBackgroundSize / 2;

        line1 = new int[3];
        line1[0] = 0;
        line1[1] = 1;
        line1[2] = 2;

        line2 = new int[3];
        line2[0] = 3;
        line2[1] = 4;
        line2[2] = 5;

        line3 = new int[3];
        line3[0] = 6;
        line3[1] = 7;
        line3[2] = 8;
    }


    public NinePointLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // Layout is redone on each measure pass so centres follow size changes; a zero width or
        // height keeps the previous centres.
        if(mWidth != 0 && mHeight != 0)
            layoutPoints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawNinePoint(canvas);// 绘画整体背景
        LogUtil.i(TAG,lockString.toString());
        // The result is reported from onDraw, once, on the first redraw after the finger lifts.
        if(isUp && isListening){
            isUp = false;
            if(displayListener!=null && !TextUtils.isEmpty(lockString.toString())){
                displayListener.onDrawFinished(lockString.toString());
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isListening){
            handlingEvent(event);
        }
        // Always true so the view keeps receiving the move and up events of a gesture, even while
        // not listening.
        return true;
    }

    /**
     * 处理移动轨迹 手指按下时为开始
     * 移动为动态显示 弹起则结束绘制
     * @param event
     */
    private void handlingEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture empties lockString but leaves earlier selection flags and nextId
                // links as they are; only clear() resets those.
                int startX = (int) event.getX(), startY = (int) event.getY();
                isUp = false;
                lockString.delete(0, lockString.length()); // startPoint clear lineArray
                for (PointInfo pointInfo : points) {
                    boolean isInMyPlace = pointInfo.isInMyPlace(startX, startY);
                    if (isInMyPlace) {
                        // keep the point pressed
                        addPointKey(pointInfo.getId());
                        // At most one point is added per event.
                        break;
                    }
                }
                invalidate(); // 调用onDraw()方法绘制线条
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                moveY = (int) event.getY();
                for (PointInfo pointInfo : points) {
                    boolean isInMyPlace = pointInfo.isInMyPlace(moveX, moveY);
                    // The isSelected check keeps a point from being added twice while moving; the
                    // ACTION_DOWN branch has no such check.
                    if (isInMyPlace && !pointInfo.isSelected()) {
                        // keep the point pressed
                        addPointKey(pointInfo.getId());
                        break;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Zeroing the finger position makes drawEachLine skip the line to the finger on
                // the next draw.
                moveX = moveY = 0;
                isUp = true;
                invalidate();// 抬起时取消线的绘制
                break;
        }
    }

    /**
     * 记录新选中的点，并让上一个点指向它
     * @param newPointId
     */
    private void addPointKey(int newPointId) {
        StringBuffer sb = lockString;
        // Links the previous last point, recovered from the last key character, to the new one;
        // after "0" then 4, point 0 has nextId 4.
        if (sb.length() > 0) {
            char pre = sb.charAt(sb.length() - 1);
            PointInfo prePoint = getPointById(getIdFromLockKey(pre));
            if (prePoint != null) {
                prePoint.setNextId(newPointId);// save the point's path
            }
        }
        sb.append(getKeyFromPointId(newPointId));
        PointInfo newPointObj = getPointById(newPointId);
        newPointObj.setSelected(true);
        // The self-link marks the newest point as the chain end, so hasNextId is false for it.
        newPointObj.setNextId(newPointId);
    }

    /**
     * 清除所有被选择点的选择状态和路径信息
     */
    public void clear() {
        for (PointInfo pointInfo : points) {
            pointInfo.setSelected(false);
            pointInfo.setNextId(pointInfo.getId());
        }
        moveX = moveY = 0;
        lockString.delete(0, lockString.length());
        isUp = false;
        invalidate();
    }


    //------------- 以下是核心部分
    /**
     * 布局点阵,这里设定每行、列的点数都是3个
     */
    private void layoutPoints() {
        // Each cell is as wide as the larger of the background and image sizes.
        int baseRadius = Math.max(pointBackgroundRadius, pointImageRadius);
        int basePointImageSize = Math.max(pointBackgroundSize, pointImageSize);
        // The leftover width is split into four equal gaps around three cells; with width 900 and
        // size 180, xGap is 90 and centres land at x 180, 450 and 720.
        int xGap = (mWidth - basePointImageSize * POITN_COLUMNS) / (POITN_COLUMNS + 1); // column=colum+1
        int yGap = (mHeight - basePointImageSize * POINT_LINES) / (POINT_LINES + 1);// row=row+1
        int baseY = 0;
        for (int i = 0; i < POINT_LINES; i++) {
            baseY += yGap;
            int baseX = 0;
            for (int j = 0; j < POITN_COLUMNS; j++) {
                baseX += xGap;
                PointInfo point = points[POITN_COLUMNS * i + j];
                point.updatePosition(baseX + j * basePointImageSize + baseRadius, baseY + i
                        * basePointImageSize + baseRadius);
            }
        }
    }

    /**
     * 绘制九宫格(先画背景点，再画线，最后画选中的点)
     * @param canvas
     */
    private void drawNinePoint(Canvas canvas) {
        // srcRect stays null when no bitmap was decoded, which skips that whole layer.
        Rect srcRect = null, dstRect = null;

        if (this.pointBackground != null) {
            srcRect = new Rect(0, 0, this.pointBackground.getWidth(),
                    this.pointBackground.getHeight());
        }

        // Filtering smooths the bitmaps as they are scaled into dstRect.
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        // 绘制背景点
        for (PointInfo point : points) {
            if (point != null && srcRect != null) {
                // Bitmaps are scaled into a square of side 2 * pointBackgroundRadius around the
                // centre, whatever their own size.
                dstRect = new Rect(point.getCenterX() - pointBackgroundRadius,
                        point.getCenterY() - pointBackgroundRadius,
                        point.getCenterX() + pointBackgroundRadius,
                        point.getCenterY() + pointBackgroundRadius);
                canvas.drawBitmap(this.pointBackground, srcRect, dstRect,
                        mPaint); //先画背景点
            }
        }
        // 绘制线条
        if(lockString.length() > 0){
            // Lines go after the background dots and before the selected dots, so the selected
            // bitmaps cover the line ends.
            drawEachLine(canvas);
        }

        // 绘制选中的圆点
        srcRect = null;
        if (this.pointBackgroundSel != null) {
            srcRect = new Rect(0, 0, this.pointBackgroundSel.getWidth(),
                    this.pointBackgroundSel.getHeight());
        }

        for (PointInfo point : points) {
            if (point != null) {
                if (point.isSelected() && srcRect != null) {
                    dstRect = new Rect(point.getCenterX()
                            - pointBackgroundRadius, point.getCenterY()
                            - pointBackgroundRadius, point.getCenterX()
                            + pointBackgroundRadius, point.getCenterY()
                            + pointBackgroundRadius);
                    canvas.drawBitmap(this.pointBackgroundSel, srcRect, dstRect,
                            mPaint);
                }
            }
        }

    }


    /**
     * 动态绘制线条
     * 先按字符串循环画出已连接的线，再画出到手指位置的线
     *
     * @param canvas
     */
    private void drawEachLine(Canvas canvas) {
        StringBuffer sb = lockString;
        int length = sb.length();
        if(length > 0){
            Paint paint = new Paint();
            paint.setColor(lineColor);
            paint.setStrokeWidth(lineWidth);
            paint.setAntiAlias(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // For each key, draws the segment to its nextId; the last point links to itself and
            // draws nothing here.
            for (int i = 0; i < length; i++) {
                char key = sb.charAt(i);
                PointInfo pInfo = getPointById(getIdFromLockKey(key));

                if (pInfo != null && pInfo.hasNextId()) {
                    PointInfo nextPInfo = getPointById(pInfo.getNextId());
                    if (nextPInfo != null) {
                        canvas.drawLine(pInfo.getCenterX(), pInfo.getCenterY(),
                                nextPInfo.getCenterX(), nextPInfo.getCenterY(), paint);
                    }
                }
                // While the gesture is in progress, a segment follows the finger from the last
                // selected point; a finger exactly at x or y of 0 suppresses it, since 0 marks no
                // position.
                if(i == length - 1 && !isUp && isListening && moveX !=0 && moveY!= 0){
                    canvas.drawLine(pInfo.getCenterX(), pInfo.getCenterY(),
                            moveX, moveY, paint);
                }
            }
        }
    }

    private String getKeyFromPointId(int pId) {
        // Works because ids run 0 to 8, each a single digit character that getIdFromLockKey turns
        // back into the id.
        return String.valueOf(pId);
    }

    // 返回一个点坐标对象，若未找到，返回null
    private PointInfo getPointById(int ID) {
        // Out-of-range ids, such as from a non-digit key, give null and the callers skip drawing.
        if (points != null && ID >= 0 && ID < points.length) {
            return points[ID];
        }
        return null;
    }

    /**
     * 根据解锁轨迹字符获取点的Id
     *
     * @param key
     * @return
     */
    private int getIdFromLockKey(char key) {
        // '7' - '0' gives 7.
        return (int) (key - '0');
    }


    // 点坐标，中心坐标。
    private class PointInfo {

        private int Id; // 在数组中的位置ID，从左到右，从上到下
        private int centerX, centerY; // 中心坐标
        private boolean selected; // 选择状态
        private int nextId;// 记录此点下个点的Id，方便轨迹绘制

        public PointInfo(int id, int x, int y) {
            this.Id = id;
            this.nextId = id;
            this.centerX = x;
            this.centerY = y;
            this.selected = false;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getId() {
            return Id;
        }

        public int getCenterX() {
            return centerX;
        }


        public int getCenterY() {
            return centerY;
        }


        public boolean hasNextId() {
            // A nextId equal to the point's own id means no outgoing segment.
            return nextId != this.Id;
        }

        public int getNextId() {
            return nextId;
        }

        public void setNextId(int nid) {
            this.nextId = nid;
        }


        /**
         * Square hit box with strict bounds and half-side pointBackgroundRadius; with radius 90
         * and centre 450, x from 361 to 539 hits.
         */
        public boolean isInMyPlace(int x, int y) {
            boolean ret = true;
            ret = ret && x > centerX - pointBackgroundRadius
                    && x < centerX + pointBackgroundRadius;
            ret = ret && y > centerY - pointBackgroundRadius
                    && y < centerY + pointBackgroundRadius;
            return ret;
        }

        // 更新位置
        public void updatePosition(int x, int y) {
            this.centerX = x;
            this.centerY = y;
        }

    }

}
