/*
 * Supplies the image loader's settings: a 64 MiB file cache in an ImageCache folder under the app
 * cache dir, three network worker threads and one local worker thread, and a memory cache sized
 * from the device's per-app memory class.
 */
package com.evvetia.app.common.prefs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;

import o.ImageConfig;

public class ImageManagerConfig implements ImageConfig {
    private static final String IMAGE_CACHE_FOLDER = "ImageCache";
    private static final int BITMAP_MAX_FILE_CACHE_SIZE = 64 * 1024 * 1024;
    private static final int IMAGE_NETWORK_THREAD_POOL_SIZE = 3;
    private static final int IMAGE_LOCAL_THREAD_POOL_SIZE = 1;
    private static final float BITMAP_MEMORY_CACHE_SIZE_SCALE_ABOVE_64 = 0.1f;
    private static final float BITMAP_MEMORY_CACHE_SIZE_SCALE_BELOW_64 = 0.05f;
    private Context context;

    public ImageManagerConfig(final Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getFileCacheDir() {
        return context.getCacheDir().getPath() + "/" + IMAGE_CACHE_FOLDER;
    }

    @Override
    public Resources getResources() {
        return null;
    }

    @Override
    public int getFileCacheSize() {
        return BITMAP_MAX_FILE_CACHE_SIZE;
    }

    @Override
    public int getMemoryCacheSize() {
        final ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass = am.getMemoryClass();
        // Devices with a memory class of 64 MB or less get 5 percent and larger ones 10 percent;
        // for example, 64 gives round(64 MiB × 0.05) = 3355443 bytes and 128 gives round(128 MiB ×
        // 0.1) = 13421773 bytes.
        if (memoryClass <= 64) {
            // The scale factor promotes the long product to float, so Math.round(float) yields the
            // int size.
            return Math.round(1024l * 1024l * memoryClass * BITMAP_MEMORY_CACHE_SIZE_SCALE_BELOW_64);
        }

        return Math.round(1024l * 1024l * memoryClass * BITMAP_MEMORY_CACHE_SIZE_SCALE_ABOVE_64);
    }

    @Override
    public int getNetworkThreadPoolSize() {
        return IMAGE_NETWORK_THREAD_POOL_SIZE;
    }

    @Override
    public int getLocalThreadPoolSize() {
        return IMAGE_LOCAL_THREAD_POOL_SIZE;
    }
}
