package com.zalrevio.mobileplatform.shakefeedback;

/**
 * One cell of the shake feedback image grid: a picked or captured image, or the "add" cell
 * (ShakeFeedBackPanel.Type).
 */
public class FeedBackImage {
    public int type;
    public String imagePath = "";
}
