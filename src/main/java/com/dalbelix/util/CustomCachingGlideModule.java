/*
 * Configures Glide's caches when Glide builds itself. The memory cache and bitmap pool are sized
 * at 1.2 times the defaults Glide computes for the device. The disk cache lives in an image folder
 * under a project folder on external storage.
 */
package com.dalbelix.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

/**
 * Glide 缓存Gilde文件
 *
 */
public class CustomCachingGlideModule implements GlideModule {
    public final String PROJECT_NAME = "shouguang";
    /**
     * Resolved once per instance from the external storage directory; the disk cache folder is
     * this path plus the image subfolder.
     */
    public final String ROOTPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + PROJECT_NAME;
    public final String IMAGE = "image";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // The cast truncates: a default of 20,000,000 bytes gives 24,000,000, and 10,000,001 gives
        // 12,000,001.
        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);
        String downloadDirectoryPath = ROOTPATH + File.separator + IMAGE;
        Log.i("ygang", downloadDirectoryPath);
        // The second argument is the disk cache's byte limit, here the unscaled default memory
        // cache size.
        builder.setDiskCache(new DiskLruCacheFactory(downloadDirectoryPath, defaultMemoryCacheSize));

        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // nothing to do here
    }
}
