/*
 * Parses a selections payload into Selections: lists_total becomes total, and each lists_data
 * entry becomes a Selections.Item with type, title, display configuration, content and meta.
 * parseLists and parseContentItems catch failures per element, so a malformed list or content item
 * is dropped while its siblings survive. Content items are chosen by their type field: video data
 * becomes a PlaylistItem, serie data a SeasonInfo, and any other type is ignored. Meta,
 * PlaylistItem and SeasonInfo are delegated to the Gson context, so adapters registered for those
 * types apply.
 */
package ru.pelraro.channel.datalayer.serializers

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import ru.pelraro.channel.objects.video.ContentItem
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.objects.video.Selections

class SelectionsAdapter : AbstractAdapter<Selections?>() {

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Selections? {

        // A null payload gives null, while an empty object gives a Selections with total 0 and no
        // items.
        if (json == null || json.isJsonNull) {
            return null
        }

        val jsonObject = json.asJsonObject
        // A missing or null lists_total defaults to 0, and it is never checked against the number
        // of lists actually parsed.
        val lists_total: Int = jsonObject.get("lists_total")?.let {
            if (it.isJsonNull) {
                0
            } else {
                it.asInt
            }
        } ?: 0

        val result: MutableList<Selections.Item> =
            kotlin.collections.mutableListOf()

        // A lists_data value that is not an array throws here, outside the per-list recovery, and
        // fails the whole deserialization.
        jsonObject?.get("lists_data")?.let {
            if (!it.isJsonNull) {
                result.addAll(parseLists(it.asJsonArray, context))
            }
        }

        return Selections().also {
            it.total = lists_total
            it.items = result
        }
    }

    protected fun parseLists(jsonArray: JsonArray?, deserializationContext: JsonDeserializationContext): List<Selections.Item> {
        // A null array gives an empty list.
        return jsonArray?.let { lists ->
            if (lists.isJsonNull) {
                return emptyList()
            } else {
                val result = kotlin.collections.mutableListOf<Selections.Item>()

                for (value in lists) {
                    var item: Selections.Item? = null
                    // Missing keys fall back to 0, empty strings and an empty content list. A
                    // wrong shape, such as a non-object entry or a null or non-array items value,
                    // throws and drops only this list.
                    try {
                        val elem: JsonObject? = value?.asJsonObject
                        val type: Int = elem?.get("list_type")?.asInt ?: 0
                        val title: String = elem?.get("list_title")?.asString ?: ""
                        val displayConfiguration: String =
                            elem?.get("display_configuration")?.asString ?: ""
                        val items: List<ContentItem> =
                            parseContentItems(elem?.get("items")?.asJsonArray, deserializationContext)
                        val meta: Selections.Meta? =
                            parseMeta(elem?.get("meta"), deserializationContext)

                        val selection = Selections.Item()
                        selection.type = type
                        selection.title = title
                        selection.displayConfiguration = displayConfiguration
                        selection.content = items
                        selection.meta = meta
                        item = selection
                    } catch (exception: Exception) {
                        // a malformed list is skipped
                    }
                    item?.let { result.add(it) }
                }
                result

            }
        } ?: return kotlin.collections.emptyList<Selections.Item>()
    }

    protected fun parseMeta(json: JsonElement?, deserializationContext: JsonDeserializationContext): Selections.Meta? {
        return deserializationContext.deserialize(json, Selections.Meta::class.java)
    }

    /**
     * Example: items with types video, serie and clip yield a PlaylistItem and then a SeasonInfo,
     * while the clip entry maps to null and is not added. A null array gives an empty list.
     */
    protected fun parseContentItems(jsonArray: JsonArray?, deserializationContext: JsonDeserializationContext): List<ContentItem> {
        return jsonArray?.let { contents ->
            if (contents.isJsonNull) {
                return emptyList()
            } else {
                val result = kotlin.collections.mutableListOf<ContentItem>()

                for (content in contents) {
                    var item: ContentItem? = null
                    try {
                        // A null or non-object element throws from asJsonObject, is caught, and is
                        // skipped.
                        val contentObj: JsonObject? = content.asJsonObject
                        val type: String? = contentObj?.get("type")?.asString
                        item = when (type) {
                            "video" -> parsePlaylistItem(contentObj?.get("data"), deserializationContext)
                            "serie" -> parseSeasonInfo(contentObj?.get("data"), deserializationContext)
                            else -> null
                        }
                    } catch (exception: Exception) {
                        // a malformed item is skipped
                    }
                    // Entries for which the context returned null, such as one with no data, are
                    // skipped as well.
                    item?.let { result.add(it) }
                }
                result
            }
        } ?: kotlin.collections.emptyList<ContentItem>()
    }

    protected fun parsePlaylistItem(json: JsonElement?, deserializationContext: JsonDeserializationContext): PlaylistItem? {
        return deserializationContext.deserialize(json, PlaylistItem::class.java)
    }

    protected fun parseSeasonInfo(json: JsonElement?, deserializationContext: JsonDeserializationContext): SeasonInfo? {
        return deserializationContext.deserialize(json, SeasonInfo::class.java)
    }
}
