package ru.pelraro.channel.xray.event

import com.google.gson.annotations.SerializedName

class EventLog(@SerializedName("name") private val name: String,
               @SerializedName("message") private val message: String
) {

    override fun toString(): String {
        return "EventLog(name=$name, message=$message)"
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    /**
     * Value equality on name and message, kept in step with hashCode. This lets Event.equals
     * compare rlog by content.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is EventLog -> name == other.name && message == other.message
            else -> false
        }
    }
}
