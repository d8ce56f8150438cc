/*
 * A Matrix subtype marking picture coordinates; its constructor copies the source matrix's values,
 * so later changes to the source do not reach it.
 */
package com.norsato.android.canvas;

import android.graphics.Matrix;

/**
 * An item's place on the picture: its screen matrix with the picture's transform taken out.
 * Followed by the picture's current transform it gives the item's screen matrix again.
 */
public class CanvasMatrix extends Matrix {

    public CanvasMatrix(Matrix src) {
        super(src);
    }
}
