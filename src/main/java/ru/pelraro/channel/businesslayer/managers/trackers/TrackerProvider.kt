/*
 * Supplies TrackManager with a fixed list of analytics trackers, created lazily on the first
 * trackers() call and shared afterwards.
 */
package ru.pelraro.channel.businesslayer.managers.trackers

import ru.pelraro.channel.businesslayer.managers.TrackManager
import ru.pelraro.channel.businesslayer.managers.analytics.AmplitudeTracker
import ru.pelraro.channel.businesslayer.managers.analytics.AnalyticsTracker
import ru.pelraro.channel.businesslayer.managers.analytics.AppsFlyerTracker
import ru.pelraro.channel.businesslayer.managers.analytics.ChannelTracker
import ru.pelraro.channel.businesslayer.managers.analytics.FacebookAnalytics
import ru.pelraro.channel.businesslayer.managers.analytics.FirebaseAnalyticsTracker
import ru.pelraro.channel.businesslayer.managers.analytics.MyTrackerAnalytics
import ru.pelraro.channel.businesslayer.managers.analytics.TnsVideoAnalytics
import ru.pelraro.channel.datalayer.IChannelApi

class TrackerProvider(api: IChannelApi) : TrackManager.TrackerProvider2 {
    /**
     * Built once, on first access; later trackers() calls return the same list and tracker
     * instances.
     */
    protected val mTrackers: List<AnalyticsTracker> by lazy {
        val appsFlyer = AppsFlyerTracker()
        val amplitude = AmplitudeTracker()
        // The AmplitudeTracker is handed the same AppsFlyerTracker instance that goes into the
        // list, so both refer to one object; this call runs once, inside the lazy block.
        amplitude.onLoaderEvent(appsFlyer)
        // List order is the order trackers() returns; by lazy uses Kotlin's default synchronized
        // mode, so concurrent first calls still build the list once.
        listOf(
            ChannelTracker(api),
            amplitude,
            FirebaseAnalyticsTracker(),
            MyTrackerAnalytics(),
            FacebookAnalytics(),
            appsFlyer,
            MailTracker(),
            TnsVideoAnalytics(),
            XRayTracker("0.26.00-beta", 26000)
        )
    }

    override fun trackers(): List<AnalyticsTracker> {
        return mTrackers
    }
}
