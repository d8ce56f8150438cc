/*
 * Coordinates the text overlays. It opens TextLibFragment on the selected TextItemView's data, or
 * on a fresh TextItemData, and on OK either refreshes that view or adds a new one to the
 * container. It also saves and restores the container's texts through a Bundle, and reattaches
 * itself to an editor that the fragment manager recreated. TextItemView shares layout and drawText
 * with it, so every canvas gets the same lines for the same width. openTextEditor or restoreViews
 * must set the activity and container fields before onTextDone runs.
 */
package com.norsato.android.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Opens the text editor over the picture and puts the texts written there into the container as
 * TextItemViews; keeps them through a Bundle, and draws them into the saved file.
 */
public class TextManager {

    /**
     * The tag lets restoreViews find the editor after recreation.
     */
    static final String FRAGMENT_TAG = "text_lib_fragment";
    static final String KEY_TEXTS = "text_items";
    /** The machine's built-in typefaces. */
    static final Typeface[] FONTS = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SERIF,
            Typeface.MONOSPACE, Typeface.create(Typeface.SERIF, Typeface.ITALIC)};
    /**
     * Indexed by TextItemData.alignment and matched by TextLibFragment.GRAVITIES.
     */
    static final Layout.Alignment[] ALIGNMENTS = {Layout.Alignment.ALIGN_CENTER,
            Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_OPPOSITE};

    FragmentActivity activity;
    ViewGroup container;
    TextLibFragment fragment;
    /** The text the editor changes, or null when it writes a new one. */
    TextItemView editedView;

    /**
     * Opens the editor on the selected text, or on a new one when none is selected.
     */
    public void openTextEditor(FragmentActivity activity, ViewGroup container, int containerId) {
        // Any open editor is removed first, so only one is ever added.
        closeTextFragment(activity);
        this.activity = activity;
        this.container = container;
        editedView = null;
        // When several texts are selected, the last one in child order wins.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextItemView && child.isSelected()) {
                editedView = (TextItemView) child;
            }
        }
        fragment = new TextLibFragment();
        Bundle args = new Bundle();
        args.putParcelable(TextLibFragment.ARG_DATA, editedView == null ? new TextItemData() : editedView.getTextData());
        fragment.setArguments(args);
        fragment.manager = this;
        // commitAllowingStateLoss lets this run even after the activity's state has been saved, at
        // the cost that the change can be lost if the activity is then recreated.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * The editor's OK: places the new text, half way down the container, or shows the edited one
     * changed; then closes the editor.
     */
    void onTextDone(TextItemData data) {
        if (editedView != null) {
            // An edited text is refreshed through update, which reads the view's own data again.
            // An empty new text is dropped and nothing is added.
            editedView.update();
        } else if (data.text.length() > 0) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            // Centres the text vertically: a 1600 px container and a 240 px tall layout give top =
            // 680.
            data.top = (container.getHeight() - layout(data, width).getHeight()) / 2f;
            container.addView(new TextItemView(activity, data));
        }
        closeTextFragment(activity);
        // Deselecting last hides the frame, so the next editor opens on a new text unless a text
        // is touched first.
        deselectAll(container);
    }

    /**
     * Closes the colour or font grid open in the editor; says whether one was open.
     */
    public boolean closeEditorFragment(FragmentActivity activity) {
        // The check short-circuits, so closePanels is called only while the editor is added and
        // its views are bound.
        return fragment != null && fragment.isAdded() && fragment.closePanels();
    }

    /**
     * Closes the editor; says whether it was open.
     */
    public boolean closeTextFragment(FragmentActivity activity) {
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        // Cleared so that a second call returns false and closeEditorFragment does nothing.
        fragment = null;
        return true;
    }

    /**
     * Deselects every text in the container; says whether one was selected.
     */
    public static boolean deselectAll(ViewGroup container) {
        boolean deselected = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextItemView && child.isSelected()) {
                child.setSelected(false);
                deselected = true;
            }
        }
        return deselected;
    }

    /**
     * After the activity is made again, joins the editor the fragment manager kept to this manager
     * and the new container.
     */
    public void restoreViews(FragmentActivity activity, ViewGroup container, int containerId) {
        this.activity = activity;
        this.container = container;
        fragment = (TextLibFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            // The manager field is not saved with the fragment, so a recreated editor needs it set
            // again before OK can reach onTextDone.
            fragment.manager = this;
        }
    }

    /**
     * Keeps the container's texts under the key, or a default key when it is null.
     */
    public void saveInstanceState(Bundle outState, ViewGroup container, String key) {
        ArrayList<TextItemData> texts = new ArrayList<>();
        // Only text views are kept, in child order, so restoring adds them back in the same
        // stacking order.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextItemView) {
                texts.add(((TextItemView) container.getChildAt(i)).getTextData());
            }
        }
        outState.putParcelableArrayList(key == null ? KEY_TEXTS : key, texts);
    }

    /**
     * Puts the texts kept by saveInstanceState back into the container.
     */
    public void restoreInstanceState(FragmentActivity activity, Bundle savedState, ViewGroup container, int containerId, String key) {
        restoreViews(activity, container, containerId);
        ArrayList<TextItemData> texts = savedState.getParcelableArrayList(key == null ? KEY_TEXTS : key);
        // A Bundle with nothing under the key gives null, and then no text is added.
        if (texts != null) {
            for (TextItemData data : texts) {
                container.addView(new TextItemView(activity, data));
            }
        }
    }

    /**
     * The text's lines as wide as the screen, its size a tenth of the screen's width, so the view
     * and the saved file show it alike.
     */
    static StaticLayout layout(TextItemData data, int screenWidth) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The text size scales with the screen: a screen 1080 px wide gives 108 px text, wrapped
        // at 1080 px.
        paint.setTextSize(screenWidth / 10f);
        paint.setColor(data.textColor);
        paint.setTypeface(FONTS[data.font]);
        // Line spacing multiplier 1, no extra spacing, and no font padding.
        return new StaticLayout(data.text, paint, screenWidth, ALIGNMENTS[data.alignment], 1, 0, false);
    }

    /**
     * Draws the text, each line on its background colour, at the text's top.
     */
    public static void drawText(Canvas canvas, TextItemData data, int screenWidth) {
        StaticLayout layout = layout(data, screenWidth);
        Paint background = new Paint();
        background.setColor(data.backgroundColor);
        // save and restore keep the translation from reaching later drawing on the caller's
        // canvas.
        canvas.save();
        canvas.translate(0, data.top);
        for (int i = 0; i < layout.getLineCount(); i++) {
            // The backgrounds are drawn first so that the text draws over them; a transparent
            // background colour draws nothing visible.
            canvas.drawRect(layout.getLineLeft(i), layout.getLineTop(i), layout.getLineRight(i), layout.getLineBottom(i), background);
        }
        layout.draw(canvas);
        canvas.restore();
    }
}
