/*
 * Gives every view model Koin injection and analytics. start stores the source as session and
 * reports it, while bindSource and trackScreen forward straight to the tracker; the lifecycle
 * hooks do nothing until overridden.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.ViewModel
import org.koin.core.KoinComponent
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.ValueHolder
import ru.pelraro.channel.businesslayer.ValueSource
import ru.pelraro.channel.businesslayer.managers.TrackManager
import ru.pelraro.channel.businesslayer.managers.analytics.ITracker

abstract class AbstractViewModel : ViewModel(), KoinComponent {

    protected var session: ValueSource? = null
        private set
    protected val mTrackManager: TrackManager by inject()
    /**
     * Read from TrackManager on each access rather than stored.
     */
    protected val analytics: ITracker
        get() = mTrackManager.tracker

    open fun start(source: ValueSource? = null) {
        // The setter is private, so session holds whatever was last passed here, null included.
        session = source
        analytics.onLoaderEvent(source)
    }

    open fun bindSource(source: ValueHolder) {
        analytics.onFeedSource(source)
    }

    open fun trackScreen(screen: String?) {
        analytics.onUserAction(screen)
    }

    open fun onStart() {
    }

    open fun onResume() {
    }

    open fun onPause() {
    }
}
