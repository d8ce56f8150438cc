/*
 * Binds TextLibFragment's view fields from a source view with Butter Knife and clears them again.
 * The constructor assigns twelve fields, and unbind nulls the same twelve. Unbind may be called
 * only once per binding.
 */
package com.norsato.android.canvas;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import beauty.plus.soda.beauty.camera.R;

import butterknife.Unbinder;

import com.norsato.android.widget.CustomEditText;

public class TextLibFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private TextLibFragment target;

    /**
     * Every id must be present in source. findRequiredView reports the quoted field description
     * when one is missing. containerBgColor and gridViewColorContainer are bound as plain View;
     * the rest go through Utils.findRequiredViewAsType with their class.
     */
    public TextLibFragment_ViewBinding(TextLibFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType casts the found view to the given class, so the layout's view at
        // each id must be of that type.
        target.buttonAlign = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_align, "field 'buttonAlign'", ImageView.class);
        target.buttonBgColor = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_bg_color, "field 'buttonBgColor'", ImageView.class);
        target.buttonColor = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_color, "field 'buttonColor'", ImageView.class);
        target.buttonFont = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_font, "field 'buttonFont'", ImageView.class);
        target.buttonKeyboard = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_keyboard, "field 'buttonKeyboard'", ImageView.class);
        target.buttonOk = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_ok, "field 'buttonOk'", ImageView.class);
        target.containerBgColor = butterknife.internal.Utils.findRequiredView(source, R.id.gridViewBackgroundColorContainer, "field 'containerBgColor'");
        // The layout must use CustomEditText at text_lib_edittext for this cast to hold.
        target.editText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_lib_edittext, "field 'editText'", CustomEditText.class);
        target.gridViewBgColors = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.gridViewBackgroundColor, "field 'gridViewBgColors'", GridView.class);
        target.gridViewColorContainer = butterknife.internal.Utils.findRequiredView(source, R.id.gridViewColorContainer, "field 'gridViewColorContainer'");
        target.gridViewColors = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.gridViewColor, "field 'gridViewColors'", GridView.class);
        target.gridViewFont = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.gridview_font, "field 'gridViewFont'", GridView.class);
    }

    @Override
    public void unbind() {
        // The local copy lets this.target be cleared first while the fragment's fields are still
        // reached through it.
        TextLibFragment target = this.target;
        // A second call finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // This list must match the constructor's, so a field added there has to be nulled here as
        // well.
        target.buttonAlign = null;
        target.buttonBgColor = null;
        target.buttonColor = null;
        target.buttonFont = null;
        target.buttonKeyboard = null;
        target.buttonOk = null;
        target.containerBgColor = null;
        target.editText = null;
        target.gridViewBgColors = null;
        target.gridViewColorContainer = null;
        target.gridViewColors = null;
        target.gridViewFont = null;
    }
}
