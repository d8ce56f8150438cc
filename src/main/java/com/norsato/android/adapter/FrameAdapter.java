/*
 * Shows frame images in a RecyclerView and keeps one row selected. A click on a row looks up its
 * adapter position through the RecyclerView stored on attach and passes it to selectFrame.
 * selectFrame updates selectedPosition, re-binds the old and new rows so bindHolder marks only the
 * chosen one, and then reports the index to the listener. The attach step must have run before any
 * click.
 */
package com.norsato.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.framelibrary.FrameItem;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter {

    private ArrayList<FrameItem> frames;
    FrameSelectListener listener;

    RecyclerView recyclerView;
    /**
     * Starts at 0, so the first row shows as selected before any click.
     */
    private int selectedPosition = 0;

    public FrameAdapter(ArrayList<FrameItem> frames) {
        this.frames = frames;
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Order matters: notifyItemChanged gets the old position before selectedPosition changes and
     * the new one after, so both the old and the new row are passed. setListener must have been
     * called before any selection.
     */
    public void selectFrame(int position, boolean isDummy) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        listener.onFrameSelected(selectedPosition, isDummy);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds every holder this adapter returns.
        bindHolder((FrameHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        this.recyclerView = view;
    }


    public void setListener(FrameSelectListener listener) {
        this.listener = listener;
    }

    public void bindHolder(FrameHolder holder, int i) {
        holder.imageView.setImageResource(frames.get(i).imageResId);
        // Only the row whose index equals selectedPosition gets a true selected state; every other
        // row is reset to false when it is re-bound.
        holder.itemView.setSelected((selectedPosition == i));
    }

    public FrameHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame_recycler, parent, false);
        return new FrameHolder(v);
    }

    public interface FrameSelectListener {
        /**
         * isDummy is passed through unchanged from selectFrame.
         */
        void onFrameSelected(int index, boolean isDummy);
    }

    /**
     * This is an inner class rather than a static one, so its click handler can call the adapter's
     * selectFrame and read its recyclerView.
     */
    public class FrameHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public FrameHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.frame_recycle_image_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks from the list always pass isDummy as false; recyclerView is the view
                    // stored by onAttachedToRecyclerView.
                    selectFrame(recyclerView.getChildAdapterPosition(v), false);
                }
            });
        }
    }

}
