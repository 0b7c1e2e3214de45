/*
 * Converts arbitrary JSON into a loosely typed Pixel tree by recursive descent in
 * deserializeValue, and primitiveValue normalizes the leaf values. deserialize casts the top-level
 * result to Pixel, so only a JSON object or null is accepted there. A top-level array or primitive
 * produces a List or a scalar, and the cast then fails with ClassCastException.
 */
package ru.pelraro.channel.datalayer.serializers

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import java.lang.reflect.Type

import ru.pelraro.channel.objects.Pixel

class PixelAdapter : AbstractAdapter<Pixel>() {

    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): Pixel? {
        return deserializeValue(json, context) as Pixel?
    }

    /**
     * Arrays become lists, objects become Pixel maps and primitives go through primitiveValue, at
     * any depth. A JSON null inside becomes a null value.
     */
    protected fun deserializeValue(json: JsonElement?, context: JsonDeserializationContext?): Any? {
        return when (json) {
            null, is JsonNull -> null
            is JsonArray -> {
                val list = mutableListOf<Any?>()
                for (el in json.asJsonArray) {
                    list.add(deserializeValue(el, context))
                }
                list
            }
            is JsonObject -> {
                // Nested objects are built as Pixel instances too, so a value read from any level
                // can itself be a Pixel.
                val map = Pixel()
                val entrySet = json.asJsonObject.entrySet()
                for (entry in entrySet) {

                    val key = entry.key
                    val value = deserializeValue(entry.value, context)
                    map[key] = value
                }
                map
            }
            is JsonPrimitive -> primitiveValue(json)
            else -> throw IllegalArgumentException(ERROR_LOG)
        }
    }

    /**
     * Only Boolean, String, Long or Double come out of this method; any other primitive kind
     * throws with ERROR_LOG.
     */
    protected fun primitiveValue(value: JsonPrimitive): Any {
        val primitive = value.asJsonPrimitive
        return when {
            primitive.isBoolean -> primitive.asBoolean
            primitive.isString -> primitive.asString
            primitive.isNumber -> {
                // Example: 3.0 equals 3 after the round trip and becomes 3L, while 2.5 differs
                // from 2 and stays 2.5. A whole value beyond the Long range, such as 1e20, is
                // clamped by toLong, fails the comparison and stays a Double.
                val q = primitive.asNumber
                // whole numbers become Long, everything else Double
                if (q.toDouble().compareTo(q.toLong().toDouble()) == 0) q.toLong() else q.toDouble()
            }
            else -> throw IllegalArgumentException(ERROR_LOG)
        }
    }

    companion object {
        /**
         * The same message is used for an unsupported element and for an unsupported primitive.
         */
        private const val ERROR_LOG = "Can't deserialize Pixel object"
    }
}
