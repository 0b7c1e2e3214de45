/*
 * Base for managers: lazily injects TrackManager through Koin and reads its tracker anew on each
 * access.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.analytics.ITracker

abstract class AbstractManager : KoinBase() {

    protected val mTrackManager: TrackManager by inject()
    protected val analyticsTracker: ITracker get() = mTrackManager.tracker
}
