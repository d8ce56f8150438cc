/*
 * Robolectric tests that drive StickerManager's picker from a plain FragmentActivity. Setup opens
 * the picker into the host frame, finds the StickerGalleryFragment by the manager's tag and lets
 * its drawer finish opening. Tests tap category rows and grid cells, and press OK to place picks
 * in the separate container. They also send built MotionEvents to a placed StickerView, and judge
 * results by the picker's fields and the sticker's matrix.
 */
package com.norsato.android.stickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.canvas.CanvasItemData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StickerManagerTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);
    /**
     * Its id, set in openPicker, is all the manager gets for where to put the fragment.
     */
    private final FrameLayout host = new FrameLayout(activity);
    private final StickerManager manager = new StickerManager();
    private StickerGalleryFragment picker;

    @Before
    public void openPicker() {
        FrameLayout root = new FrameLayout(activity);
        host.setId(View.generateViewId());
        root.addView(container);
        root.addView(host);
        activity.setContentView(root);
        manager.openStickerPicker(activity, container, host.getId());
        // Commits the posted fragment transaction before the tag lookup; picker is still null, so
        // this idle steps no drawer.
        idle(0);
        picker = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(StickerManager.FRAGMENT_TAG);
        // With picker set, this idle also steps the drawer, so its opening slide ends.
        idle(1000);
    }

    /** Runs what is due within ms; no frames are drawn here, so the drawer's slide is stepped by hand. */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (picker != null && picker.drawerLayout != null) {
            // One step after the clock has jumped lets the drawer's time-based settle reach its
            // end; the idle after it runs what that step posted.
            picker.drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void tapCell(int position) {
        // getChildAt counts laid-out children, so position equals an adapter position only while
        // the grid sits at the top with that cell laid out.
        picker.gridView.performItemClick(picker.gridView.getChildAt(position), position, position);
    }

    private boolean marked(int position) {
        return picker.gridView.getChildAt(position).findViewById(R.id.image_view_item_selected).getVisibility() == View.VISIBLE;
    }

    private void showCategory(int position) {
        // A null view is enough here; the idle lets the drawer finish closing.
        picker.navList.performItemClick(null, position, position);
        idle(1000);
    }

    @Test
    public void opensPickerWithBuiltInThenFixedCategories() {
        assertTrue(picker.isVisible());
        assertTrue(picker.drawerLayout.isDrawerOpen(picker.navList));
        assertEquals(1 + 8 + 11, picker.navList.getCount());
        assertEquals(4, picker.gridView.getCount());
        showCategory(3);
        assertFalse(picker.drawerLayout.isDrawerOpen(picker.navList));
        assertEquals(49, picker.gridView.getCount());
        showCategory(9);
        assertEquals(R.drawable.sticker_cat_face_01, picker.gridAdapter.stickers[0].drawableId);
    }

    @Test
    public void picksUpToTwelveAndUnpicksOnSecondTap() {
        showCategory(3);
        // Cells 0 to 12 must all be laid out for tapCell and marked to reach them.
        for (int i = 0; i < 12; i++) {
            tapCell(i);
        }
        assertTrue(marked(11));
        assertEquals("12/12 selected", picker.headerText.getText().toString());
        // The thirteenth tap is refused: a dialog shows, the cell stays unmarked and the count
        // stays twelve.
        tapCell(12);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You can choose up to 12 stickers.", shadowOf(dialog).getMessage().toString());
        assertFalse(marked(12));
        assertEquals(12, picker.selectedStickers.size());
        tapCell(0);
        assertFalse(marked(0));
        assertEquals("11/12 selected", picker.headerText.getText().toString());
    }

    @Test
    public void okPlacesChosenStickersAndHidesPicker() {
        tapCell(1);
        tapCell(3);
        picker.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        idle(100);
        assertEquals(2, container.getChildCount());
        StickerView sticker = (StickerView) container.getChildAt(1);
        assertEquals(48, sticker.bitmap.getWidth());
        assertTrue(picker.isHidden());
        // Closing returns false when the picker is already hidden, and true when it hides a
        // visible one.
        assertFalse(manager.closeStickerFragment());
        manager.openStickerPicker(activity, container, host.getId());
        idle(100);
        // Asserting on the old reference proves that reopening shows the same fragment again
        // instead of adding another.
        assertTrue(picker.isVisible());
        assertTrue(manager.closeStickerFragment());
        idle(100);
        assertTrue(picker.isHidden());
    }

    private StickerView placeSticker(List<CanvasItemData> touchUps) {
        tapCell(0);
        picker.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        idle(100);
        // Child 0 because the container holds nothing before this pick.
        StickerView sticker = (StickerView) container.getChildAt(0);
        sticker.setOnDecorateViewTouchUp(touchUps::add);
        return sticker;
    }

    private static boolean touch(View view, int action, float... xy) {
        // Each x, y pair becomes one pointer whose id is its index; an odd trailing value is
        // dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Returns whether the view consumed the event, which is how the tests see a touch passed
        // on.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float[] mapped(StickerView sticker, float x, float y) {
        float[] point = {x, y};
        sticker.getStickerData().getMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void dragMovesStickerAndTouchOutsidePassesOn() {
        List<CanvasItemData> touchUps = new ArrayList<>();
        StickerView sticker = placeSticker(touchUps);
        float x = container.getWidth() / 2f, y = container.getHeight() / 2f;
        // A down 40 pixels right of the centre falls outside the sticker, so the view declines it
        // and leaves it to views beneath.
        assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, x + 40, y));
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, x, y));
        touch(sticker, MotionEvent.ACTION_MOVE, x + 30, y + 40);
        touch(sticker, MotionEvent.ACTION_UP, x + 30, y + 40);
        assertEquals(x + 30, mapped(sticker, x, y)[0], 0.01);
        assertEquals(y + 40, mapped(sticker, x, y)[1], 0.01);
        // Two touch-ups are reported; only the second is checked, and it must be the sticker's own
        // data object.
        assertEquals(2, touchUps.size());
        assertSame(sticker.getData(), touchUps.get(1));
    }

    @Test
    public void twoFingerTurnFollowsFingers() {
        StickerView sticker = placeSticker(new ArrayList<>());
        float x = container.getWidth() / 2f, y = container.getHeight() / 2f;
        touch(sticker, MotionEvent.ACTION_DOWN, x - 10, y);
        // Pointer index 1 shifted into the action marks the second finger as the one going down.
        touch(sticker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y);
        // The pair turns from horizontal to vertical, still 20 apart about the same midpoint: a
        // quarter turn with no scaling.
        touch(sticker, MotionEvent.ACTION_MOVE, x, y - 10, x, y + 10);
        // So the point under the second finger's start should land under its end, (x, y + 10).
        float[] p = mapped(sticker, x + 10, y);
        assertEquals(x, p[0], 0.01);
        assertEquals(y + 10, p[1], 0.01);
    }
}
