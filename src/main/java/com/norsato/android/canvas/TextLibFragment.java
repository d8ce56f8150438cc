/*
 * The text editor screen reads a TextItemData from its arguments. The user types and picks a
 * colour, background, font and alignment, and every pick is previewed on the field itself. Picks
 * stay in the fragment's own fields until OK, which writes them and the typed text into that data
 * object and passes it to manager.onTextDone. At most one of the colour, background and font
 * panels shows at a time: opening one hides the keyboard, and the keyboard button closes them all.
 * TextManager must set the manager field, and sets it again after recreation.
 */
package com.norsato.android.canvas;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.soda.beauty.camera.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norsato.android.widget.CustomEditText;

/**
 * The text editor: the text is typed in the field, which shows it with the colour, background
 * colour, font and alignment picked below it; OK hands it to the TextManager.
 */
public class TextLibFragment extends Fragment {

    static final String ARG_DATA = "text_item_data";
    /** The field's gravity for each of TextManager.ALIGNMENTS. */
    static final int[] GRAVITIES = {Gravity.CENTER, Gravity.START | Gravity.CENTER_VERTICAL, Gravity.END | Gravity.CENTER_VERTICAL};

    @BindView(R.id.text_lib_align)
    ImageView buttonAlign;
    @BindView(R.id.text_lib_bg_color)
    ImageView buttonBgColor;
    @BindView(R.id.text_lib_color)
    ImageView buttonColor;
    @BindView(R.id.text_lib_font)
    ImageView buttonFont;
    @BindView(R.id.text_lib_keyboard)
    ImageView buttonKeyboard;
    @BindView(R.id.text_lib_ok)
    ImageView buttonOk;
    @BindView(R.id.gridViewBackgroundColorContainer)
    View containerBgColor;
    @BindView(R.id.text_lib_edittext)
    CustomEditText editText;
    @BindView(R.id.gridViewBackgroundColor)
    GridView gridViewBgColors;
    @BindView(R.id.gridViewColorContainer)
    View gridViewColorContainer;
    @BindView(R.id.gridViewColor)
    GridView gridViewColors;
    @BindView(R.id.gridview_font)
    GridView gridViewFont;

    /**
     * Kept from the bind so that onDestroyView can release the views.
     */
    private Unbinder unbinder;
    TextManager manager;
    TextItemData data;
    /**
     * These are the current picks, copied from data on creation and written back only on OK;
     * leaving without OK leaves data as it was.
     */
    int textColor;
    int backgroundColor;
    int font;
    int alignment;
    int[] colors;
    int[] backgroundColors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_lib, container, false);
        unbinder = ButterKnife.bind(this, view);
        data = getArguments().getParcelable(ARG_DATA);
        // After recreation the field restores its own typed text, so setting it again here would
        // replace the user's edits with the stored text.
        if (savedInstanceState == null) {
            editText.setText(data.text);
        }
        textColor = data.textColor;
        backgroundColor = data.backgroundColor;
        font = data.font;
        alignment = data.alignment;
        // The background grid starts with "none".
        colors = getResources().getIntArray(R.array.text_colors);
        backgroundColors = new int[colors.length + 1];
        System.arraycopy(colors, 0, backgroundColors, 1, colors.length);
        gridViewColors.setAdapter(new CellAdapter(colors));
        gridViewBgColors.setAdapter(new CellAdapter(backgroundColors));
        // A null array makes the adapter list the fonts instead of colours.
        gridViewFont.setAdapter(new CellAdapter(null));
        gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                // Grid positions index straight into the colour arrays, and the font grid's
                // positions index into TextManager.FONTS.
                textColor = colors[position];
                showLook();
            }
        });
        gridViewBgColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                backgroundColor = backgroundColors[position];
                showLook();
            }
        });
        gridViewFont.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                font = position;
                showLook();
            }
        });
        buttonKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panels are closed before the field takes focus, so the keyboard and a grid
                // do not show at once.
                closePanels();
                editText.requestFocus();
                inputMethodManager().showSoftInput(editText, 0);
            }
        });
        buttonColor.setOnClickListener(new ShowPanelListener(gridViewColorContainer));
        buttonBgColor.setOnClickListener(new ShowPanelListener(containerBgColor));
        buttonFont.setOnClickListener(new ShowPanelListener(gridViewFont));
        buttonAlign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps through the three alignments: 0, 1, 2, then back to 0.
                alignment = (alignment + 1) % TextManager.ALIGNMENTS.length;
                showLook();
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only here do the picks reach data; the manager then places or refreshes the text
                // and removes this fragment.
                data.text = editText.getText().toString();
                data.textColor = textColor;
                data.backgroundColor = backgroundColor;
                data.font = font;
                data.alignment = alignment;
                manager.onTextDone(data);
            }
        });
        showLook();
        return view;
    }

    /**
     * Applies every pick at once; each handler calls this after changing one field. font and
     * alignment must be valid indexes into FONTS and GRAVITIES.
     */
    void showLook() {
        editText.setTextColor(textColor);
        editText.setBackgroundColor(backgroundColor);
        editText.setTypeface(TextManager.FONTS[font]);
        editText.setGravity(GRAVITIES[alignment]);
    }

    InputMethodManager inputMethodManager() {
        return (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The other panels are hidden first so that only one shows, then the keyboard is hidden, since
     * it would otherwise cover the panel.
     */
    void showPanel(View panel) {
        closePanels();
        panel.setVisibility(View.VISIBLE);
        inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Hides the colour and font grids; says whether one showed.
     */
    boolean closePanels() {
        boolean open = false;
        for (View panel : new View[]{gridViewColorContainer, containerBgColor, gridViewFont}) {
            // Every panel is visited and hidden, even after an open one has been found.
            open |= panel.getVisibility() == View.VISIBLE;
            panel.setVisibility(View.GONE);
        }
        return open;
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden before unbind, because unbind clears the bound view fields,
        // editText among them.
        inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Shows its panel when its button is clicked.
     */
    class ShowPanelListener implements View.OnClickListener {

        final View panel;

        ShowPanelListener(View panel) {
            this.panel = panel;
        }

        @Override
        public void onClick(View v) {
            showPanel(panel);
        }
    }

    /**
     * A grid of colour cells, or of the fonts when colors is null.
     */
    class CellAdapter extends BaseAdapter {

        final int[] colors;

        CellAdapter(int[] colors) {
            this.colors = colors;
        }

        @Override
        public int getCount() {
            // The font grid's count comes from FONTS; each colour grid has one cell per colour.
            return colors == null ? TextManager.FONTS.length : colors.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are, so each call sets the typeface and text, or
            // the colour, again for the new position.
            TextView cell = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_lib_grid, parent, false));
            if (colors == null) {
                cell.setTypeface(TextManager.FONTS[position]);
                cell.setText("Abc");
            } else {
                cell.setBackgroundColor(colors[position]);
            }
            return cell;
        }
    }
}
