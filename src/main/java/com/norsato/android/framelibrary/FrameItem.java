/*
 * Plain holder of a frame's three drawable ids and the mask offset, set once in the constructor
 * and read directly through public fields.
 */
package com.norsato.android.framelibrary;

/**
 * One frame of the frame list: its thumbnail, the frame artwork drawn over the picture, the mask
 * that sets where the picture shows, and where that mask sits in the artwork (artwork pixels).
 */
public class FrameItem {
    public int imageResId;
    public int overlayResId;
    public int maskResId;
    public int offsetX;
    public int offsetY;

    public FrameItem(int imageResId, int overlayResId, int maskResId, int offsetX, int offsetY) {
        this.imageResId = imageResId;
        this.overlayResId = overlayResId;
        this.maskResId = maskResId;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
