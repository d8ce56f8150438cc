/*
 * Wraps the blur library's one-call blur, with options sized to the source, and Android's bitmap
 * scaling for the effects editor.
 */
package com.norsato.android.squareartlibrary;

import android.content.Context;
import android.graphics.Bitmap;

import image.blur.core.util.BlurOptions;
import image.blur.core.util.BlurProcessor;

/** Blurs and scales pictures for the effects editor; the blur itself is the blur library's. */
public class BlurHelper {

    /** Returns a new bitmap of the source's size, blurred by the given radius in pixels. */
    public Bitmap blur(Context context, Bitmap source, int radius) {
        BlurOptions options = new BlurOptions();
        options.width = source.getWidth();
        options.height = source.getHeight();
        options.radius = radius;
        return BlurProcessor.blur(context, source, options);
    }

    /**
     * Hands straight to Bitmap.createScaledBitmap; filter true smooths the result with bilinear
     * filtering.
     */
    public static Bitmap scale(Bitmap source, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(source, width, height, filter);
    }
}
