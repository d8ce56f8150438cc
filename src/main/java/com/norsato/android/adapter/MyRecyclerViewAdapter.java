/*
 * Shows up to thumbLimit drawable thumbnails in square cells and marks one as selected by its
 * background colour. A tap makes the tapped cell the selection, redraws every cell, tells the
 * optional changed listener, then the confirmed listener. Calling setSelectedPosition from outside
 * only moves the mark and calls neither listener.
 */
package com.norsato.android.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beauty.plus.soda.beauty.camera.R;

/**
 * A list of thumbnails, one selected. A tap selects the item, reports it changed, then confirmed.
 * The colours are resource ids; at most thumbLimit items are shown, each itemSize pixels square.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemConfirmedListener {
        void onItemConfirmed(int position);
    }

    public interface OnItemChangedListener {
        void onItemChanged(int position);
    }

    /**
     * These are drawable resource ids; items past thumbLimit are never shown.
     */
    final int[] thumbs;
    final OnItemConfirmedListener confirmedListener;
    OnItemChangedListener changedListener;
    final int bgColor;
    final int selectedColor;
    final int thumbLimit;
    final int itemSize;
    /**
     * Starts at 0, so the first cell is marked until something else is selected.
     */
    int selectedPosition;

    public MyRecyclerViewAdapter(int[] thumbs, OnItemConfirmedListener confirmedListener, int bgColor,
                                 int selectedColor, int thumbLimit, int itemSize) {
        this.thumbs = thumbs;
        this.confirmedListener = confirmedListener;
        this.bgColor = bgColor;
        this.selectedColor = selectedColor;
        this.thumbLimit = thumbLimit;
        this.itemSize = itemSize;
    }

    public void setOnItemChangedListener(OnItemChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        // For example, 30 thumbnails with a limit of 12 give 12 cells; an array shorter than the
        // limit shows all of its items.
        return Math.min(thumbs.length, thumbLimit);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect_thumb, parent, false);
        // The square size is set on the inflated view's layout params before the holder is made,
        // replacing the size given in the layout file.
        view.getLayoutParams().width = itemSize;
        view.getLayoutParams().height = itemSize;
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(thumbs[position]);
        // bgColor and selectedColor are colour resource ids, resolved here; only the cell at
        // selectedPosition gets selectedColor.
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(),
                position == selectedPosition ? selectedColor : bgColor));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged inside setSelectedPosition rebinds every cell, which clears
                // the old mark before the listeners run. confirmedListener is called with no null
                // check, so one must be passed to the constructor.
                setSelectedPosition(position);
                if (changedListener != null) {
                    changedListener.onItemChanged(position);
                }
                confirmedListener.onItemConfirmed(position);
            }
        });
    }
}
