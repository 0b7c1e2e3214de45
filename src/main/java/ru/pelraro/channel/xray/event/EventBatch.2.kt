package ru.pelraro.channel.xray.event

import com.google.gson.annotations.SerializedName

/**
 * JSON keys come from SerializedName, so renaming these properties does not change the wire
 * format.
 */
class EventBatch(@SerializedName("p") private val project: String,
                 @SerializedName("params") val events: MutableList<Event>
) {
    val isEmpty: Boolean
        get() = this.events.isEmpty()
}
