/*
 * Copies the content Uri from a picker result into one cache file, then always calls the callback,
 * which reads imagePath. setCallback must be called before handleResult.
 */
package com.norsato.android.image;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the content a picker activity handed back into a file the editor can decode.
 */
public class ImagePicker {

    /** Told when imagePath holds the picked picture, or null when it could not be read. */
    public interface ImagePickerCallback {
        void onImagePicked();
    }

    private final Activity activity;
    private ImagePickerCallback callback;
    /**
     * Left null after a failed copy; it is valid only until the next handleResult.
     */
    public String imagePath;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** Copies the picked content into the app's cache and hands its path on. */
    public void handleResult(Intent data) {
        // This is cleared first, so a failure does not leave the previous pick's path behind.
        imagePath = null;
        // The file name is fixed, so each pick overwrites the previous copy.
        File file = new File(activity.getCacheDir(), "picked_image");
        // A null Intent fails inside this try and is caught below like unreadable content.
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB blocks until read reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Set only after the whole copy has been written, so a partial copy is never reported.
            imagePath = file.getPath();
        } catch (IOException | RuntimeException e) {
            // unreadable content: imagePath stays null
        }
        callback.onImagePicked();
    }
}
