/*
 * Memoizes created values by a derived key. getOrCreate maps the id through keyOf and returns the
 * stored value if there is one; otherwise it calls create once and stores the result under that
 * key.
 */
package ru.pelraro.channel.businesslayer.providers

import org.koin.core.KoinComponent

abstract class KeyedCache<K, P : Any> : KoinComponent {
    private val cache = mutableMapOf<Any, P>()

    fun clear() = cache.clear()

    protected abstract fun keyOf(id: K): Any
    protected abstract fun create(id: K): P

    protected open fun get(index: Any) = cache[index]
    protected open fun put(index: Any, data: P) {
        cache[index] = data
    }

    fun getOrCreate(id: K): P {
        return keyOf(id).let { key ->
            get(key) ?: create(id).also {
                put(key, it)
            }
        }
    }
}
