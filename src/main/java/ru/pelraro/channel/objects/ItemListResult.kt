/*
 * Deserialized result holding playlist items under "videos" and a separate "tvchannels" list;
 * items exposes the videos, or an empty list when they are absent.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName
import ru.pelraro.channel.objects.video.PlaylistItem

/**
 *
 *
 * Class for result which contains list of items
 * **/
class ItemListResult : AbstractObject() {

    @SerializedName("videos") private var videos: List<PlaylistItem>? = null
    @SerializedName("tvchannels") private var tvchannels: List<Any>? = null

    val items: List<PlaylistItem>
        get() {
            return videos ?: emptyList()
        }
}
