/*
 * Only the inflation constructor exists, so the field comes from a layout; it adds no behaviour to
 * EditText.
 */
package com.norsato.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text editor's input field; the editor sets its look to the text's colours, font and
 * alignment, so it shows the text as it will stand on the picture.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
