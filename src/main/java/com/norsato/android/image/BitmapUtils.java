/*
 * Decodes a file at a bounded size, and runs a callback after an interstitial step.
 */
package com.norsato.android.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.ads.InterstitialAd;

public class BitmapUtils {

    /** Told when the interstitial step is over and the caller may go on. */
    public interface BitmapLoadCallback {
        void onFinished();
    }

    /**
     * The picture at path with its longest side at most maxSize, or null when it cannot be read.
     */
    public static Bitmap loadBitmap(String path, int maxSize) {
        // A null path returns null before any file access.
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Sampling halves while the longest side would still reach maxSize, and an exact scale
        // then finishes the job. E.g. 4000x3000 and maxSize 1500 stops at sample 2 (2000x1500),
        // and 0.75 then gives 1500x1125.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // When sampling already reached maxSize or less, e.g. 4000 / 4 = 1000 for maxSize 1000,
        // the decoded bitmap is returned unchanged.
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // The sampled bitmap is recycled because only the scaled copy is returned.
        bitmap.recycle();
        return scaled;
    }

    /** Shows the interstitial when one has loaded, then lets the caller go on. */
    public static void showInterstitial(BitmapLoadCallback callback, InterstitialAd interstitialAd, Activity activity, String tag) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        // show() returns at once, so the callback runs right away whether or not an ad was shown.
        callback.onFinished();
    }
}
