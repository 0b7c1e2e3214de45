/*
 * Read-only KeyValueStorage that finds a raw resource in the app's package by key name and parses
 * it as JSON with Gson. Put and remove always throw IllegalStateException.
 */
package ru.pelraro.channel.datalayer.preferences

import android.content.Context
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import java.io.InputStreamReader
import java.lang.reflect.Type

class ResourceStorage(private val context: Context, private val gson: Gson) : KeyValueStorage {

    override fun <T> get(key: String, tClass: Type): T? {
        val resourceId: Int = getResourceId(context, key)
        // getIdentifier returns 0 when no raw resource has that name, which yields null.
        return if (resourceId != 0) {
            val stream = context.resources.openRawResource(resourceId)
            val inputStreamReader = InputStreamReader(stream)
            // use closes the reader and its stream after parsing, even when Gson throws; parse
            // errors aren't caught.
            inputStreamReader.use { gson.fromJson<T>(JsonReader(it), tClass) }
        } else {
            null
        }
    }

    override fun remove(key: String) {
        throw IllegalStateException("Method is not supported!")
    }

    override fun put(key: String, v: Any?) {
        throw IllegalStateException("Method is not supported!")
    }

    companion object {
        fun getResourceId(context: Context, name: String): Int {
            return context.resources.getIdentifier(name, "raw", context.packageName)
        }
    }
}
