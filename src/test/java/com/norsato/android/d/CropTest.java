/*
 * Tests CropFragment and CropView on a blank 400 by 300 bitmap. The first test adds the fragment
 * with a callback that records each call as text, so the order and the values of crop and cancel
 * reports can be compared in one list at the end. The second test drives a CropView directly with
 * synthetic touch events and reads its four edges after each drag.
 */
package com.norsato.android.d;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import beauty.plus.soda.beauty.camera.R;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    /**
     * Fields are built per test instance, so each test gets a fresh activity and bitmap.
     */
    final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    final Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);

    @Test
    public void squareModeReportsTheCentredSquareAndCancelReachesTheCallback() {
        CropFragment fragment = new CropFragment();
        fragment.setBitmap(picture);
        List<String> calls = new ArrayList<>();
        fragment.setCallback(new CropFragment.CropCallback() {
            public void onCancel() {
                calls.add("cancel");
            }

            public void onCrop(int left, int top, int right, int bottom) {
                calls.add(left + "," + top + "," + right + "," + bottom);
            }
        });
        // commitNow creates the fragment's view at once, so its buttons can be clicked without
        // running the looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        assertEquals(root.findViewById(R.id.crop_view_container), fragment.cropView.getParent());
        // Apply in the starting mode reports the whole picture, 0,0,400,300. After button2, OK
        // reports the centred 300 by 300 square, with left = (400 - 300) / 2 = 50.
        root.findViewById(R.id.button_apply_action).performClick();
        root.findViewById(R.id.button2).performClick();
        // The chosen mode button's text turns white, while button1's text takes a different
        // colour.
        assertEquals(Color.WHITE, ((Button) root.findViewById(R.id.button2)).getCurrentTextColor());
        assertEquals(0x80000000, ((Button) root.findViewById(R.id.button1)).getCurrentTextColor());
        root.findViewById(R.id.button_ok).performClick();
        // Both the cancel button and a direct cancel() call reach onCancel, so the list ends with
        // two cancels.
        root.findViewById(R.id.button_cancel_action).performClick();
        fragment.cancel();
        assertEquals(Arrays.asList("0,0,400,300", "50,0,350,300", "cancel", "cancel"), calls);
    }

    @Test
    public void cornerDragKeepsTheRatioAndMovesStayInsideThePicture() {
        // Built for a 400 by 300 area over the bitmap and measured at exactly that size, so its
        // coordinates match the picture's.
        CropView view = new CropView(activity, null, 400, 300, picture, 1);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.setMode(1);
        // Dragging the bottom-right corner 50 left and 100 up gives 50,0,300,250, a 250 square, so
        // the ratio holds.
        drag(view, 350, 300, 300, 200);
        assertEquals(Arrays.asList(50, 0, 300, 250), edges(view));
        // A move of 800 right and 50 up from inside the box shifts it only until the right edge
        // meets 400. The top stays at 0 and the 250 size is kept.
        drag(view, 100, 100, 900, 50);
        assertEquals(Arrays.asList(150, 0, 400, 250), edges(view));
    }

    static List<Integer> edges(CropView v) {
        return Arrays.asList(v.getLeftPos(), v.getTopPos(), v.getRightPos(), v.getBottomPos());
    }

    /**
     * All three events share one timestamp. onTouchEvent is called directly rather than through
     * dispatch.
     */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
