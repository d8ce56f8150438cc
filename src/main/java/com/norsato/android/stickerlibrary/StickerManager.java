/*
 * Keeps one StickerGalleryFragment, found again by FRAGMENT_TAG after the activity is rebuilt, and
 * hands it a SelectionListener bound to the current container. restoreViews sets the activity and
 * fragment together, and openStickerPicker runs it first. Chosen stickers become StickerView
 * children of the container, and the picker's count is the number of those children.
 */
package com.norsato.android.stickerlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

/**
 * Opens the sticker picker and puts the stickers chosen in it into the container as StickerViews,
 * each centred in the container at first.
 */
public class StickerManager {

    static final String FRAGMENT_TAG = "sticker_gallery_fragment";

    FragmentActivity activity;
    StickerGalleryFragment fragment;

    public void openStickerPicker(FragmentActivity activity, ViewGroup container, int containerId) {
        restoreViews(activity, container);
        if (fragment == null) {
            fragment = new StickerGalleryFragment();
            fragment.setListener(new SelectionListener(container));
            activity.getSupportFragmentManager().beginTransaction()
                    .add(containerId, fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        // Stickers already placed count against the picker's limit.
        fragment.updateHeaderCount(countStickers(container));
    }

    /**
     * Hides the picker when it shows; says whether it did.
     */
    public boolean closeStickerFragment() {
        if (fragment == null || !fragment.isVisible()) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        return true;
    }

    /**
     * After the activity is made again, joins the picker the fragment manager kept to the new
     * container, so stickers chosen there still reach it.
     */
    public void restoreViews(FragmentActivity activity, ViewGroup container) {
        this.activity = activity;
        fragment = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            fragment.setListener(new SelectionListener(container));
        }
    }

    /**
     * Only StickerView children count; other views in the container are skipped, and an empty
     * container gives 0.
     */
    static int countStickers(ViewGroup container) {
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof StickerView) {
                count++;
            }
        }
        return count;
    }

    /**
     * As an inner class it reads the manager's activity and fragment fields at call time, so after
     * restoreViews it uses the new ones.
     */
    class SelectionListener implements StickerGalleryFragment.OnStickerSelectionListener {

        final ViewGroup container;

        SelectionListener(ViewGroup container) {
            this.container = container;
        }

        @Override
        public void onStickersChosen(StickerItem[] stickers) {
            for (StickerItem sticker : stickers) {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), sticker.drawableId);
                StickerData data = new StickerData();
                // Centres the unscaled bitmap: a 1000 x 800 container and a 200 x 100 sticker give
                // left 400 and top 350.
                data.left = (container.getWidth() - bitmap.getWidth()) / 2f;
                data.top = (container.getHeight() - bitmap.getHeight()) / 2f;
                container.addView(new StickerView(activity, bitmap, data));
            }
            closeStickerFragment();
        }

        @Override
        public void onSelectionCleared() {
            // Redraws the picker's count and reads each grid mark again from its item's
            // selectedCount.
            fragment.updateHeaderCount(countStickers(container));
            fragment.gridAdapter.notifyDataSetChanged();
        }
    }
}
