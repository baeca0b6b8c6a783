// Stand-in for BitmapFun's LoadImage (com.android.bitmapfun, a sample-code module no registry
// serves): one image request — where the image is (http(s) URL, file path or content URI), the
// size wanted, and the size the bitmap came out at.
package com.android.bitmapfun.util;

import java.util.Objects;

public class LoadImage {

    private final String url;
    private int width;
    private int height;
    private int outWidth;
    private int outHeight;

    public LoadImage(String url) {
        this.url = url;
    }

    String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Width of the loaded bitmap; 0 until loaded. */
    public int getOutWidth() {
        return outWidth;
    }

    /** Height of the loaded bitmap; 0 until loaded. */
    public int getOutHeight() {
        return outHeight;
    }

    void setOutSize(int outWidth, int outHeight) {
        this.outWidth = outWidth;
        this.outHeight = outHeight;
    }

    String getKey() {
        return url + "@" + width + "x" + height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LoadImage)) {
            return false;
        }
        LoadImage other = (LoadImage) o;
        return Objects.equals(url, other.url) && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, width, height);
    }
}
