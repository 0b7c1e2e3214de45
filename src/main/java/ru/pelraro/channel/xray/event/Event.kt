/*
 * A Gson-serialized event whose fields map to the short JSON keys "t", "i", "rlog" and "v". The
 * value defaults to 1, and the payload and log default to null. Equality and hashing both cover
 * all four fields, so events with the same name, payload, log and value are interchangeable as map
 * keys.
 */
package ru.pelraro.channel.xray.event

import com.google.gson.annotations.SerializedName

class Event(@SerializedName("t") private val name: String,
            @SerializedName("i") private val payload: Map<String, Any>? = null,
            @SerializedName("rlog") private var rlog: EventLog? = null,
            @SerializedName("v") private val value: Int = 1
) {

    override fun toString(): String {
        return "Event(name=$name, payload=$payload, rlog=$rlog, value=$value)"
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // A null payload or rlog contributes 0, consistent with equals treating two nulls as
        // equal.
        result = 31 * result + (payload?.hashCode() ?: 0)
        result = 31 * result + (rlog?.hashCode() ?: 0)
        result = 31 * result + value.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is Event -> name == other.name
                    && payload == other.payload
                    && rlog == other.rlog
                    && value == other.value
            else -> false
        }
    }
}
