// Stand-in for jarlen PhotoEdit's ScrawlTools (cn.jarlen.photoedit), which no registry serves:
// puts a picture on a DrawingBoardView, sets the pen the finger draws with, and wipes the drawing.
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Bitmap;

public class ScrawlTools {

    private final DrawingBoardView mBoard;

    /** withText and text are a caption option that the app always leaves off (false, ""); no caption is drawn. */
    public ScrawlTools(Context context, DrawingBoardView board, Bitmap picture, boolean withText, String text) {
        mBoard = board;
        mBoard.setPicture(picture);
    }

    /** The pen used from now on; a null brush draws a plain round line in the colour. */
    public void creatDrawPainter(DrawAttribute.DrawStatus status, Bitmap brush, int color) {
        mBoard.setDrawAttribute(new DrawAttribute(status, brush, color));
    }

    /** Removes everything drawn, leaving the picture. */
    public void clear() {
        mBoard.clearDrawing();
    }
}
