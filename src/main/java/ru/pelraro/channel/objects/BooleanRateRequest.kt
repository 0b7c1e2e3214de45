/*
 * Collects rated videos and TV channels as id, type and pixel entries, serialized by Gson under
 * the items key.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName
import ru.pelraro.channel.objects.video.PlaylistItem

class BooleanRateRequest : AbstractObject() {

    @SerializedName("items")
    private val items: MutableList<BooleanValue> = mutableListOf()

    fun addVideo(video: PlaylistItem) {
        items += BooleanValue(video.contentId, BooleanValue.Types.video.name, video.pixel)
    }

    fun addChannel(efirChannel: EfirChannel) {
        // Channels get a freshly constructed Pixel, and their id is converted with toLong.
        items += BooleanValue(efirChannel.id.toLong(), BooleanValue.Types.tvchannel.name, Pixel())
    }
}
