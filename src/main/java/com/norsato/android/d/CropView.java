/*
 * Draws the bitmap scaled to fit the measured size and keeps a crop rectangle in the bitmap's own
 * pixel coordinates, so the rectangle does not depend on the view size. onMeasure sets scale;
 * onDraw multiplies by it and onTouchEvent divides touch points by it, so both work in bitmap
 * pixels. setMode resets the rectangle for an aspect ratio, a touch picks a grip, and later moves
 * either shift the rectangle or hand off to resize. The get*Pos methods round the rectangle to
 * whole bitmap pixels for the caller.
 */
package com.norsato.android.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the bitmap fitted into w x h with a crop rectangle over it, kept in the bitmap's pixels.
 * Dragging inside moves the rectangle, dragging a corner resizes it, both within the picture.
 */
public class CropView extends View {

    /** Width over height of each mode, as the mode buttons name them; 0 is free. */
    static final float[] RATIOS = {0, 1, 2, 1 / 2f, 3 / 2f, 2 / 3f, 4 / 3f, 3 / 4f, 4 / 5f, 16 / 9f, 9 / 16f};
    /**
     * Smallest width or height a corner drag asks for, in bitmap pixels; with a ratio set, the
     * side derived from it can end up smaller.
     */
    static final float MIN_SIZE = 16;

    final Bitmap bitmap;
    final int maxWidth;
    final int maxHeight;
    final RectF crop = new RectF();
    final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The RATIOS entry of the current mode; 0 lets width and height change independently in
     * resize.
     */
    float ratio;
    /**
     * View pixels per bitmap pixel, set in onMeasure; it stays 1 until the first measure.
     */
    float scale = 1;
    // the corner held (bit 0 right, bit 1 bottom), 4 for the whole rectangle, -1 for none
    int grip = -1;
    /**
     * Touch point of the previous event in bitmap pixels, used to get the move delta.
     */
    float lastX;
    float lastY;

    /** Shows the given bitmap; the fragment always passes it with a null path and 1, which go unused. */
    public CropView(Context context, String path, int w, int h, Bitmap bitmap, int unused) {
        super(context);
        this.bitmap = bitmap;
        maxWidth = w;
        maxHeight = h;
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setMode(0);
    }

    /** Sets the aspect mode and starts from the largest centred rectangle it allows. */
    public void setMode(int mode) {
        ratio = RATIOS[mode];
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // With a ratio, the widest rectangle that fits is taken; e.g. a 400x300 bitmap and 16/9
        // gives w = min(400, 533.3) = 400, h = 225, so crop is (0, 37.5, 400, 262.5); mode 0
        // covers the whole bitmap.
        float w = ratio > 0 ? Math.min(bw, bh * ratio) : bw;
        float h = ratio > 0 ? w / ratio : bh;
        crop.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        invalidate();
    }

    public int getLeftPos() {
        return Math.round(crop.left);
    }

    public int getTopPos() {
        return Math.round(crop.top);
    }

    public int getRightPos() {
        return Math.round(crop.right);
    }

    public int getBottomPos() {
        return Math.round(crop.bottom);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // An UNSPECIFIED spec allows the full maxWidth; any other spec caps it at the size it
        // offers.
        int w = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? maxWidth : Math.min(maxWidth, MeasureSpec.getSize(widthSpec));
        int h = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(maxHeight, MeasureSpec.getSize(heightSpec));
        // The smaller of the two factors keeps the whole bitmap inside w x h; e.g. a 2000x1000
        // bitmap in 1000x1000 gives scale 0.5 and a measured size of 1000x500.
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        setMeasuredDimension(Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Drawing in bitmap coordinates lets crop be used as is; the DIFFERENCE clip limits the
        // half-transparent black to the area outside the rectangle.
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.clipRect(crop, Region.Op.DIFFERENCE);
        canvas.drawColor(0x80000000);
        // Restoring drops the scale and the clip, so the outline below is drawn in view pixels and
        // keeps its stroke width of 2 dp.
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(crop.left * scale, crop.top * scale, crop.right * scale, crop.bottom * scale, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() / scale;
        float y = event.getY() / scale;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A 24 dp touch radius, converted into bitmap pixels so it stays the same on screen at
            // any scale.
            float reach = 24 * getResources().getDisplayMetrics().density / scale;
            // A touch inside the rectangle first means moving it; the corner test then overrides
            // that, so a corner within reach wins, and when the rectangle is tiny, later corners
            // win over earlier ones.
            grip = crop.contains(x, y) ? 4 : -1;
            for (int c = 0; c < 4; c++) {
                float cx = (c & 1) != 0 ? crop.right : crop.left;
                float cy = (c & 2) != 0 ? crop.bottom : crop.top;
                if (Math.abs(x - cx) < reach && Math.abs(y - cy) < reach) {
                    grip = c;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && grip == 4) {
            // Each delta is clamped so the rectangle stays inside the bitmap: dx lies between
            // -left and width - right, and dy between -top and height - bottom.
            crop.offset(Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, x - lastX)),
                    Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, y - lastY)));
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && grip >= 0) {
            resize((grip & 1) != 0, (grip & 2) != 0, x, y);
            invalidate();
        }
        // This is updated on every event, DOWN included, so the first MOVE measures its delta from
        // the touch-down point.
        lastX = x;
        lastY = y;
        // Returning true for every event, DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    /** Moves the held corner to (x, y) while the opposite corner stays, keeping the mode's ratio. */
    void resize(boolean right, boolean bottom, float x, float y) {
        // The anchor is the corner opposite the grip; it stays fixed while the held corner follows
        // the finger.
        float ax = right ? crop.left : crop.right;
        float ay = bottom ? crop.top : crop.bottom;
        // The room from the anchor to the bitmap edge on the dragged side, which caps the width
        // and height.
        float maxW = right ? bitmap.getWidth() - ax : ax;
        float maxH = bottom ? bitmap.getHeight() - ay : ay;
        // Dragging past the anchor gives a negative size, which is raised to MIN_SIZE so the
        // rectangle never flips; the cap at maxW is applied last.
        float w = Math.min(maxW, Math.max(MIN_SIZE, right ? x - ax : ax - x));
        float h = Math.min(maxH, Math.max(MIN_SIZE, bottom ? y - ay : ay - y));
        if (ratio > 0) {
            // Height follows width; if that is too tall, width is taken from the height cap
            // instead. E.g. ratio 1, bottom-right grip, anchor (100,100) in 400x300: maxW 300,
            // maxH 200, and a drag to (380,350) gives w 280, then h 280 > 200, so both become 200.
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        // The rectangle is rebuilt from the anchor, so the new sides always lie on the anchor's
        // side of the drag.
        crop.set(right ? ax : ax - w, bottom ? ay : ay - h, right ? ax + w : ax, bottom ? ay + h : ay);
    }
}
