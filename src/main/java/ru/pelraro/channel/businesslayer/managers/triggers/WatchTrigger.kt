/*
 * Fires a listener once, the first time a playlist item reports at least 30 seconds of accumulated
 * watch time, and remembers this across restarts in a stored boolean. onPlaylistItem forwards to
 * the current notifier. After triggering, the notifier is swapped for a SilentNotifier, so later
 * progress calls do nothing, and the flag blocks any repeat.
 */
package ru.pelraro.channel.businesslayer.managers.triggers

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.objects.video.PlaylistItem

class WatchTrigger(private val mStorage: PreferencesStorage, protected val mListener: (PlaylistItem) -> Unit) {
    protected val watchedFlag = AtomicBoolean(loadWatched())

    protected var notifier: WatchTrigger.ItemNotifier = createNotifier()

    fun onPlaylistItem(item: PlaylistItem) {
        notifier.onProgress(item)
    }

    protected fun createNotifier(): ItemNotifier {
        return if (watchedFlag.get()) SilentNotifier() else ItemNotifier()
    }

    protected fun loadWatched(): Boolean {
        return mStorage.getBoolean("watchTrigger.value", false)
    }

    protected fun setWatched(watched: Boolean) {
        watchedFlag.set(watched)
        mStorage.putBoolean("watchTrigger.value", watched)
    }

    open inner class ItemNotifier {
        open fun onProgress(item: PlaylistItem) {
            if (watchedFlag.get()) {
                return
            }
            // For example, 29,999 ms accumulated does nothing, and 30,000 ms triggers.
            if (item.watchedTimeAccum >= delayMillis) {
                trigger(item)
            }
        }

        /**
         * The flag is checked again under the lock, so a second caller on this notifier that
         * passed the check in onProgress returns without notifying twice.
         */
        @Synchronized fun trigger(item: PlaylistItem) {
            if (watchedFlag.get()) {
                return
            }
            setWatched(true)
            notifier = createNotifier()
            mListener(item)
        }
    }

    inner class SilentNotifier : ItemNotifier() {
        override fun onProgress(item: PlaylistItem) {
        }
    }

    companion object {
        protected val delayMillis = TimeUnit.SECONDS.toMillis(30)
    }
}
