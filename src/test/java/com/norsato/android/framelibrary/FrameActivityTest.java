/*
 * Drives the frame editor end to end on a 360 by 640 dp screen. Every test reaches FrameActivity
 * the way the app does: a picture file is registered with TestMediaProvider, the launcher's picker
 * picks it, and the intent it starts is used to build the editor. That editor is kept in
 * controller, so tests can pause, recreate or restart it. Helpers click buttons, press back, send
 * multi-pointer touches and read pixels from a drawing of the editor view, mostly at fractions of
 * maskBounds, the frame window. Saving is checked through the files left in the PhotoFrames
 * folder.
 */
package com.norsato.android.framelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.TestMediaProvider;
import com.norsato.android.activity.MainActivity;
import com.norsato.android.activity.SaveActivity;
import com.norsato.android.canvas.TextItemView;
import com.norsato.android.stickerlibrary.StickerView;
import com.norsato.android.tiltshift.TiltFragment;
import com.norsato.android.widget.StickerItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FrameActivityTest {
    /**
     * Colours compared with the drawn frame: PINK is what frame 1 shows just left of its window,
     * and GREEN is what frame 3 shows just above it.
     */
    private static final int PINK = 0xFFE91E63, GREEN = 0xFF43A047;
    private TestMediaProvider media;
    private FrameActivity editor;
    /**
     * Kept so tests can take the same editor through pause, stop, restart and recreate.
     */
    private org.robolectric.android.controller.ActivityController<FrameActivity> controller;

    @After
    public void closeMedia() {
        // Null until pick registers a provider. pick also calls this before it registers again.
        if (media != null) {
            media.db.close();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A width x height picture in the camera album, its left half left and right half right. */
    private static File picture(String name, int width, int height, int left, int right) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Canvas canvas = new Canvas(bitmap);
        // Clipping from width / 2 paints only the right half: for 200 by 100, columns 100 to 199
        // get right and columns 0 to 99 keep left.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(right);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Bytes no bitmap decoder can read, under a .png name. It relies on the camera folder already
     * created by picture.
     */
    private static File notAPicture() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        return broken;
    }

    /** The launcher picks the file in the photo picker; returns the editor it opens, started. */
    private FrameActivity pick(File file) {
        // Runs AsyncTask work inline, so the picker's loading finishes within each click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Closes the database of any earlier pick in the same test before a new provider is
        // registered for this one file.
        closeMedia();
        media = TestMediaProvider.register(file);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_pick_photo).performClick();
        idle();
        GridView grid = main.findViewById(R.id.gridView);
        // With one file there is one album at position 0: the first tap opens it, and the second
        // picks its only picture.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        main.findViewById(R.id.gallery_next).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), started.getComponent().getClassName());
        // The editor is built from the exact intent the picker started, so it receives the picked
        // path just as in the app.
        controller = Robolectric.buildActivity(FrameActivity.class, started).setup();
        idle();
        return controller.get();
    }

    private void open() throws Exception {
        editor = pick(picture("photo.png", 200, 100, Color.RED, Color.BLUE));
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /**
     * Draining after the back press lets fragment removals finish before the caller asserts.
     */
    private void back() {
        editor.onBackPressed();
        idle();
    }

    /**
     * Throws NullPointerException when no fragment has the tag; shown is the null-safe check.
     */
    private View fragmentView(String tag) {
        return editor.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private boolean shown(String tag) {
        android.support.v4.app.Fragment fragment = editor.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /** A tap on the view id in the fragment's screen. */
    private void tapIn(String tag, int id) {
        fragmentView(tag).findViewById(id).performClick();
        idle();
    }

    /** What the editor shows at (fx, fy) of the frame window, 0..1 each way. */
    private int window(float fx, float fy) {
        // maskBounds is the frame window in view coordinates, so fx 0.1 and fy 0.5 name a point a
        // tenth of the way in from the left edge, halfway down.
        RectF r = editor.editorView.maskBounds;
        return screen(r.left + fx * r.width(), r.top + fy * r.height());
    }

    private int screen(float x, float y) {
        // Each call draws the whole editor view afresh, so the pixel reflects the latest state.
        Bitmap shot = Bitmap.createBitmap(editor.screenWidth, editor.screenHeight, Bitmap.Config.ARGB_8888);
        editor.editorView.draw(new Canvas(shot));
        return shot.getPixel((int) x, (int) y);
    }

    private void tapFrame(int position) {
        RecyclerView list = editor.findViewById(R.id.pip_activity_recycler_view);
        list.getChildAt(position).performClick();
        idle();
    }

    /** One touch event on the screen with a pointer at each x, y pair. */
    private void touch(int action, float... xy) {
        // xy holds coordinates in pairs, so four values make two pointers, with ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Dispatched from the decor view, as a real touch would be, rather than handed to the
        // editor view directly.
        editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Sleeping advances the clock by 20 ms, so successive events carry different times.
        SystemClock.sleep(20);
    }

    /** Two fingers come down at a and b, move to c and d, and lift. */
    private void twoFingers(float[] a, float[] b, float[] c, float[] d) {
        // The second pointer's index goes into the action's index bits, so POINTER_DOWN and
        // POINTER_UP refer to pointer 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, a[0], a[1], b[0], b[1]);
        // The first move is halfway between start and end, so the gesture comes in two steps: with
        // a at x-100 and c at x-150, the first pointer passes x-125.
        touch(MotionEvent.ACTION_MOVE, (a[0] + c[0]) / 2, (a[1] + c[1]) / 2, (b[0] + d[0]) / 2, (b[1] + d[1]) / 2);
        touch(MotionEvent.ACTION_MOVE, c[0], c[1], d[0], d[1]);
        touch(MotionEvent.ACTION_POINTER_UP | second, c[0], c[1], d[0], d[1]);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
    }

    private float scale() {
        // mapRadius(1) gives the matrix's scale factor, unaffected by rotation or translation.
        return editor.imageMatrix.mapRadius(1);
    }

    @Test
    public void opensThePickedPhotoInFrameOneAndClosesOnAnUnreadableOne() throws Exception {
        open();
        // The picked photo opens in frame 1, which is selected in the list. Its window shows the
        // left half red and the right half blue, and PINK just left of the window belongs to the
        // frame.
        assertEquals(1, editor.selectedFrame);
        RecyclerView list = editor.findViewById(R.id.pip_activity_recycler_view);
        assertTrue(list.getChildAt(1).isSelected());
        assertFalse(list.getChildAt(0).isSelected());
        assertEquals(Color.RED, window(0.1f, 0.5f));
        assertEquals(Color.BLUE, window(0.9f, 0.5f));
        RectF r = editor.editorView.maskBounds;
        assertEquals(PINK, screen(r.left - 5, r.centerY()));

        // A file that cannot be decoded makes the editor finish at once and show a toast.
        FrameActivity failed = pick(notAPicture());
        assertTrue(failed.isFinishing());
        assertEquals("The picture could not be opened.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void framesShowThePictureInTheirWindowAndNoFrameShowsItWhole() throws Exception {
        open();
        // Frame 0 has no window: the whole picture spans the screen, red at the left end and blue
        // at the right.
        tapFrame(0);
        assertEquals(0, editor.selectedFrame);
        // middle is the screen y of the editor view's vertical centre, since the view starts at
        // topOffset.
        float middle = editor.topOffset + editor.editorView.viewHeight / 2;
        assertEquals(Color.RED, screen(10, middle));
        assertEquals(Color.BLUE, screen(editor.screenWidth - 10, middle));
        float x = editor.editorView.getCenter().x;
        // A drag in frame 0 leaves the picture's centre where it was.
        touch(MotionEvent.ACTION_DOWN, 100, middle);
        touch(MotionEvent.ACTION_MOVE, 150, middle);
        assertEquals(x, editor.editorView.getCenter().x, 0);
        // Frame 3 draws GREEN 5 px above its window's top-left corner and still fits both halves
        // of the picture in the window.
        tapFrame(3);
        assertEquals(3, editor.selectedFrame);
        assertTrue(((RecyclerView) editor.findViewById(R.id.pip_activity_recycler_view)).getChildAt(3).isSelected());
        RectF r = editor.editorView.maskBounds;
        assertEquals(GREEN, screen(r.left + 5, r.top - 5));
        assertEquals(Color.RED, window(0.1f, 0.5f));
        assertEquals(Color.BLUE, window(0.9f, 0.5f));
        tapFrame(0);
        // Saved in frame 0 after one right turn, the picture comes out taller than it is wide and
        // has no pixel close to black.
        click(R.id.button_pip_layout);
        click(R.id.button_straighten_rotate_right);
        Bitmap turned = save();
        assertTrue(turned.getHeight() > turned.getWidth());
        assertEquals(0, count(turned, Color.BLACK));
    }

    @Test
    public void touchAndLayoutButtonsMoveScaleTurnAndFlipThePicture() throws Exception {
        open();
        FrameActivity.EditorView view = editor.editorView;
        // Touches start at the window's centre. Results are read from the picture's centre and
        // from the scale of imageMatrix.
        float x = view.maskBounds.centerX(), y = view.maskBounds.centerY();
        float startX = view.getCenter().x, startScale = scale();
        // A one-finger drag of 30 px moves the picture's centre by exactly 30.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 30, y);
        touch(MotionEvent.ACTION_UP, x + 30, y);
        assertEquals(startX + 30, view.getCenter().x, 0.01f);

        // Two fingers 200 px apart spread to 300 apart, and the picture grows by more than 10
        // percent.
        twoFingers(new float[]{x - 100, y}, new float[]{x + 100, y}, new float[]{x - 150, y}, new float[]{x + 150, y});
        assertTrue(scale() > 1.1f * startScale);
        // The same two fingers turned from horizontal to vertical rotate the picture by 90
        // degrees, within 1.
        twoFingers(new float[]{x - 100, y}, new float[]{x + 100, y}, new float[]{x, y - 100}, new float[]{x, y + 100});
        assertEquals(90, Math.abs(view.getRotation(editor.imageMatrix)), 1);

        click(R.id.button_pip_layout);
        assertEquals(1, editor.viewFlipper.getDisplayedChild());
        // nocrop_center undoes both the scale and the turn: the scale is back to its opening value
        // and red is on the left again.
        click(R.id.nocrop_center);
        assertEquals(startScale, scale(), 0.001f);
        assertEquals(Color.RED, window(0.1f, 0.5f));
        // A left turn puts the picture's left half at the bottom and its right half at the top; a
        // right turn then undoes it.
        click(R.id.button_straighten_rotate_left);
        assertEquals(Color.RED, window(0.5f, 0.9f));
        assertEquals(Color.BLUE, window(0.5f, 0.1f));
        click(R.id.button_straighten_rotate_right);
        assertEquals(Color.RED, window(0.1f, 0.5f));
        // A horizontal flip puts blue on the left. A vertical flip after it keeps blue on the
        // left, and the two flips together read as a 180 degree rotation. Centring again restores
        // red on the left.
        click(R.id.button_straighten_flip_horizontal);
        assertEquals(Color.BLUE, window(0.1f, 0.5f));
        click(R.id.button_straighten_flip_vertical);
        assertEquals(Color.BLUE, window(0.1f, 0.5f));
        assertEquals(180, Math.abs(view.getRotation(editor.imageMatrix)), 0);
        click(R.id.nocrop_center);
        assertEquals(Color.RED, window(0.1f, 0.5f));
    }

    @Test
    public void cropOkCropsToTheRatioWhileCancelAndBackLeaveThePicture() throws Exception {
        open();
        click(R.id.button_pip_layout);
        // Crop opens crop_fragment. After the activity is paused, stopped and restarted, its
        // container still holds exactly one crop view.
        click(R.id.button_pip_crop);
        assertTrue(shown("crop_fragment"));
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ((android.view.ViewGroup) fragmentView("crop_fragment").findViewById(R.id.crop_view_container)).getChildCount());
        // Back and the cancel button both close the crop without changing the picture, which stays
        // 200 wide, and the layout panel remains on show.
        back();
        assertFalse(shown("crop_fragment"));
        click(R.id.button_pip_crop);
        tapIn("crop_fragment", R.id.button_cancel_action);
        assertFalse(shown("crop_fragment"));
        assertEquals(200, editor.originalBitmap.getWidth());
        assertEquals(1, editor.viewFlipper.getDisplayedChild());

        // A filter is applied first, and the filtered left and right colours are read, so the crop
        // can be shown to keep the effect.
        click(R.id.button_pip_adj);
        chooseFilter(5);
        click(R.id.button_apply_filter);
        click(R.id.button_apply_filter);
        int red = window(0.1f, 0.5f);
        int blue = window(0.9f, 0.5f);
        assertNotEquals(red, blue);
        click(R.id.button_pip_layout);
        click(R.id.button_pip_crop);
        // button2's square crop turns the 200 by 100 picture into 100 by 100, and the window still
        // shows the same filtered colours at left and right.
        tapIn("crop_fragment", R.id.button2);
        tapIn("crop_fragment", R.id.button_ok);
        assertFalse(shown("crop_fragment"));
        assertEquals(100, editor.originalBitmap.getWidth());
        assertEquals(100, editor.originalBitmap.getHeight());
        assertEquals(red, window(0.1f, 0.5f));
        assertEquals(blue, window(0.9f, 0.5f));

        // With crop open while the activity is recreated, the fragment comes back and its buttons
        // still work; the square picture stays 100 wide.
        click(R.id.button_pip_crop);
        editor = controller.recreate().get();
        idle();
        tapIn("crop_fragment", R.id.button2);
        tapIn("crop_fragment", R.id.button_ok);
        assertFalse(shown("crop_fragment"));
        assertEquals(100, editor.originalBitmap.getWidth());
    }

    /** The seek bar is let go at progress. */
    private void slide(int id, int progress) {
        SeekBar bar = editor.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called here as a
        // finger release would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Replace, then the dialog's item which, and the picker hands back the file. */
    private void replace(int which, File file) {
        click(R.id.button_pip_replace);
        // The item is clicked in the dialog's list: as the test below shows, 0 replaces the
        // picture in the window and 1 the picture around it.
        dialog().getListView().performItemClick(null, which, which);
        idle();
        // The picker request goes out as a chooser, and its result comes back directly with the
        // file's URI as data.
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void replaceSwapsTheForegroundAndTheBackgroundPicture() throws Exception {
        open();
        // One back press leaves the view flipper on child 4.
        back();
        assertEquals(4, editor.viewFlipper.getDisplayedChild());
        // With the foreground bar at 0, the pixel just left of the window shows the background
        // picture, which is not CYAN yet.
        slide(R.id.skb_pip_foreground, 0);
        RectF r = editor.editorView.maskBounds;
        assertNotEquals(Color.CYAN, screen(r.left - 5, r.centerY()));
        // A CYAN background fills the area beside the window, while the foreground stays red on
        // the left.
        replace(1, picture("back.png", 200, 100, Color.CYAN, Color.CYAN));
        assertEquals(Color.CYAN, screen(r.left - 5, r.centerY()));
        assertEquals(Color.RED, window(0.1f, 0.5f));
        // An unreadable background file and a missing foreground file both leave the pictures as
        // they were.
        replace(1, notAPicture());
        assertEquals(Color.CYAN, screen(r.left - 5, r.centerY()));
        replace(0, new File(editor.getCacheDir(), "missing.png"));
        assertEquals(Color.RED, window(0.1f, 0.5f));
        // The auto brightness for the red and blue picture is taken before the foreground is
        // replaced, so it can be compared with the new picture's.
        int redAndBlue = autoBrightness();
        // A 100 by 300 GREEN and YELLOW foreground fills the window by its halves, and the
        // tilt-shift view's blur bitmap is made from it.
        replace(0, picture("fore.png", 100, 300, GREEN, Color.YELLOW));
        assertEquals(GREEN, window(0.1f, 0.5f));
        assertEquals(Color.YELLOW, window(0.9f, 0.5f));
        assertEquals(GREEN, tilt().blurBitmap.getPixel(2, 2));
        // These back presses leave the effects editor. The auto brightness now differs, and the
        // CYAN background is kept.
        back();
        back();
        back();
        assertNotEquals(redAndBlue, autoBrightness());
        assertEquals(Color.CYAN, screen(r.left - 5, r.centerY()));
        click(R.id.button_pip_layout);
        click(R.id.nocrop_center);
        // After centring and a right turn, the foreground's left half, GREEN, is at the top and
        // YELLOW is at the bottom.
        click(R.id.button_straighten_rotate_right);
        assertEquals(GREEN, window(0.5f, 0.1f));
        assertEquals(Color.YELLOW, window(0.5f, 0.9f));
    }

    @Test
    public void opacityBarsFadeFrameAndPictureAndTheBlurBarBlursThePicture() throws Exception {
        open();
        RectF r = editor.editorView.maskBounds;
        // The blender panel is flipper child 2. The foreground bar sets the frame's opacity, with
        // 0 hiding PINK and 255 showing it; the background bar at 128 gives the window's pixel an
        // alpha of 128, within 2.
        click(R.id.button_pip_blender);
        assertEquals(2, editor.viewFlipper.getDisplayedChild());
        slide(R.id.skb_pip_foreground, 0);
        assertNotEquals(PINK, screen(r.left - 5, r.centerY()));
        slide(R.id.skb_pip_foreground, 255);
        assertEquals(PINK, screen(r.left - 5, r.centerY()));
        slide(R.id.skb_pip_background, 128);
        assertEquals(128, Color.alpha(window(0.1f, 0.9f)), 2);

        // Blur is child 3. At x 0.52, just right of the middle, the unblurred picture has no red.
        // Blur progress 60 shows 15 and mixes red into that pixel, and 100 shows 25, so the label
        // is a quarter of the progress.
        click(R.id.button_pip_blur);
        assertEquals(3, editor.viewFlipper.getDisplayedChild());
        assertEquals(0, Color.red(window(0.52f, 0.9f)));
        slide(R.id.pip_blur_seek_bar, 60);
        assertEquals("15", ((TextView) editor.findViewById(R.id.pip_blur_text)).getText().toString());
        int mixed = window(0.52f, 0.9f);
        assertTrue(Color.red(mixed) > 0 && Color.blue(mixed) > 0);
        slide(R.id.pip_blur_seek_bar, 100);
        assertEquals("25", ((TextView) editor.findViewById(R.id.pip_blur_text)).getText().toString());
    }

    /** The effects editor opened on the picture, then its tilt-shift view. */
    private TiltFragment tilt() {
        click(R.id.button_pip_adj);
        click(R.id.button_tilt_shift);
        // The tilt-shift fragment is nested two levels deep: under MY_FRAGMENT in the effects
        // fragment's child manager, then in that fragment's own child manager.
        android.support.v4.app.Fragment effects = editor.fullEffectFragment.getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
        return (TiltFragment) effects.getChildFragmentManager().findFragmentByTag("my_tilt_fragment");
    }

    /** The brightness that auto sets in the effects editor, after the tilt-shift view. */
    private int autoBrightness() {
        // tilt is opened and closed first; the effects editor stays open for the brightness panel,
        // whose auto button sets the seek bar read here.
        tilt();
        back();
        click(R.id.button_brightness);
        click(R.id.button_auto_set_parameters);
        int brightness = ((SeekBar) editor.findViewById(R.id.seek_bar_adjustment)).getProgress();
        back();
        back();
        return brightness;
    }

    /** The built-in filter at position in the effects editor's list. */
    private void chooseFilter(int position) {
        click(R.id.button_fx);
        RecyclerView list = editor.findViewById(R.id.filter_RecyclerView);
        // A cell is created and bound by hand for the position and then clicked, so the filter is
        // chosen whether or not the list has laid out that row.
        RecyclerView.ViewHolder cell = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(cell, position);
        cell.itemView.performClick();
        idle();
    }

    @Test
    public void adjustOpensTheEffectsEditorOnThePictureAndApplyPutsTheEffectIn() throws Exception {
        open();
        back();
        click(R.id.button_pip_adj);
        assertTrue(editor.fullEffectFragment.isVisible());
        chooseFilter(5);
        // Choosing a filter alone leaves the window red. Clicking apply twice closes the effects
        // editor, after which the window's pixel matches effectBitmap at (5, 50).
        assertEquals(Color.RED, window(0.1f, 0.5f));
        click(R.id.button_apply_filter);
        click(R.id.button_apply_filter);
        assertFalse(editor.fullEffectFragment.isVisible());
        int filtered = window(0.1f, 0.5f);
        assertNotEquals(Color.RED, filtered);
        assertEquals(filtered, editor.effectBitmap.getPixel(5, 50));
        tilt();
        // Reopening tilt-shift after apply leaves the apply header invisible.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.full_fragment_apply_filter_header).getVisibility());
    }

    private StickerView addSticker() {
        click(R.id.button_pip_sticker);
        GridView grid = fragmentView("sticker_gallery_fragment").findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        tapIn("sticker_gallery_fragment", R.id.sticker_gallery_ok);
        // The newest sticker is the last child of the text and sticker container.
        return (StickerView) editor.textAndStickerViewContainer.getChildAt(editor.textAndStickerViewContainer.getChildCount() - 1);
    }

    private TextItemView addText(String text) {
        click(R.id.button_pip_text);
        ((TextView) fragmentView("text_lib_fragment").findViewById(R.id.text_lib_edittext)).setText(text);
        tapIn("text_lib_fragment", R.id.text_lib_ok);
        return (TextItemView) editor.textAndStickerViewContainer.getChildAt(editor.textAndStickerViewContainer.getChildCount() - 1);
    }

    private static float[] place(StickerItemView item) {
        // Maps the item's origin through its matrix, giving where the item sits on screen.
        float[] origin = {0, 0};
        item.getData().getMatrix().mapPoints(origin);
        return origin;
    }

    /** The pictures saved so far, oldest first. */
    private static File[] saved() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "PhotoFrames").listFiles();
        // listFiles gives null when the folder does not exist yet, which counts as no saves.
        // Sorting by path gives the oldest-first order the tests index into.
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    /** Save with the permission there; the picture written. */
    private Bitmap save() {
        // Granting the permission first lets the save go ahead without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.button_save_pip_image);
        // The newest file is decoded back into a bitmap.
        return BitmapFactory.decodeFile(saved()[saved().length - 1].getPath());
    }

    /** How many pixels are close to color (the saved file may be a JPEG). */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // A pixel counts as close when its three channel differences add up to under 40,
                // so JPEG noise is tolerated: a pixel off by 10 in each channel sums to 30 and
                // counts.
                n += Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 40 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void stickersAndTextFollowThePictureAndAreSavedWithIt() throws Exception {
        open();
        back();
        StickerView sticker = addSticker();
        TextItemView text = addText("Hello");
        float[] stickerAt = place(sticker), textAt = place(text);
        RectF r = editor.editorView.maskBounds;
        // A 30 px drag near the window's bottom-left corner moves the picture, and the sticker and
        // the text move 30 with it.
        touch(MotionEvent.ACTION_DOWN, r.left + 10, r.bottom - 10);
        touch(MotionEvent.ACTION_MOVE, r.left + 40, r.bottom - 10);
        touch(MotionEvent.ACTION_UP, r.left + 40, r.bottom - 10);
        assertEquals(stickerAt[0] + 30, place(sticker)[0], 0.01f);
        assertEquals(textAt[0] + 30, place(text)[0], 0.01f);

        Bitmap file = save();
        // The saved file must hold over 1000 pixels close to the sticker's centre colour and over
        // 1000 close to white.
        int stickerColor = sticker.bitmap.getPixel(sticker.bitmap.getWidth() / 2, sticker.bitmap.getHeight() / 2);
        assertTrue(count(file, stickerColor) > 1000);
        assertTrue(count(file, Color.WHITE) > 1000);
    }

    @Test
    public void saveWritesAJpegOrAPngWithOpacityAndShowsTheSavedPicture() throws Exception {
        open();
        // An opaque picture is saved as a 1280-wide JPEG and shown in SaveActivity. That screen
        // shows the same image, the folder message and one ad view, and offers a share chooser
        // whose inner intent carries the file and the hashtag text.
        Bitmap jpeg = save();
        assertTrue(saved()[0].getName().endsWith(".jpg"));
        assertEquals(1280, jpeg.getWidth());
        Intent shown = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SaveActivity.class.getName(), shown.getComponent().getClassName());
        SaveActivity screen = Robolectric.buildActivity(SaveActivity.class, shown).setup().get();
        assertEquals(1280, ((android.graphics.drawable.BitmapDrawable) ((ImageView) screen.findViewById(R.id.save_image)).getDrawable()).getBitmap().getWidth());
        assertEquals("Picture saved in /PhotoFrames/", ((TextView) screen.findViewById(R.id.save_folder)).getText().toString());
        assertEquals(1, ((android.view.ViewGroup) screen.findViewById(R.id.save_ad_container)).getChildCount());
        screen.findViewById(R.id.save_share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved()[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#photoframes ", share.getStringExtra(Intent.EXTRA_TEXT));

        // With the foreground opacity at 100, the save becomes a PNG whose pixel near the
        // bottom-left has an alpha of 100, within 1.
        click(R.id.button_pip_blender);
        slide(R.id.skb_pip_foreground, 100);
        Bitmap png = save();
        assertTrue(saved()[1].getName().endsWith(".png"));
        assertEquals(100, Color.alpha(png.getPixel(5, png.getHeight() - 5)), 1);
    }

    /** The user answers the permission request the editor made last. */
    private void answerPermission(int grant) {
        // Answers the last permission request by feeding its result back through the
        // requestPermissions result path, with the request's own code.
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant});
        shadowOf(editor).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer);
        idle();
    }

    @Test
    public void exitDialogSavesLeavesOrStaysAndSavingWaitsForThePermission() throws Exception {
        open();
        // Two back presses bring up the exit dialog. Negative keeps the editor open, and neutral
        // finishes it without saving.
        back();
        back();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        back();
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(editor.isFinishing());
        assertEquals(0, saved().length);

        open();
        // With a rationale due, save first shows a dialog explaining the permission, and its
        // positive answer makes the request. A denial saves nothing; a second try that is granted
        // saves one file.
        shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        click(R.id.button_save_pip_image);
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("permission"));
        answer(DialogInterface.BUTTON_POSITIVE);
        answerPermission(PackageManager.PERMISSION_DENIED);
        click(R.id.button_save_pip_image);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Nothing is written while the request is pending; the grant alone completes the save.
        assertEquals(0, saved().length);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, saved().length);

        shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        SystemClock.sleep(1000); // a save is named after the time
        // From the exit dialog, positive asks for the permission, then saves a second file, shows
        // the folder toast and finishes.
        back();
        back();
        answer(DialogInterface.BUTTON_POSITIVE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(2, saved().length);
        assertEquals("Picture saved in /PhotoFrames/", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backClosesEachLayerInTurnThenAsksAndTextComesBackAfterRecreation() throws Exception {
        open();
        // A press and release near the top of the text selects it.
        TextItemView text = addText("Hi");
        touch(MotionEvent.ACTION_DOWN, editor.screenWidth / 2f, text.getTextData().top + 10);
        touch(MotionEvent.ACTION_UP, editor.screenWidth / 2f, text.getTextData().top + 10);
        assertTrue(text.isSelected());
        // Each tool is opened in turn: adjust, sticker, text with its colour grid, then layout and
        // crop.
        click(R.id.button_pip_adj);
        click(R.id.button_pip_sticker);
        click(R.id.button_pip_text);
        tapIn("text_lib_fragment", R.id.text_lib_color);
        click(R.id.button_pip_layout);
        click(R.id.button_pip_crop);
        View colors = fragmentView("text_lib_fragment").findViewById(R.id.gridViewColorContainer);

        // Back closes layers newest first: crop, the colour grid, the text editor, the sticker
        // gallery, then the text's selection and the effects editor. It then moves the flipper
        // from child 1 to child 4, and only after that shows the exit dialog.
        back();
        assertFalse(shown("crop_fragment"));
        assertEquals(View.VISIBLE, colors.getVisibility());
        back();
        assertEquals(View.GONE, colors.getVisibility());
        assertTrue(shown("text_lib_fragment"));
        back();
        assertFalse(shown("text_lib_fragment"));
        assertTrue(shown("sticker_gallery_fragment"));
        back();
        assertFalse(shown("sticker_gallery_fragment"));
        assertTrue(text.isSelected());
        back();
        assertFalse(text.isSelected());
        assertTrue(editor.fullEffectFragment.isVisible());
        back();
        assertFalse(editor.fullEffectFragment.isVisible());
        assertEquals(1, editor.viewFlipper.getDisplayedChild());
        back();
        assertEquals(4, editor.viewFlipper.getDisplayedChild());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        back();
        assertTrue(dialog().isShowing());

        // After recreation the text comes back with its words. With a filter applied by one apply
        // click, the effects editor stays visible, and tilt-shift opened before a second
        // recreation is visible again afterwards.
        editor = controller.recreate().get();
        idle();
        assertEquals(1, editor.textAndStickerViewContainer.getChildCount());
        assertEquals("Hi", ((TextItemView) editor.textAndStickerViewContainer.getChildAt(0)).getTextData().text);
        click(R.id.button_pip_adj);
        chooseFilter(5);
        click(R.id.button_apply_filter);
        assertTrue(editor.fullEffectFragment.isVisible());
        click(R.id.button_tilt_shift);
        editor = controller.recreate().get();
        idle();
        assertTrue(tilt().isVisible());
    }
}
