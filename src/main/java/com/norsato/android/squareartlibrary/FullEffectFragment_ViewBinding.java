/*
 * Assigns FullEffectFragment's three view fields from an inflated view and sets them back to null
 * on unbind.
 */
package com.norsato.android.squareartlibrary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.soda.beauty.camera.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FullEffectFragment_ViewBinding implements Unbinder {
  private FullEffectFragment target;

  public FullEffectFragment_ViewBinding(FullEffectFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent from source, so the layout must contain all
    // three views.
    target.header = Utils.findRequiredView(source, R.id.full_fragment_apply_filter_header, "field 'header'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView'", ImageView.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_fragment_effect_title, "field 'mTxtTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    FullEffectFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.imageView = null;
    target.mTxtTitle = null;
  }
}
