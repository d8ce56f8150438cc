/*
 * Lists the device's image albums from MediaStore in a grid, and a tap on an album shows its
 * pictures in the same grid. Each tap on a picture appends it to picked, adds a footer thumbnail
 * and bumps the counts, up to MAX_PICKS. Next sends the picked paths, in pick order and with
 * repeats, to the listener. buckets and albums are filled in the same order, so a grid position
 * indexes both, and openBucket tells which of the two lists is showing. The listener must be set
 * before next is pressed.
 */
package com.norsato.android.gallery;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import beauty.plus.soda.beauty.camera.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo picker: the device's albums from MediaStore, newest first; an album opens to its
 * pictures, each tap picks one (a picture may be picked more than once) up to MAX_PICKS, and next
 * hands the picked paths to the listener.
 */
public class GalleryFragment extends Fragment {

    public interface GalleryListener extends CollectionFragment.BackListener {
        void onPicked(ArrayList<String> paths);
    }

    /**
     * The limit counts taps, not distinct pictures, because a picture picked twice counts twice.
     */
    static final int MAX_PICKS = 9;

    @BindView(R.id.button_footer_count)
    Button buttonFooterCounter;
    @BindView(R.id.gallery_header_back_button)
    View buttonHeaderBack;
    @BindView(R.id.gallery_delete_all)
    TextView deleteAllTv;
    @BindView(R.id.selected_image_linear)
    LinearLayout footer;
    @BindView(R.id.textView_header)
    TextView headerText;
    @BindView(R.id.gallery_max)
    TextView maxTv;
    @BindView(R.id.gallery_next)
    ImageButton nextButton;
    @BindView(R.id.gallery_remove_all)
    TextView removeAllTv;

    private Unbinder unbinder;
    GalleryListener listener;
    GridView gridView;
    List<ImageBucket> buckets = new ArrayList<>();
    List<GalleryItem> albums = new ArrayList<>();
    /** The album shown, or null while the albums show. */
    ImageBucket openBucket;
    List<GalleryItem> picked = new ArrayList<>();

    public void setListener(GalleryListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The grid is looked up directly and is not one of the bound views.
        gridView = view.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                GalleryFragment.this.onItemClick(position);
            }
        });
        // The same text is reused as the toast shown when the limit is reached.
        maxTv.setText(getString(R.string.gallery_max, MAX_PICKS));
        buttonHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        View.OnClickListener clearListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPicks();
            }
        };
        // Both "remove all" and "delete all" run the same clearPicks.
        removeAllTv.setOnClickListener(clearListener);
        deleteAllTv.setOnClickListener(clearListener);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<>();
                for (GalleryItem item : picked) {
                    paths.add(item.path);
                }
                // With nothing picked, next does nothing at all.
                if (!paths.isEmpty()) {
                    listener.onPicked(paths);
                }
            }
        });
        // Albums are loaded synchronously on the main thread before the first grid is shown.
        loadAlbums();
        show(albums, getString(R.string.main_pick_photo));
        return view;
    }

    /** Groups the images by bucket_id in the order first seen, newest first. */
    private void loadAlbums() {
        List<Integer> bucketIds = new ArrayList<>();
        // Rows come newest first, so the first row of each bucket supplies its cover and its
        // orientation; cursor columns 0 to 4 follow the order of this projection.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "bucket_display_name", "bucket_id", "orientation", "_data"}, null, null, "date_modified DESC");
        // A null cursor leaves buckets and albums empty, and the grid then shows nothing.
        while (cursor != null && cursor.moveToNext()) {
            int bucketId = cursor.getInt(2);
            // bucketIds mirrors buckets index for index, so indexOf finds the bucket for every
            // later row; both lookups are linear in the number of albums.
            if (!bucketIds.contains(bucketId)) {
                ImageBucket bucket = new ImageBucket();
                bucket.bucketId = bucketId;
                bucket.displayName = cursor.getString(1);
                bucket.coverId = cursor.getLong(0);
                bucketIds.add(bucketId);
                buckets.add(bucket);
            }
            ImageBucket bucket = buckets.get(bucketIds.indexOf(bucketId));
            // These three lists grow together, one entry per row, so index i of each describes the
            // same image.
            bucket.itemIds.add(cursor.getLong(0));
            bucket.orientations.add(cursor.getInt(3));
            bucket.dataPaths.add(cursor.getString(4));
        }
        if (cursor != null) {
            cursor.close();
        }
        for (ImageBucket bucket : buckets) {
            // get(0) is safe because a bucket is only created when its first row is added.
            albums.add(new GalleryItem(getActivity(), bucket.displayName, bucket.itemIds.size(), true, bucket.coverId, bucket.orientations.get(0)));
        }
    }

    private void show(List<GalleryItem> items, String title) {
        gridView.setAdapter(new GalleryAdapter(getActivity(), items, gridView));
        headerText.setText(title);
        // Shows the pick count in every view, so picks made in one album stay counted when going
        // back to the albums.
        buttonFooterCounter.setText(String.valueOf(picked.size()));
    }

    void onItemClick(int position) {
        if (openBucket == null) {
            // While the albums show, the position is valid for buckets because albums was built in
            // bucket order.
            openBucket = buckets.get(position);
            // Picture items are built on first open and kept, so later opens reuse the same
            // objects, with their selectedCount and thumbnails.
            if (openBucket.items == null) {
                openBucket.items = new ArrayList<>();
                for (int i = 0; i < openBucket.itemIds.size(); i++) {
                    openBucket.items.add(new GalleryItem(getActivity(), "", 0, false, openBucket.itemIds.get(i), openBucket.orientations.get(i), openBucket.dataPaths.get(i)));
                }
            }
            show(openBucket.items, openBucket.displayName);
        } else if (picked.size() >= MAX_PICKS) {
            Toast.makeText(getActivity(), maxTv.getText(), Toast.LENGTH_SHORT).show();
        } else {
            GalleryItem item = openBucket.items.get(position);
            item.selectedCount++;
            picked.add(item);
            ImageView thumb = new ImageView(getActivity());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The thumbnail is loaded on the main thread the first time; afterwards loadThumbnail
            // returns the kept bitmap.
            thumb.setImageBitmap(item.loadThumbnail());
            footer.addView(thumb, getResources().getDimensionPixelSize(R.dimen.lib_thumb_save_size), ViewGroup.LayoutParams.MATCH_PARENT);
            refresh();
        }
    }

    void clearPicks() {
        for (GalleryItem item : picked) {
            // Every picked item is reset to 0, including ones picked several times.
            item.selectedCount = 0;
        }
        picked.clear();
        footer.removeAllViews();
        refresh();
    }

    /**
     * notifyDataSetChanged makes the grid redraw its cells, so cells can show the changed pick
     * counts.
     */
    private void refresh() {
        buttonFooterCounter.setText(String.valueOf(picked.size()));
        ((GalleryAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    /** An open album goes back to the albums, the albums back to the listener. */
    public void handleBackPressed() {
        // Going back from an album keeps the current picks.
        if (openBucket != null) {
            openBucket = null;
            show(albums, getString(R.string.main_pick_photo));
        } else if (listener != null) {
            listener.onBack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; bound fields must not be used after this.
        unbinder.unbind();
    }
}
