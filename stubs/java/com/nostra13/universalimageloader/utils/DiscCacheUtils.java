/*
 * Stand-in for universal-image-loader's DiscCacheUtils (not in the served 1.9.5): hands on to DiskCacheUtils.
 */
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

/**
 * Stand-in for universal-image-loader's older DiscCacheUtils (absent from the served 1.9.5):
 * hands on to the served DiskCacheUtils.
 */
public final class DiscCacheUtils {

    private DiscCacheUtils() {
    }

    public static File findInCache(String imageUri, DiskCache diskCache) {
        return DiskCacheUtils.findInCache(imageUri, diskCache);
    }

    public static boolean removeFromCache(String imageUri, DiskCache diskCache) {
        return DiskCacheUtils.removeFromCache(imageUri, diskCache);
    }
}
