/*
 * Shared Gson JsonDeserializer base type for this package's adapters, adding no behavior.
 */
package ru.pelraro.channel.datalayer.serializers

import com.google.gson.JsonDeserializer

abstract class AbstractAdapter<T> : JsonDeserializer<T>
