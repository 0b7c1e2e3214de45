/*
 * Stores image variants grouped by aspect ratio and picks a URL by requested width, ratio or area.
 * Each ratio is width*100/height in integer math, so 1920x1080 gives 177. The ratio keys a TreeMap
 * whose values are TreeSets ordered by width alone. Lookups return null when nothing matches.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName
import java.util.TreeMap
import java.util.TreeSet

open class Images : AbstractObject() {

    companion object {
        private val emptyText: String? = null
    }

    /**
     * Because ordering uses width only, a second item with the same ratio and width counts as a
     * duplicate and is not added.
     */
    class Item: AbstractObject(), Comparable<Item> {

        @SerializedName("height") var height = 0
        @SerializedName("width") var width = 0
        @SerializedName("url") var url = ""
        @SerializedName("webp_url") var webpUrl = ""

        override fun compareTo(other: Item): Int {
            return width.compareTo(other.width)
        }
    }

    private val items = TreeMap<Int, TreeSet<Item>>()

    /**
     * Items with a non-positive width or height get ratio 0, receive no set, and are dropped
     * without notice.
     */
    fun addItem(item: Item) {
        getOrCreateSet(item.width, item.height)?.add(item)
    }

    val isEmpty : Boolean
        get() {
            return items.isEmpty()
        }

    fun getSmallestUrl(): String? {
        if(isEmpty) {
            return emptyText
        }

        val list = ArrayList<Item>()

        for(entry in items) {
            list.addAll(entry.value)
        }

        // Flattens every ratio group and picks the smallest width*height; on ties the first one
        // found wins.
        return list.minByOrNull { (it.width * it.height) }?.url ?: emptyText
    }

    fun getLargestUrl(): String? {
        if(isEmpty) {
            return emptyText
        }

        val list = ArrayList<Item>()

        for(entry in items) {
            list.addAll(entry.value)
        }

        return list.maxByOrNull { (it.width * it.height) }?.url ?: emptyText
    }

    protected fun findSet(width: Int, height: Int): TreeSet<Item>? {
        val ratio = computeRatio(width, height)

        // Tries the exact ratio first, then the next larger stored ratio, then the largest stored
        // one; e.g. with keys 133 and 177, both 160 and 200 yield 177, while 100 yields 133.
        return when {
            ratio > 0 -> when {
                items.containsKey(ratio) -> items[ratio]
                else -> {
                    for(entry in items) {
                        if(entry.key > ratio) {
                            return entry.value
                        }
                    }

                    items.lastEntry()?.value
                }
            }
            else -> null
        }
    }

    protected fun computeRatio(width: Int, height: Int): Int {
        return if (width > 0 && height > 0) width * 100 / height else 0
    }

    protected fun getOrCreateSet(width: Int, height: Int): TreeSet<Item>? {
        val ratio = computeRatio(width, height)

        return when {
            ratio > 0 -> when(val set = items[ratio]) {
                null -> {
                    val set = TreeSet<Item>()
                    items[ratio] = set
                    set
                }
                else -> set
            }
            else -> null
        }
    }

    fun getUrlForWidth(width: Int): String? {
        return when {
            // Ignores ratio entirely and searches only the group with the largest ratio key.
            isEmpty -> emptyText
            else -> items.lastEntry()?.value?.run { pickUrl(this, width) }
        }
    }

    fun getUrlForRatio(width: Int, height: Int): String? {
        return when {
            isEmpty -> emptyText
            else -> findSet(width, height)?.run { pickUrl(this, width) }
        }
    }

    protected fun pickUrl(set: TreeSet<Item>?, width: Int): String? {
        return when(set) {
            null -> emptyText
            else -> {
                // Takes the narrowest item that is at least 70% of the requested width, else the
                // widest item; e.g. width 1000 gives window 700, so widths 480, 720, 1280 yield
                // 720.
                val window = width * .7f

                set.firstOrNull { it.width.toFloat() >= window }?.url ?: set.lastOrNull()?.url
            }
        }
    }
}

/** True when there is no image set at all or the set holds no image. */
fun isImagesEmpty(images: Images?): Boolean = images?.isEmpty ?: true
