/*
 * Describes loading images by url: a cache lookup, callback-based loading, and batch downloads.
 */
package ru.pelraro.libnotify.storage.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.notify.core.api.Refreshable;

public interface ImageLoader extends Refreshable {

    @Nullable
    Bitmap loadBitmap(@NonNull String url, @Nullable String id);

    void loadBitmapAsync(@NonNull String url, @NonNull BitmapCallback callback, @Nullable String id);

    /**
     * Null means there is nothing left to wait for; otherwise the result is the batch id.
     */
    @Nullable
    String startBatchDownload(@NonNull List<String> urls);
}
