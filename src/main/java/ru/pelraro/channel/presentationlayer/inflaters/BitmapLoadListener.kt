/*
 * Glide request listener that reports only failures, by running an optional no-argument callback;
 * success is left to the target.
 */
package ru.pelraro.channel.presentationlayer.inflaters

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class BitmapLoadListener constructor(
    private val onError: (() -> Unit)?): RequestListener<Bitmap> {
    /**
     * Returning false lets Glide go on to the target's own failure handling after onError runs.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean =
        false.also { onError?.invoke() }

    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
}
