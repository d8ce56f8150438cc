/*
 * Lists device images whose path contains the app's directory name in a two-column grid, grouped
 * by folder, with a banner ad below. Each onResume queries MediaStore again through
 * loadImageBuckets, builds a fresh adapter from the first folder's items and restores the earlier
 * scroll position on a posted task. Taps open a fullscreen viewer over that same list, long
 * presses offer deletion through one shared dialog builder, and share taps send the file to other
 * apps. A back press goes first to a visible fullscreen fragment, otherwise to the registered
 * BackListener.
 */
package com.norsato.android.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import beauty.plus.soda.beauty.camera.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norsato.android.adapter.CollectionAdapter;
import com.norsato.android.e.FullscreenLauncher;
import com.norsato.android.fragment.GalleryHostFragment;
import com.norsato.android.ads.AdConfig;
import com.norsato.android.widget.GridSpacingDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {
    @BindView(R.id.gallery_header_back_button)
    View buttonHeaderBack;
    @BindView(R.id.rcv_collection)
    RecyclerView mRcvList;
    Activity activity;
    CollectionAdapter adapter;
    /**
     * Filled by loadImageBuckets with one entry per folder in query order, then a last entry
     * holding one summary item per folder. Index 0 feeds both the grid and the fullscreen viewer.
     */
    List<ImageBucket> imageBuckets;
    Parcelable savedLayoutState;
    private GridLayoutManager layoutManager;
    private AlertDialog alertDialog;
    /**
     * Built once in onCreateView with the message and cancel button; each long press replaces its
     * positive button before creating a dialog.
     */
    private AlertDialog.Builder dialogBuilder;
    private Unbinder unbinder;

    View.OnClickListener backButtonClickListener = new BackButtonClickListener();
    private AdView adView;
    BackListener backListener;

    /**
     * Removes the MediaStore row whose _data equals the file's path. The canonical path is tried
     * first. Only if that deletes zero rows and the absolute path is spelled differently is a
     * second delete tried with the absolute path.
     */
    private void deleteFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // With the absolute path as fallback, both strings match, so the second attempt below
            // is skipped.
            canonicalPath = file.getAbsolutePath();
        }
        Uri contentUri = MediaStore.Files.getContentUri("external");
        if (contentResolver.delete(contentUri, "_data=?", new String[]{canonicalPath}) == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(contentUri, "_data=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Shows the first bucket's items, or an empty list when there is no bucket. Taps, long presses
     * and shares go to AdapterActionHandler.
     */
    private void initAdapter() {
        if (imageBuckets.size() <= 0)
            adapter = new CollectionAdapter(getActivity(), new ArrayList<GalleryItem>());
        else
            adapter = new CollectionAdapter(getActivity(), imageBuckets.get(0).items);
        adapter.setOnItemActionListener(new AdapterActionHandler());
        mRcvList.setAdapter(adapter);
    }

    /**
     * Groups query rows into buckets by bucket_id, keeping each bucket's ids, orientations and
     * paths as parallel newest-first lists. For rows (bucket 7, id 30), (bucket 9, id 25), (bucket
     * 7, id 20), bucket 7 gets ids [30, 20] and cover 30. Bucket 9 gets [25]. A summary bucket
     * follows with two tiles counting 2 and 1.
     */
    private boolean loadImageBuckets() {
        imageBuckets = new ArrayList<>();
        List<Integer> bucketIds = new ArrayList<>();
        ContentResolver contentResolver = activity.getContentResolver();
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{"_id", "bucket_display_name", "bucket_id", "_id", "orientation", "_data"};
        // Matches any image whose path contains the directory string anywhere, newest modification
        // first, so each bucket's first row becomes its cover.
        Cursor cursor = contentResolver.query(imagesUri, projection, "_data like ? ", new String[]{"%" + getString(R.string.directory) + "%"}, "date_modified DESC");

        // With no cursor or no rows, imageBuckets is still empty here, so the loops add nothing
        // and the result is one summary bucket with an empty item list.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();

            List<GalleryItem> normalGalleryItems = new ArrayList<>();
            for (int bucketIndex = 0; bucketIndex < imageBuckets.size(); bucketIndex++)
                normalGalleryItems.add(new GalleryItem(activity, imageBuckets.get(bucketIndex).displayName, imageBuckets.get(bucketIndex).itemIds.size(), true, imageBuckets.get(bucketIndex).coverId, imageBuckets.get(bucketIndex).orientations.get(0)));

            imageBuckets.add(new ImageBucket());
            imageBuckets.get(imageBuckets.size() - 1).items = normalGalleryItems;

            for (int indexBucket = 0; indexBucket < imageBuckets.size() - 1; indexBucket++)
                imageBuckets.get(indexBucket).items = buildImageItems(indexBucket);

            return true;
        }

        final int columnDisplayNameIndex = cursor.getColumnIndex("bucket_display_name");
        final int columnBucketIdIndex = cursor.getColumnIndex("bucket_id");
        final int columnCoverIdIndex = cursor.getColumnIndex("_id");
        final int columnOrientationIndex = cursor.getColumnIndex("orientation");
        final int columnFilePathIndex = cursor.getColumnIndex("_data");

        do {
            ImageBucket imageBucket = new ImageBucket();
            int bucketId = cursor.getInt(columnBucketIdIndex);
            imageBucket.bucketId = bucketId;
            // A repeated bucket_id drops the fresh ImageBucket and appends to the earlier one.
            // bucketIds and imageBuckets share indices because both grow together only in the else
            // branch.
            if (bucketIds.contains(imageBucket.bucketId)) {
                imageBucket = imageBuckets.get(bucketIds.indexOf(imageBucket.bucketId));
                imageBucket.itemIds.add(cursor.getLong(columnCoverIdIndex));
            } else {
                String bucketName = cursor.getString(columnDisplayNameIndex);
                bucketIds.add(bucketId);
                imageBucket.displayName = bucketName;
                imageBucket.coverId = cursor.getLong(columnCoverIdIndex);
                imageBucket.itemIds.add(imageBucket.coverId);

                imageBuckets.add(imageBucket);
            }
            // Orientation and path are appended for every row, new bucket or not, so they stay
            // aligned with itemIds for buildImageItems.
            int orientation = cursor.getInt(columnOrientationIndex);
            imageBucket.orientations.add(orientation);

            String filePath = cursor.getString(columnFilePathIndex);
            imageBucket.dataPaths.add(filePath);
        } while (cursor.moveToNext());
        cursor.close();

        /**
         * all images build gallery item
         */
        List<GalleryItem> normalGalleryItems = new ArrayList<>();
        // One folder tile per bucket with name, image count and cover id. The cover's orientation
        // is the bucket's first entry, which every bucket has since each row adds one.
        for (int bucketIndex = 0; bucketIndex < imageBuckets.size(); bucketIndex++)
            normalGalleryItems.add(new GalleryItem(activity, imageBuckets.get(bucketIndex).displayName, imageBuckets.get(bucketIndex).itemIds.size(), true, imageBuckets.get(bucketIndex).coverId, imageBuckets.get(bucketIndex).orientations.get(0)));
        // The summary bucket goes last, so the loop below stops one short of it and builds
        // per-image items only for real folders.
        imageBuckets.add(new ImageBucket());
        imageBuckets.get(imageBuckets.size() - 1).items = normalGalleryItems;

        for (int indexBucket = 0; indexBucket < imageBuckets.size() - 1; indexBucket++)
            imageBuckets.get(indexBucket).items = buildImageItems(indexBucket);

        return true;
    }

    /**
     * Open fullscreen (khi click vao)
     */
    private void openFullscreen(int startPosition) {
        // The raw ArrayList cast relies on the first bucket's items being an ArrayList, which
        // buildImageItems and the summary list both create.
        FullscreenLauncher.showFullscreen(getActivity(),
                R.id.fml_collection_fullscreen,
                (ArrayList) imageBuckets.get(0).items,
                startPosition);
    }

    /**
     * Rounds a dp length to pixels at the display density, e.g. 10 dp at density 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_image, container, false);

        unbinder = ButterKnife.bind(this, view);


        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.bp_collage_lib_delete_message);
        dialogBuilder.setNegativeButton(R.string.bp_collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        buttonHeaderBack.setOnClickListener(backButtonClickListener);
        // Two columns, matching the span count given to GridSpacingDecoration with its 10 dp gap.
        layoutManager = new GridLayoutManager(getActivity(), 2);

        mRcvList.addItemDecoration(new GridSpacingDecoration(2, dpToPx(10), true));
        mRcvList.setItemAnimator(new DefaultItemAnimator());
        mRcvList.setLayoutManager(layoutManager);

        /**
         * init load banner
         */
        adView = new AdView(getActivity());
        // The banner is made in code, put into the layout's ad container and asked for an ad at
        // once. onResume, onPause and onDestroyView pass the lifecycle on to it.
        adView.setAdUnitId(AdConfig.getBannerAdUnitId(getActivity()));
        adView.setAdSize(AdSize.SMART_BANNER);
        FrameLayout adsFrameLayout = view.findViewById(R.id.adv_collection_fragment);
        adsFrameLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public boolean handleBackPressed() {
        return handleBack();
    }

    /**
     * Always reports the press as handled: a visible fullscreen viewer takes it first, otherwise
     * the listener does if one is set.
     */
    boolean handleBack() {
        GalleryHostFragment hostFragment = FullscreenLauncher.findFullscreenFragment(getActivity());
        if (hostFragment != null && hostFragment.isVisible()) {
            hostFragment.handleBackPressed();
        } else if (backListener != null)
            backListener.onBack();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The child count is read before the adapter is replaced. Zero means nothing was laid out
        // yet, and then no scroll restore is posted. The saved state is taken at the same point so
        // the old position outlives the new adapter.
        int rows = layoutManager.getChildCount();
        /**
         * luu lai vi tri cua recycler view
         */
        if (layoutManager != null) {
            try {
                savedLayoutState = layoutManager.onSaveInstanceState();
            } catch (Exception e) {

            }
        }

        /**
         * load du lieu
         */
        loadImageBuckets();
        initAdapter();


        // Posted so the restore runs after the new adapter is attached and the current frame is
        // handled.
        if (imageBuckets != null && rows > 0 && mRcvList != null) {
            // khi load xong thi set scroll cua recycler view o vi tri cu
            mRcvList.post(new ScrollRestoreTask());
        }
        adapter.notifyDataSetChanged();
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroyView();
        // The bound fields are null after this, until onCreateView binds them again.
        unbinder.unbind();
    }

    /**
     * Turns one bucket's parallel id, orientation and path lists into per-image GalleryItems with
     * no name or count. It relies on loadImageBuckets appending to all three lists for every row.
     */
    private List<GalleryItem> buildImageItems(int bucketIndex) {
        List<GalleryItem> sortGalleryItems = new ArrayList<>();
        ImageBucket folderToSort = imageBuckets.get(bucketIndex);
        List<Long> itemsToSort = folderToSort.itemIds;
        List<Integer> itemOrientations = folderToSort.orientations;
        List<String> itemDataPaths = folderToSort.dataPaths;
        for (int galleryIndex = 0; galleryIndex < itemsToSort.size(); galleryIndex++)
            sortGalleryItems.add(new GalleryItem(activity, "", 0, false, itemsToSort.get(galleryIndex), itemOrientations.get(galleryIndex), itemDataPaths.get(galleryIndex)));

        return sortGalleryItems;
    }

    public interface BackListener {
        void onBack();
    }

    class AdapterActionHandler implements CollectionAdapter.OnItemActionListener {
        @Override
        public void onItemClick(View view, int position) {
            openFullscreen(position);
        }

        @Override
        public void onItemLongClick(View view, final int position, final String path) {
            // Set on the shared builder on every press, so the dialog carries this press's
            // position and path.
            dialogBuilder.setPositiveButton(R.string.bp_collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    File file = new File(path);
                    // If the file is already gone, neither MediaStore nor the list changes.
                    if (file.exists()) {

                        deleteFromMediaStore(getActivity().getContentResolver(), file);
                        // Removes the entry from the first bucket's list, which initAdapter gave
                        // to the adapter, before the adapter is told which position went.
                        imageBuckets.get(0).items.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            alertDialog = dialogBuilder.create();
            alertDialog.show();

        }

        @Override
        public void onShareClick(View view, int position, String path) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("image/jpeg");
                if (path != null) {
                    File image = new File(path);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                    // A null path sends nothing. Any exception from starting the activity, such as
                    // no app accepting ACTION_SEND, ends in the toast.
                    startActivity(intent);

                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }
    }

    class BackButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.gallery_header_back_button) {
                handleBack();
            }
        }
    }

    class ScrollRestoreTask implements Runnable {
        @Override
        public void run() {
            // Null when the save in onResume threw; the scroll then stays wherever the new adapter
            // leaves it.
            if (savedLayoutState != null) {
                layoutManager.onRestoreInstanceState(savedLayoutState);
            }
        }
    }
}
