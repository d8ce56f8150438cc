/*
 * Holds static lookup tables of drawable ids for the effects editor, plus one cached cell size and
 * a heap-based pixel budget. Each list is indexed by the position picked in its panel, with the
 * no_pattern drawable at 0. The image arrays are the very same array objects as the thumbnail
 * arrays, so writing to either one changes both.
 */
package com.norsato.android.pattern;

import android.app.Activity;
import android.util.DisplayMetrics;

import beauty.plus.soda.beauty.camera.R;

/**
 * The effects editor's lists: thumbnails and images of the borders, textures and overlays, and the
 * filter thumbnails (34 built-in filters, then the 49 light filters). Index 0 of each is "none".
 * A list's thumbnail is its image.
 */
public class EffectResources {

    /**
     * 83 entries: no_pattern, then effect_filter_01 to effect_filter_82 in order, so a filter's
     * position is its file number.
     */
    public static final int[] filterThumbnails = {
            R.drawable.no_pattern, R.drawable.effect_filter_01, R.drawable.effect_filter_02, R.drawable.effect_filter_03,
            R.drawable.effect_filter_04, R.drawable.effect_filter_05, R.drawable.effect_filter_06, R.drawable.effect_filter_07,
            R.drawable.effect_filter_08, R.drawable.effect_filter_09, R.drawable.effect_filter_10, R.drawable.effect_filter_11,
            R.drawable.effect_filter_12, R.drawable.effect_filter_13, R.drawable.effect_filter_14, R.drawable.effect_filter_15,
            R.drawable.effect_filter_16, R.drawable.effect_filter_17, R.drawable.effect_filter_18, R.drawable.effect_filter_19,
            R.drawable.effect_filter_20, R.drawable.effect_filter_21, R.drawable.effect_filter_22, R.drawable.effect_filter_23,
            R.drawable.effect_filter_24, R.drawable.effect_filter_25, R.drawable.effect_filter_26, R.drawable.effect_filter_27,
            R.drawable.effect_filter_28, R.drawable.effect_filter_29, R.drawable.effect_filter_30, R.drawable.effect_filter_31,
            R.drawable.effect_filter_32, R.drawable.effect_filter_33, R.drawable.effect_filter_34, R.drawable.effect_filter_35,
            R.drawable.effect_filter_36, R.drawable.effect_filter_37, R.drawable.effect_filter_38, R.drawable.effect_filter_39,
            R.drawable.effect_filter_40, R.drawable.effect_filter_41, R.drawable.effect_filter_42, R.drawable.effect_filter_43,
            R.drawable.effect_filter_44, R.drawable.effect_filter_45, R.drawable.effect_filter_46, R.drawable.effect_filter_47,
            R.drawable.effect_filter_48, R.drawable.effect_filter_49, R.drawable.effect_filter_50, R.drawable.effect_filter_51,
            R.drawable.effect_filter_52, R.drawable.effect_filter_53, R.drawable.effect_filter_54, R.drawable.effect_filter_55,
            R.drawable.effect_filter_56, R.drawable.effect_filter_57, R.drawable.effect_filter_58, R.drawable.effect_filter_59,
            R.drawable.effect_filter_60, R.drawable.effect_filter_61, R.drawable.effect_filter_62, R.drawable.effect_filter_63,
            R.drawable.effect_filter_64, R.drawable.effect_filter_65, R.drawable.effect_filter_66, R.drawable.effect_filter_67,
            R.drawable.effect_filter_68, R.drawable.effect_filter_69, R.drawable.effect_filter_70, R.drawable.effect_filter_71,
            R.drawable.effect_filter_72, R.drawable.effect_filter_73, R.drawable.effect_filter_74, R.drawable.effect_filter_75,
            R.drawable.effect_filter_76, R.drawable.effect_filter_77, R.drawable.effect_filter_78, R.drawable.effect_filter_79,
            R.drawable.effect_filter_80, R.drawable.effect_filter_81, R.drawable.effect_filter_82,
    };

    public static final int[] borderThumbnails = {R.drawable.no_pattern, R.drawable.effect_border_1,
            R.drawable.effect_border_2, R.drawable.effect_border_3, R.drawable.effect_border_4,
            R.drawable.effect_border_5};
    /**
     * Assignment shares the array; it does not copy it.
     */
    public static final int[] borderImages = borderThumbnails;

    public static final int[] textureThumbnails = {R.drawable.no_pattern, R.drawable.effect_texture_1,
            R.drawable.effect_texture_2, R.drawable.effect_texture_3, R.drawable.effect_texture_4,
            R.drawable.effect_texture_5};
    public static final int[] textureImages = textureThumbnails;

    public static final int[] overlayThumbnails = {R.drawable.no_pattern, R.drawable.effect_overlay_1,
            R.drawable.effect_overlay_2, R.drawable.effect_overlay_3, R.drawable.effect_overlay_4,
            R.drawable.effect_overlay_5};
    public static final int[] overlayImages = overlayThumbnails;

    // how each texture is laid over the picture; any other value screens it
    public static final int blendPlain = 0;
    public static final int blendOverlay = 1;
    /**
     * Indexed like textureThumbnails, six entries each, so the two must keep the same length and
     * order when textures are added.
     */
    public static final int[] blendModes = {blendPlain, blendPlain, blendOverlay, 2, blendPlain, blendOverlay};

    /**
     * 0 means not measured yet; it is static, so it is shared by every activity until release
     * runs.
     */
    static int itemSize;

    /** The side of a list cell in pixels: a fifth of the screen's shorter side, measured once. */
    public static int getItemSize(Activity activity) {
        if (itemSize == 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // E.g. 1080x1920 gives 1080 / 5 = 216 px.
            itemSize = Math.min(metrics.widthPixels, metrics.heightPixels) / 5;
        }
        return itemSize;
    }

    /** Forgets the measured cell size, so the next activity measures it again. */
    public static void release(Activity activity) {
        // Any later getItemSize call measures again, e.g. after a rotation or on another screen.
        itemSize = 0;
    }

    /** How many ARGB pixels fit in a quarter of the heap. */
    public static long getPixelBudget() {
        // A quarter of the heap divided by 4 bytes per pixel; e.g. a 256 MiB limit gives 16777216
        // pixels, which is 4096x4096.
        return Runtime.getRuntime().maxMemory() / 16;
    }

    /** Told when the effects editor's views are set up. */
    public interface PatternListener {
        void onReady();
    }

    public interface PatternCallback {
        void onReady();
    }
}
