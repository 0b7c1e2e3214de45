package ru.pelraro.channel.presentationlayer.inflaters.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import ru.pelraro.channel.objects.video.Thumbnail

/**
 * Cuts one frame out of a sprite sheet of preview frames: the frame's rectangle, clipped to the
 * sheet, so a sheet smaller than its table says still gives a picture.
 */
class ThumbnailGlideTransformation(private val frame: Thumbnail.Frame) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val left = frame.left.coerceIn(0, toTransform.width - 1)
        val top = frame.top.coerceIn(0, toTransform.height - 1)
        val width = frame.width.coerceIn(1, toTransform.width - left)
        val height = frame.height.coerceIn(1, toTransform.height - top)
        return Bitmap.createBitmap(toTransform, left, top, width, height)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID${frame.url}:${frame.left}:${frame.top}:${frame.width}:${frame.height}".toByteArray(CHARSET))
    }

    override fun equals(other: Any?) = other is ThumbnailGlideTransformation && other.frame == frame

    override fun hashCode() = ID.hashCode() * 31 + frame.hashCode()

    companion object {
        private const val ID = "ru.pelraro.channel.presentationlayer.inflaters.transform.ThumbnailGlideTransformation"
    }
}
