/*
 * A fixed table of FrameItems, each made from a thumbnail, overlay and mask drawable and the
 * mask's two offsets, in the order the frame editor lists them.
 */
package com.norsato.android.sticker;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.framelibrary.FrameItem;

import java.util.Arrays;
import java.util.List;

/**
 * The frames of the frame editor's list. Entry 0 is "no frame": it has only a thumbnail. Each
 * frame's mask is the size of the artwork's clear window and sits at the given offset in it.
 */
public class FrameCatalog {
    /**
     * Arrays.asList gives a fixed-size list, so adding or removing frames at run time throws
     * UnsupportedOperationException.
     */
    public static final List<FrameItem> frames = Arrays.asList(
            new FrameItem(R.drawable.frame_thumb_0, 0, 0, 0, 0),
            new FrameItem(R.drawable.frame_thumb_1, R.drawable.frame_overlay_1, R.drawable.frame_mask_1, 30, 30),
            new FrameItem(R.drawable.frame_thumb_2, R.drawable.frame_overlay_2, R.drawable.frame_mask_2, 30, 30),
            new FrameItem(R.drawable.frame_thumb_3, R.drawable.frame_overlay_3, R.drawable.frame_mask_3, 40, 40),
            new FrameItem(R.drawable.frame_thumb_4, R.drawable.frame_overlay_4, R.drawable.frame_mask_4, 20, 60));
}
