/*
 * Paints the tilt-shift blur over a sharp picture already drawn on the canvas. The blurred bitmap
 * is scaled to the target size and masked by a gradient that is clear around the focus and opaque
 * away from it.
 */
package com.norsato.android.tiltshift;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class TiltRenderer {

    /**
     * Draws the blurred picture, stretched to w x h, over the canvas outside the focus; the sharp
     * picture already on the canvas stays inside it, and the edge fades over half a radius. NONE
     * draws nothing.
     */
    public static void render(Canvas canvas, Bitmap blurred, int w, int h, TiltSettings settings) {
        if (settings.mode == TiltSettings.TiltMode.NONE) {
            return;
        }
        BitmapShader picture = new BitmapShader(blurred, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale((float) w / blurred.getWidth(), (float) h / blurred.getHeight());
        picture.setLocalMatrix(matrix);
        float cx = settings.x * w;
        float cy = settings.y * h;
        // With default settings on an 800 x 600 target, the focus is at (400, 300) and r is 0.25 x
        // 600 = 150.
        float r = settings.radius * Math.min(w, h);
        Shader mask;
        if (settings.mode == TiltSettings.TiltMode.RADIAL) {
            // Stops 0, 2/3 and 1 over a 1.5r circle keep the mask clear up to r and fade it to
            // opaque by 1.5r; CLAMP keeps it opaque beyond that.
            mask = new RadialGradient(cx, cy, 1.5f * r, new int[]{0, 0, Color.BLACK},
                    new float[]{0, 2 / 3f, 1}, Shader.TileMode.CLAMP);
        } else {
            // The band runs 3r high around cy; stops at 1/6 and 5/6 leave it clear from cy - r to
            // cy + r and fade it to opaque over half a radius at each end.
            mask = new LinearGradient(0, cy - 1.5f * r, 0, cy + 1.5f * r, new int[]{Color.BLACK, 0, 0, Color.BLACK},
                    new float[]{0, 1 / 6f, 5 / 6f, 1}, Shader.TileMode.CLAMP);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // DST_IN keeps the picture's colour with the mask's alpha, so where the mask is clear the
        // sharp picture beneath stays visible.
        paint.setShader(new ComposeShader(picture, mask, PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, w, h, paint);
    }
}
