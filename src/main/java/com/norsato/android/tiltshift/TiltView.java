/*
 * Draws the source scaled to the measured size and TiltRenderer's blur over it, using the settings
 * held by controller. Touches change those settings as shares of the view's size and then redraw.
 * Callers read controller.settings for the result and set the mode through the controller.
 */
package com.norsato.android.tiltshift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows the picture fitted into w x h with the tilt-shift drawn over it. One finger drags the
 * focus, two fingers pinch it larger or smaller.
 */
public class TiltView extends View {

    public final Controller controller;
    final Bitmap source;
    final Bitmap blurred;
    final int maxWidth;
    final int maxHeight;
    final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    final ScaleGestureDetector pinch;
    float[] last;

    /** The view edits a copy of the settings, so a cancel leaves the given ones as they were. */
    public TiltView(Context context, Bitmap source, Bitmap blurred, int w, int h, TiltSettings settings) {
        super(context);
        this.source = source;
        this.blurred = blurred;
        maxWidth = w;
        maxHeight = h;
        controller = new Controller(settings == null ? new TiltSettings() : new TiltSettings(settings));
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                TiltSettings s = controller.settings;
                // Keeps the radius between 0.05 and 1 of the shorter side; a pinch factor of 1.2
                // on 0.25 gives 0.3.
                s.radius = Math.max(0.05f, Math.min(1, s.radius * detector.getScaleFactor()));
                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? maxWidth : Math.min(maxWidth, MeasureSpec.getSize(widthSpec));
        int h = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(maxHeight, MeasureSpec.getSize(heightSpec));
        // Fits the source inside w x h and keeps its shape: a 4000 x 3000 source in 1000 x 1000
        // gives scale 0.25 and a 1000 x 750 view.
        float scale = Math.min((float) w / source.getWidth(), (float) h / source.getHeight());
        setMeasuredDimension(Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(source, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        TiltRenderer.render(canvas, blurred, getWidth(), getHeight(), controller.settings);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinch.onTouchEvent(event);
        int action = event.getActionMasked();
        // A second finger or a lift forgets the last point, so a drag restarts from the next
        // one-finger event and does not jump by the distance between fingers.
        if (event.getPointerCount() > 1 || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            last = null;
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && last != null) {
            TiltSettings s = controller.settings;
            // Pixels become shares: a 100-pixel move in a 1000-pixel-wide view moves x by 0.1,
            // clamped to 0..1 so the focus stays on the picture.
            s.x = Math.max(0, Math.min(1, s.x + (event.getX() - last[0]) / getWidth()));
            s.y = Math.max(0, Math.min(1, s.y + (event.getY() - last[1]) / getHeight()));
            invalidate();
        }
        // On ACTION_DOWN this only records the point; dragging starts with the next MOVE.
        last = new float[]{event.getX(), event.getY()};
        return true;
    }

    /** Holds the settings the view edits. */
    public class Controller {
        public TiltSettings settings;

        Controller(TiltSettings settings) {
            this.settings = settings;
        }

        public void setMode(TiltSettings.TiltMode mode) {
            settings.mode = mode;
            invalidate();
        }
    }
}
