/*
 * Gson target for a list of stream banners; streams defaults to empty, and lastupdate is kept
 * private.
 */
package ru.pelraro.channel.objects.video

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractObject

class ChannelBannerList : AbstractObject() {
    @SerializedName("lastupdate")
    private var lastupdate = ""

    @SerializedName("streams")
    var streams: List<Channel.Banner> = emptyList()
        private set
}
