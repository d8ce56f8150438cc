/*
 * A text overlay's content, look and position, which can travel through a Parcel. writeToParcel
 * and the Parcel constructor must keep the same field order: text, colour, background, font,
 * alignment, top, then the nine matrix values. CREATOR is what Bundle and Intent use to rebuild
 * it. The canvas matrix is not written, so a rebuilt copy has it null.
 */
package com.norsato.android.canvas;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text placed on the picture: what it says and how it looks, its top before the matrix, and the
 * matrix. It goes into a Bundle whole, so a recreated screen gets it back.
 */
public class TextItemData extends CanvasItemData implements Parcelable {

    public String text = "";
    public int textColor = Color.WHITE;
    public int backgroundColor = Color.TRANSPARENT;
    /** Index into TextManager.FONTS. */
    public int font;
    /** Index into TextManager.ALIGNMENTS. */
    public int alignment;
    /**
     * The text's top edge in pixels before the matrix applies; TextManager sets it so that a new
     * text is centred in the container.
     */
    public float top;

    public TextItemData() {
    }

    TextItemData(Parcel in) {
        text = in.readString();
        textColor = in.readInt();
        backgroundColor = in.readInt();
        font = in.readInt();
        alignment = in.readInt();
        top = in.readFloat();
        // The array length has to match the nine values written, or readFloatArray throws.
        float[] values = new float[9];
        in.readFloatArray(values);
        matrix.setValues(values);
    }

    /**
     * True while the text has not been moved, turned or scaled.
     */
    public boolean hasDefaultMatrix() {
        return matrix.isIdentity();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text);
        out.writeInt(textColor);
        out.writeInt(backgroundColor);
        out.writeInt(font);
        out.writeInt(alignment);
        out.writeFloat(top);
        float[] values = new float[9];
        matrix.getValues(values);
        out.writeFloatArray(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextItemData> CREATOR = new Creator<TextItemData>() {
        @Override
        public TextItemData createFromParcel(Parcel in) {
            return new TextItemData(in);
        }

        @Override
        public TextItemData[] newArray(int size) {
            return new TextItemData[size];
        }
    };
}
