/*
 * Glide listener for the fixed-size bitmap load. It runs an optional callback on failure and
 * ignores success, which SizedBitmapTarget delivers.
 */
package ru.pelraro.channel.presentationlayer.inflaters

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class SizedBitmapLoadListener(
    private val onError: (() -> Unit)?): RequestListener<Bitmap> {
    /**
     * Returning false keeps Glide's normal failure path to the target after onError runs.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean =
        false.also { onError?.invoke() }

    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
}
