/*
 * Adapter for the drawer list that draws each Sticker category as a row with its name, its icon
 * and a new badge that shows only when that category's flag is set. Rows are reused through a
 * ViewHolder kept in each view's tag, so findViewById runs only when a row is first inflated.
 */
package com.norsato.android.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.soda.beauty.camera.R;

public class StickerNavAdapter extends BaseAdapter {

    Context context;

    Sticker[] items;

    static class ViewHolder {
        TextView label;
        ImageView icon;
        ImageView newBadge;
    }

    public StickerNavAdapter(Context context, Sticker[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; callers use the position instead.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // The context must be an Activity, since it is cast to one to get the inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.item_sticker_nav_list, viewGroup, false);
            holder = new ViewHolder();
            holder.label = view.findViewById(R.id.nav_list_text);
            holder.icon = view.findViewById(R.id.nav_list_image);
            holder.newBadge = view.findViewById(R.id.nav_list_new_badge);
            view.setTag(holder);
        } else {
            // A recycled row already carries its holder, so it skips the lookups.
            holder = (ViewHolder) view.getTag();
        }
        holder.label.setText(items[i].name);
        holder.icon.setImageResource(items[i].iconResId);
        if ("SODABeautyCamera".equals("FontStudioOverlay") && i == 0) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
        }
        // Both states are set because a recycled row keeps the badge visibility from the category
        // it showed before.
        if (items[i].newBadge) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.INVISIBLE);
        }
        return view;
    }

}
