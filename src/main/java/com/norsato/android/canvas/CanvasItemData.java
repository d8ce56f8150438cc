/*
 * Holds an overlay item's screen matrix and, after updateMatrix, the same placement expressed
 * relative to the picture's transform.
 */
package com.norsato.android.canvas;

import android.graphics.Matrix;

/**
 * The state of a sticker or text laid over the picture.
 */
public class CanvasItemData {

    /**
     * Where the item shows on screen; the view draws with it and the saved file starts from it.
     */
    protected final Matrix matrix = new Matrix();
    /**
     * Where the item sits on the picture, or null until updateMatrix has run.
     */
    CanvasMatrix canvasMatrix;

    public Matrix getMatrix() {
        return matrix;
    }

    public CanvasMatrix getCanvasMatrix() {
        return canvasMatrix;
    }

    /**
     * Keeps the item's place relative to the picture, given the picture's current transform.
     */
    public void updateMatrix(Matrix imageMatrix) {
        // If imageMatrix cannot be inverted, invert leaves this identity unchanged, and the canvas
        // matrix then equals the screen matrix. Otherwise, with the picture scaled by 2 and the
        // item moved 100 px right on screen, the result is a 50 px move on the picture. Each call
        // builds a new CanvasMatrix rather than changing the old one.
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        canvasMatrix = new CanvasMatrix(matrix);
        canvasMatrix.postConcat(inverse);
    }
}
