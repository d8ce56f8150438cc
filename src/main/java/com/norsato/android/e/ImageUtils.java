/*
 * Small sizing helpers driven by the heap limit and the screen metrics, plus a frame-change hook
 * whose body does nothing.
 */
package com.norsato.android.e;

import android.content.Context;
import android.util.DisplayMetrics;

public class ImageUtils {

    /** Called after the frame editor loaded another frame; nothing else follows from it. */
    public static void onFrameChanged(Context context) {
    }

    /** The longest side of a saved picture: the default, or less when the memory would not hold it. */
    public static int getMaxSaveSize(Context context, int defaultSize) {
        // A quarter of the heap for the ARGB picture, 4 bytes a pixel.
        int memorySize = (int) Math.sqrt(Runtime.getRuntime().maxMemory() / 16);
        // E.g. a heap limit of 256 MiB gives sqrt(268435456 / 16) = 4096, so a default of 5000
        // comes back as 4096.
        return Math.min(defaultSize, memorySize);
    }

    /**
     * The longest side each of count pictures is loaded at: its share of the screen's longest
     * side, and never below minSize.
     */
    public static int getMaxImageSize(Context context, int count, float minSize) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // E.g. a 1080x1920 screen and count 3 gives 1920 / 3 = 640, which a minSize of 800 raises
        // to 800.
        return (int) Math.max(minSize, Math.max(metrics.widthPixels, metrics.heightPixels) / (float) count);
    }
}
