/*
 * Describes a category with id, name, title, two colors and a related type, read by Gson or built
 * by the factory; the string factory parses both colors and hands off to the Int one.
 */
package ru.pelraro.channel.objects

import android.graphics.Color
import com.google.gson.annotations.SerializedName

class Category : AbstractObject() {
    companion object Factory {
        /**
         * Color.parseColor throws IllegalArgumentException for an unrecognized color string,
         * including an empty one.
         */
        fun create(id: Long, name: String, title: String, color: String, color2: String, relatedType: String) =
                create(id, name, title, Color.parseColor(color), Color.parseColor(color2), relatedType)

        fun create(id: Long, name: String, title: String, color: Int, color2: Int, relatedType: String) =
                Category().let {
                    it.id = id
                    it.name = name
                    it.title = title
                    it.color = color
                    it.color2 = color2
                    it.relatedType = relatedType
                    it
                }
    }

    @SerializedName("id")
    var id: Long = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("title")
    var title: String = "title"

    @SerializedName("color")
    var color: Int = Color.BLACK

    @SerializedName("color2")
    var color2: Int = Color.BLACK

    @SerializedName("related_type")
    var relatedType: String = ""

    /**
     * Only id counts, so categories sharing an id match even with different titles.
     */
    override fun equals(other: Any?): Boolean = other is Category && other.id == id

    override fun hashCode() = id.hashCode()

}
