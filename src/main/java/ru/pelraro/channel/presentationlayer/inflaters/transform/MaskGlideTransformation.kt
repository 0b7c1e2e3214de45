/*
 * Glide transformation that centre-crops to the target size, draws the mask into a pooled ARGB
 * bitmap, then paints the crop over it. equals, hashCode and updateDiskCacheKey depend only on the
 * mask id, so instances with the same mask share Glide's cache entries.
 */
package ru.pelraro.channel.presentationlayer.inflaters.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops the image to the view's size (centre crop) and keeps only the pixels that the mask
 * drawable covers, e.g. a banner with rounded or cut corners.
 */
class MaskGlideTransformation(context: Context, @DrawableRes private val maskResId: Int) : BitmapTransformation() {

    /**
     * Only the application context is kept, so an activity context passed in is not retained by
     * this object.
     */
    private val context = context.applicationContext

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        // A missing drawable draws nothing, and SRC_IN then leaves the whole result transparent.
        ContextCompat.getDrawable(context, maskResId)?.run {
            setBounds(0, 0, outWidth, outHeight)
            draw(canvas)
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            // SRC_IN keeps the image only where the mask has alpha and scales it by that alpha; a
            // mask pixel at 50% gives the image pixel at half opacity.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
        canvas.drawBitmap(cropped, 0f, 0f, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$maskResId".toByteArray(CHARSET))
    }

    override fun equals(other: Any?) = other is MaskGlideTransformation && other.maskResId == maskResId

    override fun hashCode() = ID.hashCode() * 31 + maskResId

    companion object {
        private const val ID = "ru.pelraro.channel.presentationlayer.inflaters.transform.MaskGlideTransformation"
    }
}
