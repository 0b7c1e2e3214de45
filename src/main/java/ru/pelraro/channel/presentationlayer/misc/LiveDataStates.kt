package ru.pelraro.channel.presentationlayer.misc

import androidx.lifecycle.LiveData
import ru.pelraro.channel.misc.states.ObservableState
import ru.pelraro.channel.misc.states.ProfileState
import ru.pelraro.channel.misc.states.ReadOnlyState

/**
 * Follows a state while observed: on activation it takes the current value, then every change;
 * on deactivation it stops listening, so an unobserved view model holds no listener.
 */
private class StateLiveData<T>(
        private val current: () -> T,
        private val subscribe: ((T) -> Unit) -> Unit,
        private val unsubscribe: ((T) -> Unit) -> Unit
) : LiveData<T>() {
    private val listener: (T) -> Unit = { postValue(it) }

    override fun onActive() {
        value = current()
        subscribe(listener)
    }

    override fun onInactive() {
        unsubscribe(listener)
    }
}

fun <T> ObservableState<T>.toLiveData(): LiveData<T> =
        StateLiveData({ state() }, { subscribe(it) }, { unsubscribe(it) })

/**
 * ReadOnlyState has no unsubscribe: the listener stays, and only forwards while observed.
 */
fun <T> ReadOnlyState<T>.toLiveData(): LiveData<T> {
    val source = this
    return object : LiveData<T>() {
        init {
            source.subscribe { if (hasActiveObservers()) postValue(it) }
        }

        override fun onActive() {
            value = source.value
        }
    }
}

/** A ProfileState is both: it is read as the ObservableState it is. */
fun <T> ProfileState<T>.toLiveData(): LiveData<T> = (this as ObservableState<T>).toLiveData()

@JvmName("observableToLiveData")
fun <T> toLiveData(state: ObservableState<T>): LiveData<T> = state.toLiveData()

@JvmName("readOnlyToLiveData")
fun <T> toLiveData(state: ReadOnlyState<T>): LiveData<T> = state.toLiveData()
