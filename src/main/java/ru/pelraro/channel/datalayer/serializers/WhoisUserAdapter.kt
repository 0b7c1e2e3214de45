/*
 * Reads the boolean user.hot flag from a JSON object into a HotFlag. Null input gives null, and a
 * missing user object or hot field gives HotFlag(false).
 */
package ru.pelraro.channel.datalayer.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement

import java.lang.reflect.Type

import ru.pelraro.channel.objects.authorization.HotFlag

class WhoisUserAdapter : AbstractAdapter<HotFlag>() {

    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): HotFlag? {
        return if (json == null || json.isJsonNull) {
            null
        } else {
            val user = json.asJsonObject.getAsJsonObject("user")
            val hot = user?.get("hot")?.asBoolean ?: false
            HotFlag(hot)
        }
    }
}
