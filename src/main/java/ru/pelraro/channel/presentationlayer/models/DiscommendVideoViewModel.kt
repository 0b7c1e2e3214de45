/*
 * Runs a once-per-second countdown on a java.util.Timer, publishing the remaining seconds as
 * zero-padded text and firing finishedEvent when the count reaches zero. restart resets the count
 * through cancelCountdown before scheduling a new timer.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.MutableLiveData
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlin.concurrent.schedule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.pelraro.channel.businesslayer.livedata.SingleEventLiveData

class DiscommendVideoViewModel : AbstractViewModel() {

    private var remainingSeconds = 0
    private var timer: Timer? = null

    val countdownText = MutableLiveData<String>()
    val finishedEvent = SingleEventLiveData<Void>()

    fun restart(seconds: Int) {
        cancelCountdown(seconds)
        if (seconds <= 0) return

        timer = Timer("DiscommendVideoVM").apply {
            // With delay 0 the first tick decrements at once, so restart(3) posts "02", "01", "00"
            // and then, at zero, signals on Main and cancels the timer.
            schedule(delay = 0L, period = oneSecondMillis) {
                remainingSeconds--
                publishTime(remainingSeconds)
                if (remainingSeconds == 0) {
                    CoroutineScope(Dispatchers.Main).launch {
                        finishedEvent.clear()
                    }
                    cancelCountdown(seconds)
                }
            }
        }
    }

    protected fun publishTime(time: Int) {
        // postValue is used because ticks run on the Timer thread; padStart turns 5 into "05" and
        // leaves "12" unchanged.
        countdownText.postValue(time.toString().padStart(length = 2, padChar = '0'))
    }

    fun cancelCountdown(seconds: Int) {
        remainingSeconds = seconds
        timer?.cancel()
    }

    override fun onCleared() {
        timer?.cancel()
        super.onCleared()
    }

    companion object {
        private val oneSecondMillis = TimeUnit.SECONDS.toMillis(1)
    }
}
