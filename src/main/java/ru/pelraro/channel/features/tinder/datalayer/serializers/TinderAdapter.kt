/*
 * Gson deserializer that turns a JSON object into TinderItems. deserialize reads the lists_data
 * array, parseItems maps each entry to a TinderItem with its title, poster Images and children,
 * and parseChildren maps each child by its type field. Any entry or child that throws while
 * parsing is skipped rather than failing the whole result. A null or JSON-null input yields null.
 */
package ru.pelraro.channel.features.tinder.datalayer.serializers

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import ru.pelraro.channel.datalayer.serializers.AbstractAdapter
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderChild
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderItem
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderItems
import ru.pelraro.channel.objects.Images
import ru.pelraro.channel.objects.Pixel
import java.lang.reflect.Type

class TinderAdapter : AbstractAdapter<TinderItems>() {

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): TinderItems? {
        return if (json == null || json.isJsonNull) {
            null
        } else {
            val jsonObject = json.asJsonObject

            // A missing or JSON-null lists_data gives an empty TinderItems rather than null.
            val jsonElements = jsonObject?.get("lists_data")

            val tinders = mutableListOf<TinderItem>()


            if (jsonElements != null && !jsonElements.isJsonNull) {

                val jsonArray = jsonElements.asJsonArray

                tinders.addAll(parseItems(jsonArray, typeOfT, context))

            }

            TinderItems(tinders)
        }
    }

    /**
     * An absent list_title becomes a null title, and the Images come from the Gson context reading
     * meta.posters.
     */
    fun parseItems(array: JsonArray?, typeOfT: Type, context: JsonDeserializationContext): List<TinderItem> {
        return when {
            array == null || array.isJsonNull -> {
                emptyList()
            }
            else -> {
                val list = mutableListOf<TinderItem>()
                for (jsonElement in array) {
                    try {
                        val jsonObject = jsonElement?.asJsonObject
                        val title = jsonObject?.get("list_title")?.asString
                        val posters = jsonObject?.getAsJsonObject("meta")?.getAsJsonArray("posters")
                        val images = context.deserialize<Images>(posters, Images::class.java)
                        val children = parseChildren(jsonObject?.getAsJsonArray("items"), context)
                        TinderItem(title, images, children)
                    } catch (e: Exception) {
                        null
                    }?.let {
                        list.add(it)
                    }
                }
                list
            }
        }
    }

    /**
     * Returns an empty list for a null or JSON-null array. Otherwise each element is parsed on its
     * own, so one bad child does not affect its siblings.
     */
    fun parseChildren(array: JsonArray?, context: JsonDeserializationContext): List<TinderChild> {
        return when {
            array == null || array.isJsonNull -> {
                emptyList()
            }
            else -> {
                val list = mutableListOf<TinderChild>()
                for (jsonElement in array) {
                    try {
                        with(jsonElement.asJsonObject) {
                            // A video child takes its id from data.content.id and its Pixel from
                            // data.metadata.pixel, and serie or person take data.id with a default
                            // Pixel. For example, {"type":"person","data":{"id":5}} gives
                            // TinderChild(5, Pixel()). An unknown type yields null, and a missing
                            // field throws, is caught, and the child is skipped.
                            when(get("type").asString) {
                                "video" -> {
                                    TinderChild(
                                        getAsJsonObject("data").getAsJsonObject("content").get("id").asLong,
                                        context.deserialize<Pixel>(getAsJsonObject("data").getAsJsonObject("metadata").getAsJsonObject("pixel"), Pixel::class.java)
                                    )
                                }
                                "serie", "person" -> {
                                    TinderChild(getAsJsonObject("data").get("id").asLong, Pixel())
                                }
                                else -> null
                            }
                        }
                    } catch (e: Exception) {
                        null
                    }?.let {
                        list.add(it)
                    }
                }
                list
            }
        }
    }


}
