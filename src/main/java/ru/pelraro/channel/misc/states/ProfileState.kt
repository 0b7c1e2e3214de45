package ru.pelraro.channel.misc.states

/**
 * An ObservableState read as a value: setValue and update set it, addListener subscribes.
 */
class ProfileState<T>(initial: T) : ObservableState<T>(initial), ReadOnlyState<T> {
    override val value: T
        get() = state()

    fun setValue(value: T) = setState(value)

    fun update(value: T) = updateState(value)

    fun addListener(listener: (T) -> Unit) = subscribe(listener)
}
