/*
 * Glide listener for drawable loads. It forwards the failure exception, which may be null, to
 * onError and signals success through onSuccess; both callbacks are optional.
 */
package ru.pelraro.channel.presentationlayer.inflaters

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class DrawableLoadListener constructor(
    private val onError: ((error: Throwable?) -> Unit)?,
    private val onSuccess: (() -> Unit)?) : RequestListener<Drawable> {

    /**
     * Returning false in both methods leaves Glide to set the error or loaded drawable on the
     * target itself.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean =
        false.also { onError?.invoke(e) }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean =
        false.also { onSuccess?.invoke() }
}
