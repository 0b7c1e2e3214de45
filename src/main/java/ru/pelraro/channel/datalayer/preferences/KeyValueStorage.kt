package ru.pelraro.channel.datalayer.preferences

import java.lang.reflect.Type

/**
 * Common contract for key-addressed stores read back by reflective Type.
 */
interface KeyValueStorage {
    operator fun <T> get(key: String, tClass: Type): T?

    fun put(key: String, v: Any?)

    fun remove(key: String)
}
