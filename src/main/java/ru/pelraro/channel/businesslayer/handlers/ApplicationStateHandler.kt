/*
 * Derives app-wide lifecycle states from activity callbacks by keeping three counters of live
 * activities. The first created activity sets open and the last destroyed sets close. The first
 * started sets foreground and the last stopped sets background. Resume and pause counts drive a
 * separate Boolean LiveData instead of the state.
 */
package ru.pelraro.channel.businesslayer.handlers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import ru.pelraro.channel.businesslayer.ApplicationStates
import ru.pelraro.channel.misc.states.ObservableState

class ApplicationStateHandler(context: Context) : ObservableState<ApplicationStates>(ApplicationStates.initialize) {
    val foregroundLiveData: MutableLiveData<Boolean>
        get() {
            return foregroundState
        }

    protected val foregroundState = MutableLiveData<Boolean>()

    init {
        // postValue delivers on the main thread later, so the constructor can run on any thread;
        // observers see true until the first pause drops the resumed count to zero.
        foregroundState.postValue(true)
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(ActivityStateTracker())
    }

    /**
     * The counters act only on the first entry and the last exit, so moving between activities is
     * quiet: when A opens B, B is started (count 2) before A is stopped (back to 1), so background
     * is never set.
     */
    inner class ActivityStateTracker : ActivityCallbacks {
        private var startedCount = 0
        private var createdCount = 0
        private var resumedCount = 0
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            ++createdCount
            if (createdCount == 1) {
                setState(ApplicationStates.open)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            --createdCount
            if (createdCount == 0) {
                setState(ApplicationStates.close)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            --resumedCount
            if (resumedCount == 0) {
                foregroundState.value = false
            }
        }

        override fun onActivityResumed(activity: Activity) {
            ++resumedCount
            if (resumedCount == 1) {
                foregroundState.value = true
            }
        }

        override fun onActivityStarted(activity: Activity) {
            ++startedCount
            if (startedCount == 1) {
                setState(ApplicationStates.foreground)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            --startedCount
            if (startedCount == 0) {
                setState(ApplicationStates.background)
            }
        }
    }
}
