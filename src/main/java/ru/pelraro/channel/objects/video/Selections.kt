/*
 * Gson-mapped model of a page of video lists. Each list entry carries a numeric type, a title, its
 * videos as ContentItem values, and optional Meta holding a Header (with its own action button)
 * plus posters. A raw display configuration string on each entry is turned into the
 * DisplayConfiguration enum by resolveDisplayConfiguration.
 */
package ru.pelraro.channel.objects.video

import com.google.gson.annotations.SerializedName
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Images

class Selections : AbstractObject() {
    /**
     * Count as sent in the payload; nothing here checks it against items.size.
     */
    @SerializedName("lists_total")
    var total: Int = 0

    @SerializedName("lists_data")
    var items: List<Item> = emptyList()

    enum class DisplayConfiguration { DEFAULT, HORIZONTAL }

    class Item : AbstractObject() {
        @SerializedName("meta")
        var meta: Meta? = null

        @SerializedName("list_type")
        var type: Int = 0

        @SerializedName("list_title")
        var title: String = ""

        @SerializedName("display_configuration")
        var displayConfiguration: String = ""

        @SerializedName("videos")
        var content: List<ContentItem> = emptyList()

        /**
         * Only the exact lowercase "horizontal" gives HORIZONTAL; the empty default, "Horizontal"
         * or any unknown value falls back to DEFAULT.
         */
        fun resolveDisplayConfiguration(): DisplayConfiguration = when(displayConfiguration) {
            "horizontal" -> DisplayConfiguration.HORIZONTAL
            else -> DisplayConfiguration.DEFAULT
        }
    }

    class Meta : AbstractObject() {
        @SerializedName("header")
        var header: Header? = null

        @SerializedName("position")
        private var position: Int? = null

        @SerializedName("posters")
        var posters: Images? = null
    }

    class Header : AbstractObject() {
        @SerializedName("action_button")
        var actionButton: ActionButton? = null

        @SerializedName("type")
        var type: String? = null

        @SerializedName("title")
        var title: String = ""

        @SerializedName("description")
        var description: String = ""
    }

    class ActionButton : AbstractObject() {
        @SerializedName("title")
        var title: String = ""

        @SerializedName("link")
        var link: String = ""
    }
}
