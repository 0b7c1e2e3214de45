/*
 * Publishes one mutable LoadableWrapper through LiveData, reposting the same object after each
 * change so that observers always hold that shared reference. The error, data and state getters
 * read the wrapper directly and reflect changes before any post is delivered.
 */
package ru.pelraro.channel.businesslayer.livedata

import androidx.lifecycle.MutableLiveData
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.LoadableWrapper.States

class LoadableLiveData<T> : MutableLiveData<LoadableWrapper<T>>() {
    val error: Throwable?
        get() = wrapper.error

    val data: T?
        get() = wrapper.value

    val state: States
        get() = wrapper.state

    private val wrapper = LoadableWrapper<T>()

    init {
        postCurrentValue()
    }

    fun postCurrentValue() {
        postValue(wrapper)
    }

    fun postLoading() {
        wrapper.startLoading()
        postCurrentValue()
    }

    fun postData(data: T) {
        wrapper.value = data
        wrapper.reset()
        postCurrentValue()
    }
}
