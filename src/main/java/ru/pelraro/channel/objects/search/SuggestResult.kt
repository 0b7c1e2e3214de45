/*
 * Gson target for a suggestion response whose string lists become typed objects. queries become
 * Query items and text becomes Suggest items, both with isLocal left false. A missing list gives
 * an empty result rather than null.
 */
package ru.pelraro.channel.objects.search

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Person
import ru.pelraro.channel.objects.video.PlaylistItem

open class SuggestResult : AbstractObject() {
    @SerializedName("persons")
    private lateinit var persons: List<Person>

    @SerializedName("queries")
    private var queries: List<String>? = null

    @SerializedName("text")
    private var text: List<String>? = null

    @SerializedName("videos")
    var videos: List<PlaylistItem>? = null
        private set

    fun toQueries(): List<Query> = queries?.map { Query().apply { value = it } }.orEmpty()

    fun toSuggests(): List<Suggest> = text?.map { Suggest().apply { value = it } }.orEmpty()

    /**
     * Equal only to another Suggest with the same value and flag; hashCode stays value-based as in
     * Query.
     */
    class Suggest : Query() {
        override fun equals(other: Any?): Boolean = super.equals(other) && other is Suggest
        override fun hashCode(): Int = super.hashCode()
    }
}
