/*
 * Maps category names to Category objects that a subclass builds lazily, with a fallback for
 * unknown names, and finds the shared instance through the application context.
 */
package ru.pelraro.channel.presentationlayer.inflaters

import android.annotation.SuppressLint
import android.content.Context
import ru.pelraro.channel.objects.Category
import ru.pelraro.channel.objects.arguments.getOrDefault
import ru.pelraro.channel.objects.video.PlaylistItem

abstract class CategoryRegistry {
    /**
     * lazy defers createMap() and createFallback() until first use, so a subclass can build them
     * from its own constructor properties, which are still unset while this base constructor runs.
     */
    private val mapDelegate = lazy { createMap() }
    private val fallbackDelegate = lazy { createFallback() }

    protected val map by mapDelegate
    protected val fallback by fallbackDelegate

    protected abstract fun createMap(): Map<String, Category>
    protected abstract fun createFallback(): Category

    /**
     * fallback is evaluated as an argument, so the first lookup builds it even when the name is
     * found.
     */
    fun findCategory(category: String): Category = map.getOrDefault(category, fallback)

    fun findCategory(playlistItem: PlaylistItem): Category = findCategory(playlistItem.content.category)

    @SuppressLint("WrongConstant")
    companion object Factory {
        // The unchecked cast throws if the application context returns null or another type for
        // this name.
        fun from(context: Context): CategoryRegistry =
            context.applicationContext.getSystemService("SYSTEM_SERVICE.CATEGORY_REGISTRY") as CategoryRegistry
    }

}
