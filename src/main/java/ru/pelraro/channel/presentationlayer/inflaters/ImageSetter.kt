/*
 * Declares the view-bound image operations on top of ImageLoader, and finds the shared instance
 * through the application context in the same way CategoryRegistry does.
 */
package ru.pelraro.channel.presentationlayer.inflaters

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import ru.pelraro.channel.businesslayer.helpers.ImageLoader
import ru.pelraro.channel.objects.video.Thumbnail

abstract class ImageSetter: ImageLoader {

    abstract fun loadImage(url: String?, imageView: ImageView)
    abstract fun loadRounded(url: String?, imageView: ImageView, @DrawableRes maskResId: Int)
    abstract fun loadImage(uri:Uri, imageView: ImageView)
    abstract fun loadPlaceholder(url: String?, imageView: ImageView, @DrawableRes placeholderResId: Int)
    /**
     * Defaults declared here apply to every override, because an override may not declare its own,
     * so callers may omit both callbacks.
     */
    abstract fun loadRoundedImage(url: String?, imageView: ImageView, @DrawableRes placeholderResId: Int,
                            onSuccess:(()->Unit)? = null , onError:((error: Throwable?)->Unit)? = null)
    abstract fun loadThumbnail(thumbnail: Thumbnail?, imageView: ImageView, time: Long)

    @SuppressLint("WrongConstant")
    companion object Factory {
        // The unchecked cast throws if the application context returns null or another type for
        // this name.
        fun from(context: Context): ImageSetter =
            context.applicationContext.getSystemService("SYSTEM_SERVICE.IMAGE_SETTER") as ImageSetter
    }
}
