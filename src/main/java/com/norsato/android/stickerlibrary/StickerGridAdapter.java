/*
 * Feeds the sticker picker's grid from an array of StickerItems, binding each cell's image and
 * picked mark from its item on every getView call. Cells are recycled, so both views are set each
 * time and not only when a cell is first inflated.
 */
package com.norsato.android.stickerlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import beauty.plus.soda.beauty.camera.R;

/**
 * One grid cell per sticker of the shown category. A cell shows the sticker and, while it is
 * picked, the image_view_item_selected mark.
 */
public class StickerGridAdapter extends BaseAdapter {

    Context context;
    StickerItem[] stickers;

    /**
     * The grid sizes its cells from the layout, so the grid itself is not kept.
     */
    public StickerGridAdapter(Context context, StickerItem[] stickers, GridView gridView) {
        this.context = context;
        this.stickers = stickers;
    }

    /**
     * Only swaps the array; the grid shows it after notifyDataSetChanged.
     */
    public void setStickers(StickerItem[] stickers) {
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int i) {
        return stickers[i];
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids follow the array order and change when the array is
        // swapped.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_sticker_grid, parent, false);
        }
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(stickers[i].drawableId);
        // INVISIBLE, not GONE: the fragment's click handler toggles between the two.
        view.findViewById(R.id.image_view_item_selected)
                .setVisibility(stickers[i].selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
