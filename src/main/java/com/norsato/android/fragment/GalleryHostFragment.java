/*
 * Shows the items full screen in a ViewPager built in code, which opens at the start index.
 * setItems must run before the view is created, because the adapter reads items for the page count
 * and for each page. Each page is an ImageView showing an AsyncDrawable that holds its
 * BitmapLoadTask, and the task runs with the page position. handleBackPressed removes the fragment
 * through its own FragmentManager.
 */
package com.norsato.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsato.android.bitmap.BitmapLoadTask;
import com.norsato.android.gallery.GalleryItem;

import java.util.List;

/**
 * The pictures fullscreen, one page each, opened at the given one; each page loads its picture
 * with a BitmapLoadTask.
 */
public class GalleryHostFragment extends Fragment {
    List<GalleryItem> items;
    /**
     * Index of the page shown first; it is applied once the adapter is set.
     */
    int start;

    public void setItems(List<GalleryItem> items, int start) {
        this.items = items;
        this.start = start;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the items, which live in no bundle, when the activity is made anew.
        setRetainInstance(true);
        ViewPager pager = new ViewPager(getActivity());
        pager.setBackgroundColor(Color.BLACK);
        // A clickable view consumes the touches it receives, so taps on the pager do not fall
        // through to views beneath it in the container.
        pager.setClickable(true);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(getActivity());
                // The task is made before the placeholder drawable that holds it, and it runs only
                // after the drawable is in place.
                BitmapLoadTask task = new BitmapLoadTask(getActivity(), page, items.get(position), false, 0);
                page.setImageDrawable(new BitmapLoadTask.AsyncDrawable(getResources(), null, task));
                // The page position is passed as the task's single parameter.
                task.execute((long) position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                // Only the view is removed; the task started for it is not touched here.
                container.removeView((View) page);
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                // instantiateItem returns the page view itself, so identity is the match.
                return view == page;
            }
        });
        // This is called after setAdapter, because the pager needs the page count before it can
        // jump to start.
        pager.setCurrentItem(start);
        return pager;
    }

    /** Closes the fullscreen view. */
    public void handleBackPressed() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
