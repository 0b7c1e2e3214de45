/*
 * Collects Rating entries serialized under items; addRating uses the video's contentId and pixel
 * with the type video.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName
import ru.pelraro.channel.objects.video.PlaylistItem

/**
 *
 *
 * Request body for rating request
 * **/
class RatingRequest : AbstractObject() {
    @SerializedName("items") private val items = mutableListOf<Rating>()

    fun addRating(video: PlaylistItem, value: Int) {
        items.add(Rating(video.contentId, Rating.Types.video.name, video.pixel, value))
    }
}
