/*
 * Tracks a value together with a load state, an error and an enabled flag. The state changes only
 * through startLoading, reset, clear and the error setter.
 */
package ru.pelraro.channel.objects

class LoadableWrapper<T>(state: States = States.NONE) {

    enum class States {
        NONE,
        IDLE,
        LOADING,
        ERROR
    }

    companion object {
        fun isIdleOrError(state: States): Boolean {
            return state == States.IDLE || state == States.ERROR
        }
    }

    var state = state
        private set

    var value : T? = null
        set(value) {
            field = value
        }

    // Setting an error also moves the wrapper into the error state
    var error: Throwable? = null
        set(value) {
            field = value
            state = States.ERROR
        }

    var isEnabled = true
        set(value) {
            field = value
        }

    /**
     * Only NONE and IDLE count as ready, and only while enabled.
     */
    fun isReady(): Boolean = when {
        isEnabled -> when(state) {
            States.LOADING, States.ERROR -> false
            else -> true
        }
        else -> false
    }

    val isLoading
        get() = state == States.LOADING

    /**
     * Clearing error must come first: its setter forces ERROR, so the state assignment has to
     * follow or the wrapper would stay in ERROR.
     */
    fun startLoading() {
        error = null
        state = States.LOADING
    }

    fun reset() {
        error = null
        state = States.IDLE
    }

    fun clear() {
        error = null
        value = null
        isEnabled = true
        state = States.NONE
    }
}
