/*
 * Describes a series parsed by Gson, made of its seasons, their episodes and a meta block;
 * getEpisodes flattens the seasons into one list in season order.
 */
package ru.pelraro.channel.objects.video

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractObject

class SeasonInfo: ContentItem() {

    @SerializedName("id")
    var id = 0L

    @SerializedName("name")
    var name = ""

    @SerializedName("description")
    var description = ""

    @SerializedName("seasons")
    var seasons: List<Season>? = null

    @SerializedName("meta")
    var meta: Meta? = null

    /**
     * Only a missing category is filled in. If the meta block is null, nothing changes, because
     * both the check and the assignment go through meta?.
     */
    fun applyFallbackCategory(fallbackCategory: String) {
        if (meta?.category == null) meta?.category = fallbackCategory
    }

    /**
     * A fresh list is built on each call, and seasons whose episode list is null are skipped.
     */
    fun getEpisodes(): List<Episode> {
        return mutableListOf<Episode>()
            .apply {
                seasons?.forEach { season ->
                    season.episodes?.apply {
                        addAll(this)
                    }
                }
            }
    }

    class Season : AbstractObject() {
        @SerializedName("number")
        var number: Int = 0

        @SerializedName("episodes")
        var episodes: List<Episode>? = null

        /**
         * Two seasons match on their number and the id of their first episode. hashCode uses only
         * the number, which equal seasons always share.
         */
        override fun equals(other: Any?) = other is Season && other.number == this.number &&
                other.episodes?.firstOrNull()?.id == this.episodes?.firstOrNull()?.id

        override fun hashCode() = number.hashCode()
    }

    class Episode : AbstractObject() {
        @SerializedName("episode")
        var episode: Int = 0

        @SerializedName("video_id")
        var id: Long = 0

        override fun equals(other: Any?) = other is Episode && other.id == this.id

        override fun hashCode() = id.hashCode()
    }

    class Meta : AbstractObject() {
        @SerializedName("category")
        var category: String? = null

        @SerializedName("logo")
        var logo: String? = null
    }
}
