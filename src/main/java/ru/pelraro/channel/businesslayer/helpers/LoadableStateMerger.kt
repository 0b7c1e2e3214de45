/*
 * Folds the load states of several LoadableWrapper sources into one observable state. Each source
 * is added to a MediatorLiveData, which recomputes the merged state on every emission. It
 * therefore updates only while getLoadState() has active observers.
 */
package ru.pelraro.channel.businesslayer.helpers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.LoadableWrapper.States
import ru.pelraro.channel.objects.LoadableWrapper.States.ERROR
import ru.pelraro.channel.objects.LoadableWrapper.States.IDLE
import ru.pelraro.channel.objects.LoadableWrapper.States.LOADING

class LoadableStateMerger constructor(vararg wrappersToMerge: LiveData<out LoadableWrapper<*>>) {
    private val sources: Array<out LiveData<out LoadableWrapper<*>>> = wrappersToMerge
    private val mergedState = MediatorLiveData<States>()

    init {
        sources.forEach { source ->
            mergedState.addSource(source) { wrapper -> getMergedLiveData().value = computeMergedState() }
        }
    }

    /**
     * The result is IDLE only when every source holds an IDLE wrapper, including when there are no
     * sources at all. A source with no value counts as not idle. Otherwise any ERROR wins and
     * everything else is LOADING: IDLE+ERROR gives ERROR, and IDLE+LOADING gives LOADING.
     */
    protected fun computeMergedState(): States {
        val allAreIdle = sources.all { it.value?.state == IDLE }

        if (allAreIdle) return IDLE

        val hasError = sources.any { it.value?.state == ERROR }

        if (hasError) return ERROR

        return LOADING
    }

    protected fun getMergedLiveData() = mergedState

    fun getLoadState() = getMergedLiveData()
}
