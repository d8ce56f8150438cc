/*
 * Adds a GalleryHostFragment holding the items and start position to the given container under a
 * fixed tag. The lookup method finds it by that same tag, and returns null when none is attached.
 * commit() runs the transaction later, so a lookup right after showFullscreen may not find the
 * fragment yet.
 */
package com.norsato.android.e;

import android.support.v4.app.FragmentActivity;

import com.norsato.android.fragment.GalleryHostFragment;
import com.norsato.android.gallery.GalleryItem;

import java.util.ArrayList;

/**
 * Opens the pictures fullscreen over a container of the activity, and finds that view again.
 */
public class FullscreenLauncher {
    /**
     * The tag shared by the add and the lookup; both must use the same value.
     */
    private static final String TAG = "fullscreen";

    public static void showFullscreen(FragmentActivity activity, int containerId, ArrayList<GalleryItem> items, int start) {
        GalleryHostFragment fragment = new GalleryHostFragment();
        fragment.setItems(items, start);
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, TAG).commit();
    }

    public static GalleryHostFragment findFullscreenFragment(FragmentActivity activity) {
        return (GalleryHostFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }
}
