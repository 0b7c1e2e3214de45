package ru.pelraro.channel.xray.event

import com.google.gson.annotations.SerializedName

/**
 * Message holds JSON text, so it serializes as a quoted string, not an object.
 */
class EventLog(name: String, message: String) {
    @SerializedName("name")
    val name = name

    @SerializedName("message")
    val message = message
}
