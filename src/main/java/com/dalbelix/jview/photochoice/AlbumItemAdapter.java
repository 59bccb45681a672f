/*
 * Grid adapter for one album's images: each cell reuses or inflates the item layout, sets the
 * check box from the item's selected flag and loads the image file into the cell with Glide.
 */
package com.dalbelix.jview.photochoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalbelix.R;
import com.dalteza.utils.ViewHolder;

import java.io.File;
import java.util.List;

/**
 * 一个相册里的图片网格，勾选状态取自 PhotoUpImageItem.isSelected()
 */
public class AlbumItemAdapter extends BaseAdapter {
    /**
     * Kept by reference; changes to the items or to the list show on the next redraw, and a null
     * list throws in getCount.
     */
    private List<PhotoUpImageItem> list;
    private Context context;

    public AlbumItemAdapter(List<PhotoUpImageItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so every field below must be set again on each call, not only when
        // the view is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_item_images_item_view, parent, false);
        }
        ImageView image = ViewHolder.get(convertView, R.id.image_item);
        CheckBox check = ViewHolder.get(convertView, R.id.check);
        PhotoUpImageItem item = list.get(position);
        // Set every time so a recycled cell does not keep the previous item's checked state.
        check.setChecked(item.isSelected());
        // Loads from the local file path with a center crop; Glide replaces any earlier request on
        // the same recycled ImageView.
        Glide.with(context).load(new File(item.getImagePath())).centerCrop().into(image);
        return convertView;
    }
}
