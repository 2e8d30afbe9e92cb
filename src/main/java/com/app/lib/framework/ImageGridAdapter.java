/*
 * Backs a photo grid with one cell per image path plus a trailing add-photo cell, capped at
 * maxCount cells. getView reuses cells through a ViewHolder stored as the view tag and loads each
 * path with Glide. Each image cell has a delete button that removes the image from the
 * constructor's list and refreshes the grid.
 */
package com.app.lib.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bb.lib.AppResources;
import com.bumptech.glide.Glide;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private List<String> images;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Upper bound on the cells returned by getCount, counting the add-photo cell.
     */
    private int maxCount = 10;

    public ImageGridAdapter(List<String> images, Context context){
        this.images = images;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // The extra cell is the add-photo cell. With the default cap of 10, 3 images give 4 cells
        // and 9 images give 10. With 10 or more images the count stays at 10, so the add cell and
        // any image past the tenth are not shown.
        int count = images == null ? 1 : images.size() + 1;
        return count > maxCount ? maxCount : count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.layout.view_hint_edittext_gridimage, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only positions past the last image reach this branch, which is the trailing cell. It
        // shows the placeholder icon stretched to fit and hides the delete button.
        if (images == null || position >= images.size()) {
            Glide.with(context).load(AppResources.mipmap.icon_photo).into(holder.image);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            // A recycled add-photo cell gets the layout's scale type back.
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(images.get(position)).into(holder.image);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is fixed when the cell was bound. notifyDataSetChanged rebinds
                    // every cell, so each delete listener is recreated with the shifted indexes.
                    images.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the two image views of an inflated cell, so a recycled cell skips findViewById.
     */
    private class ViewHolder{
        private final ImageView image;
        private final ImageView deleteButton;
        private ViewHolder(View view){
            image = (ImageView) view.findViewById(AppResources.id.view_hint_edittext_gridimage_image);
            deleteButton = (ImageView) view.findViewById(AppResources.id.view_hint_edittext_gridimage_del);
        }
    }
}
