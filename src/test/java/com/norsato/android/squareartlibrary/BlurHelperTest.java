package com.norsato.android.squareartlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurHelperTest {
    @Test
    public void blurSmoothsAnEdgeAndKeepsTheSize() {
        Bitmap edge = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.BLACK);
        edge.setPixels(whiteRow(), 0, 20, 20, 0, 20, 10);
        Bitmap out = new BlurHelper().blur(RuntimeEnvironment.getApplication(), edge, 3);
        assertEquals(40, out.getWidth());
        assertEquals(10, out.getHeight());
        int red = Color.red(out.getPixel(20, 5));
        assertTrue(red > 60 && red < 200);
        assertEquals(Color.BLACK, out.getPixel(2, 5));
        assertEquals(Color.WHITE, out.getPixel(37, 5));
    }

    static int[] whiteRow() {
        int[] white = new int[200];
        java.util.Arrays.fill(white, Color.WHITE);
        return white;
    }
}
