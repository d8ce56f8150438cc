/*
 * Robolectric tests that drive FullEffectFragment and its inner SquareArtFragment through the host
 * activity's buttons. open() hosts the fragment, paints a 40×40 checker and hands it to the
 * editor. Each test then clicks panel buttons, lists or sliders and compares the editor's
 * resultBitmap with the original pixels. Results reaching the FilterCallback are collected in
 * reports, in call order, so tests can check what apply or cancel passed on.
 */
package com.norsato.android.squareartlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ViewSwitcher;

import com.norsato.android.tiltshift.TiltFragment;
import com.norsato.android.tiltshift.TiltSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import beauty.plus.soda.beauty.camera.R;

@RunWith(RobolectricTestRunner.class)
public class EffectsEditorTest {
    /** Stands in for the frame editor: forwards the editor's buttons as it does. */
    public static class Host extends FragmentActivity {
        /**
         * Must be set before the fragment is added, or forwarded clicks have no target.
         */
        FullEffectFragment effects;

        public void myClickHandler(View view) {
            effects.myClickHandler(view);
        }
    }

    Host host;
    FullEffectFragment full;
    SquareArtFragment editor;
    Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    int[] original;
    /**
     * onBitmapApplied adds two entries, the params and then the pixel array, while onNoChange adds
     * one string. Indexes 0 and 1 therefore belong to the first applied result.
     */
    final List<Object> reports = new ArrayList<>();

    @Before
    public void open() {
        // Runs AsyncTask background work inline on the calling thread. Its posted results then
        // only need the main looper drained by idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(Host.class).setup().get();
        full = host.effects = new FullEffectFragment();
        full.setCallback(new FullEffectFragment.FilterCallback() {
            public void onBitmapApplied(Bitmap result, EffectParams params) {
                reports.addAll(Arrays.asList(params, pixels(result)));
            }

            public void onNoChange() {
                reports.add("no change");
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, full).commitNow();
        idle();
        // Read only after the commit and idle(), so any setup the fragment posted has already run.
        editor = full.filterFragment;
        // a warm 2-pixel checker
        for (int i = 0; i < 1600; i++) {
            // i % 40 is x and i / 80 is y / 2, so the picture alternates in 2×2 blocks. (0,0) is
            // warm rgb(230, 140, 60), and (2,0) or (0,2) is dark rgb(70, 40, 20).
            picture.setPixel(i % 40, i / 40, (i % 40 / 2 + i / 80) % 2 == 0 ? Color.rgb(230, 140, 60) : Color.rgb(70, 40, 20));
        }
        original = pixels(picture);
        // Default EffectParams must leave the picture unchanged, which the first test checks.
        full.applyBitmap(picture, new EffectParams());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        // getPixels copies into a new array, so earlier snapshots do not change when the editor
        // redraws.
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /** The last picture the editor handed to its callback. */
    int[] render() {
        return pixels(full.resultBitmap);
    }

    void click(int id) {
        host.findViewById(id).performClick();
        idle();
    }

    void slide(int value) {
        SeekBar bar = host.findViewById(R.id.seek_bar_adjustment);
        bar.setProgress(value);
        // Called by hand because setProgress from code does not fire onStopTrackingTouch, and that
        // callback is the one the test relies on to apply the value.
        editor.seekBarListener.onStopTrackingTouch(bar);
        idle();
    }

    @Test
    public void eachListChoiceChangesTheRenderAndCancelRollsItBack() {
        assertArrayEquals(original, render());
        // Each row is {panel button, list id, adapter position}.
        int[][] choices = {{R.id.button_fx, R.id.filter_RecyclerView, 5}, {R.id.button_fx, R.id.filter_RecyclerView, 40},
                {R.id.button_frame, R.id.border_RecyclerView, 2}, {R.id.button_texture, R.id.texture_RecyclerView, 1},
                {R.id.button_light, R.id.overlay_RecyclerView, 1}};
        for (int[] choice : choices) {
            click(choice[0]);
            RecyclerView list = host.findViewById(choice[1]);
            // Creates and binds a cell directly instead of relying on laid-out children, then
            // clicks it so the adapter's click handling for that position runs.
            RecyclerView.ViewHolder cell = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(cell, choice[2]);
            cell.itemView.performClick();
            idle();
            assertFalse(Arrays.toString(choice), Arrays.equals(original, render()));
            // Cancel must restore the original pixels before the next panel is tried.
            click(R.id.button_lib_cancel);
            assertArrayEquals(original, render());
        }
    }

    @Test
    public void builtInFiltersAreDistinctLooks() {
        Set<String> looks = new HashSet<>();
        for (int i = 0; i < 34; i++) {
            // applyEffect changes the bitmap in place, so each index gets its own mutable copy of
            // the checker.
            Bitmap b = picture.copy(Bitmap.Config.ARGB_8888, true);
            SquareArtFragment.applyEffect(i, b);
            looks.add(Arrays.toString(pixels(b)));
        }
        assertEquals(34, looks.size());
    }

    @Test
    public void everySliderChangesTheRenderAndApplyHandsItOn() {
        int[] sliders = {R.id.button_brightness, R.id.button_contrast, R.id.button_temperature, R.id.button_saturation,
                R.id.button_tint, R.id.button_sharpen, R.id.button_blur, R.id.button_highlights, R.id.button_shadows};
        for (int id : sliders) {
            click(id);
            slide(80);
            assertFalse(Arrays.equals(original, render()));
            click(R.id.button_lib_cancel);
            assertArrayEquals(original, render());
        }
        // Cancelled slider changes reach no callback, so the shadows result applied here is the
        // first entry in reports.
        click(R.id.button_shadows);
        slide(20);
        int[] shaded = render();
        click(R.id.button_apply_filter); // keeps the change, back to the menu
        click(R.id.button_apply_filter); // closes
        assertEquals(20, ((EffectParams) reports.get(0)).getShadows());
        assertArrayEquals(shaded, (int[]) reports.get(1));
    }

    @Test
    public void autoSetsSlidersFromThePictureResetRestoresAndCancelReportsNoChange() {
        click(R.id.button_brightness);
        // With the brightness panel open, the seek bar must show the brightness value that auto
        // chose.
        click(R.id.button_auto_set_parameters);
        EffectParams params = editor.params;
        assertTrue(params.getTemperature() < 50); // a warm picture is cooled
        assertTrue(params.getBrightness() > 50 && params.saturation > 50);
        assertEquals(params.getBrightness(), ((SeekBar) host.findViewById(R.id.seek_bar_adjustment)).getProgress());
        assertFalse(Arrays.equals(original, render()));
        click(R.id.button_filter_reset);
        assertArrayEquals(original, render());
        // After reset nothing differs from the start, so apply and then cancel report only "no
        // change".
        click(R.id.button_apply_filter);
        click(R.id.button_lib_cancel);
        assertEquals(Arrays.asList("no change"), reports);
        host.getSupportFragmentManager().beginTransaction().remove(full).commitNow();
        assertFalse(full.isAdded());
    }

    @Test
    public void tiltShiftBlursOutsideTheFocusAndBackStepsOut() {
        click(R.id.button_tilt_shift);
        TiltFragment tilt = editor.tiltFragment;
        assertTrue(tilt.isVisible());
        tilt.getView().findViewById(R.id.tilt_button_radial).performClick();
        tilt.getView().findViewById(R.id.tilt_ok).performClick();
        idle();
        int[] tilted = render();
        // 20 * 40 + 20 is pixel (20,20), and 41 is pixel (1,1). (1,1) is warm with red 230 and
        // borders dark blocks, so blurring there pulls its red down by more than 40 while the
        // focused centre stays within 20.
        int centre = 20 * 40 + 20, corner = 41;
        assertTrue(Math.abs(Color.red(tilted[centre]) - Color.red(original[centre])) < 20);
        assertTrue(Math.abs(Color.red(tilted[corner]) - Color.red(original[corner])) > 40);
        Parcel parcel = Parcel.obtain();
        editor.params.writeToParcel(parcel, 0);
        // The write left the position at the end, so it is rewound before reading back.
        parcel.setDataPosition(0);
        EffectParams kept = EffectParams.CREATOR.createFromParcel(parcel);
        assertEquals(TiltSettings.TiltMode.RADIAL, kept.tiltSettings.mode);
        assertFalse(kept.differsFrom(editor.params));

        click(R.id.button_tilt_shift);
        // The first back closes the tilt panel and the second leaves the panels, switching the
        // ViewSwitcher to child 1. A third back is no longer consumed by the fragment.
        assertTrue(full.onBackPressed());
        idle();
        assertFalse(editor.tiltFragment.isVisible());
        assertTrue(full.onBackPressed());
        assertEquals(1, ((ViewSwitcher) host.findViewById(R.id.viewswitcher)).getDisplayedChild());
        assertFalse(full.onBackPressed());
    }
}
