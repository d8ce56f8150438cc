/*
 * Robolectric tests for LightFilterHelper. The first test paints a fixed colour gradient, runs
 * each of the 49 indexed filters on it in place, and compares the pixels. The second checks the
 * static spline helpers computeSplineDerivatives and buildCurveLut against hand-made control
 * points.
 */
package com.norsato.android.lightfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LightFilterHelperTest {
    static final int SIZE = 24;

    /**
     * Builds a fresh bitmap on every call, so no filter sees another's output; a negative index
     * skips the filter and returns the untouched reference gradient.
     */
    static int[] filtered(LightFilterHelper helper, int index) {
        Bitmap b = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                // Red rises with x and green with y, for example (0,0) is rgb(40, 30, 120) and
                // (23,23) is rgb(224, 214, 120), so every pixel differs and position-dependent
                // filters show up.
                b.setPixel(x, y, Color.rgb(40 + 8 * x, 30 + 8 * y, 120));
            }
        }
        if (index >= 0) {
            helper.applyFilterAt(b, index);
        }
        int[] pixels = new int[SIZE * SIZE];
        b.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        return pixels;
    }

    @Test
    public void everyFilterChangesThePictureItsOwnWay() {
        LightFilterHelper helper = new LightFilterHelper(RuntimeEnvironment.getApplication());
        int[] original = filtered(helper, -1);
        Set<String> looks = new HashSet<>();
        for (int i = 0; i < 49; i++) {
            int[] pixels = filtered(helper, i);
            assertFalse("filter " + i, java.util.Arrays.equals(original, pixels));
            looks.add(java.util.Arrays.toString(pixels));
        }
        // 49 distinct strings means no two filters produced the same pixels.
        assertEquals(49, looks.size());
        for (int p : filtered(helper, 34)) { // bw
            assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        }
        int[] vignette = filtered(helper, 28);
        // getPixels fills row by row, so 24 * 24 / 2 + 24 / 2 = 300 is the pixel at row 12, column
        // 12, which must come out unchanged.
        int middle = SIZE * SIZE / 2 + SIZE / 2;
        assertEquals(original[middle], vignette[middle]);
        // The corner's original green is 30, so the filtered green must be below 30 / 2 + 1 = 16.
        assertTrue(Color.green(vignette[0]) < Color.green(original[0]) / 2 + 1);
    }

    @Test
    public void curvesFollowTheirDocumentedRules() {
        ControlPoint[] line = {new ControlPoint(0, 0), new ControlPoint(128, 128), new ControlPoint(255, 255)};
        // Collinear points must give all-zero derivatives and an identity lookup table.
        assertArrayEquals(new double[3], LightFilterHelper.computeSplineDerivatives(line), 0);
        int[] lut = new int[256];
        LightFilterHelper.buildCurveLut(line, lut);
        for (int i = 0; i < 256; i++) {
            assertEquals(i, lut[i]);
        }
        ControlPoint[] hump = {new ControlPoint(64, 10), new ControlPoint(128, 400), new ControlPoint(200, 100)};
        double[] d = LightFilterHelper.computeSplineDerivatives(hump);
        assertEquals(0, d[0], 0);
        assertEquals(0, d[2], 0);
        assertTrue(d[1] < 0);
        LightFilterHelper.buildCurveLut(hump, lut);
        // Inputs below the first x and above the last x must hold the first and last y (10 and
        // 100), and the peak y of 400 must be clamped to 255.
        for (int i = 0; i < 64; i++) {
            assertEquals(10, lut[i]);
        }
        for (int i = 200; i < 256; i++) {
            assertEquals(100, lut[i]);
        }
        assertEquals(255, lut[128]);
        for (int value : lut) {
            assertTrue(value >= 0 && value <= 255);
        }
    }
}
