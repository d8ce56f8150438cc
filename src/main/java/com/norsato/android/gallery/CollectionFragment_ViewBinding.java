/*
 * Binds CollectionFragment's back button and collection list to views found by id in the inflated
 * layout, and nulls them again on unbind. The back button is kept as a plain View, while the list
 * is cast to RecyclerView. A second unbind throws because the first one clears the target
 * reference.
 */
package com.norsato.android.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import beauty.plus.soda.beauty.camera.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CollectionFragment_ViewBinding implements Unbinder {
  private CollectionFragment target;

  public CollectionFragment_ViewBinding(CollectionFragment target, View source) {
    this.target = target;

    target.buttonHeaderBack = Utils.findRequiredView(source, R.id.gallery_header_back_button, "field 'buttonHeaderBack'");
    target.mRcvList = Utils.findRequiredViewAsType(source, R.id.rcv_collection, "field 'mRcvList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CollectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonHeaderBack = null;
    target.mRcvList = null;
  }
}
