/*
 * Holds one reaction type's total count and its per-chunk breakdown, read from JSON.
 */
package ru.pelraro.channel.objects.reactions

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractObject

class Reaction : AbstractObject() {

    /**
     * Reading type or chunks before Gson sets them throws.
     */
    @SerializedName("type")
    lateinit var type: String

    @SerializedName("count")
    var count: Int = 0

    @SerializedName("chunks")
    lateinit var chunks: List<ReactionChunk>
}
