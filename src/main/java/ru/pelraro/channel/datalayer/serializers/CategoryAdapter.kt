/*
 * Builds a Category from six fields of a JSON object and passes them in order to Category.create.
 * A JSON null, or no element at all, yields null instead of a Category.
 */
package ru.pelraro.channel.datalayer.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement

import java.lang.reflect.Type

import ru.pelraro.channel.objects.Category

class CategoryAdapter : AbstractAdapter<Category>() {

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Category? {

        if (json == null || json.isJsonNull) {
            return null
        }

        val jsonObject = json.asJsonObject

        // Every field is required: a missing key makes the lookup return null, and the following
        // asLong or asString then throws and aborts the whole deserialization.
        val id = jsonObject["id"].asLong
        val name = jsonObject["name"].asString
        val mixName = jsonObject["title"].asString
        val hexPrimaryColor = jsonObject["color"].asString
        val hexSecondaryColor = jsonObject["color2"].asString
        val relatedType = jsonObject["related_type"].asString

        return Category.create(
            id,
            name,
            mixName,
            hexPrimaryColor,
            hexSecondaryColor,
            relatedType
        )
    }
}
