/*
 * Draws one text overlay with TextManager and keeps the base view's bounds on the union of the
 * text's line rectangles, shifted down by the text's top. A touch that the base view accepts on
 * ACTION_DOWN deselects every sibling text and selects this one. That shows its white frame and
 * marks it as the text the editor will open.
 */
package com.norsato.android.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.norsato.android.widget.StickerItemView;

/**
 * A text on the picture, drawn as TextManager.drawText draws it into the saved file. A touch on it
 * selects it (a frame shows round it); the text editor then opens on the selected text.
 */
public class TextItemView extends StickerItemView {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextItemView(Context context, TextItemData data) {
        super(context, data);
        framePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels: 6 px on a screen with density 3.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        update();
    }

    public TextItemData getTextData() {
        return (TextItemData) data;
    }

    /**
     * Takes in a change to the text or its look: the part that takes touches follows the lines.
     */
    public void update() {
        // Uses the same width as onDraw, so the frame and the bounds match the drawn lines.
        StaticLayout layout = TextManager.layout(getTextData(), screenWidth());
        bounds.setEmpty();
        for (int i = 0; i < layout.getLineCount(); i++) {
            bounds.union(layout.getLineLeft(i), layout.getLineTop(i), layout.getLineRight(i), layout.getLineBottom(i));
        }
        // The lines are laid out from y = 0; this offset moves the box to where drawText
        // translates them.
        bounds.offset(0, getTextData().top);
        invalidate();
    }

    private int screenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TextManager.drawText(canvas, getTextData(), screenWidth());
        if (isSelected()) {
            canvas.drawRect(bounds, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean onText = super.onTouchEvent(ev);
        if (onText && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The siblings are deselected first and this view is selected after; in the other
            // order this view would be cleared as well.
            TextManager.deselectAll((ViewGroup) getParent());
            setSelected(true);
        }
        return onText;
    }
}
