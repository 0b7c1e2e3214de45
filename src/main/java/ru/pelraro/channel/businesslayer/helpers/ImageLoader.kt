/*
 * Loads a bitmap from a URL and reports through success or error callbacks. The companion looks up
 * the implementation as a named system service on the application context, and the cast throws if
 * nothing of that type comes back.
 */
package ru.pelraro.channel.businesslayer.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap

interface ImageLoader {
    companion object Locator {
        @SuppressLint("WrongConstant")
        fun get(context: Context): ImageLoader {
            return context.applicationContext.getSystemService("SYSTEM_SERVICE.IMAGE_LOADER")
                as ImageLoader
        }
    }

    fun loadImage(url: String, size: Int, onSuccess: (Bitmap) -> Unit, onError: () -> Unit)

    fun loadImage(url: String, onSuccess: (Bitmap) -> Unit, onError: () -> Unit)
}
