/*
 * Base LiveData that loads on demand and publishes one shared LoadableWrapper. Subclasses must
 * override shouldLoadOnActive and load, whose defaults throw, and report results through setData
 * or setError. Becoming active triggers refresh when shouldLoadOnActive allows it.
 */
package ru.pelraro.channel.businesslayer.livedata

import androidx.lifecycle.MutableLiveData
import ru.pelraro.channel.objects.LoadableWrapper

open class RefreshableLoadableLiveData<T> : MutableLiveData<LoadableWrapper<T>>() {
    private val wrapper = LoadableWrapper<T>()

    init {
        postValue(wrapper)
    }

    protected open fun shouldLoadOnActive(): Boolean = throw NullPointerException()

    protected open fun load(): Unit = throw NullPointerException()

    protected fun setData(data: T) {
        wrapper.value = data
        wrapper.reset()
        postValue(wrapper)
    }

    /**
     * Unlike setData, this does not call reset and leaves the previous value in the wrapper.
     */
    protected fun setError(e: Throwable) {
        wrapper.error = e
        postValue(wrapper)
    }

    protected fun setLoading() {
        wrapper.startLoading()
        postValue(wrapper)
    }

    fun refresh() {
        if (wrapper.isLoading) return
        // Loading is marked before load runs, so any refresh arriving during the load returns
        // early.
        setLoading()
        load()
    }

    override fun onActive() {
        super.onActive()

        if(shouldLoadOnActive()) refresh()
    }
}
