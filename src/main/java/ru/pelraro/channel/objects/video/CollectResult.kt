/*
 * Result carrying an id and its reactions. Two results are equal when their ids match; comparison
 * with any other type falls back to AbstractObject.equals.
 */
package ru.pelraro.channel.objects.video

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.reactions.Reaction

open class CollectResult : AbstractObject() {
    @SerializedName("id")
    var id = 0L
        private set

    @SerializedName("reactions")
    var reactions: List<Reaction> = mutableListOf()
        private set

    override fun equals(other: Any?) = if (other is CollectResult) this.id == other.id else super.equals(other)

    override fun hashCode(): Int = id.hashCode()
}
