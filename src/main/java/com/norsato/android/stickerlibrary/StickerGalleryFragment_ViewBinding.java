/*
 * Fills and clears the fragment's bound view fields in ButterKnife's binding style: the
 * constructor looks up each view by id in the inflated layout, and unbind sets them all to null
 * and drops the target.
 */
package com.norsato.android.stickerlibrary;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import beauty.plus.soda.beauty.camera.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StickerGalleryFragment_ViewBinding implements Unbinder {
  private StickerGalleryFragment target;

  public StickerGalleryFragment_ViewBinding(StickerGalleryFragment target, View source) {
    this.target = target;

    // ButterKnife's required lookups throw when the id is missing or the view has another type,
    // naming the field given here.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.layout_gallery_fragment_drawer, "field 'drawerLayout'", DrawerLayout.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.textView_header, "field 'headerText'", TextView.class);
    target.navList = Utils.findRequiredViewAsType(source, R.id.sticker_nav_drawer, "field 'navList'", ListView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progress_download, "field 'progressBar'");
    target.toggleButton = Utils.findRequiredViewAsType(source, R.id.toggle_button, "field 'toggleButton'", ImageView.class);
    target.mLlBackground = Utils.findRequiredViewAsType(source, R.id.grid_content_layout, "field 'mLlBackground'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StickerGalleryFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a later call fails at the check above.
    this.target = null;

    target.drawerLayout = null;
    target.headerText = null;
    target.navList = null;
    target.progressBar = null;
    target.toggleButton = null;
    target.mLlBackground = null;
  }
}
