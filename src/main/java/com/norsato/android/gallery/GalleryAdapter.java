/*
 * Feeds a GridView with cells for a list of GalleryItem entries. Each cell shows either a folder
 * name with an image count, or a bare thumbnail with a selected-count badge. getView reuses cells
 * through ViewHolder and calls loadImage, which puts a placeholder AsyncDrawable on the ImageView
 * and starts a LoadTask to fetch the thumbnail off the UI thread. The drawable and the task refer
 * to each other weakly. This lets a recycled ImageView find its pending task and cancel it when
 * the cell now shows another item, and a finished task draws only if it is still the view's
 * current task.
 */
package com.norsato.android.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.soda.beauty.camera.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter for the GridView
 */
public class GalleryAdapter extends BaseAdapter {

  private static final String TAG = "GalleryAdapter";
  Context context;
  List<GalleryItem> items;
  Bitmap emptyBitmap;
  LayoutInflater inflater;
  GridView gridView;
  /**
   * Format for the image count, read from resources in the constructor; getView falls back to "%d"
   * if it is null.
   */
  String countFormat = null;

  public GalleryAdapter(Context c, List<GalleryItem> items, GridView gridView) {
    this.items = items;
    inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.gridView = gridView;
    // Decoded once here and shared as the placeholder image of every AsyncDrawable this adapter
    // creates.
    emptyBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.empty_photo);
    context = c;
    countFormat = context.getString(R.string.bp_gallery_photos);

  }

  /**
   * Decides whether imageView needs a new load for itemId by inspecting the task held by its
   * current drawable. Example: a cell that showed item 5 is reused for item 9, so its pending task
   * has itemId 5, is cancelled, and true is returned; if the cell is reused for item 5 again while
   * that task is running, false keeps the running load.
   */
  public static boolean shouldLoad(long itemId, ImageView imageView) {

    LoadTask loadTask = getLoadTask(imageView);
    // No task means the view has no AsyncDrawable, either because it was never loaded or because a
    // finished bitmap replaced the placeholder, so a load is started.
    if (loadTask == null) return true;

    // itemId stays 0 until doInBackground runs, so a task that is queued but not started never
    // matches and is replaced; an item whose id is 0, such as position 0 here, also never matches.
    long bitmapItemId = loadTask.itemId;

    // If bitmap not already assigned or bitmap changed
    // cancel older assignment and return true to create
    // new thread

    if (bitmapItemId != 0 && bitmapItemId == itemId) return false;

    loadTask.cancel(true);
    return true;
  }

  /**
   * Returns null for a null view, for a drawable that is not an AsyncDrawable, or when the weakly
   * held task has already been collected.
   */
  private static LoadTask getLoadTask(ImageView imageView) {
    if (imageView != null) {
      Drawable drawable = imageView.getDrawable();
      if (drawable instanceof AsyncDrawable) {
        return ((AsyncDrawable) drawable).getTask();
      }
    }
    return null;
  }

  /**
   * The placeholder drawable is set before execute, so that onPostExecute, which compares itself
   * with the task found on the view, sees this task as the current one.
   */
  public void loadImage(long itemId, ImageView imageView, GalleryItem item) {

    if (GalleryAdapter.shouldLoad(itemId, imageView)) {
      LoadTask loadTask = new LoadTask(imageView, item);
      AsyncDrawable asyncDrawable =
          new AsyncDrawable(context.getResources(), emptyBitmap, loadTask);
      imageView.setImageDrawable(asyncDrawable);
      loadTask.execute(new Long[] {itemId});
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Positions double as item ids, and getView passes the position to loadImage as the id that
    // shouldLoad compares.
    return position;
  }

  /**
   * Getting the view, a View holder and Async task
   * <ul>
   * <li>Creating the Holder</li>
   * <li>Getting the view</li>
   * <li>Loading the folder path</li>
   * <li>Loading number of images in folder</li>
   * <li>Loading the thumbnail of the item</li>
   * </ul>
   *
   * @return An View instance for a gallery item at given index (cell view)
   */

  @SuppressLint("NewApi")
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    // ViewHolder lookups happen once per inflated cell; recycled cells get their holder back from
    // the view tag.
    View cell = convertView;
    ViewHolder holder;
    if (cell == null) {

      cell = inflater.inflate(R.layout.gridview_item, null);
      holder = new ViewHolder();
      holder.pathText = cell.findViewById(R.id.textView_path);
      holder.countText = cell.findViewById(R.id.textViewCount);
      holder.thumbnail = cell.findViewById(R.id.imageView);
      holder.textContainer = cell.findViewById(R.id.grid_item_text_container);
      holder.selectedCountText = cell.findViewById(R.id.textViewSelectedItemCount);
      cell.setTag(holder);
    } else {
      holder = (ViewHolder) cell.getTag();
    }
    String dirName = items.get(position).getFolderName();
    // Items without a folder name are shown as plain thumbnails: the text block is hidden, and the
    // badge shows selectedCount only when it is above zero. Both branches reset the visibility
    // that a reused cell may have kept from its previous item.
    if (dirName == null || dirName.length() == 0) {
      if (holder.textContainer.getVisibility() == View.VISIBLE) {
        holder.textContainer.setVisibility(View.GONE);
      }

      if (items.get(position).selectedCount > 0) {
        holder.selectedCountText.setText("" + items.get(position).selectedCount);
        if (holder.selectedCountText.getVisibility() == View.INVISIBLE) {
          holder.selectedCountText.setVisibility(View.VISIBLE);
        }
      } else {
        if (holder.selectedCountText.getVisibility() == View.VISIBLE) {
          holder.selectedCountText.setVisibility(View.INVISIBLE);
        }
      }

    } else {
      if (holder.textContainer.getVisibility() == View.GONE) {
        holder.textContainer.setVisibility(View.VISIBLE);
      }
      holder.pathText.setText(items.get(position).getFolderName());
      if (countFormat == null) {
        countFormat = "%d";
      }
      // With the "%d" fallback, an imageCount of 12 is shown as "12".
      holder.countText.setText(String.format(countFormat, items.get(position).imageCount));

      if (holder.selectedCountText.getVisibility() == View.VISIBLE) {
        holder.selectedCountText.setVisibility(View.INVISIBLE);
      }
    }

    // Runs on every bind; shouldLoad skips the load when the view already has a running task for
    // this position.
    loadImage(position, holder.thumbnail, items.get(position));
    return cell;
  }

  /**
   * Async Task to load the thumbnail of a gallery item in the background.
   */

  class LoadTask extends AsyncTask<Long, Void, Bitmap> {
    /**
     * The view is held weakly so that a pending task does not keep a detached cell alive; get()
     * may return null once the view is collected.
     */
    private final WeakReference<ImageView> imageViewRef;
    private long itemId = 0;
    private GalleryItem item;

    public LoadTask(ImageView imageView, GalleryItem item) {
      imageViewRef = new WeakReference<ImageView>(imageView);
      this.item = item;
    }

    @Override protected Bitmap doInBackground(Long... params) {
      // Recorded here on the worker thread rather than in the constructor, so shouldLoad sees 0
      // until the task actually runs.
      itemId = params[0];
      return item.loadThumbnail();
    }

    @Override protected void onPostExecute(Bitmap bitmap) {

      // If task is cancelled, set bitmap to null to clean memory
      if (isCancelled()) bitmap = null;
      // A bitmap is drawn only if the task was not cancelled, the bitmap is not recycled, the view
      // still exists, and the view's drawable still holds this task. A cell rebound to another
      // item carries a newer task, so a late result for its old item is dropped.
      if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
        ImageView imageView = imageViewRef.get();
        LoadTask loadTask = getLoadTask(imageView);
        if (this == loadTask && imageView != null) {
          // Displays the bitmap onto GridView Item
          imageView.setImageBitmap(bitmap);
        }
      }
    }
  }

  /**
   * Custom Drawable class holds the Load Task.
   */
  static class AsyncDrawable extends BitmapDrawable {
    /**
     * Weak, so the drawable does not keep a finished or cancelled task reachable; getTask may
     * therefore return null.
     */
    private final WeakReference<LoadTask> taskRef;
    public AsyncDrawable(Resources res, Bitmap bitmap, LoadTask loadTask) {
      super(res, bitmap);
      taskRef = new WeakReference<LoadTask>(loadTask);
    }
    public LoadTask getTask() {
      return taskRef.get();
    }
  }

  /**
   * View Holder for gridItem
   */
  static class ViewHolder {
    TextView pathText;
    TextView countText;
    ImageView thumbnail;
    View textContainer;
    TextView selectedCountText;
  }
}
