/*
 * Loads a gallery item's bitmap on a background thread and sets it into an ImageView. The view's
 * drawable, an AsyncDrawable, points back to the task loading into that view. cancelPotentialWork
 * uses that link to decide whether a view's running load may be replaced. onPostExecute uses the
 * same link so that only the task still attached to the view sets its image. Weak references let
 * the view and the task be collected while a load is pending.
 */
package com.norsato.android.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.gallery.GalleryItem;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<Long, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewRef;
    private GalleryItem item;
    private Context context;

    /**
     * Stays 0 until doInBackground runs, so cancelPotentialWork treats a task that has not started
     * as replaceable.
     */
    private long taskId = 0;

    private boolean useThumbnail;
    private int thumbnailSize;

    public BitmapLoadTask(Context context, ImageView imageView, GalleryItem item, boolean useThumbnail, int thumbnailSize) {
        imageViewRef = new WeakReference<>(imageView);
        this.item = item;
        this.useThumbnail = useThumbnail;
        this.context = context;
        this.thumbnailSize = thumbnailSize;
    }

    private static BitmapLoadTask getTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return null;
    }

    public static boolean cancelPotentialWork(long taskId, ImageView imageView) {
        BitmapLoadTask task = getTask(imageView);

        if (task == null) {
            return true;
        }

        // Example: the view's task is loading id 5. A request for id 5 returns false and keeps
        // that load. A request for id 7 cancels it and returns true.
        if (task.taskId == 0 || task.taskId != taskId) {
            task.cancel(true);
            return true;
        }
        return false;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
        // Only the first execute parameter is read, and it serves as the id.
        taskId = params[0];
        Bitmap bitmap = null;
        try {
            // The thumbnail path is taken only when thumbnails are wanted and the item has one;
            // otherwise the full bitmap is loaded.
            if (useThumbnail && item.getThumbnail() != null) {
                return item.loadThumbnail(thumbnailSize);
            } else {
                bitmap = item.loadBitmap();
            }
        } catch (OutOfMemoryError | Exception ignore) {
        }
        // Any exception or OutOfMemoryError leaves bitmap null, which onPostExecute reports with a
        // toast.
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(context, context.getString(R.string.bp_exception_load_bitmap), Toast.LENGTH_SHORT).show();
        }

        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
            ImageView imageView = imageViewRef.get();
            // getTask reads the view's current drawable. If a newer load has replaced it, the
            // result is another task and this bitmap is dropped.
            BitmapLoadTask task = getTask(imageView);
            // Change bitmap only if this task is still associated with the view
            if (this == task && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * A BitmapDrawable that keeps a weak reference to the task loading into its view.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * The reference is weak, so the drawable alone does not keep the task reachable.
         */
        private final WeakReference<BitmapLoadTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                      BitmapLoadTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<>(task);
        }

        public BitmapLoadTask getTask() {
            return taskRef.get();
        }
    }

}
