package ru.pelraro.channel.misc

object Sets {
    /**
     * A mutable set that keeps insertion order, so listeners are told in the order they came.
     */
    fun <T> newSet(): MutableSet<T> = LinkedHashSet()
}

fun Boolean.toInt() = if (this) 1 else 0
