/*
 * Holds one reaction chunk's index and count from JSON, plus ten zero-filled time slots.
 */
package ru.pelraro.channel.objects.reactions

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractObject

class ReactionChunk : AbstractObject() {

    @SerializedName("chunk")
    private var chunk: Int = 0

    @SerializedName("count")
    var count: Int = 0
        private set

    val countByTime: IntArray = kotlin.IntArray(CHUNKS_COUNT)

    companion object {
        private const val CHUNKS_COUNT = 10
    }

    /**
     * Equality checks only chunk and count and ignores countByTime.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ReactionChunk) {
            this.chunk == other.chunk && this.count == other.count
        } else false
    }

    /**
     * Hashing on chunk alone stays consistent with equals, since equal chunks share that index.
     */
    override fun hashCode(): Int {
        return chunk
    }
}
