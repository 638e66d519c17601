/*
 * Sets up the shared Universal Image Loader before it is used. Every display through Utils calls
 * initLoader first, and the isInited check skips any repeat set-up. By default images are cached
 * both in memory and on disk.
 */
package com.ralmeren.fondo.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Sets up the Universal Image Loader once, with its memory and disk caches on.
 */
public final class ImageLoader {

    public static void initLoader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Init runs only once per process, so calling initLoader before each display costs only
        // this check.
        if (!loader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // The application context lets the singleton loader live on without holding the
            // calling activity.
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    // A folder of its own, so Clear Cache and its size cover only the images.
                    .diskCache(new UnlimitedDiskCache(StorageUtils.getIndividualCacheDirectory(context)))
                    .build());
        }
    }
}
