/*
 * Holds one search request's text and kind, plus mutable lists of categories, history, suggested
 * queries and videos that callers fill. trimTo shortens history, queries and videos to a given
 * length by dropping entries from the end. Categories are never trimmed.
 */
package ru.pelraro.channel.objects.search

import java.util.UUID

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.filter.PseudoCategory
import ru.pelraro.channel.objects.video.PlaylistItem

open class SearchData(
    val query: String,
    val type: Types
) : AbstractObject() {
    private val queryId = UUID.randomUUID().toString()

    val categories: MutableList<PseudoCategory> = mutableListOf()
    val history: MutableList<Query> = mutableListOf()
    val queries: MutableList<Query> = mutableListOf()
    val videos: MutableList<PlaylistItem> = mutableListOf()

    fun trimTo(size: Int) {
        trimList(history, size)
        trimList(queries, size)
        trimList(videos, size)
    }

    /**
     * size must be zero or more: with a negative size an emptied list still passes the check, and
     * removeAt(-1) then throws.
     */
    protected fun trimList(list: MutableList<*>, size: Int) {
        while (list.size > size) {
            list.removeAt(list.size - 1)
        }
    }

    enum class Types {
        history,
        suggest,
        search,
    }
}
