/*
 * Registered first on each new task. On any delivery, bitmap or null, it drops the url from the
 * manager's tasks, so the next request creates a new task.
 */
package ru.pelraro.libnotify.storage.image;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

final class RemoveTaskCallback implements BitmapCallback {

    final ImageDownloadManager downloadManager;
    final String url;

    RemoveTaskCallback(ImageDownloadManager downloadManager2, String url) {
        downloadManager = downloadManager2;
        this.url = url;
    }

    @Override
    public final void onBitmapLoaded(@Nullable Bitmap bitmap) {
        downloadManager.tasks.remove(url);
    }
}
