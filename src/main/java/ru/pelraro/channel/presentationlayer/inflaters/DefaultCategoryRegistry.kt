/*
 * Builds a fixed set of nine categories from string and colour resources, resolving each through
 * the stored context when the base class first asks for the map or the fallback. Ids follow
 * insertion order, and LinkedHashMap keeps that order when the map is iterated.
 */
package ru.pelraro.channel.presentationlayer.inflaters

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import ru.pelraro.channel.drawable.AppStrings
import ru.pelraro.channel.drawable.ColorResources
import ru.pelraro.channel.objects.Category

class DefaultCategoryRegistry(private val context: Context) : CategoryRegistry() {

    override fun createMap(): Map<String, Category> {
        val map = LinkedHashMap<String, Category>()
        // Each id equals the map size before the put: series gets 0, tv_show 1, and so on up to
        // sport with 8, so reordering these lines renumbers the ids.
        map.putCategory("series", AppStrings.category_series, ColorResources.category_series, ColorResources.category_series_2)
        map.putCategory("tv_show", AppStrings.category_tv_show, ColorResources.category_tv_show, ColorResources.category_tv_show_2)
        map.putCategory("music", AppStrings.category_music, ColorResources.category_music, ColorResources.category_music_2)
        // Only movie passes a relatedType, trailer; the others get the empty default.
        map.putCategory("movie", AppStrings.category_movie, ColorResources.category_movie, ColorResources.category_movie_2, "trailer")
        map.putCategory("news", AppStrings.category_news, ColorResources.category_news, ColorResources.category_news_2)
        map.putCategory("animation", AppStrings.category_animation, ColorResources.category_animation, ColorResources.category_animation_2)
        map.putCategory("trailer", AppStrings.category_trailer, ColorResources.category_trailer, ColorResources.category_trailer_2)
        map.putCategory("telecast", AppStrings.category_telecast, ColorResources.category_telecast, ColorResources.category_telecast_2)
        map.putCategory("sport", AppStrings.category_sport, ColorResources.category_sport, ColorResources.category_sport_2)
        return map
    }

    /**
     * Id -1 and an empty name keep the fallback apart from every mapped id, which runs from 0 to
     * 8.
     */
    override fun createFallback(): Category = createCategory(-1, "", AppStrings.category_other, ColorResources.category_other, ColorResources.category_other_2)

    protected fun MutableMap<String, Category>.putCategory(
        name: String, @StringRes titleResId: Int, @ColorRes colorResId: Int, @ColorRes color2ResId: Int, relatedType: String = "") {
        // A repeated name replaces its entry with an id equal to the current size, e.g. 9 once all
        // nine are in, while the size stays 9.
        this[name] = createCategory(size.toLong(), name, titleResId, colorResId, color2ResId, relatedType)
    }

    /**
     * Text and colours are resolved once here, so the Category holds plain values rather than
     * resource ids.
     */
    protected fun createCategory(
        id: Long, name: String, @StringRes titleResId: Int, @ColorRes colorResId: Int, @ColorRes color2ResId: Int, relatedType: String = ""): Category =
        Category.create(
            id,
            name,
            context.getString(titleResId),
            ContextCompat.getColor(context, colorResId),
            ContextCompat.getColor(context, color2ResId),
            relatedType)
}
