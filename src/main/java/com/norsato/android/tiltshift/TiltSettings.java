/*
 * Plain public fields that default to a radial focus at the centre with a quarter of the shorter
 * side as radius. TiltView edits a copy made with the package-private copy constructor.
 */
package com.norsato.android.tiltshift;

/**
 * What the tilt-shift keeps sharp: a circle (radial) or a level band (linear) around the focus
 * point, in shares of the picture so that one setting fits the preview and the full picture.
 */
public class TiltSettings {

    public enum TiltMode {
        NONE, RADIAL, LINEAR;

        /** The slot of the mode's button in the tilt fragment. */
        public int getIndex() {
            // The index is the ordinal, so the enum's order must match the buttons' order;
            // EffectParams also stores the ordinal.
            return ordinal();
        }
    }

    public TiltMode mode = TiltMode.RADIAL;
    /** Focus centre as a share of the picture's width and height. */
    public float x = 0.5f;
    public float y = 0.5f;
    /** Circle radius, or half the band's height, as a share of the picture's shorter side. */
    public float radius = 0.25f;

    public TiltSettings() {
    }

    TiltSettings(TiltSettings other) {
        mode = other.mode;
        x = other.x;
        y = other.y;
        radius = other.radius;
    }
}
