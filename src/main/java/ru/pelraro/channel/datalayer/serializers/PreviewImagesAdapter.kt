/*
 * Reads a JSON array of preview entries into PreviewImages, where each entry carries height, width
 * and a links object with jpeg and webp URLs. deserialize walks the array, parseItem turns each
 * entry into an Images.Item, and entries without links are left out. Null input yields an empty
 * PreviewImages.
 */
package ru.pelraro.channel.datalayer.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import ru.pelraro.channel.objects.Images
import ru.pelraro.channel.objects.PreviewImages

class PreviewImagesAdapter : AbstractAdapter<PreviewImages>() {

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): PreviewImages {

        val images = PreviewImages()

        if (json != null && !json.isJsonNull) {
            for (jsonItem in json.asJsonArray) {

                val jsonObjectItem = jsonItem.asJsonObject

                // A missing links key gives null here, which makes parseItem drop the entry; a
                // links value that is not an object throws instead.
                val jsonObjectLinks = jsonObjectItem["links"]?.asJsonObject
                val mediaItem = parseItem(jsonObjectItem, jsonObjectLinks)
                mediaItem?.let {
                    images.addItem(mediaItem)
                }
            }
        }

        return images
    }

    /**
     * Maps a missing or JSON-null link to an empty string, so one absent format does not drop the
     * entry.
     */
    protected fun JsonElement?.asStringOrEmpty(): String {
        if (this == null || this.isJsonNull) {
            return ""
        }
        return this.asString
    }

    protected fun parseItem(jsonItem: JsonObject, links: JsonObject?): Images.Item? {
        if (links == null) {
            return null
        }
        val mediaItem = Images.Item()

        // height and width are required: a missing one throws and aborts the whole array, not just
        // this entry.
        mediaItem.height = jsonItem["height"].asInt
        mediaItem.width = jsonItem["width"].asInt
        mediaItem.url = links["jpeg"].asStringOrEmpty()
        mediaItem.webpUrl = links["webp"].asStringOrEmpty()

        return mediaItem
    }
}
