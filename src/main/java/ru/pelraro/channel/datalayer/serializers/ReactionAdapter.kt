/*
 * Builds a Reaction from its type, count and chunks. Each chunk is deserialized by Gson, and its
 * countByTime array is then overwritten from the chunk's count. The rewrite spreads the count
 * evenly as a cumulative curve over the slots and stores each slot's increment, ignoring the
 * values Gson read into the array.
 */
package ru.pelraro.channel.datalayer.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement

import java.lang.reflect.Type

import ru.pelraro.channel.objects.reactions.Reaction
import ru.pelraro.channel.objects.reactions.ReactionChunk

class ReactionAdapter : AbstractAdapter<Reaction>() {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Reaction {
        val jsonObject = json.asJsonObject

        val reaction = Reaction()
        reaction.type = jsonObject["type"].asString
        reaction.count = jsonObject["count"].asInt
        // Missing or null chunks yield an empty list.
        reaction.chunks = parseChunks(context, jsonObject["chunks"])
        return reaction
    }

    protected fun parseChunks(context: JsonDeserializationContext, jsonChunks: JsonElement?): List<ReactionChunk> {
        val chunks = mutableListOf<ReactionChunk>()
        if (jsonChunks != null && !jsonChunks.isJsonNull) {
            for (jsonChunk in jsonChunks.asJsonArray) {
                val chunk = context.deserialize<ReactionChunk>(jsonChunk, ReactionChunk::class.java)
                // countByTime must be non-empty, or this index is -1 and throws. Example: count 10
                // with 4 slots gives cumulative floors 2, 5, 7, 10. The backward loop turns these
                // into increments 2, 3, 2, 3, which always sum back to count.
                chunk.countByTime[chunk.countByTime.size.minus(1)] = chunk.count

                for (i in chunk.countByTime.size.minus(2) downTo 0) {
                    chunk.countByTime[i] = (chunk.count * (i + 1f) / chunk.countByTime.size).toInt()
                    chunk.countByTime[i + 1] = chunk.countByTime[i + 1] - chunk.countByTime[i]
                }

                chunks.add(chunk)
            }
        }
        return chunks
    }
}
