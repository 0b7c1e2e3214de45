/*
 * Sends session, video-start and ad-completion events to XRayCore, building each through
 * newXRayEvent so the global params are attached under "smotri_android". The inherited newEvent
 * path is closed by throwing, so events here must go through newXRayEvent.
 */
package ru.pelraro.channel.businesslayer.managers.trackers

import android.content.Context

import org.json.JSONException

import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.advertise.AdCompleteEvent
import ru.pelraro.channel.businesslayer.advertise.AdCompleteReasons
import ru.pelraro.channel.businesslayer.advertise.AdEvent2
import ru.pelraro.channel.businesslayer.advertise.AdStates
import ru.pelraro.channel.businesslayer.advertise.StateEvent
import ru.pelraro.channel.businesslayer.managers.analytics.AnalyticsTracker
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.xray.XRayCore
import ru.pelraro.channel.xray.XRayCore.EventBuilder as XRayEvent

class XRayTracker(appVersionName: String, versionCode: Int) : AnalyticsTracker() {
    protected fun newXRayEvent(name: String): XRayEvent {
        val builder: XRayEvent = XRayCore.newEvent(name)
        builder.addLogParams("smotri_android", XRayCore.getGlobalParams())
        return builder
    }

    /**
     * Always throws; events in this tracker are built through newXRayEvent instead.
     */
    override fun newEvent(name: String): EventBuilder {
        throw IllegalStateException("XRayTracker has his own builder")
    }

    override fun start(context: Context, clientContext: ClientContext) {
        super.start(context, clientContext)
        val environment: String = context.getString(R.string.xray_environment)
    }

    @Throws(JSONException::class)
    override fun onContextReady(context: Context) {
        super.onContextReady(context)
        // Sent after the base class handles the context, once per onContextReady call.
        newXRayEvent("session").send()
    }

    override fun onVideoStart(video: PlaylistItem) {
        newXRayEvent("video_start").send()
    }

    override fun onAdEvent(event: AdEvent2) {
        // Events that are not a StateEvent are ignored; a StateEvent that is not an
        // AdCompleteEvent gets a builder but is never sent.
        if (event !is StateEvent) return
        val builder: XRayEvent = newXRayEvent("ad")
        if (event is AdCompleteEvent) {
            val reason: AdCompleteReasons = (event as AdCompleteEvent).reason
            // Example: an AdCompleteEvent with reason EMPTY in state MIDROLL is sent with the
            // flags "no_ad" and "midroll"; a reason or state outside the listed values adds no
            // flag, but the event is still sent.
            when (reason) {
                AdCompleteReasons.NORMAL -> builder.addFlag("done")
                AdCompleteReasons.EMPTY -> builder.addFlag("no_ad")
                AdCompleteReasons.ERROR -> builder.addFlag("ad_error")
                else -> {}
            }
            // The cast holds because the event already passed the StateEvent check above.
            val state: AdStates = (event as StateEvent).state
            when (state) {
                AdStates.PREROLL -> builder.addFlag("preroll")
                AdStates.POSTROLL -> builder.addFlag("postroll")
                AdStates.MIDROLL -> builder.addFlag("midroll")
                else -> {}
            }
            builder.send()
        }
    }
}
