package ru.pelraro.channel.misc.states

/**
 * A state that can be read and subscribed to, not set.
 */
interface ReadOnlyState<T> {
    val value: T

    fun subscribe(listener: (T) -> Unit)
}
