/*
 * Checks what DialogHelper.showDialog builds from its arguments: the title, the content view, the
 * positive button's text and listener, and, through two boolean flags, whether the dialog can be
 * cancelled and whether a Cancel button appears. Each test reads the latest AlertDialog through
 * its Robolectric shadow.
 */
package com.norsato.android.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showsTitleViewAndButtonsAndPassesPositiveClicks() {
        TextView content = new TextView(activity);
        int[] clicked = {0};
        // Here the first flag false makes the dialog non-cancelable, the second flag true adds a
        // Cancel button, and the listener counts positive clicks.
        DialogHelper.showDialog(activity, content, "Title", "Go", false, true, (d, which) -> clicked[0]++);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Title", shadow.getTitle().toString());
        assertSame(content, shadow.getView());
        assertEquals("Go", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(shadow.isCancelable());

        // Cancel dismisses the dialog without calling the listener. The dialog is then shown again
        // so its positive button can be clicked, which calls the listener once.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, clicked[0]);
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicked[0]);
    }

    @Test
    public void emptyTitleAndNoCancelShowNeither() {
        // With the flags swapped, the dialog is cancelable and the Cancel button is gone. An empty
        // title stays empty, and a null listener is accepted.
        DialogHelper.showDialog(activity, new TextView(activity), "", "Go", true, false, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("", String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(dialog).isCancelable());
    }
}
