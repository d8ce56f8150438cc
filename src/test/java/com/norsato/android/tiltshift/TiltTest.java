/*
 * Robolectric tests of the tilt-shift screen. The first adds a TiltFragment to an activity and
 * clicks each mode button in turn. It checks the highlighted button, the mode held by the view's
 * controller, and what OK, cancel and dismiss report to the listener. The second renders a solid
 * source in every mode and reads single output pixels to see where the blurred layer was drawn.
 */
package com.norsato.android.tiltshift;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import beauty.plus.soda.beauty.camera.R;

@RunWith(RobolectricTestRunner.class)
public class TiltTest {
    /**
     * A single solid colour makes blurring invisible, so a pixel's colour shows only which bitmap
     * reached it.
     */
    static Bitmap picture(int color, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void modeButtonsSwitchModeAndHighlightAndOkAndCancelReport() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TiltFragment fragment = new TiltFragment();
        fragment.setBitmaps(picture(Color.RED, 60), picture(Color.BLUE, 60));
        List<Object> reports = new ArrayList<>();
        fragment.setListener(new TiltFragment.TiltListener() {
            public void onCancel() {
                reports.add("cancel");
            }

            public void onConfirm(TiltSettings settings) {
                reports.add(settings.mode);
            }
        });
        // commitNow makes the view exist before getView below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        assertEquals(root.findViewById(R.id.tilt_view_container), fragment.tiltView.getParent());
        int[] ids = {R.id.tilt_button_none, R.id.tilt_button_radial, R.id.tilt_button_linear};
        // The fragment is expected to open in radial mode.
        TiltSettings.TiltMode shown = TiltSettings.TiltMode.RADIAL;
        for (TiltSettings.TiltMode mode : TiltSettings.TiltMode.values()) {
            for (int i = 0; i < 3; i++) {
                // Only the current mode's button wears a ColorDrawable background; the ids array
                // must follow getIndex order.
                assertEquals(i == shown.getIndex(), root.findViewById(ids[i]).getBackground() instanceof ColorDrawable);
            }
            root.findViewById(ids[mode.getIndex()]).performClick();
            assertEquals(mode, fragment.tiltView.controller.settings.mode);
            shown = mode;
        }
        root.findViewById(R.id.tilt_ok).performClick();
        root.findViewById(R.id.tilt_cancel).performClick();
        fragment.dismiss();
        // LINEAR because it is the last mode clicked; dismiss adds a second cancel, so dismissing
        // reports through onCancel.
        assertEquals(Arrays.asList(TiltSettings.TiltMode.LINEAR, "cancel", "cancel"), reports);
        fragment.setListener(null);
        // With no listener, OK must run without throwing.
        root.findViewById(R.id.tilt_ok).performClick();
    }

    @Test
    public void rendererKeepsTheFocusSharpAndBlursOutsideAndNoneDrawsNothing() {
        for (TiltSettings.TiltMode mode : TiltSettings.TiltMode.values()) {
            Bitmap out = picture(Color.RED, 100);
            TiltSettings settings = new TiltSettings();
            settings.mode = mode;
            TiltRenderer.render(new Canvas(out), picture(Color.BLUE, 50), 100, 100, settings);
            boolean none = mode == TiltSettings.TiltMode.NONE;
            // The centre stays the red target colour in every mode, so the focus gets no blue
            // overlay.
            assertEquals(Color.RED, out.getPixel(50, 50));
            // The middle of the left edge is covered in radial mode only; linear leaves it alone.
            assertEquals(mode == TiltSettings.TiltMode.RADIAL ? Color.BLUE : Color.RED, out.getPixel(2, 50));
            assertEquals(none ? Color.RED : Color.BLUE, out.getPixel(50, 2));
        }
    }
}
