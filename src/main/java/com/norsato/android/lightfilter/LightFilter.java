/*
 * Holds one filter's parameters and fills them from a raw resource in properties format. Each key
 * is looked up by reflection as a field of this class, and the field's type decides how the value
 * is parsed. Since filter files must use these exact field names, renaming a field breaks every
 * file that sets it.
 */
package com.norsato.android.lightfilter;

import android.content.Context;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * One light filter: the values LightFilterHelper.applyFilter hands to its two passes (see there
 * for what each does). A raw resource holds `name=value` lines named after these fields: numbers,
 * colours as #AARRGGBB, curves as x,y pairs. A field the file leaves out stays 0 (no effect).
 */
public class LightFilter {
    int mColor;
    int soColor;
    int plas3snr;
    int plas3rnd;
    float plas2l3;
    float plas2l4;
    float plas3v2;
    float plas3v4;
    int[] jla;
    int[] jlb;
    int[] jlc;
    int[] jld;
    int fields;
    int jle;
    int jlf;
    int vibrance;
    int gradientVignetteX;
    int gradientVignetteY;
    float jlg;
    float jlj;
    float jlk;
    float jll;
    float jlm;
    float gaussSigma;
    float brightnessPlus;
    float contrastPlus;
    float jlr;

    /**
     * The only accessor; other fields are read directly within the package.
     */
    float getJlr() {
        return jlr;
    }

    public static LightFilter fromRawResource(Context context, int id) {
        LightFilter filter = new LightFilter();
        Properties values = new Properties();
        // Properties.load reads key=value lines; keys a file repeats keep the last value.
        try (InputStream in = context.getResources().openRawResource(id)) {
            values.load(in);
            for (String name : values.stringPropertyNames()) {
                // A key with no matching field throws NoSuchFieldException, which is wrapped
                // below; access needs no setAccessible because the fields are read from inside
                // this class.
                Field field = LightFilter.class.getDeclaredField(name);
                String value = values.getProperty(name).trim();
                if (field.getType() == float.class) {
                    field.setFloat(filter, Float.parseFloat(value));
                } else if (field.getType() == int.class) {
                    // Values starting with # go through Color.parseColor; anything else must be a
                    // decimal int, e.g. plas3snr=12.
                    field.setInt(filter, value.startsWith("#") ? Color.parseColor(value) : Integer.parseInt(value));
                } else {
                    // Curve arrays are flat: e.g. jla=0,0,128,140,255,255 becomes an int[6] of
                    // three x,y pairs.
                    String[] parts = value.split(",");
                    int[] pairs = new int[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        pairs[i] = Integer.parseInt(parts[i].trim());
                    }
                    field.set(filter, pairs);
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            // Only I/O and reflection errors are wrapped; a malformed number leaves as
            // NumberFormatException.
            throw new IllegalStateException("Unreadable light filter " + id, e);
        }
        return filter;
    }
}
