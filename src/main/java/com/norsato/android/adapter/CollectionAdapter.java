/*
 * Feeds the saved pictures grid. Each cell's thumbnail is loaded through the picker grid's own
 * adapter, and the cell's tap, long press and share control all go to one listener. The list is
 * held, not copied, so whoever changes it must notify this adapter. The listener has to be set
 * before the first touch, because every handler calls it directly.
 */
package com.norsato.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beauty.plus.soda.beauty.camera.R;

import com.norsato.android.gallery.GalleryAdapter;
import com.norsato.android.gallery.GalleryItem;

import java.util.List;

/**
 * The saved pictures' grid cells: a tap, a long press and the share control go to the listener
 * with the cell's position (and picture path). Thumbnails load in the background as in the
 * picker's grid.
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    public interface OnItemActionListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position, String path);

        void onShareClick(View view, int position, String path);
    }

    private final List<GalleryItem> items;
    /**
     * Built over the same list with no listener and used only for loadImage, so both grids load
     * thumbnails the same way.
     */
    private final GalleryAdapter thumbnailLoader;
    private OnItemActionListener listener;

    public CollectionAdapter(Context context, List<GalleryItem> items) {
        this.items = items;
        thumbnailLoader = new GalleryAdapter(context, items, null);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        thumbnailLoader.loadImage(position, holder.image, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Handlers are set once, when the cell is made, not on every bind. They therefore read
     * getAdapterPosition at the moment of the touch, so a cell reused for another picture reports
     * that picture's position and path.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.collection_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(v, getAdapterPosition(), items.get(getAdapterPosition()).getPath());
                    // Returning true consumes the long press, so a tap does not also fire after
                    // it.
                    return true;
                }
            });
            view.findViewById(R.id.collection_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShareClick(v, getAdapterPosition(), items.get(getAdapterPosition()).getPath());
                }
            });
        }
    }
}
