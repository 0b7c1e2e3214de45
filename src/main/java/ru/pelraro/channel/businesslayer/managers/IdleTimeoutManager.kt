/*
 * Measures how long each on period lasts and notifies listeners when it reaches a timeout.
 * setActive(true) stamps the start time, and the next setActive(false) stamps the end. If the
 * whole minutes between them reach the companion-wide timeoutMinutes, each registered listener's
 * onIdle is called.
 */
package ru.pelraro.channel.businesslayer.managers

import android.os.SystemClock
import java.util.Collections
import java.util.WeakHashMap

class IdleTimeoutManager : BaseManager() {
    private var active = false
    private var wasActive = false
    private var activeSince = 0L
    private var inactiveSince = 0L

    // Minutes between the last activation and the following deactivation
    protected val isTimedOut: Boolean
        get() = (inactiveSince - activeSince) / (1000 * 60) >= timeoutMinutes

    /**
     * The set is weakly keyed, so a listener that nothing else keeps alive can vanish without
     * being removed.
     */
    private val listeners: MutableSet<IdleListener> = Collections.newSetFromMap(WeakHashMap<IdleListener, Boolean>())

    fun addListener(listener: IdleListener) {
        listeners.add(listener)
    }

    /**
     * The name the player's state listener uses: enabled while the app is in the background.
     */
    var isEnabled: Boolean
        get() = active
        set(value) = setActive(value)

    fun setActive(active: Boolean) {
        this.active = active
        when {
            this.active -> {
                wasActive = true
                activeSince = SystemClock.elapsedRealtime()
            }
            // A false that follows no true is ignored. For example, true at 0 ms and false at
            // 1,799,999 ms give 29 whole minutes, below the default 30, so no callback fires.
            !this.active && wasActive -> {
                wasActive = false
                inactiveSince = SystemClock.elapsedRealtime()
                if (isTimedOut) {
                    listeners.forEach { it.onIdle() }
                }
            }
        }
    }

    interface IdleListener {
        fun onIdle()
    }

    companion object {
        private var timeoutMinutes: Int = 30

        fun setTimeoutMinutes(minutes: Int) {
            timeoutMinutes = minutes
        }
    }
}
