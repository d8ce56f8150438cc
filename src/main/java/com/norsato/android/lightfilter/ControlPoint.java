/*
 * Immutable curve point: an int input level and a float output level, both fixed by the
 * constructor.
 */
package com.norsato.android.lightfilter;

/** One point of a tone curve: input level x (0..255) maps to output level y. */
public class ControlPoint {
    public final int x;
    public final float y;

    public ControlPoint(int x, float y) {
        this.x = x;
        this.y = y;
    }
}
