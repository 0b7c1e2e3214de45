/*
 * Collects RatingReset entries under items, one per addReset call, each typed video and keyed by
 * the item's contentId.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName
import ru.pelraro.channel.objects.video.PlaylistItem

class ResetRatingRequest : AbstractObject() {
    @SerializedName("items") private val items = mutableListOf<RatingReset>()

    fun addReset(video: PlaylistItem) {
        items.add(RatingReset(video.contentId, Rating.Types.video.name, video.pixel))
    }
}
