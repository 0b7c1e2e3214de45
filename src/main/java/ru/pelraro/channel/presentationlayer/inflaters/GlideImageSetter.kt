/*
 * Implements the image-loading operations with a Glide RequestManager. For a blank source, each
 * method clears or fills the ImageView directly. Otherwise it builds one request with its own
 * options and sends it into the view or into a callback target. Callbacks run through the listener
 * classes, and the bitmap-only loads use the custom targets, so the caller receives the bitmap
 * instead of a view update.
 */
package ru.pelraro.channel.presentationlayer.inflaters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import ru.pelraro.channel.objects.video.Thumbnail
import ru.pelraro.channel.objects.video.createFrame
import ru.pelraro.channel.presentationlayer.inflaters.transform.MaskGlideTransformation
import ru.pelraro.channel.presentationlayer.inflaters.transform.ThumbnailGlideTransformation

class GlideImageSetter constructor(private val context: Context, private val manager: RequestManager) : ImageSetter() {

    override fun loadImage(url: String?, image: ImageView) {
        // A blank url clears the view at once, so an earlier image does not stay visible.
        if (url.isNullOrBlank()) {
            image.setImageDrawable(null)
        } else {
            // The null placeholder, cast to pick the Drawable overload, leaves the view empty
            // while the load runs.
            manager
                .load(url)
                .placeholder(null as Drawable?)
                .into(image)
        }
    }

    override fun loadRounded(url: String?, image: ImageView, maskResId: Int) {
        if (url.isNullOrBlank()) {
            image.setImageDrawable(null)
        } else {
            // The mask transformation runs as a bitmap transform, and DiskCacheStrategy.ALL keeps
            // both the source and the transformed result on disk.
            val option = RequestOptions.bitmapTransform(MaskGlideTransformation(context, maskResId))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            manager
                    .load(url)
                    .apply(option)
                    .into(image)
        }
    }

    /**
     * Unlike the url overloads, this one never clears early; every Uri goes to Glide.
     */
    override fun loadImage(uri: Uri, image: ImageView) {
        manager
                .load(uri)
                .placeholder(null as Drawable?)
                .into(image)
    }

    override fun loadPlaceholder(url: String?, image: ImageView, @DrawableRes placeholderResId: Int) {
        // The placeholder is set without a request when url is blank; otherwise it shows while
        // loading and again after a failure.
        if(url.isNullOrBlank()) {
            image.setImageResource(placeholderResId)
        } else {
            manager
                    .load(url)
                    .placeholder(placeholderResId)
                    .error(placeholderResId)
                    .into(image)
        }
    }

    override fun loadRoundedImage(url: String?, image: ImageView, placeholderResId: Int,
                            onSuccess: (() -> Unit)?, onError: ((error: Throwable?) -> Unit)?) {
        // For a blank url neither onSuccess nor onError is called; only the Glide path reports
        // through the listener.
        if (url.isNullOrBlank()) {
            image.setImageResource(placeholderResId)
        } else {
            val listener = DrawableLoadListener(onError, onSuccess)
            val option = RequestOptions.circleCropTransform()
            manager
                    .load(url)
                    .apply(option)
                    .placeholder(placeholderResId)
                    .error(placeholderResId)
                    .listener(listener)
                    .into(image)
        }
    }

    override fun loadThumbnail(thumbnail: Thumbnail?, image: ImageView, time: Long) {
        // A null thumbnail, or a null frame from createFrame, falls back to loadImage(""), which
        // clears the view.
        val frame = thumbnail?.createFrame(time)
        when {
            frame == null -> loadImage("", image)
            else -> {
                // DownsampleStrategy.NONE keeps the decoded bitmap at source size before
                // ThumbnailGlideTransformation works on it.
                val option = RequestOptions.bitmapTransform(ThumbnailGlideTransformation(frame))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .downsample(DownsampleStrategy.NONE)
                manager
                        .load(frame.url)
                        .apply(option)
                        .into(image)
            }
        }
    }

    override fun loadImage(url: String, onBitmap: (Bitmap) -> Unit, onError: () -> Unit) {
        // A blank url returns without calling onBitmap or onError.
        if (url.isNullOrBlank()) return
        val listener = BitmapLoadListener(onError)
        manager.asBitmap()
                .load(url)
                .listener(listener)
                .into(BitmapCallbackTarget(onBitmap))
    }

    /**
     * override(sizePx, sizePx) with centerCrop yields a square bitmap cropped from the middle of
     * the source; for example, sizePx 128 gives 128x128.
     */
    override fun loadImage(url: String, sizePx: Int, onBitmap: (Bitmap) -> Unit, onError: () -> Unit) {
        if (url.isNullOrBlank()) return
        val option = RequestOptions().centerCrop()
        val listener = SizedBitmapLoadListener(onError)
        manager.asBitmap()
                .load(url)
                .override(sizePx, sizePx)
                .apply(option)
                .listener(listener)
                .into(SizedBitmapTarget(onBitmap))
    }
}
