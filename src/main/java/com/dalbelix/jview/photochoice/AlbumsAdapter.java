/*
 * List adapter for albums: each row shows the bucket name, its image count and its first image as
 * cover. The list comes in through setArrayList and may be null until then, in which case getCount
 * reports zero rows.
 */
package com.dalbelix.jview.photochoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalbelix.R;
import com.dalteza.utils.ViewHolder;

import java.io.File;
import java.util.List;

/**
 * 相册列表：封面（最新一张）、相册名、图片数
 */
public class AlbumsAdapter extends BaseAdapter {
    private List<PhotoUpImageBucket> arrayList;
    private Context context;

    public AlbumsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the reference; the caller has to call notifyDataSetChanged for a shown list to
     * redraw.
     */
    public void setArrayList(List<PhotoUpImageBucket> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before the albums are
        // loaded.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, the same as AlbumItemAdapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ablums_adapter_item, parent, false);
        }
        ImageView image = ViewHolder.get(convertView, R.id.image);
        TextView name = ViewHolder.get(convertView, R.id.name);
        TextView count = ViewHolder.get(convertView, R.id.count);
        PhotoUpImageBucket bucket = arrayList.get(position);
        name.setText(bucket.getBucketName());
        // Appending an empty string turns the int count into text for setText; passing the int
        // alone would be read as a resource id.
        count.setText(bucket.getImageList().size() + "");
        // Requires at least one image per bucket; PhotoUpAlbumHelper only creates a bucket
        // together with its first image, and with its newest-first query the first image is the
        // newest.
        Glide.with(context).load(new File(bucket.getImageList().get(0).getImagePath())).centerCrop().into(image);
        return convertView;
    }
}
