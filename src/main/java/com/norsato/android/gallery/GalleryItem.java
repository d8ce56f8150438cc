/*
 * Wraps one MediaStore image id with its orientation, for use either as an album cell or as a
 * picture cell. Every load builds a content Uri from the id and decodes it in two passes: first
 * only the bounds, then at a power-of-two sample size. A non-zero orientation is then applied as a
 * rotation. loadThumbnail() keeps its result in thumbnail, so grid cells and footer thumbnails
 * share one bitmap.
 */
package com.norsato.android.gallery;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * A cell of the picker or the collection: an album (folder name, image count, cover image) or a
 * picture (no folder name, its path and how often it is picked). Images are read from MediaStore
 * by id and turned upright by their orientation.
 */
public class GalleryItem {
    Context context;
    String folderName;
    int imageCount;
    /**
     * How many times this picture sits in the picker's pick list; the picker raises it and resets
     * it.
     */
    int selectedCount;
    long id;
    /**
     * Rotation in degrees, passed straight to Matrix.postRotate.
     */
    int orientation;
    /**
     * Null for album items, which are built with the six-argument constructor.
     */
    String path;
    Bitmap thumbnail;

    public GalleryItem(Context context, String folderName, int imageCount, boolean isFolder, long id, int orientation) {
        this.context = context;
        this.folderName = folderName;
        this.imageCount = imageCount;
        this.id = id;
        this.orientation = orientation;
    }

    public GalleryItem(Context context, String folderName, int imageCount, boolean isFolder, long id, int orientation, String path) {
        this(context, folderName, imageCount, isFolder, id, orientation);
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getPath() {
        return path;
    }

    /** The thumbnail loadThumbnail() has kept, or null before it ran. */
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /** A grid-cell thumbnail (a third of the screen width), loaded once and kept. */
    public Bitmap loadThumbnail() {
        if (thumbnail == null) {
            // E.g. a 1080 px wide screen asks for 360 px, so the kept bitmap has both sides at
            // least 360 px where the image allows it.
            thumbnail = loadThumbnail(context.getResources().getDisplayMetrics().widthPixels / 3);
        }
        return thumbnail;
    }

    /** The picture at the screen's size. */
    public Bitmap loadBitmap() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return loadThumbnail(Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * The picture scaled down by powers of two while both sides stay at least size pixels, or null
     * when it cannot be read.
     */
    public Bitmap loadThumbnail(int size) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // A side is halved only while both halved sides would still reach size; e.g. 4000x3000
        // with size 1000 goes to sample 2 (2000 and 1500), then stops because 3000 / 4 = 750 is
        // below 1000, so it decodes at 2000x1500.
        while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        // A second stream is opened for this decode because decode always opens a fresh one, and
        // the bounds pass used up the first.
        Bitmap bitmap = decode(uri, options);
        if (bitmap == null || orientation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // The filter flag smooths the rotated pixels; for 90 or 270 the result has width and
        // height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) {
        // The stream is closed on every path, and an IOException becomes null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
