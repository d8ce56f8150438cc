/*
 * The start screen opens either the photo picker or the saved pictures in its one container,
 * replacing whatever showed there, then waits for their callbacks. onAttachFragment makes this
 * activity the listener of each fragment. A picked photo closes the picker and opens FrameActivity
 * on it. The back key goes to the shown fragment first, and the activity's own back handling runs
 * only when the container is empty.
 */
package com.norsato.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.e.ImageUtils;
import com.norsato.android.framelibrary.FrameActivity;
import com.norsato.android.gallery.CollectionFragment;
import com.norsato.android.gallery.GalleryFragment;

import java.util.ArrayList;

/**
 * The app's start: two ways in, the photo picker and the saved pictures, each shown in this
 * screen's container until its back button returns here.
 */
public class MainActivity extends AppCompatActivity implements GalleryFragment.GalleryListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new GalleryFragment());
            }
        });
        findViewById(R.id.main_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new CollectionFragment());
            }
        });
    }

    /**
     * replace keeps at most one fragment in the container. It adds no back stack entry, so the
     * back key does not undo it; onBack removes the fragment instead.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    private Fragment shown() {
        return getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * This runs for every fragment that is attached, including ones the fragment manager brings
     * back after the activity is recreated. That way their listeners are set again there, and not
     * only when show creates them.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof GalleryFragment) {
            ((GalleryFragment) fragment).setListener(this);
        } else if (fragment instanceof CollectionFragment) {
            ((CollectionFragment) fragment).setBackListener(this);
        }
    }

    @Override
    public void onBack() {
        getSupportFragmentManager().beginTransaction().remove(shown()).commit();
    }

    @Override
    public void onPicked(ArrayList<String> paths) {
        // The picker is closed first so that the start screen shows again when the editor is left.
        onBack();
        // The frame editor works on one picture: the first one picked.
        Intent editor = new Intent(this, FrameActivity.class);
        editor.putExtra("selectedImagePath", paths.get(0));
        editor.putExtra("MAX_SIZE", ImageUtils.getMaxImageSize(this, 1, 600.0f));
        startActivity(editor);
    }

    @Override
    public void onBackPressed() {
        // Each fragment handles the back key itself. super.onBackPressed runs only when neither
        // fragment is shown, and with nothing on the back stack it finishes the activity.
        if (shown() instanceof CollectionFragment) {
            ((CollectionFragment) shown()).handleBackPressed();
        } else if (shown() instanceof GalleryFragment) {
            ((GalleryFragment) shown()).handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
