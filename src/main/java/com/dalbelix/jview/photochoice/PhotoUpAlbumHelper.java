/*
 * Reads every external image from MediaStore on an AsyncTask background thread and groups the
 * images into PhotoUpImageBucket albums by bucket id. Callers take a new instance from getHelper,
 * call init with a context, set a GetAlbumList listener, then execute; onPostExecute hands the
 * list to the listener on the main thread.
 */
package com.dalbelix.jview.photochoice;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 在后台读取手机中的图片（MediaStore），按所在相册分组，结果通过 GetAlbumList 回调。
 * 每次使用 getHelper() 取一个新实例，execute 的参数不影响结果（每次都重新读取）。
 */
public class PhotoUpAlbumHelper extends AsyncTask<Boolean, Void, List<PhotoUpImageBucket>> {
    /**
     * Set by init; execute without init first throws a NullPointerException in doInBackground.
     */
    private ContentResolver cr;
    /**
     * May stay null, in which case the result is dropped.
     */
    private GetAlbumList getAlbumList;

    private PhotoUpAlbumHelper() {
    }

    /**
     * A new instance each time, because an AsyncTask can only be executed once.
     */
    public static PhotoUpAlbumHelper getHelper() {
        return new PhotoUpAlbumHelper();
    }

    public void init(Context context) {
        cr = context.getContentResolver();
    }

    public void setGetAlbumList(GetAlbumList getAlbumList) {
        this.getAlbumList = getAlbumList;
    }

    @Override
    protected List<PhotoUpImageBucket> doInBackground(Boolean... params) {
        // A LinkedHashMap keeps the order in which buckets were first seen, so albums come out
        // ordered by their newest image.
        Map<String, PhotoUpImageBucket> buckets = new LinkedHashMap<String, PhotoUpImageBucket>();
        String[] columns = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        // 最新的图片在前
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor from the provider gives an empty album list instead of a crash.
        if (cur != null) {
            int pathIndex = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketIdIndex = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int bucketNameIndex = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cur.moveToNext()) {
                // Grouping is by bucket id, not by display name, so two folders with the same name
                // stay separate albums.
                String bucketId = cur.getString(bucketIdIndex);
                PhotoUpImageBucket bucket = buckets.get(bucketId);
                // For rows a.jpg in bucket 1, b.jpg in bucket 2, then c.jpg in bucket 1, the
                // result is bucket 1 holding a and c, then bucket 2 holding b.
                if (bucket == null) {
                    bucket = new PhotoUpImageBucket();
                    bucket.setBucketName(cur.getString(bucketNameIndex));
                    buckets.put(bucketId, bucket);
                }
                PhotoUpImageItem item = new PhotoUpImageItem();
                item.setImagePath(cur.getString(pathIndex));
                // Rows arrive newest first, so each bucket's list is newest first as well.
                bucket.getImageList().add(item);
            }
            cur.close();
        }
        // Copies the map values into a list the caller can change without affecting the map.
        return new ArrayList<PhotoUpImageBucket>(buckets.values());
    }

    @Override
    protected void onPostExecute(List<PhotoUpImageBucket> result) {
        // Runs on the main thread, so the listener can update adapters directly.
        if (getAlbumList != null) {
            getAlbumList.getAlbumList(result);
        }
    }

    public interface GetAlbumList {
        void getAlbumList(List<PhotoUpImageBucket> list);
    }
}
