/*
 * JSON envelope sent on each tick; its timestamp marks the drain, while each event keeps its own
 * creation time.
 */
package ru.pelraro.channel.xray.event

import com.google.gson.annotations.SerializedName

class EventBatch(proj: String, events: List<BatchEvent>) {
    @SerializedName("ts")
    val timestamp = System.currentTimeMillis()

    @SerializedName("project")
    private val project = proj

    @SerializedName("events")
    val events = events

    fun isEmpty() = events.isEmpty()
}
