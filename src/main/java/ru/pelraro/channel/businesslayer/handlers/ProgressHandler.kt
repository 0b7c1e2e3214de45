/*
 * Keeps one Progress state of value and maximum, fed by the duration and by server time minus play
 * latency; -1 in both marks no valid position.
 */
package ru.pelraro.channel.businesslayer.handlers

import ru.pelraro.channel.misc.states.ObservableState
import ru.pelraro.channel.objects.video.Progress

/**
 * Класс с единым хранилищем актуального состояния прогресса
 */
class ProgressHandler : ObservableState<Progress>(Progress()) {
    private var duration: Long = -1

    /**
     * A value below 0 keeps the state reset, otherwise the value stays and the maximum becomes the
     * new duration.
     */
    fun setDuration(duration: Long) {
        this.duration = duration
        when {
            state().getValue() < 0 -> {
                reset()
            }
            else -> {
                setProgress(state().getValue(), duration)
            }
        }
    }

    /**
     * Example: serverTime 5000 and playLatency 1200 give 3800; duration 4000 stores it, while 3000
     * or an unset -1 misses the range and resets.
     */
    fun updateProgress(playLatency: Long, serverTime: Long) {
        val actualDate = serverTime - playLatency
        when {
            actualDate in 0..duration -> {
                setProgress(actualDate, duration)
            }
            else -> {
                reset()
            }
        }
    }

    protected fun reset() = setProgress(-1, -1)
    protected fun setProgress(value: Long, maximum: Long) {
        val progress = state()
        // An unchanged pair returns early, so observers get no repeated update.
        if (progress.getValue() == value && progress.getMaximum() == maximum) return
        progress.update(value, maximum)
        updateState(progress)
    }
}
