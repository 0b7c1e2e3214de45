/*
 * Gson-mapped chat message with an optional reply message and an owner of the nested User type.
 * Every field but id is private, so outside code sees only the id and the ordering by time.
 */
package ru.pelraro.channel.objects.chat

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractIdObject
import ru.pelraro.channel.objects.Marker

class ChatItem : AbstractIdObject(), Comparable<ChatItem>, Marker {

    @SerializedName("id")
    override var id = 0L

    @SerializedName("message")
    private var message: String? = null

    @SerializedName("reply")
    private var reply: ChatItem? = null

    @SerializedName("time")
    private var time: Long = 0L

    @SerializedName("owner")
    private var user: User? = null

    class User : AbstractIdObject() {

        @SerializedName("id")
        override var id = 0L

        @SerializedName("name")
        private var name: String? = null

        @SerializedName("image")
        private var image: String? = null
    }

    /**
     * Only time is compared, so two messages both at time 100 compare as 0 whatever their ids or
     * text.
     */
    override fun compareTo(other: ChatItem): Int {
        return when {
            this.time < other.time -> -1
            this.time > other.time -> 1
            else -> 0
        }
    }
}
