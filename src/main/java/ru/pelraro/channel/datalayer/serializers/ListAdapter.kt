/*
 * Deserializes a JSON array into a List by passing each element to the Gson context with the
 * list's element type. typeOfT must therefore be parameterized, as in List<Category>.
 */
package ru.pelraro.channel.datalayer.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ListAdapter : AbstractAdapter<List<*>>() {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<*> {
        val list = mutableListOf<Any>()
        // A JSON null becomes an empty list rather than null.
        if (!json.isJsonNull) {
            val type = (typeOfT as ParameterizedType).actualTypeArguments[0]
            for (el in json.asJsonArray) {
                val objElement = context.deserialize<Any>(el, type)
                list.add(objElement)
            }
        }
        return list
    }
}
