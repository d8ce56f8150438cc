/*
 * Connects FrameActivity's view fields to views in an inflated layout and clears them again. The
 * constructor looks up five views by resource id inside source and stores each, cast to its
 * field's type, straight onto the target. unbind nulls the same five fields and drops the target
 * reference.
 */
package com.norsato.android.framelibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import beauty.plus.soda.beauty.camera.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FrameActivity_ViewBinding implements Unbinder {
  private FrameActivity target;

  public FrameActivity_ViewBinding(FrameActivity target, View source) {
    this.target = target;

    // Each lookup is a required one, so a view missing from source makes binding throw, with the
    // quoted field name in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pip_activity_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.pip_editor_background_layout, "field 'mainLayout'", RelativeLayout.class);
    target.textAndStickerViewContainer = Utils.findRequiredViewAsType(source, R.id.sticker_view_container, "field 'textAndStickerViewContainer'", FrameLayout.class);
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.pip_view_flipper, "field 'viewFlipper'", ViewFlipper.class);
    target.blurText = Utils.findRequiredViewAsType(source, R.id.pip_blur_text, "field 'blurText'", TextView.class);
  }

  @Override
  public void unbind() {
    FrameActivity target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mainLayout = null;
    target.textAndStickerViewContainer = null;
    target.viewFlipper = null;
    target.blurText = null;
  }
}
