/*
 * StickerItemView's onDraw applies the data's matrix before this class draws, so the bitmap is
 * moved, scaled and turned with the item. bounds holds the bitmap's rectangle before the matrix,
 * where a touch mapped back through the inverted matrix must land to grab the sticker.
 */
package com.norsato.android.stickerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.norsato.android.widget.StickerItemView;

/**
 * A sticker on the picture: its bitmap drawn at the data's left and top through the data's matrix.
 */
public class StickerView extends StickerItemView {

    public final Bitmap bitmap;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerView(Context context, Bitmap bitmap, StickerData data) {
        super(context, data);
        this.bitmap = bitmap;
        bounds.set(data.left, data.top, data.left + bitmap.getWidth(), data.top + bitmap.getHeight());
    }

    public StickerData getStickerData() {
        return (StickerData) data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, getStickerData().left, getStickerData().top, paint);
    }
}
