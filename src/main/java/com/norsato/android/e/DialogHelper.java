/*
 * Builds and shows an AlertDialog around a caller-supplied view, with a confirm button and an
 * optional cancel button.
 */
package com.norsato.android.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import beauty.plus.soda.beauty.camera.R;

public class DialogHelper {
    /**
     * A null or empty title leaves the dialog without one; the confirm button is always added.
     */
    public static void showDialog(Activity activity, View dialogView, String title, String confirmString, boolean cancelable, boolean showCancel, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setView(dialogView);
        dialog.setCancelable(cancelable);
        dialog.setPositiveButton(confirmString, onClickListener);
        if (showCancel) {
            // The negative button takes its label from a string resource.
            dialog.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only dismisses the dialog.
                }
            });
        }
        // Builds the dialog and displays it in one call.
        dialog.show();
    }
}
