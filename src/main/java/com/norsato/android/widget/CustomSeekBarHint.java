/*
 * Made from layouts through its one constructor; getSeekBarThumb returns the thumb Drawable the
 * SeekBar draws, whose bounds follow the thumb along the track.
 */
package com.norsato.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A SeekBar that hands out its thumb, so a hint can be placed over it. */
public class CustomSeekBarHint extends SeekBar {

    public CustomSeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getSeekBarThumb() {
        return getThumb();
    }
}
