/*
 * Forwards analytics events to the AnalyticsApi obtained in start, and EventBuilder collects each
 * event's parameters in a Bundle. Before start the tracker is null, so events, properties and
 * user-id updates are silently dropped. The user id follows login and is cleared on every network
 * change.
 */
package ru.pelraro.channel.businesslayer.managers.trackers

import android.content.Context
import android.os.Bundle

import app.events.AnalyticsApi
import app.events.NotificationFactory

import ru.pelraro.channel.businesslayer.managers.analytics.AnalyticsEvents
import ru.pelraro.channel.businesslayer.managers.analytics.AnalyticsTracker
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.video.PlaylistItem

class MailTracker : AnalyticsEvents() {
    protected var tracker: AnalyticsApi? = null
        private set

    /**
     * Only "tracker.id" is answered here, from the tracker's instanceId, which is null before
     * start; other fields go to the base class.
     */
    override fun resolveField(context: Context, field: String): Any? =
            when (field) {
                "tracker.id" -> tracker?.instanceId
                else -> super.resolveField(context, field)
            }

    inner class EventBuilder(name: String) : AnalyticsTracker.EventBuilder(name) {
        private val params = Bundle()

        override fun putLong(key: String, value: Long) = setLong(key, value)
        override fun putInt(key: String, value: Int) = setInt(key, value)
        override fun putString(key: String, value: String?) = setString(key, value)

        fun setString(field: String, value: String?) = apply {
            when {
                // A null value removes the key, so setString("a", "x") followed by setString("a",
                // null) leaves "a" out of the event.
                value == null -> params.remove(field)
                value != null -> params.putString(field, value)
            }
        }

        fun setLong(field: String, value: Long) = apply { params.putLong(field, value) }

        fun setInt(field: String, value: Int) = apply { params.putInt(field, value) }

        override fun send() {
            when {
                // With no params the event is logged by name alone; once any key is set, the
                // Bundle is sent with it.
                params.isEmpty -> tracker?.logEvent(name)
                !params.isEmpty -> tracker?.logEventWithParams(name, params)
            }
        }
    }

    override fun newEvent(name: String) = EventBuilder(name)

    override fun start(context: Context, clientContext: ClientContext) {
        super.start(context, clientContext)

        tracker = NotificationFactory.getAnalytics(context)
        // When profileId is non-null it is sent as the "age" property, converted with toInt().
        clientContext.profileId?.let { age ->
            tracker?.putProperty("age", age.toInt())
        }
    }

    // The notify library fetches in-app messages for the signed-in account's id, and for none once
    // signed out (trackLogout calls onNetworkChanged).
    override fun onAccountLogin(account: Account, provider: ClientContext.Providers) {
        tracker?.setUserId(account.externalId)
        super.onAccountLogin(account, provider)
    }

    override fun onNetworkChanged(connected: Boolean) {
        // Cleared whatever the connected value is.
        tracker?.setUserId(null)
        super.onNetworkChanged(connected)
    }

    override fun onVideoProgress(video: PlaylistItem, percents: Int) =
            createVideoEvent("video_progress", video).putInt("percent", percents).send()
}
