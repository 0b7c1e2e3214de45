/*
 * Sends analytics to Amplitude. start initializes the client with the API key from resources,
 * enables foreground tracking, seeds a shared set of user properties (instance, session and
 * optional GAID) and pushes them. Later hooks change entries in that same JSONObject and push the
 * whole set again through flushProperties, so start must run before any of them or amplitude is
 * uninitialized. Events come from the inner builder, which collects properties and logs them when
 * send is called.
 */
package ru.pelraro.channel.businesslayer.managers.analytics

import android.app.Application
import android.content.Context
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.channel.businesslayer.R
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.authorization.Account

class AmplitudeTracker : AnalyticsEvents() {
    protected lateinit var amplitude: AmplitudeClient
    /**
     * User properties build up here for the tracker's lifetime, and each flush sends all of them,
     * not just the latest change.
     */
    private val eventProperties = JSONObject()

    /**
     * Filled through onLoaderEvent; a LinkedHashSet keeps the registration order and ignores
     * duplicates.
     */
    private val trackers = LinkedHashSet<AnalyticsTracker>()

    override fun start(context: Context, clientContext: ClientContext) {
        super.start(context, clientContext)
        val apiKey = context.getString(R.string.amplitude_api_key)
        amplitude = Amplitude.getInstance().initialize(context, apiKey).enableForegroundTracking(context.applicationContext as Application)
        eventProperties.put("Application: Instance ID", clientContext.deviceId)
        eventProperties.put("Application: Session ID", clientContext.sessionId)
        clientContext.gaid?.also { eventProperties.put("GAID", it) }
        flushProperties()
    }

    override fun newEvent(name: String): EventBuilder {
        return AmplitudeEventBuilder(name).apply {
            // The screen name is added only after an app state has been set. At 14:00 the event
            // gets hour 14 and day part "day".
            appState?.also {
                putString("Application Screen", it.value())
            }
            val hour = currentHour()
            putInt("Device Hour of day", hour)
            putString("Device Day part", dayPart(hour))
        }
    }

    @Throws(JSONException::class)
    override fun onContextReady(context: Context) {
        // Only AppsFlyer trackers are asked for their id; a null result leaves the properties
        // unchanged and skips the flush.
        trackers.forEach {
            if (it is AppsFlyerTracker) {
                it.resolveField(context, "tracker.id")?.let { uid ->
                    eventProperties.put("AppsFlyer UID:", uid)
                    flushProperties()
                }
            }
        }
    }

    override fun onAccountLogin(account: Account, provider: ClientContext.Providers) {
        eventProperties.put("Is Authorized", booleanToText(true))
        flushProperties()
        super.onAccountLogin(account, provider)
    }

    override fun onNetworkChanged(connected: Boolean) {
        eventProperties.put("Is Authorized", booleanToText(false))
        flushProperties()
        super.onNetworkChanged(connected)
    }

    fun onLoaderEvent(tracker: AnalyticsTracker) {
       trackers.add(tracker)
    }

    protected fun flushProperties() {
        amplitude.setUserProperties(eventProperties)
    }

    inner class AmplitudeEventBuilder(name: String) : EventBuilder(name) {
        private val properties = JSONObject()

        override fun putString(field: String, value: String?): EventBuilder {
            // Null or empty strings are dropped, so an event with no other fields makes send log
            // just the bare name.
            if (!value.isNullOrEmpty()) {
                properties.put(field, value)
            }
            return this
        }

        override fun putInt(field: String, value: Int): EventBuilder {
            properties.put(field, value)
            return this
        }

        override fun putLong(field: String, value: Long): EventBuilder {
            properties.put(field, value)
            return this
        }

        override fun send() {
            if (properties.length() > 0) {
                amplitude.logEvent(name, properties)
            } else {
                amplitude.logEvent(name)
            }
        }
    }

}
