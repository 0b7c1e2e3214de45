/*
 * Gson target for a search response: persons, videos and a Counter of per-kind totals are read
 * from the JSON keys of the same names. Only videos is readable from outside, and it stays null
 * when its key is absent.
 */
package ru.pelraro.channel.objects.search

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Person
import ru.pelraro.channel.objects.video.PlaylistItem

open class SearchResult : AbstractObject() {
    @SerializedName("persons")
    private lateinit var persons: List<Person>

    @SerializedName("videos")
    var videos: List<PlaylistItem>? = null
        private set

    @SerializedName("count")
    private lateinit var count: Counter

    class Counter : AbstractObject() {
        @SerializedName("persons")
        private var persons = 0

        @SerializedName("videos")
        private var videos = 0
    }
}
