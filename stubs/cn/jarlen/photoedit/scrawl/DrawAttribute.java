// Stand-in for jarlen PhotoEdit's DrawAttribute (cn.jarlen.photoedit), which no registry serves:
// how the finger draws on a DrawingBoardView — the pen, its brush bitmap and its colour.
package cn.jarlen.photoedit.scrawl;

import android.graphics.Bitmap;

public class DrawAttribute {

    public enum DrawStatus {
        /** Stamps the brush bitmap, tinted with the colour, along the finger's path. */
        PEN_WATER
    }

    final DrawStatus status;
    final Bitmap brush;
    final int color;

    DrawAttribute(DrawStatus status, Bitmap brush, int color) {
        this.status = status;
        this.brush = brush;
        this.color = color;
    }
}
