/*
 * StickerManager centres left and top in the container, and StickerView draws the bitmap there.
 */
package com.norsato.android.stickerlibrary;

import com.norsato.android.canvas.CanvasItemData;

/**
 * A placed sticker: its bitmap's top-left corner before the matrix, and the matrix.
 */
public class StickerData extends CanvasItemData {

    public float left;
    public float top;
}
