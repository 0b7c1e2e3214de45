/*
 * Delivers a downloaded bitmap to a NotifyImageView and drops the result if the view has since
 * been given another URL. In each accepted case it shows the image view and hides the progress
 * bar.
 */
package ru.pelraro.libnotify.ui.views;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import ru.pelraro.libnotify.storage.image.BitmapCallback;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;

public final class ImageLoadCallback implements BitmapCallback {
    final NotifyImageView view;
    final String url;

    public ImageLoadCallback(NotifyImageView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public final void onBitmapLoaded(@Nullable Bitmap bitmap) {
        // TextUtils.equals treats two nulls as equal, so a stale download returns here without
        // touching a view that now expects a newer image.
        if (!TextUtils.equals(url, view.imageUrl)) {
            Logger.log("NotifyImageView", "Change image url from %s to %s while downloading", url, view.imageUrl);
            return;
        }
        if (bitmap == null) {
            ErrorLogger.logError("NotifyImageView", new RuntimeException(), "Error download image %s", url);
            view.imageView.setVisibility(View.VISIBLE);
            // The pending flag is cleared so that a VisibilityRunnable running later does not show
            // the bar again.
            view.progressBar.visibilityPending = false;
            view.progressBar.setVisibility(View.GONE);
            return;
        }
        view.imageView.setImageBitmap(bitmap);
        view.imageView.setVisibility(View.VISIBLE);
        view.progressBar.visibilityPending = false;
        view.progressBar.setVisibility(View.GONE);
    }
}
