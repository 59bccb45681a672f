/*
 * Builds Universal Image Loader display options that show one placeholder while loading, for an
 * empty URI and on failure, cache in memory and on disk, and decode as RGB_565, which uses two
 * bytes per pixel and has no alpha.
 */
package com.dalteza.utils;

import android.graphics.Bitmap;

import com.dalteza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader 显示配置
 */
public class ImageLoaderUtils {

    public static DisplayImageOptions getDefaultOtherOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loadingphoto)
                .showImageForEmptyUri(R.drawable.loadingphoto)
                .showImageOnFail(R.drawable.loadingphoto)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
