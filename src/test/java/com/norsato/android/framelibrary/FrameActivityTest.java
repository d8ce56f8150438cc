package com.norsato.android.framelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.GridView;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.TestMediaProvider;
import com.norsato.android.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FrameActivityTest {
    private static final int PINK = 0xFFE91E63, GREEN = 0xFF43A047;
    private TestMediaProvider media;
    private FrameActivity editor;

    @After
    public void closeMedia() {
        if (media != null) {
            media.db.close();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture in the camera album, its left half left and right half right. */
    private static File picture(String name, int left, int right) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(right);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The launcher picks the file in the photo picker; returns the editor it opens, started. */
    private FrameActivity pick(File file) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        media = TestMediaProvider.register(file);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_pick_photo).performClick();
        idle();
        GridView grid = main.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        main.findViewById(R.id.gallery_next).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), started.getComponent().getClassName());
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, started).setup().get();
        idle();
        return activity;
    }

    private void open() throws Exception {
        editor = pick(picture("photo.png", Color.RED, Color.BLUE));
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** What the editor shows at (fx, fy) of the frame window, 0..1 each way. */
    private int window(float fx, float fy) {
        RectF r = editor.editorView.overlayBounds;
        return screen(r.left + fx * r.width(), r.top + fy * r.height());
    }

    private int screen(float x, float y) {
        Bitmap shot = Bitmap.createBitmap(editor.screenWidth, editor.screenHeight, Bitmap.Config.ARGB_8888);
        editor.editorView.draw(new Canvas(shot));
        return shot.getPixel((int) x, (int) y);
    }

    private void tapFrame(int position) {
        RecyclerView list = editor.findViewById(R.id.pip_activity_recycler_view);
        list.getChildAt(position).performClick();
        idle();
    }

    @Test
    public void opensThePickedPhotoInFrameOneAndClosesOnAnUnreadableOne() throws Exception {
        open();
        assertEquals(1, editor.selectedFrame);
        RecyclerView list = editor.findViewById(R.id.pip_activity_recycler_view);
        assertTrue(list.getChildAt(1).isSelected());
        assertFalse(list.getChildAt(0).isSelected());
        assertEquals(Color.RED, window(0.1f, 0.5f));
        assertEquals(Color.BLUE, window(0.9f, 0.5f));
        RectF r = editor.editorView.overlayBounds;
        assertEquals(PINK, screen(r.left - 5, r.centerY()));

        File broken = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        media.db.close();
        FrameActivity failed = pick(broken);
        assertTrue(failed.isFinishing());
        assertEquals("The picture could not be opened.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void framesShowThePictureInTheirWindowAndNoFrameShowsItWhole() throws Exception {
        open();
        tapFrame(0);
        assertEquals(0, editor.selectedFrame);
        float middle = editor.topOffset + editor.editorView.viewHeight / 2;
        assertEquals(Color.RED, screen(10, middle));
        assertEquals(Color.BLUE, screen(editor.screenWidth - 10, middle));
        tapFrame(3);
        assertEquals(3, editor.selectedFrame);
        assertTrue(((RecyclerView) editor.findViewById(R.id.pip_activity_recycler_view)).getChildAt(3).isSelected());
        RectF r = editor.editorView.overlayBounds;
        assertEquals(GREEN, screen(r.left + 5, r.top - 5));
        assertEquals(Color.RED, window(0.1f, 0.5f));
        assertEquals(Color.BLUE, window(0.9f, 0.5f));
    }
}
