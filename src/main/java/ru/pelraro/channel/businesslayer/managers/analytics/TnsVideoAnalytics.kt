/*
 * Reports video viewing to the TNS SDK, but only for items whose content pixel matches one id and
 * ignores all others. Progress callbacks drive a small state machine: a new video or a zero
 * percentage sends load and start, and the first report at 80% or more sends complete once.
 * Builders from newEvent drop every field and log only the event name with the last video id, so
 * start must create the SDK before any event is sent.
 */
package ru.pelraro.channel.businesslayer.managers.analytics

import android.content.Context
import ru.pelraro.channel.R
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.tns.TnsSdk

/**
 * Analytics events tracker
 */

class TnsVideoAnalytics : AnalyticsTracker() {

    protected lateinit var tnsSdk: TnsSdk
    /**
     * Limits complete to one send per video and is cleared whenever load and start are sent.
     */
    private var completed = false
    protected var lastVideoId: Long = 0
        private set

    override fun start(context: Context, clientContext: ClientContext) {
        super.start(context, clientContext)
        tnsSdk = TnsSdk(context.getString(R.string.tns_url))
    }

    override fun onVideoProgress(video: PlaylistItem, percentage: Int) {
        super.onVideoProgress(video, percentage)

        if (video.content.pixel != TNS_PIXEL_ID) return

        if (percentage == 0 || lastVideoId != video.contentId) {
            completed = false
            lastVideoId = video.contentId
            startEvent("load").send() //Loaded
            startEvent("start").send() //start
    }

        // Percentages 0, 50, 85, 90 for one video send load and start at 0 and complete at 85
        // only; a new video first reported at 85 gets all three events in one call.
        if (percentage >= 80 && !completed) {
            completed = true
            lastVideoId = video.contentId
            startEvent("complete").send()
        }
    }

    override fun newEvent(name: String): EventBuilder {

        return object : EventBuilder(name) {

            override fun putInt(field: String, value: Int): EventBuilder {
                return this
            }

            override fun putLong(field: String, value: Long): EventBuilder {
                return this
            }

            override fun putString(field: String, value: String?): EventBuilder {
                return this
            }

            override fun send() {
                tnsSdk.logEvent(name, lastVideoId)
            }
        }
    }

    companion object {
        private const val TNS_PIXEL_ID = 76
    }

}
