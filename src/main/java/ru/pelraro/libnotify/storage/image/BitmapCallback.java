/*
 * Receives the decoded bitmap, or null when loading or decoding failed.
 */
package ru.pelraro.libnotify.storage.image;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public interface BitmapCallback {

    void onBitmapLoaded(@Nullable Bitmap bitmap);
}
