/*
 * Package-private fields read by the grid adapter and by StickerManager, which decodes drawableId
 * into a placed sticker's bitmap.
 */
package com.norsato.android.stickerlibrary;

/**
 * One sticker of a picker category. selectedCount is 1 while it is picked, else 0.
 */
public class StickerItem {

    final int drawableId;
    int selectedCount;

    public StickerItem(int drawableId) {
        this.drawableId = drawableId;
    }
}
