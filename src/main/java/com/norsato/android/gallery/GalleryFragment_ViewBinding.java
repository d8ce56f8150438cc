/*
 * Connects views from an inflated layout to a fragment's fields and later detaches them. The
 * constructor looks up each view by resource id under the given root and assigns it to the
 * matching field, and unbind sets those same fields back to null. The only shared state is the
 * target reference, which is non-null while bound, so unbind works once per construction.
 */
package com.norsato.android.gallery;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import beauty.plus.soda.beauty.camera.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GalleryFragment_ViewBinding implements Unbinder {
    private GalleryFragment target;

    /**
     * Each required lookup throws if the id is absent from the root view; the quoted field name is
     * there to identify the field in that error.
     */
    public GalleryFragment_ViewBinding(GalleryFragment galleryFragment, View view) {
        this.target = galleryFragment;
        galleryFragment.buttonFooterCounter = Utils.findRequiredViewAsType(view, R.id.button_footer_count, "field 'buttonFooterCounter'", Button.class);
        // This lookup does no type check, so any view carrying that id is accepted.
        galleryFragment.buttonHeaderBack = Utils.findRequiredView(view, R.id.gallery_header_back_button, "field 'buttonHeaderBack'");
        galleryFragment.deleteAllTv = Utils.findRequiredViewAsType(view, R.id.gallery_delete_all, "field 'deleteAllTv'", TextView.class);
        galleryFragment.footer = Utils.findRequiredViewAsType(view, R.id.selected_image_linear, "field 'footer'", LinearLayout.class);
        galleryFragment.headerText = Utils.findRequiredViewAsType(view, R.id.textView_header, "field 'headerText'", TextView.class);
        galleryFragment.maxTv = Utils.findRequiredViewAsType(view, R.id.gallery_max, "field 'maxTv'", TextView.class);
        galleryFragment.nextButton = Utils.findRequiredViewAsType(view, R.id.gallery_next, "field 'nextButton'", ImageButton.class);
        galleryFragment.removeAllTv = Utils.findRequiredViewAsType(view, R.id.gallery_remove_all, "field 'removeAllTv'", TextView.class);
    }

    @Override
    public void unbind() {
        GalleryFragment galleryFragment = this.target;
        // A null target means unbind already ran, so a second call fails instead of passing
        // silently.
        if (galleryFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so any later unbind call reaches the check above even
        // though the fields below are reset afterwards.
        this.target = null;
        galleryFragment.buttonFooterCounter = null;
        galleryFragment.buttonHeaderBack = null;
        galleryFragment.deleteAllTv = null;
        galleryFragment.footer = null;
        galleryFragment.headerText = null;
        galleryFragment.maxTv = null;
        galleryFragment.nextButton = null;
        galleryFragment.removeAllTv = null;
    }
}
