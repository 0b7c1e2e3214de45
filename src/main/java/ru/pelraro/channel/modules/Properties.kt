package ru.pelraro.channel.modules

import java.util.concurrent.ConcurrentHashMap
import org.koin.core.scope.Scope

/**
 * The assembly's properties. Koin 2.1 keeps String properties only, so every value is also kept
 * here, where the definitions read the others (the sources, the Branch instance) with
 * getProperty<T>(key).
 */
private val assemblyProperties = ConcurrentHashMap<String, Any>()

/**
 * Keeps the properties and gives the String ones, for Koin's own properties.
 */
fun saveProperties(properties: Map<String, Any?>): Map<String, String> {
    properties.forEach { (key, value) -> if (value != null) assemblyProperties[key] = value }
    return properties.filterValues { it is String }.mapValues { it.value as String }
}

@Suppress("UNCHECKED_CAST", "unused")
fun <T> Scope.getProperty(key: String): T =
    assemblyProperties[key] as T ?: throw IllegalStateException("Property $key is not set")
