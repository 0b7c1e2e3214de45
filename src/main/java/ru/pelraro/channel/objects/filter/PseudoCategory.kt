/*
 * Models a category that Gson reads from JSON: id, name, tag ids and count, all read-only from
 * outside.
 */
package ru.pelraro.channel.objects.filter

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractObject

class PseudoCategory : AbstractObject() {
    @SerializedName("id")
    private var id: Long = 0

    /**
     * Private setters stop outside code from changing values Gson filled in.
     */
    @SerializedName("name")
    var name = ""
        private set

    @SerializedName("tags")
    var tags = listOf<Long>()
        private set

    @SerializedName("count")
    var count = 0
        private set

}
