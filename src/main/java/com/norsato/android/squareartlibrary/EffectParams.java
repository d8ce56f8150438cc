/*
 * Holds every effects-editor setting and turns slider positions into the values the render reads
 * as each slider is set. It flattens itself into one float array, built by values and read back by
 * setValues. That array is the only form used to copy, reset, compare and parcel, so a field left
 * out of it would be lost by all four. Tilt-shift settings are copied into a new TiltSettings and
 * never shared.
 */
package com.norsato.android.squareartlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsato.android.tiltshift.TiltSettings;

import java.util.Arrays;

/**
 * What the effects editor applies to a picture. The sliders run 0..100 with 50 neutral; the values
 * the render reads are neutral at 0 (exposure at 1, saturation is the slider itself).
 */
public class EffectParams implements Parcelable {

    // list selections, 0 is "none"; adjustIndex is the slider on show
    public int filterIndex;
    public int borderIndex;
    public int textureIndex;
    public int overlayIndex;
    public int adjustIndex;
    /**
     * brightness and contrast hold the slider less 50, so a slider at 70 stores 20 and the neutral
     * 50 stores 0, which is also the default.
     */
    public int brightness;
    public int contrast;
    public int glowLevel;
    public int saturation = 50;
    // vignette follows the shadows slider, blurAmount the blur and sharpen sliders (below 0 sharpens)
    public float vignette;
    public float grain;
    public float blurAmount;
    // null: no tilt-shift
    public TiltSettings tiltSettings;
    /**
     * Raw slider positions: vignette and blurAmount are worked out from them only in setSharpen,
     * setBlur and setShadows, and in setValues, which restores both.
     */
    private int temperature = 50;
    private int tint = 50;
    private int sharpen = 50;
    private int blur = 50;
    private int highlights = 50;
    private int shadows = 50;

    public EffectParams() {
    }

    public EffectParams(EffectParams other) {
        copyFrom(other);
    }

    public int getBrightness() {
        return brightness + 50;
    }

    public void setBrightness(int value) {
        brightness = value - 50;
    }

    public int getContrast() {
        return contrast + 50;
    }

    public void setContrast(int value) {
        contrast = value - 50;
    }

    public void setSaturation(int value) {
        saturation = value;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int value) {
        temperature = value;
    }

    public int getTint() {
        return tint;
    }

    public void setTint(int value) {
        tint = value;
    }

    public int getSharpen() {
        return sharpen;
    }

    public void setSharpen(int value) {
        sharpen = value;
        // Blur and sharpen share one value: blur 80 with sharpen 50 gives 0.3, sharpen 80 with
        // blur 50 gives -0.3, and both at 50 give 0.
        blurAmount = (blur - sharpen) / 100f;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int value) {
        blur = value;
        blurAmount = (blur - sharpen) / 100f;
    }

    public int getHighlights() {
        return highlights;
    }

    public void setHighlights(int value) {
        highlights = value;
    }

    public int getShadows() {
        return shadows;
    }

    public void setShadows(int value) {
        shadows = value;
        // Shadows 0 gives a vignette of 1, 100 gives -1, and the default 50 gives 0, the field's
        // default.
        vignette = (50 - value) / 50f;
    }

    /** Red against blue, from the temperature slider. */
    public int getWarmth() {
        return temperature - 50;
    }

    /** A gain of 0.5 to 1.5, from the highlights slider. */
    public float getExposure() {
        return 1 + (highlights - 50) / 100f;
    }

    /** The hue turn in hundredths, from the tint slider. */
    public int getHue() {
        return tint - 50;
    }

    public boolean differsFrom(EffectParams other) {
        // Compares the flattened arrays, so a change to any field, to any tilt value, or between
        // no tilt and a tilt counts as a difference.
        return !Arrays.equals(values(), other.values());
    }

    public void copyFrom(EffectParams other) {
        setValues(other.values());
    }

    public void reset() {
        // A fresh instance has every slider at 50, every list at 0 and no tilt-shift, and its
        // array carries the matching derived values too.
        copyFrom(new EffectParams());
    }

    private float[] values() {
        TiltSettings t = tiltSettings;
        // Slots 18 to 21 hold the tilt mode's ordinal, or -1 for no tilt, then x, y and radius;
        // the int fields go in as floats, which hold them exactly up to 2^24.
        return new float[]{filterIndex, borderIndex, textureIndex, overlayIndex, adjustIndex,
                brightness, contrast, glowLevel, saturation, vignette, grain, blurAmount,
                temperature, tint, sharpen, blur, highlights, shadows,
                t == null ? -1 : t.mode.ordinal(), t == null ? 0 : t.x, t == null ? 0 : t.y,
                t == null ? 0 : t.radius};
    }

    private EffectParams setValues(float[] v) {
        filterIndex = (int) v[0];
        borderIndex = (int) v[1];
        textureIndex = (int) v[2];
        overlayIndex = (int) v[3];
        adjustIndex = (int) v[4];
        brightness = (int) v[5];
        contrast = (int) v[6];
        glowLevel = (int) v[7];
        saturation = (int) v[8];
        vignette = v[9];
        grain = v[10];
        blurAmount = v[11];
        temperature = (int) v[12];
        tint = (int) v[13];
        sharpen = (int) v[14];
        blur = (int) v[15];
        highlights = (int) v[16];
        shadows = (int) v[17];
        tiltSettings = null;
        // Any ordinal, NONE's 0 included, makes a new TiltSettings, so a tilt set to NONE stays
        // distinct from no tilt; reordering TiltMode changes what a parcelled ordinal means.
        if (v[18] >= 0) {
            tiltSettings = new TiltSettings();
            tiltSettings.mode = TiltSettings.TiltMode.values()[(int) v[18]];
            tiltSettings.x = v[19];
            tiltSettings.y = v[20];
            tiltSettings.radius = v[21];
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the same array back in the same order.
        dest.writeFloatArray(values());
    }

    public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
        @Override
        public EffectParams createFromParcel(Parcel in) {
            return new EffectParams().setValues(in.createFloatArray());
        }

        @Override
        public EffectParams[] newArray(int size) {
            return new EffectParams[size];
        }
    };
}
