package ru.pelraro.channel.misc.states

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A state that tells its subscribers of each change. setState skips a value equal to the current
 * one; updateState always sets and notifies, also for the same instance changed in place.
 */
open class ObservableState<T>(initial: T) {
    @Volatile
    private var current: T = initial
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    open fun state(): T = current

    fun isState(state: T) = state() == state

    fun matches(vararg states: T) = state() in states

    open fun setState(state: T) {
        if (current != state) updateState(state)
    }

    open fun updateState(state: T) {
        current = state
        listeners.forEach { it(state) }
    }

    /**
     * The listener hears of every later change, not of the current state.
     */
    fun subscribe(listener: (T) -> Unit) {
        listeners += listener
    }

    fun unsubscribe(listener: (T) -> Unit) {
        listeners -= listener
    }
}
