/*
 * Keeps the item's placement in the data's matrix, which every gesture changes in place. Drags
 * translate by the finger centre's move, and pinches and turns scale and rotate about that centre.
 * onDraw applies the matrix, so subclasses draw in untransformed coordinates after calling it. The
 * touch-up listener gets the data when a gesture ends.
 */
package com.norsato.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.norsato.android.canvas.CanvasItemData;
import com.norsato.android.canvas.CanvasMatrix;

/**
 * A sticker or text over the picture, filling its container. One finger drags it, two fingers
 * pinch and turn it; a touch that starts outside it goes on to the views below.
 */
public class StickerItemView extends View {

    public interface OnDecorateTouchUpListener {
        void onDecorateTouchUp(CanvasItemData item);
    }

    protected final CanvasItemData data;
    /**
     * The item's content before its matrix; subclasses set it.
     */
    protected final RectF bounds = new RectF();
    private OnDecorateTouchUpListener touchUpListener;
    private final ScaleGestureDetector scaleDetector;
    private final RotationDetector rotationDetector;
    private float focusX;
    private float focusY;
    private float lastAngle;

    public StickerItemView(Context context, CanvasItemData data) {
        super(context);
        this.data = data;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the finger centre that onTouchEvent has just worked out, so the
                // point between the fingers stays put.
                data.getMatrix().postScale(detector.getScaleFactor(), detector.getScaleFactor(), focusX, focusY);
                return true;
            }
        });
        rotationDetector = new RotationDetector(new RotationDetector.RotationListener() {
            @Override
            public void onRotate(RotationDetector detector) {
                // The detector's angle is the total since the second finger landed, so only the
                // change since the last call is applied; the sign is flipped so the item turns
                // with the fingers.
                data.getMatrix().postRotate(lastAngle - detector.getAngle(), focusX, focusY);
                lastAngle = detector.getAngle();
            }
        });
    }

    public CanvasItemData getData() {
        return data;
    }

    public void setMatrix(CanvasMatrix matrix) {
        data.getMatrix().set(matrix);
    }

    /**
     * The listener also hears of the item's first place at once, so an item that is never touched
     * keeps its place on the picture as well.
     */
    public void setOnDecorateViewTouchUp(OnDecorateTouchUpListener listener) {
        touchUpListener = listener;
        listener.onDecorateTouchUp(data);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.concat(data.getMatrix());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            float[] point = {ev.getX(), ev.getY()};
            Matrix inverse = new Matrix();
            // Maps the touch back into content coordinates so a moved or turned item is hit where
            // it is drawn; returning false on DOWN passes the whole gesture to the views below.
            data.getMatrix().invert(inverse);
            inverse.mapPoints(point);
            if (!bounds.contains(point[0], point[1])) {
                return false;
            }
        }
        // The focus is the middle of the fingers that stay down; moving it drags the item.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != lifted) {
                x += ev.getX(i);
                y += ev.getY(i);
            }
        }
        // On POINTER_UP the lifting finger is left out, so the focus jumps to the remaining
        // fingers without moving the item, because only MOVE translates.
        int count = ev.getPointerCount() - (lifted < 0 ? 0 : 1);
        if (action == MotionEvent.ACTION_MOVE) {
            // Fingers at (100, 100) and (300, 100) give focus (200, 100); if both move 10 pixels
            // right, the item moves 10 pixels right.
            data.getMatrix().postTranslate(x / count - focusX, y / count - focusY);
        }
        focusX = x / count;
        focusY = y / count;
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            lastAngle = 0;
        }
        // The detectors run after the focus is updated, so they pivot about this event's centre.
        scaleDetector.onTouchEvent(ev);
        rotationDetector.onTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchUpListener != null) {
            touchUpListener.onDecorateTouchUp(data);
        }
        invalidate();
        return true;
    }
}
