/*
 * Schedules when a banner may next be shown and keeps that timestamp in PreferencesStorage so it
 * survives restarts. A stored 0 means no schedule yet, -1 means never, and a positive value is the
 * epoch millis after which isDue returns true.
 */
package ru.pelraro.channel.businesslayer.managers.triggers

import java.util.concurrent.TimeUnit
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage

class TinderBannerTrigger(private val mPreferences: PreferencesStorage) {
    var nextOpenTime: Long = loadNextOpenTime()
        protected set(nextOpenTime) {
            field = nextOpenTime
            mPreferences.putLong("tinderBannerTrigger.nextOpenTime.value", nextOpenTime)
        }

    companion object {
        private val postponePeriodMillis = TimeUnit.DAYS.toMillis(60)
    }

    init {
        // On first run the stored default 0 arrives here, so the banner is pushed 60 days
        // (5,184,000,000 ms) ahead instead of being due at once.
        if(nextOpenTime == 0L) {
            // Timer is not set, start it immediately
            postpone(PostponeMode.TIME)
        }
    }

    fun postpone(postponeMode: PostponeMode) {
        when (postponeMode) {
            PostponeMode.FOREVER -> nextOpenTime = -1
            PostponeMode.TIME -> nextOpenTime = System.currentTimeMillis() + TinderBannerTrigger.postponePeriodMillis
        }
    }

    protected fun loadNextOpenTime(): Long {
        return mPreferences.getLong("tinderBannerTrigger.nextOpenTime.value", 0)
    }

    fun isDue(): Boolean {
        return nextOpenTime > 0 && System.currentTimeMillis() >= nextOpenTime
    }

    enum class PostponeMode {
        TIME, FOREVER
    }
}
