/*
 * Loads the cached problem list for one source from key-value storage and reports progress through
 * LiveData. load marks the wrapper as loading and posts it. It then reads the cache on a
 * background coroutine and posts again with the result. A call made while loading returns the same
 * LiveData and starts no second read. Each source reads its own storage key.
 */
package ru.pelraro.channel.features.feedback.businesslayer.providers

import androidx.lifecycle.LiveData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.datalayer.preferences.KeyValueStorage
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Problem
import java.lang.reflect.Type

class ProblemsProvider(
        private val storage: KeyValueStorage,
        private val source: Source
) {

    enum class Source {
        VIDEO,
        SUPPORT
    }

    protected val loadable = LoadableWrapper<List<Problem>>()
    protected val liveLoadable = ValueLiveData(loadable)

    protected fun readCachedProblems(): List<Problem>? {

        val key = when(source) {
            Source.VIDEO -> "problems_list_video"
            Source.SUPPORT -> "problems_list_support"
        }

        return storage[key, STORAGE_TYPE]
    }

    fun load(): LiveData<LoadableWrapper<List<Problem>>> {

        if (loadable.isLoading) {
            return liveLoadable
        }

        loadable.clear()
        loadable.startLoading()
        liveLoadable.postValue(loadable)

        @Suppress("DeferredResultUnused")
        GlobalScope.launch {
            loadable.value = readCachedProblems()
            loadable.reset()
            liveLoadable.postValue(loadable)
        }

        return liveLoadable
    }

    companion object {
        /**
         * Gson type token that keeps the List<Problem> element type, which type erasure would lose
         * at runtime.
         */
        private val STORAGE_TYPE: Type = object : TypeToken<List<Problem>>() {}.type
    }
}
