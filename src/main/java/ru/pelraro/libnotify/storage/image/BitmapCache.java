package ru.pelraro.libnotify.storage.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

final class BitmapCache extends LruCache<String, Bitmap> {

    BitmapCache(ImageDownloadManager downloadManager) {
        // sizeOf counts kilobytes, so the limit is 5*1024 KB (5 MB). A bitmap under 1 KB counts as
        // 0.
        super(5 * 1024);
    }

    @Override
    protected final int sizeOf(@NonNull String key, @NonNull Bitmap value) {
        return value.getByteCount() /  1024;
    }
}
