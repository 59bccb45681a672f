/*
 * Resolves an image Uri from a picker to a filesystem path for three shapes of Uri, or returns
 * null for any other. KitKat media-document Uris are mapped by id to the external images table.
 * Other content Uris are queried directly for their _data column. File Uris return their path
 * unchanged. getDataColumn runs the query and always closes its cursor.
 */
package com.dalteza.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 根据相册返回的Uri取得图片的文件路径
 */
public class GetMediaPath {

    public static String getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // 媒体文档Uri，id 形如 "image:123"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // The part after the last colon is used as the _id. Only the external images table is
            // searched, so ids of other media types find no row there.
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
                    new String[]{split[split.length - 1]});
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Works only if the provider exposes a _data column; otherwise getColumnIndexOrThrow
            // throws.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, or a document Uri from another authority that is not a content Uri,
        // gives null.
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // An empty result gives null, just as a null cursor does.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } finally {
            // Runs on return and on exception alike, so the cursor is never left open.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
