/*
 * Glide target that passes the fixed-size bitmap to an optional callback; the request's override
 * sets that size.
 */
package ru.pelraro.channel.presentationlayer.inflaters

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class SizedBitmapTarget(
        private val onBitmap: ((bitmap: Bitmap) -> Unit)?) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = Unit.also { onBitmap?.invoke(resource) }

    /**
     * The target keeps no bitmap, so clearing has nothing to release.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
