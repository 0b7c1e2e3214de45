/*
 * Builds an Images container from a JSON array by handing each element to the Gson context as an
 * Images.Item. Null input yields an empty Images, not null.
 */
package ru.pelraro.channel.datalayer.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement

import java.lang.reflect.Type

import ru.pelraro.channel.objects.Images

class ImagesAdapter : AbstractAdapter<Images>() {

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Images {
        val result = Images()
        if (json != null && !json.isJsonNull) {
            // Input that is not an array makes asJsonArray throw IllegalStateException.
            for (el in json.asJsonArray) {
                val image = context.deserialize<Images.Item>(el, Images.Item::class.java)
                result.addItem(image)
            }
        }

        return result
    }
}
