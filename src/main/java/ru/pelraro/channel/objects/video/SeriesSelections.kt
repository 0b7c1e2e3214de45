/*
 * Gson model of series list groups. From outside only items and each item's series list of
 * SeasonInfo can be read; total, type, title and videos are private and filled by deserialization
 * only.
 */
package ru.pelraro.channel.objects.video

import com.google.gson.annotations.SerializedName
import ru.pelraro.channel.objects.AbstractObject

class SeriesSelections : AbstractObject() {
    @SerializedName("lists_total")
    private var total: Int = 0

    @SerializedName("lists_data")
    var items: List<Item> = emptyList()

    class Item : AbstractObject() {
        @SerializedName("list_type")
        private var type: Int = 0

        @SerializedName("list_title")
        private var title: String = ""

        @SerializedName("videos")
        private var videos: List<PlaylistItem> = emptyList()

        @SerializedName("series")
        var series: List<SeasonInfo> = emptyList()
    }
}
