/*
 * Named log attachment whose message holds JSON text; two instances are equal when both name and
 * message match.
 */
package ru.pelraro.channel.xray.event

import com.google.gson.annotations.SerializedName

class EventLog(name: String, message: String) {
    @SerializedName("name")
    val name = name

    @SerializedName("message")
    val message = message

    override fun toString(): String {
        return "EventLog(name=$name, message=$message)"
    }

    /**
     * Combines both fields with the 31 multiplier so equal logs share a hash, as equals requires.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is EventLog -> name == other.name && message == other.message
            else -> false
        }
    }
}
