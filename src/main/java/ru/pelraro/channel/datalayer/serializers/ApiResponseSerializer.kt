/*
 * Turns a JSON envelope with status and body fields into an ApiResponse, or throws when the status
 * is outside 200..299. A 403 raises AuthorizationException and any other failure raises
 * ApiException, each with the body text as its message. On success, the body goes through the Gson
 * context as the first type argument of the requested ApiResponse type, so typeOfT must be
 * parameterized; a raw ApiResponse type fails the ParameterizedType cast.
 */
package ru.pelraro.channel.datalayer.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import ru.pelraro.channel.datalayer.exceptions.ApiException
import ru.pelraro.channel.datalayer.exceptions.AuthorizationException
import ru.pelraro.channel.objects.ApiResponse

class ApiResponseSerializer : AbstractAdapter<ApiResponse<*>?>() {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ApiResponse<*> {
        val jsonObject = json.asJsonObject

        resolveObject(jsonObject, typeOfT, context)?.let {
            return it
        }

        val statusElement = jsonObject.get(STATUS)
        val status = statusElement.asInt
        // range include 200
        if (status !in 200..299) {
            if (status == 403) {
                throw AuthorizationException(status, jsonObject.get(BODY).asSafeString())
            }
            throw ApiException(status, jsonObject.get(BODY).asString)
        }

        val response = ApiResponse<Any>()
        response.setStatus(status)
        response.setBody(
            context.deserialize<Any>(jsonObject.get(BODY), (typeOfT as ParameterizedType).actualTypeArguments[0]))
        return response
    }

    protected fun resolveObject(jsonObject: JsonObject, typeOfT: Type, context: JsonDeserializationContext): ApiResponse<*>? {
        val type = (typeOfT as ParameterizedType).actualTypeArguments[0]
        return null
    }

    /**
     * Returns null when the element cannot be read as a string, for example a JSON object body,
     * instead of letting the exception escape.
     */
    protected fun JsonElement.asSafeString(): String? {
        return try {
            asString
        } catch (e: Throwable) {
            null
        }
    }

    companion object {
        const val STATUS = "status"
        const val BODY = "body"
    }
}
