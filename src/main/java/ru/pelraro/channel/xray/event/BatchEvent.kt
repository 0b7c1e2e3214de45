/*
 * Serialized form of one stored event. The timestamp is taken when the event is built in addEvent,
 * and value defaults to 0 and is still serialized even though it is private.
 */
package ru.pelraro.channel.xray.event

import com.google.gson.annotations.SerializedName

class BatchEvent(
    name: String, payload: Map<String, Any>?, rlog: EventLog?, value: Int = 0
) {
    @SerializedName("ts")
    val timestamp = System.currentTimeMillis()

    @SerializedName("event_name")
    val name = name

    @SerializedName("value")
    private val value = value

    @SerializedName("payload")
    val payload = payload

    @SerializedName("rlog")
    val rlog = rlog
}
