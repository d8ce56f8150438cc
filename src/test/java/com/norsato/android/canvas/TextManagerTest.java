/*
 * Tests TextManager's text editor on a bare FragmentActivity. start builds a root holding two
 * frames: the container that receives text views, and a host frame with a generated id that the
 * editor fragment is placed in. open asks the manager to show the editor and fetches the fragment
 * by its tag. write types text, confirms it and returns the newest view in the container. The
 * tests check that the picked look is stored and drawn, that touches select text for re-editing,
 * and that the close calls report whether they closed anything.
 */
package com.norsato.android.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextManagerTest {
    private FragmentActivity activity;
    private FrameLayout container;
    /**
     * Generated once per test instance, so the host frame and openTextEditor refer to the same id.
     */
    private final int hostId = View.generateViewId();
    /**
     * One manager serves the whole test, so its open and close calls act on the same editor.
     */
    private final TextManager manager = new TextManager();

    private void start() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new FrameLayout(activity);
        FrameLayout root = new FrameLayout(activity);
        FrameLayout editorHost = new FrameLayout(activity);
        editorHost.setId(hostId);
        root.addView(container);
        root.addView(editorHost);
        activity.setContentView(root);
        // Draining the looper lays out the content view, so the container has a size before any
        // text is placed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextLibFragment open() {
        manager.openTextEditor(activity, container, hostId);
        shadowOf(Looper.getMainLooper()).idle();
        return (TextLibFragment) activity.getSupportFragmentManager().findFragmentByTag(TextManager.FRAGMENT_TAG);
    }

    private static void pick(View button, GridView grid, int position) {
        button.performClick();
        // Opens a picker grid with its button, then clicks the item at position without passing a
        // child view.
        grid.performItemClick(null, position, position);
    }

    private TextItemView write(String text) {
        TextLibFragment editor = open();
        editor.editText.setText(text);
        editor.buttonOk.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest text view is always the container's last child.
        return (TextItemView) container.getChildAt(container.getChildCount() - 1);
    }

    /**
     * Counts pixels that exactly match color; the tests use it to show that text and background
     * were painted.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void okPlacesTextWithPickedLookThatDraws() {
        start();
        TextLibFragment editor = open();
        editor.editText.setText("Hello world");
        // The keyboard button shows the soft input, and opening a colour grid hides it again.
        editor.buttonKeyboard.performClick();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Picks index 3 of the text colours, 2 of the background colours and 2 of the fonts; the
        // single align click leaves alignment at 1.
        pick(editor.buttonColor, editor.gridViewColors, 3);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        pick(editor.buttonBgColor, editor.gridViewBgColors, 2);
        pick(editor.buttonFont, editor.gridViewFont, 2);
        editor.buttonAlign.performClick();
        editor.buttonOk.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK removes the editor fragment and adds a view whose data holds each pick: the two
        // colours at those grid positions, font 2 and alignment 1.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextManager.FRAGMENT_TAG));
        TextItemData data = ((TextItemView) container.getChildAt(0)).getTextData();
        assertEquals("Hello world", data.text);
        assertEquals(0xFFE53935, data.textColor);
        assertEquals(0xFF000000, data.backgroundColor);
        assertEquals(2, data.font);
        assertEquals(1, data.alignment);
        // The bitmap is the container's size, and drawText gets that width. More than 20
        // text-colour pixels and more than 200 background pixels show that both layers were
        // painted.
        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        TextManager.drawText(new Canvas(bitmap), data, container.getWidth());
        assertTrue(count(bitmap, 0xFFE53935) > 20);
        assertTrue(count(bitmap, 0xFF000000) > 200);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void touchSelectsTextThatTheEditorThenChanges() {
        start();
        TextItemView text = write("Hello world");
        float x = container.getWidth() / 2f, y = container.getHeight() / 2f;
        // A press at y 5, near the top edge, does not select the text, so deselectAll finds
        // nothing; a press and release at the centre does select it.
        touch(text, MotionEvent.ACTION_DOWN, x, 5);
        assertFalse(TextManager.deselectAll(container));
        touch(text, MotionEvent.ACTION_DOWN, x, y);
        touch(text, MotionEvent.ACTION_UP, x, y);
        // deselectAll returns true only when something was selected, so the second call finds
        // nothing left.
        assertTrue(TextManager.deselectAll(container));
        assertFalse(TextManager.deselectAll(container));
        // After a press on the text, the editor opens with that text loaded instead of starting
        // empty.
        touch(text, MotionEvent.ACTION_DOWN, x, y);
        TextLibFragment editor = open();
        assertEquals("Hello world", editor.editText.getText().toString());
        editor.editText.setText("Bye");
        // OK edits the same view in place: there is still one child, it is the same object with
        // the new text, and it is no longer selected.
        editor.buttonOk.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertSame(text, container.getChildAt(0));
        assertEquals("Bye", text.getTextData().text);
        assertFalse(text.isSelected());
    }

    @Test
    public void closesOpenGridThenEditorAndSaysSo() {
        start();
        TextLibFragment editor = open();
        // The open font grid gives closeEditorFragment something to close: it hides the grid and
        // returns true, then returns false once nothing is open.
        editor.buttonFont.performClick();
        assertTrue(manager.closeEditorFragment(activity));
        assertEquals(View.GONE, editor.gridViewFont.getVisibility());
        assertFalse(manager.closeEditorFragment(activity));
        // closeTextFragment removes the editor fragment once the looper runs. After that, both
        // close methods return false.
        assertTrue(manager.closeTextFragment(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isAdded());
        assertFalse(manager.closeTextFragment(activity));
        assertFalse(manager.closeEditorFragment(activity));
    }
}
