/*
 * Glide target that hands each decoded bitmap to an optional callback instead of showing it in a
 * view; GlideImageSetter pairs it with BitmapLoadListener.
 */
package ru.pelraro.channel.presentationlayer.inflaters

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class BitmapCallbackTarget constructor(
    private val onBitmap: ((bitmap: Bitmap) -> Unit)?) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = Unit.also { onBitmap?.invoke(resource) }

    /**
     * The target keeps no reference to the bitmap, so nothing is released here.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
