/*
 * Drives the launcher activity through its photo picker and its collection of saved pictures, over
 * media rows from TestMediaProvider. start writes four single-colour pictures in two folders,
 * registers them oldest first, and builds the activity. AsyncTasks are set to run inline, so
 * loading that a click starts has finished when the click returns. The click and tap helpers drain
 * the main looper after each action, and closeMedia closes the in-memory database after every
 * test.
 */
package com.norsato.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.TestMediaProvider;
import com.norsato.android.e.FullscreenLauncher;
import com.norsato.android.framelibrary.FrameActivity;
import com.norsato.android.fragment.GalleryHostFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private File cameraA, cameraB, saved1, saved2;
    private TestMediaProvider media;
    private MainActivity activity;

    /** The launcher, over a camera album (a, then b) and two saved pictures (1, then 2). */
    private void start(boolean pictures) throws Exception {
        // Running AsyncTask work on the calling thread means albums and pictures are loaded before
        // the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (pictures) {
            cameraA = TestMediaProvider.picture("DCIM/Camera", "a.png", Color.RED);
            cameraB = TestMediaProvider.picture("DCIM/Camera", "b.png", Color.GREEN);
            saved1 = TestMediaProvider.picture("PhotoFrames", "1.png", Color.BLUE);
            saved2 = TestMediaProvider.picture("PhotoFrames", "2.png", Color.YELLOW);
            // The registration order sets date_modified: cameraA 0, cameraB 1, saved1 2 and saved2
            // 3, so saved2 is the newest.
            media = TestMediaProvider.register(cameraA, cameraB, saved1, saved2);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void closeMedia() {
        // media stays null when start(false) registered nothing.
        if (media != null) {
            media.db.close();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(GridView grid, int position) {
        // Passes the position as both the position and the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int pixel(View imageView) {
        // Reads the top-left pixel of the bitmap on show. Each test picture is one colour, so that
        // pixel tells which file is displayed. The drawable must be a BitmapDrawable, or the cast
        // fails.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void pickerShowsAlbumsPicksUpToTheLimitClearsAndHandsThePathsOn() throws Exception {
        start(true);
        click(R.id.main_pick_photo);
        GridView grid = activity.findViewById(R.id.gridView);
        // The album order follows the rows' dates: PhotoFrames holds the pictures with higher
        // date_modified and comes first. The Camera tile counts two photos and shows GREEN, the
        // colour of b.png, its newer picture.
        assertEquals(2, grid.getChildCount());
        assertEquals("PhotoFrames", text(grid.getChildAt(0), R.id.textView_path));
        assertEquals("Camera", text(grid.getChildAt(1), R.id.textView_path));
        assertEquals("2 photos", text(grid.getChildAt(1), R.id.textViewCount));
        assertEquals(Color.GREEN, pixel(grid.getChildAt(1).findViewById(R.id.imageView)));

        // Opening the Camera album and pressing back returns to the album list in the same order.
        // Opening the album again puts its name in the header.
        tap(grid, 1);
        click(R.id.gallery_header_back_button);
        assertEquals("Camera", text(grid.getChildAt(1), R.id.textView_path));
        tap(grid, 1);
        assertEquals("Camera", text(activity.getWindow().getDecorView(), R.id.textView_header));
        // Inside the album, positions 0 and 1 are its two pictures. Picking both gives a footer
        // count of 2 and two thumbnails, and the first cell's badge shows 1.
        tap(grid, 0);
        tap(grid, 1);
        LinearLayout footer = activity.findViewById(R.id.selected_image_linear);
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.button_footer_count));
        assertEquals(2, footer.getChildCount());
        assertEquals("1", text(grid.getChildAt(0), R.id.textViewSelectedItemCount));
        // Remove all clears the selection: the count returns to 0, the thumbnails go and the badge
        // is hidden.
        click(R.id.gallery_remove_all);
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.button_footer_count));
        assertEquals(0, footer.getChildCount());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.textViewSelectedItemCount).getVisibility());

        // Ten taps on one picture stop at nine, so repeats of the same picture count towards the
        // limit and the tenth pick is refused.
        for (int i = 0; i < 10; i++) {
            tap(grid, 0);
        }
        assertEquals("9", text(activity.getWindow().getDecorView(), R.id.button_footer_count));
        assertEquals("9", text(grid.getChildAt(0), R.id.textViewSelectedItemCount));
        // delete_all drops the nine picks before a fresh two-picture selection is made.
        click(R.id.gallery_delete_all);
        tap(grid, 1);
        tap(grid, 0);
        // Next starts FrameActivity with cameraA's path in the selectedImagePath extra and closes
        // the picker, so its grid is no longer in the activity.
        click(R.id.gallery_next);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(cameraA.getPath(), editor.getStringExtra("selectedImagePath"));
        assertNull(activity.findViewById(R.id.gridView));

        // Reopening the picker and pressing its back button at the album list closes it as well.
        click(R.id.main_pick_photo);
        click(R.id.gallery_header_back_button);
        assertNull(activity.findViewById(R.id.gridView));
    }

    @Test
    public void collectionShowsSavedPicturesOpensDeletesAndShares() throws Exception {
        start(true);
        // The collection lists the two PhotoFrames pictures, and its first cell shows YELLOW from
        // saved2, the newest.
        click(R.id.main_collection);
        RecyclerView grid = activity.findViewById(R.id.rcv_collection);
        assertEquals(2, grid.getChildCount());
        assertEquals(Color.YELLOW, pixel(grid.getChildAt(0).findViewById(R.id.collection_image)));

        // Clicking the second cell opens the full-screen pager at item 1, and the pager's first
        // child view shows saved1's BLUE.
        grid.getChildAt(1).performClick();
        idle();
        GalleryHostFragment fullscreen = FullscreenLauncher.findFullscreenFragment(activity);
        assertTrue(fullscreen.isVisible());
        ViewPager pager = (ViewPager) fullscreen.getView();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.BLUE, pixel(pager.getChildAt(0)));
        // Back removes the full-screen fragment entirely, so looking it up gives null.
        activity.onBackPressed();
        idle();
        assertNull(FullscreenLauncher.findFullscreenFragment(activity));

        // A long press asks for confirmation. The positive button removes saved2 from the list and
        // its row from the media table, leaving saved1 as the only cell.
        grid.getChildAt(0).performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, grid.getChildCount());
        assertEquals(Color.BLUE, pixel(grid.getChildAt(0).findViewById(R.id.collection_image)));
        try (android.database.Cursor left = media.db.query("images", null, "_data=?", new String[]{saved2.getPath()}, null, null, null)) {
            assertEquals(0, left.getCount());
        }

        // Share on the remaining cell starts ACTION_SEND with saved1's file URI as the stream.
        grid.getChildAt(0).findViewById(R.id.collection_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved1), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The header's back button closes the collection.
        click(R.id.gallery_header_back_button);
        assertNull(activity.findViewById(R.id.rcv_collection));
    }

    @Test
    public void collectionWithoutPicturesIsEmpty() throws Exception {
        // With no pictures registered, the collection opens with an adapter of zero items.
        start(false);
        click(R.id.main_collection);
        RecyclerView grid = activity.findViewById(R.id.rcv_collection);
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
